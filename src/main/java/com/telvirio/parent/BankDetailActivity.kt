/*
 * Shows one question bank's questions to a parent, lets them tick the ones that may be drawn, and
 * sends the ticked ids back through the repository. Loading and saving run on one background
 * thread, and each result is handed back with runOnUiThread before any view or the chosen set is
 * read. bind turns the server reply into Q records and seeds the selection. Every filter, search
 * or chip change then calls render, which rebuilds the rows from visible(). Row taps edit the
 * selection in place, and save sends a copy of it.
 */
package com.telvirio.parent

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.telvirio.parent.databinding.ActivityBankDetailBinding
import com.telvirio.parent.databinding.ItemQuestionPickBinding
import com.telvirio.shared.api.ApiError
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * 题库详情：让家长决定哪些题被抽出来给孩子做。
 *
 * 孩子不会看到家长这里没勾选的题。
 */
class BankDetailActivity : AppCompatActivity() {

    /**
     * A single daemon thread, so a load and a save run one after another in the order they were
     * submitted, and neither keeps the process alive; it is shut down in onDestroy.
     */
    private val io = Executors.newSingleThreadExecutor { r -> Thread(r, "bank-detail").apply { isDaemon = true } }
    private lateinit var b: ActivityBankDetailBinding
    private lateinit var repo: ParentRepo

    private var bankId = ""
    private var bankTitle = ""
    private var bank: JSONObject? = null
    private var questions: List<Q> = emptyList()
    /**
     * Ids the parent has ticked; seeded in bind from each question's selected flag and then edited
     * by row taps and the select-all and clear buttons.
     */
    private var chosen = mutableSetOf<String>()

    private var range = 0                 // 0 全部 / 1 未答 / 2 已答
    private var typeFilter = ""           // "" 全部；single / multi / judge / voice
    private var diffFilter = 0            // 0 全部；1 简易 / 2 中等 / 3 较难
    private var sortMode = 0              // 0 按难度；1 按题型；2 未答优先
    private var query = ""

    private val rangeNames = listOf("全部", "未答", "已答")
    /**
     * Pairs of filter value and chip label; the chip callback's index is used to look the value
     * back up here, so list order must match chip order.
     */
    private val typeNames = listOf("" to "全部", "single" to "单选", "multi" to "多选", "judge" to "判断", "voice" to "语音")
    private val diffNames = listOf(0 to "全部", 1 to "简易", 2 to "中等", 3 to "较难")
    private val sortNames = listOf("按难度", "按题型", "按答题状态")

    /**
     * One parsed question as bind builds it; the tick state shown on screen lives in chosen, not
     * in selected.
     */
    private data class Q(
        val id: String,
        val type: String,
        val stem: String,
        val options: List<String>,
        val answer: List<Int>,
        val explanation: String,
        val difficulty: Int,
        val answered: Boolean,
        val lastCorrect: Boolean?,
        val inRetry: Boolean,
        val selected: Boolean,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityBankDetailBinding.inflate(layoutInflater)
        setContentView(b.root)
        repo = ParentRepo.get(this)

        bankId = intent.getStringExtra("bank_id").orEmpty()
        bankTitle = intent.getStringExtra("bank_title") ?: "题库详情"
        b.tvTitle.text = bankTitle

        b.btnBack.setOnClickListener { finish() }
        b.btnSave.setOnClickListener { save() }
        b.btnAll.setOnClickListener { selectAllVisible() }
        b.btnNone.setOnClickListener { clearVisible() }
        // Each edit stores the trimmed text and re-renders at once; before load finishes, render
        // on an empty list just shows the empty state.
        b.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                query = s?.toString()?.trim().orEmpty()
                render()
            }
        })

        // Without an id there is nothing to fetch, so the screen closes before load is ever
        // called.
        if (bankId.isEmpty()) {
            toast(this, "没拿到题库 id")
            finish(); return
        }
        load()
    }

    private fun load() {
        b.tvStat.text = "加载中…"
        // The network call runs off the main thread; only ApiError is caught, and both outcomes go
        // back through runOnUiThread before touching views.
        io.execute {
            try {
                val r = repo.bankDetail(bankId)
                runOnUiThread { bind(r) }
            } catch (e: ApiError) {
                runOnUiThread { b.tvStat.text = "加载失败：${e.message}" }
            }
        }
    }

    private fun bind(r: JSONObject) {
        val info = r.optJSONObject("bank") ?: JSONObject()
        bank = info
        // Keeps the title from the intent when the server sends a blank one.
        bankTitle = info.optString("title").ifBlank { bankTitle }
        b.tvTitle.text = bankTitle

        val list = ArrayList<Q>()
        val arr = r.optJSONArray("questions") ?: JSONArray()
        for (i in 0 until arr.length()) {
            // Entries that are not objects are skipped rather than failing the whole list.
            val o = arr.optJSONObject(i) ?: continue
            val options = ArrayList<String>()
            val opts = o.optJSONArray("options")
            if (opts != null) for (j in 0 until opts.length()) options.add(opts.optString(j))
            // Missing fields fall back to defaults: type single, difficulty 2 (shown as 简易), not
            // answered, and selected true, so a question without a selected flag starts ticked.
            list.add(Q(
                id = o.optString("id"),
                type = o.optString("type", "single"),
                stem = o.optString("stem"),
                options = options,
                answer = answerIndexes(o.opt("answer")),
                explanation = o.optString("explanation"),
                difficulty = o.optInt("difficulty", 2),
                answered = o.optBoolean("answered", false),
                lastCorrect = if (o.isNull("last_correct")) null else o.optBoolean("last_correct", false),
                inRetry = o.optBoolean("in_retry", false),
                selected = o.optBoolean("selected", true),
            ))
        }
        questions = list
        // Rebuilt from the server flags on every bind, so any earlier local ticks are replaced.
        chosen = list.filter { it.selected }.map { it.id }.toMutableSet()

        // Server counts win when present; otherwise they are counted from the parsed list and the
        // fresh selection.
        val total = r.optInt("total", list.size)
        val answered = r.optInt("answered_count", list.count { it.answered })
        val selectedCount = r.optInt("selected_count", chosen.size)
        // Stage and grade are joined with no separator; then the non-blank parts of meta, term and
        // subject are joined with " · ", and the age range is appended last if present.
        val meta = listOf(info.optString("stage"), info.optString("grade"))
            .filter { it.isNotBlank() }.joinToString("")
        val term = when (info.optString("term")) {
            "上" -> "上学期"
            "下" -> "下学期"
            else -> ""
        }
        val subject = info.optString("subject").ifBlank { "综合" }
        val age = info.optString("age_range")
        val stat = buildString {
            append("共 $total 道题 · 已答 $answered 道 · 当前可出 $selectedCount 道\n")
            append("适用 ")
            append(listOf(meta, term, subject).filter { it.isNotBlank() }.joinToString(" · "))
            if (age.isNotBlank()) append(" · $age")
        }
        b.tvStat.text = stat
        b.tvAvail.text = "没勾的题不会出给孩子；勾上的题按「出题规则」里的比例参与抽题。"

        renderFilterChips()
        render()
    }

    /**
     * Normalises the answer field into option indexes from an object with index or indexes, a bare
     * array, a number or a numeric string. For example {"indexes":[0,2]} gives [0, 2], later shown
     * as A/C. Unparsable array entries become -1 and are dropped by the final filter, and any
     * other type gives an empty list.
     */
    private fun answerIndexes(v: Any?): List<Int> {
        val out = ArrayList<Int>()
        when (v) {
            is JSONObject -> {
                if (v.has("index")) out.add(v.optInt("index", -1))
                else if (v.has("indexes")) {
                    val a = v.optJSONArray("indexes") ?: JSONArray()
                    for (i in 0 until a.length()) out.add(a.optInt(i, -1))
                }
            }
            is JSONArray -> for (i in 0 until v.length()) out.add(v.optInt(i, -1))
            is Number -> out.add(v.toInt())
            is String -> v.toIntOrNull()?.let { out.add(it) }
        }
        return out.filter { it >= 0 }
    }

    /**
     * Each chip row is rebuilt from (label, isSelected) pairs; the callback gets the tapped index,
     * stores the new filter, redraws the chips so the highlight moves, then re-renders the list.
     */
    private fun renderFilterChips() {
        b.rangeChips.fillChips(rangeNames.mapIndexed { i, n -> n to (i == range) }) {
            range = it; renderFilterChips(); render()
        }
        b.typeChips.fillChips(typeNames.map { it.second to (it.first == typeFilter) }) {
            typeFilter = typeNames[it].first; renderFilterChips(); render()
        }
        b.diffChips.fillChips(diffNames.map { it.second to (it.first == diffFilter) }) {
            diffFilter = diffNames[it].first; renderFilterChips(); render()
        }
        b.sortChips.fillChips(sortNames.mapIndexed { i, n -> n to (i == sortMode) }) {
            sortMode = it; renderFilterChips(); render()
        }
    }

    /**
     * Applies range, type, difficulty and search together, then sorts; it reads only current
     * state, so select-all and clear act on exactly the rows on screen.
     */
    private fun visible(): List<Q> {
        // The query is lowercased once and matched as a substring against the lowercased stem,
        // options, explanation and the text of the correct options.
        val q = query.lowercase()
        val filtered = questions.filter { x ->
            val okRange = when (range) {
                1 -> !x.answered
                2 -> x.answered
                else -> true
            }
            val okType = typeFilter.isEmpty() || x.type == typeFilter
            // Filter values select difficulty bands rather than equal them: 1 keeps 2 or below, 2
            // keeps exactly 3, 3 keeps 4 or above, matching diffText.
            val okDiff = when (diffFilter) {
                1 -> x.difficulty <= 2
                2 -> x.difficulty == 3
                3 -> x.difficulty >= 4
                else -> true
            }
            val okQuery = q.isEmpty() || x.stem.lowercase().contains(q) ||
                x.options.any { it.lowercase().contains(q) } ||
                x.explanation.lowercase().contains(q) ||
                x.answer.any { x.options.getOrNull(it)?.lowercase()?.contains(q) == true }
            okRange && okType && okDiff && okQuery
        }
        // Kotlin's sorts are stable, so ties keep server order; in mode 2 false sorts before true,
        // putting unanswered questions first, each group ordered by difficulty.
        return when (sortMode) {
            1 -> filtered.sortedBy { it.type }
            2 -> filtered.sortedWith(compareBy<Q> { it.answered }.thenBy { it.difficulty })
            else -> filtered.sortedBy { it.difficulty }
        }
    }

    /**
     * Rebuilds every row from scratch on each call.
     */
    private fun render() {
        val visible = visible()
        b.questionList.removeAllViews()
        b.tvEmpty.visibility = if (visible.isEmpty()) View.VISIBLE else View.GONE
        b.tvPicked.text = "已选 ${chosen.size} / ${questions.size} 道"

        for (q in visible) {
            val row = ItemQuestionPickBinding.inflate(layoutInflater, b.questionList, false)
            row.tvStem.text = q.stem
            row.tvOptions.text = q.options.mapIndexed { i, s -> "${letter(i)}. $s" }.joinToString("　")
            row.tvTags.text = buildString {
                append(typeText(q.type))
                append(" · ").append(diffText(q.difficulty))
                append(if (q.answered) " · 已答" else " · 未答")
                if (q.inRetry) append(" · 重考池")
                if (q.answer.isNotEmpty()) append(" · 正确答案 ").append(q.answer.joinToString("/") { letter(it) })
            }
            row.cbPick.isChecked = chosen.contains(q.id)
            // A tap toggles membership and updates only this row's checkbox and the counter, so
            // rows are not rebuilt and the list keeps its order.
            row.root.setOnClickListener {
                if (chosen.contains(q.id)) chosen.remove(q.id) else chosen.add(q.id)
                row.cbPick.isChecked = chosen.contains(q.id)
                b.tvPicked.text = "已选 ${chosen.size} / ${questions.size} 道"
            }
            (row.root.layoutParams as? LinearLayout.LayoutParams)?.bottomMargin = dp(9f)
            b.questionList.addView(row.root)
        }
    }

    /**
     * Maps index 0 to A, 1 to B, 2 to C; answer indexes reach here only after answerIndexes has
     * dropped negatives.
     */
    private fun letter(i: Int) = ('A' + i).toString()
    /**
     * Unknown types are shown as their raw string.
     */
    private fun typeText(t: String) = when (t) {
        "single" -> "单选"
        "multi" -> "多选"
        "judge" -> "判断"
        "voice" -> "语音"
        "number" -> "填空"
        else -> t
    }
    private fun diffText(d: Int) = when {
        d >= 4 -> "较难"
        d == 3 -> "中等"
        else -> "简易"
    }

    /**
     * Only visible questions are added; ticks on questions hidden by the filters stay as they
     * were.
     */
    private fun selectAllVisible() {
        visible().forEach { chosen.add(it.id) }
        render()
    }

    /**
     * Only visible questions are removed; hidden ones keep their ticks.
     */
    private fun clearVisible() {
        visible().forEach { chosen.remove(it.id) }
        render()
    }

    private fun save() {
        // An empty selection is refused before any request, since the bank could then draw
        // nothing.
        if (chosen.isEmpty()) { toast(this, "至少留一道题，不然这本库出不了题"); return }
        // Disabled until the request finishes, so repeated taps cannot queue overlapping saves.
        b.btnSave.isEnabled = false
        // Copied on the main thread, where row taps change the set.
        val ids = chosen.toList()
        io.execute {
            try {
                val r = repo.saveBankSelection(bankId, ids)
                runOnUiThread {
                    b.btnSave.isEnabled = true
                    // Prefers the server's selected count and falls back to the local set size.
                    toast(this, "已保存：可出 ${r.optInt("selected", chosen.size)} 道")
                    finish()
                }
            } catch (e: ApiError) {
                runOnUiThread {
                    b.btnSave.isEnabled = true
                    // On failure the screen stays open with the selection intact, so the parent
                    // can retry.
                    toast(this, "没保存成功：${e.message}")
                }
            }
        }
    }

    override fun onDestroy() {
        // Stops the executor from accepting new work before the activity goes away.
        io.shutdown()
        super.onDestroy()
    }
}
