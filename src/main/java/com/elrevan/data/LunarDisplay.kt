/*
 * Normalizes solar dates to YYYY-MM-DD, maps clock times to the twelve two-hour Chinese time
 * slots, and renders lunar YYYY-M-D dates as Chinese numerals or zero-padded digits. The three
 * public functions are stateless and independent of each other. The lunar formatter builds its
 * text from private year, month and day helpers. Unusable input gives an empty string from the
 * first two functions. The lunar formatter instead returns the trimmed original, or an empty
 * string when the input is blank.
 */
package com.elrevan.data

import java.util.Locale

/** 农历月/日、时辰显示工具 */
object LunarDisplay {

  /**
   * 将公历日期规范为 YYYY-MM-DD。
   * 若无法从输入中得到合法公历日期，返回空串；不要返回农历/八字等中文串。
   */
  fun formatSolarYmd(solar: String): String {
    if (solar.isBlank()) return ""
    val raw = solar.trim().replace("/", "-")
    // 0x4E00..0x9FFF is the CJK Unified Ideographs block, so any string containing Chinese
    // characters, such as a lunar date, returns empty instead of being read as digits.
    if (raw.any { ch -> ch.code in 0x4E00..0x9FFF }) return ""
    val parts = raw.split("-").filter { it.isNotEmpty() }
    // In the separated form the year is left-padded to four digits and the month and day to two,
    // so "2024-3-5" becomes "2024-03-05"; parts after the third are ignored, and only digit and
    // length checks apply.
    if (parts.size >= 3) {
      val y = parts[0].padStart(4, '0')
      val m = parts[1].padStart(2, '0')
      val d = parts[2].padStart(2, '0')
      if (y.all { it.isDigit() } && m.all { it.isDigit() } && d.all { it.isDigit() } &&
        y.length == 4 && m.length <= 2 && d.length <= 2
      ) {
        return "$y-$m-$d"
      }
    }
    val digits = raw
    if (digits.all { it.isDigit() }) {
      // The compact form splits by length: "20240305" becomes "2024-03-05", seven digits "2024315"
      // become "2024-03-15", and six digits "202435" become "2024-03-05". Longer strings use their
      // first eight digits, and shorter ones give empty.
      val compact = when (digits.length) {
        8 -> "${digits.take(4)}-${digits.drop(4).take(2)}-${digits.drop(6).take(2)}"
        7 -> "${digits.take(4)}-${digits.drop(4).take(1).padStart(2, '0')}-${digits.drop(5).take(2).padStart(2, '0')}"
        6 -> "${digits.take(4)}-${digits.drop(4).take(1).padStart(2, '0')}-${digits.drop(5).take(1).padStart(2, '0')}"
        else -> if (digits.length >= 8) {
          "${digits.take(4)}-${digits.drop(4).take(2)}-${digits.drop(6).take(2)}"
        } else ""
      }
      if (compact.isNotEmpty()) {
        val cp = compact.split("-")
        if (cp.size == 3) {
          val mo = cp[1].toIntOrNull() ?: return compact
          val d = cp[2].toIntOrNull() ?: return compact
          // Impossible values are rejected; for example "2024035" yields month "00" and returns
          // empty.
          if (mo !in 1..12 || d !in 1..31) return ""
        }
      }
      if (compact.isNotEmpty()) return compact
    }
    return ""
  }

  /**
   * 将时间串转为时辰显示。
   *
   * @param preferChinese true 时返回中文时辰（子时/丑时等）；false 时返回空串。
   * 23:00–00:59 按子时(0)；01:00–02:59 丑时(1)；03:00–04:59 寅时(2)… 顺序为 [子,丑,寅,卯,辰,巳,午,未,申,酉,戌,亥]。
   */
  fun timeStrToTimeSlot(timeStr: String, preferChinese: Boolean = true): String {
    if (!preferChinese) return ""
    if (timeStr.isBlank()) return ""
    // ASCII colon, full-width colon and space all act as separators, and a missing minute counts
    // as 0, so "8" and "8：30" both fall in 辰时.
    val parts = timeStr.trim().split(':', '：', ' ').filter { it.isNotEmpty() }
    val hour = parts.getOrNull(0)?.toIntOrNull() ?: return ""
    if (hour !in 0..23) return ""
    val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
    val totalMin = hour * 60 + minute
    val labels = listOf(
      "子时", "丑时", "寅时", "卯时", "辰时", "巳时",
      "午时", "未时", "申时", "酉时", "戌时", "亥时"
    )
    // 23:00–00:59 归子时（索引0）
    return when {
      // Each slot is 120 minutes wide starting at 01:00, with 子时 wrapping across midnight; for
      // example 14:30 is 870 minutes, which is under 900, giving 未时.
      totalMin < 60 || totalMin >= 23 * 60 -> labels[0]
      totalMin < 180 -> labels[1]   // 01:00–02:59 丑时
      totalMin < 300 -> labels[2]   // 03:00–04:59 寅时
      totalMin < 420 -> labels[3]   // 05:00–06:59 卯时
      totalMin < 540 -> labels[4]   // 07:00–08:59 辰时
      totalMin < 660 -> labels[5]   // 09:00–10:59 巳时
      totalMin < 780 -> labels[6]   // 11:00–12:59 午时
      totalMin < 900 -> labels[7]   // 13:00–14:59 未时
      totalMin < 1020 -> labels[8]  // 15:00–16:59 申时
      totalMin < 1140 -> labels[9]  // 17:00–18:59 酉时
      totalMin < 1260 -> labels[10] // 19:00–20:59 戌时
      else -> labels[11]            // 21:00–22:59 亥时
    }
  }

  /**
   * 将农历「YYYY-M-D」转为中文显示（如 一九八五年三月十六）；
   * 不是该形式或超出范围时原样返回。
   *
   * @param preferLatinNumerals true 时用 `YYYY-MM-DD` 数字；false 时用中文年/月/日。
   */
  fun formatLunarDateForDisplay(lunar: String, preferLatinNumerals: Boolean = false): String {
    if (lunar.isBlank()) return ""
    val s = lunar.trim()
    // Only dash-separated digits with a four-digit year match, so "1985/3/16" comes back
    // unchanged.
    val dash = Regex("""^(\d{4})-(\d{1,2})-(\d{1,2})$""").find(s) ?: return s
    val y = dash.groupValues[1].toIntOrNull() ?: return s
    val m = dash.groupValues[2].toIntOrNull() ?: return s
    val d = dash.groupValues[3].toIntOrNull() ?: return s
    if (y !in 1900..2100 || m !in 1..12 || d !in 1..31) return s
    if (preferLatinNumerals) {
      return "%d-%02d-%02d".format(Locale.US, y, m, d)
    }
    val yearZh = yearToChineseNumeral(y)
    val monthZh = lunarMonthToDisplay(m)
    val dayZh = lunarDayToDisplay(d)
    // For example "1985-3-16" gives "一九八五" + "三月" + "十六" = "一九八五年三月十六".
    return "${yearZh}年$monthZh$dayZh"
  }

  /** 1985 → 一九八五（逐位数字） */
  private fun yearToChineseNumeral(year: Int): String {
    val digits = "〇一二三四五六七八九"
    return year.toString().map { digits[it.digitToInt()] }.joinToString("")
  }

  /** 一月=正月 ... 十一月=冬月，十二月=腊月 */
  private fun lunarMonthToDisplay(m: Int): String {
    val zhMonths = listOf("", "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊")
    return if (m in 1..12) "${zhMonths[m]}月" else "${m}月"
  }

  /** 10→初十，20→二十，30→三十 */
  private fun lunarDayToDisplay(day: Int): String {
    // Whole tens are special-cased because the general rule below would give "十", "廿" and "卅".
    // Other days combine a tens prefix with a units digit, so 5 gives "初五" and 21 gives "廿一".
    if (day == 10) return "初十"
    if (day == 20) return "二十"
    if (day == 30) return "三十"
    val prefix = listOf("初", "十", "廿", "卅")
    val numbers = listOf("", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十")
    val p = day / 10
    val n = day % 10
    val s1 = if (p in prefix.indices) prefix[p] else ""
    val s2 = if (n in numbers.indices) numbers[n] else ""
    return "$s1$s2"
  }
}
