package com.elrevan

/** 版本配置。 */
object AppConfig {
    /** 国内版（china 渠道） */
    val IS_DOMESTIC_VERSION: Boolean = BuildConfig.FLAVOR == "china"
}
