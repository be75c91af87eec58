/*
 * Converts AI reading text for divination into an HtmlCompat Spanned. normalizeSource unifies line
 * breaks and standalone `---` lines, toInterpretHtml splits on `---`, merges blocks that do not
 * open a new section, then splits again at embedded `#` headings. Each block whose first line is a
 * heading becomes a title plus body through renderTitleBodyChunk; any other block becomes an
 * indented plain body. Title bodies first lose a leading restatement of the heading and restated
 * labels of numbered items. The object holds only constants and one precompiled regex, so calls
 * share no mutable state.
 */
package com.elrevan.ui.util

import android.content.Context
import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * 六壬／梅花易數 AI 解讀文字轉 HTML：多空行收成單換行，以 `---` 與各類標題切分區塊；
 * 標題套 [TITLE_HTML_COLOR] 粗體、內文套 [BODY_TEXT_COLOR]，續行內縮兩全形空格。
 */
object DivinationInterpretFormatter {

    private const val TITLE_HTML_COLOR = "#8B4513"
    private const val BODY_TEXT_COLOR = "#4A4A4A"
    /**
     * The indent is two ideographic spaces (&#12288; is U+3000). This variant is used only for the
     * first line of a body that has no title above it.
     */
    private const val FIRST_LINE_INDENT_SPAN =
        "<span style=\"font-size:1em;line-height:2.2;display:inline-block;width:2em;min-width:2em;vertical-align:baseline;text-indent:0\">&#12288;&#12288;</span>"
    /**
     * Used for every line after the first, and for the first line of a body under a title.
     */
    private const val SUBLINE_INDENT_SPAN =
        "<span style=\"font-size:1em;line-height:2.2;\">&#12288;&#12288;</span>"
    /** 內文行高（與縮排 span 中的 line-height 一致）。 */
    private const val BODY_LINE_H = 2.2

    /**
     * `&` is replaced first, so the `&lt;` and `&gt;` produced next are not escaped a second time.
     */
    private fun escapeHtml(s: String): String =
        s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /** 非粗體正文：清掉零星 `` ` ``、`#` 與 `*`。 */
    private fun plainToHtmlBody(p: String): String =
        escapeHtml(p).replace("`", "").replace(Regex("#+"), "").replace("*", "")

    /**
     * Splits text around `**…**` pairs: text between pairs goes through plainToHtmlBody, which
     * also drops stray `*`, `#` and backticks, while bold inner text is only escaped. Example: "a
     * **b** c#" gives "a <b>b</b> c". Inner text cannot contain `*`, so `****` does not match and
     * its asterisks are removed as plain text.
     */
    private fun bodyWithBoldToHtml(text: String): String {
        val regex = Regex("\\*\\*([^*]+?)\\*\\*")
        val sb = StringBuilder()
        var idx = 0
        regex.findAll(text).forEach { m ->
            val before = text.substring(idx, m.range.first)
            sb.append(plainToHtmlBody(before))
            val inner = escapeHtml(m.groupValues[1])
            sb.append("<b>").append(inner).append("</b>")
            // Moves past the closing `**`, so the next plain slice starts after it.
            idx = m.range.last + 1
        }
        // Appends the tail after the last pair; with no pairs, the whole text is handled as plain.
        sb.append(plainToHtmlBody(text.substring(idx)))
        return sb.toString()
    }

    /**
     * 空行、只含空白字元，或只含分隔符號（`---`、`═══`、`…` 等）的行視為可略去。
     */
    private fun isTrivialOrDecorLine(ln: String): Boolean {
        val t = ln.trim()
        if (t.isEmpty()) return true
        // Catches lines made only of characters such as zero-width spaces or the BOM, which the
        // trim above may leave.
        if (t.replace(Regex("[\\s\\u00A0\\u200B-\\u200D\\uFEFF\\u3000\\u2028\\u2029\\uFEFF]+"), "")
                .isEmpty()
        ) {
            return true
        }
        // A decoration-only line must be at least three characters long: `--` stays as text, while
        // `---` or `═══` is dropped.
        return t.length >= 3 &&
            t
                .replace(
                    Regex(
                        "[\\s\\u00A0\\u3000\\-\\u2013\\u2014\\u2015\\u2500-\\u257F·•…=＝~～_＿]+",
                    ),
                    "",
                )
                .isEmpty()
    }

    /**
     * No space is needed after the hashes, so "#Title" counts. A lone `##` also counts, because
     * backtracking lets `.+` take the last `#`; a single `#` does not.
     */
    private fun lineIsMarkdownTitle(line: String): Boolean {
        val t = line.trim()
        return Regex("^#{1,6}\\s*.+").matches(t)
    }

    /**
     * The line must be only the bracketed text, with an optional trailing colon: "【卦象】：" matches,
     * while "【卦象】說明" does not.
     */
    private fun lineIsBracketTitle(line: String): Boolean {
        val t = line.trim()
        return Regex("^【[^】]+】\\s*$").matches(t) ||
            Regex("^【[^】]+】\\s*[：:]\\s*$").matches(t)
    }

    private fun trimForTitleMatching(s: String): String {
        return s.replace(
            Regex("^[\\s\\u00A0\\u3000\\uFEFF]+|[\\s\\u00A0\\u3000\\uFEFF]+$"),
            "",
        ).trim()
    }

    /**
     * Matches only the whole trimmed line and returns a canonical title. Bracketed and bare forms
     * of either disclaimer spelling map to the bare form, and "disclaimer" in any case maps to
     * "Disclaimer". A trailing colon, as in "免责声明：", gives null.
     */
    private fun matchStandaloneTitleLine(firstLineTrimmed: String): String? {
        val t0 = trimForTitleMatching(firstLineTrimmed)
        if (t0.isEmpty()) return null
        return when (t0) {
            "【免责声明】", "免责声明" -> "免责声明"
            "【免責聲明】", "免責聲明" -> "免責聲明"
            else -> if (t0.equals("Disclaimer", ignoreCase = true)) "Disclaimer" else null
        }
    }

    /**
     * Removes one to six leading `#` and the spaces after them, so "## 卦象" gives "卦象".
     */
    private fun stripTitlePrefix(line: String): String =
        line.trim().replace(Regex("^#{1,6}\\s*"), "").trim()

    /**
     * 有序／無序清單前綴（捕獲為 group 1），與 [RE_LIST_NUM_KT] 類一致，須能配到 `**…**…：`。
     */
    private const val LIST_OR_BULLET_FOR_ECHO =
        "(\\s*(?:(?:[0-9０-９]+|[一二三四五六七八九十百千]+)[.．、)）)]\\s*|[(（][0-9０-９一二三四五六七八九十]+[）)]\\s*|[-*•]\\s*))"

    /** 可有可無的清單前綴（不捕獲）。 */
    private const val LIST_OR_BULLET_OPTIONAL =
        "(?:\\s*(?:(?:[0-9０-９]+|[一二三四五六七八九十百千]+)[.．、)）)]\\s*|[(（][0-9０-９一二三四五六七八九十]+[）)]\\s*|[-*•]\\s*))?"

    /**
     * Tries five prefix patterns in order, and the first match wins. The matched prefix is cut,
     * and for flagged patterns the list marker in group 1 is put back. Example with heading "卦象":
     * "1. **卦象**：吉" matches the first pattern and gives "1. 吉". Headings shorter than two
     * characters leave the line unchanged.
     */
    private fun stripLeadingEchoFromBodyLine(line: String, headingText: String): String {
        data class EchoPat(val re: Regex, val keepGroup1: Boolean)

        val h = headingText.trim()
        if (h.length < 2) return line
        val e = Regex.escape(h)
        val pats: List<EchoPat> = listOf(
            EchoPat(
                Regex(
                    "^${LIST_OR_BULLET_FOR_ECHO}\\*\\*${e}\\*\\*\\s*[：:…]\\s*",
                ),
                true,
            ),
            EchoPat(
                Regex(
                    "^\\s*\\*\\*${e}\\*\\*\\s*(?:以下|如下|是为|為|是)?\\s*[：:…]\\s*",
                ),
                true,
            ),
            EchoPat(
                Regex(
                    "^${LIST_OR_BULLET_FOR_ECHO}${e}\\s*[：:，,。.]\\s*",
                ),
                true,
            ),
            EchoPat(
                Regex(
                    "^\\s*【\\s*${e}\\s*】\\s*(?:以下|如下)?\\s*[：:，,。.]?\\s*",
                ),
                false,
            ),
            EchoPat(
                Regex(
                    "^\\s*${e}\\s*(?:以下|如下|是为|為|是)?\\s*[：:，,。.…]\\s*",
                ),
                false,
            ),
        )
        var t = line
        for ((re, keepGroup) in pats) {
            val m = re.find(t) ?: continue
            t = t.substring(m.range.last + 1)
            // The second pattern is flagged but has no capture group, because Regex.escape adds
            // none, so its size is 1 and no marker is restored.
            if (keepGroup && m.groupValues.size > 1) {
                t = m.groupValues[1] + t
            }
            break
        }
        return t
    }

    /** 整行只剩重複標題、或 **標題** / ：，與 [stripLeadingEchoFromBodyLine] 對應。 */
    private fun lineIsEchoOnlyHeadingRepeat(line: String, heading: String): Boolean {
        // True when the line, once its asterisks are removed, is only the heading, the heading
        // with a colon, or the bracketed heading. It is also true for a bracketed or bold heading
        // after an optional list marker. Example with heading "卦象": "**卦象**：" becomes "卦象：", which
        // is true.
        val h = heading.trim()
        if (h.length < 2) return false
        val e = Regex.escape(h)
        val t = line.trim()
        // Blank lines count as repeats, but only after the length check above, so a one-character
        // heading still returns false.
        if (t.isEmpty()) return true
        val withoutAsterisks =
            t
                .replace(Regex("\\*+"), "")
                .trim()
        if (withoutAsterisks == h || withoutAsterisks == "$h：" || withoutAsterisks == "$h:" || withoutAsterisks == "【$h】") return true
        if (Regex("^${LIST_OR_BULLET_OPTIONAL}\\s*【\\s*$e\\s*】\\s*$").matches(t)) return true
        if (Regex("^${LIST_OR_BULLET_OPTIONAL}\\*\\*\\s*$e\\s*\\*\\*\\s*$").matches(t)) return true
        return false
    }

    /**
     * Walks from the top over blank lines to the first line with content. Lines that reduce to
     * nothing or to a bare repeat of the heading are removed. The first remaining line keeps its
     * text minus any echo prefix, and the loop then stops, so later mentions of the heading stay.
     */
    private fun stripEchoFromRestAfterTitle(rest: String, titleRaw: String): String {
        val lines = rest.replace("\r\n", "\n").split("\n").toMutableList()
        var i = 0
        while (i < lines.size) {
            if (lines[i].trim().isEmpty()) {
                i++
                continue
            }
            val line = lines[i]
            val stripped = stripLeadingEchoFromBodyLine(line, titleRaw)
            if (stripped.trim().isEmpty()) {
                // No increment here: removeAt shifts the next line into index i.
                lines.removeAt(i)
                continue
            }
            if (lineIsEchoOnlyHeadingRepeat(stripped, titleRaw)) {
                lines.removeAt(i)
                continue
            }
            if (stripped != lines[i]) lines[i] = stripped
            break
        }
        return lines.joinToString("\n").trim()
    }

    /**
     * 同一行編號粗體項目後復述項目名：`2. **人神**：人神為…` → `2. **人神**：為…`
     */
    private fun dedupeSameLineNumberedBoldEchoKt(line: String): String {
        // RE_LIST_NUM_KT has no capture group, so groups 1 to 4 here are the lead, the bold item,
        // its inner text and the text after the colon. The rewritten line always uses a full-width
        // colon, even when the source used `:` or `…`.
        val m = Regex(
            "^(\\s*${RE_LIST_NUM_KT}\\s*)(\\*\\*(.+?)\\*\\*)\\s*[：:…]\\s*(.+)$",
        ).find(line) ?: return line
        val lead = m.groupValues[1]
        val bold = m.groupValues[2]
        val innerRaw = m.groupValues[3].trim()
        val afterColonTrim = m.groupValues[4].trimStart()
        if (innerRaw.length < 2) return line
        if (!afterColonTrim.startsWith(innerRaw)) return line
        // When the text after the colon is exactly the label, only the item and a colon remain:
        // "2. **人神**：人神" gives "2. **人神**：".
        if (afterColonTrim == innerRaw) return "$lead$bold："
        val rest = afterColonTrim.substring(innerRaw.length)
        val afterEcho = rest.replace(Regex("^[：:，,。.．\\s\\u3000]+"), "").trim()
        return when {
            // If only punctuation follows the echo, as in "2. **人神**：人神。", the line is returned
            // unchanged.
            afterEcho.isEmpty() -> line
            else -> "$lead$bold：$afterEcho"
        }
    }

    /**
     * `2. 人神：人神為後妃…`、`2. 後妃：後妃為後妃…` — 無粗體時，項目名與首段復述後面說明開頭同字。
     */
    private fun dedupeSameLineNumberedPlainEchoKt(line: String): String {
        // Lines with `**` are left alone here, because the bold variant has already run on each
        // line first.
        if (line.contains("**")) return line
        val m = Regex(
            "^(\\s*${RE_LIST_NUM_KT}\\s*)([^*\\n]+?)\\s*[：:…]\\s*(.+)$",
        ).find(line) ?: return line
        val lead = m.groupValues[1]
        // The lazy match ends the label at the first colon. Example: "2. 後妃：後妃為後妃…" gives the
        // label "後妃" and the output "2. 後妃：為後妃…".
        val label = m.groupValues[2].trim()
        val afterColonTrim = m.groupValues[3].trimStart()
        if (label.length < 2) return line
        if (!afterColonTrim.startsWith(label)) return line
        if (afterColonTrim == label) return "$lead$label："
        val rest = afterColonTrim.substring(label.length)
        val afterEcho = rest.replace(Regex("^[：:，,。.．\\s\\u3000]+"), "").trim()
        return when {
            afterEcho.isEmpty() -> line
            else -> "$lead$label：$afterEcho"
        }
    }

    /**
     * 「2. 標題：」下一行又以標題開頭（可帶粗體星號）時，去掉復述的標題：
     * `2. 人神：`↵`人神為後妃…`
     */
    private fun stripNextLineLeadingTitleEchoKt(
        nextLine: String,
        title: String,
    ): String {
        // Leading asterisks are dropped before the comparison. The line is emptied when it is only
        // the title, or the title followed by `。` or `：`. Otherwise a leading title is cut and the
        // original indentation is kept: with title "人神", "  **人神為後妃" gives "  為後妃".
        val t = title.trim()
        if (t.length < 2) return nextLine
        val n = nextLine.trim()
        if (n.isEmpty()) return nextLine
        val n1 = n.replace(Regex("^\\*+"), "").trimStart()
        if (n1 == t || n1 == "$t。" || n1 == "$t：") return ""
        if (!n1.startsWith(t)) return nextLine
        val rest = n1.substring(t.length).replace(
            Regex("^[：:，,。.．、\\s\\u3000]+"),
            "",
        ).trim()
        // If only punctuation follows the title, the line is kept: "人神，" stays, while "人神。" was
        // emptied above.
        if (rest.isEmpty()) return nextLine
        val indent = Regex("^\\s*").find(nextLine)?.value.orEmpty()
        return "$indent$rest"
    }

    /**
     * 逐行去除同行復述（[dedupeSameLineNumberedBoldEchoKt]、[dedupeSameLineNumberedPlainEchoKt]），
     * 再處理「編號標題：」行的下一行復述標題，如 `2. 人神：`↵`人神為後妃…` 或 `2. **人神**：`↵ 同。
     */
    private fun dedupeNumberedListItemTitleEchoInBodyKt(text: String): String {
        // On each line, the bold dedupe runs before the plain one.
        val lines = text.replace("\r\n", "\n").split("\n").map { dedupeSameLineNumberedPlainEchoKt(dedupeSameLineNumberedBoldEchoKt(it)) }.toMutableList()
        val numBold = Regex(
            "^\\s*$RE_LIST_NUM_KT\\s*\\*\\*(.+?)\\*\\*\\s*[：:…]\\s*$",
        )
        val numPlain = Regex(
            "^\\s*$RE_LIST_NUM_KT\\s*([^*\\n]+?)\\s*[：:…]\\s*$",
        )
        // Stops one line early because each title line edits the line after it. An edited next
        // line is itself checked as a possible title on the next pass. Emptied lines stay as blank
        // lines until simpleBodyToHtml filters them.
        for (i in 0 until lines.size - 1) {
            val line = lines[i]
            // The bold form is tried first, and the plain form only for lines without `**`,
            // matching the split between the two same-line dedupe functions.
            val title = numBold.find(line)?.groupValues?.get(1)?.trim()
                ?: if (line.contains("**")) {
                    null
                } else {
                    numPlain.find(line)?.groupValues?.get(1)?.trim()
                }
            if (title == null || title.length < 2) continue
            val nextLine = lines[i + 1]
            val s = stripNextLineLeadingTitleEchoKt(nextLine, title)
            if (s != nextLine) lines[i + 1] = s
        }
        return lines.joinToString("\n")
    }

    /**
     * The title goes through bodyWithBoldToHtml, so `**` inside it becomes nested bold. The body
     * loses a leading heading echo, then numbered-item echoes, and is then rendered with the
     * title-style first-line indent. If nothing survives, only the title is emitted, in its own
     * paragraph.
     */
    private fun renderTitleBodyChunk(titleRaw: String, rest: String): String {
        val restClean =
            stripEchoFromRestAfterTitle(rest.trim(), titleRaw)
        val bodyMerged = dedupeNumberedListItemTitleEchoInBodyKt(restClean)
        val titleHtml =
            "<b><font color=\"$TITLE_HTML_COLOR\">${bodyWithBoldToHtml(titleRaw)}</font></b>"
        if (bodyMerged.isEmpty()) return "<p>$titleHtml</p>"
        val body = simpleBodyToHtml(bodyMerged, afterTitleLine = true)
        if (body.isEmpty()) return "<p>$titleHtml</p>"
        return "<div>$titleHtml</div><div><font color=\"$BODY_TEXT_COLOR\">$body</font></div>"
    }

    /** [afterTitleLine] 為 true 時首行用 [SUBLINE_INDENT_SPAN]，否則用 [FIRST_LINE_INDENT_SPAN]；續行一律以 [SUBLINE_INDENT_SPAN] 縮排兩全形空格。 */
    private fun simpleBodyToHtml(text: String, afterTitleLine: Boolean = false): String {
        // The bullet regex runs before trim, so "- a" becomes "a" but "  - a" keeps its dash after
        // trimming.
        val indent = if (afterTitleLine) SUBLINE_INDENT_SPAN else FIRST_LINE_INDENT_SPAN
        val lines = text
            .replace("\r\n", "\n")
            .replace("\u2028", "\n")
            .replace("\u2029", "\n")
            .split("\n")
            .map { line ->
                line.replace(Regex("^[-*+]\\s+"), "").trim()
            }
            .filterNot { isTrivialOrDecorLine(it) }
        // Returns an empty string when every line is blank or decoration; callers treat that as
        // "no body".
        if (lines.isEmpty()) return ""
        val rendered = lines.map { bodyWithBoldToHtml(it) }
        return when {
            rendered.size == 1 -> indent + rendered[0]
            else -> {
                var out = indent + rendered[0]
                for (i in 1 until rendered.size) {
                    out += "<br/>$SUBLINE_INDENT_SPAN${rendered[i]}"
                }
                out
            }
        }
    }

    private fun normalizeSource(raw: String): String {
        var t = raw
            .replace("\r\n", "\n")
            .replace("\u2028", "\n")   // Line Separator
            .replace("\u2029", "\n")   // Paragraph Separator
        // 把「单独一行的 ---」归一，避免 `---` 后面紧跟空格时无法分段。
        t = t.replace(Regex("\\n[ \\t]*---[ \\t]*\\n"), "\n---\n")
        // 多個連續換行收成單一 \n，「\n---\n」本身保留。
        t = t.trim().replace(Regex("\\n{2,}"), "\n")
        // 有 `---` 分段時逐段壓縮多空行並去掉空段。
        if (t.contains("\n---\n")) {
            // Segments that are only whitespace are dropped: "a\n---\n  \n---\nb" becomes
            // "a\n---\nb".
            t = t
                .split("\n---\n")
                .map { seg ->
                    seg.replace(Regex("\\n{2,}"), "\n").trim()
                }
                .filter { it.isNotEmpty() }
                .joinToString("\n---\n")
        } else {
            t = t.replace(Regex("\\n{2,}"), "\n")
        }
        return t
    }

    private fun collapseConsecutiveBrs(html: String): String {
        // 連續的 `<br/>`（中間可夾換行、空格、全形空格或 NBSP）收成一個。
        var t = html
        // Case-insensitive, so it accepts `<br>`, `<br/>` and `<BR />`. Only newlines, spaces,
        // ideographic spaces and NBSP may sit between the tags, so an indent span after a break
        // ends the run.
        val re = Regex("(?i)(?:<br\\s*/?>(?:[\\r\\n\\u0020\\u3000\\u00A0])*){2,}")
        // Does at most eight passes and returns as soon as a pass changes nothing.
        repeat(8) {
            val u = re.replace(t, "<br/>")
            if (u == t) return t
            t = u
        }
        return t
    }

    /**
     * 移除已經完全空白的 `<p></p>`。
     */
    private fun stripEmptyParagraphs(html: String): String {
        var t = html
        // The inline (?i) starts after `<`, so the tag name and the closing tag match in any case.
        val re =
            Regex("<(?i)p\\b[^>]*>\\s*</p>")
        repeat(3) {
            val u = re.replace(t, "")
            if (u == t) return t
            t = u
        }
        return t
    }

    /**
     * Returns the first line that is not empty once edge whitespace, NBSP, ideographic spaces and
     * BOM are removed, or an empty string if there is none.
     */
    private fun firstMeaningfulLine(s: String): String {
        for (raw in s.split("\n")) {
            val line = raw
                .replace(Regex("[\\s\\u00A0\\u3000\\uFEFF]+$"), "")
                .replace(Regex("^[\\s\\u00A0\\u3000\\uFEFF]+"), "").trim()
            if (line.isNotEmpty()) return line
        }
        return ""
    }

    /**
     * 判斷首行是否為爻位小標（如 `初爻`、`2. 上六爻：`、`九二：`）；先去掉前置列點或編號再比對。
     */
    private fun lineStartsYaoPositionHeading(line: String): Boolean {
        // Lines already recognised as another kind of title are rejected, so they keep their own
        // handling. One bullet and one number prefix are then removed; the number prefix may also
        // end in a colon.
        val t0 = line.trim()
        if (t0.isEmpty()) return false
        if (lineIsMarkdownTitle(t0)) return false
        if (lineIsBracketTitle(t0)) return false
        if (matchStandaloneTitleLine(t0) != null) return false
        var u = t0.replace(Regex("^[-*+•・]\\s*"), "")
        u = u.replace(Regex("^[０-９0-9]+[.．、)）:：]\\s*"), "").trim()
        if (u.isEmpty()) return false
        if (lineIsMarkdownTitle(u)) return false
        // 以「爻」開頭的爻位：須整行只有爻位，或其後緊接冒號／句點。
        if (Regex("^(?:初九|初六|九二|六二|九三|六三|九四|六四|九五|六五|上九|上六|初|[二三四五上六])[\\s\\u00A0\\u3000\\u200B\\u200C\\u200D]*爻").find(u) != null) {
            if (Regex("^(?:初九|初六|九二|六二|九三|六三|九四|六四|九五|六五|上九|上六|初|[二三四五上六])[\\s\\u00A0\\u3000\\u200B\\u200C\\u200D]*爻\\s*$").find(u) != null) {
                return true
            }
            return Regex("^(?:初九|初六|九二|六二|九三|六三|九四|六四|九五|六五|上九|上六|初|[二三四五上六])[\\s\\u00A0\\u3000\\u200B\\u200C\\u200D]*爻\\s*[：:．.]").find(u) != null
        }
        // 無「爻」字時：接受 `初九：`、`六二:` 等爻題。
        return Regex("^(?:初九|初六|九二|六二|九三|六三|九四|六四|九五|六五|上九|上六)\\s*[：:]").find(u) != null
    }

    private fun blockStartsNewSection(block: String): Boolean {
        val f = firstMeaningfulLine(block)
        if (f.isEmpty()) return false
        if (lineIsMarkdownTitle(f) || lineIsBracketTitle(f)) return true
        if (matchStandaloneTitleLine(f) != null) return true
        if (lineStartsYaoPositionHeading(f)) return true
        return false
    }

    /**
     * 相鄰區塊若下一塊首行不是新小節（MD 標題、【】標題、獨立標題或爻位標題），併入上一塊。
     */
    private fun mergeSoftSectionBreaks(blocks: List<String>): List<String> {
        // A block that does not open a new section is appended to the current one, so a `---`
        // between two plain paragraphs disappears. Example: ["# A\nx", "y", "## B"] becomes ["#
        // A\nx\ny", "## B"]. Empty blocks are skipped.
        if (blocks.size < 2) return blocks
        val out = ArrayList<String>()
        var cur = blocks[0].trim()
        for (j in 1 until blocks.size) {
            val b = blocks[j].trim()
            if (b.isEmpty()) continue
            if (cur.isEmpty()) {
                cur = b
                continue
            }
            if (blockStartsNewSection(b)) {
                out.add(cur)
                cur = b
            } else {
                val joined = Regex("\\n{2,}").replace("$cur\n$b", "\n")
                cur = joined.trim()
            }
        }
        if (cur.isNotEmpty()) out.add(cur)
        // Falls back to the input list if every block was empty.
        return if (out.isNotEmpty()) out else blocks
    }

    /**
     * 目前一律不與上一塊合併。
     */
    private fun shouldMergeLoneYaoOrphanWithPrevious(nextBlock: String): Boolean = false

    private fun mergeYaoOrphanBlocks(blocks: List<String>): List<String> {
        if (blocks.size < 2) return blocks
        val out = ArrayList<String>()
        var i = 0
        // Consecutive blocks accepted by the predicate are appended with a newline to the current
        // block, so the order of blocks is kept.
        while (i < blocks.size) {
            var cur = blocks[i]
            i++
            while (i < blocks.size && shouldMergeLoneYaoOrphanWithPrevious(blocks[i])) {
                cur += "\n" + blocks[i]
                i++
            }
            out.add(cur)
        }
        return out
    }

    /**
     * The lookahead keeps the `#` line at the start of the following part. Splits happen only
     * after a newline, so a heading that already opens the block causes no split.
     */
    private val EMBEDDED_MD_HEAD_SPLIT = "\\n(?=#{1,6}\\s*.+)".toRegex()

    /**
     * 區塊內若有以 `#` 標題開頭的行，在該處切成多塊，讓 [renderTitleBodyChunk] 逐塊產生標題＋正文。
     */
    private fun expandBlocksWithEmbeddedMarkdownHeadings(blocks: List<String>): List<String> {
        if (blocks.isEmpty()) return blocks
        val out = ArrayList<String>()
        for (b in blocks) {
            val t = b.trim()
            if (t.isEmpty()) continue
            val parts = t.split(EMBEDDED_MD_HEAD_SPLIT)
            if (parts.size <= 1) {
                out.add(t)
                continue
            }
            parts.forEach { p ->
                val pt = p.trim()
                if (pt.isNotEmpty()) out.add(pt)
            }
        }
        return if (out.isNotEmpty()) out else blocks
    }

    private fun toInterpretHtml(raw: String): String {
        if (raw.isBlank()) return ""
        val text = normalizeSource(raw)
        val blocks: List<String> = if (text.contains("\n---\n")) {
            text
                .split("\n---\n")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
        } else {
            listOf(text)
        }
        val out = StringBuilder()
        var firstSection = true
        // Merging runs before the split at embedded headings, so parts produced by that split are
        // never merged again.
        val mergedBlocks = mergeYaoOrphanBlocks(
            mergeSoftSectionBreaks(blocks),
        )
        val expanded = expandBlocksWithEmbeddedMarkdownHeadings(mergedBlocks)
        for (block in expanded) {
            if (block.isEmpty()) continue
            // 區塊內多空行收成單換行。
            val src = Regex("\\n{2,}").replace(block, "\n").trim()
            if (src.isEmpty()) continue
            val lines = src.split("\n")
            val firstLine = lines.firstOrNull().orEmpty().replace(Regex("\\s+$"), "")
            val firstTrim = firstLine.trim()
            val restTrim = lines.drop(1).joinToString("\n").trim()
            // 首行為標題時渲染成標題＋正文，否則整塊當正文。
            val chunk = when {
                lineIsMarkdownTitle(firstLine) -> renderTitleBodyChunk(stripTitlePrefix(firstLine), restTrim)
                lineIsBracketTitle(firstLine) -> renderTitleBodyChunk(firstTrim, restTrim)
                // Disclaimer blocks use the canonical title, without brackets.
                matchStandaloneTitleLine(firstTrim) != null ->
                    renderTitleBodyChunk(matchStandaloneTitleLine(firstTrim)!!, restTrim)
                lineStartsYaoPositionHeading(firstTrim) ->
                    renderTitleBodyChunk(firstTrim, restTrim)
                else -> {
                    val body = simpleBodyToHtml(src, afterTitleLine = false)
                    // Here `continue` skips the block entirely, so no separator is added for it.
                    if (body.isEmpty()) continue
                    "<p><font color=\"$BODY_TEXT_COLOR\">$body</font></p>"
                }
            }
            // Puts a `<br/>` between chunks but not before the first one.
            if (!firstSection) out.append("<br/>")
            firstSection = false
            out.append(chunk)
        }
        // Collapses runs of breaks first, then removes paragraphs that are left empty.
        return stripEmptyParagraphs(collapseConsecutiveBrs(out.toString()))
    }

    /** [context] 目前未使用。 */
    @Suppress("UNUSED_PARAMETER")
    fun toSpanned(context: Context, raw: String): Spanned {
        val innerHtml = toInterpretHtml(raw)
        val fullHtml = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/></head>" +
            "<body style=\"margin:0;padding:0\">$innerHtml</body></html>"
        // In compact mode, HtmlCompat separates block elements such as `<p>` and `<div>` with
        // single line breaks.
        return HtmlCompat.fromHtml(
            fullHtml,
            HtmlCompat.FROM_HTML_MODE_COMPACT,
        )
    }

    /**
     * Matches ASCII or full-width digits, or Chinese numerals, followed by one of five delimiters.
     * The group is non-capturing, so embedding it leaves the callers' group numbers unchanged.
     */
    private const val RE_LIST_NUM_KT =
        "(?:[0-9０-９]+|[一二三四五六七八九十百千]+)(?:\\.|．|、|\\)|）)"
}
