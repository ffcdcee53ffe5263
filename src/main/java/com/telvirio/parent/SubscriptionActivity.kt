/*
 * A screen for buying one more month for the repo's current device. On create, one background
 * thread loads the devices and billing, then re-enables the pay button and shows the price and end
 * date. Tapping pay creates an order with checkout, settles it at once with devPay, refreshes the
 * devices and redraws. The wx flag picks the payment channel. The paying flag and the disabled
 * button keep a single payment in progress at a time. Every UI change is posted back with
 * runOnUiThread.
 */
package com.telvirio.parent

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.telvirio.parent.databinding.ActivitySubscriptionBinding
import com.telvirio.shared.api.ApiError
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * 订阅：为当前设备购买/续费。价格随设备档位（档位 1 为 19.9，其余 10）。选支付渠道 → 创建订单
 * → 模拟支付直接生效。
 */
class SubscriptionActivity : AppCompatActivity() {

    private lateinit var b: ActivitySubscriptionBinding
    private lateinit var repo: ParentRepo
    /**
     * A single thread runs load and pay strictly in the order they are submitted; it is shut down
     * in onDestroy.
     */
    private val io = Executors.newSingleThreadExecutor { r -> Thread(r, "sub").apply { isDaemon = true } }
    /**
     * true means "wechat" and false means "alipay" when the order is created.
     */
    private var wx = true
    /**
     * Blocks repeat taps. It is set in pay and cleared only on the UI thread after the request
     * ends.
     */
    private var paying = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivitySubscriptionBinding.inflate(layoutInflater)
        setContentView(b.root)
        repo = ParentRepo.get(this)
        b.btnBack.setOnClickListener { finish() }
        b.payWx.setOnClickListener { select(true) }
        b.payAli.setOnClickListener { select(false) }
        b.btnPay.setOnClickListener { pay() }
        // Stays disabled until load finishes, so pay cannot run before the devices are fetched.
        b.btnPay.isEnabled = false
        load()
    }

    private fun load() {
        io.execute {
            repo.ensureDevices()
            // If billing fails it becomes null, so the price still shows; only the family total is
            // left out.
            val billing = runCatching { repo.billing() }.getOrNull()
            runOnUiThread { b.btnPay.isEnabled = true; render(billing) }
        }
    }

    private fun render(billing: JSONObject?) {
        val dev = repo.current
        if (dev == null) {
            b.tvSubDevice.text = "还没有设备"
            b.tvSubPrice.text = "¥19.9"
            b.tvSubEnd.text = "—"
            b.btnPay.text = "先添加设备"
            b.btnPay.isEnabled = false
            return
        }
        // For example, tier 1 gives 1990 cents, shown as "¥19.9"; any other tier gives 1000, shown
        // as "¥10.0".
        val price = monthCent(dev)
        b.tvSubDevice.text = dev.name
        b.tvSubPrice.text = "¥%.1f".format(price / 100.0)
        b.tvSubEnd.text = ParentRepo.dateText(dev.periodEnd)
        b.btnPay.text = "支付 ¥%.1f".format(price / 100.0)
        // A missing or zero monthly_cent adds no family total; 2990 would add ¥29.9.
        val cent = billing?.optInt("monthly_cent", 0) ?: 0
        b.tvPayNote.text = "没有接入微信/支付宝商户号，点支付走服务端「模拟支付」：订单真实入库、权益真实生效。" +
             if (cent > 0) "当前家庭每月合计 ¥%.1f".format(cent / 100.0) else ""
    }

    private fun pay() {
        if (paying) return
        // toast returns Unit, so this shows the message and leaves pay in one step.
        val dev = repo.current ?: return toast("先添加设备")
        paying = true; b.btnPay.isEnabled = false; b.btnPay.text = "支付中…"
        val channel = if (wx) "wechat" else "alipay"
        io.execute {
            try {
                val orderId = repo.checkout(dev.id, 1, channel).optString("order_id")
                val paid = repo.devPay(orderId).optString("period_end")
                // A failed refresh is ignored so a finished payment still reports success; render
                // then reads repo.current again.
                runCatching { repo.refreshDevices() }
                runOnUiThread {
                    paying = false; b.btnPay.isEnabled = true
                    toast("支付成功，有效期至 ${ParentRepo.dateText(paid)}")
                    // render resets the button text, and the next line replaces it.
                    render(null)
                    b.btnPay.text = "已支付，再买一个月"
                }
            } catch (e: ApiError) {
                val msg = payMessage(e)
                // render(null) puts back the normal "支付" label before the error toast appears.
                runOnUiThread { paying = false; b.btnPay.isEnabled = true; render(null); toast(msg) }
            }
        }
    }

    private fun select(isWx: Boolean) {
        wx = isWx
        // The two cards and two radio dots swap backgrounds so only one channel looks selected.
        b.payWx.setBackgroundResource(if (wx) R.drawable.bg_card_sel else R.drawable.bg_card)
        b.payAli.setBackgroundResource(if (wx) R.drawable.bg_card else R.drawable.bg_card_sel)
        b.radioWx.setBackgroundResource(if (wx) R.drawable.bg_radio_on else R.drawable.bg_radio_off)
        b.radioAli.setBackgroundResource(if (wx) R.drawable.bg_radio_off else R.drawable.bg_radio_on)
    }

    private fun toast(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()

    override fun onDestroy() { io.shutdown(); super.onDestroy() }

    companion object {
        /** Monthly price in cents: tier 1 is 1990, any other tier 1000. */
        fun monthCent(d: DeviceCard) = if (d.tier == 1) 1990 else 1000

        /**
         * Unknown codes fall back to the exception message, or an empty string when there is none.
         */
        fun payMessage(e: ApiError) = when (e.code) {
            "dev_only" -> "服务端已关闭模拟支付，需要接真实商户号"
            "order_not_found" -> "订单不存在，重试一次"
            "already_paid" -> "这笔订单已经支付过了"
            else -> e.message.orEmpty()
        }
    }
}
