/*
 * Draws a slim progress bar in two layers: a grey rounded track over the full view, then a fill in
 * the caller's colour from the left edge to ratio times the width. setProgress clamps the ratio to
 * 0..1, swaps the fill colour and asks for a redraw, and onDraw reads that state.
 */
package com.telvirio.shared.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** 细进度条：整条灰色底轨，前 ratio 段用给定颜色填满。 */
class ThinBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var ratio = 0f
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#EEF1F6") }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2E7CF6") }
    private val rect = RectF()

    /** [ratio] 0..1（越界会被夹住），[color] 填充色。 */
    fun setProgress(ratio: Float, color: Int) {
        this.ratio = ratio.coerceIn(0f, 1f)
        fill.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width.toFloat(); val h = height.toFloat()
        // A radius of half the height gives both layers fully round ends. For example, a ratio of
        // 0.25 on a bar 400 px wide fills 0 to 100 px.
        val r = h / 2
        rect.set(0f, 0f, w, h)
        canvas.drawRoundRect(rect, r, r, track)
        // At zero, only the track is drawn.
        if (ratio <= 0f) return
        rect.set(0f, 0f, w * ratio, h)
        canvas.drawRoundRect(rect, r, r, fill)
    }
}
