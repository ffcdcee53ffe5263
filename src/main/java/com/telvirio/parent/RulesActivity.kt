/*
 * A settings screen that reads the current device's policy for the selected group, lets the user
 * edit it, and sends it back with `putPolicy`. The editable parts are the question interval and
 * count, extra questions after a wrong answer, media pausing, stacking, kit count and per-bank
 * percentages. `load()` runs on the background executor, fills the fields and only then enables
 * saving. Every change to a field goes through `render()` or one of its `renderX` helpers, which
 * redraw from the fields. `save()` and `pushKit()` send the last known `baseVersion` and adopt the
 * version the server returns, so a stale edit can be refused. Switching group calls `selectGroup`
 * and then `load()` again.
 */
package com.telvirio.parent

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.telvirio.parent.databinding.ActivityRulesBinding
import com.telvirio.shared.api.ApiError
import com.telvirio.shared.widget.RatioBar
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/** 规则设置：答题间隔、题数、题库比例、锦囊下发与分组切换。 */
class RulesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRulesBinding
    /**
     * A single worker thread, so `load`, `pushKit`, `save` and the group fetch run one at a time
     * in the order they are submitted. Daemon threads do not keep the process alive, and
     * `onDestroy` shuts the executor down.
     */
    private val io = Executors.newSingleThreadExecutor { r -> Thread(r, "rules").apply { isDaemon = true } }
    private lateinit var repo: ParentRepo

    /**
     * `percent` is this bank's share of the question mix, and `color` is already resolved to an
     * ARGB int when the bank is built in `load`.
     */
    private data class Bank(val id: String, val code: String, val title: String, val subject: String,
                            val count: Int, val color: Int, val percent: Int)

    /**
     * Always replaced with a new list, never changed in place. `shift` and the equal-split branch
     * in `render` both assign a rebuilt copy.
     */
    private var banks: List<Bank> = emptyList()
    /**
     * These starting values match the fallbacks `load` uses when the policy object or a key is
     * missing.
     */
    private var interval = 15
    private var questionCount = 2
    private var extraOnWrong = 1
    private var pauseMedia = true
    /**
     * Stops a second `save()` from starting while a request is still running. It is cleared on
     * both the success and the failure path.
     */
    private var saving = false
    /**
     * Version of the policy as last read or written. It goes out as `base_version`, so the server
     * can answer `version_conflict` when someone else saved in between.
     */
    private var baseVersion = 0
    /**
     * Stays empty until `load` reads the current group. It is sent as `group_id` with every write.
     */
    private var groupId = ""
    private var groupName = "我的孩子"

    /**
     * Used only when the server's colour string fails to parse, looked up by bank code. Codes not
     * listed here fall back to `#2D52DD` in `load`.
     */
    private val fallbackColor = mapOf(
        "math" to "#2D52DD", "chinese" to "#E05A6A", "english" to "#F5A623",
        "physics" to "#35C07A", "history" to "#8E6BE8", "geo" to "#2E9CF6",
        "bio" to "#4CBF8B", "politics" to "#C4713A"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRulesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        repo = ParentRepo.get(this)

        binding.btnBack.setOnClickListener { finish() }
        binding.navBar.navDevices.setOnClickListener { Nav.select(this, Nav.RULES, Nav.DEVICES) }
        binding.navBar.navBanks.setOnClickListener { Nav.select(this, Nav.RULES, Nav.BANKS) }
        binding.navBar.navUsage.setOnClickListener { Nav.select(this, Nav.RULES, Nav.USAGE) }
        binding.navBar.navMine.setOnClickListener { Nav.select(this, Nav.RULES, Nav.MINE) }

        // Each stepper clamps to a fixed range. The interval moves in steps of 5 between 5 and
        // 180, so tapping plus at 180 gives 185, which is clamped back to 180. The question count
        // stays within 1..5 and the extra count within 0..2.
        binding.btnMinusInterval.setOnClickListener { interval = (interval - 5).coerceIn(5, 180); render() }
        binding.btnPlusInterval.setOnClickListener { interval = (interval + 5).coerceIn(5, 180); render() }
        binding.btnMinusCount.setOnClickListener { questionCount = (questionCount - 1).coerceIn(1, 5); render() }
        binding.btnPlusCount.setOnClickListener { questionCount = (questionCount + 1).coerceIn(1, 5); render() }
        binding.btnMinusAppend.setOnClickListener { extraOnWrong = (extraOnWrong - 1).coerceIn(0, 2); render() }
        binding.btnPlusAppend.setOnClickListener { extraOnWrong = (extraOnWrong + 1).coerceIn(0, 2); render() }
        // The toggles redraw only their own pill rather than calling the full `render()`.
        binding.rowPauseMedia.setOnClickListener { pauseMedia = !pauseMedia; renderPauseMedia() }
        binding.rowStack.setOnClickListener { stackUnfinished = !stackUnfinished; renderStack() }
        binding.btnKitMinus.setOnClickListener { changeKit(-1) }
        binding.btnKitPlus.setOnClickListener { changeKit(+1) }
        binding.btnKitSend.setOnClickListener { pushKit() }
        binding.btnSave.setOnClickListener { save() }
        binding.tvGroup.setOnClickListener { groupDialog() }
        // Saving is disabled until `load` succeeds, because `baseVersion` and `banks` are not yet
        // real. `load` also swaps this button's click handler.
        binding.btnSave.isEnabled = false
        binding.btnSave.text = "加载中…"
        binding.tvGroup.text = "读取中…"

        load()
    }

    /**
     * These are declared below `onCreate`, but property initialisers run at construction, so they
     * are set before any listener can fire.
     */
    private var kitCount = 0
    private var stackUnfinished = false

    private fun load() {
        io.execute {
            // If `ensureDevices` leaves no current device, the screen closes, since every policy
            // call needs a device id.
            repo.ensureDevices()
            val d = repo.current
            if (d == null) {
                runOnUiThread { toast("还没有设备，先添加一台"); finish() }
                return@execute
            }
            try {
                val g = repo.currentGroup()
                // With no current group, `groupId` stays empty and the default name is shown.
                groupId = g?.optString("id") ?: ""
                groupName = g?.optString("name") ?: "我的孩子"
                val j = repo.policy(d.id, groupId)
                val o = j.optJSONObject("policy")
                val avail = j.optJSONArray("available_banks") ?: JSONArray()
                val rr = o?.optJSONArray("bank_ratio") ?: JSONArray()
                val pct = HashMap<String, Int>()
                // Builds a map from bank id to percent. A duplicate id keeps the later entry, and
                // banks missing from `bank_ratio` end up at 0.
                for (k in 0 until rr.length()) rr.optJSONObject(k)?.let { pct[it.optString("id")] = it.optInt("percent", 0) }

                val list = ArrayList<Bank>()
                for (k in 0 until avail.length()) {
                    val it = avail.optJSONObject(k) ?: continue
                    val code = it.optString("code")
                    // `Color.parseColor` throws on a malformed or empty string. `runCatching`
                    // turns that into the fallback lookup by code.
                    val color = runCatching { Color.parseColor(it.optString("color")) }
                        .getOrElse { Color.parseColor(fallbackColor[code] ?: "#2D52DD") }
                    list.add(Bank(it.optString("id"), code, it.optString("title"),
                        it.optString("subject"), it.optInt("question_count", 0), color,
                        pct[it.optString("id")] ?: 0))
                }
                val iv = o?.optInt("interval_min", 15) ?: 15
                val qc = o?.optInt("question_count", 2) ?: 2
                val ex = o?.optInt("extra_on_wrong", 1) ?: 1
                val ver = o?.optInt("version", 0) ?: 0
                // `pause_media` defaults to true both when the policy object is absent and when it
                // lacks the key.
                val pm = if (o != null && o.has("pause_media")) o.optBoolean("pause_media", true) else true
                val kc = o?.optInt("kit_count", 0) ?: 0
                val stack = o?.optBoolean("stack_unfinished", false) ?: false
                // All parsed values are applied together on the UI thread and then drawn once.
                runOnUiThread {
                    binding.tvGroup.text = "$groupName ▾"
                    banks = list; interval = iv; questionCount = qc; extraOnWrong = ex
                    baseVersion = ver; pauseMedia = pm
                    kitCount = kc; stackUnfinished = stack
                    binding.btnSave.isEnabled = true
                    binding.btnSave.text = "保存并下发"
                    // The handler is reattached because the error branch below replaces it with a
                    // retry of `load`.
                    binding.btnSave.setOnClickListener { save() }
                    render()
                }
            } catch (e: ApiError) {
                runOnUiThread {
                    binding.btnSave.text = "重试加载"
                    binding.btnSave.isEnabled = true
                    // After an `ApiError`, the save button becomes a retry button for `load`.
                    binding.btnSave.setOnClickListener { load() }
                    toast(e.message)
                }
            }
        }
    }

    /**
     * Rebuilds the whole screen from the fields on every call, including the preset chips and the
     * ratio rows.
     */
    private fun render() {
        binding.tvInterval.text = interval.toString()
        binding.tvCount.text = questionCount.toString()
        binding.tvAppend.text = extraOnWrong.toString()
        renderPauseMedia()
        renderStack()
        renderKit()

        renderPresets()

        // 只画比例大于 0 的题库；全为 0 时平均分配
        val shown = banks.filter { it.percent > 0 }.let {
            // When banks exist but every percent is 0, they are split evenly and the remainder
            // goes to the first ones. For 3 banks, base is 33 and rem is 1, giving 34/33/33. The
            // result is written back to `banks`, so `save` sees a total of 100.
            if (it.isEmpty() && banks.isNotEmpty()) {
                val base = 100 / banks.size; val rem = 100 - base * banks.size
                val eq = banks.mapIndexed { i, b -> b.copy(percent = base + if (i < rem) 1 else 0) }
                banks = eq; eq
            } else it
        }
        // Only banks with a positive share get a bar segment and a row.
        binding.ratioBar.setData(shown.map { RatioBar.Segment(it.percent, it.color) })

        // Rows are torn down and recreated each time. Their −/+ buttons call `shift` for that bank
        // in steps of 5.
        binding.ratioRows.removeAllViews()
        for (bk in shown) {
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                setPadding(0, dp(9), 0, dp(9))
            }
            val dot = View(this).apply {
                layoutParams = LinearLayout.LayoutParams(dp(8), dp(8))
                background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(bk.color) }
            }
            val name = TextView(this).apply {
                text = if (bk.subject.isNotBlank()) bk.subject else bk.title
                textSize = 13.5f; setTextColor(getColor(R.color.ink))
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                setPadding(dp(9), 0, 0, 0)
            }
            val pct = TextView(this).apply {
                text = "${bk.percent}%"; textSize = 13f; setTextColor(getColor(R.color.ink2))
                gravity = Gravity.END; minWidth = dp(44)
            }
            row.addView(dot); row.addView(name); row.addView(pct)
            row.addView(stepButton("−") { shift(bk.id, -5) })
            row.addView(stepButton("+") { shift(bk.id, +5) })
            binding.ratioRows.addView(row)
        }

        // The total is taken over every bank. It is shown green only at exactly 100, which is the
        // same check `save` enforces.
        val sum = banks.sumOf { it.percent }
        binding.tvRatioSum.text = "合计 " + sum + "%"
        binding.tvRatioSum.setTextColor(getColor(if (sum == 100) R.color.ok else R.color.danger))
    }

    private fun renderKit() {
        binding.tvKitCount.text = kitCount.toString()
        binding.tvKitCount.setTextColor(getColor(if (kitCount > 0) R.color.pri else R.color.ink3))
        // The remaining kit count comes from the repository's current device, not from this
        // screen's state.
        binding.tvKitLeft.text = "现有小锦囊${repo.current?.kitsLeft ?: 0}个"
    }

    private fun renderStack() {
        binding.tvStack.text = if (stackUnfinished) "已开启" else "已关闭"
        binding.tvStack.background = getDrawable(if (stackUnfinished) R.drawable.bg_pill_ok else R.drawable.bg_pill_gray)
        binding.tvStack.setTextColor(getColor(if (stackUnfinished) R.color.ok else R.color.ink3))
    }

    private fun changeKit(delta: Int) {
        // The number of kits to send is kept between 0 and 9.
        kitCount = (kitCount + delta).coerceIn(0, 9)
        renderKit()
    }

    private fun pushKit() {
        val deviceId = repo.current?.id ?: return
        // `n` is captured before the task is queued, so taps made while the request runs do not
        // change what is sent or shown in the toast.
        val n = kitCount
        io.execute {
            // Only kit fields, the version and the group are sent. The other rule fields are not
            // part of this request.
            val body = JSONObject()
                .put("base_version", baseVersion)
                .put("kit_count", n)
                .put("kit_grant", true)
                .put("group_id", groupId)
            val r = runCatching { repo.putPolicy(deviceId, body) }
            runOnUiThread {
                r.fold(
                    onSuccess = { res ->
                        val po = res.optJSONObject("policy")
                        baseVersion = po?.optInt("version", baseVersion + 1) ?: baseVersion + 1
                        toast("已下发 $n 个")
                    },
                    onFailure = { e ->
                        toast((e as? ApiError)?.message ?: "没下发成功")
                        load()
                    })
            }
        }
    }

    private fun renderPresets() {
        binding.presetRow.removeAllViews()
        // An interval that matches none of these presets, such as 20, makes the extra chip the
        // active one.
        val ps = listOf(10, 15, 30)
        for (m in ps) {
            binding.presetRow.addView(chip("$m 分", interval == m) { interval = m; render() })
        }
        // 当前间隔不在预设里时，「自定义」处于选中状态
        val isCustom = interval !in ps
        binding.presetRow.addView(
            chip("自定义", isCustom) {
                // The sheet opens at the current interval, and its callback sets the new value and
                // redraws.
                IntervalSheet.show(this, interval) { picked -> interval = picked; render() }
            })
    }

    private fun intervalLabel(m: Int): String {
        // For example, 45 gives "45 分", 120 gives "2 小时", and 90 gives "1 小时 30 分".
        if (m < 60) return "$m 分"
        return if (m % 60 == 0) "${m / 60} 小时" else "${m / 60} 小时 ${m % 60} 分"
    }

    private fun chip(label: String, active: Boolean, onClick: () -> Unit): TextView =
        TextView(this).apply {
            text = label; textSize = 12.5f; gravity = Gravity.CENTER
            setPadding(dp(13), dp(7), dp(13), dp(7))
            background = getDrawable(if (active) R.drawable.bg_pill_ok else R.drawable.bg_chip)
            setTextColor(getColor(if (active) R.color.ok else R.color.ink2))
            isClickable = true
            setOnClickListener { onClick() }
            // A weight of 1 with zero width makes the chips share the row width equally.
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                marginEnd = dp(6)
            }
        }

    private fun groupDialog() {
        io.execute {
            try {
                val arr = repo.groups()
                // Entries that are not JSON objects are dropped.
                val list = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
                runOnUiThread { showGroupDialog(list) }
            } catch (e: ApiError) {
                runOnUiThread { toast(e.message) }
            }
        }
    }

    private fun showGroupDialog(list: List<JSONObject>) {
        if (list.isEmpty()) {
            toast("还没有分组，去「题库」页建一个")
            return
        }
        val names = list.map {
            val n = it.optString("name")
            val cnt = it.optInt("bank_count", 0)
            if (cnt > 0) n + " · " + cnt + " 个库" else n
        }.toTypedArray()
        // When `groupId` is not in the list, index 0 is marked as current.
        val cur = list.indexOfFirst { it.optString("id") == groupId }.coerceAtLeast(0)

        // Reuses the input dialog layout: the `inputs` box holds the group rows, and the OK button
        // is hidden below.
        val v = layoutInflater.inflate(R.layout.dialog_input, null)
        v.findViewById<TextView>(R.id.tvTitle).text = "切换分组"
        v.findViewById<TextView>(R.id.tvDesc).apply {
            visibility = View.VISIBLE
            text = "规则和题库都按这个分组走"
        }
        val boxInputs = v.findViewById<LinearLayout>(R.id.inputs)
        val dlg = AlertDialog.Builder(this).setView(v).create()
        // A transparent window background lets the inflated layout's own background show.
        dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        names.forEachIndexed { i, name ->
            val checked = i == cur
            val row = TextView(this).apply {
                text = if (checked) "$name    当前" else name
                textSize = 15f
                setTextColor(getColor(if (checked) R.color.pri else R.color.ink))
                setPadding(dp(14), dp(12), dp(14), dp(12))
                setBackgroundResource(if (checked) R.drawable.bg_card_sel else R.drawable.bg_card)
                setOnClickListener {
                    val id = list[i].optString("id")
                    // The group is selected in the repository before `load()` runs, so the reload
                    // reads the new group's policy and version.
                    repo.selectGroup(id)
                    dlg.dismiss()
                    // 切到该组，重新读它的规则（版本号也跟着组走）
                    load()
                }
            }
            boxInputs.addView(row, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(8) })
        }
        v.findViewById<TextView>(R.id.btnOk).visibility = View.GONE
        v.findViewById<TextView>(R.id.btnCancel).setOnClickListener { dlg.dismiss() }
        dlg.show()
    }

    /** 调整某个题库的比例，差额由其余题库中比例最高的那个补足，合计保持不变。 */
    private fun shift(id: String, delta: Int) {
        val idx = banks.indexOfFirst { it.id == id }
        if (idx < 0) return
        val curPct = banks[idx].percent
        // The new value is clamped to 0..100, and `actual` is the change that really applies. For
        // example, a bank at 3 with −5 becomes 0, so `actual` is −3.
        val newPct = (curPct + delta).coerceIn(0, 100)
        val actual = newPct - curPct
        if (actual == 0) return
        val others = banks.filter { it.id != id }
        if (others.isEmpty()) return
        // The bank with the largest share pays for the change (on ties, `maxByOrNull` picks the
        // first). With A at 40 and B at 60, `shift(A, +5)` makes A 45 and B 55, so the total is
        // unchanged.
        val tgt = others.maxByOrNull { it.percent } ?: return
        // If the donor cannot give up the full amount without going below 0, nothing changes.
        if (tgt.percent - actual < 0) return
        banks = banks.map {
            when (it.id) {
                id -> it.copy(percent = newPct)
                tgt.id -> it.copy(percent = tgt.percent - actual)
                else -> it
            }
        }
        render()
    }

    private fun renderPauseMedia() {
        binding.tvPauseMedia.text = if (pauseMedia) "已开启" else "已关闭"
        binding.tvPauseMedia.background = getDrawable(if (pauseMedia) R.drawable.bg_pill_ok else R.drawable.bg_pill_gray)
        binding.tvPauseMedia.setTextColor(getColor(if (pauseMedia) R.color.ok else R.color.ink3))
    }

    private fun save() {
        if (saving) return
        val deviceId = repo.current?.id
        if (deviceId == null) { toast("还没有设备，先添加一台"); return }
        // The current total is included in the message so the user can see how far it is from 100.
        if (banks.sumOf { it.percent } != 100) { toast("题库比例合计需为 100%（当前 ${banks.sumOf { it.percent }}%）"); return }
        saving = true
        binding.btnSave.isEnabled = false
        binding.btnSave.text = "保存中…"

        // The request body is built on the UI thread, so it captures the field values as they were
        // at the tap.
        val ratio = JSONArray().apply {
            for (b in banks) put(JSONObject().put("id", b.id).put("percent", b.percent))
        }
        val body = JSONObject()
            .put("base_version", baseVersion)
            .put("interval_min", interval)
            .put("question_count", questionCount)
            .put("extra_on_wrong", extraOnWrong)
            .put("bank_ratio", ratio)
            .put("pause_media", pauseMedia)
            .put("stack_unfinished", stackUnfinished)
            .put("group_id", groupId)
        io.execute {
            try {
                val r = repo.putPolicy(deviceId, body)
                val po = r.optJSONObject("policy")
                // Here `baseVersion` is updated from the worker thread, before the UI callback
                // runs.
                baseVersion = po?.optInt("version", baseVersion + 1) ?: baseVersion + 1
                runOnUiThread {
                    saving = false; binding.btnSave.isEnabled = true
                    binding.btnSave.text = "保存并下发"
                    toast("已下发，设备 15 秒内生效")
                    finish()
                }
            } catch (e: ApiError) {
                runOnUiThread {
                    saving = false; binding.btnSave.isEnabled = true
                    binding.btnSave.text = "保存并下发"
                    // On a conflict the policy is reloaded, which brings in the newer version, so
                    // the next save is sent against it.
                    if (e.code == "version_conflict") {
                        toast("有人刚改过，已重新加载最新策略，请再点一次保存")
                        load()
                    } else toast(e.message)
                }
            }
        }
    }

    /**
     * A 32dp square step button with a start margin, used by the ratio rows.
     */
    private fun stepButton(label: String, onClick: () -> Unit): TextView = TextView(this).apply {
        text = label; textSize = 16f; gravity = Gravity.CENTER
        setTextColor(getColor(R.color.ink))
        background = getDrawable(R.drawable.bg_btn_line)
        layoutParams = LinearLayout.LayoutParams(dp(32), dp(32)).apply { marginStart = dp(8) }
        isClickable = true; setOnClickListener { onClick() }
    }

    private fun toast(s: String?) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
    /**
     * Converts dp to pixels and truncates. At density 2.75, 9dp gives 24.75, which becomes 24px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
    /**
     * `shutdown` stops new tasks from being accepted, but tasks already queued still run.
     */
    override fun onDestroy() { io.shutdown(); super.onDestroy() }
}
