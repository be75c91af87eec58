/*
 * Converts Chinese zodiac animal and star-sign strings from iztro into English names when the UI
 * is English; otherwise it returns the input unchanged. Each function trims the input, tries an
 * exact map lookup, and then scans the map for a Chinese name contained in the string. If nothing
 * matches, it returns the trimmed input.
 */
package com.elrevan.data

/**
 * iztro 中文 display 值（十二生肖、星座）→ 英文。
 */
object IztroZhMetadataEn {

  private val ZODIAC_CN_TO_EN = mapOf(
    "鼠" to "Rat", "牛" to "Ox", "虎" to "Tiger", "兔" to "Rabbit",
    "龙" to "Dragon", "蛇" to "Snake", "马" to "Horse", "羊" to "Goat",
    "猴" to "Monkey", "鸡" to "Rooster", "狗" to "Dog", "猪" to "Pig"
  )

  /** 星座中文名 → 英文；显示名较长时用后缀/包含匹配 */
  private val SIGN_CN_TO_EN = mapOf(
    "白羊座" to "Aries", "金牛座" to "Taurus", "双子座" to "Gemini",
    "巨蟹座" to "Cancer", "狮子座" to "Leo", "处女座" to "Virgo",
    "天秤座" to "Libra", "天蝎座" to "Scorpio", "射手座" to "Sagittarius",
    "摩羯座" to "Capricorn", "水瓶座" to "Aquarius", "双鱼座" to "Pisces"
  )

  fun zodiacDisplay(zhStored: String, useEnglishUi: Boolean): String {
    if (!useEnglishUi) return zhStored
    val s = zhStored.trim()
    if (s.isEmpty()) return s
    if (s.length == 1) ZODIAC_CN_TO_EN[s]?.let { return it }
    ZODIAC_CN_TO_EN[s]?.let { return it }
    // mapOf keeps insertion order, so the first listed animal found inside the string wins; for
    // example "属鼠" gives "Rat".
    for ((cn, en) in ZODIAC_CN_TO_EN) {
      if (s.contains(cn)) return en
    }
    return s
  }

  fun signDisplay(zhStored: String, useEnglishUi: Boolean): String {
    if (!useEnglishUi) return zhStored
    val s = zhStored.trim()
    if (s.isEmpty()) return s
    SIGN_CN_TO_EN[s]?.let { return it }
    for ((cn, en) in SIGN_CN_TO_EN) {
      if (s.endsWith(cn) || s.contains(cn)) return en
    }
    if (SIGN_CN_TO_EN.values.any { s.equals(it, ignoreCase = true) }) return s
    return s
  }
}
