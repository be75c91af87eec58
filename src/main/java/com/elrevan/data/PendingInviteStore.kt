/*
 * Captures an invite code and an agent user ID from a deep link and keeps them in the private
 * "elrevan" SharedPreferences until they are cleared. saveFromIntent passes the intent's data URI
 * to saveFromIntentUri. That method accepts only the custom-scheme register link or matching HTTPS
 * register paths, normalizes both values and stores whichever survive. setInviteCode writes a
 * hand-typed code with the same normalization. The peek methods read without removing, so a value
 * stays until clear runs.
 */
package com.elrevan.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.util.Locale

/** 深链携带的邀请码与代理用户 ID；也可由用户手动输入邀请码 */
object PendingInviteStore {
    private const val PREFS = "elrevan"
    private const val KEY_CODE = "pending_invite_code"
    private const val KEY_AGENT = "pending_agent_user_id"

    /** 从 elrevan://register … 或 HTTPS /elrevan/register … 写入 inviteCode */
    fun saveFromIntentUri(context: Context, uri: Uri?) {
        if (uri == null) return
        val host = uri.host?.lowercase(Locale.ROOT) ?: ""
        val path = uri.path ?: ""
        val scheme = uri.scheme
        var fromQuery: String? = null
        var agentFromQuery: String? = null
        // Both link forms read the same parameters, and inviteCode wins over code when both are
        // present.
        if (scheme.equals("elrevan", true) && host == "register") {
            fromQuery = uri.getQueryParameter("inviteCode")
                ?: uri.getQueryParameter("code")
            agentFromQuery = uri.getQueryParameter("agentUserId")
        } else if (scheme.equals("https", true) &&
            (
                host == "www.invite-host.example" ||
                    host == "sg.invite-host.example" ||
                    host.endsWith("invite-host.example")
                ) &&
            (path.startsWith("/elrevan/register") || path.startsWith("/api/elrevan/register"))
        ) {
            fromQuery = uri.getQueryParameter("inviteCode")
                ?: uri.getQueryParameter("code")
            agentFromQuery = uri.getQueryParameter("agentUserId")
        }
        // Normalization example: " ab-12 cd " becomes "AB12CD". Letters from any script pass
        // isLetterOrDigit, and at most 20 characters are kept.
        val code = fromQuery?.trim()?.uppercase(Locale.ROOT)?.filter { it.isLetterOrDigit() }?.take(20)
        // 代理用户 ID 仅接受纯数字
        val agent = agentFromQuery?.trim()?.takeIf { it.all { c -> c.isDigit() } }
        val ed = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
        // Only non-empty values are written and nothing is removed here, so a link lacking one
        // parameter leaves the previously stored value in place. An empty agent value passes the
        // digit check but is skipped by this test.
        if (!code.isNullOrEmpty()) ed.putString(KEY_CODE, code)
        if (!agent.isNullOrEmpty()) ed.putString(KEY_AGENT, agent)
        ed.apply()
    }

    fun saveFromIntent(context: Context, intent: Intent?) {
        saveFromIntentUri(context, intent?.data)
    }

    fun peekInviteCode(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CODE, null)?.trim() ?: ""

    /** 深链 `agentUserId` 参数写入的代理用户 ID */
    fun peekAgentUserId(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_AGENT, null)?.trim() ?: ""

    /** 手动设置邀请码；规范化后为空则清除 */
    fun setInviteCode(context: Context, code: String) {
        val trimmed = code.trim().uppercase(Locale.ROOT).filter { it.isLetterOrDigit() }.take(20)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .apply {
                // Unlike the deep-link path, an empty result removes the stored code, so input
                // such as "--" clears it.
                if (trimmed.isNotEmpty()) putString(KEY_CODE, trimmed) else remove(KEY_CODE)
            }
            .apply()
    }

    /**
     * Removes both keys at once; this is the only method that removes the agent ID.
     */
    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .remove(KEY_CODE)
            .remove(KEY_AGENT)
            .apply()
    }
}
