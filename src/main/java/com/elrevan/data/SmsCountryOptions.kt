/*
 * Holds a fixed list of SMS country or region names with dialing codes, and turns it into picker
 * labels and back into list indices. A selection is an index into ENTRIES. The traditional Chinese
 * and English name lists are read by that same index, so all three lists must keep one order and
 * size, which init checks. zhAt and defaultIndexForZh convert between an index and the simplified
 * name.
 */
package com.elrevan.data

import android.content.Context
import com.elrevan.AppLang

/**
 * 短信国家或地区列表；繁体与英文名称列表的**顺序与 [ENTRIES] 完全一致**。
 */
object SmsCountryOptions {

    /** 简体国名与区号（+ 为展示与发送用区号）；顺序即选择列表下标序 */
    val ENTRIES: List<Pair<String, String>> = listOf(
        "中国" to "+86",
        "中国香港" to "+852",
        "中国台湾" to "+886",
        "中国澳门" to "+853",
        "日本" to "+81",
        "韩国" to "+82",
        "印度" to "+91",
        "新加坡" to "+65",
        "马来西亚" to "+60",
        "泰国" to "+66",
        "越南" to "+84",
        "印度尼西亚" to "+62",
        "菲律宾" to "+63",
        "文莱" to "+673",
        "美国" to "+1",
        "加拿大" to "+1",
        "巴西" to "+55",
        "英国" to "+44",
        "法国" to "+33",
        "德国" to "+49",
        "意大利" to "+39",
        "西班牙" to "+34",
        "荷兰" to "+31",
        "瑞士" to "+41",
        "比利时" to "+32",
        "澳大利亚" to "+61",
    )

    /** 与 [ENTRIES] 同序的繁体中文简名。 */
    private val NAMES_ZH_HANT: List<String> = listOf(
        "中國", "中國香港", "中國台灣", "中國澳門", "日本", "韓國", "印度", "新加坡", "馬來西亞", "泰國", "越南", "印度尼西亞",
        "菲律賓", "汶萊", "美國", "加拿大", "巴西", "英國", "法國", "德國", "義大利", "西班牙", "荷蘭", "瑞士", "比利時", "澳洲",
    )

    /** 与 [ENTRIES] 同序的英文简名。 */
    private val NAMES_EN: List<String> = listOf(
        "China", "Hong Kong SAR, China", "Taiwan, China", "Macao SAR, China", "Japan", "South Korea", "India",
        "Singapore", "Malaysia", "Thailand", "Vietnam", "Indonesia",
        "Philippines", "Brunei", "United States", "Canada", "Brazil",
        "United Kingdom", "France", "Germany", "Italy", "Spain", "Netherlands",
        "Switzerland", "Belgium", "Australia",
    )

    init {
        // A size mismatch throws on first use of the object, so class initialization fails instead
        // of labels being paired with the wrong names.
        require(NAMES_EN.size == ENTRIES.size) { "SmsCountryOptions: NAMES_EN / ENTRIES 数量须一致" }
        require(NAMES_ZH_HANT.size == ENTRIES.size) { "SmsCountryOptions: NAMES_ZH_HANT / ENTRIES 数量须一致" }
    }

    /**
     * Always uses simplified names; for example, index 1 gives "中国香港 +852".
     */
    fun getDisplayLabels(): Array<String> =
        ENTRIES.map { (name, code) -> "$name $code" }.toTypedArray()

    /**
     * UI 列表展示用：英文用 [NAMES_EN]；API 语言为 zh-TW 时用 [NAMES_ZH_HANT]；否则用简体国名；格式统一为 `name +code`。
     */
    fun displayLabelsForUi(context: Context): Array<String> {
        val apiL = AppLang.apiLangOrNull(context)
        // United States and Canada share +1, so a dialing code alone cannot identify an entry and
        // the index has to be kept.
        return ENTRIES.mapIndexed { i, (zhHans, code) ->
            val cap = when {
                // English preference is checked before the API language, so English wins even when
                // that language is zh-TW.
                AppLang.isEnglishPreferred(context) -> NAMES_EN[i]
                apiL == "zh-TW" -> NAMES_ZH_HANT[i]
                else -> zhHans
            }
            "$cap $code"
        }.toTypedArray()
    }

    /** 按下标取简体国名；下标越界时夹到有效范围 */
    fun zhAt(index: Int): String = ENTRIES.getOrElse(index.coerceIn(0, ENTRIES.lastIndex)) { ENTRIES[0] }.first

    /**
     * Tries an exact trimmed match first, then the aliases 香港地区 and 台湾地区. A blank or unknown name
     * gives 0, the 中国 entry. For example, " 香港地区 " is trimmed, misses the list, maps to 中国香港 and
     * returns 1.
     */
    fun defaultIndexForZh(zh: String?): Int {
        if (zh.isNullOrBlank()) return 0
        val needle = zh.trim()
        val i = ENTRIES.indexOfFirst { it.first == needle }
        if (i >= 0) return i
        val alias = when (needle) {
            "香港地区" -> "中国香港"
            "台湾地区" -> "中国台湾"
            else -> null
        } ?: return 0
        // If an alias target were absent from ENTRIES, this lookup would still fall back to 0.
        return ENTRIES.indexOfFirst { it.first == alias }.let { if (it >= 0) it else 0 }
    }
}
