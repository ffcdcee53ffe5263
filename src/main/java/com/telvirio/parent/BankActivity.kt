/*
 * Shows the parent's picker for which question banks belong to the current group. Banks are
 * browsed by stage, then grade, then term, and the screen also shows a pool of everything already
 * picked and a list of picked extra banks. `load` runs the repo calls on a single background
 * thread and hands the catalog to `bind` on the UI thread. `bind` rebuilds `all` and `stages` and
 * then starts the render chain: `renderStages` calls `renderGrades`, then `renderTerms`, then
 * `renderBanks`, and `renderBanks` also redraws the extras and the pool. Every edit (toggle,
 * clear, or group create, rename or delete) calls the repo on that thread and then calls `load`
 * again, so the screen is redrawn from server state.
 */
package com.telvirio.parent

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.telvirio.parent.databinding.ActivityBankBinding
import com.telvirio.parent.databinding.ItemBankRowBinding
import com.telvirio.shared.api.ApiError
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class BankActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any listener can fire, so every click handler and render method
     * may use it.
     */
    private lateinit var bankBinding: ActivityBankBinding
    private lateinit var repo: ParentRepo
    /**
     * One worker thread, so repo calls run one at a time in the order they were queued; the daemon
     * flag keeps this thread from holding the process open.
     */
    private val io = Executors.newSingleThreadExecutor { r -> Thread(r, "bank").apply { isDaemon = true } }

    // 每个分组最多可选的题库数
    private val maxBanks = 60

    /**
     * Holds every bank from both the "banks" and "extra" arrays. It is replaced as a whole, never
     * changed in place, and each bank's `inGroup` drives the pool, the pick chips and the limit
     * check.
     */
    private var all: List<Bank> = emptyList()
    /**
     * Each pair is a stage name and its grades, in the order the server sent them.
     */
    private var stages: List<Pair<String, List<Grade>>> = emptyList()
    /**
     * An empty string means nothing is selected. A selection survives a reload only while the new
     * catalog still contains that value.
     */
    private var selStage = ""; private var selGrade = ""; private var selTerm = ""
    /**
     * An empty id means no group is known yet, and toggleGroup and clearPool then do nothing.
     */
    private var groupId = ""; private var groupName = "我的孩子"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bankBinding = ActivityBankBinding.inflate(layoutInflater)
        setContentView(bankBinding.root)
        repo = ParentRepo.get(this)

        bankBinding.btnBack.setOnClickListener { finish() }
        bankBinding.navBar.navDevices.setOnClickListener { Nav.select(this, Nav.BANKS, Nav.DEVICES) }
        bankBinding.navBar.navRules.setOnClickListener { Nav.select(this, Nav.BANKS, Nav.RULES) }
        bankBinding.navBar.navUsage.setOnClickListener { Nav.select(this, Nav.BANKS, Nav.USAGE) }
        bankBinding.navBar.navMine.setOnClickListener { Nav.select(this, Nav.BANKS, Nav.MINE) }
        bankBinding.tvGroup.setOnClickListener { groupDialog() }
        bankBinding.btnAddExtra.setOnClickListener {
            // Passes whatever id is known at tap time, which is still empty if the first load has
            // not finished.
            startActivity(Intent(this, ExtraBankActivity::class.java).putExtra("group_id", groupId))
        }
        bankBinding.btnPoolClear.setOnClickListener { clearPool() }
        bankBinding.tvEmptyExtra.visibility = View.GONE
        bankBinding.tvHint.text = "加载中…"
        // `tvHint` keeps the loading text until `bind` or an error handler replaces it.
        load()
    }

    // ─── 拉数据 ───
    private fun load() {
        // A reload posted back after onDestroy finds the executor shut down, and there is no page
        // left to refresh.
        if (io.isShutdown) return
        // Both repo calls run on the worker thread. The catalog request is scoped to the current
        // group's id, or to null when there is no current group.
        io.execute {
            try {
                val g = repo.currentGroup()
                val cat = repo.catalog(g?.optString("id"))
                // Posted to the UI thread because `bind` writes fields and touches views.
                runOnUiThread { bind(cat, g) }
            } catch (e: ApiError) {
                // An API error both updates the hint and shows a toast.
                runOnUiThread { bankBinding.tvHint.text = "加载失败：${e.message}"; toast("加载失败：${e.message}") }
            } catch (e: Exception) {
                // Any other exception only updates the hint.
                runOnUiThread { bankBinding.tvHint.text = "加载失败：${e.message}" }
            }
        }
    }

    private fun bind(cat: JSONObject, group: JSONObject?) {
        // With no group, the id becomes empty and the default name is shown.
        groupId = group?.optString("id") ?: ""
        groupName = group?.optString("name") ?: "我的孩子"
        bankBinding.tvGroup.text = "$groupName ▾"

        val mine = ArrayList<Bank>()
        // Subject banks are added first and extra banks after them. Every entry from "extra" is
        // flagged extra, while an entry from "banks" is flagged only when its category says so.
        cat.optJSONArray("banks")?.let { mine += parse(it, false) }
        cat.optJSONArray("extra")?.let { mine += parse(it, true) }
        all = mine

        // 学段 → 年级 → 学期
        val st = ArrayList<Pair<String, List<Grade>>>()
        // Missing arrays count as empty and non-object entries are skipped, so a partial catalog
        // still renders.
        val stageJs = cat.optJSONArray("stages") ?: JSONArray()
        for (i in 0 until stageJs.length()) {
            val s = stageJs.optJSONObject(i) ?: continue
            val gs = ArrayList<Grade>()
            val gj = s.optJSONArray("grades") ?: JSONArray()
            for (j in 0 until gj.length()) {
                val g = gj.optJSONObject(j) ?: continue
                val ts = ArrayList<String>()
                val tj = g.optJSONArray("terms") ?: JSONArray()
                for (k in 0 until tj.length()) ts.add(tj.optString(k))
                gs.add(Grade(g.optString("name"), ts))
            }
            st.add(s.optString("name") to gs)
        }
        stages = st
        // The current stage is kept if it is still listed. Otherwise it falls back to the first
        // stage, e.g. stages [A, B] with selStage "" gives A, and grade and term are cleared so
        // the later render steps pick their own first entries.
        if (stages.none { it.first == selStage }) {
            selStage = stages.firstOrNull()?.first ?: ""
            selGrade = ""; selTerm = ""
        }
        renderStages()
    }

    /**
     * `subject` falls back to `title` when blank, which is what `letter` and `label` rely on.
     */
    private fun parse(arr: JSONArray, extra: Boolean): List<Bank> {
        val out = ArrayList<Bank>(arr.length())
        for (i in 0 until arr.length()) {
            val b = arr.optJSONObject(i) ?: continue
            out.add(Bank(
                id = b.optString("id"),
                subject = b.optString("subject").ifBlank { b.optString("title") },
                title = b.optString("title"),
                stage = b.optString("stage"), grade = b.optString("grade"), term = b.optString("term"),
                total = b.optInt("total", 0),
                available = b.optInt("available", 0),
                answered = b.optInt("answered", 0),
                extra = extra || b.optString("category") == "extra",
                inGroup = b.optBoolean("in_group", false),
            ))
        }
        return out
    }

    /**
     * Counts picks across the whole catalog, not the current filter. For example, 3 subject banks
     * and 1 extra bank in the group give a count of 4 and two sections.
     */
    private fun renderPool() {
        val picked = all.filter { it.inGroup }
        val subject = picked.filter { !it.extra }
        val extra = picked.filter { it.extra }
        bankBinding.tvPoolTitle.text =
            if (picked.isEmpty()) "题库池 · 还没选题库" else "题库池 · 已选 ${picked.size} 本"
        bankBinding.btnPoolClear.visibility = if (picked.isEmpty()) View.GONE else View.VISIBLE
        bankBinding.tvPoolEmpty.visibility = if (picked.isEmpty()) View.VISIBLE else View.GONE
        // The pool is rebuilt from scratch on every render, so no stale chips remain.
        bankBinding.poolBox.removeAllViews()
        if (subject.isNotEmpty()) {
            bankBinding.poolBox.addView(poolSection("学科题库（${subject.size}）", subject))
        }
        if (extra.isNotEmpty()) {
            bankBinding.poolBox.addView(poolSection("扩展题库（${extra.size}）", extra))
        }
    }

    /** 题库池的一栏：小标题 + 每行两枚可点移出的胶囊。 */
    private fun poolSection(title: String, list: List<Bank>): View {
        // Built in code rather than inflated.
        val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        box.addView(textView(title, 11f, R.color.ink3),
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = dp(this@BankActivity, 10f) })
        // Walks the list two items at a time. With 5 banks, i takes the values 0, 2 and 4, and the
        // last row holds one chip.
        for (i in list.indices step 2) {
            val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
            for (k in 0 until 2) {
                // On an odd-sized list, the second slot of the last row is empty and the loop
                // stops.
                val b = list.getOrNull(i + k) ?: break
                // Both chips have weight 1 with zero width, so they split the row evenly; only the
                // first chip gets the 8dp gap.
                row.addView(poolChip(b), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    .apply { if (k == 0) marginEnd = dp(this@BankActivity, 8f) })
            }
            // 尾行只剩一枚时补占位格，保持半宽
            if (list.size - i == 1) {
                // Weight 1 and 1px tall: it takes up width and shows nothing.
                row.addView(View(this), LinearLayout.LayoutParams(0, 1, 1f))
            }
            box.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = dp(this@BankActivity, 8f) })
        }
        return box
    }

    private fun poolChip(b: Bank): TextView = TextView(this).apply {
        text = "${b.label}  ×"
        textSize = 11.5f
        gravity = Gravity.CENTER
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setTextColor(getColor(R.color.pri))
        setBackgroundResource(R.drawable.bg_btn_soft)
        setPadding(dp(this@BankActivity, 8f), dp(this@BankActivity, 7f),
                   dp(this@BankActivity, 8f), dp(this@BankActivity, 7f))
        // A chip only ever shows a picked bank, so tapping it goes through toggleGroup and removes
        // that bank.
        setOnClickListener { toggleGroup(b) }
    }

    /** 清空题库池：把分组里已选的题库逐本移出。 */
    private fun clearPool() {
        // The list is captured before the dialog opens, so confirming removes exactly these banks.
        val on = all.filter { it.inGroup }
        if (on.isEmpty() || groupId.isEmpty()) return
        AlertDialog.Builder(this)
            .setTitle("清空题库池？")
            .setMessage("会把「$groupName」已选的 ${on.size} 本全部移出，出题会回到默认范围。")
            .setPositiveButton("清空") { _, _ ->
                io.execute {
                    try {
                        // Banks are removed one by one, and the first API error stops the loop.
                        // Removals that already succeeded stay in place, and both the success path
                        // and the error path reload so the screen matches the server.
                        on.forEach { repo.removeGroupBank(groupId, it.id) }
                        runOnUiThread { load() }
                    } catch (e: ApiError) { runOnUiThread { toast("没清干净：${e.message}"); load() } }
                }
            }
            .setNegativeButton("取消", null).show()
    }

    // ─── 学科题库区：学段 → 年级 → 学期 → 书列表 ───
    private fun renderStages() {
        // Even with no stages, the extras and pool are still drawn, because picked extra banks
        // don't depend on the stage filter.
        val names = stages.map { it.first }
        if (names.isEmpty()) {
            bankBinding.rowStage.visibility = View.GONE; bankBinding.rowGrade.visibility = View.GONE
            bankBinding.rowTerm.visibility = View.GONE; bankBinding.bankList.removeAllViews()
            bankBinding.tvHint.text = "服务端还没有题库数据"
            renderExtras(); renderPool(); return
        }
        bankBinding.rowStage.visibility = View.VISIBLE
        // A stage tap clears grade and term and redraws the whole chain, so the new stage's first
        // grade and term get selected.
        fillChips(bankBinding.stageChips, names.map { it to (it == selStage) }) { i ->
            selStage = names[i]; selGrade = ""; selTerm = ""; renderStages()
        }
        renderGrades()
    }

    private fun renderGrades() {
        val grades = stages.firstOrNull { it.first == selStage }?.second ?: emptyList()
        val names = grades.map { it.name }
        // The grade is kept only if the new grade list contains it. Otherwise the first grade is
        // used (or none), and the term is reset.
        if (names.none { it == selGrade }) { selGrade = names.firstOrNull() ?: ""; selTerm = "" }
        bankBinding.rowGrade.visibility = if (names.isEmpty()) View.GONE else View.VISIBLE
        fillChips(bankBinding.gradeChips, names.map { it to (it == selGrade) }) { i ->
            selGrade = names[i]; selTerm = ""; renderGrades()
        }
        renderTerms(grades)
    }

    private fun renderTerms(grades: List<Grade>) {
        val terms = grades.firstOrNull { it.name == selGrade }?.terms ?: emptyList()
        // The term falls back to the first one when the current term is missing; with no terms it
        // becomes empty.
        if (terms.none { it == selTerm }) selTerm = terms.firstOrNull() ?: ""
        bankBinding.rowTerm.visibility = if (terms.isEmpty()) View.GONE else View.VISIBLE
        fillChips(bankBinding.termChips, terms.map { termText(it) to (it == selTerm) }) { i ->
            selTerm = terms[i]; renderBanks()
        }
        renderBanks()
    }

    /**
     * Maps "上" and "下" to full labels; any other term string is shown unchanged.
     */
    private fun termText(t: String) = when (t) { "上" -> "上学期"; "下" -> "下学期"; else -> t }

    /** 学科题库列表：按当前学段/年级/学期筛。 */
    private fun renderBanks() {
        // Extra banks never appear here, and stage, grade and term must all match exactly.
        val rows = all.filter { !it.extra && it.stage == selStage && it.grade == selGrade && it.term == selTerm }
        // The limit counts every picked bank, extras included, so 60 picks of any kind mark the
        // list as full.
        val full = all.count { it.inGroup } >= maxBanks
        bankBinding.bankList.removeAllViews()
        if (rows.isEmpty()) {
            bankBinding.tvHint.text = "这个学期还没有题库"
        } else {
            val picked = rows.count { it.inGroup }
            bankBinding.tvHint.text = "共 ${rows.size} 个题库 · 已选 $picked 个进「$groupName」\n点右侧胶囊加入或移出，点卡片看题目"
            for (b in rows) bankBinding.bankList.addView(bankRow(b, full))
        }
        renderExtras()
        renderPool()
    }

    private fun bankRow(b: Bank, full: Boolean): View {
        // Inflated without attaching, so the row is added explicitly by the caller and its layout
        // params can be adjusted first.
        val row = ItemBankRowBinding.inflate(layoutInflater, bankBinding.bankList, false)
        row.tvLetter.text = b.letter
        row.tvTitle.text = b.label
        row.tvMeta.text = "共 ${b.total} 题 · 已答 ${b.answered} · 可出 ${b.available}"
        paintPick(row.tvPick, b.inGroup, if (b.inGroup) "已选" else "未选")
        // 分组已满时，未选的胶囊变淡
        if (full && !b.inGroup) row.tvPick.alpha = 0.45f
        row.tvPick.setOnClickListener { toggleGroup(b) }
        row.root.setOnClickListener { openDetail(b) }
        // Inflating against `bankList` usually yields LinearLayout params, which get a bottom
        // margin. If not, the params are replaced with new ones.
        val lp = row.root.layoutParams as? LinearLayout.LayoutParams
        if (lp != null) {
            lp.bottomMargin = dp(this, 10f)
        } else {
            row.root.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { bottomMargin = dp(this@BankActivity, 10f) }
        }
        return row.root
    }

    private fun paintPick(v: TextView, on: Boolean, text: String) {
        // The selected state is set along with the text and color so the view can style itself for
        // picked versus unpicked.
        v.text = text; v.isSelected = on
        v.setTextColor(getColor(if (on) R.color.pri else R.color.ink3))
    }

    // ─── 附加题库：只列已加入分组的 ───
    private fun renderExtras() {
        // Only extra banks already in the group are listed, so removing one drops it from this
        // list on the next render.
        val extras = all.filter { it.extra && it.inGroup }
        bankBinding.extraList.removeAllViews()
        for (b in extras) {
            val row = ItemBankRowBinding.inflate(layoutInflater, bankBinding.extraList, false)
            row.tvLetter.text = b.letter
            row.tvTitle.text = b.label
            row.tvMeta.text = "共 ${b.total} 题 · 已答 ${b.answered}"
            paintPick(row.tvPick, true, "移除")
            // Runs after paintPick so the danger color overrides the primary color set there.
            row.tvPick.setTextColor(getColor(R.color.danger))
            row.tvPick.setOnClickListener { toggleGroup(b) }
            row.root.setOnClickListener { openDetail(b) }
            row.root.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { bottomMargin = dp(this@BankActivity, 10f) }
            bankBinding.extraList.addView(row.root)
        }
        // The empty-state text is toggled here on every render, undoing the hide done in onCreate
        // once the list is empty.
        bankBinding.tvEmptyExtra.visibility = if (extras.isEmpty()) View.VISIBLE else View.GONE
    }

    // ─── 批量加入 / 移出，完成后重新加载 ───
    private fun applyBulk(add: List<Bank>, del: List<Bank>) {
        if (add.isEmpty() && del.isEmpty()) return
        io.execute {
            try {
                for (b in add) repo.addGroupBank(groupId, b.id)
                for (b in del) repo.removeGroupBank(groupId, b.id)
                runOnUiThread { load() }
            } catch (e: ApiError) {
                runOnUiThread { toast("没保存成功：${e.message}") }
            }
        }
    }

    /** 单本勾选：乐观翻转 → 调 API → 失败回滚。 */
    private fun toggleGroup(b: Bank) {
        // Without a group id there is nothing to save to.
        if (groupId.isEmpty()) { toast("还没有分组"); return }
        // The cap applies only to adding. With 60 picked, removing still works and any new pick is
        // refused.
        if (!b.inGroup && all.count { it.inGroup } >= maxBanks) {
            toast("一个分组最多 $maxBanks 个题库")
            return
        }
        // Optimistic flip: the UI updates before the server answers. `b` keeps the old state,
        // which the next steps rely on.
        all = all.map { if (it.id == b.id) it.copy(inGroup = !it.inGroup) else it }
        renderBanks()
        io.execute {
            try {
                // `b.inGroup` is the state before the flip, so a bank that was picked is removed
                // and an unpicked one is added.
                if (b.inGroup) repo.removeGroupBank(groupId, b.id) else repo.addGroupBank(groupId, b.id)
                // On success, a full reload replaces the optimistic state with server data,
                // including counts such as `available`.
                runOnUiThread { load() }
            } catch (e: ApiError) {
                runOnUiThread {
                    toast("没保存成功：${e.message}")
                    // Rollback writes back the old state by id, leaving any other picks made
                    // meanwhile as they are.
                    all = all.map { if (it.id == b.id) it.copy(inGroup = b.inGroup) else it }
                    renderBanks()
                }
            }
        }
    }

    // ─── 切组 / 新建 / 改名 ───
    private fun groupDialog() {
        // The group list is fetched on the worker thread before the dialog is built.
        io.execute {
            try {
                val gs = repo.groups()
                // Non-object entries in the group array are dropped.
                val list = (0 until gs.length()).mapNotNull { gs.optJSONObject(it) }
                runOnUiThread { showGroupDialog(list) }
            } catch (e: ApiError) {
                runOnUiThread { toast(e.message) }
            }
        }
    }

    private fun showGroupDialog(list: List<JSONObject>) {
        val v = layoutInflater.inflate(R.layout.dialog_input, null)
        v.findViewById<TextView>(R.id.tvTitle).text = "切换分组"
        v.findViewById<TextView>(R.id.tvDesc).apply { visibility = View.VISIBLE; text = "每个孩子一组。点一行切换，长按改名或删除。" }
        val box = v.findViewById<LinearLayout>(R.id.inputs)
        val dlg = AlertDialog.Builder(this).setView(v).create()
        // Makes the dialog window clear so only the inflated layout's own background shows.
        dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        for (g in list) {
            val id = g.optString("id"); val name = g.optString("name")
            val banks = g.optInt("bank_count", 0); val devices = g.optInt("device_count", 0)
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(this@BankActivity, 10f), dp(this@BankActivity, 12f),
                           dp(this@BankActivity, 10f), dp(this@BankActivity, 12f))
                isClickable = true
                // A background of 0 clears it, so only the current group's row is highlighted.
                setBackgroundResource(if (id == groupId) R.drawable.bg_card_sel else 0)
            }
            row.addView(textView(name, 14.5f, R.color.ink, true),
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(textView("$devices 台设备 · $banks 个库", 11.5f, R.color.ink3))
            if (id == groupId) row.addView(textView("  ✓", 14f, R.color.pri, true))
            row.setOnClickListener {
                // The new group is stored first, because `load` reads `currentGroup` and fetches
                // the catalog for it.
                repo.selectGroup(id); dlg.dismiss(); load()
            }
            row.setOnLongClickListener {
                // Renaming leaves the switch dialog open, while deleting closes it first.
                AlertDialog.Builder(this).setItems(arrayOf("改名", "删除")) { _, w -> if (w == 0) renameGroup(g) else { dlg.dismiss(); deleteGroup(g) } }.show(); true
            }
            box.addView(row)
        }
        box.addView(textView("长按分组可以改名或删除", 11.5f, R.color.ink3).apply {
            setPadding(dp(this@BankActivity, 10f), dp(this@BankActivity, 8f),
                       dp(this@BankActivity, 10f), dp(this@BankActivity, 10f))
        })

        v.findViewById<TextView>(R.id.btnOk).apply { text = "新建分组"; setOnClickListener { dlg.dismiss(); newGroupDialog() } }
        v.findViewById<TextView>(R.id.btnCancel).setOnClickListener { dlg.dismiss() }
        dlg.show()
    }

    private fun newGroupDialog() {
        inputDialog("新建分组",
            tips = listOf("例如：老大、老二"),
        ) { vals, fail, done ->
            val n = vals.first().trim(); if (n.isEmpty()) { fail("名字不能为空"); return@inputDialog }
            io.execute {
                runCatching { repo.createGroup(n, null, null) }.onSuccess { r ->
                    runOnUiThread {
                        // If the response carries the new group's id, that group becomes current,
                        // so the reload shows it.
                        r.optJSONObject("group")?.optString("id")?.let { repo.selectGroup(it) }
                        done(); load()
                    }
                }.onFailure { e -> runOnUiThread { fail((e as? ApiError)?.message ?: "没建成") } }
            }
        }
    }

    private fun renameGroup(g: JSONObject) {
        val id = g.optString("id")
        inputDialog("修改分组名称", tips = listOf("分组名"), prefills = listOf(g.optString("name")),
        ) { vals, fail, done ->
            val n = vals.first().trim(); if (n.isEmpty()) { fail("名字不能为空"); return@inputDialog }
            io.execute {
                runCatching { repo.renameGroup(id, n) }.onSuccess { runOnUiThread { done(); load() } }
                    .onFailure { e -> runOnUiThread { fail((e as? ApiError)?.message ?: "没改成") } }
            }
        }
    }

    private fun deleteGroup(g: JSONObject) {
        AlertDialog.Builder(this)
            .setTitle("删除「${g.optString("name")}」？")
            .setMessage("这个分组的题库绑定会一起清掉，设备会回到默认分组。")
            .setPositiveButton("删除") { _, _ ->
                io.execute {
                    // The page reloads only after the delete succeeds; an API error just shows a
                    // toast.
                    try { repo.deleteGroup(g.optString("id")); runOnUiThread { load() } }
                    catch (e: ApiError) { runOnUiThread { toast(e.message) } }
                }
            }
            .setNegativeButton("取消", null).show()
    }

    // ─── 点题库 → 详情 ───
    private fun openDetail(b: Bank) {
        // `label` is passed, so the detail title falls back to the subject when the title is
        // blank.
        startActivity(Intent(this, BankDetailActivity::class.java)
            .putExtra("bank_id", b.id).putExtra("bank_title", b.label))
    }

    override fun onResume() {
        super.onResume()
        // 回到页面时静默刷新目录
        if (all.isNotEmpty()) io.execute {
            runCatching { repo.catalog(groupId.ifBlank { null }) }.onSuccess { cat ->
                runOnUiThread { bind(cat, JSONObject().put("id", groupId).put("name", groupName)) }
            }
        }
    }

    /**
     * After shutdown, `load` returns early instead of queuing work on the stopped thread.
     */
    override fun onDestroy() { io.shutdown(); super.onDestroy() }

    private data class Bank(
        val id: String, val subject: String, val title: String,
        val stage: String, val grade: String, val term: String,
        val total: Int, val available: Int, val answered: Int,
        val extra: Boolean, val inGroup: Boolean,
    ) {
        /**
         * The first character of the subject, or "题" when the subject is blank.
         */
        val letter: String get() = subject.take(1).ifBlank { "题" }
        val label: String get() = title.ifBlank { subject }
    }

    /**
     * `terms` keeps the server's term strings as they are; termText converts them only for
     * display.
     */
    private data class Grade(val name: String, val terms: List<String>)
}
