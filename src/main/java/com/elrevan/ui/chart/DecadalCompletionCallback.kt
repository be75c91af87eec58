/*
 * Builds the callback that ends a decadal analysis poll: on the UI thread, it hides the decadal
 * loading views and applies the result, but only while the activity is alive and the poll is still
 * current.
 */
package com.elrevan.ui.chart

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.elrevan.R

internal fun AnalysisActivity.buildDecadalCompletionCallback(
    poll: AnalysisActivity.PendingDecadalPoll
): (String) -> Unit = { content ->
    runOnUiThread {
        if (!isFinishing && !isDestroyed) {
            val active = pendingDecadalPoll
            // A callback from an older poll with a different resultId is dropped, so it cannot
            // overwrite a newer poll's result.
            if (active != null && active.resultId == poll.resultId) {
                // Clearing the pending poll first makes a second callback for the same resultId
                // fail the check above.
                pendingDecadalPoll = null
                clearPersistedDecadalPending()
                findViewById<View>(R.id.analysis_loading_row_decadal).visibility = View.GONE
                findViewById<ProgressBar>(R.id.analysis_progress_decadal).visibility = View.GONE
                findViewById<TextView>(R.id.analysis_status_decadal).visibility = View.GONE
                applyDecadalCompletedResult(content, active.storageKey, active.startAge, active.endAge)
            }
        }
    }
}
