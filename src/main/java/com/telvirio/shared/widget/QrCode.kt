package com.telvirio.shared.widget

/**
 * 受控端配对二维码。二维码内容固定为 `telvirio://bind?code=NNNNNN`（NNNNNN 为 6 位配对码）。
 */
object QrCode {
    private val BIND = Regex("^telvirio://bind\\?code=(\\d{6})$")

    /** 取出 6 位配对码；不是这个格式的内容（别的二维码、位数不对）返回 null。 */
    fun parseBindCode(text: String): String? = BIND.matchEntire(text.trim())?.groupValues?.get(1)
}
