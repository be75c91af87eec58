package com.elrevan.ui.billing

/** 解析后的扣费预览数据 */
data class DeductPreviewParsed(
    val balance: Double,
    val deduct: Double,
    val isMember: Boolean,
    val freeQuotaRemaining: Int,
)
