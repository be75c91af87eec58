package com.elrevan.ui.chart

import android.util.Log
import android.widget.Toast
import com.elrevan.R

/** Refreshes the monthly flow list; on failure logs the error and shows a retry toast. */
internal class RefreshFlowMonthlyRunner(private val activity: AnalysisActivity) : Function0<Unit> {
    /**
     * Failures are logged under the AnalysisActivity tag. The retry toast always goes through
     * runOnUiThread, whichever thread invoke runs on.
     */
    override fun invoke() { try { activity.refreshFlowMonthlyList() } catch (e: Exception) { Log.e("AnalysisActivity", "refreshFlowMonthlyList", e); activity.runOnUiThread { Toast.makeText(activity, activity.getString(R.string.refresh_failed_retry), Toast.LENGTH_SHORT).show() } } }
}
