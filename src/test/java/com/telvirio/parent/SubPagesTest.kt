/*
 * Opens each sub-page of a device card the way a user does: it taps a view on Home's card and
 * builds the activity that tap started, then drives that page against the stub backend. The test
 * plays the TV's side through calls such as uploadShot, failShot and reportAnswer. The three test
 * classes share CardPage's helpers and differ only in the backend they get. SubscriptionPaidTest
 * makes pay succeed, and SubscriptionErrorsTest makes each pay call throw the next error from a
 * list. Pages load over HTTP, so every check waits through waitUntil.
 */
package com.telvirio.parent

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvirio.stub.ShadowPdfDocument
import com.telvirio.stub.StubBackend
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Instant
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The device card's sub-pages, opened from Home as a user does. */
abstract class CardPage : Robo() {
    /**
     * Lazy, so Home is built on first use; each test signs in before touching card() or home, so
     * Home is built after the sign-in.
     */
    val home: Activity by lazy { Robolectric.buildActivity(HomeActivity::class.java).setup().get() }

    /** View [id] on Home's [n]th device card, once the cards are drawn. */
    fun card(id: Int, n: Int = 0): View {
        val list = home.findViewById<ViewGroup>(R.id.deviceList)
        // Cards are drawn after the device list loads; with n = 1 this waits for a second card, as
        // j17PaySecondTvAtItsTier needs.
        waitUntil { list.childCount > n }
        return list.getChildAt(n).findViewById(id)
    }

    /** Taps [v] on Home and builds the activity it starts. */
    fun open(v: View): Activity {
        v.performClick()
        val i = shadowOf(home).nextStartedActivity
        // nextStartedActivity takes the recorded start off Robolectric's list; the activity class
        // is read from that intent's component and set up with the same intent, so its extras
        // reach the page.
        return Robolectric.buildActivity(Class.forName(i.component!!.className).asSubclass(Activity::class.java), i).setup().get()
    }

    fun <T : View> Activity.v(id: Int): T = findViewById(id)
    fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    /**
     * Local calendar date the given number of days from now as yyyy-MM-dd text, the form the
     * subscription page's end date is compared in.
     */
    fun day(days: Long) = Instant.now().plusSeconds(days * 86400).atZone(ZoneId.systemDefault()).toLocalDate().toString()
}

@RunWith(RobolectricTestRunner::class)
class SubPagesTest : CardPage() {

    /**
     * pollMs is shared by every ShotActivity, so a test that lowers it must not leave it low for
     * the tests after it.
     */
    @After fun slowPoll() { ShotActivity.pollMs = 1000 }

    @Test fun j14Screenshot() {
        val tv = signInWithTv()
        backend.setShotPermission(tv, true)
        // A short poll interval lets permission and shot state changes show up quickly on the
        // page.
        ShotActivity.pollMs = 100
        val shot = open(card(R.id.btnShotNow))
        // Waiting on the permission line confirms the page has loaded can_capture = true before
        // the button is tapped.
        waitUntil { shot.text(R.id.tvPerm) == "可以截屏" }
        assertEquals("客厅电视", shot.text(R.id.tvDevice))
        assertEquals(View.VISIBLE, shot.v<View>(R.id.tvEmptyHistory).visibility)
        shot.v<View>(R.id.btnShot).performClick()
        // An 8×8 bitmap compressed to JPEG gives real image bytes that the page can decode and
        // that are compared byte for byte below.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
        // The stub's uploadShot throws until the page has posted its shot request, because it only
        // accepts an upload for a pending request of that device; retrying waits out the tap's
        // round trip.
        waitUntil { runCatching { backend.uploadShot(tv, jpeg) }.isSuccess }
        waitUntil { shot.text(R.id.pillResult) == "已截到" }
        assertEquals(View.VISIBLE, shot.v<View>(R.id.imgShot).visibility)
        assertEquals(View.GONE, shot.v<View>(R.id.placeholder).visibility)
        assertTrue(shot.text(R.id.tvShotTime).startsWith("截于 "))
        // The received image must be saved exactly once in the local history, with its bytes
        // unchanged.
        assertEquals(listOf(jpeg.toList()), ShotHistory.list(app).map { it.readBytes().toList() })
        // a later visit: the grid holds it, a tap shows it, a long press saves it to the gallery
        val again = open(card(R.id.btnShotNow))
        // A new visit shows no current shot; the image appears only once a history cell is tapped.
        assertEquals(View.GONE, again.v<View>(R.id.imgShot).visibility)
        val cell = (again.v<ViewGroup>(R.id.gridHistory).getChildAt(0) as ViewGroup).getChildAt(0)
        cell.performClick()
        assertEquals(View.VISIBLE, again.v<View>(R.id.imgShot).visibility)
        assertTrue(again.text(R.id.tvShotTime).startsWith("截于 "))
        // the stand-in MediaStore hands out .../media/1 for the first picture
        val gallery = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), gallery)
        cell.performLongClick()
        assertEquals("已存到相册 Pictures/电视盾", toast())
        // The long press writes the saved file through the content resolver; the registered stream
        // catches what was written, which must equal the original JPEG.
        assertEquals(jpeg.toList(), gallery.toByteArray().toList())
    }

    @Test fun j14ShotRefusedFailedOrUnanswered() {
        val tv = signInWithTv()
        ShotActivity.pollMs = 100
        val shot = open(card(R.id.btnShotNow))
        val btn = shot.v<View>(R.id.btnShot)
        // Without setShotPermission the stub answers can_capture false with its default reason,
        // shown both as the state line and the description.
        waitUntil { shot.text(R.id.tvPerm) == "暂时不能截屏" }
        assertEquals("电视端还没开截屏权限", shot.text(R.id.tvPermDesc))
        btn.performClick()
        // The stub refuses this first request at once with 409 and the same reason, which the
        // result pill shows after 没截成.
        waitUntil { shot.text(R.id.pillResult) == "没截成：电视端还没开截屏权限" }
        backend.setShotPermission(tv, true)
        btn.performClick()
        // failShot, like uploadShot, only succeeds once a request is pending, so it is retried
        // until the second tap's request exists; the stub then marks that shot failed.
        waitUntil { runCatching { backend.failShot(tv) }.isSuccess }
        waitUntil { shot.text(R.id.pillResult) == "电视没截成" }
        btn.performClick()
        // The third request is never answered and stays pending, so the page ends with this result
        // instead of an image.
        waitUntil { shot.text(R.id.pillResult) == "没等到电视回图" }
        assertEquals(View.VISIBLE, shot.v<View>(R.id.placeholder).visibility)
        assertTrue(ShotHistory.list(app).isEmpty())
    }

    @Test fun shotHistoryKeepsNewestTen() {
        // Each save stores one byte equal to its index, so a file's first byte tells which save
        // wrote it; setLastModified gives save i the time i seconds, making 12 the newest and 1
        // the oldest.
        for (i in 1..12) { Thread.sleep(2); ShotHistory.save(app, byteArrayOf(i.toByte()))!!.setLastModified(i * 1000L) }
        val kept = ShotHistory.list(app)
        // Newest first and only ten kept: of saves 1 to 12, saves 1 and 2 are gone.
        assertEquals((12 downTo 3).toList(), kept.map { it.readBytes()[0].toInt() })
        // The dropped files are gone from the folder itself, not only from what list returns.
        assertEquals(10, kept[0].parentFile!!.list()!!.size)
    }

    @Test fun j15AnswerLog() {
        val tv = signInWithTv()
        // Index 1 on q-m1a-1 is correct and index 2 on q-m1a-2 wrong, so the log holds one of
        // each.
        backend.reportAnswer(tv, "q-m1a-1", 1)
        backend.reportAnswer(tv, "q-m1a-2", 2, durationMs = 2500)
        val log = open(card(R.id.colAnswer))
        waitUntil { log.text(R.id.tvSummary) == "2 题 · 对 1 · 错 1" }
        val s = screen(log)
        // Option letters follow the index chosen (1 → B, 2 → C); 2500 ms shows as 2 seconds, so
        // the duration is cut down, not rounded.
        for (t in listOf("一年级数学上册", "✓ 答对", "孩子选：B. 7", "✗ 答错", "孩子选：C. 3", "正确答案：A. 4", "用时 2 秒"))
            assertTrue(t, t in s)
        // The correct-answer line appears only under a wrong answer, never for the one answered
        // right.
        assertTrue("正确答案：B. 7" !in s)
    }

    /** The share chooser WrongActivity started: the PDF it names exists in cacheDir. */
    private fun exported(w: Activity, n: Int) {
        w.v<View>(R.id.btnExport).performClick()
        // The chooser may not be started yet when performClick returns, so wait for it; peek
        // leaves it in place for nextStartedActivity.
        waitUntil { shadowOf(w).peekNextStartedActivity() != null }
        val c = shadowOf(w).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, c.action)
        val send = c.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The subject carries n, the number of questions exported, which depends on what was
        // ticked.
        assertEquals("电视盾错题练习（$n 题）", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.telvirio.parent.fileprovider", uri.authority)
        // The file is found by the URI's last segment in cacheDir; with ShadowPdfDocument it holds
        // only a header and trailer, enough for a non-zero length.
        assertTrue(File(app.cacheDir, uri.lastPathSegment!!).length() > 0)
    }

    /**
     * Export writes a PdfDocument, which needs this shadow to run under Robolectric.
     */
    @Config(shadows = [ShadowPdfDocument::class])
    @Test fun j16WrongBook() {
        val tv = signInWithTv()
        // newest first: the apple question heads the list
        for ((q, a) in listOf("q-m1a-2" to 2, "q-c1a-1" to 0, "q-e1a-1" to 1)) { backend.reportAnswer(tv, q, a); Thread.sleep(2) }
        home.findViewById<View>(R.id.navUsage).performClick()
        val w = open(home.findViewById(R.id.cardWrong))
        val rv = w.v<RecyclerView>(R.id.recycler)
        // Both the item count and a drawn row are awaited, since getChildAt(0) below needs a bound
        // row.
        waitUntil { rv.adapter!!.itemCount == 3 && rv.childCount > 0 }
        assertTrue(screen(w).let { "apple 是什么意思？" in it && "孩子选了 B" in it && "正确答案 A" in it })
        val retrySel = w.v<View>(R.id.btnRetrySelected)
        retrySel.performClick()
        assertEquals("先勾选要重考的题", toast())
        // Row 0 is q-e1a-1; its own retry button queues just that question, then its label
        // changes.
        rv.getChildAt(0).findViewById<View>(R.id.btnRetry).performClick()
        waitUntil { toast() == "已加入重考，下一轮会先出这道" }
        waitUntil { rv.getChildAt(0).findViewById<TextView>(R.id.btnRetry).text == "已在重考队列" }
        w.v<View>(R.id.btnSelectAll).performClick()
        assertEquals("已选 3 道", w.text(R.id.tvSelected))
        assertEquals("取消全选", w.text(R.id.btnSelectAll))
        retrySel.performClick()
        // Three are ticked but one is already queued; the stub's retry set counts only new ids, so
        // 2 are added, and the ticks are then cleared.
        waitUntil { toast() == "已把 2 道题加入重考" }
        assertEquals("已选 0 道", w.text(R.id.tvSelected))
        // With nothing ticked, export covers all 3 wrong questions.
        exported(w, 3)
        // all three are queued now, so ticking them all sends nothing
        w.v<View>(R.id.btnSelectAll).performClick()
        retrySel.performClick()
        assertEquals("先勾选要重考的题", toast())
        // Select-all with everything ticked unticks all; wait for row 0's checkbox to redraw
        // before ticking it alone.
        w.v<View>(R.id.btnSelectAll).performClick()
        val cb = { rv.getChildAt(0).findViewById<CheckBox>(R.id.cbSel) }
        waitUntil { !cb().isChecked }
        cb().performClick()
        assertEquals("已选 1 道", w.text(R.id.tvSelected))
        exported(w, 1)
    }

    @Test fun j16TodayWrong() {
        val tv = signInWithTv()
        var w = open(card(R.id.colWrong))
        waitUntil { w.v<View>(R.id.tvEmpty).visibility == View.VISIBLE }
        assertEquals("今天还没有答错的题", w.text(R.id.tvEmpty))
        // With an empty list, export toasts instead of starting a chooser.
        w.v<View>(R.id.btnExport).performClick()
        assertEquals("还没有错题", toast())
        // q-m1a-1 answered with 1 is right and q-c1a-1 with 0 wrong, so exactly one row appears.
        backend.reportAnswer(tv, "q-m1a-1", 1)
        backend.reportAnswer(tv, "q-c1a-1", 0)
        // The first page loaded before these answers existed, so a new visit is opened to read
        // them.
        w = open(card(R.id.colWrong))
        waitUntil { w.v<RecyclerView>(R.id.recycler).childCount == 1 }
        assertTrue("“大”的反义词是？" in screen(w))
    }

    @Test fun j17SubscriptionUnpaid() {
        signInWithTv()
        val s = open(card(R.id.tvExpire))
        val pay = s.v<TextView>(R.id.btnPay)
        // Pay is enabled once the subscription data has loaded, so the other fields are read only
        // after that.
        waitUntil { pay.isEnabled }
        // A first TV is bound at tier 1, 1990 cents in the stub, shown as ¥19.9.
        assertEquals("¥19.9", s.text(R.id.tvSubPrice))
        // Binding starts a 7-day trial, so the end date is a week from today.
        assertEquals(day(7), s.text(R.id.tvSubEnd))
        assertTrue(s.text(R.id.tvPayNote).endsWith("当前家庭每月合计 ¥19.9"))
        s.v<View>(R.id.payAli).performClick()
        // Choosing Alipay swaps the radio backgrounds; the shadow reports which drawable resource
        // each came from.
        assertEquals(R.drawable.bg_radio_on, shadowOf(s.v<View>(R.id.radioAli).background).createdFromResId)
        assertEquals(R.drawable.bg_radio_off, shadowOf(s.v<View>(R.id.radioWx).background).createdFromResId)
        pay.performClick()
        // The stub's default pay throws dev_only, and the toast shows different text from the
        // stub's message for that code.
        waitUntil { toast() == "服务端已关闭模拟支付，需要接真实商户号" }
        assertEquals("支付 ¥19.9", pay.text.toString())
        assertEquals(day(7), s.text(R.id.tvSubEnd))
    }
}

@RunWith(RobolectricTestRunner::class)
class SubscriptionPaidTest : CardPage() {
    /**
     * pay does nothing here, so settling an order succeeds and extends the period.
     */
    override fun newBackend(): StubBackend = object : StubBackend() { override fun pay(order: Order) {} }

    @Test fun j17PaySecondTvAtItsTier() {
        signInWithTv()
        // Bound as the family's second device, the stub gives this TV tier 2 at 1000 cents.
        repo.bind(backend.openTicket(), "卧室电视")
        // n = 1 is the second card; the stub lists devices in the order they were created.
        val s = open(card(R.id.tvExpire, 1))
        val pay = s.v<TextView>(R.id.btnPay)
        waitUntil { pay.isEnabled }
        assertEquals("卧室电视", s.text(R.id.tvSubDevice))
        assertEquals("支付 ¥10.0", pay.text.toString())
        // Family total: 1990 + 1000 = 2990 cents, ¥29.9.
        assertTrue(s.text(R.id.tvPayNote).endsWith("当前家庭每月合计 ¥29.9"))
        pay.performClick()
        // settle adds 30 days to the later of now and the period end; the trial ends 7 days ahead,
        // so the new end is 7 + 30 = 37 days from today.
        waitUntil { toast() == "支付成功，有效期至 ${day(37)}" }
        assertEquals(day(37), s.text(R.id.tvSubEnd))
        assertEquals("已支付，再买一个月", pay.text.toString())
    }
}

@RunWith(RobolectricTestRunner::class)
class SubscriptionErrorsTest : CardPage() {
    override fun newBackend(): StubBackend = object : StubBackend() {
        // Each pay call removes and throws the next error in this order, one per tap of the test.
        val fails = mutableListOf(Fail(404, "order_not_found", "x"), Fail(409, "already_paid", "x"), Fail(402, "declined", "卡被拒了"))
        override fun pay(order: Order) { throw fails.removeAt(0) }
    }

    @Test fun payErrorsShowTheirMessages() {
        signInWithTv()
        val pay = open(card(R.id.tvExpire)).findViewById<TextView>(R.id.btnPay)
        // The first two errors carry the message x but show other text, so those codes get the
        // app's own wording; for declined the server's message is shown as is.
        for (m in listOf("订单不存在，重试一次", "这笔订单已经支付过了", "卡被拒了")) {
            waitUntil { pay.isEnabled }
            pay.performClick()
            waitUntil { toast() == m }
        }
    }
}
