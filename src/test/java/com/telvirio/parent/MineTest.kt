/*
 * Tests the Mine page of HomeActivity against the backend. openMine builds Home, taps the Mine tab
 * and waits for the role row, so it must run before the other helpers that use home. Dialog
 * helpers look views up in the newest dialog's decor view. submit fills the dialog's input fields
 * in child order and taps OK, and err reads its error line. Each test edits one setting and checks
 * the page text, dialog error, toast, clipboard, stored prefs or started activity.
 */
package com.telvirio.parent

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** 我的页（J19–J27）：开 Home，点导航「我的」，对着替身后端操作。 */
@RunWith(RobolectricTestRunner::class)
class MineTest : Robo() {
    /**
     * Set by openMine, so any helper that uses home fails if called before it.
     */
    lateinit var home: HomeActivity

    /** 开 Home，点「我的」，等资料拉到（角色行） */
    fun openMine(role: String = "家庭创建者") {
        home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        click(R.id.navMine)
        // The role text appears only after the profile has loaded.
        waitUntil { text(R.id.tvMineSub) == role }
    }
    fun click(id: Int) = home.findViewById<View>(id).performClick()
    fun text(id: Int) = home.findViewById<TextView>(id).text.toString()
    fun dv(id: Int): View = dialog()!!.window!!.decorView.findViewById(id)
    fun dtext(id: Int) = (dv(id) as TextView).text.toString()
    /** 输入框依次填值，点确定 */
    fun submit(vararg s: String) {
        val box = dv(R.id.inputs) as ViewGroup
        // Strings fill the inputs by position, so the count must match the fields the dialog
        // shows.
        s.forEachIndexed { i, t -> (box.getChildAt(i) as EditText).setText(t) }
        dv(R.id.btnOk).performClick()
    }
    fun err() = dtext(R.id.tvError)
    fun clip() = home.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
    /**
     * The next started activity is popped, so each call sees a different start.
     */
    fun started(): Intent = shadowOf(home).nextStartedActivity
    /** 按钮回调经 Handler 投递，点完跑一轮主循环 */
    fun positive() { dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); waitUntil { true } }

    @Test fun profile() {  // J19
        signInWithTv(); openMine()
        assertEquals("已设置", text(R.id.tvPwdState))
        // The nickname is exactly 16 characters, 4 plus 12, which is the limit; one more, or a
        // single space, is rejected.
        val nick = "小明爸爸" + "1".repeat(12)
        click(R.id.tvMineName)
        submit(" "); assertEquals("昵称 1–16 个字", err())
        submit(nick + "1"); assertEquals("昵称 1–16 个字", err())
        submit(nick)
        waitUntil { text(R.id.tvMineName) == nick }
        // The avatar shows the nickname's first character.
        assertEquals("小", text(R.id.tvAvatar)); assertEquals("昵称已改", toast())
        assertEquals("未设置关系", text(R.id.tvMineRelation))
        // List position 1 sets the relation directly, while position 6 opens a free-text input.
        click(R.id.tvMineRelation); dialog()!!.listView.performItemClick(null, 1, 0)
        waitUntil { text(R.id.tvMineRelation) == "妈妈" }
        click(R.id.tvMineRelation); dialog()!!.listView.performItemClick(null, 6, 0)
        // Seven characters are rejected and six are accepted.
        submit("隔壁的王阿姨呀"); assertEquals("请填 1–6 个字", err())
        submit("隔壁的王阿姨")
        waitUntil { text(R.id.tvMineRelation) == "隔壁的王阿姨" }
    }

    @Test fun password() {  // J20
        val phone = "13800000002"
        // A phone that logs in by SMS code gets a new account with no password, so the first
        // dialog asks only for the new password twice.
        repo.login(phone, repo.sendSms(phone).getString("code"))  // 短信登录的新账号没有密码
        openMine(); assertEquals("未设置", text(R.id.tvPwdState))
        click(R.id.rowPassword)
        // Five characters is too short, and two different entries are caught before sending.
        submit("abc12", "abc12"); assertEquals("新密码 6–20 位", err())
        submit("abc123", "abc124"); assertEquals("两次输入不一致", err())
        submit("abc123", "abc123")
        waitUntil { text(R.id.tvPwdState) == "已设置" }; assertEquals("密码已设置", toast())
        // Once a password exists, the dialog has three fields: old, new and repeat.
        click(R.id.rowPassword)
        // Twenty characters is the longest allowed, and 21 is refused locally.
        val p = "x".repeat(20)
        submit("", p, p); assertEquals("先填旧密码", err())
        submit("abc123", p + "x", p + "x"); assertEquals("新密码 6–20 位", err())
        // The wrong old password is caught by the server, so the test waits for the error.
        submit("abc12x", p, p); waitUntil { err() == "旧密码不对" }
        submit("abc123", p, p); waitUntil { toast() == "密码已修改" }
        // Logging in with the new password is the final check.
        repo.loginPassword(phone, p)  // 新密码能登录
    }

    @Test fun exitPin() {  // J21
        signInWithTv(); openMine()
        click(R.id.rowPin)
        // Three digits is too short; four are saved to prefs without a server request, so no wait
        // is needed.
        submit("123"); assertEquals("至少 4 位", err())
        submit("1234")
        assertEquals("1234", repo.prefs.exitPin); assertEquals("已设置", text(R.id.tvPinState))
        assertEquals("已保存，下次打开电视后台生效", toast())
    }

    @Test fun invite() {  // J22
        signInWithTv(); openMine()
        click(R.id.rowInvite)
        waitUntil { dialogText().contains("双方各得 7 天") }
        // The code is taken as the six word characters after the label.
        val code = Regex("你的邀请码：\\s+(\\w{6})\\s").find(dialogText())!!.groupValues[1]
        // The positive button copies the code to the clipboard.
        positive()
        assertEquals(code, clip()); assertEquals("已复制", toast())
    }

    @Test fun coupons() {  // J23
        signInWithTv(); openMine()
        click(R.id.rowCoupon); waitUntil { dialogText().contains("暂时没有可用的优惠券") }
        // Coupons are added to the account signInWithTv uses, and only the usable one is counted
        // in the title.
        backend.addCoupon("13800000001", "新人券", 500, "usable")
        backend.addCoupon("13800000001", "续费券", 1990, "used")
        backend.addCoupon("13800000001", "旧券", 300, "expired")
        click(R.id.rowCoupon); waitUntil { dialogText().contains("优惠券（1 张可用）") }
        // Amounts are in cents, so 500, 1990 and 300 show as ¥5.0, ¥19.9 and ¥3.0.
        assertTrue(dialogText().contains("新人券 · ¥5.0 · 可用\n续费券 · ¥19.9 · 已使用\n旧券 · ¥3.0 · 已过期"))
    }

    @Test fun feedback() {  // J24
        signInWithTv(); openMine()
        click(R.id.rowFeedback)
        submit("a@bcom", "电视不出题了"); assertEquals("邮箱格式不对", err())
        submit("a@b.com", "不出题"); assertEquals("问题描述至少 5 个字", err())
        submit(" a@b.com ", "电视不出题了")
        waitUntil { toast() == "已发送" }
        val f = backend.feedback.single()
        assertEquals("a@b.com", f.getString("email")); assertEquals("电视不出题了", f.getString("content"))
    }

    @Test fun family() {  // J25
        backend.addAccount("13900000009", "secret9"); repo.loginPassword("13900000009", "secret9")
        // A second account's family code is fetched before signing in as the TV owner, to join
        // with it later.
        val other = repo.familyInvite().getString("code")  // 别人家的家庭码
        signInWithTv(); openMine()
        click(R.id.rowFamily)
        // The code is shown as two groups of four characters separated by a space.
        waitUntil { dtext(R.id.dlgFamilyCode).matches(Regex("\\w{4} \\w{4}")) }
        assertTrue(dtext(R.id.dlgFamilyMeta).matches(Regex("已加入 1 人 · 此码还能用 3 次 · \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d 前有效")))
        val old = dtext(R.id.dlgFamilyCode)
        dv(R.id.btnCopyFamily).performClick()
        // The copied text holds the code without its space, set between spaces.
        assertTrue(clip().contains(" ${old.replace(" ", "")} ")); assertEquals("已复制，直接发给家人就行", toast())
        dv(R.id.btnNewFamilyCode).performClick()
        waitUntil { toast() == "已换新码" }
        val new = dtext(R.id.dlgFamilyCode)
        // A new code differs from the old one and replaces the expiry line.
        assertTrue(new != old); assertEquals("新码已生效，旧码立刻作废", dtext(R.id.dlgFamilyMeta))
        dv(R.id.btnCopyFamily).performClick(); assertTrue(clip().contains(new.replace(" ", "")))
        dv(R.id.btnJoinFamily).performClick()
        // Seven characters fail the length check.
        submit("ABCD123"); assertEquals("家庭码是 8 位", err())
        // The other family's code is lowercased and split 4 plus 4, and the join still works.
        submit(other.lowercase().chunked(4).joinToString(" "))
        waitUntil { toast() == "已加入，请重新登录一次" }
        // Joining opens Login, finishes Home and ends the session.
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertTrue(home.isFinishing)
        waitUntil { !repo.loggedIn }
        // After logging back in, the role row shows a family member.
        repo.loginPassword("13800000001", "secret1"); openMine("家庭成员")  // 重新登录后是成员
    }

    @Test fun guideAndHelp() {  // J26
        signInWithTv(); openMine()
        click(R.id.rowGuide)
        // Confirming the guide opens AddDeviceActivity.
        assertTrue(dialogText().contains("受控端安装与激活")); positive()
        assertEquals(AddDeviceActivity::class.java.name, started().component!!.className)
        click(R.id.tvHelp); assertEquals(HelpActivity::class.java.name, started().component!!.className)
        // The help row's intent is used to build HelpActivity and check its loaded content.
        click(R.id.rowHelp)
        val help = Robolectric.buildActivity(HelpActivity::class.java, started()).setup().get()
        waitUntil { screen(help).contains("常见问题") }
        assertTrue(screen(help).contains("添加第一台设备\n1\n在电视上安装并打开受控端，它会显示 6 位配对码。"))
        assertTrue(screen(help).contains("截屏失败\n电视端要先允许截屏，且设备需在线。"))
        // With the backend stopped, HelpActivity shows its fetch-failed text and a toast.
        backend.stop()
        click(R.id.rowHelp)
        val down = Robolectric.buildActivity(HelpActivity::class.java, started()).setup().get()
        waitUntil { screen(down) == "帮助中心\n帮助内容拉取失败，请检查网络后重试。" }
        assertEquals("没拉到帮助内容", toast())
    }

    @Test fun renew() {  // J27
        // The second bound TV is priced lower, at ¥10.0 per month.
        signInWithTv(); repo.bind(backend.openTicket(), "卧室电视")  // 第二台是档位 2
        openMine(); click(R.id.rowRenew)
        val a = Robolectric.buildActivity(RenewActivity::class.java, started()).setup().get()
        fun t(id: Int) = a.findViewById<TextView>(id).text.toString()
        fun tap(id: Int, i: Int) = a.findViewById<ViewGroup>(id).getChildAt(i).performClick()
        // One month is ¥19.9 + ¥10.0 = ¥29.9, and the saving is 2 × ¥19.9 − ¥29.9 = ¥9.9.
        waitUntil { t(R.id.tvTotal) == "¥29.9" }
        assertEquals("比每台按 ¥19.9/月 省 ¥9.9", t(R.id.tvSaved))
        assertTrue(screen(a).contains("客厅电视\n¥19.9/月\n卧室电视\n¥10.0/月"))
        // Six months is ¥29.9 × 6 = ¥179.4, with a saving of ¥238.8 − ¥179.4 = ¥59.4.
        tap(R.id.monthChips, 2)  // 6 个月
        assertEquals("¥179.4", t(R.id.tvTotal)); assertEquals("比每台按 ¥19.9/月 省 ¥59.4", t(R.id.tvSaved))
        // Unticking the first TV leaves ¥10.0 × 6 = ¥60.0, and the saving line keeps ¥59.4.
        tap(R.id.list, 0)  // 不续客厅电视
        assertEquals("¥60.0", t(R.id.tvTotal)); assertEquals("比每台按 ¥19.9/月 省 ¥59.4", t(R.id.tvSaved))
        a.findViewById<View>(R.id.btnPay).performClick()
        // The payment is refused, and the pay button still shows the total.
        waitUntil { toast() == "服务端已关闭模拟支付，需要接真实商户号" }
        assertEquals("支付 ¥60.0", t(R.id.btnPay))
        // With both TVs unticked, the total is ¥0.0 and paying only asks the user to pick a
        // device.
        tap(R.id.list, 1); a.findViewById<View>(R.id.btnPay).performClick()
        assertEquals("¥0.0", t(R.id.tvTotal)); assertEquals("先勾选要续费的设备", toast())
    }
}
