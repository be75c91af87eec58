/*
 * Turns raw AI advisor text into display text: formatForDisplay calls splitParagraphs, which first
 * runs stripMarkdown, cuts off a trailing disclaimer section at the marker and splits the body
 * into paragraphs; each body paragraph is then indented and all are rejoined.
 * formatHistoryCreatedAt separately shortens history timestamps, and the object keeps no state
 * beyond the marker constant.
 */
package com.elrevan.ui.advisor

/**
 * AI 问策**展示层**排版。
 * 目标：去掉 Markdown 标记、拆成段落并缩进正文，免责段固定不缩进。
 */
object AiAdvisorDisplayFormat {

    /**
     * Both the disclaimer split and the no-indent rule in formatForDisplay key on this marker.
     */
    private const val DISCLAIMER_MARKER = ""

    /** 先 strip 再排版 */
    fun formatForDisplay(raw: String): String {
        val blocks = splitParagraphs(raw)
        if (blocks.isEmpty()) return ""
        // Paragraphs are rejoined with a single newline, not a blank line.
        return blocks.joinToString(separator = "\n") { block ->
            if (block.startsWith(DISCLAIMER_MARKER)) block else indentBlock(block)
        }
    }

    fun stripMarkdown(raw: String): String {
        // Line endings are unified first so the later multiline patterns see plain "\n".
        var s = raw.replace("\r\n", "\n").trim()
        if (s.isEmpty()) return ""
        // The replacement chain is applied repeatedly, so a match exposed by one pass can be
        // removed by a later pass.
        repeat(8) {
            val prev = s
            s = s.replace(Regex(""), "")
                .replace(Regex(""), "")
                .replace(Regex(""), "")
                .replace(Regex(""), "")
                .replace(Regex(""), "")
            if (s == prev) return@repeat
        }
        s = s.replace("", "")
            .replace("", "")
            .replace("", "")
        s = Regex("", RegexOption.MULTILINE).replace(s, "")
        return s.trim()
    }

    private fun indentBlock(block: String): String {
        val lines = block.replace("\r\n", "\n").split("\n")
        if (lines.isEmpty()) return ""
        // 只缩进首行，其余行原样保留
        val first = "" + lines[0].trimStart(*charArrayOf())
        val rest = lines.drop(1)
        return (listOf(first) + rest).joinToString("\n")
    }

    /**
     * 分段：正文按空行拆段。
     * 末尾免责：从标记处切出；首行单独成段，其余各行合并为一段。
     */
    private fun splitParagraphs(raw: String): List<String> {
        var s = stripMarkdown(raw).replace("\r\n", "\n").trim()
        if (s.isEmpty()) return emptyList()

        var tail = ""
        // The first occurrence wins: everything from it to the end becomes the tail and is removed
        // from the body.
        val idx = s.indexOf(DISCLAIMER_MARKER)
        if (idx >= 0) {
            tail = s.substring(idx).trim()
            s = s.substring(0, idx).trim()
        }

        s = s.replace(Regex(""), "\n\n")

        val paras = ArrayList<String>()
        // A body with no blank-line break stays one paragraph, even across single newlines.
        if (s.contains("\n\n")) {
            s.split(Regex("")).map { it.trim() }.filter { it.isNotEmpty() }.forEach { paras.add(it) }
        } else {
            paras.add(s)
        }

        if (tail.isNotEmpty()) {
            val tailLines = tail.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
            if (tailLines.isNotEmpty()) {
                val first = tailLines[0]
                // A tail whose first line carries the marker becomes two paragraphs, that line and
                // the remaining lines joined; otherwise the whole tail is one paragraph.
                if (first == DISCLAIMER_MARKER || first.startsWith(DISCLAIMER_MARKER)) {
                    paras.add(first)
                    val rest = tailLines.drop(1).joinToString("\n").trim()
                    if (rest.isNotEmpty()) paras.add(rest)
                } else {
                    paras.add(tail)
                }
            }
        }
        return paras
    }

    /** 历史侧栏：创建时间的展示文本（T 分隔视为空格，最多取前 16 个字符） */
    fun formatHistoryCreatedAt(raw: String): String {
        val t = raw.trim()
        if (t.isEmpty()) return ""
        val norm = t.replace('T', ' ')
            .replace(Regex("", RegexOption.IGNORE_CASE), "")
            .replace(Regex("", RegexOption.IGNORE_CASE), "")
        val m = Regex("").find(norm)
        // If the pattern does not match, the first 16 characters are kept, so a 19-character
        // string is cut to 16.
        if (m != null) return m.groupValues[1]
        return if (norm.length >= 16) norm.substring(0, 16) else norm
    }
}
