/*
 * Keeps one process-wide advisor chat whose coroutines keep running after the screen that started
 * them is closed. A question is added to the list at once and sent on the store's scope; the reply
 * is then appended, or the question is removed again and the matching callback is called. If the
 * server marks the answer as pending, or the ask call times out, the store finds the record id and
 * polls the history detail endpoint until an answer appears or the time limit passes. Every change
 * to the list or to isAsking is reported to the registered listeners, and only one question can be
 * in flight.
 */
package com.elrevan.ui.advisor

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AI 分析师提问会话状态（与弹窗/页面生命周期解耦）。
 * 关闭弹窗不会中断 coroutine，后台可继续拿到回答并写入消息列表。
 */
object AiAdvisorSessionStore {

    /**
     * Set when requestAsk accepts a question and cleared in the coroutine's finally block; while
     * it is true, new questions are ignored.
     */
    var isAsking: Boolean = false
        private set

    private val messageList = mutableListOf<AiAdvisorChatMsg>()
    /**
     * SupervisorJob keeps one failed request from cancelling the scope, and work after each
     * withContext resumes on the main thread, where the list and listeners are updated.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val listeners = mutableSetOf<() -> Unit>()

    /** 轮询间隔：3 秒 */
    private const val POLL_INTERVAL_MS = 3_000L

    /** 轮询等待总上限：180 秒 */
    private const val POLL_MAX_MS = 180_000L

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: () -> Unit) {
        listeners.remove(listener)
    }

    private fun notifyChanged() {
        // The set keeps insertion order, so listeners run synchronously in the order they were
        // added.
        listeners.forEach { it() }
    }

    /**
     * Returns the live backing list rather than a copy, so holders see later additions and
     * rollbacks.
     */
    fun getMessages(): List<AiAdvisorChatMsg> = messageList

    fun clearMessages() {
        messageList.clear()
        notifyChanged()
    }

    /** 显示「正在思考」占位行 */
    fun showThinkingRow(): Boolean = isAsking && messageList.isNotEmpty() && messageList.last().isUser

    fun requestAsk(
        question: String,
        chartId: Int,
        mode: String = "prediction",
        onSuccess: () -> Unit,
        onHttpError: (String) -> Unit,
        onPaymentRequired: (String?) -> Unit,
        onNetworkError: (String) -> Unit
    ) {
        // Calls are dropped without any callback while a question is in flight, when chartId is
        // zero or negative, or when the trimmed question is shorter than two characters.
        if (isAsking || chartId <= 0) return
        val q = question.trim()
        if (q.length < 2) return

        // Setting the flag and appending the user message before launching makes showThinkingRow
        // true at once.
        isAsking = true
        messageList.add(AiAdvisorChatMsg(isUser = true, text = q))
        notifyChanged()

        scope.launch {
            try {
                val body = JsonObject().apply {
                    addProperty("question", q)
                    addProperty("chartId", chartId)
                    // Any mode other than "personality" is sent as "prediction".
                    addProperty("mode", if (mode == "personality") "personality" else "prediction")
                }
                val resp = try {
                    withContext(Dispatchers.IO) { ApiClient.api.aiAdvisorAsk(body) }
                } catch (e: kotlinx.coroutines.CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // 提问超时：按问题查找仍在生成的记录，再轮询其回答
                    if (!isAskTimeoutError(e)) throw e
                    // On a timeout, the history is searched for a pending record with the same
                    // chart and trimmed question. If none is found, the original exception reaches
                    // the outer handler, which rolls back and reports a network error.
                    val recovered = withContext(Dispatchers.IO) {
                        findPendingRecordId(chartId = chartId, question = q)
                    } ?: throw e
                    val answer = withContext(Dispatchers.IO) { pollAdvisorAnswer(recovered) }
                    messageList.add(AiAdvisorChatMsg(isUser = false, text = answer))
                    notifyChanged()
                    onSuccess()
                    return@launch
                }
                // A 402 response removes the question and reports payment required instead of an
                // HTTP error.
                if (resp.code() == 402) {
                    rollbackLastUserMessage(q)
                    onPaymentRequired(FriendlyError.friendlyMessage(resp, ""))
                    return@launch
                }
                val respBody = resp.body()
                if (!resp.isSuccessful || respBody == null || !respBody.success) {
                    rollbackLastUserMessage(q)
                    onHttpError(FriendlyError.friendlyMessage(resp, ""))
                    return@launch
                }
                val data = respBody.data ?: JsonObject()
                val recordId = AdvisorJsonHelpers.intOr(data, "recordId")
                val pending = data.get("pending")?.asPendingBoolean() == true
                var answer = AdvisorJsonHelpers.stringOr(data, "answer").trim()
                // Polling needs a positive recordId. Without one, the answer is used as received,
                // so a non-blank pending marker is shown as the reply.
                if (isPendingAskAnswer(answer) || pending) {
                    if (recordId > 0) {
                        answer = withContext(Dispatchers.IO) { pollAdvisorAnswer(recordId) }
                    }
                }
                // A blank answer removes the question and calls onHttpError with an empty message.
                if (answer.isBlank()) {
                    rollbackLastUserMessage(q)
                    onHttpError("")
                    return@launch
                }
                messageList.add(AiAdvisorChatMsg(isUser = false, text = answer))
                notifyChanged()
                onSuccess()
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                // This also catches the exception thrown when polling gives up, so its message
                // reaches onNetworkError.
                rollbackLastUserMessage(q)
                onNetworkError(e.message?.trim().orEmpty())
            } finally {
                // Runs on every exit, including the early returns and cancellation, so the flag is
                // always cleared.
                isAsking = false
                notifyChanged()
            }
        }
    }

    private fun isPendingAskAnswer(answer: String): Boolean = answer.contains("回答正在生成中")

    private fun isPendingDetail(detail: JsonObject?): Boolean {
        // A missing detail counts as pending, so polling goes on.
        if (detail == null) return true
        val pendingFlag = detail.get("pending")
        if (pendingFlag?.isJsonPrimitive == true && pendingFlag.asBoolean) return true
        return AdvisorJsonHelpers.stringOr(detail, "answer").contains("回答正在生成中")
    }

    /** 每 3 秒查询一次记录详情；至多等待 [POLL_MAX_MS]（180 秒） */
    private suspend fun pollAdvisorAnswer(recordId: Int): String {
        if (recordId <= 0) {
            throw IllegalStateException("回答仍在生成，请稍后在「历史问答」中查看")
        }
        // Each round waits three seconds before its request, so at most 180000 / 3000 = 60
        // requests are made; slow responses reduce that count.
        val deadline = System.currentTimeMillis() + POLL_MAX_MS
        while (System.currentTimeMillis() < deadline) {
            delay(POLL_INTERVAL_MS)
            // A failed response or a pending detail only waits for the next round, but an
            // exception from this call ends polling.
            val detailResp = ApiClient.api.getAiAdvisorHistoryDetail(recordId)
            val detail = detailResp.body()?.data
            if (detailResp.isSuccessful && detail != null && !isPendingDetail(detail)) {
                val answer = AdvisorJsonHelpers.stringOr(detail, "answer").trim()
                if (answer.isNotEmpty()) return answer
            }
        }
        throw IllegalStateException("回答仍在生成，请稍后在「历史问答」中查看")
    }

    private suspend fun findPendingRecordId(chartId: Int, question: String): Int? {
        val resp = try {
            ApiClient.api.getAiAdvisorHistory(20, 0)
        } catch (e: Exception) {
            return null
        }
        return try {
            val list = AdvisorJsonHelpers.parseHistoryList(resp.body()?.data)
            val q = question.trim()
            // Returns the first entry, in list order, whose id is positive, whose chart and
            // trimmed question match, and whose preview contains the in-progress marker.
            for (item in list) {
                val id = AdvisorJsonHelpers.intOr(item, "id")
                if (id <= 0) continue
                if (AdvisorJsonHelpers.intOr(item, "chartId") != chartId) continue
                if (AdvisorJsonHelpers.stringOr(item, "question").trim() != q) continue
                val preview = AdvisorJsonHelpers.stringOr(item, "answerPreview")
                if (preview == "生成中…" || preview.contains("生成中")) return id
            }
            null
        } catch (e: Exception) {
            null
        }
    }

    private fun JsonElement.asPendingBoolean(): Boolean = isJsonPrimitive && asBoolean

    private fun isAskTimeoutError(e: Exception): Boolean {
        // A timeout is recognised by its exception type, or by a message that contains "timeout"
        // in any case or the Chinese timeout word.
        if (e is SocketTimeoutException) return true
        val msg = e.message?.trim().orEmpty()
        return msg.contains("timeout", ignoreCase = true) || msg.contains("超时")
    }

    private fun rollbackLastUserMessage(q: String) {
        // Removes the last message only when it is the user's and has exactly this text, so an
        // answer or a different question is never removed.
        if (messageList.isNotEmpty() && messageList.last().isUser && messageList.last().text == q) {
            messageList.removeAt(messageList.size - 1)
            notifyChanged()
        }
    }

    fun restoreQuestionToInput(q: String) {
        rollbackLastUserMessage(q)
    }
}
