/*
 * Builds one device-list entry from a server JSON object and derives display text from it.
 * DeviceCard.from reads each field with an optX default, takes tier, price, period end and state
 * from a nested subscription object, and hands the lock object to LockInfo.from. The derived
 * properties are recomputed on every read, and statusText calls humanAgo, which compares
 * last_seen_at with the current clock.
 */
package com.telvirio.parent

import java.time.Instant
import org.json.JSONObject

/** 设备列表单条（设备 + 订阅 + lock 快照 + quiz 状态 + 当日统计 + guard 指令）。字段全部用 optX 兜底。 */
data class DeviceCard(
    val id: String, val name: String, val platform: String, val model: String,
    val state: String, val online: Boolean, val lastSeenAt: String, val expiresAt: String,
    val todaySeconds: Int, val todayUnlocks: Int, val todayWrong: Int, val policyVersion: Int,
    val tier: Int, val priceCent: Int, val periodEnd: String, val subState: String,
    val lock: LockInfo = LockInfo("none", false, 0),
    val quizOn: Boolean = false,
    val guardCmd: String? = null, val guardCmdAt: Long = 0L,
    val nextLockSec: Int? = null, val nextLockAt: Long = 0L,
    val kitsLeft: Int = 0,
) {
    /**
     * True for any state except "unbound", so a missing state, which defaults to empty, still
     * counts as bound.
     */
    val bound get() = state != "unbound"
    val active get() = state == "active"
    val isTv get() = platform == "android_tv"
    val platformLabel get() = if (isTv) "电视" else "安卓"
    /** 在线状态文案。 */
    val statusText get() = when {
        !bound -> "已解绑"
        online -> "在线"
        lastSeenAt.isBlank() -> "待联网"
        else -> "离线 · ${humanAgo(lastSeenAt)}"
    }

    companion object {
        fun from(o: JSONObject): DeviceCard {
            // When subscription is absent, tier falls back to 1 and the shown price, period end
            // and state defaults apply.
            val s = o.optJSONObject("subscription")
            // ISO 时间转毫秒，解析失败记 0
            fun parseMs(v: String?) = runCatching { Instant.parse(v).toEpochMilli() }.getOrDefault(0L)
            // guardCmd keeps only "on" or "off", anything else becomes null; nextLockSec is null
            // when the key is missing or JSON null, which keeps it distinct from 0.
            return DeviceCard(
                id = o.optString("id"),
                name = o.optString("name", "未命名设备"),
                platform = o.optString("platform", "android"),
                model = o.optString("model", ""),
                state = o.optString("state", ""),
                online = o.optBoolean("online", false),
                lastSeenAt = o.optString("last_seen_at", ""),
                expiresAt = o.optString("expires_at", ""),
                todaySeconds = o.optInt("today_seconds", 0),
                todayUnlocks = o.optInt("today_unlocks", 0),
                todayWrong = o.optInt("today_wrong", 0),
                policyVersion = o.optInt("policy_version", 0),
                tier = s?.optInt("tier", 1) ?: 1,
                priceCent = s?.optInt("price_cent", 1990) ?: 1990,
                periodEnd = s?.optString("period_end", "") ?: "",
                subState = s?.optString("state", "") ?: "",
                lock = LockInfo.from(o.optJSONObject("lock")),
                quizOn = o.optJSONObject("quiz")?.optBoolean("on", false) ?: false,
                guardCmd = o.optString("guard_cmd").let { if (it == "on" || it == "off") it else null },
                guardCmdAt = parseMs(o.optString("guard_cmd_at")),
                nextLockSec = if (o.has("next_lock_sec") && !o.isNull("next_lock_sec")) o.optInt("next_lock_sec") else null,
                nextLockAt = parseMs(o.optString("next_lock_at")),
                kitsLeft = o.optInt("kits_left", 0),
            )
        }

        private fun humanAgo(iso: String): String {
            val ms = runCatching { Instant.parse(iso).toEpochMilli() }.getOrDefault(0L)
            // A failed parse yields 0, which lands here.
            if (ms <= 0L) return "未知"
            // A future timestamp gives a negative d and falls into the first branch.
            val d = (System.currentTimeMillis() - ms) / 1000
            // Integer division floors, so d = 7300 reads as 2 hours.
            return when {
                d < 60 -> "刚刚"
                d < 3600 -> "${d / 60} 分钟前"
                d < 86400 -> "${d / 3600} 小时前"
                else -> "${d / 86400} 天前"
            }
        }
    }
}
