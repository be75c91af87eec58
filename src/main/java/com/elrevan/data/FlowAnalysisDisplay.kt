/*
 * Reformats analysis text for display by splitting it into paragraphs at list markers: one- or
 * two-digit numbers followed by a period or enumeration comma, Chinese numerals followed by those
 * marks, and parenthesized numbers. formatFlowResultBodyForDisplay picks the path. Processing
 * results only lose blank lines. Blank text is returned as is. Other text goes to the indented
 * paragraph formatter, or to a lighter English formatter when englishUi is set.
 */
package com.elrevan.data

/**
 * 按序号（数字、中文数字、括号数字）分段换行，处理序号与前句粘连的情况，并避免大面积空行。
 */
object FlowAnalysisDisplay {

    fun formatFlowAnalysisDisplayText(text: String?): String {
        // Line breaks are normalized first so that the later newline patterns also match Windows
        // text.
        var s = (text ?: "").replace("\r\n", "\n")
        s = s.replace(Regex("^\u3000+"), "").trim()
        if (s.isEmpty()) return ""

        // The lookahead leaves the marker in place, and the digit lookarounds stop parts of
        // numbers such as "12.5" from matching, so "完成。2.继续" becomes "完成。\n\n2.继续".
        s = s.replace(
            Regex("([。！？；;])\\s*(?=(?<!\\d)(\\d{1,2})([.、．])(?!\\d)\\s*)"), { m ->
                "${m.groupValues[1]}\n\n"
            },
        )
        s = s.replace(
            Regex("\\n\\s*(?<!\\d)(\\d{1,2})([.、．])(?!\\d)\\s*"), { m ->
                "\n\n${m.groupValues[1]}${m.groupValues[2]} "
            },
        )
        // Marker spacing at the start of each line is normalized, so "3、  项目" becomes "3、 项目".
        s = s.replace(
            Regex("^\\s*(?<!\\d)(\\d{1,2})([.、．])(?!\\d)\\s*", RegexOption.MULTILINE), { m ->
                "${m.groupValues[1]}${m.groupValues[2]} "
            },
        )
        s = s.replace(
            Regex("(\\n\\n)\\s*(?<!\\d)(\\d{1,2})([.、．])(?!\\d)\\s*"), { m ->
                "${m.groupValues[1]}${m.groupValues[2]}${m.groupValues[3]} "
            },
        )
        // A marker that follows any visible character plus whitespace also starts a paragraph,
        // even without sentence-ending punctuation before it.
        s = s.replace(
            Regex("([^\\s\\n])\\s+(?=(?<!\\d)(\\d{1,2})([.、．])(?!\\d)\\s*)"), { m ->
                "${m.groupValues[1]}\n\n"
            },
        )

        s = s.replace(
            Regex("([。！？；;])\\s*(?=([一二三四五六七八九十百零]{1,3})([、．])\\s*)"), { m ->
                "${m.groupValues[1]}\n\n"
            },
        )
        s = s.replace(
            Regex("\\n\\s*([一二三四五六七八九十百零]{1,3})([、．])\\s*"), { m ->
                "\n\n${m.groupValues[1]}${m.groupValues[2]} "
            },
        )
        s = s.replace(
            Regex("^[^\\S\\n]*([一二三四五六七八九十百零]{1,3})([、．])\\s*", RegexOption.MULTILINE), { m ->
                "${m.groupValues[1]}${m.groupValues[2]} "
            },
        )

        s = s.replace(
            Regex("([。！？；;])\\s*(?=[（(]\\s*\\d{1,2}\\s*[）)])"), { m ->
                "${m.groupValues[1]}\n\n"
            },
        )
        // ASCII or full-width parentheses at a line start are rewritten as full-width, with inner
        // spaces removed, so "\n ( 3 ) x" becomes "\n\n（3）x".
        s = s.replace(
            Regex("\\n\\s*[（(]\\s*(\\d{1,2})\\s*[）)]\\s*"), { m ->
                "\n\n（${m.groupValues[1]}）"
            },
        )

        // After a comma, a split happens only when whitespace follows the marker, so "1,2.5" stays
        // intact.
        s = s.replace(
            Regex("([,，])\\s*(?=\\d{1,2}[.、．](?!\\d)\\s)"), { m ->
                "${m.groupValues[1]}\n\n"
            },
        )

        // Blank-line separation is swapped for indentation: paragraphs are joined with single
        // newlines, and each paragraph's first line gets two ideographic spaces.
        s = s.replace(Regex("\n{3,}"), "\n\n").trim()
        // 每段首行以两个全角空格缩进
        return s.split(Regex("\n\n+")).map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n") { block ->
            val lines = block.replace("\r\n", "\n").split("\n")
            if (lines.isEmpty()) {
                ""
            } else {
                val first = Regex("^\u3000+").replace(lines[0], "")
                val out = lines.toMutableList()
                out[0] = "\u3000\u3000" + first
                out.joinToString("\n")
            }
        }
    }

    /**
     * Embedded flow results: processing collapses blank lines to single newlines; otherwise the text is
     * formatted as indented paragraphs.
     */
    fun formatFlowResultBodyForDisplay(status: String?, content: String?, englishUi: Boolean = false): String {
        val text = content ?: ""
        val flowStatusKey = PersistedTaskStatusKey.fromEmbeddedFlowStatus(status)
        // The status is first mapped through PersistedTaskStatusKey, so only the "processing" key
        // skips formatting.
        return if (flowStatusKey == "processing") {
            text.replace(Regex("\n\n+"), "\n")
        } else {
            if (text.isBlank()) {
                text
            } else {
                if (englishUi) {
                    formatEnglishFlowBodyForDisplay(text)
                } else {
                    formatFlowAnalysisDisplayText(text)
                }
            }
        }
    }

    private fun formatEnglishFlowBodyForDisplay(text: String): String {
        val s = text.replace("\r\n", "\n").trim()
        if (s.isEmpty()) return ""
        var out = Regex("^\u3000+", RegexOption.MULTILINE).replace(s, "")
        out = out.replace(Regex("\n{3,}"), "\n\n")
        return out.split("\n").joinToString("\n") { raw ->
            val line = raw.trimEnd()
            if (line.isEmpty()) ""
            else {
                val base = line.replace(Regex("^\u3000+"), "")
                // Blank lines stay empty, and runs of them are capped at one by the earlier
                // collapse. Lines that already start with two spaces are kept; other lines have
                // their leading whitespace replaced by two ASCII spaces.
                if (base.startsWith("  ")) base else "  " + base.trimStart()
            }
        }.trimEnd()
    }
}
