/*
 * Seeds usage and answers on the stub backend as the TV would, then reads Home's usage page
 * through its view binding and through drawn(), whose result gives the labels and coloured rects a
 * view painted. peak turns those rects into the indices of the highlighted bars, so each tab's
 * busiest slot can be checked by position. The navigation test taps the bottom bar on Home and on
 * three other screens. It checks which page shows, which activity starts, and the tab extra and
 * flags that intent carries.
 */
package com.telvirio.parent

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home's usage page (J18) and the bottom navigation (J37). */
@RunWith(RobolectricTestRunner::class)
class UsageNavTest : DevRobo() {
    /**
     * Indices of the rects painted in the highlight blue; in these tests that is always the
     * busiest slot.
     */
    private fun peak(r: Rec) = r.rects.withIndex().filter { it.value.second == Color.parseColor("#2E7CF6") }.map { it.index }

    @Test fun usagePageTabs() {   // J18
        val id = signInWithTv()
        val now = Instant.now()
        val yest = now.minus(1, ChronoUnit.DAYS)
        // Today 1200 + 600 s = 30 min; yesterday adds 900 s, so the week totals 45 min.
        backend.reportUsage(id, "com.video", "视频", 1200, now)
        backend.reportUsage(id, "com.game", "游戏", 600, now)
        backend.reportUsage(id, "com.video", "视频", 900, yest)
        backend.reportAnswer(id, "q-m1a-1", 0)                   // wrong
        backend.reportAnswer(id, "q-m1a-2", 0, usedKit = true)   // right, with a kit
        // Queues the wrong question, so the retry count reads 1.
        repo.retryAdd(listOf("q-m1a-1"))
        val h = home()
        waitUntil { cards(h).isNotEmpty() }
        val v = vb(h)
        v.navBar.navUsage.performClick()
        // 30分 is 1800 s; accuracy is 1 right out of 2 answers, 50%.
        waitUntil { v.tvUsageTotal.text == "30分" && v.tvAccuracy.text == "50%" }
        // Wrong, retry and kit counts: q-m1a-1 is wrong and queued, and q-m1a-2 used one kit.
        assertEquals(listOf("1", "1", "1"), listOf(v.tvWrongTotal, v.tvRetryTotal, v.tvKitUses).map { it.text.toString() })
        assertEquals("今天 · 客厅电视 · 横轴为小时", v.tvUsageNote.text)
        var bars = drawn(v.usageBars)
        assertEquals((0..23).map { "$it" }, bars.texts)
        // Only the current local hour holds usage, so its bar alone is highlighted.
        assertEquals(listOf(now.atZone(ZoneId.systemDefault()).hour), peak(bars))
        assertEquals(2, v.appList.childCount)
        // Most time first, each row as initial, name, minutes: 1200 s is 20分, 600 s is 10分.
        assertEquals(listOf("视", "视频", "20分", "游", "游戏", "10分"), texts(v.appList))
        // the second app's ThinBar: track, then half of it filled in the row's colour
        val thin = drawn(((v.appList.getChildAt(1) as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(1)).rects
        // 240 of the 480 px track matches 600 s against the top app's 1200 s.
        assertEquals(480f, thin[0].first.width(), 0.5f)
        assertEquals(240f, thin[1].first.width(), 0.5f)
        assertEquals(Color.parseColor("#FB7299"), thin[1].second)

        val today = LocalDate.now()
        v.tabWeek.performClick()
        waitUntil { v.tvUsageNote.text == "最近 7 天" }
        assertEquals("45分", v.tvUsageTotal.text)
        bars = drawn(v.usageBars)
        // The last of the 7 bars is today, labelled MM-dd, the ISO date without its year.
        assertEquals(today.toString().substring(5), bars.texts.last())
        // Index 6 is today, whose 1800 s beats yesterday's 900 s.
        assertEquals(listOf(6), peak(bars))

        v.tabMonth.performClick()
        waitUntil { v.tvUsageNote.text == "本月 · 横轴为日" }
        // On the 1st, yesterday falls in last month, so only today's 30 minutes count.
        assertEquals(if (today.dayOfMonth > 1) "45分" else "30分", v.tvUsageTotal.text)
        bars = drawn(v.usageBars)
        assertEquals((1..today.lengthOfMonth()).map { "$it" }, bars.texts)
        // One bar per day of the month; today's, at index dayOfMonth − 1, is the peak.
        assertEquals(listOf(today.dayOfMonth - 1), peak(bars))

        v.tabHour.performClick()
        waitUntil { v.tvUsageNote.text == "昨天 · 横轴为小时" }
        // Yesterday's hours: 900 s is 15分, highlighted at yesterday's hour, with only the video
        // app listed.
        assertEquals("15分", v.tvUsageTotal.text)
        assertEquals(listOf(yest.atZone(ZoneId.systemDefault()).hour), peak(drawn(v.usageBars)))
        assertEquals(listOf("视", "视频", "15分"), texts(v.appList))
    }

    @Test fun homeNavBarAndNavSelect() {   // J37
        backend.addAccount("13800000001", "secret1"); repo.loginPassword("13800000001", "secret1")
        val h = home()
        val v = vb(h)
        // The subtitle confirms Home has loaded its empty device list before the nav taps.
        waitUntil { v.tvSub.text == "还没有设备" }
        v.navBar.navRules.performClick()
        // The rules tab needs a device, so the tap toasts and starts AddDeviceActivity instead.
        assertEquals("先添加一台设备", toast())
        assertEquals(AddDeviceActivity::class.java.name, shadowOf(h).nextStartedActivity.component!!.className)
        v.navBar.navUsage.performClick()
        assertTrue(shown(v.pageUsage)); assertFalse(shown(v.pageDevices))
        // With no device the usage total shows a dash.
        assertEquals("—", v.tvUsageTotal.text)
        assertEquals(h.getColor(R.color.pri), v.navBar.labelUsage.currentTextColor)
        v.navBar.navMine.performClick()
        assertTrue(shown(v.pageMine)); assertFalse(shown(v.pageUsage))
        v.navBar.navDevices.performClick()
        assertTrue(shown(v.pageDevices)); assertFalse(shown(v.pageMine))
        v.navBar.navBanks.performClick()
        assertEquals(BankActivity::class.java.name, shadowOf(h).nextStartedActivity.component!!.className)

        // Nav.select from the other screens
        val bank = Robolectric.buildActivity(BankActivity::class.java).setup().get()
        bank.findViewById<View>(R.id.navRules)!!.performClick()
        // Without a device the bank screen stays open.
        assertEquals("先添加一台设备", toast()); assertFalse(bank.isFinishing)
        // With a TV bound and the list refreshed, the rules tab goes through; a null name makes
        // the stub use the model.
        repo.bind(backend.openTicket(), null); repo.refreshDevices()
        bank.findViewById<View>(R.id.navRules)!!.performClick()
        assertEquals(RulesActivity::class.java.name, shadowOf(bank).nextStartedActivity.component!!.className)
        assertTrue(bank.isFinishing)

        val rules = Robolectric.buildActivity(RulesActivity::class.java).setup().get()
        rules.findViewById<View>(R.id.navUsage)!!.performClick()
        val toUsage = shadowOf(rules).nextStartedActivity
        // Going from another screen to Home's usage page starts Home with tab 3 and finishes the
        // current screen.
        assertEquals(3, toUsage.getIntExtra("tab", -1)); assertTrue(rules.isFinishing)
        // CLEAR_TOP with SINGLE_TOP brings back an existing Home instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, toUsage.flags)
        val usage = Robolectric.buildActivity(HomeActivity::class.java, toUsage).setup().get()
        // A Home built from that intent opens on the usage page.
        assertTrue(shown(vb(usage).pageUsage)); assertFalse(shown(vb(usage).pageDevices))

        val extra = Robolectric.buildActivity(ExtraBankActivity::class.java).setup().get()
        extra.findViewById<View>(R.id.navMine)!!.performClick()
        // The mine tab is tab 4.
        assertEquals(4, shadowOf(extra).nextStartedActivity.getIntExtra("tab", -1))
        assertTrue(extra.isFinishing)
    }
}
