/*
 * Supplies quick questions for two modes, general and personality. fromQuotaData picks the array
 * key for the mode, parses it, and falls back to the built-in six-item list for that mode when
 * nothing usable was parsed.
 */
package com.elrevan.ui.advisor

import com.google.gson.JsonElement
import com.google.gson.JsonObject

object AdvisorQuickQuestions {

    val defaults: List<AdvisorQuickQuestion> = listOf(
        AdvisorQuickQuestion("事业", "我适合创业还是打工？"),
        AdvisorQuickQuestion("感情", "我什么时候会遇到合适的人？"),
        AdvisorQuickQuestion("财运", "今年适合投资吗？"),
        AdvisorQuickQuestion("健康", "身体哪些方面需要注意？"),
        AdvisorQuickQuestion("流年", "今年有什么需要特别注意的？"),
        AdvisorQuickQuestion("具体决策", "今年想换工作，整体是否合适？"),
    )

    /** 「了解自己」默认快捷问题。 */
    val personalityDefaults: List<AdvisorQuickQuestion> = listOf(
        AdvisorQuickQuestion("性格优势", "我有哪些性格优势？"),
        AdvisorQuickQuestion("短板", "我容易忽略或失衡的地方有哪些？"),
        AdvisorQuickQuestion("职业方向", "我适合往什么方向发展？"),
        AdvisorQuickQuestion("人际相处", "我在人际相处中有什么特点？"),
        AdvisorQuickQuestion("成长建议", "如何发挥我的优势、改善短板？"),
        AdvisorQuickQuestion("了解自己", "怎么更好地认识自己？"),
    )

    fun fromQuotaData(data: JsonObject, personality: Boolean = false): List<AdvisorQuickQuestion> {
        val fromQuota = parseFromElement(
            data.get(if (personality) "personalityQuickQuestions" else "quickQuestions"),
        )
        // The fallback covers a missing key, a non-array value and an array whose entries were all
        // dropped, e.g. [{"question":"  "}] yields the defaults.
        return fromQuota.ifEmpty {
            if (personality) personalityDefaults else defaults
        }
    }

    private fun parseFromElement(el: JsonElement?): List<AdvisorQuickQuestion> {
        if (el == null || el.isJsonNull || !el.isJsonArray) return emptyList()
        return el.asJsonArray.mapNotNull { item ->
            if (!item.isJsonObject) return@mapNotNull null
            val o = item.asJsonObject
            // Non-object items and items whose trimmed question is blank are dropped, while a
            // missing category becomes an empty string and the item is kept.
            val question = o.get("question")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
            if (question.isEmpty()) return@mapNotNull null
            val category = o.get("category")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
            AdvisorQuickQuestion(category, question)
        }
    }
}
