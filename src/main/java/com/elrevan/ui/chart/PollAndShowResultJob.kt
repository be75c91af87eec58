/*
 * Polls one analysis task on a fixed interval and shows the outcome on screen. run waits, requests
 * the status on the IO dispatcher, then hands completed data to the content handler or ends with a
 * failed or timeout message through showFinalState. Overall-tab jobs first record their result id
 * on the activity, so a job replaced by a newer one leaves the UI alone.
 */
package com.elrevan.ui.chart

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.data.PersistedTaskStatusKey

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 单条任务轮询：成功后展示正文；失败单独状态。
 */
internal class PollAndShowResultJob(
    private val activity: AnalysisActivity,
    private val progressId: Int,
    private val resultId: Int,
    private val rowId: Int,
    private val statusId: Int,
    private val resultTextViewId: Int?,
    private val onDone: (String) -> Unit,
    private val onFail: (() -> Unit)?,
    private val maxAttempts: Int
) {
    suspend fun run() {
        // Registering the id here lets showFinalState tell whether this job is still the current
        // overall poll.
        if (progressId == R.id.analysis_progress_overall) {
            activity.overallAnalysisPendingResultId = resultId
        }
        var attempt = 0
        // Every pass uses an attempt, even when the request throws, the body is unsuccessful or
        // the status is still open; with maxAttempts 3, three requests follow one POLL_INTERVAL_MS
        // wait each, then the timeout message shows.
        while (attempt < maxAttempts) {
            attempt++
            delay(AnalysisActivity.POLL_INTERVAL_MS)
            try {
                val response = withContext(Dispatchers.IO) {
                    ApiClient.api.getAnalysisStatus(resultId, activity.userId)
                }
                val body = response.body()
                if (response.isSuccessful && body != null && body.success) {
                    val data = body.data
                    val status = PersistedTaskStatusKey.fromAnalysisStatusPayload(data)
                    activity.runOnUiThread {
                        // Resets the status line to the waiting text on every successful response,
                        // before the status is examined.
                        activity.findViewById<TextView>(statusId).text = activity.getString(R.string.analyzing_please_wait)
                    }
                    when (status) {
                        "completed" -> {
                            // Completion goes to PollAndShowContentHandler with the same view ids
                            // and onDone, so showFinalState and onFail are not called on this
                            // path.
                            activity.extractContent(
                                data,
                                PollAndShowContentHandler(
                                    activity,
                                    progressId,
                                    resultId,
                                    data,
                                    rowId,
                                    statusId,
                                    resultTextViewId,
                                    onDone
                                )
                            )
                            return
                        }
                        "processing" -> {
                            // 处理中但已超时：按超时结束
                            if (activity.isStaleProcessingTask(data)) {
                                activity.runOnUiThread {
                                    showFinalState(R.string.analysis_timeout_retry)
                                }
                                return
                            }
                        }
                        "failed" -> {
                            activity.runOnUiThread {
                                showFinalState(R.string.analysis_failed)
                            }
                            return
                        }
                    }
                }
            } catch (e: Exception) {}
        }
        activity.runOnUiThread {
            showFinalState(R.string.analysis_timeout_retry)
        }
    }

    private fun showFinalState(textRes: Int) {
        if (progressId == R.id.analysis_progress_overall) {
            // A job whose result id is no longer the pending overall one, for example pending 42
            // while this job polls 17, returns without changing views or calling onFail.
            if (activity.overallAnalysisPendingResultId != null && activity.overallAnalysisPendingResultId != resultId) return
            activity.overallAnalysisPendingResultId = null
            activity.clearPersistedOverallPendingResultId()
        }
        if (progressId == R.id.analysis_progress_decadal) {
            activity.pendingDecadalPoll = null
            activity.clearPersistedDecadalPending()
        }
        activity.findViewById<View>(rowId).visibility = View.GONE
        activity.findViewById<ProgressBar>(progressId).visibility = View.GONE
        activity.findViewById<TextView>(statusId).text = activity.getString(textRes)
        activity.findViewById<TextView>(statusId).visibility = View.VISIBLE
        val tab = activity.tabFromProgressId(progressId)
        activity.setAnalysisMessage(tab, activity.getString(textRes))
        // onFail runs after the row and spinner are hidden and the message is shown in both the
        // status view and the tab's analysis message.
        onFail?.invoke()
    }

}
