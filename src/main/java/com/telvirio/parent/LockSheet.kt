/*
 * Shows a bottom sheet where a parent picks how to lock one device: right away, for a set number
 * of minutes, or in a daily start–end window. show() seeds the mode, minutes and window fields
 * from the device's current lock info and wires listeners. Each listener changes those fields and
 * then calls paint, which redraws the whole sheet from them. Apply and unlock close the sheet
 * first, then send the request on a background thread and call onDone only if it succeeds.
 */
package com.telvirio.parent

import android.app.TimePickerDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.telvirio.parent.databinding.DialogLockBinding
import com.telvirio.shared.api.ApiError
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * 设备锁屏的设置面板，出题一样三种方式：
 *   · 立即锁屏/出题：到点永久，孩子答对才解。
 *   · 限时锁屏/出题：时长到自动解，立即生效。
 *   · 定时锁屏/出题：每天固定窗口，跨零点也能用。
 */
class LockSheet(
    private val ctx: Context,
    private val device: DeviceCard,
    private val kind: String = "锁屏",
    private val onDone: () -> Unit,
) {
    private val repo = ParentRepo.get(ctx)
    /**
     * One daemon worker thread, so requests run one at a time in the order sent and never on the
     * UI thread; onDone and the error toasts are therefore called from this thread.
     */
    private val io = Executors.newSingleThreadExecutor { Thread(it, "lock").apply { isDaemon = true } }

    /**
     * paint reads these fields to draw the sheet and apply sends them; the buttons and the seeding
     * keep minutes within 5..720.
     */
    private var mode = 0                // 0 now, 1 timed, 2 scheduled
    private var minutes = 30
    private var start = "22:00"
    private var end = "06:00"

    fun show() {
        val vb = DialogLockBinding.inflate(LayoutInflater.from(ctx))
        val dlg = BottomSheetDialog(ctx).apply { setContentView(vb.root) }
        // For a timed lock, the seconds left are rounded up to whole minutes and then clamped, so
        // 61 s gives 2 and then 5. Any mode other than timed or scheduled leaves mode 0.
        val lk = device.lock

        // 默认选项：跟设备当前状态走
        when (lk.mode) {
            "timed" -> { mode = 1; minutes = ((lk.remainSec + 59) / 60).coerceIn(5, 720) }
            "scheduled" -> { mode = 2 }
        }

        // When a lock is on, any mode other than now or timed is shown as the scheduled label.
        vb.tvCurPill.text = if (!lk.on) "未锁屏" else if (lk.mode == "now") "已锁屏" else if (lk.mode == "timed") "限时锁屏" else "定时锁屏"
        vb.tvCur.text = currentText(lk)
        // Only a scheduled lock replaces the default window; hhmm returns the default when a
        // timestamp can't be parsed.
        if (lk.mode == "scheduled") {
            if (lk.startAt.isNotBlank()) start = hhmm(lk.startAt, "22:00")
            if (lk.endAt.isNotBlank()) end = hhmm(lk.endAt, "06:00")
        }
        // 三档选项对应 kind
        vb.tvNowTitle.text = "立即$kind"
        vb.tvNowDesc.text = if (kind == "出题") "马上出一道题" else "马上休息，到时间自动解开"
        vb.tvTimedTitle.text = "限时$kind"
        vb.tvSchedTitle.text = "定时$kind"
        // Draws once before the listeners are set, so the first view matches the seeded fields.
        paint(vb)

        vb.optNow.setOnClickListener { mode = 0; paint(vb) }
        vb.optTimed.setOnClickListener { mode = 1; paint(vb) }
        vb.optSched.setOnClickListener { mode = 2; paint(vb) }
        // Steps of 5 minutes, limited to 5 minutes at the low end and 720 (12 hours) at the high
        // end.
        vb.btnMinus.setOnClickListener { minutes = (minutes - 5).coerceAtLeast(5); paint(vb) }
        vb.btnPlus.setOnClickListener { minutes = (minutes + 5).coerceAtMost(720); paint(vb) }
        vb.tvStart.setOnClickListener { pickTime(start) { start = it; paint(vb) } }
        vb.tvEnd.setOnClickListener { pickTime(end) { end = it; paint(vb) } }
        vb.btnApply.setOnClickListener { apply(dlg) }
        vb.btnFree.setOnClickListener {
            // lk was captured when the sheet opened, so this check does not see lock changes made
            // after that.
            if (!lk.on) { toast(ctx, "现在没有锁屏"); return@setOnClickListener }
            unlock(dlg)
        }
        vb.btnFree.visibility = if (lk.on) View.VISIBLE else View.GONE

        dlg.show()
    }

    /**
     * The order of the checks matters: an off lock wins first, and "now" matches whether or not it
     * is active. A timed lock that is not active falls through to the last branch.
     */
    private fun currentText(lk: LockInfo): String = when {
        !lk.on -> "现在没有锁屏。选一种方式，马上生效。"
        lk.mode == "now" -> "当前：已锁屏，孩子答对题或你点「解除锁屏」才解开。"
        lk.mode == "timed" && lk.active -> "当前：限时锁屏中，还剩 ${mins(lk.remainSec)}。"
        lk.mode == "scheduled" && lk.active -> "当前：定时锁屏中（${hhmm(lk.startAt, "")} 至 ${hhmm(lk.endAt, "")}），还剩 ${mins(lk.remainSec)}。"
        lk.mode == "scheduled" -> "当前：未到时间。将于 ${hhmm(lk.startAt, "—")} 至 ${hhmm(lk.endAt, "—")} 进行定时锁屏。"
        else -> "当前：未锁屏"
    }

    private fun paint(vb: DialogLockBinding) {
        vb.dotNow.setBackgroundResource(if (mode == 0) R.drawable.bg_radio_on else R.drawable.bg_radio_off)
        vb.dotTimed.setBackgroundResource(if (mode == 1) R.drawable.bg_radio_on else R.drawable.bg_radio_off)
        vb.dotSched.setBackgroundResource(if (mode == 2) R.drawable.bg_radio_on else R.drawable.bg_radio_off)
        vb.rowMinutes.visibility = if (mode == 1) View.VISIBLE else View.GONE
        vb.rowWindow.visibility = if (mode == 2) View.VISIBLE else View.GONE
        vb.tvWindowHint.visibility = if (mode == 2) View.VISIBLE else View.GONE

        // 45 gives "45 分钟", 90 gives "1 小时 30 分" and 120 gives "2 小时".
        vb.tvMinutes.text = if (minutes >= 60) (minutes / 60).let { h -> val m = minutes % 60; if (m == 0) "$h 小时" else "$h 小时 $m 分" } else "$minutes 分钟"
        vb.tvStart.text = start
        vb.tvEnd.text = end
        vb.tvWindowHint.text = "每天 $start 至 $end 保持锁屏；跨零点也能用（比如 22:00 至 06:00）。"
        vb.btnApply.text = when (mode) {
            // Reads tvMinutes, so that text must be set above before this line runs.
            1 -> "限时$kind ${vb.tvMinutes.text}"
            2 -> "保存定时$kind"
            else -> "立即$kind"
        }
        vb.optNow.setBackgroundResource(if (mode == 0) R.drawable.bg_card else R.drawable.bg_card_inner)
        vb.optTimed.setBackgroundResource(if (mode == 1) R.drawable.bg_card else R.drawable.bg_card_inner)
        vb.optSched.setBackgroundResource(if (mode == 2) R.drawable.bg_card else R.drawable.bg_card_inner)
    }

    /**
     * A value that can't be parsed opens the picker at 22:00 or at minute 0. The result is saved
     * as zero-padded 24-hour HH:mm.
     */
    private fun pickTime(cur: String, onPick: (String) -> Unit) {
        val parts = cur.split(":")
        val h = parts.getOrNull(0)?.toIntOrNull() ?: 22
        val m = parts.getOrNull(1)?.toIntOrNull() ?: 0
        TimePickerDialog(ctx, { _, hh, mm ->
            onPick(String.format("%02d:%02d", hh, mm))
        }, h, m, true).show()
    }

    private fun apply(dlg: BottomSheetDialog) {
        // Minutes and the window are sent whatever the mode; mode picks which of them the request
        // names.
        val m = when (mode) { 1 -> "timed"; 2 -> "scheduled"; else -> "now" }
        // The sheet closes before the request runs, so a failure shows up only as a toast.
        dlg.dismiss()
        io.execute {
            try { repo.lockNow(device.id, m, minutes, start, end); onDone() }
            catch (e: ApiError) { toast(ctx, "没生效：${e.message}") }
        }
    }

    private fun unlock(dlg: BottomSheetDialog) {
        dlg.dismiss()
        io.execute {
            try { repo.unlockNow(device.id); onDone() }
            catch (e: ApiError) { toast(ctx, "没解开：${e.message}") }
        }
    }

    private fun mins(sec: Int): String {
        // Rounds up, so 61 s gives 2 分钟. Unlike tvMinutes, 3600 s gives "1 小时 0 分".
        val m = (sec + 59) / 60
        return if (m >= 60) "${m / 60} 小时 ${m % 60} 分" else "$m 分钟"
    }

    private fun hhmm(iso: String, fallback: String): String {
        if (iso.isBlank()) return fallback
        // Expects an ISO-8601 instant. A parse failure or a time at or before the epoch returns
        // the fallback. The output uses the device's default time zone.
        val t = runCatching { Instant.parse(iso).toEpochMilli() }.getOrNull() ?: return fallback
        if (t <= 0) return fallback
        return SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(t))
    }
}
