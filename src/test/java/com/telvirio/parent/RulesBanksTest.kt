/*
 * Drives the rules screen and the bank screens (catalog, extra banks, bank detail) under
 * Robolectric against the stub backend. Each test checks both the text on screen and what the repo
 * reads back afterwards. Data is seeded through repo and backend calls before a screen opens, and
 * the screen helpers block until the first load has rendered. Background work is awaited with
 * waitUntil, which idles the main looper between polls. Assertions that come right after a click,
 * with no wait, need the screen to react synchronously: for example a refusal toast shown before
 * any request is sent.
 */
package com.telvirio.parent

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** 规则页（J29–J31）、题库页（J32–J35），以及比例步进、平均分配、答案写法和难度分档。 */
@RunWith(RobolectricTestRunner::class)
class RulesBanksTest : Robo() {
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Direct children of the ViewGroup, in layout order.
     */
    private fun Activity.kids(id: Int) = findViewById<ViewGroup>(id).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }
    /**
     * The view itself followed by all its descendants, depth-first, parents before children.
     */
    private fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
    /** 文字正是 [t] 的 TextView */
    private fun View.find(t: String) = all(this).first { it is TextView && it.text.toString() == t }
    private fun AlertDialog.find(t: String) = window!!.decorView.find(t)
    private fun AlertDialog.ok() = findViewById<View>(R.id.btnOk)!!.performClick()
    private fun AlertDialog.input() = findViewById<ViewGroup>(R.id.inputs)!!.getChildAt(0) as EditText
    /** 等一个新弹出的对话框 */
    private fun next(old: Any?): AlertDialog { waitUntil { dialog()?.let { it !== old && it.isShowing } == true }; return dialog()!! }
    /**
     * Id of the repo's current group; throws if there is none.
     */
    private fun group() = repo.currentGroup()!!.getString("id")
    /**
     * Adds banks through the repo, bypassing the UI, so the screen opened afterwards loads them.
     */
    private fun addBanks(vararg ids: String) = group().let { g -> ids.forEach { repo.addGroupBank(g, it) } }
    /**
     * Builds bank_ratio entries as {"id", "percent"} objects, in the order given.
     */
    private fun ratio(vararg p: Pair<String, Int>) = JSONArray(p.map { JSONObject().put("id", it.first).put("percent", it.second) })

    // ─── 规则页 ───
    private fun rules(): Activity = Robolectric.buildActivity(RulesActivity::class.java).setup().get()
        .also { a -> waitUntil { a.text(R.id.btnSave) == "保存并下发" } }
    /**
     * Child 2 of each ratio row holds the percent label.
     */
    private fun ratios(a: Activity) = a.kids(R.id.ratioRows).map { ((it as ViewGroup).getChildAt(2) as TextView).text.toString() }
    /** 第 i 行的 −（k=3）或 +（k=4） */
    private fun step(a: Activity, i: Int, k: Int) = (a.kids(R.id.ratioRows)[i] as ViewGroup).getChildAt(k).performClick()

    @Test fun rulesSave() {  // J29
        val tv = signInWithTv()
        addBanks("b-math-1a", "b-chinese-1a", "b-english-1a")
        val a = rules()
        // 三本都是 0%：平均分，余数给前面的
        assertEquals(listOf("34%", "33%", "33%"), ratios(a))
        // Preset 2 sets a 30-minute interval.
        a.kids(R.id.presetRow)[2].performClick()
        assertEquals("30", a.text(R.id.tvInterval))
        a.kids(R.id.presetRow)[3].performClick()  // 自定义
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<NumberPicker>(R.id.npHour).value = 1
        sheet.findViewById<NumberPicker>(R.id.npMin).value = 30
        sheet.findViewById<NumberPicker>(R.id.npSec).value = 1
        sheet.findViewById<View>(R.id.btnOk).performClick()
        assertEquals("91", a.text(R.id.tvInterval))  // 1:30:01 进位成 91 分
        // 91 dropping to 86 shows the minus button steps by 5 minutes here.
        a.click(R.id.btnMinusInterval); a.click(R.id.btnPlusCount); a.click(R.id.btnMinusAppend)
        a.click(R.id.rowPauseMedia); a.click(R.id.rowStack)
        assertEquals(listOf("86", "3", "0", "已关闭", "已开启"),
            listOf(R.id.tvInterval, R.id.tvCount, R.id.tvAppend, R.id.tvPauseMedia, R.id.tvStack).map { a.text(it) })
        // 34 + 5 = 39 and 33 − 5 = 28, so the total stays 100.
        step(a, 0, 4)  // 数学 +5，最多的语文（并列取前）让出 5
        assertEquals(listOf("39%", "28%", "33%"), ratios(a))
        assertEquals("合计 100%", a.text(R.id.tvRatioSum))
        a.click(R.id.btnSave)
        waitUntil { a.isFinishing }
        assertEquals("已下发，设备 15 秒内生效", toast())
        val p = repo.policy(tv).getJSONObject("policy")
        // One save on top of the loaded policy brings the version to 2.
        assertEquals(listOf(86, 3, 0, 2), listOf("interval_min", "question_count", "extra_on_wrong", "version").map { p.getInt(it) })
        assertEquals(listOf(false, true), listOf(p.getBoolean("pause_media"), p.getBoolean("stack_unfinished")))
        val r = p.getJSONArray("bank_ratio")
        assertEquals(listOf(39, 28, 33), (0 until r.length()).map { r.getJSONObject(it).getInt("percent") })
    }

    @Test fun staleSaveReloads() {  // J29: version_conflict 重新加载；合计不是 100 不让存
        val tv = signInWithTv()
        addBanks("b-math-1a", "b-chinese-1a")
        val a = rules()
        // 屏幕背后别人改了规则（版本 1 → 2），比例合计只有 90
        repo.putPolicy(tv, JSONObject().put("base_version", 1).put("interval_min", 45)
            .put("bank_ratio", ratio("b-math-1a" to 60, "b-chinese-1a" to 30)))
        // This edit is made on a screen that loaded version 1 while the server is now at version
        // 2, so the save sends a stale base version.
        a.click(R.id.btnPlusCount)
        a.click(R.id.btnSave)
        // A reload shows 45, the interval written behind the screen's back.
        waitUntil { a.text(R.id.tvInterval) == "45" }
        assertEquals("有人刚改过，已重新加载最新策略，请再点一次保存", toast())
        assertEquals("2", a.text(R.id.tvCount))
        assertEquals(listOf("60%", "30%"), ratios(a))
        assertEquals("合计 90%", a.text(R.id.tvRatioSum))
        a.click(R.id.btnSave)
        // The toast is read without waiting: the sum check refuses the save before any request is
        // made.
        assertEquals("题库比例合计需为 100%（当前 90%）", toast())
        assertFalse(a.isFinishing)
        // Version is still 2, so the refused save changed nothing on the server.
        assertEquals(2, repo.policy(tv).getJSONObject("policy").getInt("version"))
    }

    @Test fun ratioStepKeepsTotal() {  // RulesActivity.shift
        val tv = signInWithTv()
        addBanks("b-math-1a", "b-chinese-1a", "b-english-1a")
        repo.putPolicy(tv, JSONObject().put("base_version", 1)
            .put("bank_ratio", ratio("b-math-1a" to 1, "b-chinese-1a" to 97, "b-english-1a" to 2)))
        val a = rules()
        step(a, 1, 4)  // 语文 +5 封顶 100（+3），最多的英语只有 2 补不出：不动
        assertEquals(listOf("1%", "97%", "2%"), ratios(a))
        step(a, 0, 3)  // 数学 −5 到 0 为止（−1），语文补 1，数学行消失
        assertEquals(listOf("98%", "2%"), ratios(a))
        // Once the math row is gone, index 1 is English: 2 + 5 = 7, and Chinese 98 − 5 = 93.
        step(a, 1, 4)  // 英语 +5，语文让 5
        assertEquals(listOf("93%", "7%"), ratios(a))
        assertEquals("合计 100%", a.text(R.id.tvRatioSum))
    }

    @Test fun ratioStepBySameCodeBanks() {  // RulesActivity.shift：同一学科代码的两本库各调各的
        val tv = signInWithTv()
        backend.addBank(JSONObject().put("id", "m2").put("code", "math").put("subject", "数学").put("questions", JSONArray()))
        addBanks("b-math-1a", "m2", "b-chinese-1a")
        repo.putPolicy(tv, JSONObject().put("base_version", 1)
            .put("bank_ratio", ratio("b-math-1a" to 50, "m2" to 30, "b-chinese-1a" to 20)))
        val a = rules()
        step(a, 0, 4)  // 数学上册 +5，比例最高的另一本（m2）让 5
        // Chinese at 20 is untouched: only the other math bank gives up the 5.
        assertEquals(listOf("55%", "25%", "20%"), ratios(a))
    }

    @Test fun pushKits() {  // J30
        signInWithTv()
        val a = rules()
        assertEquals("现有小锦囊0个", a.text(R.id.tvKitLeft))
        a.click(R.id.btnKitMinus)  // 不低于 0
        repeat(3) { a.click(R.id.btnKitPlus) }
        a.click(R.id.btnKitMinus)
        // The first minus is clamped at 0, then three pluses and one minus leave 2.
        assertEquals("2", a.text(R.id.tvKitCount))
        a.click(R.id.btnKitSend)
        waitUntil { toast() == "已下发 2 个" }
        // single() also asserts that exactly one device is bound.
        assertEquals(2, repo.refreshDevices().single().kitsLeft)
    }

    @Test fun switchGroupOnRules() {  // J31
        val tv = signInWithTv()
        val g2 = repo.createGroup("老二", null, null).getJSONObject("group").getString("id")
        repo.putPolicy(tv, JSONObject().put("base_version", 1).put("group_id", g2).put("interval_min", 30))
        val a = rules()
        // The screen opens on the repo's current group and shows its interval, 15, rather than the
        // 30 stored with group g2.
        assertEquals(listOf("我的孩子 ▾", "15"), listOf(a.text(R.id.tvGroup), a.text(R.id.tvInterval)))
        a.click(R.id.tvGroup)
        val d = next(null)
        d.find("我的孩子    当前")
        d.find("老二").performClick()
        waitUntil { a.text(R.id.tvGroup) == "老二 ▾" }
        // After switching to g2, the screen reloads and shows that group's 30.
        assertEquals("30", a.text(R.id.tvInterval))
    }

    // ─── 题库页 ───
    private fun banks(): Activity = Robolectric.buildActivity(BankActivity::class.java).setup().get()
        .also { a -> waitUntil { a.text(R.id.tvHint).startsWith("共") } }
    /**
     * The first row whose texts include the title anywhere in it.
     */
    private fun row(a: Activity, title: String) = a.kids(R.id.bankList).first { title in texts(it) }
    private fun pick(a: Activity, title: String) = row(a, title).findViewById<TextView>(R.id.tvPick)
    /**
     * Polls the first group's bank_count through the repo, so each toggle is confirmed on the
     * server and not just on screen.
     */
    private fun bankCount(n: Int) = waitUntil { repo.groups().getJSONObject(0).getInt("bank_count") == n }

    @Test fun bankCatalog() {  // J32
        signInWithTv()
        // The controller is kept so the activity can be paused, stopped and destroyed at the end.
        val c = Robolectric.buildActivity(BankActivity::class.java).setup()
        val a = c.get().also { a -> waitUntil { a.text(R.id.tvHint).startsWith("共") } }
        fun chips(id: Int) = texts(a.findViewById(id))
        fun titles() = a.kids(R.id.bankList).map { it.findViewById<TextView>(R.id.tvTitle).text.toString() }
        assertEquals(listOf("小学", "初中", "一年级", "二年级", "上学期", "下学期"),
            chips(R.id.stageChips) + chips(R.id.gradeChips) + chips(R.id.termChips))
        assertEquals(listOf("一年级数学上册", "一年级语文上册", "一年级英语上册"), titles())
        a.kids(R.id.termChips)[1].performClick()
        assertEquals(listOf("一年级数学下册"), titles())
        a.kids(R.id.stageChips)[1].performClick()
        assertEquals(listOf("七年级", "七年级数学上册"), chips(R.id.gradeChips) + titles())
        a.kids(R.id.stageChips)[0].performClick()
        pick(a, "一年级数学上册").performClick(); bankCount(1)
        pick(a, "一年级语文上册").performClick(); bankCount(2)
        waitUntil { pick(a, "一年级语文上册").text == "已选" }
        assertEquals("题库池 · 已选 2 本", a.text(R.id.tvPoolTitle))
        // The pool box lists a header with the count, then one removable entry per chosen bank.
        assertEquals(listOf("学科题库（2）", "一年级数学上册  ×", "一年级语文上册  ×"), texts(a.findViewById(R.id.poolBox)))
        a.findViewById<View>(R.id.poolBox).find("一年级语文上册  ×").performClick(); bankCount(1)
        waitUntil { pick(a, "一年级语文上册").text == "未选" }
        a.click(R.id.btnPoolClear)
        // Clearing the pool asks for confirmation; the positive button empties it.
        next(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); bankCount(0)
        waitUntil { a.text(R.id.tvPoolTitle) == "题库池 · 还没选题库" }
        pick(a, "一年级数学上册").performClick()
        c.pause().stop().destroy()  // 回包之前就离开：投递回来的 load() 不再上关掉的线程
        // Waits for the activity's io executor, then runs whatever it posted back. The request
        // from the last pick therefore completes after destroy, and the test passes only if that
        // posted work doesn't throw.
        drainAfterDestroy(a)
    }

    @Test fun groupCapOf60() {  // BankActivity.toggleGroup：满 60 不让加，移出照样可以
        signInWithTv()
        val g = group()
        // Sixty banks are added through the repo, so the group is already at the cap when the
        // screen opens.
        for (i in 1..60) {
            backend.addBank(JSONObject().put("id", "n$i").put("title", "库$i").put("stage", "小学").put("grade", "一年级")
                .put("term", "上").put("questions", JSONArray()))
            repo.addGroupBank(g, "n$i")
        }
        val a = banks()
        pick(a, "一年级数学上册").performClick()
        // Read with no wait: the add is refused locally and the row stays unselected.
        assertEquals("一个分组最多 60 个题库", toast())
        assertEquals("未选", pick(a, "一年级数学上册").text)
        // Removing still works at the cap: 60 goes down to 59.
        pick(a, "库1").performClick(); bankCount(59)
    }

    @Test fun groups() {  // J33
        signInWithTv()
        val a = banks()
        a.click(R.id.tvGroup)
        var d = next(null)
        d.ok()  // 新建分组
        // next(d) waits for the name-entry dialog that replaces the group list.
        d = next(d)
        d.ok()
        // An empty name shows an inline error and keeps the dialog open.
        assertEquals("名字不能为空", d.findViewById<TextView>(R.id.tvError)!!.text.toString())
        d.input().setText("老二")
        d.ok()
        waitUntil { a.text(R.id.tvGroup) == "老二 ▾" }
        a.click(R.id.tvGroup); d = next(d)  // 切换
        (d.find("我的孩子").parent as View).performClick()
        waitUntil { a.text(R.id.tvGroup) == "我的孩子 ▾" }
        a.click(R.id.tvGroup); d = next(d)  // 长按 → 改名
        (d.find("老二").parent as View).performLongClick()
        var items = next(d)
        // Item 0 of the long-press menu is rename, and its dialog opens pre-filled with the old
        // name.
        items.listView.performItemClick(null, 0, 0)
        d = next(items)
        val et = d.input()
        assertEquals("老二", et.text.toString())
        et.setText("小宝")
        d.ok()
        waitUntil { !d.isShowing }
        a.click(R.id.tvGroup); d = next(d)  // 长按 → 删除
        (d.find("小宝").parent as View).performLongClick()
        items = next(d)
        // Item 1 of the long-press menu is delete, which asks for confirmation first.
        items.listView.performItemClick(null, 1, 1)
        d = next(items)
        d.find("删除「小宝」？")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { repo.groups().length() == 1 }
        // With the group gone, the screen falls back to the remaining group.
        assertEquals("我的孩子 ▾", a.text(R.id.tvGroup))
    }

    @Test fun extraBanks() {  // J34
        signInWithTv()
        addBanks("x-safety")
        val b = banks()
        b.click(R.id.btnAddExtra)
        // Starts the extra-bank screen with the intent that BankActivity launched, taken from its
        // shadow.
        val a = Robolectric.buildActivity(ExtraBankActivity::class.java, shadowOf(b).nextStartedActivity).setup().get()
        // x-safety is already in the group, so the screen starts with one pick.
        waitUntil { a.text(R.id.tvPicked) == "已选 1" }
        fun card(t: String) = a.findViewById<View>(R.id.grid).find(t).parent as View
        // This turns safety off and oral arithmetic on: two changes, as the later toast reports.
        card("安全常识").performClick(); card("口算练习").performClick()
        a.click(R.id.btnBack)  // 有改动：先问
        next(null).find("放弃这次选择？")
        // Answering no to the discard prompt keeps the screen open with its edits.
        dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertFalse(a.isFinishing)
        a.click(R.id.btnSave)
        waitUntil { a.isFinishing }
        assertEquals("已保存，2 个库有变动", toast())
        val x = repo.catalog(group()).getJSONArray("extra")
        // Only x-oral is left in the group after the save.
        assertEquals(listOf("x-oral"), (0 until x.length()).map { x.getJSONObject(it) }.filter { it.getBoolean("in_group") }.map { it.getString("id") })
    }

    private fun stems(a: Activity) = a.kids(R.id.questionList).map { it.findViewById<TextView>(R.id.tvStem).text.toString() }
    /**
     * Clicks the i-th chip in the given chip row.
     */
    private fun chip(a: Activity, id: Int, i: Int) = a.kids(id)[i].performClick()

    @Test fun bankDetail() {  // J35
        val tv = signInWithTv()
        // One reported answer makes q-m1a-1 count as answered in the stats and in the range
        // filter.
        backend.reportAnswer(tv, "q-m1a-1", 1)
        val b = banks()
        row(b, "一年级数学上册").performClick()
        val a = Robolectric.buildActivity(BankDetailActivity::class.java, shadowOf(b).nextStartedActivity).setup().get()
        waitUntil { a.text(R.id.tvStat).startsWith("共") }
        assertEquals("共 4 道题 · 已答 1 道 · 当前可出 4 道\n适用 小学一年级 · 上学期 · 数学 · 6-7 岁", a.text(R.id.tvStat))
        val (add, cmp, judge, even) = listOf("3 + 4 = ?", "9 - 5 = ?", "10 比 8 大。", "下面哪些数是双数？")
        // The default sort, chip 0, is by difficulty.
        assertEquals(listOf(add, judge, cmp, even), stems(a))  // 按难度
        chip(a, R.id.sortChips, 1)
        assertEquals(listOf(judge, even, add, cmp), stems(a))  // 按题型
        chip(a, R.id.sortChips, 2)
        assertEquals(listOf(judge, cmp, even, add), stems(a))  // 未答在前
        chip(a, R.id.rangeChips, 2)
        // The add question is the answered one: it sorts last under unanswered-first, and it is
        // the only question in range chip 2.
        assertEquals(listOf(add), stems(a))
        chip(a, R.id.rangeChips, 1)
        chip(a, R.id.typeChips, 3)
        assertEquals(listOf(judge), stems(a))
        chip(a, R.id.typeChips, 0); chip(a, R.id.diffChips, 2)
        assertEquals(listOf(even), stems(a))
        chip(a, R.id.diffChips, 0)
        a.findViewById<EditText>(R.id.etSearch).setText("双数")
        assertEquals(listOf(even), stems(a))
        // With the search active, None clears only the visible question, so the count goes from 4
        // to 3 picked.
        a.click(R.id.btnNone)
        assertEquals("已选 3 / 4 道", a.text(R.id.tvPicked))
        a.findViewById<EditText>(R.id.etSearch).setText("")
        chip(a, R.id.rangeChips, 0); a.click(R.id.btnNone)
        assertEquals("已选 0 / 4 道", a.text(R.id.tvPicked))
        // Saving with nothing picked is refused with a toast, before any request.
        a.click(R.id.btnSave)
        assertEquals("至少留一道题，不然这本库出不了题", toast())
        // All picks only the three questions visible under range chip 1.
        chip(a, R.id.rangeChips, 1); a.click(R.id.btnAll)
        assertEquals("已选 3 / 4 道", a.text(R.id.tvPicked))
        a.click(R.id.btnSave)
        waitUntil { a.isFinishing }
        assertEquals("已保存：可出 3 道", toast())
        // The saved selection is read back from the server as selected_count.
        assertEquals(3, repo.bankDetail("b-math-1a").getInt("selected_count"))
    }

    @Test fun answerShapesAndBands() {  // BankDetailActivity.answerIndexes 与难度分档
        signInWithTv()
        // Covers the answer shapes the detail screen accepts: a plain index, an index object, a
        // numeric string, an indexes list, a list with junk entries, and a non-numeric string.
        backend.addBank(JSONObject("""{"id":"t","title":"测","questions":[
            {"id":"a","stem":"a","answer":1,"difficulty":1},{"id":"b","stem":"b","answer":{"index":2},"difficulty":3},
            {"id":"c","stem":"c","answer":"2"},{"id":"d","stem":"d","answer":{"indexes":[0,2]},"difficulty":4},
            {"id":"e","stem":"e","answer":[1,-1,"x"],"difficulty":5},{"id":"f","stem":"f","answer":"x","difficulty":0}]}"""))
        val a = Robolectric.buildActivity(BankDetailActivity::class.java,
            Intent(app, BankDetailActivity::class.java).putExtra("bank_id", "t")).setup().get()
        waitUntil { a.text(R.id.tvStat).startsWith("共") }
        val tags = a.kids(R.id.questionList).map { listOf(R.id.tvStem, R.id.tvTags).joinToString(" ") { i -> it.findViewById<TextView>(i).text } }
        // Traced: 1 gives B, {"index":2} gives C, "2" gives C, and [0,2] gives A/C. In [1,-1,"x"]
        // only 1 counts, giving B. "x" gives no answer text. Difficulties 0, 1 and none share the
        // first band, 3 is the middle band, and 4 and 5 the top one. Difficulty 0 sorts first.
        assertEquals(listOf("f 单选 · 简易 · 未答", "a 单选 · 简易 · 未答 · 正确答案 B", "c 单选 · 简易 · 未答 · 正确答案 C",
            "b 单选 · 中等 · 未答 · 正确答案 C", "d 单选 · 较难 · 未答 · 正确答案 A/C", "e 单选 · 较难 · 未答 · 正确答案 B"), tags)
        val bands = (1..3).map { chip(a, R.id.diffChips, it); stems(a) }
        // Difficulty chips 1 to 3 each filter to one of those three bands.
        assertEquals(listOf(listOf("f", "a", "c"), listOf("b"), listOf("d", "e")), bands)
    }
}
