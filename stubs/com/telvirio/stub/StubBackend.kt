// Stands in for the parent app's backend server (not in this repository) and for the TVs it
// commands: a plain in-memory HTTP server on a free loopback port, for tests and local runs.
// It answers every call ParentApi makes from what earlier calls stored; the bank catalog and the
// help sections come from stubs/catalog.json and stubs/help.json. Billing answers unpaid: `pay`
// refuses with dev_only, and a test may subclass the stub and override it.
package com.telvirio.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.Random
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

open class StubBackend {

    /** 出错回包 {"error":{"code","message"}}，HTTP 状态为 status */
    class Fail(val status: Int, val code: String, message: String) : Exception(message)

    class Account(val phone: String, var password: String?, var familyId: String) {
        var nickname = ""; var relation = ""; var relationText = ""; var role = "owner"; var inviteCode = ""
        val coupons = ArrayList<JSONObject>()
    }
    class Family(val id: String, var name: String) {
        var code = ""; var codeUses = 0; var codeExpires = 0L
        val retry = LinkedHashSet<String>()                 // 重考队列（题目 id）
        val selection = HashMap<String, Set<String>>()      // 题库 id → 勾选的题目 id
    }
    class Group(val id: String, val familyId: String, var name: String, var policy: JSONObject) {
        val banks = ArrayList<String>()
    }
    class Device(val id: String, var platform: String, var model: String) {
        var familyId: String? = null; var name = ""; var groupId = ""; var lastSeen = 0L
        var quizOn = false; var quizOnAt = 0L; var guardCmd: String? = null; var guardCmdAt = 0L
        var lockMode = "none"; var lockFrom = 0L; var lockMinutes = 0; var lockStart = ""; var lockEnd = ""
        var kitsLeft = 0; var tier = 1; var periodEnd = 0L; var subState = ""
        var canShot = false; var shotReason = ""; var rebindCode = ""
        val commands = ArrayList<String>()                  // 下发给电视的指令（wake / quiz_now / lock / unlock）
    }
    class Order(val id: String, val familyId: String, val device: Device, val months: Int, val channel: String, val amountCent: Int) {
        var paid = false
    }
    private class Session(val phone: String, val access: String, val refresh: String)
    private class Ticket(val deviceId: String, val expires: Long)
    private class Answer(val device: Device, val familyId: String, val bank: JSONObject, val q: JSONObject,
                         val user: Int, val correct: Boolean, val ms: Int, val kit: Boolean, val at: Long)
    private class Usage(val deviceId: String, val appId: String, val name: String, val seconds: Int, val at: Long)
    private class Shot(val id: String, val deviceId: String) { var takenAt = 0L; var jpeg: ByteArray? = null; var failed = false }

    private val accounts = HashMap<String, Account>()
    private val families = HashMap<String, Family>()
    private val groups = ArrayList<Group>()
    private val devices = LinkedHashMap<String, Device>()
    private val sessions = ArrayList<Session>()
    private val sms = HashMap<String, String>()
    private val tickets = HashMap<String, Ticket>()
    private val orders = HashMap<String, Order>()
    private val answers = ArrayList<Answer>()
    private val usages = ArrayList<Usage>()
    private val shots = ArrayList<Shot>()
    /** 收到的反馈，测试可读 */
    val feedback = ArrayList<JSONObject>()

    private val catalog = JSONObject(read("/catalog.json"))
    private val help = JSONObject(read("/help.json"))
    private val banks = objs(catalog.getJSONArray("banks")).associateByTo(LinkedHashMap()) { it.getString("id") }
    private val questions = banks.values.flatMap { b -> objs(b.getJSONArray("questions")).map { it.getString("id") to (b to it) } }.toMap()

    private val zone = ZoneId.systemDefault()
    private val rnd = Random()
    private var seq = 0
    private lateinit var server: HttpServer
    lateinit var url: String
        private set

    fun start(): StubBackend {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { serve(it) }
        server.start()
        url = "http://${server.address.hostString}:${server.address.port}"
        return this
    }

    fun stop() = server.stop(0)

    // ---------- 测试用：扮演电视和账号 ----------

    /** 电视打开配对页：没有这台设备就新建，返回 6 位配对码 */
    fun openTicket(deviceId: String = "tv" + (++seq), platform: String = "android_tv", model: String = "客厅电视"): String =
        tv("/tv/ticket", JSONObject().put("device_id", deviceId).put("platform", platform).put("model", model)).getString("code")
    fun reportAnswer(deviceId: String, questionId: String, userAnswer: Int, durationMs: Int = 5000, usedKit: Boolean = false) =
        tv("/tv/answers", JSONObject().put("device_id", deviceId).put("question_id", questionId)
            .put("user_answer", userAnswer).put("duration_ms", durationMs).put("used_kit", usedKit))
    fun reportUsage(deviceId: String, appId: String, name: String, seconds: Int, at: Instant = Instant.now()) =
        tv("/tv/usage", JSONObject().put("device_id", deviceId).put("app_id", appId).put("name", name)
            .put("seconds", seconds).put("at", at.toString()))
    fun confirmGuard(deviceId: String) = tv("/tv/guard", JSONObject().put("device_id", deviceId))
    fun setShotPermission(deviceId: String, canCapture: Boolean, reason: String = "") =
        tv("/tv/shot/permission", JSONObject().put("device_id", deviceId).put("can_capture", canCapture).put("reason", reason))
    fun uploadShot(deviceId: String, jpeg: ByteArray) =
        tv("/tv/shot", JSONObject().put("device_id", deviceId).put("jpeg_base64", Base64.getEncoder().encodeToString(jpeg)))
    fun failShot(deviceId: String) = tv("/tv/shot", JSONObject().put("device_id", deviceId).put("failed", true))
    /** 目录里再加一本题库（写法同 catalog.json 的 banks 项，要带 questions）：测试分组上限和题目写法用 */
    @Synchronized fun addBank(bank: JSONObject) { banks[bank.getString("id")] = bank }

    /** 走一遍短信 + 注册，建一个带密码的账号 */
    fun addAccount(phone: String, password: String) {
        val code = tv("/auth/sms", JSONObject().put("phone", phone)).getString("code")
        tv("/auth/register", JSONObject().put("phone", phone).put("code", code).put("password", password))
    }
    @Synchronized fun addCoupon(phone: String, title: String, amountCent: Int, status: String) {
        accounts.getValue(phone).coupons += JSONObject().put("title", title).put("amount_cent", amountCent).put("status", status)
    }
    @Synchronized fun commands(deviceId: String): List<String> = devices[deviceId]?.commands?.toList() ?: emptyList()
    /** 一台设备本身：测试拨它的状态（离线、指令超时、到期日）用 */
    @Synchronized fun device(deviceId: String): Device = devices.getValue(deviceId)

    /** 支付通道：开发环境不收钱。测试可继承后覆盖成“已付” */
    open fun pay(order: Order) { throw Fail(403, "dev_only", "开发环境不能模拟支付") }

    private fun tv(path: String, body: JSONObject) = handle(Req("POST", path, emptyMap(), body, null))

    // ---------- HTTP ----------

    private class Req(val method: String, path: String, val q: Map<String, String>, val body: JSONObject, val token: String?) {
        private val seg = path.trim('/').split('/')
        var w: List<String> = emptyList()   // 路由里 * 对应的段
        fun at(route: String): Boolean {
            val ps = route.substringAfter(' ').trim('/').split('/')
            if (route.substringBefore(' ') != method || ps.size != seg.size) return false
            if (ps.indices.any { ps[it] != "*" && ps[it] != seg[it] }) return false
            w = ps.indices.filter { ps[it] == "*" }.map { seg[it] }
            return true
        }
    }

    private fun serve(ex: HttpExchange) {
        val (status, out) = try {
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            200 to handle(Req(ex.requestMethod, ex.requestURI.path, q, if (text.isBlank()) JSONObject() else JSONObject(text), token))
        } catch (f: Fail) {
            f.status to JSONObject().put("error", JSONObject().put("code", f.code).put("message", f.message))
        } catch (e: Exception) {
            500 to JSONObject().put("error", JSONObject().put("code", "server_error").put("message", e.toString()))
        }
        val bytes = out.toString().toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    @Synchronized private fun handle(r: Req): JSONObject {
        val b = r.body
        val a by lazy { sessions.firstOrNull { it.access == r.token }?.let { accounts[it.phone] } ?: throw Fail(401, "unauthorized", "登录已失效，请重新登录") }
        val fam by lazy { families.getValue(a.familyId) }
        val d by lazy { devices[r.w[0]]?.takeIf { it.familyId == a.familyId } ?: throw Fail(404, "device_not_found", "设备不存在或已删除") }
        val td by lazy { devices[b.optString("device_id")]?.also { it.lastSeen = now() } ?: throw Fail(404, "device_not_found", "没有这台设备") }
        return when {
            // 登录
            r.at("POST /auth/sms") -> {
                val phone = b.optString("phone")
                if (!Regex("^1[3-9]\\d{9}$").matches(phone)) throw Fail(400, "bad_phone", "手机号格式不对")
                JSONObject().put("code", digits(4).also { sms[phone] = it })
            }
            r.at("POST /auth/login") -> { checkSms(b); signIn(accounts[b.optString("phone")] ?: newAccount(b.optString("phone"), null)) }
            r.at("POST /auth/login_password") -> {
                val acc = accounts[b.optString("phone")]
                if (acc?.password == null || acc.password != b.optString("password")) throw Fail(400, "bad_password", "手机号或密码不对")
                signIn(acc)
            }
            r.at("POST /auth/register") -> {
                if (b.optString("phone") in accounts) throw Fail(409, "phone_taken", "这个手机号已注册，直接登录")
                checkSms(b)
                signIn(newAccount(b.optString("phone"), checkPassword(b.optString("password"))))
            }
            r.at("POST /auth/refresh") -> {
                val s = sessions.firstOrNull { it.refresh == b.optString("refresh_token") } ?: throw Fail(401, "refresh_invalid", "登录已失效，请重新登录")
                sessions.remove(s); session(s.phone)
            }
            r.at("POST /auth/logout") -> { sessions.removeAll { it.refresh == b.optString("refresh_token") }; JSONObject() }

            // 电视端
            r.at("POST /tv/ticket") -> {
                val id = b.optString("device_id").ifBlank { "tv" + (++seq) }
                devices.getOrPut(id) { Device(id, b.optString("platform", "android_tv"), b.optString("model")) }.lastSeen = now()
                var code: String
                do { code = digits(6) } while (code in tickets)
                tickets[code] = Ticket(id, now() + 600_000)
                JSONObject().put("code", code).put("device_id", id)
            }
            r.at("POST /tv/answers") -> {
                val famId = td.familyId ?: throw Fail(409, "device_unbound", "设备还没绑定")
                val (bank, q) = questions[b.optString("question_id")] ?: throw Fail(404, "question_not_found", "没有这道题")
                val user = b.optInt("user_answer", -1)
                val correct = idx(q.opt("answer")) == listOf(user)
                val kit = b.optBoolean("used_kit")
                if (kit && td.kitsLeft > 0) td.kitsLeft--
                if (correct) families.getValue(famId).retry.remove(q.getString("id"))
                answers += Answer(td, famId, bank, q, user, correct, b.optInt("duration_ms"), kit, now())
                JSONObject().put("correct", correct)
            }
            r.at("POST /tv/usage") -> {
                val at = runCatching { Instant.parse(b.optString("at")).toEpochMilli() }.getOrDefault(now())
                usages += Usage(td.id, b.optString("app_id"), b.optString("name"), b.optInt("seconds"), at)
                JSONObject()
            }
            r.at("POST /tv/guard") -> {
                td.guardCmd?.let { td.quizOn = it == "on"; if (td.quizOn) td.quizOnAt = now() }
                td.guardCmd = null
                JSONObject().put("quiz", JSONObject().put("on", td.quizOn))
            }
            r.at("POST /tv/shot/permission") -> { td.canShot = b.optBoolean("can_capture"); td.shotReason = b.optString("reason"); JSONObject() }
            r.at("POST /tv/shot") -> {
                val s = shots.firstOrNull { it.deviceId == td.id && it.takenAt == 0L } ?: throw Fail(404, "no_request", "没有待截的屏")
                s.takenAt = now(); s.failed = b.optBoolean("failed")
                if (!s.failed) s.jpeg = Base64.getDecoder().decode(b.optString("jpeg_base64"))
                JSONObject().put("id", s.id)
            }

            // 我的
            r.at("GET /me") -> meJson(a)
            r.at("PUT /me") -> {
                if (b.has("nickname")) a.nickname = b.getString("nickname")
                if (b.has("relation")) a.relation = b.getString("relation")
                if (b.has("relation") || b.has("relation_text")) a.relationText = b.optString("relation_text")
                meJson(a)
            }
            r.at("PUT /me/password") -> {
                if (a.password != null && a.password != b.optString("old_password")) throw Fail(400, "old_password_wrong", "旧密码不对")
                a.password = checkPassword(b.optString("password"))
                JSONObject().put("has_password", true)
            }
            r.at("GET /invite") -> JSONObject().put("invite_code", a.inviteCode.ifBlank { letters(6).also { a.inviteCode = it } })
            r.at("GET /coupons") -> JSONObject().put("coupons", JSONArray(a.coupons)).put("usable", a.coupons.count { it.optString("status") == "usable" })
            r.at("POST /feedback") -> {
                feedback += JSONObject().put("phone", a.phone).put("email", b.optString("email")).put("content", b.optString("content"))
                JSONObject().put("id", feedback.size)
            }
            r.at("GET /family/invite") -> familyCode(fam)
            r.at("POST /family/invite") -> { newFamilyCode(fam); familyCode(fam) }
            r.at("POST /family/join") -> {
                val code = b.optString("code").trim().uppercase()
                val f = families.values.firstOrNull { it.code == code && now() < it.codeExpires && it.codeUses < 3 }
                    ?: throw Fail(404, "family_code_invalid", "家庭码不对或已失效")
                if (f.id == a.familyId) return JSONObject().put("already_member", true)
                f.codeUses++; a.familyId = f.id; a.role = "member"
                JSONObject().put("already_member", false).put("family", JSONObject().put("id", f.id).put("name", f.name))
            }
            r.at("GET /help") -> JSONObject().put("sections", help.getJSONArray("sections"))

            // 设备
            // 会话先查：没有设备时 filter 不会碰到 a，失效的令牌也得答 401
            r.at("GET /devices") -> a.familyId.let { f -> JSONObject().put("devices", JSONArray(devices.values.filter { it.familyId == f }.map { devJson(it) })) }
            r.at("POST /devices/bind") -> {
                val code = b.optString("code")
                if (!Regex("^\\d{6}$").matches(code)) throw Fail(400, "bad_code", "配对码要是 6 位数字")
                val t = tickets.remove(code)?.takeIf { it.expires > now() } ?: throw Fail(404, "ticket_invalid", "配对码无效或已过期")
                val dev = devices.getValue(t.deviceId)
                if (dev.familyId != null && dev.familyId != a.familyId) throw Fail(409, "device_bound_elsewhere", "这台设备已经绑定到别的家庭了")
                if (dev.familyId == null) {
                    dev.tier = if (devices.values.any { it.familyId == a.familyId }) 2 else 1
                    dev.familyId = a.familyId; dev.groupId = groupsOf(a).first().id
                    dev.periodEnd = now() + 7 * DAY; dev.subState = "trial"
                }
                dev.name = b.optString("name").ifBlank { dev.name.ifBlank { dev.model } }
                JSONObject().put("device", devJson(dev))
            }
            r.at("PUT /devices/*") -> {
                val name = b.optString("name").trim()
                if (name.isEmpty() || name.length > 20) throw Fail(400, "bad_name", "设备名 1–20 个字")
                d.name = name; JSONObject().put("device", devJson(d))
            }
            r.at("DELETE /devices/*") -> { d.familyId = null; d.quizOn = false; d.guardCmd = null; d.lockMode = "none"; JSONObject() }
            r.at("POST /devices/*/rebind") -> JSONObject().put("bind_code", digits(6).also { d.rebindCode = it })
            r.at("POST /devices/*/renew") -> settle(newOrder(a, d, b.optInt("months", 1), ""))
            r.at("POST /devices/*/wake") -> { d.commands += "wake"; JSONObject() }
            r.at("POST /devices/*/quiz_now") -> { d.commands += "quiz_now"; JSONObject() }
            r.at("PUT /devices/*/quiz") -> {
                d.guardCmd = if (b.optBoolean("on")) "on" else "off"; d.guardCmdAt = now()
                JSONObject().put("device", devJson(d))
            }
            r.at("POST /devices/*/lock") -> {
                val mode = b.optString("mode")
                if (mode !in listOf("now", "timed", "scheduled")) throw Fail(400, "bad_mode", "锁屏方式不对")
                if (mode == "scheduled" && runCatching { LocalTime.parse(b.optString("start")); LocalTime.parse(b.optString("end")) }.isFailure)
                    throw Fail(400, "bad_time", "时间要是 HH:mm")
                d.lockMode = mode; d.lockFrom = now(); d.lockMinutes = b.optInt("minutes")
                d.lockStart = b.optString("start"); d.lockEnd = b.optString("end"); d.commands += "lock"
                JSONObject().put("lock", lockJson(d))
            }
            r.at("DELETE /devices/*/lock") -> { d.lockMode = "none"; d.commands += "unlock"; JSONObject().put("lock", lockJson(d)) }

            // 截屏
            r.at("GET /devices/*/shot/status") -> JSONObject().put("can_capture", d.canShot).put("reason", shotReason(d))
            r.at("POST /devices/*/shots") -> {
                if (!d.canShot) throw Fail(409, "shot_not_allowed", shotReason(d))
                JSONObject().put("id", Shot("s" + (++seq), d.id).also { shots += it }.id)
            }
            r.at("GET /devices/*/shots/*") -> {
                val s = shots.firstOrNull { it.id == r.w[1] && it.deviceId == d.id } ?: throw Fail(404, "shot_not_found", "没有这次截屏")
                val o = JSONObject().put("id", s.id).put("state", if (s.failed) "failed" else if (s.jpeg != null) "done" else "pending")
                if (s.takenAt > 0) o.put("taken_at", iso(s.takenAt))
                s.jpeg?.let { o.put("jpeg_base64", Base64.getEncoder().encodeToString(it)) }
                o
            }

            // 统计
            r.at("GET /devices/*/today") -> {
                val list = answers.filter { it.device === d && isToday(it.at) }
                val wrongNow = list.groupBy { it.q.getString("id") }.count { (_, xs) -> !xs.last().correct }
                JSONObject().put("used_sec", usages.filter { it.deviceId == d.id && isToday(it.at) }.sumOf { it.seconds })
                    .put("answered", list.size).put("wrong_now", wrongNow).put("interval_min", groupOf(d).policy.optInt("interval_min"))
            }
            r.at("GET /devices/*/usage") -> {
                val date = r.q["date"]?.let { LocalDate.parse(it) } ?: LocalDate.now(zone)
                val mine = usages.filter { it.deviceId == d.id }
                val series = when (r.q["grain"]) {
                    "week" -> (6 downTo 0).map { date.minusDays(it.toLong()) }.map { k -> k.toString() to mine.filter { day(it.at) == k } }
                    "month" -> (1..date.lengthOfMonth()).map { date.withDayOfMonth(it) }.map { k -> k.toString() to mine.filter { day(it.at) == k } }
                    else -> (0..23).map { h -> "%02d".format(h) to mine.filter { day(it.at) == date && time(it.at).hour == h } }
                }.map { (k, xs) -> JSONObject().put("key", k).put("seconds", xs.sumOf { it.seconds }) }
                JSONObject().put("series", JSONArray(series)).put("total_seconds", series.sumOf { it.getInt("seconds") })
            }
            r.at("GET /devices/*/apps") -> {
                val date = r.q["date"]?.let { LocalDate.parse(it) } ?: LocalDate.now(zone)
                val apps = usages.filter { it.deviceId == d.id && day(it.at) == date }.groupBy { it.appId }
                    .map { (id, xs) -> JSONObject().put("app_id", id).put("name", xs.last().name).put("seconds", xs.sumOf { it.seconds }) }
                    .sortedByDescending { it.getInt("seconds") }
                JSONObject().put("apps", JSONArray(apps))
            }
            r.at("GET /devices/*/answers") -> {
                val list = answers.filter { it.device === d && isToday(it.at) }
                val items = list.mapIndexed { i, x ->
                    JSONObject().put("seq", i + 1).put("bank", x.bank.optString("title")).put("correct", x.correct)
                        .put("stem", x.q.optString("stem")).put("options", x.q.optJSONArray("options"))
                        .put("user_answer", x.user).put("answer_index", idx(x.q.opt("answer")).firstOrNull() ?: JSONObject.NULL)
                        .put("at", iso(x.at)).put("duration_ms", x.ms)
                }
                JSONObject().put("total", list.size).put("correct", list.count { it.correct }).put("items", JSONArray(items))
            }
            r.at("GET /wrong") -> {
                val latest = familyAnswers(a, r.q["device_id"]).groupBy { it.q.getString("id") }.values.map { it.last() }
                    .filter { !it.correct }.sortedByDescending { it.at }
                val off = r.q["offset"]?.toIntOrNull() ?: 0
                val items = latest.drop(off).take(r.q["limit"]?.toIntOrNull() ?: 100).map { x ->
                    JSONObject().put("question_id", x.q.getString("id")).put("stem", x.q.optString("stem"))
                        .put("options", x.q.optJSONArray("options")).put("answer", idx(x.q.opt("answer")).firstOrNull() ?: -1)
                        .put("user_answer", x.user).put("bank_title", x.bank.optString("title"))
                        .put("answered_at", local(x.at)).put("in_retry", x.q.getString("id") in fam.retry).put("used_kit", x.kit)
                }
                JSONObject().put("total", latest.size).put("items", JSONArray(items))
            }
            r.at("GET /answers/stats") -> {
                val from = now() - (r.q["days"]?.toIntOrNull() ?: 7) * DAY
                val list = familyAnswers(a, r.q["device_id"]).filter { it.at >= from }
                val o = JSONObject().put("total", list.size).put("kit_uses", list.count { it.kit })
                if (list.isNotEmpty()) o.put("accuracy", list.count { it.correct }.toDouble() / list.size)
                o
            }
            r.at("POST /retry") -> {
                val ids = strings(b.optJSONArray("question_ids")).filter { it in questions }
                JSONObject().put("added", ids.count { fam.retry.add(it) })
            }

            // 规则
            r.at("GET /devices/*/policy") -> {
                val g = r.q["group_id"]?.let { group(a, it) } ?: groupOf(d)
                val avail = g.banks.map { id ->
                    val bk = banks.getValue(id)
                    JSONObject().put("id", id).put("code", bk.optString("code")).put("title", bk.optString("title"))
                        .put("subject", bk.optString("subject")).put("color", bk.optString("color"))
                        .put("question_count", selected(fam, bk).size)
                }
                JSONObject().put("policy", g.policy).put("available_banks", JSONArray(avail))
            }
            r.at("PUT /devices/*/policy") -> {
                val g = b.optString("group_id").ifBlank { null }?.let { group(a, it) } ?: groupOf(d)
                if (b.optInt("base_version", -1) != g.policy.optInt("version")) throw Fail(409, "version_conflict", "规则刚被改过，请重新加载")
                for (k in listOf("interval_min", "question_count", "extra_on_wrong", "pause_media", "stack_unfinished", "bank_ratio", "kit_count"))
                    if (b.has(k)) g.policy.put(k, b.get(k))
                g.policy.put("version", g.policy.optInt("version") + 1)
                if (b.optBoolean("kit_grant")) d.kitsLeft += b.optInt("kit_count")
                d.groupId = g.id
                JSONObject().put("policy", g.policy)
            }

            // 分组与题库
            r.at("GET /groups") -> JSONObject().put("groups", JSONArray(groupsOf(a).map { groupJson(it) }))
            r.at("POST /groups") -> {
                val g = newGroup(a.familyId, b.optString("name").trim().ifBlank { throw Fail(400, "bad_name", "名字不能为空") })
                b.optString("copy_from").ifBlank { null }?.let { group(a, it) }?.let { src ->
                    g.banks += src.banks; g.policy = JSONObject(src.policy.toString())
                }
                b.optString("device_id").ifBlank { null }?.let { id -> devices[id]?.takeIf { it.familyId == a.familyId }?.groupId = g.id }
                JSONObject().put("group", groupJson(g))
            }
            r.at("PUT /groups/*") -> {
                val g = group(a, r.w[0])
                g.name = b.optString("name").trim().ifBlank { throw Fail(400, "bad_name", "名字不能为空") }
                JSONObject().put("group", groupJson(g))
            }
            r.at("DELETE /groups/*") -> {
                val g = group(a, r.w[0])
                if (groupsOf(a).size == 1) throw Fail(409, "last_group", "至少要留一个分组")
                groups.remove(g)
                devices.values.filter { it.groupId == g.id }.forEach { it.groupId = groupsOf(a).first().id }
                JSONObject()
            }
            r.at("POST /groups/*/banks") -> {
                val g = group(a, r.w[0])
                val id = b.optString("bank_id")
                if (id !in banks) throw Fail(404, "bank_not_found", "没有这个题库")
                if (id !in g.banks) g.banks += id
                JSONObject().put("group", groupJson(g))
            }
            r.at("DELETE /groups/*/banks/*") -> { val g = group(a, r.w[0]); g.banks.remove(r.w[1]); JSONObject().put("group", groupJson(g)) }
            r.at("GET /catalog") -> {
                val g = r.q["group_id"]?.let { group(a, it) }
                val all = banks.values.map { bk ->
                    val done = familyAnswers(a, null).filter { it.bank === bk }.map { it.q }.distinct().size
                    JSONObject().put("id", bk.getString("id")).put("code", bk.optString("code")).put("subject", bk.optString("subject"))
                        .put("title", bk.optString("title")).put("stage", bk.optString("stage")).put("grade", bk.optString("grade"))
                        .put("term", bk.optString("term")).put("category", bk.optString("category")).put("color", bk.optString("color"))
                        .put("total", bk.getJSONArray("questions").length()).put("available", selected(fam, bk).size)
                        .put("answered", done).put("in_group", g != null && bk.getString("id") in g.banks)
                }
                JSONObject().put("stages", catalog.getJSONArray("stages"))
                    .put("banks", JSONArray(all.filter { it.optString("category") != "extra" }))
                    .put("extra", JSONArray(all.filter { it.optString("category") == "extra" }))
            }
            r.at("GET /banks/*") -> {
                val bk = banks[r.w[0]] ?: throw Fail(404, "bank_not_found", "没有这个题库")
                val sel = selected(fam, bk)
                val mine = familyAnswers(a, null)
                val qs = objs(bk.getJSONArray("questions")).map { q ->
                    val last = mine.lastOrNull { it.q === q }
                    JSONObject(q.toString()).put("answered", last != null).put("last_correct", last?.correct ?: JSONObject.NULL)
                        .put("in_retry", q.getString("id") in fam.retry).put("selected", q.getString("id") in sel)
                }
                val info = JSONObject(bk.toString()).apply { remove("questions") }
                JSONObject().put("bank", info).put("questions", JSONArray(qs)).put("total", qs.size)
                    .put("answered_count", qs.count { it.getBoolean("answered") }).put("selected_count", sel.size)
            }
            r.at("PUT /banks/*/selection") -> {
                val bk = banks[r.w[0]] ?: throw Fail(404, "bank_not_found", "没有这个题库")
                val ids = strings(b.optJSONArray("question_ids")).filter { id -> objs(bk.getJSONArray("questions")).any { it.getString("id") == id } }.toSet()
                if (ids.isEmpty()) throw Fail(400, "empty_selection", "至少留一道题")
                fam.selection[bk.getString("id")] = ids
                JSONObject().put("selected", ids.size)
            }

            // 订阅
            r.at("GET /billing") -> JSONObject().put("monthly_cent", devices.values.filter { it.familyId == a.familyId }.sumOf { price(it) })
            r.at("POST /billing/checkout") -> {
                val dev = devices[b.optString("device_id")]?.takeIf { it.familyId == a.familyId } ?: throw Fail(404, "device_not_found", "设备不存在或已删除")
                val o = newOrder(a, dev, b.optInt("months", 1), b.optString("channel"))
                JSONObject().put("order_id", o.id).put("amount_cent", o.amountCent)
            }
            r.at("POST /billing/orders/*/dev_pay") -> {
                val o = orders[r.w[0]]?.takeIf { it.familyId == a.familyId } ?: throw Fail(404, "order_not_found", "订单不存在")
                if (o.paid) throw Fail(409, "already_paid", "这笔订单已经支付过了")
                settle(o)
            }
            else -> throw Fail(404, "not_found", "没有这个接口")
        }
    }

    // ---------- 账号 ----------

    private fun checkSms(b: JSONObject) {
        if (sms[b.optString("phone")] != b.optString("code") || b.optString("code").isBlank()) throw Fail(400, "sms_code_wrong", "验证码不对或已过期")
        sms.remove(b.optString("phone"))
    }
    private fun checkPassword(p: String) = p.takeIf { it.length in 6..20 } ?: throw Fail(400, "bad_password", "密码要 6–20 位")

    private fun newAccount(phone: String, password: String?): Account {
        val f = Family("f" + (++seq), "我的家庭").also { families[it.id] = it; newFamilyCode(it) }
        newGroup(f.id, "我的孩子")
        return Account(phone, password, f.id).also { accounts[phone] = it }
    }
    private fun session(phone: String): JSONObject {
        val s = Session(phone, UUID.randomUUID().toString(), UUID.randomUUID().toString()).also { sessions += it }
        return JSONObject().put("access_token", s.access).put("refresh_token", s.refresh)
    }
    private fun signIn(acc: Account) = meJson(acc).let { me -> session(acc.phone).put("parent", me.get("parent")).put("family", me.get("family")) }

    private fun meJson(acc: Account): JSONObject = JSONObject()
        .put("parent", JSONObject().put("nickname", acc.nickname).put("relation", acc.relation).put("relation_text", acc.relationText)
            .put("role", acc.role).put("has_password", acc.password != null)
            .put("phone_mask", acc.phone.take(3) + "****" + acc.phone.takeLast(4)))
        .put("family", JSONObject().put("id", acc.familyId).put("name", families.getValue(acc.familyId).name))

    private fun newFamilyCode(f: Family) { f.code = letters(8); f.codeUses = 0; f.codeExpires = now() + 7 * DAY }
    private fun familyCode(f: Family) = JSONObject().put("code", f.code).put("member_count", accounts.values.count { it.familyId == f.id })
        .put("max_uses", 3).put("used_count", f.codeUses).put("expires_at", local(f.codeExpires))

    // ---------- 设备 ----------

    private fun price(d: Device) = if (d.tier == 1) 1990 else 1000
    private fun shotReason(d: Device) = d.shotReason.ifBlank { if (d.canShot) "" else "电视端还没开截屏权限" }

    private fun devJson(d: Device): JSONObject {
        val today = answers.filter { it.device === d && isToday(it.at) }
        val o = JSONObject().put("id", d.id).putOpt("name", d.name.ifBlank { null }).put("platform", d.platform).put("model", d.model)
            .put("state", "active").put("online", now() - d.lastSeen < 120_000)
            .put("last_seen_at", if (d.lastSeen > 0) iso(d.lastSeen) else "").put("expires_at", iso(d.periodEnd))
            .put("today_seconds", usages.filter { it.deviceId == d.id && isToday(it.at) }.sumOf { it.seconds })
            .put("today_unlocks", today.size).put("today_wrong", today.count { !it.correct })
            .put("policy_version", groupOf(d).policy.optInt("version"))
            .put("subscription", JSONObject().put("tier", d.tier).put("price_cent", price(d)).put("period_end", iso(d.periodEnd)).put("state", d.subState))
            .put("lock", lockJson(d)).put("quiz", JSONObject().put("on", d.quizOn)).put("kits_left", d.kitsLeft)
        d.guardCmd?.let { o.put("guard_cmd", it).put("guard_cmd_at", iso(d.guardCmdAt)) }
        if (d.quizOn) {
            // 下次出题：从开始守护或最近一次答题起，按题间隔倒数
            val base = maxOf(d.quizOnAt, answers.lastOrNull { it.device === d }?.at ?: 0L)
            val left = base + groupOf(d).policy.optInt("interval_min") * 60_000L - now()
            o.put("next_lock_sec", maxOf(0L, left / 1000)).put("next_lock_at", iso(now()))
        }
        return o
    }

    private fun lockJson(d: Device): JSONObject {
        val o = JSONObject().put("mode", d.lockMode)
        when (d.lockMode) {
            "now" -> o.put("active", true)
            "timed" -> {
                val end = d.lockFrom + d.lockMinutes * 60_000L
                o.put("active", now() < end).put("remaining_sec", maxOf(0L, (end - now()) / 1000))
                    .put("start_at", iso(d.lockFrom)).put("end_at", iso(end))
            }
            "scheduled" -> {
                // 每天 start 到 end（end 不晚于 start 就跨到次日）；取正在进行或下一个窗口
                val today = LocalDate.now(zone)
                val wins = (-1L..1L).map { k ->
                    val s = today.plusDays(k).atTime(LocalTime.parse(d.lockStart)).atZone(zone).toInstant().toEpochMilli()
                    val e = today.plusDays(k).atTime(LocalTime.parse(d.lockEnd)).atZone(zone).toInstant().toEpochMilli()
                    s to if (e <= s) e + DAY else e
                }
                val w = wins.firstOrNull { now() in it.first until it.second } ?: wins.first { it.first > now() }
                val active = now() >= w.first
                o.put("active", active).put("start_at", iso(w.first)).put("end_at", iso(w.second))
                    .put("remaining_sec", if (active) (w.second - now()) / 1000 else 0L).put("starts_in_sec", if (active) 0L else (w.first - now()) / 1000)
            }
        }
        return o
    }

    // ---------- 订单 ----------

    private fun newOrder(a: Account, d: Device, months: Int, channel: String): Order {
        if (months < 1) throw Fail(400, "bad_months", "至少买 1 个月")
        return Order("o" + (++seq), a.familyId, d, months, channel, price(d) * months).also { orders[it.id] = it }
    }

    /** 付款（由 pay 决定成不成）成功后顺延有效期 */
    private fun settle(o: Order): JSONObject {
        pay(o)
        o.paid = true
        o.device.periodEnd = maxOf(now(), o.device.periodEnd) + o.months * 30 * DAY
        o.device.subState = "active"
        return JSONObject().put("order_id", o.id).put("period_end", iso(o.device.periodEnd))
    }

    // ---------- 分组与题目 ----------

    private fun newGroup(familyId: String, name: String) = Group("g" + (++seq), familyId, name, JSONObject()
        .put("version", 1).put("interval_min", 15).put("question_count", 2).put("extra_on_wrong", 1).put("pause_media", true)
        .put("stack_unfinished", false).put("kit_count", 0).put("bank_ratio", JSONArray())).also { groups += it }
    private fun groupsOf(a: Account) = groups.filter { it.familyId == a.familyId }
    private fun group(a: Account, id: String) = groupsOf(a).firstOrNull { it.id == id } ?: throw Fail(404, "group_not_found", "分组不存在")
    private fun groupOf(d: Device) = groups.firstOrNull { it.id == d.groupId } ?: groups.first { it.familyId == d.familyId }
    private fun groupJson(g: Group) = JSONObject().put("id", g.id).put("name", g.name).put("bank_count", g.banks.size)
        .put("device_count", devices.values.count { it.familyId == g.familyId && it.groupId == g.id })

    private fun selected(f: Family, bank: JSONObject): Set<String> =
        f.selection[bank.getString("id")] ?: objs(bank.getJSONArray("questions")).map { it.getString("id") }.toSet()
    private fun familyAnswers(a: Account, deviceId: String?) =
        answers.filter { it.familyId == a.familyId && (deviceId.isNullOrBlank() || it.device.id == deviceId) }

    /** 答案的几种写法（{"index"}、{"indexes"}、数组、数字、数字串）统一成下标列表 */
    private fun idx(v: Any?): List<Int> = when (v) {
        is JSONObject -> if (v.has("index")) listOf(v.optInt("index")) else idx(v.optJSONArray("indexes"))
        is JSONArray -> (0 until v.length()).map { v.optInt(it) }
        is Number -> listOf(v.toInt())
        is String -> listOfNotNull(v.toIntOrNull())
        else -> emptyList()
    }

    // ---------- 小工具 ----------

    private fun now() = System.currentTimeMillis()
    private fun iso(ms: Long) = Instant.ofEpochMilli(ms).truncatedTo(ChronoUnit.SECONDS).toString()
    /** 带本地时区偏移的时间，前 10 位就是本地日期 */
    private fun local(ms: Long) = OffsetDateTime.ofInstant(Instant.ofEpochMilli(ms), zone).truncatedTo(ChronoUnit.SECONDS).toString()
    private fun day(ms: Long) = Instant.ofEpochMilli(ms).atZone(zone).toLocalDate()
    private fun time(ms: Long) = Instant.ofEpochMilli(ms).atZone(zone).toLocalTime()
    private fun isToday(ms: Long) = day(ms) == LocalDate.now(zone)
    private fun digits(n: Int) = (1..n).joinToString("") { rnd.nextInt(10).toString() }
    private fun letters(n: Int) = (1..n).joinToString("") { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[rnd.nextInt(32)].toString() }
    private fun objs(arr: JSONArray) = (0 until arr.length()).map { arr.getJSONObject(it) }
    private fun strings(arr: JSONArray?) = if (arr == null) emptyList() else (0 until arr.length()).map { arr.optString(it) }
    private fun read(name: String) = StubBackend::class.java.getResourceAsStream(name)?.use { it.readBytes().toString(Charsets.UTF_8) }
        ?: error("$name is not on the test class path (stubs/ as a resource dir)")

    private companion object { const val DAY = 86_400_000L }
}
