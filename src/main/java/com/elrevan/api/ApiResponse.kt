package com.elrevan.api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Gson envelope for backend replies. success defaults to false and every other field to null when
 * absent. Callers check success, then read whichever of data, list, token, the ids or fileUrl the
 * endpoint fills. list and user stay raw JSON.
 */
data class ApiResponse<T>(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("data") val data: T? = null,
    @SerializedName("list") val list: JsonElement? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("token") val token: String? = null,
    @SerializedName("user") val user: JsonElement? = null,
    @SerializedName("userId") val userId: Int? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("resultId") val resultId: Int? = null,
    @SerializedName("chartId") val chartId: Int? = null,
    @SerializedName("fileUrl") val fileUrl: String? = null
)
