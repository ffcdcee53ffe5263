package com.telvirio.shared.api

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/**
 * 家长端 HTTP JSON 客户端：地址取 prefs.baseUrl，带 Bearer 访问令牌。
 * 出错统一成 ApiError：服务端 {"error":{"code","message"}}、网络不通、回包看不懂都算。
 * 401 时用刷新令牌换一次新令牌再重试；换不到就清掉令牌，提示重新登录。
 */
class ParentApi(private val prefs: ParentPrefs) {

    fun me(): JSONObject = call("GET", "/me")

    fun get(path: String) = call("GET", path)
    fun post(path: String, body: JSONObject = JSONObject()) = call("POST", path, body)
    fun put(path: String, body: JSONObject) = call("PUT", path, body)
    fun delete(path: String) = call("DELETE", path)

    fun call(method: String, path: String, body: JSONObject? = null): JSONObject {
        var (status, o) = send(method, path, body)
        // 登录类接口自己的 401 不算掉线
        if (status == 401 && !path.startsWith("/auth/")) {
            if (refresh()) send(method, path, body).let { status = it.first; o = it.second }
            if (status == 401) {
                prefs.accessToken = ""; prefs.refreshToken = ""
                throw ApiError("unauthorized", "登录已失效，请重新登录")
            }
        }
        if (status >= 400) {
            val e = o.optJSONObject("error")
            throw ApiError(e?.optString("code").orEmpty().ifBlank { "http_$status" },
                e?.optString("message").orEmpty().ifBlank { "服务器出错（$status）" })
        }
        return o
    }

    /** 用刷新令牌换新令牌，成功就存起来 */
    private fun refresh(): Boolean {
        val rt = prefs.refreshToken
        if (rt.isBlank()) return false
        val (status, o) = send("POST", "/auth/refresh", JSONObject().put("refresh_token", rt))
        if (status != 200 || o.optString("access_token").isBlank()) return false
        prefs.accessToken = o.optString("access_token")
        prefs.refreshToken = o.optString("refresh_token", rt)
        return true
    }

    private fun send(method: String, path: String, body: JSONObject?): Pair<Int, JSONObject> {
        try {
            val c = URL(prefs.baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
            c.requestMethod = method
            c.connectTimeout = 8000
            c.readTimeout = 15000
            c.setRequestProperty("Accept", "application/json")
            val token = prefs.accessToken
            if (token.isNotBlank()) c.setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                c.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val status = c.responseCode
            val text = (if (status >= 400) c.errorStream else c.inputStream)
                ?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            c.disconnect()
            return status to (if (text.isBlank()) JSONObject() else JSONObject(text))
        } catch (e: IOException) {
            throw ApiError("network", "网络连接失败，检查网络或服务器地址")
        } catch (e: JSONException) {
            throw ApiError("bad_response", "服务器返回的数据看不懂")
        }
    }
}
