/*
 * Shows the signed-in user's saved profiles in a list, where each row can be selected, edited or
 * deleted, and new profiles can be added. onViewCreated reads the user id from shared preferences
 * and wires the adapter's action callback and the add button, then calls loadList. An OK result
 * from the editor for either request code triggers loadList again. loadList fetches on the IO
 * dispatcher and accepts either a Gson JsonArray or a List of Maps, with Chinese or English keys,
 * turning each entry into a ProfileRow. All network work runs in one main-thread scope whose
 * children are cancelled in onDestroyView.
 */
package com.elrevan.ui.main

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import com.elrevan.data.AppState
import com.elrevan.data.LunarDisplay
import com.elrevan.ui.profile.ProfileEditActivity

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 资料列表页：添加、选择、编辑、删除资料 */
class ProfileFragment : Fragment() {
    /**
     * Uses the Main dispatcher so view updates after each withContext(Dispatchers.IO) block run on
     * the UI thread; the scope lives as long as the fragment, not the view.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Holds the rows from the most recent successful parse; it starts empty, so the adapter is
     * built with no rows before the first load finishes.
     */
    private var list: List<ProfileRow> = emptyList()
    /**
     * Stays null when the login check fails, which makes the adapter?.update call in loadList do
     * nothing.
     */
    private var adapter: ProfileAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onDestroyView() {
        // Cancels only child jobs so the scope can still launch after a new view is created, and
        // pending callbacks stop touching views that are gone.
        scope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing key yields the default 0, which is treated as not signed in.
        val userId = requireContext().getSharedPreferences("elrevan", Context.MODE_PRIVATE).getInt("userId", 0)
        // Returning here leaves the list, adapter and add button unwired, so the screen shows no
        // profiles and cannot add any.
        if (userId == 0) {
            Toast.makeText(requireContext(), getString(R.string.please_login), Toast.LENGTH_SHORT).show()
            return
        }
        view.findViewById<RecyclerView>(R.id.profile_list).layoutManager = LinearLayoutManager(requireContext())
        // The callback receives the tapped row and an action string; any string other than the
        // three handled below is ignored.
        adapter = ProfileAdapter(list) { row, action ->
            when (action) {
                "select" -> {
                    TrackingHelper.trackAction(requireContext(), "/pages/profile/profile", "点击按钮", "选择资料")
                    // Copies the stored fields into the shared current profile; solarDisplay,
                    // lunarDisplay and timeSlot are not carried over.
                    AppState.currentProfile = AppState.ProfileItem(
                        profileId = row.profileId,
                        name = row.name,
                        gender = row.gender,
                        birthDate = row.birthDate,
                        birthTime = row.birthTime,
                        dateType = row.dateType,
                        isLeapMonth = row.isLeapMonth,
                        birthCountry = row.birthCountry,
                        birthCity = row.birthCity,
                        relation = row.relation
                    )
                    // The tab switch happens only when the host activity is a MainActivity;
                    // otherwise the toast is the only feedback.
                    Toast.makeText(requireContext(), getString(R.string.profile_selected_go_chart, row.name), Toast.LENGTH_SHORT).show()
                    (activity as? MainActivity)?.switchToTab(1)
                }
                "edit" -> {
                    TrackingHelper.trackAction(requireContext(), "/pages/profile/profile", "点击按钮", "编辑资料")
                    // Passes every editable field plus the ids; a null dateType is sent as
                    // "lunar", the same default loadList applies. REQ_EDIT lets onActivityResult
                    // reload the list on success.
                    startActivityForResult(
                        Intent(requireContext(), ProfileEditActivity::class.java).apply {
                            putExtra("profileId", row.profileId)
                            putExtra("userId", userId)
                            putExtra("name", row.name)
                            putExtra("gender", row.gender)
                            putExtra("dateType", row.dateType ?: "lunar")
                            putExtra("birthDate", row.birthDate)
                            putExtra("birthTime", row.birthTime)
                            putExtra("birthCountry", row.birthCountry)
                            putExtra("birthCity", row.birthCity)
                            putExtra("isLeapMonth", row.isLeapMonth)
                            putExtra("relation", row.relation)
                        },
                        REQ_EDIT
                    )
                }
                "delete" -> {
                    TrackingHelper.trackAction(requireContext(), "/pages/profile/profile", "点击按钮", "删除资料")
                    // The delete request is sent only from the positive button; the negative
                    // button has a null listener, so it just dismisses the dialog.
                    AlertDialog.Builder(requireContext())
                        .setTitle(getString(R.string.confirm_delete))
                        .setMessage(getString(R.string.confirm_delete_profile, row.name))
                        .setPositiveButton(getString(R.string.delete)) { _, _ ->
                            view.findViewById<ProgressBar>(R.id.profile_progress).visibility = View.VISIBLE
                            scope.launch {
                                try {
                                    val r = withContext(Dispatchers.IO) {
                                        ApiClient.api.deleteProfile(row.profileId, userId)
                                    }
                                    view.findViewById<ProgressBar>(R.id.profile_progress).visibility = View.GONE
                                    // Both an HTTP success and a body flag equal to true are
                                    // required; a null body counts as failure and gets the
                                    // friendly error message.
                                    if (r.isSuccessful && r.body()?.success == true) {
                                        Toast.makeText(requireContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show()
                                        // Reloads from the server rather than removing the row
                                        // locally, so the list reflects what the server now holds.
                                        loadList(view, userId)
                                    } else {
                                        Toast.makeText(requireContext(), FriendlyError.friendlyMessage(r, getString(R.string.delete_failed_profile)), Toast.LENGTH_SHORT).show()
                                    }
                                } catch (e: Exception) {
                                    // Rethrowing keeps cancellation from onDestroyView from being
                                    // reported as a network error toast on a dead view.
                                    if (e is CancellationException) throw e
                                        view.findViewById<ProgressBar>(R.id.profile_progress).visibility = View.GONE
                                    Toast.makeText(requireContext(), FriendlyError.networkError(requireContext()), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show()
                }
            }
        }
        view.findViewById<RecyclerView>(R.id.profile_list).adapter = adapter
        // The editor is opened with only the user id and no profileId extra; REQ_ADD marks the
        // result for reloading.
        view.findViewById<View>(R.id.profile_add).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/profile/profile", "点击按钮", "添加资料")
            startActivityForResult(Intent(requireContext(), ProfileEditActivity::class.java).apply {
                putExtra("userId", userId)
            }, REQ_ADD)
        }
        loadList(view, userId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for one of this fragment's two request codes reloads; a cancelled
        // editor leaves the list as it was.
        if ((requestCode == REQ_ADD || requestCode == REQ_EDIT) && resultCode == android.app.Activity.RESULT_OK) {
            val userId = requireContext().getSharedPreferences("elrevan", Context.MODE_PRIVATE).getInt("userId", 0)
            // If the view no longer exists, the reload is skipped.
            view?.let { loadList(it, userId) }
        }
    }

    private fun loadList(view: View, userId: Int) {
        // The progress bar is shown before launch and hidden on every path that gets a response or
        // an error, but not on cancellation.
        view.findViewById<ProgressBar>(R.id.profile_progress).visibility = View.VISIBLE
        scope.launch {
            try {
                val r = withContext(Dispatchers.IO) { ApiClient.api.getProfileList(userId) }
                view.findViewById<ProgressBar>(R.id.profile_progress).visibility = View.GONE
                // An HTTP error shows the empty state and hides the list, but leaves the stored
                // list and the adapter's rows unchanged.
                if (!r.isSuccessful) {
                    view.findViewById<TextView>(R.id.profile_empty).visibility = View.VISIBLE
                    view.findViewById<RecyclerView>(R.id.profile_list).visibility = View.GONE
                    return@launch
                }
                // A null body returns before any view update, so the old rows and visibility stay
                // as they were.
                val body = r.body() ?: return@launch
                val data = body.data
                // Entries that lack a profile id are dropped by mapNotNull, and any other data
                // type becomes an empty list. A non-numeric id makes asInt throw, which ends in
                // the catch block's network-error toast.
                list = when (data) {
                    is JsonArray -> data.mapNotNull { el ->
                        val o = el.asJsonObject
                        // 接口未给 timeSlot 时，由出生时间推算时辰
                        val birthTimeRaw = jsonStr(o, "出生时间", "birthTime") ?: ""
                        // Reading via toString and stripping quotes turns the JSON string
                        // "1990/01/02" into 1990/01/02, while a number keeps its digits. Unlike
                        // the id lookup, the English key is tried only when the Chinese key is
                        // absent, so a Chinese key holding JSON null gives null.
                        val birthDateRaw = (o.get("出生日期") ?: o.get("birthDate"))?.takeUnless { it.isJsonNull }?.toString()?.trim()?.trim('"')
                        (o.get("资料ID")?.takeUnless { it.isJsonNull } ?: o.get("profileId"))?.let { pid ->
                            ProfileRow(
                                profileId = pid.asInt,
                                name = jsonStr(o, "姓名", "name") ?: "",
                                gender = jsonStr(o, "性别", "gender"),
                                birthDate = normalizeBirthDateToYyyyMmDd(birthDateRaw),
                                birthTime = birthTimeRaw,
                                dateType = jsonStr(o, "日期类型", "dateType") ?: "lunar",
                                isLeapMonth = (o.get("是否闰月") ?: o.get("isLeapMonth"))?.takeUnless { it.isJsonNull }?.asBoolean == true,
                                birthCountry = jsonStr(o, "出生国家", "birthCountry") ?: "中国",
                                birthCity = jsonStr(o, "出生城市", "birthCity") ?: "北京",
                                relation = jsonStr(o, "关系", "relation") ?: "本人",
                                solarDisplay = jsonStr(o, "solarDisplay") ?: "",
                                lunarDisplay = jsonStr(o, "lunarDisplay") ?: "",
                                timeSlot = jsonStr(o, "timeSlot")?.takeIf { it.isNotEmpty() } ?: LunarDisplay.timeStrToTimeSlot(birthTimeRaw)
                            )
                        }
                    }
                    is List<*> -> data.mapNotNull { raw ->
                        (raw as? Map<*, *>)?.let { m ->
                            val birthTimeRaw = mapString(m, "出生时间", "birthTime").orEmpty()
                            // The id goes through mapInt because Gson maps hold numbers as Double;
                            // a non-numeric id yields null and the row is dropped.
                            mapInt(m, "资料ID", "profileId")?.let { pid ->
                                ProfileRow(
                                    profileId = pid,
                                    name = mapString(m, "姓名", "name").orEmpty(),
                                    gender = mapString(m, "性别", "gender"),
                                    birthDate = normalizeBirthDateToYyyyMmDd(mapString(m, "出生日期", "birthDate")?.trim()),
                                    birthTime = birthTimeRaw,
                                    dateType = mapString(m, "日期类型", "dateType") ?: "lunar",
                                    isLeapMonth = mapBool(m, "是否闰月", "isLeapMonth"),
                                    birthCountry = mapString(m, "出生国家", "birthCountry") ?: "中国",
                                    birthCity = mapString(m, "出生城市", "birthCity") ?: "北京",
                                    relation = mapString(m, "关系", "relation") ?: "本人",
                                    solarDisplay = mapString(m, "solarDisplay") ?: "",
                                    lunarDisplay = mapString(m, "lunarDisplay") ?: "",
                                    timeSlot = mapString(m, "timeSlot")?.takeIf { it.isNotEmpty() } ?: LunarDisplay.timeStrToTimeSlot(birthTimeRaw)
                                )
                            }
                        }
                    }
                    else -> emptyList()
                }
                // The adapter is updated before visibility is toggled, so an empty result shows
                // the empty text and hides the list.
                adapter?.update(list)
                view.findViewById<TextView>(R.id.profile_empty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                view.findViewById<RecyclerView>(R.id.profile_list).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
            } catch (e: Exception) {
                // Cancellation is rethrown so that a destroyed view gets no toast.
                if (e is CancellationException) throw e
                view.findViewById<ProgressBar>(R.id.profile_progress).visibility = View.GONE
                Toast.makeText(requireContext(), FriendlyError.networkError(requireContext()), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 将出生日期统一为 yyyy-MM-dd（斜杠换成横杠后格式化），无法格式化时保留原值。
     */
    private fun normalizeBirthDateToYyyyMmDd(raw: String?): String? {
        // Null and blank input come back unchanged, so a blank date stays blank rather than
        // becoming null.
        if (raw.isNullOrBlank()) return raw
        // For example, " 1990/1/2 " is passed on as "1990-1-2"; if formatSolarYmd returns empty,
        // the original untrimmed raw value is kept.
        val s = LunarDisplay.formatSolarYmd(raw.trim().replace("/", "-"))
        return s.ifEmpty { raw }
    }

    /**
     * Returns the value of the first key that is present and not JSON null, even if it is an empty
     * string. For example, {"姓名": null, "name": "A"} gives "A".
     */
    private fun jsonStr(o: JsonObject, vararg keys: String): String? {
        for (k in keys) {
            val v = o.get(k)?.takeUnless { it.isJsonNull } ?: continue
            return v.asString
        }
        return null
    }

    /**
     * The first non-null value wins and is converted with toString, so a Gson Double such as 5.0
     * comes back as "5.0".
     */
    private fun mapString(m: Map<*, *>, vararg keys: String): String? {
        for (k in keys) {
            val v = m[k] ?: continue
            return v.toString()
        }
        return null
    }

    /**
     * Gson 常把整数解析为 Double，不能用 as? Int
     */
    private fun mapInt(m: Map<*, *>, vararg keys: String): Int? {
        // The first non-null key decides; if its value is not a Number, the result is null and
        // later keys are not tried. For example, 1001.0 gives 1001.
        for (k in keys) {
            val v = m[k] ?: continue
            return (v as? Number)?.toInt()
        }
        return null
    }

    /**
     * Only a Boolean true counts, so the string "true" or the number 1 give false; the first
     * non-null key decides, and no match gives false.
     */
    private fun mapBool(m: Map<*, *>, vararg keys: String): Boolean {
        for (k in keys) {
            val v = m[k] ?: continue
            return v == true
        }
        return false
    }

    /**
     * One parsed list entry. The three display fields default to empty, and loadList fills
     * timeSlot from the server or derives it from the birth time.
     */
    data class ProfileRow(
        val profileId: Int,
        val name: String,
        val gender: String?,
        val birthDate: String?,
        val birthTime: String?,
        val dateType: String?,
        val isLeapMonth: Boolean,
        val birthCountry: String?,
        val birthCity: String?,
        val relation: String?,
        val solarDisplay: String = "",
        val lunarDisplay: String = "",
        val timeSlot: String = ""
    )

    /**
     * The two codes tell the add flow apart from the edit flow, though onActivityResult reloads
     * the same way for both.
     */
    companion object {
        const val REQ_ADD = 1001
        const val REQ_EDIT = 1002
    }
}
