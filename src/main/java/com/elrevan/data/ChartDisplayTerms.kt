/*
 * Turns simplified-Chinese chart terms (stars, palaces, brightness, mutagens, directions, stems
 * and branches) into localized UI text by looking each trimmed term up in ChartTermsLookup maps of
 * string resource ids and reading that resource. The single-term methods return the raw input when
 * it is blank, unmapped, or the resource read throws. Brightness input is first normalized from
 * pinyin or numeric tiers into its Chinese key, and stem/branch text is mapped character by
 * character.
 */
package com.elrevan.data

import android.content.Context
import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import java.util.Locale

/**
 * 将内核返回的**简体中文词条**映射为当前语言下的界面展示文案。
 *
 * 未命中词典或取资源失败时返回原字符串。
 */
object ChartDisplayTerms {

    fun starDisplay(raw: String, res: Resources): String {
        val k = raw.trim()
        if (k.isEmpty()) return raw
        // Lookup uses the trimmed key, but a miss returns the untrimmed original, so surrounding
        // spaces survive in the fallback.
        val id = ChartTermsLookup.STAR_ZH_TO_RES[k] ?: return raw
        return safeGetString(res, id, raw)
    }

    fun palaceDisplay(raw: String, res: Resources): String {
        val k = raw.trim()
        if (k.isEmpty()) return raw
        val id = ChartTermsLookup.PALACE_ZH_TO_RES[k] ?: return raw
        return safeGetString(res, id, raw)
    }

    /**
     * 亮度：**庙、旺、得、利、平、不、陷**，以及拼音或数字档位（−3..3），转为当前语言的展示文案。
     */
    fun brightnessDisplay(raw: String, res: Resources): String {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return raw
        // Unrecognized input is looked up as typed; for example "[+2]" unbrackets to "+2" and
        // becomes the 旺 key.
        val key = brightnessTierZhIfNumericOrBracket(trimmed) ?: trimmed
        // A second lookup with the lowercased key catches map entries stored in lowercase.
        val id = ChartTermsLookup.BRIGHT_TO_RES[key]
            ?: ChartTermsLookup.BRIGHT_TO_RES[key.lowercase(Locale.ROOT)]
            ?: return raw
        return safeGetString(res, id, raw)
    }

    /**
     * 拼音、数字或 [n] 形式的亮度档位转为简体中文词条；无法识别时返回 null。
     */
    private fun brightnessTierZhIfNumericOrBracket(raw: String): String? {
        val s = raw.trim()
        val lower = s.lowercase(Locale.ROOT)
        // Pinyin is matched case-insensitively, so "MIAO" yields the 庙 key.
        if (lower in setOf("miao", "wang", "de", "li", "ping", "bu", "xian")) {
            return when (lower) {
                "miao" -> "\u5E99" // 庙
                "wang" -> "\u65FA" // 旺
                "de" -> "\u5F97" // 得
                "li" -> "\u5229" // 利
                "ping" -> "\u5E73" // 平
                "bu" -> "\u4E0D" // 不
                "xian" -> "\u9677" // 陷
                else -> null
            }
        }
        // Brackets are stripped only when both are present; "[3" stays unchanged, matches no tier
        // and yields null.
        val unbracketed = if (s.startsWith("[") && s.endsWith("]")) {
            s.removeSurrounding("[", "]").trim()
        } else {
            s.trim()
        }
        // Negative tiers accept both the ASCII hyphen and U+2212 minus sign, but zero accepts only
        // "0" and "-0".
        return when (unbracketed) {
            "3", "+3" -> "\u5E99" // 3=庙
            "2", "+2" -> "\u65FA" // 2=旺
            "1", "+1" -> "\u5F97" // 1=得
            "0", "-0" -> "\u5229" // 0=利   -0=利
            "-1", "\u22121" -> "\u5E73" // -1=平
            "-2", "\u22122" -> "\u4E0D" // -2=不
            "-3", "\u22123" -> "\u9677" // -3=陷
            else -> null
        }
    }

    /** 四化：简体 **禄/权/科/忌**，展示时转为当前语言。 */
    fun mutagenDisplay(raw: String, res: Resources): String {
        val k = raw.trim()
        if (k.isEmpty()) return raw
        val id = ChartTermsLookup.MUT_TO_RES[k]
            ?: ChartTermsLookup.MUT_TO_RES[k.lowercase(Locale.ROOT)]
            ?: return raw
        return safeGetString(res, id, raw)
    }

    /** 四化角标文案；ctx 当前未使用。 */
    fun mutagenBadgeText(raw: String, res: Resources, ctx: Context? = null): CharSequence {
        // Trims the input and delegates to mutagenDisplay; ctx is not read.
        return mutagenDisplay(raw.trim(), res)
    }

    fun directionDisplay(raw: String, res: Resources): String {
        val k = raw.trim()
        if (k.isEmpty()) return raw
        val id = ChartTermsLookup.DIR_ZH_TO_RES[k] ?: return raw
        return safeGetString(res, id, raw)
    }

    /** 干支：天干与地支分别逐字映射后拼接。 */
    fun gzDisplay(heavenStem: String, earthlyBranch: String, res: Resources): String {
        // Each segment is mapped on its own and concatenated, so a blank segment contributes an
        // empty string.
        return heavenlyStemSegmentDisplay(heavenStem, res) + earthlyBranchSegmentDisplay(earthlyBranch, res)
    }

    /** 单段天干（多字逐字映射）。 */
    fun heavenlyStemSegmentDisplay(heavenStem: String, res: Resources): String {
        return mapGzSegment(heavenStem, ChartTermsLookup.HEAVENLY_STEM_TO_RES, res)
    }

    /** 单段地支（多字逐字映射）。 */
    fun earthlyBranchSegmentDisplay(earthlyBranch: String, res: Resources): String {
        return mapGzSegment(earthlyBranch, ChartTermsLookup.EARTHLY_BRANCH_TO_RES, res)
    }

    private fun mapGzSegment(segment: String, dict: Map<String, Int>, res: Resources): String {
        val sb = StringBuilder()
        val t = segment.trim()
        // Unlike the single-term methods, blank input yields "" rather than the raw string.
        if (t.isEmpty()) return ""
        // Each character is looked up as a one-character key; unmapped characters or failed reads
        // keep the original character.
        for (ch in t) {
            val single = ch.toString()
            val id = dict[single]
            if (id != null) {
                try {
                    sb.append(res.getString(id))
                } catch (e: Exception) {
                    sb.append(ch)
                }
            } else {
                sb.append(ch)
            }
        }
        return sb.toString()
    }

    /**
     * 界面主语言为中文、日文或韩文时返回 true；ctx 当前未使用。
     */
    fun preferVerticalChineseStarLayout(res: Resources, ctx: Context? = null): Boolean {
        val p = primaryLocaleLanguage(res).lowercase(Locale.ROOT)
        return p.startsWith("zh") || p == "ja" || p.startsWith("ko")
    }

    private fun primaryLocaleLanguage(res: Resources): String {
        val locales = ConfigurationCompat.getLocales(res.configuration)
        // If ConfigurationCompat reports no locales, the platform configuration list is read
        // directly; a missing language defaults to "zh", which makes the vertical layout
        // preferred.
        return if (locales.isEmpty) res.configuration.locales[0]?.language ?: "zh" else locales[0]?.language ?: "zh"
    }

    private fun safeGetString(res: Resources, resId: Int, fallback: String): String {
        // Any exception from getString, such as an unknown resource id, returns the fallback
        // instead.
        return try {
            res.getString(resId)
        } catch (e: Exception) {
            fallback
        }
    }
}
