/*
 * Holds a lock state read from a JSON object. A null object gives an unlocked default, and missing
 * keys fall back to the same defaults.
 */
package com.telvirio.parent

import org.json.JSONObject

/** 锁定状态。 */
data class LockInfo(
    val mode: String,            // "none"=无锁
    val active: Boolean,
    val remainSec: Int,
    val startAt: String = "",
    val endAt: String = "",
    val startsInSec: Int = 0,
) {
    /**
     * Any mode other than "none" counts as on, whether or not active is true.
     */
    val on get() = mode != "none"
    companion object {
        /**
         * A null object and an object with no keys both produce mode "none", inactive, with zero
         * seconds.
         */
        fun from(o: JSONObject?): LockInfo = if (o == null) {
            LockInfo("none", false, 0)
        } else {
            LockInfo(
                mode = o.optString("mode", "none"),
                active = o.optBoolean("active", false),
                remainSec = o.optInt("remaining_sec", 0),
                startAt = o.optString("start_at", ""),
                endAt = o.optString("end_at", ""),
                startsInSec = o.optInt("starts_in_sec", 0),
            )
        }
    }
}
