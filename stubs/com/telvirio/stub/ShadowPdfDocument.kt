// Stands in for Android's native PDF writer (the JNI side of android.graphics.pdf.PdfDocument),
// which Robolectric does not carry: each page gets a canvas that draws nowhere, and writeTo writes
// a bare PDF header and trailer. Tests that export a PDF list it in @Config(shadows = [...]).
package com.telvirio.stub

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    /** 非 0 表示文档没关 */
    @Implementation fun nativeCreateDocument(): Long = 1

    @Implementation fun nativeWriteTo(doc: Long, out: OutputStream, chunk: ByteArray) = out.write("%PDF-1.4\n%%EOF\n".toByteArray())

    companion object {
        /** 借一张空白 Canvas 的句柄给这一页，页结束时由 Canvas.release 注销 */
        @JvmStatic @Implementation fun nativeStartPage(doc: Long, w: Int, h: Int, l: Int, t: Int, r: Int, b: Int): Long =
            Canvas().nativeCanvasWrapper
    }
}
