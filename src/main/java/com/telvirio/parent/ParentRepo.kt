package com.telvirio.parent

import android.content.Context
import com.telvirio.shared.api.ParentApi
import com.telvirio.shared.api.ParentPrefs
import java.net.URLEncoder
import java.time.Instant
import java.time.ZoneId
import org.json.JSONArray
import org.json.JSONObject

/**
 * 家长端数据层：所有页面经它调服务端。记住设备列表、当前设备和当前分组。
 * 网络方法都在后台线程调用，出错抛 ApiError。
 */
class ParentRepo private constructor(private val app: Context) {

    val prefs = ParentPrefs(app)
    private val api = ParentApi(prefs)

    /** 有访问码或刷新码就算已登录 */
    val loggedIn get() = prefs.accessToken.isNotBlank() || prefs.refreshToken.isNotBlank()

    @Volatile var devices: List<DeviceCard> = emptyList()
        private set

    /** 选中的设备，没选或已不在列表里就取第一台，没有设备为 null */
    val current: DeviceCard? get() = devices.let { l -> l.firstOrNull { it.id == prefs.deviceId } ?: l.firstOrNull() }

    /** select("") 清掉选择 */
    fun select(id: String) { prefs.deviceId = id }

    fun refreshDevices(): List<DeviceCard> {
        val arr = api.get("/devices").optJSONArray("devices") ?: JSONArray()
        devices = objects(arr).map { DeviceCard.from(it) }
        return devices
    }

    /** 列表为空时拉一次；失败不抛，列表保持原样 */
    fun ensureDevices() { if (devices.isEmpty()) runCatching { refreshDevices() } }

    // ---------- 登录 ----------

    fun sendSms(phone: String) = api.post("/auth/sms", JSONObject().put("phone", phone))
    fun login(phone: String, code: String) =
        signIn(api.post("/auth/login", JSONObject().put("phone", phone).put("code", code)))
    fun loginPassword(phone: String, password: String) =
        signIn(api.post("/auth/login_password", JSONObject().put("phone", phone).put("password", password)))
    fun register(phone: String, code: String, password: String) =
        signIn(api.post("/auth/register", JSONObject().put("phone", phone).put("code", code).put("password", password)))

    private fun signIn(r: JSONObject): JSONObject {
        prefs.accessToken = r.optString("access_token")
        prefs.refreshToken = r.optString("refresh_token")
        prefs.phoneMask = r.optJSONObject("parent")?.optString("phone_mask").orEmpty()
        prefs.familyName = r.optJSONObject("family")?.optString("name").orEmpty()
        return r
    }

    /** 先清本地令牌和选择，再通知服务端作废刷新码，这样登录页马上看到的就是未登录 */
    fun logout() {
        val rt = prefs.refreshToken
        prefs.accessToken = ""; prefs.refreshToken = ""
        devices = emptyList(); select(""); prefs.groupId = ""
        api.post("/auth/logout", JSONObject().put("refresh_token", rt))
    }

    // ---------- 我的 ----------

    fun me() = api.me()
    fun updateMe(nickname: String?, relation: String?, relationText: String? = null) = api.put("/me",
        JSONObject().putOpt("nickname", nickname).putOpt("relation", relation).putOpt("relation_text", relationText))
    fun setPassword(password: String, oldPassword: String?) =
        api.put("/me/password", JSONObject().put("password", password).putOpt("old_password", oldPassword))
    fun invite() = api.get("/invite")
    fun coupons() = api.get("/coupons")
    fun feedback(email: String, content: String) = api.post("/feedback", JSONObject().put("email", email).put("content", content))
    fun familyInvite() = api.get("/family/invite")
    fun resetFamilyInvite() = api.post("/family/invite")
    fun joinFamily(code: String) = api.post("/family/join", JSONObject().put("code", code))
    fun help() = api.get("/help")

    // ---------- 设备 ----------

    fun bind(code: String, name: String?): DeviceCard =
        DeviceCard.from(api.post("/devices/bind", JSONObject().put("code", code).putOpt("name", name)).optJSONObject("device") ?: JSONObject())
    fun rename(deviceId: String, name: String) = api.put("/devices/$deviceId", JSONObject().put("name", name))
    fun removeDevice(deviceId: String) = api.delete("/devices/$deviceId")
    fun rebind(deviceId: String) = api.post("/devices/$deviceId/rebind")
    fun renew(deviceId: String, months: Int) = api.post("/devices/$deviceId/renew", JSONObject().put("months", months))
    fun wake(deviceId: String) = api.post("/devices/$deviceId/wake")
    fun setQuiz(deviceId: String, on: Boolean) = api.put("/devices/$deviceId/quiz", JSONObject().put("on", on))
    fun quizNow(deviceId: String) = api.post("/devices/$deviceId/quiz_now")
    /** mode: now / timed / scheduled；minutes 给 timed，start/end（HH:mm）给 scheduled */
    fun lockNow(deviceId: String, mode: String, minutes: Int, start: String, end: String) = api.post("/devices/$deviceId/lock",
        JSONObject().put("mode", mode).put("minutes", minutes).put("start", start).put("end", end))
    fun unlockNow(deviceId: String) = api.delete("/devices/$deviceId/lock")

    // ---------- 截屏 ----------

    fun shotStatus(deviceId: String) = api.get("/devices/$deviceId/shot/status")
    fun requestShot(deviceId: String) = api.post("/devices/$deviceId/shots")
    fun shot(deviceId: String, id: String) = api.get("/devices/$deviceId/shots/$id")

    // ---------- 统计 ----------

    fun today(deviceId: String) = api.get("/devices/$deviceId/today")
    /** grain: day / week / month；date 为 yyyy-MM-dd，null 表示今天 */
    fun usage(deviceId: String, grain: String, date: String?) = api.get("/devices/$deviceId/usage" + query("grain" to grain, "date" to date))
    fun apps(deviceId: String, date: String?): JSONArray =
        api.get("/devices/$deviceId/apps" + query("date" to date)).optJSONArray("apps") ?: JSONArray()
    fun answers(deviceId: String) = api.get("/devices/$deviceId/answers")
    /** 错题和正确率按当前设备查，没有设备时查全家 */
    fun wrong(limit: Int, offset: Int) =
        api.get("/wrong" + query("limit" to "$limit", "offset" to "$offset", "device_id" to current?.id))
    fun answerStats(days: Int) = api.get("/answers/stats" + query("days" to "$days", "device_id" to current?.id))
    fun retryAdd(questionIds: List<String>) = api.post("/retry", JSONObject().put("question_ids", JSONArray(questionIds)))

    // ---------- 规则 ----------

    fun policy(deviceId: String, groupId: String? = null) =
        api.get("/devices/$deviceId/policy" + query("group_id" to groupId?.ifBlank { null }))
    fun putPolicy(deviceId: String, body: JSONObject) = api.put("/devices/$deviceId/policy", body)

    // ---------- 分组与题库 ----------

    fun groups(): JSONArray = api.get("/groups").optJSONArray("groups") ?: JSONArray()
    /** 选中的分组，不在了就取第一个，没有分组为 null */
    fun currentGroup(): JSONObject? = objects(groups()).let { l -> l.firstOrNull { it.optString("id") == prefs.groupId } ?: l.firstOrNull() }
    fun selectGroup(id: String) { prefs.groupId = id }
    fun createGroup(name: String, deviceId: String?, copyFrom: String?) =
        api.post("/groups", JSONObject().put("name", name).putOpt("device_id", deviceId).putOpt("copy_from", copyFrom))
    fun renameGroup(id: String, name: String) = api.put("/groups/$id", JSONObject().put("name", name))
    fun deleteGroup(id: String) = api.delete("/groups/$id")
    fun catalog(groupId: String?) = api.get("/catalog" + query("group_id" to groupId))
    fun addGroupBank(groupId: String, bankId: String) = api.post("/groups/$groupId/banks", JSONObject().put("bank_id", bankId))
    fun removeGroupBank(groupId: String, bankId: String) = api.delete("/groups/$groupId/banks/$bankId")
    fun bankDetail(bankId: String) = api.get("/banks/$bankId")
    fun saveBankSelection(bankId: String, questionIds: List<String>) =
        api.put("/banks/$bankId/selection", JSONObject().put("question_ids", JSONArray(questionIds)))

    // ---------- 订阅 ----------

    fun billing() = api.get("/billing")
    fun checkout(deviceId: String, months: Int, channel: String) = api.post("/billing/checkout",
        JSONObject().put("device_id", deviceId).put("months", months).put("channel", channel))
    fun devPay(orderId: String) = api.post("/billing/orders/$orderId/dev_pay")

    private fun objects(arr: JSONArray) = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }

    /** 拼查询串，值为 null 的参数不带 */
    private fun query(vararg ps: Pair<String, String?>): String =
        ps.filter { it.second != null }.joinToString("&") { "${it.first}=" + URLEncoder.encode(it.second, "UTF-8") }
            .let { if (it.isEmpty()) "" else "?$it" }

    companion object {
        @Volatile private var inst: ParentRepo? = null

        /** 一个进程一份；换了 Application（如每个测试新建一个）就跟着换 */
        fun get(context: Context): ParentRepo = synchronized(this) {
            val app = context.applicationContext
            inst?.takeIf { it.app === app } ?: ParentRepo(app).also { inst = it }
        }

        /** 秒数转中文时长：3900 → "1小时5分"，300 → "5分" */
        fun durationText(seconds: Int): String {
            val m = seconds.coerceAtLeast(0) / 60
            return if (m >= 60) "${m / 60}小时${m % 60}分" else "${m}分"
        }

        /** ISO 时间转本地日期 yyyy-MM-dd，空或解析不了给 "—" */
        fun dateText(iso: String): String =
            runCatching { Instant.parse(iso).atZone(ZoneId.systemDefault()).toLocalDate().toString() }.getOrDefault("—")
    }
}
