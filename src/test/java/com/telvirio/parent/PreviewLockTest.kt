/*
 * Drives the lock preview screen under Robolectric through one wrong and then one right answer to
 * its math question. The stem shown on screen is matched against QuizBank's math questions to
 * learn the answer index, and option views are then clicked by index. The main looper is advanced
 * by hand so the delayed close can be seen: it stays open after the wrong pick and is finishing
 * 1.2 s after the right one.
 */
package com.telvirio.parent

import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.telvirio.shared.data.QuizBank
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J36: the lock preview asks a math question; wrong turns red, right turns green, explains, closes. */
@RunWith(RobolectricTestRunner::class)
class PreviewLockTest {
    @Test fun j36PreviewLock() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PreviewLockActivity::class.java)
        val a = Robolectric.buildActivity(PreviewLockActivity::class.java, intent).setup().get()
        assertEquals("数学 · 单选题", a.findViewById<TextView>(R.id.tvSubject).text.toString())
        val stem = a.findViewById<TextView>(R.id.tvStem).text.toString()
        // The question is picked at runtime, so its answer comes from the bank entry with the same
        // stem; first throws if none matches.
        val q = QuizBank.subjects(a).first { it.id == "math" }.questions.first { it.stem == stem }
        val opts = a.findViewById<LinearLayout>(R.id.options)
        val looper = shadowOf(Looper.getMainLooper())

        // (answer + 1) % size is never the answer when there are two or more options, e.g. answer
        // 3 of 4 wraps to index 0.
        val wrong = opts.getChildAt((q.answer + 1) % q.options.size) as TextView
        wrong.performClick()
        assertEquals(0xFFFF9AA6.toInt(), wrong.currentTextColor)
        looper.idleFor(Duration.ofSeconds(3))
        assertFalse(a.isFinishing)

        val right = opts.getChildAt(q.answer) as TextView
        // Char plus Int is a Char, so answer 2 gives "C." followed by two spaces and that option's
        // text.
        assertEquals("${'A' + q.answer}.  ${q.options[q.answer]}", right.text.toString())
        right.performClick()
        assertEquals(0xFF7FE3AE.toInt(), right.currentTextColor)
        assertEquals("答对了。" + q.explain, a.findViewById<TextView>(R.id.tvExplain).text.toString())
        looper.idleFor(Duration.ofMillis(1200))
        assertTrue(a.isFinishing)
    }
}
