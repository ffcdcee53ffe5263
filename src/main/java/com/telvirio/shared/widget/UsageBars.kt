/*
 * Draws a bar chart of values already scaled to 0..1. setData stores the values, labels and peak
 * index together and requests a redraw. onDraw splits the padded width into one equal slot per
 * value and reserves a strip at the bottom for labels. Each bar is centred in its slot and is a
 * round-ended rect, stronger blue for the peak index and pale blue for the rest.
 */
package com.telvirio.shared.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/** 使用时长柱状图：每个值一根柱（0..1 已归一），柱下写标签，峰值那根高亮。 */
class UsageBars @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var values = FloatArray(0)
    private var labels: Array<String> = emptyArray()
    /**
     * -1 is the "no highlight" index; any index no bar has also leaves every bar pale.
     */
    private var peak = -1

    private val density = resources.displayMetrics.density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#8A94A6")
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9f, resources.displayMetrics)
        textAlign = Paint.Align.CENTER
    }
    private val rect = RectF()

    /** [values] 0..1，一根柱一个；[labels] 与之同序；[peak] 高亮的下标，-1 不高亮。 */
    fun setData(values: FloatArray, labels: Array<String>, peak: Int) {
        this.values = values
        this.labels = labels
        this.peak = peak
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val n = values.size
        // With no values the slot width would divide by zero, and with width 0 the view is not
        // laid out yet, so nothing is drawn.
        if (n == 0 || width == 0) return
        val left = paddingLeft.toFloat()
        // Example: 480 px wide, no padding, 24 values gives 20 px slots, 12 px bars and a 6 px
        // corner radius.
        val slot = (width - paddingLeft - paddingRight).toFloat() / n
        // Bottom strip holds the labels; the bars share the rest of the height.
        val labelH = textPaint.textSize + 4 * density
        // The label strip is the text size plus 4 dp, so bars end above it and labels sit 2 dp
        // above the bottom padding.
        val bottom = height - paddingBottom - labelH
        val top = paddingTop.toFloat()
        val barW = slot * 0.6f
        val r = barW / 2
        for (i in 0 until n) {
            val cx = left + slot * i + slot / 2
            // An empty bar still shows a 2 dp stub so the hours stay visible.
            val h = maxOf((bottom - top) * values[i].coerceIn(0f, 1f), 2 * density)
            rect.set(cx - barW / 2, bottom - h, cx + barW / 2, bottom)
            barPaint.color = if (i == peak) Color.parseColor("#2E7CF6") else Color.parseColor("#C7D7F5")
            canvas.drawRoundRect(rect, r, r, barPaint)
            // When there are fewer labels than values, the extra bars get an empty label and no
            // text is drawn under them.
            val label = labels.getOrNull(i).orEmpty()
            if (label.isNotEmpty()) canvas.drawText(label, cx, height - paddingBottom - 2 * density, textPaint)
        }
    }
}
