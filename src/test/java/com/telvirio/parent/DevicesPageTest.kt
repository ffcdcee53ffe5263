/*
 * Drives HomeActivity's device page and AddDeviceActivity under Robolectric, using the repo and
 * backend objects from the Robo base class. Most tests sign in with signInWithTv, which returns
 * the first device's id. They then set device fields directly on the backend, open Home and poll
 * with waitUntil until the cards are built. Checks read card texts, chips, dialogs and toasts, and
 * in several tests the list of commands the backend recorded for a device. tick() advances the
 * main looper 15 s so Home's auto refresh picks up backend changes.
 */
package com.telvirio.parent

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Home's devices page (J6-J13) and AddDeviceActivity (J7), against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class DevicesPageTest : DevRobo() {
    /**
     * One day in milliseconds, used to set subscription period ends relative to now.
     */
    private val day = 86_400_000L

    @Test fun deviceListCardsChipsAndSelection() {   // J6
        signInWithTv()
        // A second TV is bound with a fresh ticket before Home opens, so the first load already
        // has two cards.
        val second = repo.bind(backend.openTicket(), "卧室电视").id
        val h = home()
        waitUntil { cards(h).size == 2 }
        val v = vb(h)
        assertTrue(v.tvHello.text.endsWith("，家长"))
        // Both bound TVs count as online here, and the header joins the device count and the
        // online count.
        assertEquals("2 台设备 · 2 台在线", v.tvSub.text)
        assertTrue(shown(v.deviceChipBar))
        assertEquals(listOf("客厅电视", "卧室电视"), texts(v.deviceChips))
        val (c0, c1) = cards(h)
        assertEquals("客厅电视", c0.tvDeviceName.text); assertEquals("[在线]", c0.tvOnline.text)
        assertEquals("已结束守护", c0.pillStatus.text); assertEquals("开始守护", c0.btnQuiz.text)
        assertFalse(shown(c0.pillLock)); assertEquals("0", c0.tvKitsLeft.text)
        val end = LocalDate.now().plusDays(7)
        // An end date seven calendar days out is expected to read as six days left.
        assertEquals("本设备订阅有效期截止 %d/%02d/%02d 还剩 6 天".format(end.year, end.monthValue, end.dayOfMonth), c0.tvExpire.text)
        assertTrue(shown(c0.dotSel)); assertFalse(shown(c1.dotSel))

        // Tapping the second chip makes it the repo's current device and moves the selection dot
        // from the first card to the second.
        v.deviceChips.getChildAt(1).performClick()
        waitUntil { shown(c1.dotSel) }
        assertEquals(second, repo.current!!.id); assertFalse(shown(c0.dotSel))
        // Tapping a card body selects that device as well.
        c0.cardRoot.performClick()
        waitUntil { shown(c0.dotSel) && !shown(c1.dotSel) }

        // Home closed while its device load runs: the load's callback lands after onDestroy
        val c = Robolectric.buildActivity(HomeActivity::class.java).setup().pause().stop().destroy()
        drainAfterDestroy(c.get())
    }

    @Test fun statusPillOrderAndExpiryText() {   // J6 rules: pill order, expiry line
        val a = signInWithTv()
        val b = repo.bind(backend.openTicket(), "B").id
        val c = repo.bind(backend.openTicket(), "C").id
        val now = System.currentTimeMillis()
        // offline with a fresh command; online with a command 200 s old; guarding
        backend.device(a).apply { lastSeen = now - 600_000; guardCmd = "on"; guardCmdAt = now; periodEnd = 0 }
        // Device b is online, but its command is 200 s old and its period ended two days ago.
        backend.device(b).apply { guardCmd = "on"; guardCmdAt = now - 200_000; periodEnd = now - 2 * day }
        // Device c is guarding, with 40 days left.
        backend.device(c).apply { quizOn = true; quizOnAt = now; periodEnd = now + 40 * day }
        val h = home()
        waitUntil { cards(h).size == 3 }
        val (ca, cb, cc) = cards(h)
        // Only device a counts as offline, so two of the three are online.
        assertEquals("3 台设备 · 2 台在线", vb(h).tvSub.text)
        // Both a, which is offline with a fresh command, and b, which is online with a stale one,
        // show the not-responding pill.
        assertEquals("[离线]", ca.tvOnline.text); assertEquals("电视未响应", ca.pillStatus.text)
        assertEquals("有效期未知，点击续期", ca.tvExpire.text)
        assertEquals("电视未响应", cb.pillStatus.text)
        assertTrue(cb.tvExpire.text.endsWith(" 已过期"))
        assertEquals("电视盾守护中", cc.pillStatus.text)
        val e = LocalDate.now().plusDays(40)
        // With 40 days left, the expiry line has no remaining-days suffix, unlike the seven-day
        // case.
        assertEquals("本设备订阅有效期截止 %d/%02d/%02d".format(e.year, e.monthValue, e.dayOfMonth), cc.tvExpire.text)
        assertTrue(shown(cc.tvNextIn) && cc.tvNextIn.text.startsWith("下次出题 1"))
    }

    @Test fun addDeviceByCodeFromHome() {   // J7
        backend.addAccount("13800000001", "secret1"); repo.loginPassword("13800000001", "secret1")
        val h = home()
        vb(h).btnAddDevice.performClick()
        // The intent Home started is used to build the AddDeviceActivity it would open.
        val add = Robolectric.buildActivity(AddDeviceActivity::class.java, shadowOf(h).nextStartedActivity).setup().get()
        add.findViewById<EditText>(R.id.etCode)!!.setText(backend.openTicket())
        add.findViewById<EditText>(R.id.etName)!!.setText("书房电视")
        add.findViewById<View>(R.id.btnPair)!!.performClick()
        // A successful pairing finishes the activity, and the toast names the typed device name.
        waitUntil { add.isFinishing }
        assertEquals("已绑定「书房电视」，7 天试用已开通", toast())
        assertEquals(listOf("书房电视"), repo.refreshDevices().map { it.name })
    }

    @Test fun addDeviceCodeErrors() {   // J7 error paths: local check, wrong, used, bound elsewhere
        // This TV belongs to another account, so pairing with its ticket later hits the
        // bound-elsewhere case.
        val other = signInWithTv("13800000002")   // a TV of another family
        backend.addAccount("13800000001", "secret1"); repo.loginPassword("13800000001", "secret1")
        val add = Robolectric.buildActivity(AddDeviceActivity::class.java).setup().get()
        val err = add.findViewById<TextView>(R.id.tvError)!!
        val used = backend.openTicket()
        // This ticket is spent here, so entering it later gets the invalid-or-expired message.
        repo.bind(used, null)
        // pair clears the error, enters the code, taps pair and waits until an error shows and the
        // button is enabled again, so each call waits for its request to finish.
        fun pair(code: String): String {
            err.text = ""
            add.findViewById<EditText>(R.id.etCode)!!.setText(code)
            add.findViewById<View>(R.id.btnPair)!!.performClick()
            waitUntil { err.text.isNotEmpty() && add.findViewById<View>(R.id.btnPair)!!.isEnabled }
            return err.text.toString()
        }
        // A code with a space fails the local six-digit check before any request.
        assertEquals("配对码是 6 位数字", pair("12 345"))
        assertEquals("配对码无效或已过期，请在受控端点「换一个码」", pair(used))
        assertEquals("这台设备已经绑定到别的家庭了", pair(backend.openTicket(other)))
        assertFalse(add.isFinishing)
    }

    @Test fun addDeviceByScan() {   // J7 scan path: ScanContract's result parsed by QrCode
        backend.addAccount("13800000001", "secret1"); repo.loginPassword("13800000001", "secret1")
        // Camera permission is granted up front so the scan button launches the scanner instead of
        // asking.
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.CAMERA)
        val add = Robolectric.buildActivity(AddDeviceActivity::class.java).setup().get()
        val hint = add.findViewById<TextView>(R.id.tvScanHint)!!
        // A null text is delivered as a cancelled result, and anything else as RESULT_OK with the
        // text in the SCAN_RESULT extra.
        fun scan(text: String?) {
            add.findViewById<View>(R.id.btnScan)!!.performClick()
            val req = shadowOf(add).nextStartedActivityForResult.intent
            shadowOf(add).receiveResult(req, if (text == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
                Intent().putExtra("SCAN_RESULT", text))
            // One pass of the main looper delivers the activity result.
            waitUntil { true }
        }
        scan(null)
        assertEquals("已取消", hint.text)
        // A QR payload that parseBindCode rejects only changes the hint and does not pair.
        scan("https://example.com/bind?code=123456")
        assertEquals("这个码不是电视盾的配对码", hint.text)
        val code = backend.openTicket()
        // A valid payload fills the code and pairs at once, and with no name typed the toast shows
        // the first device's name.
        scan("telvirio://bind?code=$code")
        assertEquals("已识别：$code", hint.text)
        waitUntil { add.isFinishing }
        assertEquals("已绑定「客厅电视」，7 天试用已开通", toast())
    }

    @Test fun startAndStopGuarding() {   // J8 (and the 15 s refresh)
        val id = signInWithTv()
        val h = home()
        waitUntil { cards(h).isNotEmpty() }
        val c = cards(h)[0]
        // The pill and button switch at tap time, before the request finishes.
        c.btnQuiz.performClick()
        assertEquals("待电视确认", c.pillStatus.text); assertEquals("结束守护", c.btnQuiz.text)
        waitUntil { toast() == "已下发，电视确认后开始守护" }
        // The backend confirms as the TV would, and tick() lets the refresh show the guarding
        // state.
        backend.confirmGuard(id)
        tick()
        waitUntil { c.pillStatus.text == "电视盾守护中" }
        assertEquals("结束守护", c.btnQuiz.text)
        assertTrue(shown(c.tvNextIn))

        c.btnQuiz.performClick()
        // Stopping hides the countdown and shows the pending pill at once.
        assertEquals("待电视确认", c.pillStatus.text); assertFalse(shown(c.tvNextIn))
        // refreshed: still guarding (countdown back) while the backend waits for the TV
        waitUntil { toast() == "已下发，电视确认后停止出题" && shown(c.tvNextIn) && c.pillStatus.text == "待电视确认" }
        backend.confirmGuard(id)
        tick()
        waitUntil { c.pillStatus.text == "已结束守护" }
    }

    @Test fun lockSheetModesAndUnlock() {   // J9
        val id = signInWithTv()
        val h = home()
        waitUntil { cards(h).isNotEmpty() }
        val c = cards(h)[0]
        // sheet opens the lock sheet from the lock button and returns the newest dialog, so each
        // call gets a fresh sheet.
        fun sheet(): Dialog { c.btnLockNow.performClick(); return ShadowDialog.getLatestDialog() }
        fun Dialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
        fun Dialog.tap(id: Int) = findViewById<View>(id)!!.performClick()

        var s = sheet()
        assertEquals("未锁屏", s.text(R.id.tvCurPill)); assertFalse(shown(s.findViewById(R.id.btnFree)!!))
        // Applying with no mode chosen locks at once.
        s.tap(R.id.btnApply)
        waitUntil { shown(c.pillLock) }
        assertEquals("已锁屏", c.pillLock.text); assertEquals("已锁屏 · 孩子答对题才能解开", c.tvLockInfo.text)

        s = sheet()
        assertEquals("已锁屏", s.text(R.id.tvCurPill))
        s.tap(R.id.btnFree)
        waitUntil { !shown(c.pillLock) && !shown(c.tvLockInfo) }

        s = sheet()
        // After choosing timed mode, one tap on plus makes the apply button read 35 minutes.
        s.tap(R.id.optTimed); s.tap(R.id.btnPlus)
        assertEquals("限时锁屏 35 分钟", s.text(R.id.btnApply))
        s.tap(R.id.btnApply)
        waitUntil { c.pillLock.text == "已限时锁屏" }
        assertEquals("限时锁屏中 · 剩余 35 分钟", c.tvLockInfo.text)

        // The reopened sheet starts in the current timed mode with its minutes.
        s = sheet()   // takes over the timed lock, then a window that starts in 2 h
        assertEquals("限时锁屏", s.text(R.id.tvCurPill)); assertEquals("限时锁屏 35 分钟", s.text(R.id.btnApply))
        s.tap(R.id.optSched)
        // The window starts two hours after the current hour so it is still pending, and mod 24
        // wraps past midnight; for example, at 23:10 it runs from 01:00 to 02:00.
        val from = (LocalTime.now().hour + 2) % 24; val to = (from + 1) % 24
        for ((v, hh) in listOf(R.id.tvStart to from, R.id.tvEnd to to)) {
            s.tap(v)
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(hh, 0) }
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        assertEquals("保存定时锁屏", s.text(R.id.btnApply))
        s.tap(R.id.btnApply)
        waitUntil { c.pillLock.text == "定时待生效" }
        assertEquals("将于 %02d:00 至 %02d:00 进行定时锁屏".format(from, to), c.tvLockInfo.text)
        // These are the sheet's four actions in order: immediate lock, free, timed lock and
        // scheduled lock.
        assertEquals(listOf("lock", "unlock", "lock", "lock"), backend.commands(id))
    }

    @Test fun quizNow() {   // J10
        val id = signInWithTv()
        val h = home()
        waitUntil { cards(h).isNotEmpty() }
        cards(h)[0].btnQuizNow.performClick()
        waitUntil { toast() == "已下发，电视马上出题" }
        assertEquals(listOf("quiz_now"), backend.commands(id))
    }

    @Test fun deviceMenu() {   // J11
        val id = signInWithTv()
        val h = home()
        waitUntil { cards(h).isNotEmpty() }
        val c = cards(h)[0]
        // menu opens the card's popup and calls its listener directly with the given item id.
        fun menu(item: Int) {
            c.btnManage.performClick()
            val m = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(m).onMenuItemClickListener.onMenuItemClick(m.menu.findItem(item))
        }
        fun ok() = dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Each menu id below is followed by the toast or dialog that item is expected to raise.
        menu(7)
        waitUntil { toast() == "已通知电视打开后台" }
        menu(1)
        // Unlocking with no lock only gives a toast and sends no command.
        assertEquals("这台设备现在没有锁屏", toast())
        // The lock is set through the repo, and tick() lets Home see it.
        repo.lockNow(id, "now", 30, "22:00", "06:00")
        tick()
        waitUntil { shown(c.pillLock) }
        menu(1)
        assertTrue(dialogText().contains("解除锁屏？")); ok()
        waitUntil { toast() == "已解锁" && !shown(c.pillLock) }
        // The wake comes from the first menu action, the lock from the repo call and the unlock
        // from the confirmed dialog.
        assertEquals(listOf("wake", "lock", "unlock"), backend.commands(id))

        menu(2)
        assertTrue(dialogText().contains("换绑设备？")); ok()
        // Confirming a rebind shows a six-digit rebind code in the dialog.
        waitUntil { Regex("换绑码 \\d{6}").containsMatchIn(dialogText()) }

        menu(3)
        assertTrue(dialogText().contains("重命名设备"))
        // The rename dialog starts with the current name.
        assertEquals("客厅电视", field(dialog()!!).text.toString())
        dialog()!!.findViewById<View>(R.id.btnCancel)!!.performClick()

        menu(4)
        waitUntil { toast() == "没续上：开发环境不能模拟支付" }

        menu(5)
        assertTrue(dialogText().contains("「客厅电视」会立刻解绑")); ok()
        // Deleting the only device empties the list and switches the header text.
        waitUntil { toast() == "已删除" && cards(h).isEmpty() }
        assertEquals("还没有设备", vb(h).tvSub.text)
    }

    /**
     * Both TVs are locked, and unlocking from the second card must reach only that TV, even though
     * the first is the selected device.
     */
    @Test fun menuUnlocksTheTvWhoseCardItIs() {   // J11: 解锁电视 from a card that is not selected
        val first = signInWithTv()
        val second = repo.bind(backend.openTicket(), "卧室电视").id
        listOf(first, second).forEach { repo.lockNow(it, "now", 30, "22:00", "06:00") }
        val h = home()
        waitUntil { cards(h).size == 2 && shown(cards(h)[1].pillLock) }
        val c1 = cards(h)[1]
        c1.btnManage.performClick()
        val m = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(m).onMenuItemClickListener.onMenuItemClick(m.menu.findItem(1))
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { toast() == "已解锁" && !shown(cards(h)[1].pillLock) }
        assertEquals(listOf("lock", "unlock"), backend.commands(second))
        assertEquals(listOf("lock"), backend.commands(first))
        assertTrue(shown(cards(h)[0].pillLock))
    }

    @Test fun renameByTappingName() {   // J12
        signInWithTv()
        val h = home()
        waitUntil { cards(h).isNotEmpty() }
        val c = cards(h)[0]
        c.tvDeviceName.performClick()
        val d = dialog()!!
        val err = d.findViewById<TextView>(R.id.tvError)!!
        // submit fills the dialog's first input and taps OK, and the same dialog is reused for
        // every try.
        fun submit(name: String) { field(d).setText(name); d.findViewById<View>(R.id.btnOk)!!.performClick() }
        // A name of only spaces, then one of 21 characters, is rejected locally, and a padded name
        // is trimmed before saving.
        submit("  ")
        assertEquals("名字不能为空", err.text)
        submit("电".repeat(21))
        assertEquals("最多 20 个字", err.text)
        submit(" 儿童房电视 ")
        waitUntil { c.tvDeviceName.text == "儿童房电视" }
        // The dialog closes only after a valid name is saved.
        assertFalse(d.isShowing)
        assertEquals("儿童房电视", repo.current!!.name)
    }

    @Test fun todayNumbersOnCard() {   // J13
        val id = signInWithTv()
        // 754 seconds of use shows as 12:34, that is 12 × 60 + 34.
        backend.reportUsage(id, "com.video", "视频", 754)
        // Three answers are recorded, and one question is wrong because the other question's later
        // answer was right.
        backend.reportAnswer(id, "q-m1a-1", 0)   // wrong, then right: no longer wrong now
        backend.reportAnswer(id, "q-m1a-1", 1)
        backend.reportAnswer(id, "q-m1a-2", 2)   // wrong
        val h = home()
        waitUntil { cards(h).isNotEmpty() && cards(h)[0].tvNextLock.text == "15 分" }
        val c = cards(h)[0]
        assertEquals("12:34", c.tvUseTime.text)
        assertEquals("3", c.tvAnswerCount.text)
        assertEquals("1", c.tvWrongCount.text)
        // A nonzero wrong count is shown in the warn colour.
        assertEquals(h.getColor(R.color.warn), c.tvWrongCount.currentTextColor)
    }
}
