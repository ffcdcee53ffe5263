package com.telvirio.parent

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

/* ===================== Context helpers ===================== */

fun Context.dp(v: Float): Int = (v * resources.displayMetrics.density + 0.5f).toInt()
@JvmName("dpOf") fun dp(c: Context, v: Float): Int = c.dp(v)
/**
 * Blank messages are dropped, so callers may pass an empty result without a check.
 */
fun Context.toast(s: String?) { if (!s.isNullOrBlank()) Toast.makeText(this, s, Toast.LENGTH_SHORT).show() }
/** Two-argument form; callable from any thread, the toast shows on the main thread. */
@JvmName("toastOn") fun toast(c: Context, s: String?) { if (Looper.myLooper() == Looper.getMainLooper()) c.toast(s) else Handler(Looper.getMainLooper()).post { c.toast(s) } }

/** Chip (filter / label). [on] sets the selected state and the primary text color. */
fun Context.chip(text: String, on: Boolean, onClick: (() -> Unit)? = null): TextView {
    val tv = TextView(this).apply {
        this.text = text
        isSelected = on
        textSize = 12.5f
        gravity = Gravity.CENTER
        setTextColor(if (on) getColor(R.color.pri) else getColor(R.color.ink2))
        setBackgroundResource(R.drawable.bg_chip)
        setPadding(dp(14f), dp(7f), dp(14f), dp(7f))
        // Without onClick the chip only displays and does not take clicks.
        isClickable = onClick != null
        if (onClick != null) setOnClickListener { onClick() }
    }
    tv.layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply { marginEnd = dp(8f) }
    return tv
}

/** Fill a horizontal LinearLayout with chips for [items]; hide it when empty. */
fun LinearLayout.fillChips(items: List<Pair<String, Boolean>>, onPick: (Int) -> Unit) {
    removeAllViews()
    // onPick receives the index into items, not the text.
    items.forEachIndexed { i, (text, selected) -> addView(context.chip(text, selected) { onPick(i) }) }
    visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
}
@JvmName("fillChipsIn") fun fillChips(container: LinearLayout, items: List<Pair<String, Boolean>>, onPick: (Int) -> Unit) = container.fillChips(items, onPick)

fun Context.cardBlock(): LinearLayout = LinearLayout(this).apply {
    orientation = LinearLayout.VERTICAL
    setBackgroundResource(R.drawable.bg_card)
    setPadding(dp(16f), dp(14f), dp(16f), dp(14f))
}

/** Programmatic TextView (form / table cells / small labels). */
fun Context.textView(
    text: String, size: Float, colorRes: Int, bold: Boolean = false
): TextView = TextView(this).apply {
    this.text = text
    textSize = size
    setTextColor(getColor(colorRes))
    if (bold) setTypeface(typeface, Typeface.BOLD)
}

/* ===================== Input dialog ===================== */

/**
 * Input dialog built from R.layout.dialog_input with a transparent window background,
 * one EditText per hint, an error line and confirm / cancel buttons.
 *
 * The confirm button disables itself and calls [onSubmit]. The dialog stays open and
 * shows the message when `fail` is called; it is dismissed when `done` is called.
 *
 * @param hint description line under the title.
 * @param tips one EditText per tip (vertical). First field gets focus on open.
 * @param passwords per-index password masking (default plain text).
 * @param numbers per-index numeric keyboard (default general text).
 * @param prefills per-index initial text.
 */
fun Activity.inputDialog(
    title: String,
    hint: String? = null,
    tips: List<String>,
    passwords: List<Boolean> = emptyList(),
    numbers: List<Boolean> = emptyList(),
    prefills: List<String> = emptyList(),
    confirm: String = "确定",
    onCancel: (() -> Unit)? = null,
    onSubmit: (fields: List<String>, fail: (msg: String) -> Unit, done: () -> Unit) -> Unit
) {
    val v = layoutInflater.inflate(R.layout.dialog_input, null)

    val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
    val tvDesc = v.findViewById<TextView>(R.id.tvDesc)
    val container = v.findViewById<LinearLayout>(R.id.inputs)
    val tvError = v.findViewById<TextView>(R.id.tvError)
    val btnOk = v.findViewById<TextView>(R.id.btnOk)
    val btnCancel = v.findViewById<TextView>(R.id.btnCancel)

    tvTitle.text = title
    if (hint.isNullOrBlank()) tvDesc.visibility = View.GONE else { tvDesc.visibility = View.VISIBLE; tvDesc.text = hint }
    btnOk.text = confirm

    val edits = ArrayList<EditText>(tips.size)
    tips.forEachIndexed { i, hint ->
        val et = EditText(this).apply {
            this.hint = hint
            // Lists shorter than tips are allowed. A missing index means no prefill here, and
            // false for the password and number flags below.
            val pre = if (i in prefills.indices) prefills[i] else ""
            if (pre.isNotEmpty()) setText(pre)
            textSize = 14.5f
            setTextColor(getColor(R.color.ink))
            setHintTextColor(getColor(R.color.ink3))
            setBackgroundResource(R.drawable.bg_input)
            setPadding(dp(14f), 0, dp(14f), 0)
            val pwd = i in passwords.indices && passwords[i]
            val num = i in numbers.indices && numbers[i]
            // The numeric flag wins over the password flag. With both true at one index, the field
            // gets the number keyboard and the text is not masked.
            inputType = if (num) InputType.TYPE_CLASS_NUMBER
                        else if (pwd) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        else InputType.TYPE_CLASS_TEXT
            // Only the last field gets Done; the others get Next. A single hint therefore gets
            // Done.
            imeOptions = if (i == tips.size - 1) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
        }
        et.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(46f)).apply {
            bottomMargin = dp(10f)
        }
        edits.add(et)
        container.addView(et)
    }

    val dlg = AlertDialog.Builder(this).setView(v).create()
    // Lets the inflated layout's own background be the visible dialog shape.
    dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    // INVISIBLE keeps the error line's space, so showing a message does not shift the buttons.
    fun clearError() { tvError.visibility = View.INVISIBLE; tvError.text = "" }
    fun showError(msg: String) { tvError.text = msg; tvError.visibility = View.VISIBLE }

    fun submit() {
        clearError()
        // Values keep the order of tips and are read at click time.
        val fields = edits.map { it.text.toString() }
        btnOk.isEnabled = false
        // The fail callback re-enables the button and keeps the dialog open with the message; done
        // only dismisses. Whichever is called, a check 1200 ms later re-enables the button while
        // the dialog is still showing.
        onSubmit(fields, { msg ->
            btnOk.isEnabled = true
            showError(msg)
        }, {
            dlg.dismiss()
        })
        // Re-enable in case the caller neither dismisses nor calls fail (avoids a stuck disabled button).
        btnOk.postDelayed({ if (dlg.isShowing) btnOk.isEnabled = true }, 1200L)
    }

    // The dialog closes before onCancel runs. Only this button calls onCancel; back press and
    // outside taps do not.
    btnCancel.setOnClickListener { dlg.dismiss(); onCancel?.invoke() }
    btnOk.setOnClickListener { submit() }

    dlg.setOnShowListener {
        edits.firstOrNull()?.requestFocus()
        // Puts the cursor after any prefilled text. Nothing happens when tips is empty.
        edits.firstOrNull()?.setSelection(edits.firstOrNull()?.text?.length ?: 0)
    }

    dlg.show()
}
