/*
 * Runs ParentRepo against the fresh StubBackend from Robo. It checks how API failures surface as
 * ApiError codes and messages, and that a stale access token gets renewed. It also checks how the
 * current device and current group fall back when the selection is cleared or the selected item is
 * deleted.
 */
package com.telvirio.parent

import com.telvirio.shared.api.ApiError
import com.telvirio.stub.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ParentApi's error mapping and ParentRepo's remembered device and group. */
@RunWith(RobolectricTestRunner::class)
class RepoRulesTest : Robo() {
    /**
     * Returns the ApiError that block throws, or null if block returns normally; any other
     * exception still propagates.
     */
    private fun err(block: () -> Unit) = try { block(); null } catch (e: ApiError) { e }

    @Test fun apiErrors() {
        signInWithTv()
        val e = err { repo.bind("000000", "x") }!!
        assertEquals("ticket_invalid", e.code); assertEquals("配对码无效或已过期", e.message)
        // a stale access token with a live refresh token: renewed once and the call goes through
        repo.prefs.accessToken = "stale"
        assertEquals(1, repo.refreshDevices().size)
        assertNotEquals("stale", repo.prefs.accessToken)
        // A backend that was started and then stopped leaves a URL with nothing listening, so the
        // next call must fail with the network code.
        repo.prefs.baseUrl = StubBackend().start().apply { stop() }.url
        assertEquals("network", err { repo.me() }!!.code)
    }

    @Test fun currentDeviceAndGroup() {
        val tv1 = signInWithTv()
        assertNull(repo.current)
        val tv2 = repo.bind(backend.openTicket(), "卧室电视").id
        repo.refreshDevices()
        assertEquals(tv1, repo.current!!.id)
        repo.select(tv2); assertEquals(tv2, repo.current!!.id)
        // An empty id clears the choice, and current falls back to tv1.
        repo.select(""); assertEquals(tv1, repo.current!!.id)
        // After the selected TV is removed and the list refreshed, current must not point at the
        // removed id.
        repo.select(tv2); repo.removeDevice(tv2); repo.refreshDevices()
        assertEquals(tv1, repo.current!!.id)

        fun cur() = repo.currentGroup()!!.getString("id")
        val g1 = cur()
        val g2 = repo.createGroup("周末", null, null).getJSONObject("group").getString("id")
        assertEquals(g1, cur())
        repo.selectGroup(g2); assertEquals(g2, cur())
        // Deleting the selected group returns the current group to g1.
        repo.deleteGroup(g2); assertEquals(g1, cur())
    }
}
