/*
 * Pairs this parent phone with a new, not-yet-bound device, using either a 6-digit code typed by
 * hand or a QR code scanned with the camera. Both paths end in bind, which disables the pair
 * button, runs ParentRepo.bind on a single background thread, and then returns to the UI thread to
 * close the screen on success or show a mapped error message. Scanning first checks the camera
 * permission and asks for it only when it is missing.
 */
package com.telvirio.parent

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.telvirio.parent.databinding.ActivityAddDeviceBinding
import com.telvirio.shared.api.ApiError
import com.telvirio.shared.widget.QrCode
import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 添加设备:家长手机给「还没绑定的新设备」扫码 / 输码配对。
 */
class AddDeviceActivity : AppCompatActivity() {

    private lateinit var viewBinding: ActivityAddDeviceBinding
    private lateinit var repo: ParentRepo
    /**
     * A single daemon thread named "bind" runs bind requests one after another, so this executor
     * never keeps the process alive by itself.
     */
    private val io: ExecutorService = Executors.newSingleThreadExecutor { r -> Thread(r, "bind").apply { isDaemon = true } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityAddDeviceBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        repo = ParentRepo.get(this)

        viewBinding.btnBack.setOnClickListener { finish() }
        viewBinding.btnScan.setOnClickListener { ensureCameraThenScan() }
        viewBinding.btnPair.setOnClickListener {
            // Non-digits are stripped before the length check, so "123 456" becomes "123456" and
            // passes, while "12345" fails.
            val code = viewBinding.etCode.text.toString().filter(Char::isDigit)
            if (code.length != 6) { error("配对码是 6 位数字"); return@setOnClickListener }
            bind(code)
        }
    }

    /**
     * Both launchers are registered in field initializers, which run during construction, before
     * the activity is started, as the Activity Result API requires.
     */
    private val scanLauncher = registerForActivityResult(ScanContract()) { result ->
        val text = result.contents
        // A null result is how the scan contract reports that the user backed out without scanning
        // anything.
        if (text == null) { viewBinding.tvScanHint.text = "已取消"; return@registerForActivityResult }
        val code = QrCode.parseBindCode(text)
        if (code == null) {
            viewBinding.tvScanHint.text = "这个码不是电视盾的配对码"
            return@registerForActivityResult
        }
        viewBinding.etCode.setText(code)
        viewBinding.tvScanHint.text = "已识别：$code"
        bind(code)
    }

    private val permLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) launchScan() else viewBinding.tvScanHint.text = "没有相机权限，请用下面的手动输入"
    }

    private fun ensureCameraThenScan() {
        val granted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        if (granted) launchScan() else permLauncher.launch(Manifest.permission.CAMERA)
    }

    private fun launchScan() {
        val opts = ScanOptions().apply {
            setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            setPrompt("把受控端上的二维码放进框里")
            setBeepEnabled(false)
            setOrientationLocked(false)
            setCaptureActivity(CaptureActivity::class.java)
        }
        scanLauncher.launch(opts)
    }

    private fun bind(code: String) {
        viewBinding.btnPair.isEnabled = false
        viewBinding.btnPair.text = "绑定中…"
        viewBinding.tvError.visibility = View.GONE
        // A blank or whitespace-only name is sent as null rather than as an empty string.
        val name = viewBinding.etName.text.toString().trim().ifBlank { null }
        io.execute {
            try {
                val d = repo.bind(code, name)
                // View updates must happen on the main thread, so both outcomes are posted back
                // with runOnUiThread.
                runOnUiThread {
                    viewBinding.btnPair.isEnabled = true
                    viewBinding.btnPair.text = "绑定这台设备"
                    Toast.makeText(this, "已绑定「${d.name}」，7 天试用已开通", Toast.LENGTH_LONG).show()
                    finish()
                }
            } catch (e: ApiError) {
                runOnUiThread {
                    viewBinding.btnPair.isEnabled = true
                    viewBinding.btnPair.text = "绑定这台设备"
                    // Known server error codes get specific hints. Any other code falls back to
                    // the exception's own message, which may be null, and error accepts a nullable
                    // String.
                    val msg = when (e.code) {
                        "device_bound_elsewhere" -> "这台设备已经绑定到别的家庭了"
                        "ticket_invalid" -> "配对码无效或已过期，请在受控端点「换一个码」"
                        "bad_code" -> "配对码要是 6 位数字"
                        else -> e.message
                    }
                    error(msg)
                }
            }
        }
    }

    private fun error(msg: String?) { viewBinding.tvError.text = msg; viewBinding.tvError.visibility = View.VISIBLE }

    /**
     * Shutdown stops new tasks from being accepted but does not interrupt a bind that is already
     * running.
     */
    override fun onDestroy() { io.shutdown(); super.onDestroy() }
}
