package com.elrevan.ui.chart

import android.util.Log
import android.widget.Toast
import com.elrevan.R

/** Refreshes the daily flow list; on failure logs the error and shows a retry toast. */
internal class RefreshFlowDailyRunner(private val activity: AnalysisActivity) : Function0<Unit> {
    /**
     * runOnUiThread runs the toast directly on the main thread or posts it there if invoke runs on
     * another thread.
     */
    override fun invoke() { try { activity.refreshFlowDailyList() } catch (e: Exception) { Log.e("AnalysisActivity", "refreshFlowDailyList", e); activity.runOnUiThread { Toast.makeText(activity, activity.getString(R.string.refresh_failed_retry), Toast.LENGTH_SHORT).show() } } }
}
