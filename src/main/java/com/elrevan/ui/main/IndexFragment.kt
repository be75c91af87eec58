/*
 * Collects birth details for a chart request (date, time, gender, country, city, calendar type and
 * leap-month flag) and prefills them from AppState.currentProfile when one is set. The form state
 * lives in the birthDate, birthTime, birthCountry, birthCity and cityList fields. Picker callbacks
 * write those fields, update the visible labels, then call updateCanSubmit. For lunar dates,
 * remindLeapMonthIfNeeded and the leap switch listener ask queryLeapMonthAvailability about the
 * chosen year and month, then show an inline hint or a confirmation dialog. doSubmit builds a JSON
 * payload and runs submitChart in scope, whose children are cancelled in onDestroyView.
 */
package com.elrevan.ui.main

import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.TrackingHelper
import com.elrevan.data.AppState
import com.elrevan.data.BirthPlace
import com.elrevan.data.BirthPlaceEnglishUi
import com.elrevan.ui.util.BirthTimeHintUtil
import com.elrevan.ui.util.SwitchTintUtil
import com.elrevan.ui.util.YearMonthDayPicker
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Holds the form state in its own fields rather than reading it back from the views, so every
 * picker callback must update both the field and its label.
 */
class IndexFragment : Fragment() {

    /**
     * Only the children are cancelled when the view goes away, not this Job, so the same scope
     * keeps working if the view is created again.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    internal var birthDate = ""
    internal var birthTime = ""
    /**
     * These defaults hold until a profile or a country or city pick replaces them, so country and
     * city always have a value and updateCanSubmit does not check them.
     */
    internal var birthCountry = "中国"
    internal var birthCity = "北京"
    internal var cityList = BirthPlace.getCitiesByCountry(birthCountry)

    /**
     * Holds the year-month key of the hint currently shown, or empty when no hint is up.
     */
    private var latestLeapHintKey: String = ""

    /**
     * Only slashes and the eight-digit form are rewritten: "19900102" becomes "1990-01-02" and
     * "1990/01/02" becomes "1990-01-02". "1990/1/2" becomes "1990-1-2", which parseYearMonth then
     * rejects because it needs two-digit months.
     */
    private fun normalizeDateToYyyyMmDd(s: String?): String {
        if (s.isNullOrBlank()) return ""
        val o = s.trim().replace("/", "-")
        return if (o.length == 8 && !o.contains("-")) {
            "${o.take(4)}-${o.drop(4).take(2)}-${o.takeLast(2)}"
        } else o
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_index, container, false)
    }

    /**
     * Cancelling before super stops pending tips, leap and submit coroutines from touching views
     * of a destroyed layout.
     */
    override fun onDestroyView() {
        scope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = requireContext()
        SwitchTintUtil.applyPrimaryContrastSwitchTints(view.findViewById(R.id.index_leap_month))

        val prefs = requireActivity().getSharedPreferences("elrevan", Context.MODE_PRIVATE)
        // Returning here leaves every listener unattached, including the submit button, so a user
        // without a stored id gets only the toast.
        if (prefs.getInt("userId", 0) == 0) {
            Toast.makeText(ctx, getString(R.string.please_login), Toast.LENGTH_SHORT).show()
            return
        }

        //当前档案：显示档案名与切换按钮，并回填表单
        val profile = AppState.currentProfile
        if (profile != null) {
            view.findViewById<View>(R.id.profile_selector).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.profile_name).text = profile.name ?: getString(R.string.unnamed)
            // Leaves this form; the meaning of the tab index is defined by
            // MainActivity.switchToTab.
            view.findViewById<View>(R.id.profile_change).setOnClickListener {
                (activity as? MainActivity)?.switchToTab(6)
            }
            birthDate = normalizeDateToYyyyMmDd(profile.birthDate)
            birthTime = profile.birthTime ?: ""
            birthCountry = profile.birthCountry ?: "中国"
            birthCity = profile.birthCity ?: "北京"
            cityList = BirthPlace.getCitiesByCountry(birthCountry)
            view.findViewById<EditText>(R.id.index_name).setText(profile.name ?: "")
            view.findViewById<TextView>(R.id.index_birth_date).text = birthDate.ifEmpty { getString(R.string.select_date) }
            view.findViewById<TextView>(R.id.index_birth_time).text = birthTime.ifEmpty { getString(R.string.select_time) }
            bindBirthCountryUi(view.findViewById(R.id.index_country), birthCountry)
            bindBirthCityUi(view.findViewById(R.id.index_city), birthCity)
            // Only the two gender values used by doSubmit are restored. Any other value leaves
            // both buttons unchecked, and submit stays disabled.
            when (profile.gender) {
                "男" -> view.findViewById<RadioButton>(R.id.gender_male).isChecked = true
                "女" -> view.findViewById<RadioButton>(R.id.gender_female).isChecked = true
            }
            // This is set before the leap switch listener is attached further down, so restoring a
            // profile does not trigger a leap-month query.
            view.findViewById<Switch>(R.id.index_leap_month).isChecked = profile.isLeapMonth
            if (profile.dateType == "solar") {
                view.findViewById<RadioButton>(R.id.date_type_solar).isChecked = true
            }
            // Needed because the gender and date radio buttons were checked before their listeners
            // existed, so no listener has run updateCanSubmit yet.
            updateCanSubmit(view)
        }

        val countryList = BirthPlace.getCountryList()
        val tvCountry = view.findViewById<TextView>(R.id.index_country)
        // Shows the labels for the current country and city whether or not a profile filled them,
        // since the fields start with their defaults.
        refreshCountryCityUi(tvCountry, view)
        tvCountry.setOnClickListener {
            showCountryPickerDialog(ctx, countryList) { country ->
                birthCountry = country
                cityList = BirthPlace.getCitiesByCountry(country)
                // If the new country has no cities, birthCity keeps its previous value.
                val first = cityList.firstOrNull()?.name
                if (first != null) birthCity = first
                refreshCountryCityUi(tvCountry, view)
                updateCanSubmit(view)
            }
        }
        view.findViewById<View>(R.id.index_city).setOnClickListener {
            showCityPickerDialog(ctx, cityList) { city ->
                birthCity = city
                bindBirthCityUi(view.findViewById(R.id.index_city), city)
                updateCanSubmit(view)
            }
        }
        view.findViewById<View>(R.id.index_birth_date).setOnClickListener {
            val cal = Calendar.getInstance()
            var initYear = cal.get(Calendar.YEAR)
            var initMonth = 1
            var initDay = 1
            // Seeds the picker from the stored date. For example, "1990-05-20" opens at 1990, 5,
            // 20. An empty or malformed date opens at January 1 of the current year.
            val parts = normalizeDateToYyyyMmDd(birthDate).takeIf { it.isNotEmpty() }?.split("-") ?: emptyList()
            if (parts.size == 3) {
                initYear = parts[0].toIntOrNull() ?: initYear
                initMonth = parts[1].toIntOrNull() ?: 1
                initDay = parts[2].toIntOrNull() ?: 1
            }
            YearMonthDayPicker.show(
                activity = requireActivity(),
                initYear = initYear,
                initMonth = initMonth,
                initDay = initDay,
                title = getString(R.string.select_birth_date_title)
            ) { y, m, d ->
                val normalizedDate = "%04d-%02d-%02d".format(y, m, d)
                birthDate = normalizedDate
                view.findViewById<TextView>(R.id.index_birth_date).text = normalizedDate
                updateCanSubmit(view)
                // The leap-month hint is only looked up for lunar dates, because the server answer
                // is only meaningful there.
                val dateType = if (view.findViewById<RadioButton>(R.id.date_type_solar).isChecked) "solar" else "lunar"
                if (dateType == "lunar") {
                    remindLeapMonthIfNeeded(normalizedDate, view)
                }
            }
        }
        view.findViewById<View>(R.id.index_birth_time).setOnClickListener {
            var hour = 12
            var minute = 0
            // A missing or unparsable part falls back to 12:00, for example "9" gives 09:00.
            if (birthTime.isNotEmpty()) {
                val p = birthTime.split(":")
                hour = p.getOrNull(0)?.toIntOrNull() ?: 12
                minute = p.getOrNull(1)?.toIntOrNull() ?: 0
            }
            TimePickerDialog(ctx, { _, h, m ->
                birthTime = "%02d:%02d".format(h, m)
                view.findViewById<TextView>(R.id.index_birth_time).text = birthTime
                updateCanSubmit(view)
            }, hour, minute, true).show()
        }

        BirthTimeHintUtil.bindHintWithClickableLink(ctx, view.findViewById(R.id.index_birth_time_hint))

        view.findViewById<RadioGroup>(R.id.index_gender).setOnCheckedChangeListener { _, _ ->
            updateCanSubmit(view)
        }
        view.findViewById<RadioGroup>(R.id.index_date_type).setOnCheckedChangeListener { _, checkedId ->
            val leapSwitch = view.findViewById<Switch>(R.id.index_leap_month)
            val isLunar = checkedId == R.id.date_type_lunar
            // The leap flag has no meaning for solar dates, so switching to solar turns it off and
            // removes any hint.
            leapSwitch.isEnabled = isLunar
            if (!isLunar) {
                leapSwitch.isChecked = false
                clearLeapInlineHint(view)
            }
            if (isLunar && birthDate.isNotEmpty()) {
                remindLeapMonthIfNeeded(birthDate, view)
            }
        }
        // Set explicitly because a profile's solar type was checked before the date-type listener
        // above was attached.
        view.findViewById<Switch>(R.id.index_leap_month).isEnabled = !view.findViewById<RadioButton>(R.id.date_type_solar).isChecked
        view.findViewById<Switch>(R.id.index_leap_month).setOnCheckedChangeListener { btn, isChecked ->
            if (!isChecked) return@setOnCheckedChangeListener
            val dateType = if (view.findViewById<RadioButton>(R.id.date_type_solar).isChecked) "solar" else "lunar"
            if (dateType != "lunar") {
                btn.isChecked = false
                return@setOnCheckedChangeListener
            }
            val date = normalizeDateToYyyyMmDd(birthDate)
            scope.launch {
                // If the date cannot be parsed, the switch is left on without any query.
                val ym = parseYearMonth(date) ?: return@launch
                // Only a definite "no leap month" answer asks for confirmation. A failed query
                // (null) or true keeps the switch on, and cancelling the dialog turns it back off.
                if (queryLeapMonthAvailability(date) == false && !showLeapConfirmDialog(ym.first, ym.second, false)) {
                    btn.isChecked = false
                }
            }
        }
        view.findViewById<View>(R.id.index_submit).setOnClickListener { doSubmit(view, prefs.getInt("userId", 0)) }

        //首页排盘提示：从服务端拉取提示文案
        scope.launch {
            try {
                // A network or parse failure lands in the catch below and leaves the tip text from
                // the layout in place.
                val resp = withContext(Dispatchers.IO) { fetchUnitPrice(this@IndexFragment) }
                if (resp.isSuccessful && resp.body()?.success == true) {
                    val tips = resp.body()?.data
                    // The data field may arrive as a Gson JsonObject or as a plain Map, so both
                    // shapes are read. Any other shape yields no text.
                    val text = when (tips) {
                        is com.google.gson.JsonObject -> {
                            tips.get("indexTipsText")?.takeIf { !it.isJsonNull }?.asString?.trim()
                        }
                        is Map<*, *> -> (tips["indexTipsText"] as? String)?.trim()
                        else -> null
                    }
                    withContext(Dispatchers.Main) {
                        // The fragment may have been detached while the request ran, and a blank
                        // tip is not shown.
                        if (isAdded && !text.isNullOrEmpty()) {
                            view.findViewById<TextView>(R.id.index_tips)?.text = text
                        }
                    }
                }
            } catch (_: Exception) { /* keep the default tip text */ }
        }
    }

    internal fun refreshCountryCityUi(tvCountry: TextView, root: View) {
        bindBirthCountryUi(tvCountry, birthCountry)
        bindBirthCityUi(root.findViewById(R.id.index_city), birthCity)
    }

    /**
     * Submit is enabled only when date, time and one of the two gender buttons are set. Name,
     * place and calendar type are not required.
     */
    internal fun updateCanSubmit(v: View) {
        val canSubmit = birthDate.isNotEmpty() && birthTime.isNotEmpty() &&
            (v.findViewById<RadioGroup>(R.id.index_gender).checkedRadioButtonId == R.id.gender_male ||
                v.findViewById<RadioGroup>(R.id.index_gender).checkedRadioButtonId == R.id.gender_female)
        v.findViewById<Button>(R.id.index_submit).isEnabled = canSubmit
    }

    private fun doSubmit(v: View, userId: Int) {
        val dateType = if (v.findViewById<RadioButton>(R.id.date_type_solar).isChecked) "solar" else "lunar"
        val gender = when (v.findViewById<RadioGroup>(R.id.index_gender).checkedRadioButtonId) {
            R.id.gender_male -> "男"
            R.id.gender_female -> "女"
            else -> return
        }
        val isLeapMonth = v.findViewById<Switch>(R.id.index_leap_month).isChecked
        val name = v.findViewById<EditText>(R.id.index_name).text.toString().trim()

        // Normalize date to yyyy-MM-dd
        val finalDate = normalizeDateToYyyyMmDd(birthDate)

        // Normalize time to HH:mm
        val finalTime = if (birthTime.isNotEmpty() && !birthTime.contains(":") && birthTime.length == 4) {
            "${birthTime.take(2)}:${birthTime.takeLast(2)}"
        } else birthTime

        // Timezone and standard longitude come from the chosen place. The plain longitude is added
        // only when BirthPlace knows it for that country and city.
        val (timezone, standardLongitude) = BirthPlace.getTimezoneAndStandardLongitude(birthCountry, birthCity)
        val payload = JsonObject().apply {
            addProperty("date", finalDate)
            addProperty("time", finalTime)
            addProperty("gender", gender)
            addProperty("isLeapMonth", isLeapMonth)
            addProperty("dateType", dateType)
            addProperty("timezone", timezone)
            addProperty("standardLongitude", standardLongitude)
            BirthPlace.getLongitude(birthCountry, birthCity)?.let { addProperty("longitude", it) }
        }

        TrackingHelper.trackAction(requireContext(), "/pages/index/index", "点击按钮", "开始排盘")
        // Clearing also resets latestLeapHintKey, so the next date pick queries again.
        clearLeapInlineHint(v)

        // Showing progress and disabling submit here blocks a second tap while submitChart runs in
        // the scope.
        v.findViewById<View>(R.id.index_progress).visibility = View.VISIBLE
        v.findViewById<Button>(R.id.index_submit).isEnabled = false

        scope.launch {
            // The name travels beside the payload rather than inside it.
            submitChart(dateType, finalDate, isLeapMonth, v, name, gender, payload, userId)
        }
    }

    /**
     * For example, "2023-02-15" gives (2023, 2), and "2023-13-01" gives null. The day only has to
     * be two digits and is not range-checked.
     */
    internal fun parseYearMonth(dateStr: String): Pair<Int, Int>? {
        val m = Regex("^(\\d{4})-(\\d{2})-(\\d{2})$").matchEntire(dateStr.trim())
        if (m == null) return null
        val y = m.groupValues[1].toIntOrNull() ?: return null
        val mo = m.groupValues[2].toIntOrNull() ?: return null
        if (mo !in 1..12) return null
        return y to mo
    }

    /**
     * Returns true or false only from a successful response carrying isLeapMonth. A parse failure,
     * non-success response, missing field, non-boolean value or thrown exception all give null, so
     * callers treat null as "unknown".
     */
    internal suspend fun queryLeapMonthAvailability(dateStr: String): Boolean? {
        val (year, month) = parseYearMonth(dateStr) ?: return null
        return try {
            val resp = withContext(Dispatchers.IO) {
                checkLeapMonthAvailability(year to month)
            }
            if (!resp.isSuccessful || resp.body()?.success != true) return null
            when (val data = resp.body()?.data) {
                is JsonObject -> data.get("isLeapMonth")?.asBoolean
                is Map<*, *> -> data["isLeapMonth"] as? Boolean
                else -> null
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Only a true answer sets the key and shows the hint. A false answer clears it, and a null
     * answer leaves the current hint untouched.
     */
    internal fun remindLeapMonthIfNeeded(dateStr: String, rootView: View) {
        val dateType = if (rootView.findViewById<RadioButton>(R.id.date_type_solar).isChecked) "solar" else "lunar"
        if (dateType != "lunar") {
            clearLeapInlineHint(rootView)
            return
        }
        val parsed = parseYearMonth(dateStr)
        if (parsed == null) {
            clearLeapInlineHint(rootView)
            return
        }
        val (year, month) = parsed
        val key = "$year-$month"
        // The key is set only when the hint is shown and reset whenever the hint is cleared, so
        // the same year and month is not queried twice while its hint is up.
        if (latestLeapHintKey == key) return
        scope.launch {
            val hasLeapMonth = queryLeapMonthAvailability(dateStr)
            when (hasLeapMonth) {
                true -> {
                    // The fragment may have been detached while the query ran, and getString needs
                    // an attached fragment.
                    if (!isAdded) return@launch
                    latestLeapHintKey = key
                    setLeapInlineHint(rootView, getString(R.string.leap_month_has_hint, year, month))
                }
                false -> {
                    if (!isAdded) return@launch
                    clearLeapInlineHint(rootView)
                }
                null -> {
                    // query failed: leave the hint as it is
                }
            }
        }
    }

    internal fun setLeapInlineHint(rootView: View, message: String) {
        rootView.findViewById<TextView>(R.id.index_leap_hint).apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    internal fun clearLeapInlineHint(rootView: View) {
        latestLeapHintKey = ""
        rootView.findViewById<TextView>(R.id.index_leap_hint).apply {
            text = ""
            visibility = View.GONE
        }
    }

    /**
     * Suspends until the user answers. Cancel, tapping outside or a detached fragment all resume
     * with false, and only the positive button resumes with true.
     */
    internal suspend fun showLeapConfirmDialog(
        year: Int,
        month: Int,
        forSave: Boolean
    ): Boolean = suspendCancellableCoroutine { cont ->
        if (!isAdded) {
            cont.resume(false)
            return@suspendCancellableCoroutine
        }
        val message = if (forSave) {
            // The string takes the year and then the month three times, matching its placeholders.
            getString(R.string.leap_month_confirm_save_message, year, month, month, month)
        } else {
            getString(R.string.leap_month_confirm_message, year, month, month, month)
        }
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.dialog_title_tip))
            .setMessage(message)
            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                if (cont.isActive) cont.resume(false)
            }
            .setPositiveButton(getString(R.string.continue_analysis)) { _, _ ->
                if (cont.isActive) cont.resume(true)
            }
            .setOnCancelListener {
                // Each callback checks isActive so the continuation is resumed at most once, even
                // if the coroutine was cancelled first.
                if (cont.isActive) cont.resume(false)
            }
            .show()
    }

    /**
     * The city is stored by its Chinese name and displayed through BirthPlaceEnglishUi, so the
     * stored value and the label can differ.
     */
    internal fun bindBirthCityUi(tv: TextView, cityZh: String) {
        tv.text = BirthPlaceEnglishUi.cityLabel(tv.context, cityZh)
    }

    private fun bindBirthCountryUi(tv: TextView, countryZh: String) {
        tv.text = BirthPlaceEnglishUi.countryLabel(tv.context, countryZh)
    }

    private fun showCountryPickerDialog(
        ctx: Context,
        countries: List<String>,
        onSelected: (String) -> Unit
    ) {
        // Pairs each stored Chinese name with its displayed label, so the filter can match either
        // and a click can return the stored name.
        val pairs = countries.map { zh -> zh to BirthPlaceEnglishUi.countryLabel(ctx, zh) }
        val dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_city_picker, null)
        val filterEdit = dialogView.findViewById<EditText>(R.id.city_filter)
        filterEdit.hint = ctx.getString(R.string.country_filter_hint)
        val listView = dialogView.findViewById<ListView>(R.id.city_list)
        // Kept in step with the adapter rows, so a clicked position maps back to the Chinese name
        // of the row actually shown.
        var displayedZh = pairs.map { it.first }

        fun applyFilter(query: String) {
            val filtered = if (query.isEmpty()) {
                pairs
            } else {
                // The query is trimmed before it arrives. The Chinese name match is
                // case-sensitive, while the label match ignores case.
                pairs.filter { (zh, en) ->
                    zh.contains(query) || en.contains(query, ignoreCase = true)
                }
            }
            // A fresh adapter is set on every keystroke, which also resets the list to its top.
            displayedZh = filtered.map { it.first }
            listView.adapter = ArrayAdapter(
                ctx,
                android.R.layout.simple_list_item_1,
                filtered.map { it.second }
            )
        }
        applyFilter("")
        filterEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                applyFilter(s?.toString()?.trim() ?: "")
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        val dialog = AlertDialog.Builder(ctx)
            .setTitle(getString(R.string.select_country_title))
            .setView(dialogView)
            .create()
        // Position indexes displayedZh, which always matches the rows currently shown, not the
        // full list.
        listView.setOnItemClickListener { _, _, position, _ ->
            onSelected(displayedZh[position])
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showCityPickerDialog(
        ctx: Context,
        cities: List<BirthPlace.City>,
        onSelected: (String) -> Unit
    ) {
        // Works the same way as the country picker, over City.name and its label.
        val pairs = cities.map { city -> city.name to BirthPlaceEnglishUi.cityLabel(ctx, city.name) }
        val dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_city_picker, null)
        val filterEdit = dialogView.findViewById<EditText>(R.id.city_filter)
        filterEdit.hint = ctx.getString(R.string.city_filter_hint)
        val listView = dialogView.findViewById<ListView>(R.id.city_list)
        var displayedZh = pairs.map { it.first }

        fun applyFilter(query: String) {
            val filtered = if (query.isEmpty()) pairs
            else pairs.filter { (zh, en) ->
                zh.contains(query) || en.contains(query, ignoreCase = true)
            }
            // Must be updated together with the adapter so the click lookup below stays aligned.
            displayedZh = filtered.map { it.first }
            listView.adapter = ArrayAdapter(ctx, android.R.layout.simple_list_item_1, filtered.map { it.second })
        }
        applyFilter("")
        filterEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                applyFilter(s?.toString()?.trim() ?: "")
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        val dialog = AlertDialog.Builder(ctx)
            .setTitle(getString(R.string.select_city_title))
            .setView(dialogView)
            .create()
        // The callback runs before dismiss, so the fragment fields and labels are already updated
        // when the dialog closes.
        listView.setOnItemClickListener { _, _, position, _ ->
            onSelected(displayedZh[position])
            dialog.dismiss()
        }
        dialog.show()
    }

    companion object {
        /**
         * Keeps the (Chinese name, label) rows whose Chinese name contains the query or whose label
         * contains it ignoring case, keeps the Chinese names in step with the list for click lookups,
         * and shows the labels.
         */
        internal fun applyCityPickerFilter(
            filteredRows: Ref.ObjectRef<List<Pair<String, String>>>,
            rows: List<Pair<String, String>>,
            filtered: Ref.ObjectRef<List<String>>,
            listView: ListView,
            context: Context,
            query: String
        ) {
            // An empty query reuses the full row list. Otherwise the same match rules apply as in
            // the inline pickers.
            filteredRows.element = if (query.isEmpty()) rows
            else rows.filter { (zh, en) -> zh.contains(query) || en.contains(query, ignoreCase = true) }
            // The Ref holders let the caller read back both the filtered rows and their Chinese
            // names after this call.
            filtered.element = filteredRows.element.map { it.first }
            listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, filteredRows.element.map { it.second })
        }

        /** Same filter as the city picker, for the country rows. */
        internal fun applyCountryPickerFilter(
            filteredRows: Ref.ObjectRef<List<Pair<String, String>>>,
            rows: List<Pair<String, String>>,
            filtered: Ref.ObjectRef<List<String>>,
            listView: ListView,
            context: Context,
            query: String
        ) = applyCityPickerFilter(filteredRows, rows, filtered, listView, context, query)
    }
}
