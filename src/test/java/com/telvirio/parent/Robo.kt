package com.telvirio.parent

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.telvirio.stub.StubBackend
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/** Base of the screen tests: a fresh stand-in backend per test, the app's base URL pointed at it. */
abstract class Robo {
    lateinit var backend: StubBackend
    val app: Context get() = RuntimeEnvironment.getApplication()
    val repo: ParentRepo get() = ParentRepo.get(app)

    open fun newBackend() = StubBackend()

    @Before fun startBackend() {
        backend = newBackend().start()
        repo.prefs.baseUrl = backend.url
    }

    @After fun stopBackend() = backend.stop()

    /** Signs in through the repo as a parent with one bound TV; returns that TV's id. */
    fun signInWithTv(phone: String = "13800000001", tvName: String = "客厅电视"): String {
        backend.addAccount(phone, "secret1")
        repo.loginPassword(phone, "secret1")
        val code = backend.openTicket()
        return repo.bind(code, tvName).id
    }

    /** Runs the main looper until [cond] holds, letting background calls finish. */
    fun waitUntil(ms: Long = 8000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("condition not reached in $ms ms")
            Thread.sleep(15)
        }
    }

    /** After [a] is destroyed: lets its executor finish what was queued, then runs what that posted back */
    fun drainAfterDestroy(a: Activity) {
        (a.javaClass.getDeclaredField("io").apply { isAccessible = true }.get(a) as ExecutorService)
            .awaitTermination(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun screen(a: Activity) = texts(a.window.decorView).joinToString("\n")
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
    fun dialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog
    fun dialogText(): String = dialog()?.let { texts(it.window!!.decorView).joinToString("\n") } ?: ""
}
