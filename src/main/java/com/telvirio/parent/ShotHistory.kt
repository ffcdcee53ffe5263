/*
 * Keeps the newest ten screenshots as JPEG files in a private app folder, and can list them,
 * decode one, or copy one into the shared Pictures collection. save writes a file named with the
 * current timestamp and then prunes older files by last-modified time. list applies the same
 * newest-first ordering and cap, but leaves out empty files. save, decode and saveToGallery turn
 * any thrown error into null or false.
 */
package com.telvirio.parent

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * 截屏留存。家长手机内部目录保存最近 [MAX] 张截屏，可列出、解码，
 * 也可单张导出到相册 Pictures/电视盾。
 */
object ShotHistory {
    private const val MAX = 10

    private fun dir(ctx: Context): File {
        // mkdirs runs on every call, so callers can write straight away. If the folder cannot be
        // made, the write in save throws and save returns null.
        val d = File(ctx.applicationContext.filesDir, "shot_history")
        d.mkdirs(); return d
    }

    /** 存一张截屏（JPEG 字节），顺手裁掉旧的只留最近 [MAX] 张。成功返回文件，失败返回 null。 */
    fun save(ctx: Context, bytes: ByteArray): File? {
        val d = dir(ctx)
        // The name comes from a millisecond timestamp, so two saves in the same millisecond use
        // the same name and the second overwrites the first.
        val f = File(d, "shot_${System.currentTimeMillis()}.jpg")
        return try {
            f.writeBytes(bytes)
            // Pruning runs after the write, so the new file is counted among the ten kept.
            prune(ctx)
            f
        } catch (e: Throwable) { null }
    }

    fun list(ctx: Context): List<File> {
        val files = dir(ctx).listFiles { x -> x.isFile && x.length() > 0 } ?: return emptyList()
        return files.sortedByDescending { it.lastModified() }.take(MAX)
    }

    private fun prune(ctx: Context) {
        // Files are sorted newest first and everything after the first ten is deleted; with 12
        // files, the 2 oldest go. Failed deletes are ignored.
        val all = dir(ctx).listFiles()?.sortedByDescending { it.lastModified() } ?: return
        all.drop(MAX).forEach { runCatching { it.delete() } }
    }

    /**
     * decodeFile returns null for data it cannot read; the catch also covers errors it throws.
     */
    fun decode(f: File): Bitmap? = try { BitmapFactory.decodeFile(f.absolutePath) } catch (e: Throwable) { null }

    /**
     * 把一张截屏导出到公共相册 Pictures/电视盾。Android 10(Q)+ 走 MediaStore（不需要存储权限）；
     * 老系统返回 false。
     */
    fun saveToGallery(ctx: Context, file: File): Boolean {
        // Below Android 10 it returns false without touching storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
        val name = "tvshield_${System.currentTimeMillis()}.jpg"
        return try {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/电视盾")
                // IS_PENDING 1 keeps the entry hidden from other apps until the bytes are written;
                // it is cleared below.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            val resolver = ctx.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            resolver.openOutputStream(uri)?.use { out ->
                file.inputStream().use { it.copyTo(out) }
            } ?: return false
            // The values are cleared so the update only changes IS_PENDING and does not resend the
            // name or path.
            values.clear(); values.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
            true
        } catch (e: Throwable) {
            false
        }
    }
}
