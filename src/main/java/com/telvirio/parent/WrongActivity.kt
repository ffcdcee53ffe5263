/*
 * Shows the child's wrong answers as a list, lets the parent queue one or several of them for a
 * retry, and exports them as a PDF that is shared through the system chooser. Network and file
 * work runs on the single background executor io, and each result is posted back through the
 * main-looper handler before it touches views or the adapter's list. Each WrongItem holds mutable
 * selected and inRetry flags. The checkboxes, the bottom bar, the retry calls and the export all
 * read these flags from the one adapter.items list, which load replaces.
 */
package com.telvirio.parent

import android.content.Intent
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvirio.parent.databinding.ActivityWrongBinding
import com.telvirio.parent.databinding.ItemWrongBinding
import com.telvirio.shared.api.ApiError
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * 错题本：展示每道错题（孩子选了哪项、正确答案、是否用了锦囊），支持
 * 单道或勾选多道加入重考队列。可把勾选的（未勾选则全部）错题导出成 PDF。
 */
class WrongActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWrongBinding
    private lateinit var repo: ParentRepo
    /**
     * A single daemon thread runs the loads, retries and PDF builds one at a time, in the order
     * they were submitted, and it does not keep the process alive.
     */
    private val io = Executors.newSingleThreadExecutor { r -> Thread(r, "wrong").apply { isDaemon = true } }
    /**
     * Background tasks post their results here, so that views and adapter.items are only changed
     * on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Owns the shared items list that every action of the screen reads and changes.
     */
    private val adapter = Adapter()

    /** intent 里 day 为 "today" 时为 true：只看今天的错题 */
    private var onlyToday = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWrongBinding.inflate(layoutInflater)
        setContentView(binding.root)
        repo = ParentRepo.get(this)

        binding.btnBack.setOnClickListener { finish() }
        binding.recycler.layoutManager = LinearLayoutManager(this)
        binding.recycler.adapter = adapter

        binding.btnSelectAll.setOnClickListener { toggleAll() }
        binding.btnRetrySelected.setOnClickListener { retrySelected() }
        binding.btnExport.setOnClickListener { export() }

        // A missing extra gives null, which leaves the full list mode on.
        onlyToday = intent.getStringExtra("day") == "today"
        if (onlyToday) {
            binding.tvEmpty.text = "今天还没有答错的题"
        }
        load()
    }

    private fun load() {
        io.execute {
            // Any exception from the repository turns into null. The list then stays empty and the
            // empty message is shown, so no error reaches the UI.
            val data = try { repo.wrong(200, 0) } catch (_: Throwable) { null }
            val items = ArrayList<WrongItem>()
            // The date uses the device time zone and matches only when answered_at starts with the
            // same yyyy-MM-dd form.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
            data?.optJSONArray("items")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    val w = WrongItem.from(o)
                    // 今日模式：只保留今天答错的（answered_at 以今天日期开头）
                    if (onlyToday && !w.answeredAt.startsWith(today)) continue
                    items.add(w)
                }
            }
            handler.post {
                // The list is swapped on the main thread, so the adapter is never changed while
                // RecyclerView reads it.
                adapter.items.clear(); adapter.items.addAll(items); adapter.notifyDataSetChanged()
                binding.tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                updateBar()
            }
        }
    }

    private fun toggleAll() {
        // all() is true for an empty list, so with no items this takes the deselect branch over
        // nothing.
        val allSel = adapter.items.all { it.selected }
        adapter.items.forEach { it.selected = !allSel }
        adapter.notifyDataSetChanged(); updateBar()
    }

    private fun updateBar() {
        val n = adapter.items.count { it.selected }
        binding.tvSelected.text = "已选 $n 道"
        // The retry button is only dimmed, not disabled. Tapping it with nothing selected reaches
        // the toast in retrySelected.
        binding.btnRetrySelected.alpha = if (n == 0) 0.5f else 1f
        // The label reads "取消全选" only when the list is non-empty and every row is checked.
        // Otherwise it offers to select all.
        binding.btnSelectAll.text = if (adapter.items.isNotEmpty() && adapter.items.all { it.selected }) "取消全选" else "全选"
    }

    /** 单道重考：加入重考队列。 */
    private fun retryOne(item: WrongItem) {
        // A row already in the queue is not sent again.
        if (item.inRetry) return
        io.execute {
            try {
                repo.retryAdd(listOf(item.id))
                // The row is marked inRetry only after the server call returns, so a failed call
                // leaves the button active.
                handler.post { item.inRetry = true; adapter.notifyDataSetChanged(); toast("已加入重考，下一轮会先出这道") }
            } catch (e: ApiError) { handler.post { toast(e.message) } }
        }
    }

    /** 勾选多道一起加入重考队列（已在队列里的跳过）。 */
    private fun retrySelected() {
        // Rows that are already queued are left out. If every selected row is queued, ids is empty
        // and the prompt below is shown.
        val ids = adapter.items.filter { it.selected && !it.inRetry }.map { it.id }
        if (ids.isEmpty()) { toast("先勾选要重考的题"); return }
        // The button is disabled during the request to stop double submits, and both the success
        // and the error path turn it back on.
        binding.btnRetrySelected.isEnabled = false
        io.execute {
            try {
                val r = repo.retryAdd(ids)
                // The toast shows the count from the server's "added" field, which can differ from
                // ids.size, and it falls back to 0.
                val added = r.optInt("added", 0)
                handler.post {
                    binding.btnRetrySelected.isEnabled = true
                    // 本地标记为已加入重考
                    adapter.items.forEach { if (it.id in ids) it.inRetry = true }
                    // After a batch, every selection is cleared, not only the rows that were sent.
                    adapter.items.forEach { it.selected = false }
                    adapter.notifyDataSetChanged(); updateBar()
                    toast("已把 $added 道题加入重考")
                }
            } catch (e: ApiError) {
                handler.post { binding.btnRetrySelected.isEnabled = true; toast(e.message) }
            }
        }
    }

    private fun export() {
        if (adapter.items.isEmpty()) { toast("还没有错题"); return }
        binding.btnExport.isEnabled = false
        // The source list is copied on the main thread before the background task starts, so
        // changes to the checkboxes during export do not affect the PDF. For example, with 3 rows
        // checked out of 10, src holds those 3. With none checked, it holds all 10.
        val src = adapter.items.filter { it.selected }.ifEmpty { adapter.items.toList() }
        io.execute {
            // Any failure while building or writing the PDF gives null, and the message "生成 PDF
            // 失败" is shown.
            val file = try { buildPdf(src) } catch (_: Throwable) { null }
            handler.post {
                binding.btnExport.isEnabled = true
                if (file == null) { toast("生成 PDF 失败"); return@post }
                share(file, src.size)
            }
        }
    }

    /**
     * 把题目渲染成一份 A4 PDF：题干自动换行，选项按长度排版，长于一页自动分页。
     */
    private fun buildPdf(items: List<WrongItem>): File {
        val doc = PdfDocument()
        // The margin is 46 on each side, so the content width is 595 − 92 = 503 points.
        val pageW = 595; val pageH = 842 // A4 @72dpi（PDF 点）
        val margin = 46f
        val titlePaint = Paint().apply { textSize = 19f; isFakeBoldText = true; color = 0xFF000000.toInt(); isAntiAlias = true }
        val bodyPaint = Paint().apply { textSize = 11.5f; color = 0xFF000000.toInt(); isAntiAlias = true }
        val hintPaint = Paint().apply { textSize = 9f; color = 0xFF888888.toInt(); isAntiAlias = true }

        var pageNo = 1
        var pageInfo = PdfDocument.PageInfo.Builder(pageW, pageH, pageNo).create()
        var page = doc.startPage(pageInfo)
        var cv = page.canvas
        // The first baseline is 46 + 12 = 58. The title sits there, the subtitle at 76, and the
        // first question starts at 102.
        var y = margin + 12f
        val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())

        fun drawFooter() {
            // The page number is drawn at x = 595 − 46 − 34 = 515, y = 842 − 22 = 820.
            cv.drawText("第 $pageNo 页", pageW - margin - 34f, pageH - 22f, hintPaint)
        }
        // The footer is drawn before the page is finished, because the canvas can't be used after
        // finishPage. A new page then resets y to 58.
        fun newPage() { drawFooter(); doc.finishPage(page); pageNo++
            pageInfo = PdfDocument.PageInfo.Builder(pageW, pageH, pageNo).create()
            page = doc.startPage(pageInfo); cv = page.canvas; y = margin + 12f }

        // 标题
        cv.drawText("错题练习", margin, y, titlePaint); y += 18f
        cv.drawText("共 ${items.size} 题 · 生成于 $stamp · 电视盾", margin, y, hintPaint); y += 26f

        items.forEachIndexed { idx, item ->
            val contentW = pageW - margin * 2
            val qPrefix = "${idx + 1}. "
            val stemLines = wrap(qPrefix + item.stem, bodyPaint, contentW)

            // —— 选项布局：按文字长度自动选最紧凑的排法 ——
            // 优先"一行排开（A. xxx  B. xxx  C. xxx  D. xxx）"→"两栏网格"→"竖排"
            val letters = item.options.mapIndexed { i, opt ->
                "${('A' + i)}. $opt"
            }
            val colGap = 16f
            val oneRow = letters.joinToString("    ")
            // Each column gets (503 − 16) / 2 = 243.5 points.
            val twoColW = (contentW - colGap) / 2f
            val layout = when {
                bodyPaint.measureText(oneRow) <= contentW -> 1   // 一行放得下
                letters.all { bodyPaint.measureText(it) <= twoColW } -> 2  // 两栏放得下
                else -> 4                                        // 只能竖排
            }
            // For the two-column layout, the rows are rounded up. Three options give (3 + 1) / 2 =
            // 2 rows.
            val optRows = if (layout == 2) (letters.size + 1) / 2 else letters.size
            val optHeight = 15f * optRows
            // The height is estimated in advance so that a question is not split across pages. For
            // example, 2 stem lines with 4 options in two columns give 32 + 30 + 18 = 80.
            val qBlockH = (stemLines.size * 16f) + optHeight + 18f

            // A new page starts when the block would pass 842 − 46 − 16 = 780.
            if (y + qBlockH > pageH - margin - 16f) newPage()

            for (l in stemLines) { cv.drawText(l, margin, y, bodyPaint); y += 16f }
            // The y += 2 here and the y += 12 after the options are drawn inside the 18 points
            // that qBlockH reserves for them.
            y += 2f
            when (layout) {
                1 -> { cv.drawText(oneRow, margin, y, bodyPaint); y += 15f }
                2 -> {
                    letters.chunked(2).forEach { pair ->
                        cv.drawText(pair[0], margin, y, bodyPaint)
                        // An odd last option is drawn alone in the left column.
                        if (pair.size > 1) cv.drawText(pair[1], margin + twoColW + colGap, y, bodyPaint)
                        y += 15f
                    }
                }
                else -> { letters.forEach { cv.drawText(it, margin, y, bodyPaint); y += 15f } }
            }
            y += 12f
        }
        drawFooter()
        doc.finishPage(page)
        // The timestamp in the name keeps each export as a separate file in the app cache.
        val f = File(cacheDir, "wrong_${System.currentTimeMillis()}.pdf")
        f.outputStream().use { doc.writeTo(it) }
        doc.close()
        return f
    }

    /**
     * 逐字换行：按字宽累积，超出 maxW 就另起一行。
     */
    private fun wrap(text: String, paint: Paint, maxW: Float): List<String> {
        val lines = ArrayList<String>()
        val cur = StringBuilder()
        for (ch in text) {
            cur.append(ch)
            // The cur.length > 1 check keeps a single character that is wider than maxW on a line
            // of its own, so the loop always moves forward.
            if (paint.measureText(cur.toString()) > maxW && cur.length > 1) {
                cur.deleteCharAt(cur.length - 1); lines.add(cur.toString())
                // The character that overflowed starts the next line. A text of "1. ab" that only
                // fits "1. a" splits into "1. a" and "b".
                cur.setLength(0); cur.append(ch)
            }
        }
        // The last partial line is flushed here. An empty text gives an empty list.
        if (cur.isNotEmpty()) lines.add(cur.toString())
        return lines
    }

    private fun share(file: File, count: Int) {
        // The authority must match a FileProvider set up for the cache directory, or getUriForFile
        // throws.
        val uri: Uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val i = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "电视盾错题练习（$count 题）")
            // The flag gives the app the user picks temporary read access to the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(i, "导出错题练习"))
    }

    private fun toast(s: String?) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
    override fun onDestroy() { io.shutdown(); super.onDestroy() }
    /**
     * Converts dp to pixels and truncates the result. For example, 3 dp at density 2.75 gives 8.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    // —— 数据 ——
    private data class WrongItem(
        val id: String, val stem: String, val options: List<String>,
        val answer: Int, val userAnswer: Int,
        val bankTitle: String, val answeredAt: String,
        var selected: Boolean = false, var inRetry: Boolean = false, val usedKit: Boolean = false,
    ) {
        // The fields use optString, which returns "" for missing keys, so items with no date or
        // bank title still parse.
        companion object {
            fun from(o: JSONObject): WrongItem {
                val opts = ArrayList<String>()
                // A missing options array gives an empty list, and the row then shows no option
                // lines.
                o.optJSONArray("options")?.let { a -> for (i in 0 until a.length()) opts.add(a.optString(i)) }
                // answer/user_answer 可能是数字、数字字符串，或带 index/value 的对象；取不到为 -1
                fun idx(v: Any?): Int = when (v) {
                    is Number -> v.toInt()
                    is JSONObject -> if (v.has("index")) v.optInt("index", -1) else v.optInt("value", -1)
                    is String -> v.trim().toIntOrNull() ?: -1
                    else -> -1
                }
                // The idx helper reads 2 as 2, " 1 " as 1, {"index":3} as 3 and "x" as -1. When
                // the object has no "index" key, its "value" key is read instead.
                return WrongItem(
                    id = o.optString("question_id"), stem = o.optString("stem"),
                    options = opts, answer = idx(o.opt("answer")), userAnswer = idx(o.opt("user_answer")),
                    bankTitle = o.optString("bank_title"), answeredAt = o.optString("answered_at"),
                    inRetry = o.optBoolean("in_retry", false), usedKit = o.optBoolean("used_kit", false),
                )
            }
        }
    }

    // —— 列表 ——
    private inner class Adapter : RecyclerView.Adapter<Adapter.VH>() {
        /**
         * Only changed on the main thread. Rows keep references to these same objects, so a flag
         * set on an item shows up in every place that reads the list.
         */
        val items = ArrayList<WrongItem>()
        inner class VH(val v: ItemWrongBinding) : RecyclerView.ViewHolder(v.root)

        override fun onCreateViewHolder(parent: ViewGroup, vt: Int): VH = VH(
            ItemWrongBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        override fun getItemCount() = items.size

        override fun onBindViewHolder(h: VH, pos: Int) {
            val item = items[pos]; val b = h.v
            b.tvStem.text = item.stem
            // The first ten characters keep the yyyy-MM-dd part of the time. Shorter strings are
            // kept whole.
            val date = item.answeredAt.take(10)
            // Blank parts are dropped so that a missing bank title or date doesn't leave a stray
            // "·" separator.
            b.tvBank.text = listOf(item.bankTitle, date, if (item.usedKit) "用了锦囊" else "")
                .filter { s -> s.isNotBlank() }.joinToString(" · ")

            // 选项：正确答案标绿，孩子选的错项标红
            b.optBox.removeAllViews()
            // The old option views are removed first, because the holder may have been used for
            // another item.
            item.options.forEachIndexed { i, opt ->
                val tv = TextView(this@WrongActivity).apply {
                    text = "${('A' + i)}.  $opt"; textSize = 12.5f; setPadding(0, dp(3), 0, dp(3))
                    setTextColor(getColor(R.color.ink2))
                    // When answer and userAnswer are the same index, the first branch wins and the
                    // option is shown as correct. An index of -1 matches no option.
                    when (i) {
                        item.answer -> { setTextColor(getColor(R.color.ok)); text = "${('A' + i)}.  $opt   ✓正确答案" }
                        item.userAnswer -> { setTextColor(getColor(R.color.danger)); text = "${('A' + i)}.  $opt   ✗选了这项" }
                    }
                }
                b.optBox.addView(tv)
            }
            // The letter is found by character arithmetic, so 2 gives C. Negative values show
            // "未作答" instead.
            b.tvYourAnswer.text = if (item.userAnswer >= 0) "孩子选了 ${'A' + item.userAnswer}" else "未作答"
            b.tvRightAnswer.text = if (item.answer >= 0) "正确答案 ${'A' + item.answer}" else "正确答案未知"

            // 复用的行可能还挂着上一条的监听，先摘掉再设勾选状态
            b.cbSel.setOnCheckedChangeListener(null)
            b.cbSel.isChecked = item.selected
            // Ticking the box changes the item itself and then refreshes the counts in the bottom
            // bar.
            b.cbSel.setOnCheckedChangeListener { _, c -> item.selected = c; updateBar() }
            b.btnRetry.text = if (item.inRetry) "已在重考队列" else "此题重考"
            // A queued row is dimmed, and its clicks do nothing because retryOne returns early.
            b.btnRetry.alpha = if (item.inRetry) 0.45f else 1f
            b.btnRetry.setOnClickListener { retryOne(item) }
        }
    }
}
