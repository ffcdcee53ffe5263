/*
 * Loads help content on a single background thread, hands the result to the main thread and draws
 * it as one card per section inside the layout's content container. onCreate must set the layout
 * before load runs, because render looks up that container. A failed fetch shows an inline message
 * plus a toast. A response without a sections array shows nothing at all.
 */
package com.telvirio.parent

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/** 内置帮助中心：拉取帮助内容并渲染成分类卡片。 */
class HelpActivity : AppCompatActivity() {
    /**
     * A single daemon thread named "help" runs fetches one at a time, in the order they are
     * submitted, and does not keep the process alive.
     */
    private val io = Executors.newSingleThreadExecutor { r -> Thread(r, "help").apply { isDaemon = true } }
    /**
     * Posting through the main looper makes render run on the UI thread, where views may be
     * changed.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        load()
    }

    private fun load() {
        io.execute {
            // runCatching turns any exception from the fetch into null, so every failure reaches
            // render as the same error case.
            val o = runCatching { ParentRepo.get(this).help() }.getOrNull()
            handler.post { render(o) }
        }
    }

    private fun render(o: JSONObject?) {
        val box = findViewById<LinearLayout>(R.id.content)
        // Clearing first means a later render replaces the old cards instead of adding to them.
        box.removeAllViews()
        if (o == null) {
            box.addView(text("帮助内容拉取失败，请检查网络后重试。", 13f, R.color.ink3))
            Toast.makeText(this, "没拉到帮助内容", Toast.LENGTH_SHORT).show()
            return
        }
        // A missing sections array returns with an empty container and no toast, unlike the null
        // case.
        val sections: JSONArray = o.optJSONArray("sections") ?: return
        for (i in 0 until sections.length()) {
            // Entries that are not JSON objects are skipped, so the remaining cards keep their
            // order.
            val sec = sections.optJSONObject(i) ?: continue
            box.addView(card(sec))
        }
    }

    private fun card(sec: JSONObject): View {
        val c = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            background = getDrawable(R.drawable.bg_card)
            setPadding(dp(15), dp(14), dp(15), dp(14))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { bottomMargin = dp(10) }
        }
        // A missing title gives optString's empty string, so the card still gets its bold header
        // row.
        c.addView(text(sec.optString("title"), 14.5f, R.color.ink, bold = true))
        sec.optJSONArray("steps")?.let { steps ->
            for (i in 0 until steps.length()) {
                val row = LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    setPadding(0, dp(8), 0, 0)
                }
                // Steps are numbered from 1: index 0 shows "1". The fixed 18dp width keeps the
                // step text lined up across rows.
                row.addView(text("${i + 1}", 12f, R.color.pri, bold = true).apply { width = dp(18) })
                row.addView(text(steps.optString(i), 12.5f, R.color.ink2).apply {
                    // Zero width with weight 1 makes the text fill the rest of the row, so long
                    // steps wrap beside the number.
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                })
                c.addView(row)
            }
        }
        // Each item shows its key in bold above its reason, and non-object entries are skipped.
        sec.optJSONArray("items")?.let { items ->
            for (i in 0 until items.length()) {
                val o = items.optJSONObject(i) ?: continue
                val row = LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(0, dp(9), 0, 0)
                }
                row.addView(text(o.optString("key"), 12.8f, R.color.ink, bold = true))
                row.addView(text(o.optString("why"), 12f, R.color.ink2))
                c.addView(row)
            }
        }
        return c
    }

    private fun text(s: String, sp: Float, color: Int, bold: Boolean = false) = TextView(this).apply {
        text = s
        textSize = sp
        setTextColor(getColor(color))
        if (bold) setTypeface(typeface, Typeface.BOLD)
        setLineSpacing(dp(3).toFloat(), 1f)
        gravity = Gravity.START
    }

    /**
     * Converts dp to pixels and truncates the result: at density 2.75, dp(15) is 41.25, which
     * becomes 41.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    /**
     * shutdown refuses new tasks, but a fetch that is already running still finishes.
     */
    override fun onDestroy() { io.shutdown(); super.onDestroy() }
}
