package com.elrevan.ui.chart

import android.util.Log
import android.widget.Toast
import com.elrevan.R

/** Refreshes the hourly flow list; on failure logs the error and shows a retry toast. */
internal class RefreshFlowHourlyRunner(private val activity: AnalysisActivity) : Function0<Unit> {
    /**
     * Only Exception is caught, so Errors still propagate. The toast goes through runOnUiThread
     * because Toast needs the main thread.
     */
    override fun invoke() { try { activity.refreshFlowHourlyList() } catch (e: Exception) { Log.e("AnalysisActivity", "refreshFlowHourlyList", e); activity.runOnUiThread { Toast.makeText(activity, activity.getString(R.string.refresh_failed_retry), Toast.LENGTH_SHORT).show() } } }
}
