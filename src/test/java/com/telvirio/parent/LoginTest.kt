/*
 * Exercises the sign-in screens and logout on LoginActivity and HomeActivity against the backend.
 * Small Activity extensions read, type and tap views by id. opened returns the class of the next
 * activity started, or null if none. edit finds the first EditText in a dialog whose field has no
 * id. Each test types input, taps, then checks the error text, toast, started activity, stored
 * prefs or the repo's login state.
 */
package com.telvirio.parent

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sign-in jobs J1-J5 and log out J28, run on LoginActivity / HomeActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : Robo() {
    private val home = HomeActivity::class.java.name
    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    private fun homeScreen() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = findViewById<TextView>(id).setText(s)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * The value is null when no activity was started, so assertNull means the screen stayed put.
     */
    private fun opened(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className
    private fun button(which: Int) = dialog()!!.getButton(which).performClick()
    /**
     * A depth-first search over the view tree that returns the first EditText it reaches.
     */
    private fun edit(v: View): EditText? = v as? EditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }

    @Test fun j1PasswordLogin() {
        backend.addAccount("13800000001", "secret1")
        val a = login()
        a.tap(R.id.tabPassword)
        // An eleven-digit number that fails the local format check gets an error with no request
        // sent.
        a.type(R.id.etPhone, "12345678901"); a.tap(R.id.btnLogin)
        assertEquals("手机号格式不对", a.text(R.id.tvError))
        // A five-character password is rejected locally before the server is asked.
        a.type(R.id.etPhone, "13800000001"); a.type(R.id.etPassword, "12345"); a.tap(R.id.btnLogin)
        assertEquals("请输入密码", a.text(R.id.tvError))
        a.type(R.id.etPassword, "secret2"); a.tap(R.id.btnLogin)
        // The server refuses the wrong password, and its message is shown as given.
        waitUntil { a.text(R.id.tvError) == "手机号或密码不对" }  // the server's message
        assertNull(opened(a))
        a.type(R.id.etPassword, "secret1"); a.tap(R.id.btnLogin)
        waitUntil { opened(a) == home }
        assertTrue(a.isFinishing)
    }

    @Test fun j2SmsCodeLogin() {
        val a = login()
        // Logging in with an empty code before requesting one fails locally.
        a.tap(R.id.tabCode); a.type(R.id.etPhone, "13800000002"); a.type(R.id.etCode, "")
        a.tap(R.id.btnLogin)
        assertEquals("请先获取验证码", a.text(R.id.tvError))
        a.tap(R.id.btnSendCode)
        waitUntil { dialogText().contains("虚拟验证码") }
        // The code is read from the dialog text, and the positive button copies it into the code
        // field.
        val code = Regex("验证码：(\\d+)").find(dialogText())!!.groupValues[1]
        button(AlertDialog.BUTTON_POSITIVE)  // 填入
        waitUntil { a.text(R.id.etCode) == code }
        a.tap(R.id.btnLogin)
        waitUntil { opened(a) == home }
    }

    @Test fun j3Register() {
        val a = login()
        a.type(R.id.etPhone, "13800000003"); a.tap(R.id.btnRegister)
        waitUntil { dialog()?.isShowing == true }
        // Registering before any code is requested shows a toast and keeps the dialog open.
        button(AlertDialog.BUTTON_POSITIVE)  // 注册 before any code
        assertEquals("请先获取验证码", toast())
        assertTrue(dialog()!!.isShowing)
        button(AlertDialog.BUTTON_NEUTRAL)  // 获取验证码
        waitUntil { toast()!!.startsWith("虚拟验证码：") }
        button(AlertDialog.BUTTON_POSITIVE)
        waitUntil { opened(a) == home }
        // The stored phone mask keeps the first three and last four digits.
        assertEquals("138****0003", repo.prefs.phoneMask)
    }

    @Test fun j4ServerAddress() {
        val a = login()
        assertEquals(backend.url, a.text(R.id.tvServer))
        fun save(url: String) {
            a.tap(R.id.rowServer)
            waitUntil { dialog()?.isShowing == true }
            // The address field is found through edit because the test has no id for it.
            edit(dialog()!!.window!!.decorView)!!.setText(url)
            button(AlertDialog.BUTTON_POSITIVE)
            // Idling the looper runs the posted button handlers before the checks.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // An address without an http or https scheme is refused and leaves the stored address
        // unchanged.
        save("ftp://nowhere")
        assertEquals("要以 http:// 或 https:// 开头", toast())
        assertEquals(backend.url, repo.prefs.baseUrl)
        // The trailing slash is kept exactly as typed.
        save(backend.url + "/")
        assertEquals(backend.url + "/", repo.prefs.baseUrl)
        assertEquals(backend.url + "/", a.text(R.id.tvServer))
    }

    @Test fun j5SessionPicksFirstScreen() {
        backend.addAccount("13800000005", "secret1")
        // The session already exists before LoginActivity opens, so Login forwards straight to
        // Home and finishes.
        repo.loginPassword("13800000005", "secret1")
        val l = login()
        assertEquals(home, opened(l)); assertTrue(l.isFinishing)
        // tokens the server no longer knows: Home says so and goes back to Login, tokens cleared
        repo.prefs.accessToken = "gone"; repo.prefs.refreshToken = "gone"
        val h = homeScreen()
        waitUntil { opened(h) == LoginActivity::class.java.name }
        assertTrue(toast()!!.contains("登录")); assertFalse(repo.loggedIn)
        // With the tokens cleared, a new Home goes to Login at once.
        val h2 = homeScreen()
        assertEquals(LoginActivity::class.java.name, opened(h2)); assertTrue(h2.isFinishing)
    }

    @Test fun j28Logout() {
        signInWithTv()
        val h = homeScreen()
        // Login opens right after the tap, while the repo's logged-in state clears a little later.
        h.tap(R.id.navMine); h.tap(R.id.btnLogout)
        assertEquals(LoginActivity::class.java.name, opened(h)); assertTrue(h.isFinishing)
        waitUntil { !repo.loggedIn }
        val l = login()
        // Once logged out, Login stays open instead of forwarding.
        assertNull(opened(l)); assertFalse(l.isFinishing)
    }
}
