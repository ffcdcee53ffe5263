package com.telvirio.shared.api

/** 服务端或网络出错：code 供界面分支（如 ticket_invalid、version_conflict），message 直接给人看。 */
class ApiError(val code: String, override val message: String) : Exception(message)
