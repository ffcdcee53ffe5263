/*
 * Checks the parsing rules behind device cards and pairing without any UI. DeviceCard.from is fed
 * JSON built from key-value pairs to test its defaults, field overrides and statusText ordering.
 * LockInfo.from covers both the nested lock of a default card and direct JSON.
 * QrCode.parseBindCode is tried on one valid payload and several near misses.
 */
package com.telvirio.parent

import com.telvirio.shared.widget.QrCode
import java.time.Instant
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the devices page rests on: DeviceCard.from and statusText, LockInfo.from, QrCode.parseBindCode. */
@RunWith(RobolectricTestRunner::class)
class DeviceRulesTest {
    /**
     * Builds each card from a JSONObject made from the pairs, so card() with no pairs shows every
     * default.
     */
    private fun card(vararg kv: Pair<String, Any>) = DeviceCard.from(JSONObject(kv.toMap()))

    @Test fun deviceCardDefaultsStatusTextAndLock() {
        val d = card()
        assertEquals(listOf("未命名设备", "安卓", "待联网"), listOf(d.name, d.platformLabel, d.statusText))
        assertEquals(listOf(1, 1990), listOf(d.tier, d.priceCent))
        assertTrue(d.bound); assertFalse(d.active); assertFalse(d.quizOn)
        assertNull(d.guardCmd); assertNull(d.nextLockSec); assertEquals(0L, d.guardCmdAt)
        // A tier of 2 still leaves the price at 1990, an unknown guard_cmd becomes null, a
        // next_lock_sec of 0 stays 0 rather than null, and the ISO time string becomes epoch
        // milliseconds.
        val s = card("subscription" to JSONObject().put("tier", 2), "guard_cmd" to "maybe", "next_lock_sec" to 0,
            "guard_cmd_at" to "2030-01-01T00:00:00Z", "platform" to "android_tv")
        assertEquals(listOf(2, 1990), listOf(s.tier, s.priceCent))
        assertNull(s.guardCmd); assertEquals(0, s.nextLockSec); assertEquals(1893456000000L, s.guardCmdAt)
        assertEquals("电视", s.platformLabel)

        // statusText: unbound first, then online, never seen, then offline with its age
        assertEquals("已解绑", card("state" to "unbound", "online" to true).statusText)
        assertEquals("在线", card("online" to true).statusText)
        // 7300 s is 2 h 1 min 40 s and reads as 2 hours, while 119 s reads as 1 minute, so partial
        // units are dropped.
        assertEquals("离线 · 2 小时前", card("last_seen_at" to Instant.now().minusSeconds(7300).toString()).statusText)
        assertEquals("离线 · 1 分钟前", card("last_seen_at" to Instant.now().minusSeconds(119).toString()).statusText)
        // A last_seen_at that is not an ISO instant gives the unknown-age text rather than an
        // error.
        assertEquals("离线 · 未知", card("last_seen_at" to "昨天").statusText)

        // LockInfo: null or no mode is no lock; any other mode is on whatever active says
        assertEquals(LockInfo("none", false, 0), d.lock)
        assertEquals(LockInfo("none", false, 0), LockInfo.from(JSONObject()))
        val t = LockInfo.from(JSONObject().put("mode", "timed").put("remaining_sec", 90)
            .put("start_at", "a").put("end_at", "b").put("starts_in_sec", 5))
        // Extra fields such as start_at, end_at and starts_in_sec carry through, and remaining_sec
        // fills the third field.
        assertEquals(LockInfo("timed", false, 90, "a", "b", 5), t)
        assertTrue(t.on)
    }

    @Test fun qrBindCode() {
        // Surrounding spaces and the newline are trimmed before matching.
        assertEquals("123456", QrCode.parseBindCode(" telvirio://bind?code=123456\n"))
        // These fail because of another scheme and host, a bare code, five digits, seven digits
        // and a letter in the code.
        for (text in listOf("https://example.com/bind?code=123456", "123456", "telvirio://bind?code=12345",
                "telvirio://bind?code=1234567", "telvirio://bind?code=12345a"))
            assertNull(text, QrCode.parseBindCode(text))
    }
}
