/*
 * Shows the agent screen for the signed-in user. It loads a profile, then shows either agent
 * details (invite code, commission summary, promotion stats for a date range) or an application
 * form with its review status. onCreate reads the stored userId, wires the buttons and calls
 * loadAll. Every request runs in a main-thread coroutine that hops to IO for the call, and the
 * scope is cancelled in onDestroy. Responses are read from Gson JsonObjects through helpers that
 * turn missing, null or non-primitive fields into an empty string or zero. cachedInviteCode is
 * written only by loadAll and read by the share and copy actions.
 */
package com.elrevan.ui.agent

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import com.elrevan.databinding.ActivityAgentBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class AgentActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAgentBinding
    /**
     * Coroutines launched here resume on the main thread, so they can write to views directly;
     * network calls move to IO through withContext. onDestroy cancels this scope, which stops any
     * pending coroutine from later writing to this activity's views.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    /** Only the latest stats request may write its result to the screen. */
    private var statsRequestSeq = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAgentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // onPause records the matching page-leave event.
        TrackingHelper.trackPageEnter(this, "/pages/agent/agent", "代理合作")

        // If either the toolbar include or its button is absent, no back handler is attached.
        binding.root.findViewById<View>(R.id.toolbar_back)?.apply {
            findViewById<View>(R.id.toolbar_back_btn)?.setOnClickListener { finish() }
        }

        // A stored userId of 0, or no stored value, counts as not signed in. The activity finishes
        // before any listener is wired or any request is made.
        val userId = getSharedPreferences("elrevan", MODE_PRIVATE).getInt("userId", 0)
        if (userId == 0) {
            Toast.makeText(this, getString(R.string.please_login), Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Each button first logs a tracking action and then runs its handler. The userId passed in
        // is the non-zero value checked above.
        binding.agentBtnSubmit.setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/agent/agent", "点击按钮", "提交代理申请")
            submitApply(userId)
        }
        binding.agentBtnStatsRefresh.setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/agent/agent", "点击按钮", "代理推广数据刷新")
            loadAgentStats(userId)
        }
        binding.agentBtnShareInvite.setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/agent/agent", "点击按钮", "分享邀请注册")
            shareInviteLink()
        }
        binding.agentBtnCopyInvite.setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/agent/agent", "点击按钮", "复制邀请链接")
            copyInviteLink()
        }
        binding.agentBtnCopyInviteCode.setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/agent/agent", "点击按钮", "复制邀请码")
            copyInviteCodeOnly()
        }
        // This is the first load. submitApply calls it again after a successful submission.
        loadAll(userId)
    }

    /**
     * Empty until loadAll sees isAgent true, and reset to empty for non-agents. Every share and
     * copy action refuses to run while its trimmed value is empty.
     */
    private var cachedInviteCode: String = ""

    /**
     * The code is percent-encoded before it goes into both links, so a code such as "AB 12"
     * becomes "AB%2012". The raw code, the web URL and the app-scheme URI are passed to the
     * share-body string resource as format arguments, in that order.
     */
    private fun buildInviteSharePlainText(code: String): String {
        val base = "https://www.site.example".trimEnd('/')
        val encoded = Uri.encode(code)
        val webUrl = "$base/api/elrevan/register?inviteCode=$encoded"
        val appUri = "elrevan://register?inviteCode=$encoded"
        return getString(R.string.agent_invite_share_body, code, webUrl, appUri)
    }

    /**
     * Sends the same text that copyInviteLink copies, through a system chooser for a plain-text
     * ACTION_SEND.
     */
    private fun shareInviteLink() {
        val code = cachedInviteCode.trim()
        if (code.isEmpty()) {
            Toast.makeText(this, getString(R.string.agent_no_invite_code), Toast.LENGTH_SHORT).show()
            return
        }
        val text = buildInviteSharePlainText(code)
        startActivity(
            Intent.createChooser(
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, getString(R.string.agent_invite_share_title))
                    putExtra(Intent.EXTRA_TEXT, text)
                },
                getString(R.string.agent_share_invite)
            )
        )
    }

    /**
     * If the clipboard service cannot be obtained, this returns quietly with no toast.
     */
    private fun copyInviteLink() {
        val code = cachedInviteCode.trim()
        if (code.isEmpty()) {
            Toast.makeText(this, getString(R.string.agent_no_invite_code), Toast.LENGTH_SHORT).show()
            return
        }
        val text = buildInviteSharePlainText(code)
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", text))
        Toast.makeText(this, getString(R.string.agent_invite_copied), Toast.LENGTH_SHORT).show()
    }

    /**
     * Copies only the trimmed code, not the links built by buildInviteSharePlainText.
     */
    private fun copyInviteCodeOnly() {
        val code = cachedInviteCode.trim()
        if (code.isEmpty()) {
            Toast.makeText(this, getString(R.string.agent_no_invite_code), Toast.LENGTH_SHORT).show()
            return
        }
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("invite_code", code))
        Toast.makeText(this, getString(R.string.agent_invite_code_copied), Toast.LENGTH_SHORT).show()
    }

    /**
     * Uses the device's default time zone. Locale.US keeps the digits ASCII, which fits the
     * yyyy-MM-dd text sent as the stats date range.
     */
    private fun todayYmd(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    }

    /**
     * Shows the spinner and hides both the content and the error, then fetches the profile. A
     * failed or unsuccessful profile response ends in showError, and no section is shown.
     * Otherwise the code branches into the agent view or the application view.
     */
    private fun loadAll(userId: Int) {
        binding.agentLoading.visibility = View.VISIBLE
        binding.agentScroll.visibility = View.GONE
        binding.agentError.visibility = View.GONE
        scope.launch {
            try {
                val profRes = withContext(Dispatchers.IO) { fetchAgentProfile(userId) }
                val profBody = profRes.body()
                if (!profRes.isSuccessful || profBody == null || !profBody.success) {
                    showError(
                        FriendlyError.friendlyMessage(
                            profRes,
                            getString(R.string.agent_load_failed)
                        )
                    )
                    return@launch
                }
                // A missing data object becomes an empty one. isAgent then reads as false, and the
                // user gets the application view.
                val prof = profBody.data ?: JsonObject()
                // A value that is not a JSON primitive counts as not an agent.
                val isAgent = prof.get("isAgent")?.let { if (it.isJsonPrimitive) it.asBoolean else false } ?: false

                // All three sections are hidden first. Without this, a repeat call after
                // submitApply could leave a section from the earlier state on screen.
                binding.agentSectionProfile.visibility = View.GONE
                binding.agentSectionSummary.visibility = View.GONE
                binding.agentSectionApply.visibility = View.GONE

                if (isAgent) {
                    cachedInviteCode = optString(prof, "inviteCode")
                    binding.agentSectionProfile.visibility = View.VISIBLE
                    binding.agentTvProfile.text = buildProfileText(prof)
                    val code = cachedInviteCode.trim()
                    binding.agentTvInviteCode.text = code
                    binding.agentInviteActions.visibility =
                        if (code.isNotEmpty()) View.VISIBLE else View.GONE

                    // Runs only after the profile has loaded. If this request fails or is
                    // unsuccessful, the summary section simply stays hidden and no error is shown.
                    val sumRes = withContext(Dispatchers.IO) { fetchCommissionSummary(userId) }
                    val sumBody = sumRes.body()
                    if (sumRes.isSuccessful && sumBody != null && sumBody.success) {
                        val sum = sumBody.data
                        if (sum != null) {
                            binding.agentSectionSummary.visibility = View.VISIBLE
                            binding.agentTvSummary.text = buildSummaryText(sum)
                        }
                    }

                    binding.agentSectionStats.visibility = View.VISIBLE
                    // The date fields get today's date only when the start field is blank. A later
                    // reload therefore keeps any range the user typed.
                    if (binding.agentStatsStart.text.isNullOrBlank()) {
                        val t = todayYmd()
                        binding.agentStatsStart.setText(t)
                        binding.agentStatsEnd.setText(t)
                    }
                    // Starts its own coroutine. This coroutine does not wait for it before
                    // revealing the content below.
                    loadAgentStats(userId)
                } else {
                    // Clearing the cached code makes the share and copy buttons show the no-code
                    // toast instead of sharing a code left from an earlier agent load.
                    cachedInviteCode = ""
                    binding.agentTvInviteCode.text = ""
                    binding.agentInviteActions.visibility = View.GONE
                    binding.agentSectionStats.visibility = View.GONE
                    binding.agentSectionApply.visibility = View.VISIBLE
                    val stRes = withContext(Dispatchers.IO) { fetchApplicationStatus(userId) }
                    val stBody = stRes.body()
                    // A failed status request yields null, and setupApplySection treats null as
                    // "no application yet".
                    val st = if (stRes.isSuccessful && stBody != null && stBody.success) {
                        stBody.data
                    } else null
                    setupApplySection(st)
                }

                // Reached only when the profile check above did not return early.
                binding.agentLoading.visibility = View.GONE
                binding.agentScroll.visibility = View.VISIBLE
            } catch (e: HttpException) {
                showError(FriendlyError.networkError(this@AgentActivity))
            } catch (e: Exception) {
                // Cancellation is rethrown so that cancelling the scope in onDestroy is not shown
                // as a network error.
                if (e is CancellationException) throw e
                showError(FriendlyError.networkError(this@AgentActivity))
            }
        }
    }

    /**
     * The scroll view is made visible too. Sections already shown stay on screen with the error
     * text above or among them.
     */
    private fun showError(msg: String) {
        binding.agentLoading.visibility = View.GONE
        binding.agentScroll.visibility = View.VISIBLE
        binding.agentError.text = msg
        binding.agentError.visibility = View.VISIBLE
    }

    /**
     * Prefers tierLabel over the raw tier. Rates arrive as fractions and are multiplied by 100, so
     * 0.125 prints as "12.50%". The team rate appears only when tier is exactly "gold". The
     * settlement hint follows a blank line, and the final trim drops the trailing newline.
     */
    private fun buildProfileText(o: JsonObject): String {
        val sb = StringBuilder()
        val tierLabel = optString(o, "tierLabel")
        if (tierLabel.isNotEmpty() || optString(o, "tier").isNotEmpty()) {
            sb.append(getString(R.string.agent_tier_label)).append(
                if (tierLabel.isNotEmpty()) tierLabel else optString(o, "tier")
            ).append("\n")
        }
        if (optString(o, "levelName").isNotEmpty()) {
            sb.append(getString(R.string.agent_level_label)).append(optString(o, "levelName")).append("\n")
        }
        val direct = o.get("effectiveDirectRate")
        if (direct != null && direct.isJsonPrimitive && !direct.isJsonNull) {
            val r = direct.asDouble * 100
            sb.append(getString(R.string.agent_direct_rate)).append(String.format(Locale.getDefault(), "%.2f%%", r)).append("\n")
        }
        if (optString(o, "tier") == "gold") {
            val team = o.get("effectiveTeamRate")
            if (team != null && team.isJsonPrimitive && !team.isJsonNull) {
                val r = team.asDouble * 100
                sb.append(getString(R.string.agent_team_rate)).append(String.format(Locale.getDefault(), "%.2f%%", r)).append("\n")
            }
        }
        val hint = optString(o, "settlementHint")
        if (hint.isNotEmpty()) {
            sb.append("\n").append(hint)
        }
        return sb.toString().trim()
    }

    /**
     * A blank date field falls back to today. The request number is taken here, on the main
     * thread, before the coroutine starts.
     */
    private fun loadAgentStats(userId: Int) {
        val start = binding.agentStatsStart.text?.toString()?.trim().orEmpty().ifEmpty { todayYmd() }
        val end = binding.agentStatsEnd.text?.toString()?.trim().orEmpty().ifEmpty { todayYmd() }
        binding.agentTvStatsBody.text = getString(R.string.loading)
        val seq = ++statsRequestSeq
        scope.launch {
            try {
                // The three requests run one after another. An exception in any of them skips the
                // rest and lands in the catch. A response that is merely unsuccessful becomes
                // null, and the other two are still used.
                val sumRes = withContext(Dispatchers.IO) { fetchStatsSummary(userId, start, end) }
                val usersRes = withContext(Dispatchers.IO) { fetchDownstreamUsers(userId, start, end) }
                val ordRes = withContext(Dispatchers.IO) { fetchConsumptionPage(userId, start, end) }
                val sum = sumRes.body()?.takeIf { sumRes.isSuccessful && it.success }?.data
                val usr = usersRes.body()?.takeIf { usersRes.isSuccessful && it.success }?.data
                val ord = ordRes.body()?.takeIf { ordRes.isSuccessful && it.success }?.data
                // Results that arrive after a newer refresh started are dropped.
                if (seq != statsRequestSeq) return@launch
                binding.agentTvStatsBody.text = buildPromoStatsText(sum, usr, ord)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // The failure text is written only if no newer refresh has started.
                if (seq == statsRequestSeq) binding.agentTvStatsBody.text = getString(R.string.agent_load_failed)
            }
        }
    }

    /**
     * Without the summary, only the failure text is returned, even if users or orders loaded. A
     * null users or orders object gives a total of 0 and the placeholder line.
     */
    private fun buildPromoStatsText(sum: JsonObject?, users: JsonObject?, orders: JsonObject?): String {
        if (sum == null) return getString(R.string.agent_load_failed)
        val sb = StringBuilder()
        optString(sum, "scopeHint").let { if (it.isNotEmpty()) sb.append(it).append("\n\n") }
        sb.append(getString(R.string.agent_stats_direct_users_total_fmt, promoInt(sum, "directDownstreamTotal"))).append("\n")
        sb.append(getString(R.string.agent_stats_new_binds_fmt, promoInt(sum, "newBindsInRange"))).append("\n")
        sb.append(getString(R.string.agent_stats_direct_paid_orders_fmt, promoInt(sum, "directPaidOrdersInRange"))).append("\n")
        sb.append(getString(R.string.agent_stats_direct_gmv_fmt, promoDouble(sum, "directGmvYuanInRange"))).append("\n")
        sb.append(getString(R.string.agent_stats_team_orders_fmt, promoInt(sum, "teamDistinctPaidOrdersInRange"))).append("\n")
        // Commission fields are stored in fen, so promoYuanFromFen divides them by 100; 12345
        // becomes 123.45.
        sb.append(getString(R.string.agent_stats_commission_direct_fmt, promoYuanFromFen(sum, "commissionDirectFen"))).append("\n")
        sb.append(getString(R.string.agent_stats_commission_team_fmt, promoYuanFromFen(sum, "commissionTeamFen"))).append("\n")
        sb.append(getString(R.string.agent_stats_commission_total_fmt, promoYuanFromFen(sum, "commissionTotalFen"))).append("\n\n")

        // The total comes from the server field and may differ from the number of rows listed
        // below.
        val usersTotal = users?.get("total")?.let { if (it.isJsonPrimitive && !it.isJsonNull) it.asInt else 0 } ?: 0
        sb.append(getString(R.string.agent_stats_downstream_section_fmt, usersTotal)).append("\n")
        val list = users?.get("list")
        if (list is JsonArray && list.size() > 0) {
            for (i in 0 until list.size()) {
                // List entries that are not objects are skipped. Missing numeric fields print as
                // 0.
                val u = list[i] as? JsonObject ?: continue
                val uid = u.get("userId")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
                val phone = optString(u, "phone").ifEmpty { getString(R.string.agent_phone_placeholder) }
                val pf = u.get("paidOrdersInRange")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
                val amt = u.get("paidAmountYuanInRange")?.takeIf { it.isJsonPrimitive }?.asDouble ?: 0.0
                sb.append(getString(R.string.agent_stats_downstream_row_fmt, uid, phone, pf, amt)).append("\n")
            }
        } else {
            sb.append(getString(R.string.agent_stats_none_placeholder)).append("\n")
        }

        sb.append("\n")
        val oTotal = orders?.get("total")?.let { if (it.isJsonPrimitive && !it.isJsonNull) it.asInt else 0 } ?: 0
        sb.append(getString(R.string.agent_stats_consumption_section_fmt, oTotal)).append("\n")
        val olist = orders?.get("list")
        if (olist is JsonArray && olist.size() > 0) {
            for (i in 0 until olist.size()) {
                val o = olist[i] as? JsonObject ?: continue
                // Each paidAt value is converted to local time. A blank value prints the em-dash
                // placeholder.
                val paidAt = formatApiIsoToLocal(optString(o, "paidAt"))
                val uid = o.get("userId")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
                val amt = o.get("amountYuan")?.takeIf { it.isJsonPrimitive }?.asDouble ?: 0.0
                val ot = optString(o, "orderType").ifEmpty { getString(R.string.placeholder_em_dash) }
                sb.append(getString(R.string.agent_stats_consumption_row_fmt, paidAt, uid, amt, ot)).append("\n")
            }
        } else {
            sb.append(getString(R.string.agent_stats_none_in_date_range)).append("\n")
        }
        return sb.toString().trim()
    }

    /**
     * A string primitive such as "12.7" fails asInt, falls back to asDouble and is truncated to
     * 12.
     */
    private fun promoInt(obj: JsonObject, key: String): Int {
        val el = obj.get(key) ?: return 0
        if (!el.isJsonPrimitive || el.isJsonNull) return 0
        return try {
            el.asInt
        } catch (_: Exception) {
            el.asDouble.toInt()
        }
    }

    /**
     * Parses as a long first. A string like "12345.0" fails that and goes through asDouble, so
     * both forms give 123.45.
     */
    private fun promoYuanFromFen(obj: JsonObject, key: String): Double {
        val el = obj.get(key) ?: return 0.0
        if (!el.isJsonPrimitive || el.isJsonNull) return 0.0
        val fen = try {
            el.asLong
        } catch (_: Exception) {
            el.asDouble.toLong()
        }
        return fen / 100.0
    }

    /**
     * Any value that cannot be read as a double becomes 0.0.
     */
    private fun promoDouble(obj: JsonObject, key: String): Double {
        val el = obj.get(key) ?: return 0.0
        if (!el.isJsonPrimitive || el.isJsonNull) return 0.0
        return try {
            el.asDouble
        } catch (_: Exception) {
            0.0
        }
    }

    /**
     * Each pattern parses the trimmed text as UTC, and the first one that succeeds is formatted as
     * "yyyy-MM-dd HH:mm" in the device time zone. Parse errors are swallowed so the next pattern
     * is tried. If none match, the T is replaced with a space and the text is cut to its first 16
     * characters, which keeps the minutes of an ISO value.
     */
    private fun formatApiIsoToLocal(raw: String): String {
        if (raw.isBlank()) return getString(R.string.placeholder_em_dash)
        val s = raw.trim()
        val utc = TimeZone.getTimeZone("UTC")
        val patterns = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSSX"
        )
        for (p in patterns) {
            try {
                val df = SimpleDateFormat(p, Locale.US).apply { timeZone = utc }
                val d = df.parse(s)
                if (d != null) {
                    return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(d)
                }
            } catch (_: Exception) { }
        }
        return s.replace("T", " ").take(16)
    }

    /**
     * The three amounts are read as Int fen and shown with two decimals plus the yuan unit; 150
     * prints as "1.50". The settlement hint follows a blank line.
     */
    private fun buildSummaryText(o: JsonObject): String {
        val pending = o.get("pendingTotalFen")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
        val week = o.get("weekPendingFen")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
        val paid = o.get("paidTotalFen")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
        // Converts an amount in fen to a yuan string
        val yuan: (Int) -> String = { fen -> String.format(Locale.getDefault(), "%.2f", fen / 100.0) }
        val sb = StringBuilder()
        sb.append(getString(R.string.agent_pending_total)).append(yuan(pending)).append(getString(R.string.agent_unit_yuan)).append("\n")
        sb.append(getString(R.string.agent_week_pending)).append(yuan(week)).append(getString(R.string.agent_unit_yuan)).append("\n")
        sb.append(getString(R.string.agent_paid_total)).append(yuan(paid)).append(getString(R.string.agent_unit_yuan)).append("\n")
        val hint = optString(o, "settlementHint")
        if (hint.isNotEmpty()) sb.append("\n").append(hint)
        return sb.toString().trim()
    }

    /**
     * A null status, or hasApplication false, shows the intro with the form. "submitted" and
     * "approved" hide the form. "rejected" shows the reason and keeps the form so the user can
     * apply again. Any other status shows its raw text.
     */
    private fun setupApplySection(st: JsonObject?) {
        val hasApp = st?.get("hasApplication")?.let { if (it.isJsonPrimitive) it.asBoolean else false } ?: false
        // The status is read only when an application exists, so stale fields in a no-application
        // reply are ignored.
        val stEnum = if (st != null && hasApp) optString(st, "status") else ""
        val rejectReason = st?.let { optString(it, "rejectReason") } ?: ""

        // The form is made visible first because an earlier call may have hidden it.
        binding.agentEtRealName.visibility = View.VISIBLE
        binding.agentEtPhone.visibility = View.VISIBLE
        binding.agentEtNote.visibility = View.VISIBLE
        binding.agentBtnSubmit.visibility = View.VISIBLE

        when {
            !hasApp -> {
                binding.agentTvApplyStatus.text = getString(R.string.agent_apply_intro)
            }
            stEnum == "submitted" -> {
                binding.agentTvApplyStatus.text = getString(R.string.agent_status_pending)
                binding.agentEtRealName.visibility = View.GONE
                binding.agentEtPhone.visibility = View.GONE
                binding.agentEtNote.visibility = View.GONE
                binding.agentBtnSubmit.visibility = View.GONE
            }
            stEnum == "rejected" -> {
                val rr = rejectReason.ifEmpty { getString(R.string.placeholder_em_dash) }
                binding.agentTvApplyStatus.text = getString(R.string.agent_status_rejected, rr)
            }
            stEnum == "approved" -> {
                binding.agentTvApplyStatus.text = getString(R.string.agent_status_approved_hint)
                binding.agentEtRealName.visibility = View.GONE
                binding.agentEtPhone.visibility = View.GONE
                binding.agentEtNote.visibility = View.GONE
                binding.agentBtnSubmit.visibility = View.GONE
            }
            else -> {
                binding.agentTvApplyStatus.text = stEnum.ifEmpty { getString(R.string.agent_apply_intro) }
            }
        }
    }

    /**
     * All three fields are required, after trimming. They are checked in order, and only the first
     * missing one gets a toast.
     */
    private fun submitApply(userId: Int) {
        val realName = binding.agentEtRealName.text.toString().trim()
        val phone = binding.agentEtPhone.text.toString().trim()
        val note = binding.agentEtNote.text.toString().trim()
        if (realName.isEmpty()) {
            Toast.makeText(this, getString(R.string.agent_real_name_required), Toast.LENGTH_SHORT).show()
            return
        }
        if (phone.isEmpty()) {
            Toast.makeText(this, getString(R.string.agent_phone_required), Toast.LENGTH_SHORT).show()
            return
        }
        if (note.isEmpty()) {
            Toast.makeText(this, getString(R.string.agent_note_required), Toast.LENGTH_SHORT).show()
            return
        }
        // Disabling the button stops double submission. The finally block turns it back on after
        // success, failure or cancellation.
        binding.agentBtnSubmit.isEnabled = false
        scope.launch {
            try {
                // The form's phone field is sent as contactPhone.
                val body = JsonObject().apply {
                    addProperty("userId", userId)
                    addProperty("realName", realName)
                    addProperty("contactPhone", phone)
                    addProperty("note", note)
                }
                val res = withContext(Dispatchers.IO) { submitApplication(body) }
                val b = res.body()
                if (res.isSuccessful && b != null && b.success) {
                    Toast.makeText(this@AgentActivity, getString(R.string.submit_success), Toast.LENGTH_SHORT).show()
                    // A successful submission reloads the whole screen, so setupApplySection then
                    // shows the new status.
                    loadAll(userId)
                } else {
                    Toast.makeText(
                        this@AgentActivity,
                        FriendlyError.friendlyMessage(res, getString(R.string.submit_failed)),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Toast.makeText(this@AgentActivity, FriendlyError.networkError(this@AgentActivity), Toast.LENGTH_LONG).show()
            } finally {
                binding.agentBtnSubmit.isEnabled = true
            }
        }
    }

    /**
     * A missing key, a JSON null, an object or an array all give "". Otherwise the value's string
     * form is returned trimmed.
     */
    private fun optString(o: JsonObject, k: String): String {
        val el = o.get(k) ?: return ""
        return if (el.isJsonPrimitive && !el.isJsonNull) el.asString.trim() else ""
    }

    /**
     * Matches the page-enter event sent in onCreate.
     */
    override fun onPause() {
        TrackingHelper.trackPageLeave(this, "/pages/agent/agent", "代理合作")
        super.onPause()
    }

    override fun onDestroy() {
        // Cancels every coroutine still running for this screen before the views go away.
        scope.cancel()
        super.onDestroy()
    }
}
