package com.telvirio.parent

import android.app.Dialog
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.telvirio.parent.databinding.ActivityHomeBinding
import com.telvirio.parent.databinding.ItemDeviceCardBinding
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Helpers of the devices / usage page tests: Home's views, its cards, the 15 s refresh, drawn shapes. */
abstract class DevRobo : Robo() {
    fun home(tab: Int = 0): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java,
        Intent(app, HomeActivity::class.java).putExtra("tab", tab)).setup().get()
    fun vb(a: HomeActivity) = ActivityHomeBinding.bind(a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
    fun cards(a: HomeActivity) = vb(a).deviceList.let { l -> (0 until l.childCount).map { ItemDeviceCardBinding.bind(l.getChildAt(it)) } }
    /** Home's 15 s auto refresh comes round once */
    fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
    fun field(d: Dialog, i: Int = 0) = d.findViewById<LinearLayout>(R.id.inputs)!!.getChildAt(i) as EditText
    fun shown(v: View) = v.visibility == View.VISIBLE

    /** Records the rounded rects (with their paint colour) and texts a view draws */
    class Rec : Canvas() {
        val rects = ArrayList<Pair<RectF, Int>>(); val texts = ArrayList<String>()
        override fun drawRoundRect(r: RectF, rx: Float, ry: Float, p: Paint) { rects += RectF(r) to p.color }
        override fun drawText(t: String, x: Float, y: Float, p: Paint) { texts += t }
    }
    fun drawn(v: View) = Rec().also { v.layout(0, 0, 480, 200); v.draw(it) }
}
