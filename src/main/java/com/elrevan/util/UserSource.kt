package com.elrevan.util

/** 客户端来源：登录/注册请求的 source 与埋点的 platform 字段。 */
object UserSource {
    const val apiValue: String = "android"
}
