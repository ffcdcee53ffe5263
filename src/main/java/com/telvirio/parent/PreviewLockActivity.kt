/*
 * Shows one single-choice quiz question as a preview of the lock screen. onCreate picks a random
 * question from the "math" subject, or from the first subject if none has that id, fills in the
 * header and stem, then calls renderOptions to build one tappable row per option. A correct tap
 * turns the row green, shows the explanation and closes the screen after 1.2 seconds. A wrong tap
 * turns the row red and leaves everything open for another try.
 */
package com.telvirio.parent

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.telvirio.parent.databinding.ActivityPreviewLockBinding
import com.telvirio.shared.data.Question
import com.telvirio.shared.data.QuizBank

class PreviewLockActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPreviewLockBinding
    private lateinit var currentQuestion: Question

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPreviewLockBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnClose.setOnClickListener { finish() }

        val subjects = QuizBank.subjects(this)
        // If the subject list is empty, first() throws NoSuchElementException; random() below does
        // the same on an empty question list.
        val subject = subjects.firstOrNull { it.id == "math" }
            ?: subjects.first()
        currentQuestion = subject.questions.random()
        binding.tvSubject.text = "${currentQuestion.subjectName} · 单选题"
        binding.tvStem.text = currentQuestion.stem
        renderOptions()
    }

    private fun renderOptions() {
        // Clears earlier rows so a repeat call does not add duplicates.
        binding.options.removeAllViews()
        currentQuestion.options.forEachIndexed { i, text ->
            val tv = TextView(this).apply {
                // Option letters come from the index: index 0 gives "A", index 2 gives "C".
                this.text = "${'A' + i}.  $text"
                textSize = 15f
                setTextColor(Color.parseColor("#E7ECF7"))
                background = getDrawable(R.drawable.bg_opt)
                setPadding(dp(16), dp(15), dp(16), dp(15))
                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                lp.bottomMargin = dp(10)
                layoutParams = lp
                gravity = Gravity.CENTER_VERTICAL
                setOnClickListener {
                    // answer is compared as a zero-based option index.
                    if (i == currentQuestion.answer) {
                        background = rounded(0xFF173F2E.toInt(), 0xFF35C07A.toInt())
                        setTextColor(0xFF7FE3AE.toInt())
                        binding.tvExplain.text = "答对了。" + currentQuestion.explain
                        // Delay is in milliseconds.
                        it.postDelayed({ finish() }, 1200)
                    } else {
                        background = rounded(0xFF3A1B22.toInt(), 0xFFE05A6A.toInt())
                        setTextColor(0xFFFF9AA6.toInt())
                    }
                }
            }
            binding.options.addView(tv)
        }
    }

    private fun rounded(bg: Int, stroke: Int) = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = dp(16).toFloat()
        setColor(bg)
        setStroke(dp(1), stroke)
    }

    /**
     * Converts dp to pixels and truncates the result; at density 2.0, dp(16) gives 32.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}
