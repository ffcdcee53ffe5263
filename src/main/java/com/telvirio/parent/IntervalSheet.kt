/*
 * Shows a bottom sheet with hour, minute and second wheels. The wheels are pre-filled from the
 * current interval in minutes, and the preview text is refreshed on every wheel change. On
 * confirm, the total in seconds is rounded up to whole minutes and clamped to 1–720. The sheet is
 * dismissed before the caller's callback runs.
 */
package com.telvirio.parent

import android.content.Context
import android.view.LayoutInflater
import android.widget.NumberPicker
import com.telvirio.parent.databinding.DialogIntervalBinding
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 自定义出题间隔选择器（从底部滑出）：h/m/s 三段滚轮 + 实时预览；确定后把
 * 总秒数换算成"分钟"回调（受控端按分钟计算，不足 1 分钟自动进到 1）。
 */
object IntervalSheet {

    fun show(ctx: Context, currentMin: Int, onPick: (minutes: Int) -> Unit) {
        val vb = DialogIntervalBinding.inflate(LayoutInflater.from(ctx))
        val dlg = BottomSheetDialog(ctx)
        dlg.setContentView(vb.root)

        vb.npHour.minValue = 0; vb.npHour.maxValue = 23
        vb.npMin.minValue = 0;  vb.npMin.maxValue = 59
        vb.npSec.minValue = 0;  vb.npSec.maxValue = 59
        listOf(vb.npHour, vb.npMin, vb.npSec).forEach { np ->
            np.wrapSelectorWheel = true
            np.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS  // 不弹软键盘
        }

        // 用当前值预填（分钟 → 时分秒）。
        val curSec = currentMin.coerceAtLeast(1) * 60
        vb.npHour.value = curSec / 3600
        vb.npMin.value = (curSec % 3600) / 60
        // The input is whole minutes, so the seconds wheel always starts at 0.
        vb.npSec.value = 0
        preview(vb)

        val onChange = NumberPicker.OnValueChangeListener { _, _, _ -> preview(vb) }
        vb.npHour.setOnValueChangedListener(onChange)
        vb.npMin.setOnValueChangedListener(onChange)
        vb.npSec.setOnValueChangedListener(onChange)

        vb.btnOk.setOnClickListener {
            // A zero total keeps the sheet open and only shows a toast.
            val total = vb.npHour.value * 3600 + vb.npMin.value * 60 + vb.npSec.value
            if (total <= 0) {
                ctx.toast("至少 1 分钟"); return@setOnClickListener
            }
            // Adding 59 rounds up: 61 s becomes 2 minutes. The maximum of 23:59:59 is 86399 s,
            // which gives 1440 and is clamped to 720.
            val minutes = ((total + 59) / 60).coerceIn(1, 720)   // 不足 1 分钟进到 1
            dlg.dismiss()
            onPick(minutes)
        }
        dlg.show()
    }

    private fun preview(vb: DialogIntervalBinding) {
        val h = vb.npHour.value
        val m = vb.npMin.value
        val s = vb.npSec.value
        vb.tvPreview.text = buildString {
            if (h > 0) append("$h 小时 ")
            // Minutes are shown when nonzero or when there are no hours, so 5 seconds reads "0 分 5
            // 秒", while 1 h 0 m 0 s reads "1 小时 0 秒".
            if (m > 0 || h == 0) append("$m 分 ")
            append("$s 秒")
        }
        val total = h * 3600 + m * 60 + s
        vb.tvNote.text = when {
            total <= 0 -> "至少设 1 分钟"
            // This note only appears when seconds are nonzero: 90 s is explained as rounding up to
            // 2 minutes.
            s > 0 -> "受控端按分钟计算，${total} 秒会进位成 ${(total + 59) / 60} 分钟。"
            else -> "受控端按分钟计算，到点自动弹题。"
        }
    }
}
