/*
 * Builds the twelve palace rows of a chart, ordered for a 4x4 grid, from a Gson chart object.
 * formatPalaces finds the palaces array, keys each palace by its normalized earthly branch, and
 * then walks DISPLAY_ORDER to assemble each row. For every field it tries the top-level palace
 * keys first and then its nested "raw" object. Minor-luck ages are computed from the birth-year
 * branch and gender when both resolve, and otherwise come from stored ages. The object holds only
 * read-only lookup tables, so calls share no mutable state; getSurroundedPalaces and
 * getGridPosition are standalone index helpers.
 */
package com.elrevan.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Locale

/**
 * 星盘格式化器
 *
 * 将排盘数据中的 12 宫整理为 4x4 网格展示用的 [PalaceDisplay] 列表：
 * 宫名、天干地支、主星/辅星、部分神煞、大限、流年与小限年龄、身宫标记。
 */
object ChartFormatter {

    /** 十二地支 */
    private val EARTHLY_BRANCHES = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")

    /** 宫位顺序（第一个为命宫） */
    private val PALACE_ORDER = listOf(
        "命宫", "兄弟", "夫妻", "子女", "财帛", "疾厄",
        "迁移", "交友", "官禄", "田宅", "福德", "父母"
    )

    /** 地支拼音转中文 */
    private val BRANCH_PINYIN_TO_ZH = mapOf(
        "zi" to "子", "chou" to "丑", "yin" to "寅", "mao" to "卯",
        "chen" to "辰", "si" to "巳", "wu" to "午", "woo" to "午",
        "wei" to "未", "shen" to "申", "you" to "酉", "xu" to "戌", "hai" to "亥"
    )

    /** 4x4 方阵显示顺序，每项 地支 -> 方格坐标 */
    private val DISPLAY_ORDER: List<Pair<String, Pair<Int, Int>>> = listOf(
        "亥" to (3 to 3), "子" to (2 to 3), "丑" to (1 to 3), "寅" to (0 to 3),
        "卯" to (0 to 2), "辰" to (0 to 1), "巳" to (0 to 0),
        "午" to (1 to 0), "未" to (2 to 0), "申" to (3 to 0),
        "酉" to (3 to 1), "戌" to (3 to 2)
    )

    /** 允许展示的神煞名单，其余一律不输出 */
    private val IMPORTANT_ADJECTIVE_STARS = setOf(
        "红鸾", "天喜", "天巫", "天姚", "咸池", "天刑", "天空", "截空", "旬空", "空亡",
        "截路", "孤辰", "寡宿", "蜚廉", "破碎", "天官", "天福", "天哭", "天虚", "龙池",
        "凤阁", "台辅", "封诰", "天月", "三台", "八座", "恩光", "天贵", "天才", "天寿",
        "解神", "阴煞"
    )

    /**
     * 不展示的神煞类别（长生十二神、博士十二神、将前十二神、岁前十二神）。
     */
    private val SKIP_ADJECTIVE_TYPES = setOf("changsheng12", "boshi12", "jiangqian12", "suiqian12")

    /** 地支＞方位映射，用于大限方位字段 */
    private val EARTHLY_BRANCH_DIRECTION = mapOf(
        "子" to "正北", "丑" to "东北偏北", "寅" to "东北偏东",
        "卯" to "正东", "辰" to "东南偏东", "巳" to "东南偏南",
        "午" to "正南", "未" to "西南偏南", "申" to "西南偏西",
        "酉" to "正西", "戌" to "西北偏西", "亥" to "西北偏北"
    )

    /** 将 earthlyBranch 标准化为中文地支（支持拼音），无法识别时原样返回 */
    private fun normalizeBranchToZh(branch: String): String {
        // Input that is only whitespace passes this check, trims to "" below, misses every table,
        // and comes back as "".
        if (branch.isEmpty()) return ""
        val trimmed = branch.trim()
        if (trimmed in EARTHLY_BRANCHES) return trimmed
        // Matching ignores case, so " Chen " becomes "辰". Both "wu" and "woo" map to 午. Unknown
        // text such as "X" is returned trimmed but otherwise unchanged.
        val key = BRANCH_PINYIN_TO_ZH[trimmed.lowercase()] ?: trimmed
        return key
    }

    /**
     * 取宫位在 PALACE_ORDER 中的下标（命、兄、夫、子、…、父）。
     * [arrayOrderFallback]：当 palace 上读不出名称时，用原始 palaces 数组下标 [0..11] 兜底。
     */
    private fun semanticStandardIndex(palace: JsonObject?, arrayOrderFallback: Int): Int {
        // A null palace, such as an empty grid cell, yields -1.
        if (palace == null) return -1
        var name = jsonPrimitiveString(palace.get("name"))
        if (name.isBlank()) {
            name = jsonPrimitiveString(palace.getAsJsonObject("raw")?.get("name"))
        }
        // Both aliases are folded into 交友 so the PALACE_ORDER lookup finds index 7.
        if (name == "仆役" || name == "奴仆") {
            name = "交友"
        }
        if (name.isNotEmpty()) {
            val byName = PALACE_ORDER.indexOf(name)
            if (byName >= 0) return byName
        }
        // The array position is used only when no name exists at all. A non-empty name outside
        // PALACE_ORDER gives -1 rather than the fallback.
        if (name.isEmpty() && arrayOrderFallback in 0..11) return arrayOrderFallback
        return -1
    }

    /**
     * 获取参与格式化的 12 宫数组：
     * 优先顶层 `palaces`，否则 `raw.palaces`；不足 12 项视为无效。
     */
    private fun palacesArray(chartData: JsonObject): JsonArray? {
        // The return inside let exits palacesArray itself. A top-level array shorter than 12 falls
        // through to raw.palaces, and arrays longer than 12 are accepted whole.
        chartData.get("palaces")?.let { el ->
            if (el.isJsonArray && el.asJsonArray.size() >= 12) return el.asJsonArray
        }
        chartData.getAsJsonObject("raw")?.get("palaces")?.let { el ->
            if (el.isJsonArray && el.asJsonArray.size() >= 12) return el.asJsonArray
        }
        return null
    }

    /** 从 JsonElement 安全读取字符串或数字（去首尾空白），其他类型返回空串。 */
    private fun jsonPrimitiveString(el: JsonElement?): String {
        // Numbers come back as their string form, while booleans, arrays and objects come back as
        // "".
        if (el == null || el.isJsonNull) return ""
        if (!el.isJsonPrimitive) return ""
        val p = el.asJsonPrimitive
        return when {
            p.isString -> p.asString.trim()
            p.isNumber -> p.asString.trim()
            else -> ""
        }
    }

    /** 从 palace 取地支：依次尝试 earthlyBranch / branch / earthly_branch / raw，最后取干支末字 */
    private fun earthlyBranchFromPalace(palace: JsonObject): String {
        // Key order is earthlyBranch, branch, earthly_branch, then raw.earthlyBranch and
        // raw.branch. The first non-empty value wins.
        var s = jsonPrimitiveString(palace.get("earthlyBranch"))
        if (s.isEmpty()) s = jsonPrimitiveString(palace.get("branch"))
        if (s.isEmpty()) s = jsonPrimitiveString(palace.get("earthly_branch"))
        if (s.isEmpty()) {
            val raw = palace.getAsJsonObject("raw")
            if (raw != null) {
                s = jsonPrimitiveString(raw.get("earthlyBranch"))
                if (s.isEmpty()) s = jsonPrimitiveString(raw.get("branch"))
            }
        }
        if (s.isEmpty()) {
            var ganzhi = jsonPrimitiveString(palace.get("ganzhi"))
            if (ganzhi.isEmpty()) ganzhi = jsonPrimitiveString(palace.get("stemBranch"))
            if (ganzhi.isEmpty()) {
                val raw = palace.getAsJsonObject("raw")
                ganzhi = if (raw != null) jsonPrimitiveString(raw.get("ganzhi")) else ""
            }
            if (ganzhi.isNotEmpty()) {
                // Only the last character of a stem-branch pair is used, so "甲子" gives "子". It is
                // kept only if it is already a Chinese branch, because pinyin is not split here.
                val last = ganzhi.trim().takeLast(1)
                if (last in EARTHLY_BRANCHES) s = last
            }
        }
        return normalizeBranchToZh(s)
    }

    /** majorStars / minorStars 为非空 JSON 数组时返回 true（空数组视为无主星列表，便于回退 raw） */
    private fun hasNonEmptyStarArray(obj: JsonObject, key: String): Boolean {
        // An empty array counts as no stars, which lets palaceStarHost fall through to raw.
        val el = obj.get(key) ?: return false
        return el.isJsonArray && el.asJsonArray.size() > 0
    }

    private fun hasMajorOrMinorStars(obj: JsonObject): Boolean =
        hasNonEmptyStarArray(obj, "majorStars") || hasNonEmptyStarArray(obj, "minorStars")

    /**
     * 读取主星/辅星所在宿主：顶层 palace 有星则用顶层，
     * 否则 raw 有星则用 raw，两者皆无星时仍返回顶层 palace。
     */
    private fun palaceStarHost(palace: JsonObject?): JsonObject? {
        // Major and minor stars are read together from one host and never merged across the top
        // level and raw.
        if (palace == null) return null
        if (hasMajorOrMinorStars(palace)) return palace
        val raw = palace.getAsJsonObject("raw")
        if (raw != null && hasMajorOrMinorStars(raw)) return raw
        return palace
    }

    /** 从 JsonElement 得到宫位对象，非对象时返回 null */
    private fun palaceAsObject(el: JsonElement): JsonObject? {
        // Any exception from the type check or cast is swallowed, and the element is skipped as a
        // non-object.
        return try { if (el.isJsonObject) el.asJsonObject else null } catch (e: Exception) { null }
    }

    /** 仅在完全没有 palaces 数组时兜底：12 个空宫位置占位 */
    private fun emptyPalaceRow(displayIndex: Int, branch: String): PalaceDisplay =
        PalaceDisplay(
            name = "",
            index = -1,
            displayIndex = displayIndex,
            earthlyBranch = branch,
            heavenlyStem = "",
            allStars = emptyList(),
            decadal = null,
            yearly = null,
            agesText = null,
            isBodyPalace = false
        )

    /** 按 DISPLAY_ORDER 将各宫位信息排入网格 */
    fun formatPalaces(chartData: JsonObject): List<PalaceDisplay> {
        // With no usable array, every cell gets only its grid branch, an empty name and index -1.
        val palaces = palacesArray(chartData) ?: return DISPLAY_ORDER.mapIndexed { index, (branch, _) ->
            emptyPalaceRow(index, branch)
        }
        // Later palaces with the same branch overwrite earlier ones in both maps. Palaces whose
        // branch cannot be read are dropped, so their grid cell renders as empty.
        val byBranch = LinkedHashMap<String, JsonObject>()
        val branchToArrayPos = LinkedHashMap<String, Int>()
        palaces.forEachIndexed { i, el ->
            val palace = palaceAsObject(el) ?: return@forEachIndexed
            val branch = earthlyBranchFromPalace(palace)
            if (branch.isNotEmpty()) {
                byBranch[branch] = palace
                branchToArrayPos[branch] = i
            }
        }
        val birthBranchZh = normalizeBranchToZh(jsonPrimitiveString(chartData.get("birthYearEarthlyBranch")))
        // A missing gender defaults to 男, which also selects the reverse count in
        // calculateMinorLuckAges.
        val gender = jsonPrimitiveString(chartData.get("gender")).ifEmpty { "男" }
        val minorStartBranch = getMinorStartBranch(birthBranchZh)
        // The start is located by branch, then converted to its semantic palace index. For
        // example, birth branch 子 starts at 戌, and the palace holding 戌 supplies the index.
        val minorStartStandardIndex = if (minorStartBranch.isNotEmpty()) {
            val minorStartPalace = byBranch[minorStartBranch]
            val minorStartArrPos = branchToArrayPos[minorStartBranch] ?: -1
            semanticStandardIndex(minorStartPalace, minorStartArrPos)
        } else -1
        // Gender must be exactly 男 or 女. Any other non-empty value, such as "male", turns off
        // computed ages.
        val hasMinorLuck = minorStartStandardIndex >= 0 && (gender == "男" || gender == "女")
        return DISPLAY_ORDER.mapIndexed { displayIndex, (branch, _) ->
            val palace = byBranch[branch]
            val arrayPos = branchToArrayPos[branch] ?: -1
            val standardIndex = semanticStandardIndex(palace, arrayPos)
            // The name is resolved the same way as in semanticStandardIndex. The PALACE_ORDER name
            // is used only when the palace has no name and the index came from its array position.
            var palaceName = if (palace != null) {
                var n = jsonPrimitiveString(palace.get("name"))
                if (n.isBlank()) n = jsonPrimitiveString(palace.getAsJsonObject("raw")?.get("name"))
                if (n == "仆役" || n == "奴仆") n = "交友"
                n.ifEmpty { if (standardIndex in 0..11) PALACE_ORDER[standardIndex] else "" }
            } else ""
            var heavenlyStem = if (palace != null) {
                var hs = jsonPrimitiveString(palace.get("heavenlyStem"))
                if (hs.isEmpty()) hs = jsonPrimitiveString(palace.get("stem"))
                if (hs.isEmpty()) {
                    val raw = palace.getAsJsonObject("raw")
                    hs = jsonPrimitiveString(raw?.get("heavenlyStem"))
                    if (hs.isEmpty()) hs = jsonPrimitiveString(raw?.get("stem"))
                }
                hs
            } else ""
            val starHost = palaceStarHost(palace)

            // Stars are listed as major, then minor, then adjective. Adjective stars are read from
            // the top-level palace, not from starHost.
            val stars = buildList {
                extractStars(starHost, "majorStars", "major", this)
                extractStars(starHost, "minorStars", "minor", this)
                extractAdjectiveStarsOnlyImportant(palace, this)
            }
            // decadal 等优先读 palace.raw，无 raw 时读 palace 顶层
            val rawForPalace = palace?.getAsJsonObject("raw") ?: palace
            // The direction is looked up from the grid cell's own branch, not from the decadal
            // branch.
            val decadal = parseDecadal(rawForPalace, branch)
            // A top-level yearly.agesText wins. Otherwise parseYearly reads the yearly object from
            // raw, or from the top level when raw is absent.
            val yearlyAgesFromRaw = palace?.getAsJsonObject("yearly")?.get("agesText")?.asString ?: parseYearly(rawForPalace)
            // Computed ages replace stored ones. Stored ages are used when minor luck is off or
            // when this palace has no semantic index.
            val minorLuckAges = if (hasMinorLuck && standardIndex >= 0 && standardIndex < 12) {
                val ages = calculateMinorLuckAges(standardIndex, minorStartStandardIndex, gender)
                if (ages.isNotEmpty()) ages.joinToString(",") else resolveAgesText(palace, rawForPalace)
            } else {
                resolveAgesText(palace, rawForPalace)
            }
            // raw.isBodyPalace is checked before the top-level value. JSON null at either level
            // falls through, and the result defaults to false.
            val isBody = rawForPalace?.get("isBodyPalace")?.let { if (it.isJsonNull) null else it.asBoolean }
                ?: palace?.get("isBodyPalace")?.let { if (it.isJsonNull) null else it.asBoolean }
                ?: false
            PalaceDisplay(
                name = palaceName,
                index = standardIndex,
                displayIndex = displayIndex,
                earthlyBranch = branch,
                heavenlyStem = heavenlyStem,
                allStars = stars,
                decadal = decadal,
                yearly = yearlyAgesFromRaw,
                agesText = minorLuckAges,
                isBodyPalace = isBody
            )
        }
    }

    /**
     * The lookup order is top-level agesText string, then top-level ages array, then the ages
     * array on raw, or on the palace again when raw is absent.
     */
    private fun resolveAgesText(obj: JsonObject?, rawForFallback: JsonObject?): String? =
        obj?.get("agesText")?.takeIf { !it.isJsonNull }?.asString
            ?: obj?.getAsJsonArray("ages")?.let { joinAges(it) }
            ?: parseAges(rawForFallback)

    /**
     * Each element is read as an Int, so [3,15,27] becomes "3,15,27".
     */
    private fun joinAges(arr: JsonArray): String =
        (0 until arr.size()).map { arr.get(it).asInt }.joinToString(",")

    /** 将亮度（拼音或数值，如 miao / +3 / [-1]）归一为中文「庙旺得利平不陷」，无法识别时原样返回。 */
    private fun normalizeBrightness(br: String): String {
        // Blank input returns "" at once. Pinyin names are checked before numeric scores.
        val trimmed = br.trim()
        if (trimmed.isEmpty()) return trimmed
        val lower = trimmed.lowercase()
        val brightnessPinyin = listOf("miao", "wang", "de", "li", "ping", "bu", "xian")
        if (lower in brightnessPinyin) {
            return when (lower) {
                "miao" -> "庙"
                "wang" -> "旺"
                "de" -> "得"
                "li" -> "利"
                "ping" -> "平"
                "bu" -> "不"
                "xian" -> "陷"
                else -> trimmed
            }
        }
        // Only a fully bracketed value is unwrapped. "[+3]" becomes "+3", which maps to 庙.
        val numericInner = if (trimmed.startsWith("[") && trimmed.endsWith("]"))
            trimmed.removeSurrounding("[", "]").trim()
        else trimmed
        // Both the ASCII hyphen and the Unicode minus sign are accepted for negatives. Unmatched
        // input returns the trimmed original, brackets included.
        return when (numericInner) {
            "0", "-0" -> "利"
            "1", "+1" -> "得"
            "2", "+2" -> "旺"
            "3", "+3" -> "庙"
            "-1", "−1" -> "平"
            "-2", "−2" -> "不"
            "-3", "−3" -> "陷"
            else -> trimmed
        }
    }

    /** 从星显示名如「廉贞[禄]」提取括号内的飞化字，用于兜底 */
    private fun mutagenFromDisplayName(displayName: String?): String {
        // The last bracket pair is used, so "廉贞[禄]" gives "禄". A missing or misplaced "]" gives
        // "".
        if (displayName == null) return ""
        val t = displayName.trim()
        val open = t.lastIndexOf('[')
        val close = t.lastIndexOf(']')
        if (open >= 0 && close > open) return t.substring(open + 1, close).trim()
        return ""
    }

    private fun normalizeMutagen(mutagenRaw: String, displayName: String?): String {
        var m = mutagenRaw.trim()
        // mutagen 为空时从 displayName 如「廉贞[禄]」兜底
        if (m.isEmpty()) m = mutagenFromDisplayName(displayName)
        if (m.isEmpty()) return ""
        // 仅做展示用归一化：将引擎原值（禄/权/科/忌、sihualu 等或 additional / forceful / easygoing / focused）统一为「禄」「权」「科」「忌」，无法识别时原样返回。
        val lower = m.lowercase()
        // Branches are tested in the order 禄, 权, 科, 忌, and the first match wins. So any value
        // containing both "hua" and "lu", such as "hualu", becomes 禄 before later substring tests
        // run.
        return when {
            m == "禄" || lower == "sihualu" || lower == "additional" ||
            (lower.contains("hua") && lower.contains("lu")) -> "禄"
            m == "权" || lower == "sihuaquan" || lower == "forceful" ||
            (lower.contains("hua") && lower.contains("quan")) -> "权"
            m == "科" || lower == "sihuake" || lower == "easygoing" ||
            (lower.contains("hua") && lower.contains("ke")) -> "科"
            m == "忌" || lower == "sihuaji" || lower == "focused" ||
            (lower.contains("hua") && lower.contains("ji")) -> "忌"
            else -> m
        }
    }

    /**
     * Nothing is added when the host is null or the key is not an array.
     */
    private fun extractStars(palace: JsonObject?, arrayKey: String, type: String, out: MutableList<StarDisplay>) {
        val arr = palace?.getAsJsonArray(arrayKey) ?: return
        for (i in 0 until arr.size()) {
            val tokenEl = arr.get(i)
            if (tokenEl.isJsonObject) {
                val obj = tokenEl.asJsonObject
                // The name comes from name, then text, then label. Blank names skip the entry.
                val name = obj.get("name")?.asString
                    ?: obj.get("text")?.asString
                    ?: obj.get("label")?.asString
                    ?: ""
                if (name.isBlank()) continue
                val displayName = obj.get("displayName")?.takeIf { !it.isJsonNull }?.asString
                // Brightness and mutagen are read only when they are JSON primitives. Objects or
                // arrays in those fields are ignored.
                val brightnessRaw = obj.get("brightness")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
                val brightness = if (brightnessRaw.isBlank()) "" else normalizeBrightness(brightnessRaw)
                val mutagenRaw = obj.get("mutagen")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
                val mutagen = normalizeMutagen(mutagenRaw, displayName)
                out.add(StarDisplay(name, brightness, mutagen, type))
            } else if (tokenEl.isJsonPrimitive) {
                val s = tokenEl.asString
                if (s.isNotBlank()) out.add(StarDisplay(s, "", "", type))
            }
        }
    }

    /**
     * 从 palace.adjectiveStars 中读取神煞：跳过 SKIP_ADJECTIVE_TYPES 类别，
     * 且只保留 IMPORTANT_ADJECTIVE_STARS 名单中的星。
     */
    private fun extractAdjectiveStarsOnlyImportant(palace: JsonObject?, out: MutableList<StarDisplay>) {
        // This filter runs in two stages: the category skip list first, then the name whitelist.
        val arr = palace?.getAsJsonArray("adjectiveStars") ?: return
        for (i in 0 until arr.size()) {
            val tokenEl = arr.get(i)
            if (tokenEl.isJsonObject) {
                val obj = tokenEl.asJsonObject
                val typeVal = obj.get("type")?.takeIf { !it.isJsonNull }?.asString ?: ""
                // A missing or null type is "", which is not in the skip set, so the entry
                // continues to the name check.
                if (typeVal in SKIP_ADJECTIVE_TYPES) continue
                val name = obj.get("name")?.asString
                    ?: obj.get("text")?.asString
                    ?: obj.get("label")?.asString
                    ?: ""
                if (name.isBlank() || name !in IMPORTANT_ADJECTIVE_STARS) continue
                val displayName = obj.get("displayName")?.takeIf { !it.isJsonNull }?.asString
                val brightnessRaw = obj.get("brightness")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
                val brightness = if (brightnessRaw.isBlank()) "" else normalizeBrightness(brightnessRaw)
                val mutagenRaw = obj.get("mutagen")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
                val mutagen = normalizeMutagen(mutagenRaw, displayName)
                out.add(StarDisplay(name, brightness, mutagen, "adjective"))
            } else if (tokenEl.isJsonPrimitive) {
                val s = tokenEl.asString
                // Bare string entries carry no type, so only the whitelist applies to them.
                if (s.isNotBlank() && s in IMPORTANT_ADJECTIVE_STARS) out.add(StarDisplay(s, "", "", "adjective"))
            }
        }
    }

    /**
     * Null is returned when there is no decadal object or when its range has fewer than two
     * entries. Any entries beyond the first two are ignored.
     */
    private fun parseDecadal(raw: JsonObject?, palaceEarthlyBranch: String): DecadalDisplay? {
        val decObj = raw?.getAsJsonObject("decadal") ?: return null
        val rangeArr = decObj.getAsJsonArray("range") ?: return null
        if (rangeArr.size() < 2) return null
        val rangeList = listOf(rangeArr.get(0).asInt, rangeArr.get(1).asInt)
        val heavenlyStem = decObj.get("heavenlyStem")?.asString ?: ""
        val earthlyBranch = decObj.get("earthlyBranch")?.asString ?: ""
        // For example, a cell on 子 gets 正北. A branch outside the table gives a null direction.
        val direction = EARTHLY_BRANCH_DIRECTION[palaceEarthlyBranch]?.takeIf { it.isNotEmpty() }
        return DecadalDisplay(rangeList, heavenlyStem, earthlyBranch, direction)
    }

    /**
     * The agesText string is preferred over the ages array. Null is returned when neither is
     * present.
     */
    private fun parseYearly(raw: JsonObject?): String? {
        val yearlyObj = raw?.getAsJsonObject("yearly") ?: return null
        return yearlyObj.get("agesText")?.asString
            ?: yearlyObj.getAsJsonArray("ages")?.let { joinAges(it) }
    }

    /**
     * This reads only an ages array. Any agesText string on the same object is ignored.
     */
    private fun parseAges(palace: JsonObject?): String? =
        palace?.getAsJsonArray("ages")?.let { joinAges(it) }

    /**
     * 小限起始地支口诀（基于出生年地支）
     */
    private fun getMinorStartBranch(birthYearEarthlyBranch: String): String {
        // Each group of three birth branches shares one start branch. Empty or unrecognized input
        // returns "", which disables computed minor-luck ages.
        return when (birthYearEarthlyBranch) {
            "寅", "午", "戌" -> "辰"
            "亥", "卯", "未" -> "丑"
            "申", "子", "辰" -> "戌"
            "巳", "酉", "丑" -> "未"
            else -> ""
        }
    }

    /**
     * 按宫位与小限起宫的距离计算该宫的小限年龄：男逆数、女顺数得到偏移，
     * 首个年龄为偏移 + 1，此后每 12 年一轮，最多到 84 岁。
     */
    private fun calculateMinorLuckAges(
        standardIndex: Int,
        minorStartStandardIndex: Int,
        gender: String
    ): List<Int> {
        // An out-of-range index on either side yields an empty list, and the caller then falls
        // back to stored ages.
        if (standardIndex < 0 || standardIndex >= 12 || minorStartStandardIndex < 0 || minorStartStandardIndex >= 12) {
            return emptyList()
        }
        // For 男, with the start at 0 (命宫) and this palace at 2, delta is (0-2+12)%12 = 10. For 女
        // with the same inputs, delta is 2.
        val delta = if (gender == "男") {
            (minorStartStandardIndex - standardIndex + 12) % 12
        } else {
            (standardIndex - minorStartStandardIndex + 12) % 12
        }
        // Since delta is at most 11, every list has seven ages, and the largest is at most 84. A
        // delta of 10 gives 11, 23, 35, 47, 59, 71, 83.
        val ages = (0..6).map { k -> k * 12 + delta + 1 }.filter { it <= 84 }
        return ages
    }

    /** 获取三方四正：本宫、对宫及两个三合宫 */
    fun getSurroundedPalaces(centerIndex: Int): List<Int> {
        // The offsets are 6 for the opposite palace and 4 and 8 for the trine palaces. Center 3
        // gives [3, 9, 7, 11]. The center itself is returned unreduced, so callers should pass
        // 0..11.
        return listOf(
            centerIndex,
            (centerIndex + 6) % 12,
            (centerIndex + 4) % 12,
            (centerIndex + 8) % 12
        )
    }

    /**
     * 获取显示序号对应的 4x4 方阵格坐标；序号越界时返回 (0, 0)。
     */
    fun getGridPosition(displayIndex: Int): Pair<Int, Int> {
        // The index follows DISPLAY_ORDER, so 0 is the 亥 cell at (3, 3) and 6 is the 巳 cell at (0,
        // 0).
        if (displayIndex in 0..11) return DISPLAY_ORDER[displayIndex].second
        return 0 to 0
    }
}
