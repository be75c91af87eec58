/*
 * These are null-tolerant Gson readers that return a default instead of throwing when a key is
 * missing, JSON null or of the wrong kind. The String reader delegates to stringValue, and the
 * history parser keeps only the object entries of a "list" array.
 */
package com.elrevan.ui.advisor

import com.google.gson.JsonElement
import com.google.gson.JsonObject

object AdvisorJsonHelpers {

    fun JsonObject?.stringOr(key: String, default: String = ""): String {
        val element = this?.get(key) ?: return default
        return element.stringValue(default)
    }

    fun JsonObject?.intOr(key: String, default: Int = 0): Int {
        val element = this?.get(key) ?: return default
        // Only numeric primitives pass, so a JSON string such as "5" yields the default rather
        // than 5.
        return if (!element.isJsonNull && element.isJsonPrimitive && element.asJsonPrimitive.isNumber) {
            element.asInt
        } else {
            default
        }
    }

    /** 调用形式 AdvisorJsonHelpers.stringOr(obj, key) / intOr(obj, key) */
    fun stringOr(obj: JsonObject?, key: String): String = obj.stringOr(key)

    fun intOr(obj: JsonObject?, key: String): Int = obj.intOr(key)

    fun JsonElement.stringValue(default: String = ""): String {
        // Any primitive passes, so numbers and booleans come back as text, e.g. 3 becomes "3".
        return if (!isJsonNull && isJsonPrimitive) {
            asString
        } else {
            default
        }
    }

    fun parseHistoryList(data: JsonObject?): List<JsonObject> {
        val listArr = data?.get("list") ?: return emptyList()
        if (!listArr.isJsonArray) return emptyList()
        return listArr.asJsonArray
            .filter { it.isJsonObject }
            .map { it.asJsonObject }
    }
}
