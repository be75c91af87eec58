package com.elrevan.ui.chart

/** 笔记列表项 */
internal data class AnalysisNoteItem(
    val noteId: Int,
    val content: String,
    val createdAt: String
)
