/*
 * Edits one birth profile and submits it to the server as a new profile or an update. onCreate
 * fills the form from intent extras and keeps birth date, time, country and city in fields rather
 * than in views; the pickers write those fields back. For lunar dates, a server leap-month check
 * drives an inline hint, can turn the leap switch back off, and can stop a save. doSave validates
 * the form, runs the leap checks, posts a JSON body, and on success returns RESULT_OK and closes,
 * while every failure path re-enables the save button.
 */
package com.elrevan.ui.profile

import android.app.TimePickerDialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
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
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import com.elrevan.data.BirthPlace
import com.elrevan.data.BirthPlaceEnglishUi
import com.elrevan.data.LunarDisplay
import com.elrevan.ui.util.BirthTimeHintUtil
import com.elrevan.ui.util.SwitchTintUtil
import com.elrevan.ui.util.YearMonthDayPicker
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class ProfileEditActivity : AppCompatActivity() {

    /**
     * Launched work starts on the main thread so callbacks can touch views directly, and network
     * calls move to IO inside withContext. The scope is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    /** null 表示新建资料；>0 时保存请求带上 profileId */
    private var profileId: Int? = null

    /**
     * Sent unchanged in the save body; it is 0 when the intent has no userId extra.
     */
    private var userId: Int = 0
    /**
     * Held as "yyyy-MM-dd" once picked; while it is empty, saving is blocked.
     */
    private var birthDate = ""
    /**
     * Held as "HH:mm" in 24-hour form after picking; while it is empty, saving is blocked just as
     * for birthDate.
     */
    private var birthTime = ""
    /**
     * Country and city hold the canonical names used by BirthPlace and sent to the server; the
     * labels shown on screen come from BirthPlaceEnglishUi.
     */
    private var birthCountry = "中国"
    private var birthCity = "北京"
    /**
     * Starts from the default country, then is replaced in onCreate and on every country change,
     * so the city picker always lists cities of birthCountry.
     */
    private var cityList = BirthPlace.getCitiesByCountry(birthCountry)
    /**
     * Year-month key of the leap hint now showing, for example "2023-2"; it is empty when no such
     * hint is shown.
     */
    private var latestLeapHintKey: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_edit)
        SwitchTintUtil.applyPrimaryContrastSwitchTints(findViewById<Switch>(R.id.pe_leap_month)!!)
        TrackingHelper.trackPageEnter(this, "/pages/profile/profile", "编辑资料")

        // The back button sits inside the toolbar view; if either lookup finds nothing, no click
        // handler is set.
        findViewById<View>(R.id.toolbar_back)?.findViewById<View>(R.id.toolbar_back_btn)?.setOnClickListener { finish() }

        userId = intent.getIntExtra("userId", 0)
        // A profileId extra of 0 or less also gives null, so the save is treated as a new profile.
        profileId = if (intent.hasExtra("profileId")) {
            intent.getIntExtra("profileId", 0).takeIf { it > 0 }
        } else null
        // If formatting gives an empty string, the raw trimmed extra is kept, so a date in another
        // form is still shown and sent.
        birthDate = LunarDisplay.formatSolarYmd(intent.getStringExtra("birthDate")?.trim() ?: "")
            .ifEmpty { intent.getStringExtra("birthDate")?.trim() ?: "" }
        birthTime = intent.getStringExtra("birthTime") ?: ""
        birthCountry = intent.getStringExtra("birthCountry") ?: "中国"
        birthCity = intent.getStringExtra("birthCity") ?: "北京"
        cityList = BirthPlace.getCitiesByCountry(birthCountry)

        findViewById<EditText>(R.id.pe_name).setText(intent.getStringExtra("name") ?: "")
        // Any dateType other than "solar", including a missing one, selects lunar.
        when (intent.getStringExtra("dateType") ?: "lunar") {
            "solar" -> findViewById<RadioButton>(R.id.pe_solar).isChecked = true
            else -> findViewById<RadioButton>(R.id.pe_lunar).isChecked = true
        }
        // An unknown or missing gender leaves both buttons unchecked, and doSave then refuses to
        // save until one is chosen.
        when (intent.getStringExtra("gender")) {
            "男" -> findViewById<RadioButton>(R.id.pe_male).isChecked = true
            "女" -> findViewById<RadioButton>(R.id.pe_female).isChecked = true
        }
        findViewById<TextView>(R.id.pe_birth_date).text = birthDate.ifEmpty { getString(R.string.select_please) }
        findViewById<TextView>(R.id.pe_birth_time).text = birthTime.ifEmpty { getString(R.string.select_please) }
        bindBirthCountryUi(findViewById(R.id.pe_country))
        bindBirthCityUi(findViewById<TextView>(R.id.pe_city))
        // The switch is set before its change listener is attached below, so restoring the saved
        // value does not start a leap-month query.
        findViewById<Switch>(R.id.pe_leap_month).isChecked = intent.getBooleanExtra("isLeapMonth", false)
        findViewById<Switch>(R.id.pe_leap_month).isEnabled = !findViewById<RadioButton>(R.id.pe_solar).isChecked
        val relation = intent.getStringExtra("relation")
        findViewById<EditText>(R.id.pe_relation).setText(
            when (relation) {
                // A missing relation or the stored self literal is shown as the localized self
                // label; doSave maps that label back to the literal.
                null, "本人" -> getString(R.string.relation_self)
                else -> relation
            }
        )

        findViewById<View>(R.id.pe_country).setOnClickListener {
            showCountryPickerDialog(BirthPlace.getCountryList()) { selected ->
                birthCountry = selected
                cityList = BirthPlace.getCitiesByCountry(birthCountry)
                // A new country resets the city to the first city of that country, or to the
                // default city literal when the list is empty, so country and city stay
                // consistent.
                birthCity = cityList.firstOrNull()?.name ?: "北京"
                bindBirthCountryUi(findViewById(R.id.pe_country))
                bindBirthCityUi(findViewById(R.id.pe_city))
            }
        }
        // Reads cityList when tapped, so the list reflects the latest country choice.
        findViewById<View>(R.id.pe_city)?.setOnClickListener {
            showCityPickerDialog(cityList) { selected ->
                birthCity = selected
                bindBirthCityUi(findViewById(R.id.pe_city))
            }
        }

        findViewById<View>(R.id.pe_birth_date).setOnClickListener {
            // Taps are ignored while the activity is finishing, so no dialog opens over a closing
            // window.
            if (isFinishing) return@setOnClickListener
            var initYear = Calendar.getInstance().get(Calendar.YEAR)
            var initMonth = 1
            var initDay = 1
            // 已选日期为 年-月-日 纯数字时作为选择器初始值
            val parts = if (birthDate.isNotEmpty()) birthDate.split("-").filter { it.isNotEmpty() } else emptyList()
            // Example: "1990-05-20" opens the picker at 1990, 5, 20, while "1990-5" keeps the
            // current year, month 1, day 1. Values are only clamped, so day 31 can pair with any
            // month here.
            if (parts.size >= 3 && parts.take(3).all { it.all { c -> c.isDigit() } }) {
                initYear = parts[0].toIntOrNull()?.coerceIn(100, 2100) ?: initYear
                initMonth = (parts[1].toIntOrNull() ?: 1).coerceIn(1, 12)
                initDay = (parts[2].toIntOrNull() ?: 1).coerceIn(1, 31)
            }
            try {
                YearMonthDayPicker.show(
                    this,
                    initYear,
                    initMonth,
                    initDay,
                    getString(R.string.select_birth_date_title)
                ) { y, m, d ->
                    birthDate = String.format("%04d-%02d-%02d", y, m, d)
                    findViewById<TextView>(R.id.pe_birth_date)?.text = birthDate
                    // Picking a date on a lunar form checks at once whether that year and month
                    // has a leap month and shows the hint.
                    remindLeapMonthIfNeeded(birthDate)
                }
            } catch (e: Exception) {
                // Any exception while opening the picker is shown as a toast instead of ending the
                // activity.
                Toast.makeText(this, getString(R.string.date_picker_error), Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<View>(R.id.pe_birth_time).setOnClickListener {
            if (isFinishing) return@setOnClickListener
            var hour = 12
            var minute = 0
            // Example: "07:30" opens at 7:30. A missing or non-numeric part falls back to 12 or 0,
            // and out-of-range values are clamped.
            if (birthTime.isNotEmpty()) {
                val parts = birthTime.split(":")
                hour = (parts.getOrNull(0)?.toIntOrNull() ?: 12).coerceIn(0, 23)
                minute = (parts.getOrNull(1)?.toIntOrNull() ?: 0).coerceIn(0, 59)
            }
            // The dialog runs in 24-hour mode, which matches the "HH:mm" value stored in
            // birthTime.
            TimePickerDialog(this, { _, h, m ->
                birthTime = String.format("%02d:%02d", h, m)
                findViewById<TextView>(R.id.pe_birth_time)?.text = birthTime
            }, hour, minute, true).show()
        }
        findViewById<TextView>(R.id.pe_birth_time_hint)?.let {
            BirthTimeHintUtil.bindHintWithClickableLink(this, it)
        }

        // Leap months apply only to lunar dates. Switching to solar disables and unchecks the
        // switch and clears the hint; switching back to lunar runs the hint query again if a date
        // is already chosen.
        findViewById<RadioGroup>(R.id.pe_date_type).setOnCheckedChangeListener { _, checkedId ->
            val lm = findViewById<Switch>(R.id.pe_leap_month)
            lm.isEnabled = checkedId == R.id.pe_lunar
            if (!lm.isEnabled) {
                lm.isChecked = false
                clearLeapInlineMessage()
            } else if (birthDate.isNotEmpty()) {
                remindLeapMonthIfNeeded(birthDate)
            }
        }
        // Only turning the switch on is checked. Setting isChecked to false below calls this
        // listener again, and that call returns at the first line.
        findViewById<Switch>(R.id.pe_leap_month).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked) return@setOnCheckedChangeListener
            val dateType = if (findViewById<RadioButton>(R.id.pe_solar).isChecked) "solar" else "lunar"
            if (dateType != "lunar") {
                buttonView.isChecked = false
                return@setOnCheckedChangeListener
            }
            // Only a definite false from the server turns the switch back off. When the check
            // fails or the date cannot be parsed (null), the switch stays on and doSave checks
            // again.
            scope.launch {
                val hasLeap = queryLeapMonthAvailability(birthDate)
                if (hasLeap == false) {
                    buttonView.isChecked = false
                    setLeapInlineMessage(getString(R.string.leap_month_invalid_selected_save))
                }
            }
        }
        findViewById<View>(R.id.pe_save).setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/profile/profile", "点击按钮", "保存资料")
            doSave()
        }
    }

    /** 以简体中文配置创建的 Context */
    private fun contextForChinese(): Context {
        val config = Configuration(resources.configuration)
        config.setLocale(Locale.SIMPLIFIED_CHINESE)
        return createConfigurationContext(config)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun doSave() {
        // An empty name is saved as the localized unnamed label.
        val name = findViewById<EditText>(R.id.pe_name).text.toString().trim().ifEmpty { getString(R.string.unnamed) }
        val dateType = if (findViewById<RadioButton>(R.id.pe_solar).isChecked) "solar" else "lunar"
        // Gender is checked before date and time, so a form missing both reports gender first.
        val gender = when (findViewById<RadioGroup>(R.id.pe_gender).checkedRadioButtonId) {
            R.id.pe_male -> "男"
            R.id.pe_female -> "女"
            else -> {
                Toast.makeText(this, getString(R.string.select_gender), Toast.LENGTH_SHORT).show()
                return
            }
        }
        val isLeapMonth = findViewById<Switch>(R.id.pe_leap_month).isChecked
        var relation = findViewById<EditText>(R.id.pe_relation).text.toString().trim()
        // An empty relation and the localized self label are both sent as the fixed self literal,
        // which mirrors how onCreate shows it.
        if (relation.isEmpty() || relation == getString(R.string.relation_self)) relation = "本人"
        if (birthDate.isEmpty() || birthTime.isEmpty()) {
            Toast.makeText(this, getString(R.string.select_birth_date_and_time), Toast.LENGTH_SHORT).show()
            return
        }

        // profileId is added only when it is non-null; that tells the request apart as an update
        // rather than a new profile.
        val body = JsonObject().apply {
            addProperty("userId", userId)
            addProperty("name", name)
            addProperty("gender", gender)
            addProperty("birthDate", birthDate)
            addProperty("birthTime", birthTime)
            addProperty("dateType", dateType)
            addProperty("isLeapMonth", isLeapMonth)
            addProperty("relation", relation)
            addProperty("birthCountry", birthCountry)
            addProperty("birthCity", birthCity)
            profileId?.let { addProperty("profileId", it) }
        }

        // Disabling the button blocks a second submit while the coroutine runs. Each return and
        // failure branch below enables it again, and on success the activity finishes instead.
        findViewById<Button>(R.id.pe_save).isEnabled = false
        // Clearing the hint also resets latestLeapHintKey.
        clearLeapInlineMessage()
        scope.launch {
            try {
                // For a lunar date, the save stops in two cases: the leap switch is on but the
                // month has no leap month, or the switch is off, the month does have one and the
                // user declines the confirmation. If the check cannot answer (null), the save
                // proceeds.
                if (dateType == "lunar") {
                    val hasLeap = queryLeapMonthAvailability(birthDate)
                    // ym is null when birthDate is not strict yyyy-MM-dd, and then hasLeap is null
                    // too, so no check applies. Example: lunar "2023-02-10" with the switch off
                    // and a server reply that the month has a leap month brings up the dialog;
                    // cancelling shows the hint for 2023 and 2 and keeps the form open.
                    val ym = parseYearMonth(birthDate)
                    if (isLeapMonth && hasLeap == false) {
                        setLeapInlineMessage(getString(R.string.leap_month_invalid_selected_save))
                        findViewById<Button>(R.id.pe_save).isEnabled = true
                        return@launch
                    }
                    if (!isLeapMonth && hasLeap == true && ym != null &&
                        !showLeapConfirmDialog(ym.first, ym.second)
                    ) {
                        setLeapInlineMessage(getString(R.string.leap_month_has_hint, ym.first, ym.second))
                        findViewById<Button>(R.id.pe_save).isEnabled = true
                        return@launch
                    }
                    // Reached only when the save goes ahead, so any earlier hint is removed before
                    // the request.
                    clearLeapInlineMessage()
                }
                // The request runs on IO, and its result is handled back on Main.
                val res = withContext(Dispatchers.IO) {
                    ApiClient.api.saveProfile(body)
                }
                // A save counts as done only with a successful HTTP status and success == true in
                // the body; any other result takes the else branch.
                if (res.isSuccessful && res.body()?.success == true) {
                    Toast.makeText(this@ProfileEditActivity, getString(R.string.save_success), Toast.LENGTH_SHORT).show()
                    setResult(RESULT_OK)
                    finish()
                } else {
                    // FriendlyError builds the message from the response, with save_profile_failed
                    // as the fallback text.
                    val errMsg = FriendlyError.friendlyMessage(res, getString(R.string.save_profile_failed))
                    Toast.makeText(this@ProfileEditActivity, errMsg, Toast.LENGTH_SHORT).show()
                    findViewById<Button>(R.id.pe_save).isEnabled = true
                }
            } catch (e: Exception) {
                // Exceptions thrown while sending the request land here and show the network error
                // message.
                Toast.makeText(this@ProfileEditActivity, FriendlyError.networkError(this@ProfileEditActivity), Toast.LENGTH_SHORT).show()
                findViewById<Button>(R.id.pe_save).isEnabled = true
            }
        }
    }

    /**
     * Accepts exactly four digits, two digits and two digits, so "2023-2-5" returns null. The
     * month must be 1 to 12, and the day is matched but never range-checked.
     */
    private fun parseYearMonth(dateStr: String): Pair<Int, Int>? {
        val m = Regex("^(\\d{4})-(\\d{2})-(\\d{2})$").matchEntire(dateStr.trim()) ?: return null
        val y = m.groupValues[1].toIntOrNull() ?: return null
        val mo = m.groupValues[2].toIntOrNull() ?: return null
        if (mo < 1 || mo > 12) return null
        return Pair(y, mo)
    }

    /**
     * Gives one of three results: true when the month has a leap month, false when it does not,
     * and null when the date can't be parsed, the response fails or lacks success == true, data
     * has another shape, or an exception is thrown. Callers act only on true or false.
     */
    private suspend fun queryLeapMonthAvailability(dateStr: String): Boolean? {
        val ym = parseYearMonth(dateStr) ?: return null
        return try {
            val res = withContext(Dispatchers.IO) {
                ApiClient.api.checkLeapMonth(ym.first, ym.second)
            }
            if (!res.isSuccessful || res.body()?.success != true) return null
            // data can arrive as a Gson JsonObject or as a Map, so both are read for the
            // isLeapMonth key; a non-Boolean value in the Map form gives null.
            when (val data = res.body()?.data) {
                is JsonObject -> data.get("isLeapMonth")?.asBoolean
                is Map<*, *> -> data["isLeapMonth"] as? Boolean
                else -> null
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Called after a date is picked and when the form switches to lunar.
     */
    private fun remindLeapMonthIfNeeded(dateStr: String) {
        val dateType = if (findViewById<RadioButton>(R.id.pe_solar).isChecked) "solar" else "lunar"
        if (dateType != "lunar") {
            clearLeapInlineMessage()
            return
        }
        // A date that is not strict yyyy-MM-dd removes any hint rather than leaving one for an
        // older date.
        val ym = parseYearMonth(dateStr) ?: run {
            clearLeapInlineMessage()
            return
        }
        val key = "${ym.first}-${ym.second}"
        // Skips a repeat query when a hint is already showing for the same year and month. The key
        // is set only when a hint is shown and reset whenever the hint is cleared.
        if (latestLeapHintKey == key) return
        // A null result leaves the current message as it is.
        scope.launch {
            val hasLeap = queryLeapMonthAvailability(dateStr)
            if (hasLeap == true) {
                // The key is recorded only after a true answer, so after a false or failed check
                // the same month can be queried again.
                latestLeapHintKey = key
                setLeapInlineMessage(getString(R.string.leap_month_has_hint, ym.first, ym.second))
            } else if (hasLeap == false) {
                clearLeapInlineMessage()
            }
        }
    }

    /**
     * Shares the pe_message view with the save flow. It never sets latestLeapHintKey; only
     * remindLeapMonthIfNeeded does that.
     */
    private fun setLeapInlineMessage(message: String) {
        val tip = findViewById<TextView>(R.id.pe_message)
        tip.text = message
        tip.visibility = View.VISIBLE
        tip.setTextColor(resources.getColor(R.color.primary, theme))
    }

    /**
     * Resetting the key lets the next pick of the same year and month show its hint again.
     */
    private fun clearLeapInlineMessage() {
        val tip = findViewById<TextView>(R.id.pe_message)
        tip.text = ""
        tip.visibility = View.GONE
        latestLeapHintKey = ""
    }

    /**
     * Suspends the save coroutine until the user answers: the positive button gives true, and the
     * negative button or cancelling the dialog gives false. The isActive checks stop a second
     * resume and any resume after the coroutine is cancelled. The message gets the year once and
     * the month three times.
     */
    private suspend fun showLeapConfirmDialog(year: Int, month: Int): Boolean = suspendCancellableCoroutine { cont ->
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title_tip))
            .setMessage(getString(R.string.leap_month_confirm_save_message, year, month, month, month))
            .setNegativeButton(getString(R.string.cancel)) { _, _ -> if (cont.isActive) cont.resume(false) }
            .setPositiveButton(getString(R.string.continue_analysis)) { _, _ -> if (cont.isActive) cont.resume(true) }
            .setOnCancelListener { if (cont.isActive) cont.resume(false) }
            .show()
    }

    /**
     * A null view is ignored. Only the label shown changes, and birthCountry keeps the canonical
     * name.
     */
    private fun bindBirthCountryUi(tv: TextView?) {
        if (tv == null) return
        tv.text = BirthPlaceEnglishUi.countryLabel(this, birthCountry)
    }

    private fun bindBirthCityUi(tv: TextView?) {
        if (tv == null) return
        tv.text = BirthPlaceEnglishUi.cityLabel(this, birthCity)
    }

    /**
     * Each row pairs a canonical country with its display label. The filter matches the canonical
     * name case-sensitively or the label ignoring case. filteredCanon is rebuilt together with the
     * adapter, so a clicked position maps back to the canonical value; if filtering leaves only
     * the third country, position 0 returns that country.
     */
    private fun showCountryPickerDialog(countries: List<String>, onSelected: (String) -> Unit) {
        val labeled = countries.map { canon ->
            canon to BirthPlaceEnglishUi.countryLabel(this, canon)
        }
        val pickCtx = this
        val view = LayoutInflater.from(pickCtx).inflate(R.layout.dialog_city_picker, null)
        val filterInput = view.findViewById<EditText>(R.id.city_filter)
        filterInput.hint = getString(R.string.country_filter_hint)
        val listView = view.findViewById<ListView>(R.id.city_list)
        var filteredRows: List<Pair<String, String>> = labeled
        var filteredCanon: List<String> = labeled.map { it.first }
        fun update(filter: String) {
            val rows = if (filter.isEmpty()) labeled
            else labeled.filter { (canon, lbl) ->
                canon.contains(filter) || lbl.contains(filter, ignoreCase = true)
            }
            filteredRows = rows
            filteredCanon = rows.map { it.first }
            listView.adapter = ArrayAdapter(pickCtx, android.R.layout.simple_list_item_1, rows.map { it.second })
        }
        update("")
        // Each text change rebuilds the adapter from the full list, so deleting characters widens
        // the results again.
        filterInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                update(filterInput.text.toString().trim())
            }
        })
        val dialog = AlertDialog.Builder(pickCtx)
            .setTitle(getString(R.string.select_country_title))
            .setView(view)
            .create()
        // onSelected gets the canonical name, not the label, and runs before the dialog is
        // dismissed.
        listView.setOnItemClickListener { _, _, position, _ ->
            onSelected(filteredCanon[position])
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Uses the same filter-and-map scheme as the country picker over the given city list, and
     * onSelected receives the city's name field.
     */
    private fun showCityPickerDialog(cities: List<BirthPlace.City>, onSelected: (String) -> Unit) {
        val labeled = cities.map { c ->
            c.name to BirthPlaceEnglishUi.cityLabel(this, c.name)
        }
        val pickCtx = this
        val view = LayoutInflater.from(pickCtx).inflate(R.layout.dialog_city_picker, null)
        val filterInput = view.findViewById<EditText>(R.id.city_filter)
        filterInput.hint = getString(R.string.city_filter_hint)
        val listView = view.findViewById<ListView>(R.id.city_list)
        var filteredRows: List<Pair<String, String>> = labeled
        var filteredCanon: List<String> = labeled.map { it.first }
        fun update(filter: String) {
            val rows = if (filter.isEmpty()) labeled
            else labeled.filter { (canon, lbl) ->
                canon.contains(filter) || lbl.contains(filter, ignoreCase = true)
            }
            filteredRows = rows
            filteredCanon = rows.map { it.first }
            listView.adapter = ArrayAdapter(pickCtx, android.R.layout.simple_list_item_1, rows.map { it.second })
        }
        update("")
        filterInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                update(filterInput.text.toString().trim())
            }
        })
        val dialog = AlertDialog.Builder(pickCtx)
            .setTitle(getString(R.string.profile_select_city_title))
            .setView(view)
            .create()
        // position indexes filteredCanon, which update keeps in step with the adapter rows.
        listView.setOnItemClickListener { _, _, position, _ ->
            onSelected(filteredCanon[position])
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The page-leave event is logged on every pause, while the page-enter event is logged only in
     * onCreate.
     */
    override fun onPause() {
        TrackingHelper.trackPageLeave(this, "/pages/profile/profile", "编辑资料")
        super.onPause()
    }

    /**
     * Cancelling the scope stops pending leap queries, open confirmations and save requests once
     * the activity is destroyed.
     */
    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
