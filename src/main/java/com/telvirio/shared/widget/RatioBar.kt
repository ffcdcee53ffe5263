package com.telvirio.shared.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** 题库比例条：一根圆角条，按百分比切成几段彩色。 */
class RatioBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** 一段：[percent] 占比（按所有段之和归一），[color] 颜色。 */
    data class Segment(val percent: Int, val color: Int)

    private var segments: List<Segment> = emptyList()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clip = Path()
    private val rect = RectF()

    fun setData(segments: List<Segment>) {
        this.segments = segments
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width.toFloat(); val h = height.toFloat()
        // Rounded ends come from clipping the whole bar once; the parts inside are plain rectangles.
        clip.reset()
        rect.set(0f, 0f, w, h)
        clip.addRoundRect(rect, h / 2, h / 2, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        paint.color = Color.parseColor("#EEF1F6")
        canvas.drawRect(rect, paint)
        // Each part is percent/100 of the width; a sum under 100 leaves track showing, and
        // anything past the end is cut off.
        var x = 0f
        for (s in segments) {
            if (s.percent <= 0 || x >= w) continue
            val sw = w * s.percent / 100f
            paint.color = s.color
            canvas.drawRect(x, 0f, minOf(x + sw, w), h, paint)
            x += sw
        }
        canvas.restore()
    }
}
