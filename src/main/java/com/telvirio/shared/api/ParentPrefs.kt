package com.telvirio.shared.api

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** 家长端本地存档（SharedPreferences）：服务器地址、登录令牌、后台密码，以及跨页面记住的设备和分组。 */
class ParentPrefs(context: Context) {
    private val sp = context.applicationContext.getSharedPreferences("parent", Context.MODE_PRIVATE)

    var baseUrl by str("base_url", "http://localhost:8080")
    var accessToken by str("access_token")
    var refreshToken by str("refresh_token")
    var exitPin by str("exit_pin")
    var familyName by str("family_name")
    var phoneMask by str("phone_mask")
    /** 当前选中的设备 id，"" 表示没选 */
    var deviceId by str("device_id")
    /** 当前选中的分组 id，"" 表示没选 */
    var groupId by str("group_id")

    private fun str(key: String, def: String = "") = object : ReadWriteProperty<Any?, String> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = sp.getString(key, null) ?: def
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
            sp.edit().putString(key, value).apply()
        }
    }
}
