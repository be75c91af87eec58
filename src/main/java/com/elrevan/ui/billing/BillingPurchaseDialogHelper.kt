/*
 * Builds and shows a purchase dialog as a vertical stack: either an insufficient-balance header
 * with an info card or a bare close row, then an inflated tab area whose host frame is filled by
 * MemberPurchaseDialogHelper or PurchaseTimesDialogHelper. show sizes the panel, assembles the
 * views and wires the close and tab clicks. It then launches a coroutine that checks Alipay
 * availability on the IO dispatcher, renders the times panel and only then shows the dialog. The
 * nested functions share the locals currentTab and timesAlipayAvail, so showTimes must run after
 * the check to receive its result. Both success callbacks dismiss the dialog before calling
 * onAfterPay.
 */
package com.elrevan.ui.billing

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.R
import com.elrevan.api.TrackingHelper
import com.elrevan.billing.ChinaPayMethods
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 购买弹层：顶部关闭按钮，下方为「开通会员」/「次数包」Tab（会员 Tab 隐藏），打开时展示次数包面板。
 *
 * - **forInsufficientBalance 为 true**：顶部展示「不足」标题与说明卡片（不足原因，缺省时为默认提示）。
 * - **否则**：仅展示关闭按钮行。
 */
object BillingPurchaseDialogHelper {

    /**
     * Marks which panel is selected; it drives tab styling and lets a click on the already
     * selected tab be ignored.
     */
    enum class Tab { MEMBER, TIMES }

    fun show(
        activity: AppCompatActivity,
        userId: Int,
        scope: CoroutineScope,
        unitPrice: Double,
        /** 埋点 page_path */
        trackingPagePath: String,
        onAfterPay: () -> Unit,
        insufficientTopReason: String? = null,
        initialTab: Tab = Tab.MEMBER,
        forInsufficientBalance: Boolean = true,
    ) {
        val density = activity.resources.displayMetrics.density
        fun dp(v: Int) = (v * density).toInt()
        val sh = activity.resources.displayMetrics.heightPixels.toFloat()
        // Panel height is 78% of screen height, clamped between 360dp and 92% of the screen; e.g.
        // a 2000px screen at density 3 gives 1560, inside the 1080 to 1840 range, so it stays
        // 1560.
        val popHExpected = (sh * 0.78f).toInt()
        val minH = dp(360)
        val maxH = (sh * 0.92f).toInt()
        val popH = popHExpected.coerceIn(minH, maxH)

        // A null or whitespace-only reason counts as absent, which selects the default banner
        // string.
        val reason = insufficientTopReason?.trim().orEmpty()
        val showInsufficient = reason.isNotEmpty()
        val topMessage = if (showInsufficient) {
            // Long reasons are cut to 500 characters; a 620-character reason becomes its first 500
            // characters plus "…".
            reason.take(500).let { if (reason.length > 500) it + "…" else it }
        } else {
            activity.getString(R.string.billing_insufficient_banner)
        }
        // The insufficient-times event fires only in header mode and only when a real reason was
        // supplied, not for the default banner.
        if (forInsufficientBalance && showInsufficient) {
            TrackingHelper.trackInsufficientTimes(activity, trackingPagePath)
        }

        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                popH,
            )
        }

        val closeTv = TextView(activity).apply {
            text = "×"
            textSize = 24f
            setTextColor(0xFF666666.toInt())
            gravity = Gravity.CENTER
            setPadding(dp(8), 0, dp(8), 0)
        }

        // Inflated against root only for layout params and not attached; it is added later with a
        // weight.
        val tabsView = LayoutInflater.from(activity).inflate(R.layout.dialog_billing_tabs, root, false)
        val tabMemberTv = tabsView.findViewById<TextView>(R.id.billing_tab_member)
        val tabTimesTv = tabsView.findViewById<TextView>(R.id.billing_tab_times)
        val tabHost = tabsView.findViewById<FrameLayout>(R.id.billing_tab_host)
        // The member tab is hidden, so its click handler cannot be reached by the user.
        tabMemberTv.visibility = View.GONE

        if (forInsufficientBalance) {
            val topRow = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(16), dp(14), dp(8), dp(8))
            }
            TextView(activity).apply {
                text = activity.getString(R.string.analysis_times_insufficient_title)
                textSize = 17f
                setTypeface(null, Typeface.BOLD)
                setTextColor(0xFFAD4E00.toInt())
                topRow.addView(
                    this,
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f),
                )
            }
            // closeTv is added in exactly one branch, since a View can have only one parent.
            topRow.addView(closeTv, LinearLayout.LayoutParams(dp(44), dp(44)))

            val infoCard = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(12), dp(10), dp(12), dp(10))
                setBackgroundColor(0xFFFFF7E6.toInt())
                TextView(activity).apply {
                    text = activity.getString(R.string.times_explanation_title)
                    textSize = 14f
                    setTypeface(null, Typeface.BOLD)
                    setTextColor(0xFFAD4E00.toInt())
                    addView(this)
                }
                TextView(activity).apply {
                    text = topMessage
                    textSize = 14f
                    setTextColor(0xFF434343.toInt())
                    addView(this)
                }
            }
            val infoWrap = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(12), 0, dp(12), dp(8))
                addView(infoCard)
            }

            root.addView(topRow)
            root.addView(infoWrap)
        } else {
            val closeRow = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.END
                setPadding(dp(8), dp(8), dp(4), 0)
            }
            closeRow.addView(closeTv, LinearLayout.LayoutParams(dp(44), dp(44)))
            root.addView(closeRow)
        }

        // Zero height with weight 1 lets the tab area take whatever part of popH the header
        // leaves.
        root.addView(tabsView, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0,
            1f,
        ))

        val dialog = androidx.appcompat.app.AlertDialog.Builder(activity)
            .setView(root)
            .create()
        // A transparent window background leaves root's white fill as the only visible surface.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        fun trackBilling(action: String, buttonName: String) {
            TrackingHelper.trackAction(activity, trackingPagePath, action, buttonName)
        }

        closeTv.setOnClickListener {
            dialog.dismiss()
        }

        var currentTab = initialTab
        // Stays false until the coroutine assigns the check result; showTimes reads it at call
        // time.
        var timesAlipayAvail = false

        // The selected tab is brown and bold, the other gray and normal.
        fun applyTabStyle() {
            tabMemberTv.setTextColor(if (currentTab == Tab.MEMBER) 0xFF8B4513.toInt() else 0xFF666666.toInt())
            tabMemberTv.setTypeface(null, if (currentTab == Tab.MEMBER) Typeface.BOLD else Typeface.NORMAL)
            tabTimesTv.setTextColor(if (currentTab == Tab.TIMES) 0xFF8B4513.toInt() else 0xFF666666.toInt())
            tabTimesTv.setTypeface(null, if (currentTab == Tab.TIMES) Typeface.BOLD else Typeface.NORMAL)
        }

        fun showMember() {
            currentTab = Tab.MEMBER
            applyTabStyle()
            // Renders into tabHost; the first callback handles success, the second only closes the
            // dialog.
            MemberPurchaseDialogHelper.show(
                activity,
                userId,
                scope,
                trackingPagePath,
                {
                    dialog.dismiss()
                    onAfterPay()
                },
                tabHost,
                { dialog.dismiss() },
            )
        }

        fun showTimes() {
            currentTab = Tab.TIMES
            applyTabStyle()
            PurchaseTimesDialogHelper.showInHost(
                tabHost,
                activity,
                userId,
                scope,
                unitPrice,
                trackingPagePath,
                {
                    dialog.dismiss()
                    onAfterPay()
                },
                insufficientTopReason,
                timesAlipayAvail,
                { dialog.dismiss() },
            )
        }

        tabMemberTv.setOnClickListener {
            // Re-selecting the current tab does nothing, so its panel is not rebuilt.
            if (currentTab == Tab.MEMBER) return@setOnClickListener
            showMember()
        }
        tabTimesTv.setOnClickListener {
            if (currentTab == Tab.TIMES) return@setOnClickListener
            showTimes()
        }

        // Logged once per show call, before the dialog becomes visible.
        trackBilling("点击按钮", "购买弹窗_开通会员优先")

        scope.launch {
            // Any Exception from the check yields false, so the times panel is still shown with
            // Alipay marked unavailable instead of the dialog failing.
            timesAlipayAvail = try {
                withContext(Dispatchers.IO) {
                    ChinaPayMethods.paymentMethodsIncludeAlipay()
                }
            } catch (e: Exception) {
                false
            }
            // View work and dialog.show run on the main thread whatever dispatcher the caller's
            // scope uses.
            withContext(Dispatchers.Main) {
                showTimes()
                dialog.show()
                // Attributes are set after show so the created window exists; width is 92% of
                // screen width, e.g. 1080px gives 993px, with a 0.55 dim behind.
                dialog.window?.let { w ->
                    val dm = activity.resources.displayMetrics
                    val lp = w.attributes
                    lp.gravity = Gravity.CENTER
                    lp.width = (dm.widthPixels * 0.92f).toInt()
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    lp.dimAmount = 0.55f
                    w.attributes = lp
                    w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                }
            }
        }
    }
}
