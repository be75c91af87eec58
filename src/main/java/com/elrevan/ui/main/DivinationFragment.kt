/*
 * Lets the user set six yin/yang lines by hand or through a timed shake ritual, previews the
 * matching hexagram from the server, and submits a question for an interpretation that is polled
 * until it is ready. The `lineYang` array is the one source of the current lines. Switch changes
 * and the ritual write into it, `linesKey()` reads it, and each change calls `refreshPreview`,
 * whose `previewRequestSeq` drops stale responses. `ritualJob` and `interpretFlowInProgress` keep
 * the shake and interpret flows apart, and each flow locks the form while it runs. All coroutines
 * run in `scope` on the main dispatcher; `scope` is cancelled in `onDestroy` and the ritual in
 * `onDestroyView`.
 */
package com.elrevan.ui.main

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import com.google.gson.JsonObject
import com.elrevan.AppLang
import com.elrevan.Env
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.TrackingHelper
import com.elrevan.ui.billing.PurchaseTimesDialogHelper
import com.elrevan.ui.divination.DivinationHistoryActivity
import com.elrevan.ui.login.LoginActivity
import com.elrevan.ui.util.AuthGuard
import com.elrevan.ui.util.DivinationInterpretImageHelper

import java.util.Random
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.HttpException

/**
 * 卜卦页：六个爻位开关、摇卦仪式、卦象预览与解卦轮询。
 */
class DivinationFragment : Fragment() {

    /**
     * Holds the two text blocks cut from the hexagram's `textForModel` for the preview area: the
     * hexagram content and the image interpretation.
     */
    private data class HexPreviewSections(
        val hexContent: String,
        val imageInterpretation: String
    ) {
        /**
         * True only when both blocks are empty; `refreshPreview` then hides the description view
         * instead of rendering two empty titled sections.
         */
        val isEmpty: Boolean
            get() = hexContent.isEmpty() && imageInterpretation.isEmpty()
    }

    private val logTag = "DivinationPreview"
    /**
     * The parent is a plain `Job`, not a supervisor, so an uncaught exception in any launched
     * child cancels the whole scope; the launches below catch their own errors.
     */
    internal val scope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Non-null only while a shake ritual runs; its `finally` block resets it to null. The shake
     * and interpret buttons check `isActive` on it to refuse overlapping work.
     */
    private var ritualJob: Job? = null
    /** 六个爻位，true=阳爻 */
    private val lineYang = BooleanArray(6) { true }
    /**
     * The row of six columns built in `onViewCreated`. Each column has its label at child 0 and
     * its switch at child 1, and the lock and random-line code depend on that order. It is set to
     * null in `onDestroyView` so the old view hierarchy is not kept.
     */
    private var togglesRef: LinearLayout? = null
    /** 是否正在请求解卦或轮询详情（期间锁定表单） */
    internal var interpretFlowInProgress = false
    /** 最近一次提交解卦的问题，摇新卦时清空 */
    internal var lastSubmittedQuestion: String = ""
    /** 最近一次提交解卦的 linesKey，摇新卦时清空 */
    internal var lastSubmittedLinesKey: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_divination, container, false)
    }

    /** 预览请求单调序号，避免晚到的响应覆盖最新结果。 */
    private var previewRequestSeq: Long = 0

    /**
     * Cancelling the ritual runs its `finally` block, which hides the overlay, unlocks the form
     * and resets `ritualJob`. Preview and interpret coroutines live in `scope` and are only
     * cancelled in `onDestroy`.
     */
    override fun onDestroyView() {
        ritualJob?.cancel()
        ritualJob = null
        togglesRef = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // After this the scope is cancelled for good, so any later `scope.launch` starts already
        // cancelled.
        scope.cancel()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toggles = view.findViewById<LinearLayout>(R.id.divination_line_toggles)
        togglesRef = toggles
        // Clears any children first, so the row always holds exactly the six columns built below.
        toggles.removeAllViews()

        val ctx = requireContext()
        // Column `i` maps to `lineYang[i]` and to character `i` of `linesKey()`; its label shows
        // `i + 1`.
        for (i in 0..5) {
            val col = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                // Width 0 with weight 1 splits the row into six equal columns.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }
            val label = TextView(ctx).apply {
                text = ctx.getString(R.string.divination_line_n, i + 1)
                textSize = 11f
                setTextColor(0xFF666666.toInt())
            }
            // The initial state comes from `lineYang`, so a view rebuilt for a retained fragment
            // shows the lines chosen before.
            val yangSwitch = SwitchCompat(ctx).apply {
                textSize = 12f
                text = ctx.getString(R.string.divination_yang_short)
                isChecked = lineYang[i]
                // Each flip updates the array and the switch text, then fetches a fresh preview
                // for the new key.
                setOnCheckedChangeListener { _, isChecked ->
                    lineYang[i] = isChecked
                    text = ctx.getString(
                        if (isChecked) R.string.divination_yang_short else R.string.divination_yin_short
                    )
                    refreshPreview(view)
                }
            }
            col.addView(label)
            col.addView(yangSwitch)
            toggles.addView(col)
        }

        view.findViewById<Button>(R.id.divination_btn_shake).setOnClickListener {
            TrackingHelper.trackAction(ctx, "/pages/divination/divination", "点击按钮", "摇卦")
            runRitualShake(view, toggles, ctx)
        }

        view.findViewById<Button>(R.id.divination_btn_interpret).setOnClickListener {
            submitInterpret(view)
        }

        view.findViewById<TextView>(R.id.divination_history_link).setOnClickListener {
            openDivinationHistory()
        }

        // Before any interpretation the result area shows the unlock hint; `refreshPreview` resets
        // it to the same hint on each render.
        view.findViewById<TextView>(R.id.divination_result).apply {
            text = getString(R.string.divination_interpret_unlock_hint)
            setLineSpacing(0f, 1.55f)
        }

        // First preview for the current lines; on a fresh fragment all six are yang, giving key
        // "111111".
        refreshPreview(view)
    }

    /**
     * 锁定或解锁按钮、问题框与爻位开关。
     */
    internal fun applyDivinationFormLocked(root: View, locked: Boolean) {
        // One flag drives every control, so locking and unlocking always affect the same set of
        // views.
        root.findViewById<Button>(R.id.divination_btn_shake).isEnabled = !locked
        root.findViewById<Button>(R.id.divination_btn_interpret).isEnabled = !locked
        root.findViewById<TextView>(R.id.divination_history_link).isEnabled = !locked
        root.findViewById<EditText>(R.id.divination_question).isEnabled = !locked
        // If the toggle row is gone, only the buttons and the question field change.
        val toggles = togglesRef ?: return
        for (i in 0 until toggles.childCount) {
            // Skips any child that is not a column, and any column whose child 1 is not a switch.
            val col = toggles.getChildAt(i) as? LinearLayout ?: continue
            (col.getChildAt(1) as? SwitchCompat)?.isEnabled = !locked
        }
    }

    /**
     * Same lock as the interpret flow, so during the ritual the switches cannot change the lines
     * being randomised.
     */
    private fun setRitualLocked(root: View, locked: Boolean) = applyDivinationFormLocked(root, locked)

    /** 随机生成六爻并同步到开关；设置选中状态前先移除监听，以免触发预览刷新。 */
    private fun applyRandomLinesToSwitches(view: View, toggles: LinearLayout, ctx: Context) {
        // Each of the six lines is an independent coin flip, so every one of the 64 keys is
        // equally likely.
        val rnd = Random()
        for (i in 0..5) {
            lineYang[i] = rnd.nextBoolean()
        }
        for (i in 0 until toggles.childCount) {
            val col = toggles.getChildAt(i) as? LinearLayout ?: continue
            val sw = col.getChildAt(1) as? SwitchCompat ?: continue
            // The listener is removed before `isChecked` is set; otherwise each changed switch
            // would start its own preview request. The ritual calls `refreshPreview` once
            // afterwards instead.
            sw.setOnCheckedChangeListener(null)
            sw.isChecked = lineYang[i]
            sw.text = ctx.getString(
                if (lineYang[i]) R.string.divination_yang_short else R.string.divination_yin_short
            )
            // Reinstalls the same behaviour as the listener from `onViewCreated`, so manual flips
            // still update the array and refresh the preview.
            sw.setOnCheckedChangeListener { _, isChecked ->
                lineYang[i] = isChecked
                sw.text = ctx.getString(
                    if (isChecked) R.string.divination_yang_short else R.string.divination_yin_short
                )
                refreshPreview(view)
            }
        }
    }

    private fun runRitualShake(view: View, toggles: LinearLayout, ctx: Context) {
        // A repeat tap during a running ritual is ignored silently; the busy case below shows a
        // toast instead.
        if (ritualJob?.isActive == true) return
        if (interpretFlowInProgress) {
            Toast.makeText(ctx, ctx.getString(R.string.divination_interpret_busy), Toast.LENGTH_SHORT).show()
            return
        }
        // A user id of 0 or below counts as logged out and opens the login screen.
        if (AuthGuard.loggedInUserId(ctx) <= 0) {
            Toast.makeText(ctx, ctx.getString(R.string.please_login), Toast.LENGTH_SHORT).show()
            startActivity(Intent(ctx, LoginActivity::class.java))
            return
        }
        // A question is required before shaking, matching the check in `submitInterpret`.
        val q = view.findViewById<EditText>(R.id.divination_question).text?.toString()?.trim().orEmpty()
        if (q.isEmpty()) {
            Toast.makeText(ctx, ctx.getString(R.string.divination_question_empty), Toast.LENGTH_SHORT).show()
            return
        }
        // Clears the previous answer and the last submitted question and key before the new lines
        // exist, so no old interpretation stays on screen for a new hexagram.
        clearInterpretationForNewHex(view)
        val overlay = view.findViewById<View>(R.id.divination_ritual_overlay)
        val ritualTitle = view.findViewById<TextView>(R.id.divination_ritual_title)
        val ritualNumber = view.findViewById<TextView>(R.id.divination_ritual_number)
        val ritualSub = view.findViewById<TextView>(R.id.divination_ritual_sub)
        // Timeline: a 10-second countdown, then a 0.9 s pause, then the random lines, about 10.9 s
        // in all, with the form locked throughout.
        ritualJob = scope.launch {
            try {
                setRitualLocked(view, true)
                overlay.visibility = View.VISIBLE
                ritualTitle.text = getString(R.string.divination_ritual_focus_hint)
                ritualSub.text = ""
                // Shows 10, 9, … 1, one per second; each `delay` is a cancellation point if the
                // view is destroyed.
                for (c in 10 downTo 1) {
                    ritualNumber.text = c.toString()
                    delay(1000)
                }
                ritualNumber.text = "☯"
                ritualTitle.text = getString(R.string.divination_ritual_shake_hint)
                ritualSub.text = getString(R.string.divination_ritual_no_distraction)
                delay(900)
                applyRandomLinesToSwitches(view, toggles, ctx)
                refreshPreview(view)
                // Login is read here from the "elrevan" preferences, not through `AuthGuard`; the
                // draft is saved only for a positive id and a non-empty question.
                val prefs = requireActivity().getSharedPreferences("elrevan", Context.MODE_PRIVATE)
                val uid = prefs.getInt("userId", 0)
                if (uid > 0) {
                    val qAfterShake = view.findViewById<EditText>(R.id.divination_question).text?.toString()?.trim().orEmpty()
                    if (qAfterShake.isNotEmpty()) {
                        // Launched in `scope` rather than as a child of the ritual job, so the
                        // `finally` below does not wait for it and cancelling `ritualJob` does not
                        // stop it.
                        scope.launch { saveRitualDraftInBackground(uid, qAfterShake) }
                    }
                }
            } catch (ignored: CancellationException) {
            } finally {
                // Runs on every exit path, so the overlay never stays visible and the form never
                // stays locked.
                overlay.visibility = View.GONE
                setRitualLocked(view, false)
                ritualJob = null
            }
        }
    }

    /**
     * Builds a six-character key in index order, '1' for yang and '0' for yin. For example, lines
     * yang, yin, yang, yang, yin, yin give "101100".
     */
    internal fun linesKey(): String = buildString {
        for (i in 0..5) {
            append(if (lineYang[i]) '1' else '0')
        }
    }

    /** 每次摇卦或改爻后拉取卦象并刷新预览区。 */
    private fun refreshPreview(root: View) {
        // Every call takes a new number, and a response is applied only if its number is still the
        // latest. For example, if flips start requests 5 and 6 and request 5 answers last, it is
        // dropped.
        val reqSeq = ++previewRequestSeq
        val key = linesKey()
        val hexPreview = root.findViewById<TextView>(R.id.divination_hex_preview)
        val hexImage = root.findViewById<ImageView>(R.id.divination_hex_image)
        val hexDesc = root.findViewById<TextView>(R.id.divination_hex_desc)
        val resultView = root.findViewById<TextView>(R.id.divination_result)
        val interpretImages = root.findViewById<LinearLayout>(R.id.divination_interpret_images)
        // Interpretation images are cleared at once, before the request, since the lines they
        // belonged to have changed.
        DivinationInterpretImageHelper.clear(interpretImages)
        scope.launch {
            try {
                // The network call runs on IO; everything after it runs back on the main
                // dispatcher.
                val res = withContext(Dispatchers.IO) {
                    ApiClient.api.getDivinationHexagram(key)
                }
                // Rechecked after each suspension, because the fragment may have detached or a
                // newer request may have started.
                if (!isAdded || reqSeq != previewRequestSeq) return@launch
                val body = res.body()
                val ok = res.isSuccessful && body?.success == true && body.data != null
                if (ok) {
                    // Missing `unicodeChar` or `name` fall back to empty strings in the preview
                    // text.
                    val data = body!!.data as JsonObject
                    val unicode = data.get("unicodeChar")?.asString ?: ""
                    val name = data.get("name")?.asString ?: ""
                    hexPreview.text = getString(R.string.divination_hex_preview_fmt, unicode, name, key)
                    val imagePath = firstHexImagePath(data)
                    val imageUrl = resolveHexImageFullUrl(imagePath)
                    // Loading the image suspends again, which is why the staleness check is
                    // repeated on the next line.
                    val bitmap = imageUrl?.let { loadBitmapFromHttp(it) }
                    if (!isAdded || reqSeq != previewRequestSeq) return@launch
                    if (bitmap != null) {
                        hexImage.setImageBitmap(bitmap)
                        hexImage.visibility = View.VISIBLE
                        if (name.isNotEmpty()) {
                            hexImage.contentDescription = name
                        }
                    } else {
                        hexImage.setImageDrawable(null)
                        hexImage.visibility = View.GONE
                    }
                    // Any successful render resets the result view to the unlock hint, so changing
                    // a line replaces an interpretation already shown.
                    val sections = summarizeHexagramSections(data, key)
                    if (!sections.isEmpty) {
                        hexDesc.text = buildHexPreviewSpannable(sections)
                        hexDesc.setLineSpacing(0f, 1.5f)
                        hexDesc.visibility = View.VISIBLE
                        resultView.text = getString(R.string.divination_interpret_unlock_hint)
                        resultView.setLineSpacing(0f, 1.55f)
                        Log.d(
                            logTag,
                            "render key=$key contentLen=${sections.hexContent.length} imageLen=${sections.imageInterpretation.length} descVisible=true"
                        )
                    } else {
                        hexDesc.text = ""
                        hexDesc.visibility = View.GONE
                        resultView.text = getString(R.string.divination_interpret_unlock_hint)
                        resultView.setLineSpacing(0f, 1.55f)
                        Log.d(logTag, "render key=$key contentLen=0 imageLen=0 descVisible=false")
                    }
                } else {
                    // On a failed or empty response the preview shows only the raw key and every
                    // other preview part is hidden.
                    hexPreview.text = key
                    hexImage.setImageDrawable(null)
                    hexImage.visibility = View.GONE
                    hexDesc.text = ""
                    hexDesc.visibility = View.GONE
                    resultView.text = getString(R.string.divination_interpret_unlock_hint)
                    resultView.setLineSpacing(0f, 1.55f)
                }
            } catch (e: Exception) {
                // Any exception, such as a network error or a non-object `data`, shows the same
                // fallback as a failed response.
                if (!isAdded || reqSeq != previewRequestSeq) return@launch
                hexPreview.text = key
                hexImage.setImageDrawable(null)
                hexImage.visibility = View.GONE
                hexDesc.text = ""
                hexDesc.visibility = View.GONE
                resultView.text = getString(R.string.divination_interpret_unlock_hint)
                resultView.setLineSpacing(0f, 1.55f)
                Log.e(logTag, "render key=$key failed in refreshPreview", e)
            }
        }
    }

    /**
     * Splits `textForModel` at the earliest image header and the earliest 人间道 header. For example,
     * with an image header at index 40 of length 4 and 人间道 at 100, the content is [0, 40) and the
     * image part is [44, 100). If 人间道 appears before the image header, the image part runs to the
     * end.
     */
    private fun summarizeHexagramSections(d: JsonObject, key: String): HexPreviewSections {
        val text = d.get("textForModel")?.asString.orEmpty()
        if (text.isBlank()) {
            Log.w(logTag, "extract key=$key sourceLen=0 textForModel blank")
            return HexPreviewSections("", "")
        }
        val normalized = text.replace("\r\n", "\n").trim()
        if (normalized.isEmpty()) {
            Log.w(logTag, "extract key=$key normalizedLen=0")
            return HexPreviewSections("", "")
        }
        // Finds the earliest of several header variants as an (index, length) pair, or null if
        // none occurs.
        val imageHeader = listOf(
            "卦图象解",
            "卦圖象解",
            "卦图像解",
            "卦象图解",
            "卦象解"
        )
            .mapNotNull { tag ->
                val idx = normalized.indexOf(tag)
                if (idx >= 0) idx to tag.length else null
            }
            .minByOrNull { (idx, _) -> idx }
        // Earliest of the two spellings, or -1 if neither appears.
        val humanHeaderIndexes = listOf("人间道", "人間道").map { normalized.indexOf(it) }.filter { it >= 0 }
        val humanHeader = humanHeaderIndexes.minOrNull() ?: -1

        // 卦象内容取到卦图像解标题之前，没有时取到人间道标题之前
        val hexContent = when {
            imageHeader != null -> normalized.substring(0, imageHeader.first)
            humanHeader >= 0 -> normalized.substring(0, humanHeader)
            else -> normalized
        }
        val imageInterpretation = when {
            imageHeader != null -> {
                val imageStart = imageHeader.first + imageHeader.second
                // The image section ends at 人间道 only when that header comes after the image header
                // text.
                val imageEnd = if (humanHeader >= 0 && humanHeader > imageStart) humanHeader else normalized.length
                normalized.substring(imageStart, imageEnd)
            }
            else -> ""
        }

        var safeContent = cleanupSectionText(hexContent)
        val safeImage = cleanupSectionText(imageInterpretation)
        // If the content part cleans to empty, for example because the text starts with the image
        // header, the first 320 characters of the whole text are used instead.
        val fallbackText = cleanupSectionText(normalized.take(320))
        if (safeContent.isEmpty()) safeContent = fallbackText
        Log.d(
            logTag,
            "extract key=$key sourceLen=${text.length} normalizedLen=${normalized.length} imageStart=${imageHeader?.first ?: -1} humanStart=$humanHeader contentLen=${safeContent.length} imageLen=${safeImage.length}"
        )
        // Both sections are capped at 1200 characters to bound the preview height.
        return HexPreviewSections(safeContent.take(1200), safeImage.take(1200))
    }

    /**
     * Removes separator lines of three or more hyphens or two or more em dashes, strips leading
     * colons (full-width or ASCII) and whitespace at the very start only, trims each line, and
     * drops empty lines and lines of only '#'.
     */
    private fun cleanupSectionText(text: String): String {
        return text
            .replace("\r\n", "\n")
            .replace(Regex("(?m)^\\s*(---+|——+)\\s*$"), "")
            .replace(Regex("^[：:\\s\\n]+"), "")
            .lines()
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.matches(Regex("^#+\\s*$")) }
            .joinToString("\n")
            .trim()
    }

    /**
     * Layout: title, body, a blank line, then title and body again. An empty body shows "暂无", so
     * both titles always appear.
     */
    private fun buildHexPreviewSpannable(sections: HexPreviewSections): CharSequence {
        val titleColor = Color.parseColor("#8B4513")
        val bodyColor = Color.parseColor("#444444")
        val out = SpannableStringBuilder()
        appendHighlightedTitle(titleColor, out, "卦象内容")
        appendBody(bodyColor, out, sections.hexContent)
        out.append('\n')
        appendHighlightedTitle(titleColor, out, "卦图像解")
        appendBody(bodyColor, out, sections.imageInterpretation)
        return out
    }

    /**
     * The spans cover the title and its newline; EXCLUSIVE_EXCLUSIVE keeps text appended later
     * from inheriting the bold, colour or size.
     */
    private fun appendHighlightedTitle(titleColor: Int, out: SpannableStringBuilder, title: String) {
        val titleStart = out.length
        out.append(title).append('\n')
        val titleEnd = out.length
        out.setSpan(StyleSpan(Typeface.BOLD), titleStart, titleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        out.setSpan(ForegroundColorSpan(titleColor), titleStart, titleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        out.setSpan(RelativeSizeSpan(1.06f), titleStart, titleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun appendBody(bodyColor: Int, out: SpannableStringBuilder, body: String) {
        val safeBody = if (body.isEmpty()) "暂无" else body
        val bodyStart = out.length
        out.append(safeBody).append('\n')
        val bodyEnd = out.length
        out.setSpan(ForegroundColorSpan(bodyColor), bodyStart, bodyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * `imageUrl` wins when non-blank; otherwise the first non-blank entry of `imageUrls` is used,
     * and null means no image.
     */
    private fun firstHexImagePath(d: JsonObject): String? {
        d.get("imageUrl")?.takeIf { !it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        val arr = d.getAsJsonArray("imageUrls") ?: return null
        for (i in 0 until arr.size()) {
            arr.get(i)?.takeIf { !it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        return null
    }

    /**
     * Absolute http(s) URLs pass through unchanged. A path starting with "/" is joined to the API
     * base after trailing slashes are trimmed from it, so exactly one slash separates them. Any
     * other form gives null, and the preview hides the image.
     */
    private fun resolveHexImageFullUrl(pathOrUrl: String?): String? {
        val u = pathOrUrl?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        if (u.startsWith("http://", ignoreCase = true) || u.startsWith("https://", ignoreCase = true)) return u
        if (u.startsWith("/")) return Env.getApiBaseUrl().trimEnd('/') + u
        return null
    }

    /**
     * Moves the download off the main thread so the preview coroutine can await it.
     */
    private suspend fun loadBitmapFromHttp(url: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            downloadBitmapFromHttp(url)
        }
    }

    /**
     * 展示解卦次数不足弹窗；message 为空时使用默认文案。
     */
    internal fun showInsufficientDivinationTimesDialog(uid: Int, message: String? = null) {
        // A null or blank message falls back to the default insufficient-times text.
        val tip = message?.trim().orEmpty().ifEmpty {
            requireContext().getString(R.string.analysis_times_insufficient_message)
        }
        scope.launch {
            // The price is fetched on IO, then the dialog is shown on the main dispatcher.
            val unitPrice = withContext(Dispatchers.IO) { fetchUnitPrice() }
            withContext(Dispatchers.Main) {
                showInsufficientDialogOnMain(uid, unitPrice, tip)
            }
        }
    }

    /** 主线程上打开购买次数弹窗；页面已离开时不弹。 */
    private fun showInsufficientDialogOnMain(uid: Int, unitPrice: Double, tip: String) {
        // By the time the price arrives the fragment may have detached, so the dialog is skipped
        // then.
        if (!isAdded) return
        val act = activity as? AppCompatActivity ?: return
        PurchaseTimesDialogHelper.show(act, uid, scope, unitPrice, "/pages/divination/divination", { }, tip)
    }

    /**
     * Unlike the shake flow, a missing login here only shows a toast and does not open the login
     * screen.
     */
    private fun openDivinationHistory() {
        val context = requireContext()
        TrackingHelper.trackAction(context, "/pages/divination/divination", "点击按钮", "历史记录")
        val sp = requireActivity().getSharedPreferences("elrevan", Context.MODE_PRIVATE)
        val uid = sp.getInt("userId", 0)
        if (uid == 0) {
            Toast.makeText(requireContext(), getString(R.string.please_login), Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(
            Intent(requireContext(), DivinationHistoryActivity::class.java)
                .putExtra("userId", uid)
        )
    }

    /**
     * Hides both the spinner and the status text, and empties the text so a stale hint cannot
     * reappear.
     */
    internal fun hideInterpretProgressUi(root: View) {
        root.findViewById<ProgressBar>(R.id.divination_progress).visibility = View.GONE
        root.findViewById<TextView>(R.id.divination_interpret_status).apply {
            visibility = View.GONE
            text = ""
        }
    }

    private fun showInterpretProgressWithHint(root: View, hintRes: Int) {
        root.findViewById<ProgressBar>(R.id.divination_progress).visibility = View.VISIBLE
        root.findViewById<TextView>(R.id.divination_interpret_status).apply {
            visibility = View.VISIBLE
            setText(hintRes)
        }
    }

    /** 等待解卦确认时只展示状态条，不显示 ProgressBar */
    internal fun showInterpretConfirmPendingHint(root: View) {
        root.findViewById<ProgressBar>(R.id.divination_progress).visibility = View.GONE
        root.findViewById<TextView>(R.id.divination_interpret_status).apply {
            visibility = View.VISIBLE
            setText(R.string.divination_interpret_confirm_pending)
        }
    }

    /**
     * Undoes everything `runInterpretAfterConfirm` sets up: it clears the busy flag, hides
     * progress and unlocks the form. It runs in that method's `finally` block.
     */
    internal fun cleanupInterpretSubmitUi(root: View) {
        interpretFlowInProgress = false
        hideInterpretProgressUi(root)
        applyDivinationFormLocked(root, false)
    }

    /** 摇新卦后清空旧解读与图片，避免仍显示上一卦结果 */
    private fun clearInterpretationForNewHex(root: View) {
        // Clearing these marks the next interpretation as a new submission for the new lines.
        lastSubmittedQuestion = ""
        lastSubmittedLinesKey = ""
        root.findViewById<TextView>(R.id.divination_result).text = ""
        DivinationInterpretImageHelper.clear(root.findViewById<LinearLayout>(R.id.divination_interpret_images))
        hideInterpretProgressUi(root)
    }

    /**
     * Uses `requireContext`, so it throws if called while the fragment is detached; its value is
     * sent as "lang" in the interpret request.
     */
    internal fun divinationInterpretLang(): String {
        return AppLang.divinationRequestLang(requireContext())
    }

    /**
     * 归一化为 processing / completed / failed。
     * statusKey 无效时按 status（中文或英文）判断，无法识别则视为 processing。
     */
    private fun divinationNormalizedStatusKey(detData: JsonObject, statusZh: String): String {
        // A known `statusKey` (case-insensitive) wins. Otherwise `status` is matched in Chinese,
        // then in English. For example, statusKey "done" with status "Completed" gives
        // "completed". Anything unrecognised becomes "processing", so polling continues.
        val sk = detData.get("statusKey")?.takeIf { !it.isJsonNull }?.asString?.trim()?.lowercase().orEmpty()
        if (sk == "failed" || sk == "completed" || sk == "processing") return sk
        return when (statusZh.trim()) {
            "完成" -> "completed"
            "失败" -> "failed"
            "处理中" -> "processing"
            else -> when (statusZh.trim().lowercase()) {
                "completed", "failed", "processing" -> statusZh.trim().lowercase()
                else -> "processing"
            }
        }
    }

    /**
     * 提交解卦后按 recordId 轮询详情（最多 120 次，间隔 2s）；
     * status 为 completed 但 interpretation 仍空时再拉取详情最多 12 次（间隔 400ms）；
     * failed 时以 interpretation 作为错误提示。拿到解读后补充卦象字段（图片、卦名等）。
     */
    internal suspend fun requestInterpretWithPolling(
        user: Int,
        q: String,
        key: String,
        recordId: Int? = null
    ): JsonObject {
        // With a positive `recordId` the body names that record and omits the question and key;
        // otherwise it carries both.
        val body = JsonObject().apply {
            addProperty("userId", user)
            addProperty("lang", divinationInterpretLang())
            // 异步生成，结果通过轮询记录详情获取
            addProperty("async", true)
            if (recordId != null && recordId > 0) {
                addProperty("recordId", recordId)
            } else {
                addProperty("question", q)
                addProperty("linesKey", key)
            }
        }
        // A non-2xx reply throws `HttpException`, and a false `success` throws with the server
        // message; the caller maps these two types to different error UIs.
        val interpretRes = ApiClient.api.interpretDivination(body)
        if (!interpretRes.isSuccessful) {
            throw HttpException(interpretRes)
        }
        val api = interpretRes.body()
            ?: throw IllegalStateException(getString(R.string.divination_failed))
        if (!api.success) {
            throw IllegalStateException(api.message ?: getString(R.string.divination_failed))
        }
        val responseData = api.data
            ?: throw IllegalStateException(getString(R.string.divination_failed))
        // An interpretation already in the first reply is returned at once, without polling and
        // without the hexagram fields added below.
        val immediate = responseData.get("interpretation")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        if (immediate.isNotEmpty()) {
            return responseData
        }
        // The poll needs a record id; a missing one is an error, not a retry.
        val recId = responseData.get("recordId")?.asInt
            ?: throw IllegalStateException(getString(R.string.divination_record_id_missing))
        // 按 recordId 轮询记录详情，直至拿到解读、失败或超时
        for (pollAttempt in 0 until 120) {
            // The first poll is immediate, then one every 2 s, so 120 polls wait at least 238 s
            // before timing out.
            if (pollAttempt > 0) delay(2000)
            // The current time in milliseconds is passed as the third argument, so each poll sends
            // a different value.
            val recD = ApiClient.api.getDivinationHistoryDetail(recId, user, System.currentTimeMillis())
            if (!recD.isSuccessful) {
                throw HttpException(recD)
            }
            val recBody = recD.body()
                ?: throw IllegalStateException(getString(R.string.divination_failed))
            if (!recBody.success) {
                throw IllegalStateException(recBody.message ?: getString(R.string.divination_poll_status_failed))
            }
            // A reply without data still uses up one of the 120 attempts.
            val d = recBody.data ?: continue
            val statusZh = d.get("status")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
            // An empty status is treated as processing.
            val sk = divinationNormalizedStatusKey(d, statusZh.ifEmpty { "处理中" })
            val interp = d.get("interpretation")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
            // Failed takes precedence: any interpretation text becomes the error message rather
            // than a result.
            if (sk == "failed") {
                throw IllegalStateException(interp.ifEmpty { getString(R.string.divination_interpret_failed_short) })
            }
            if (interp.isNotEmpty()) {
                // Only the '0' and '1' digits of the server key are kept. For example,
                // "1,0,1,1,0,0" becomes "101100". Anything but exactly six digits falls back to
                // the submitted key.
                val serverLinesKey = d.get("linesKey")?.asString.orEmpty()
                val digitsFromServer = serverLinesKey.filter { it == '0' || it == '1' }
                val effectiveKey = if (digitsFromServer.length == 6) digitsFromServer else key
                val hex = ApiClient.api.getDivinationHexagram(effectiveKey)
                // A failed hexagram fetch is ignored and the detail is returned without it; only
                // the four listed keys present in the reply are copied in.
                if (hex.isSuccessful) {
                    val hexData = hex.body()?.data
                    if (hexData != null) {
                        for (k in listOf("imageUrl", "imageUrls", "unicodeChar", "name")) {
                            if (hexData.has(k)) d.add(k, hexData.get(k))
                        }
                    }
                }
                return d
            }
            // Completed with no text yet: up to 12 quick rereads 400 ms apart, about 4.4 s. Here
            // failed replies are skipped instead of thrown.
            if (sk == "completed") {
                repeat(12) { attempt ->
                    if (attempt > 0) delay(400)
                    val r = ApiClient.api.getDivinationHistoryDetail(recId, user, System.currentTimeMillis())
                    val b = r.body()
                    if (r.isSuccessful && b != null && b.success) {
                        val det = b.data
                        if (det != null) {
                            val detInterp = det.get("interpretation")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
                            if (detInterp.isNotEmpty()) {
                                val detLinesKey = det.get("linesKey")?.asString.orEmpty()
                                val detDigits = detLinesKey.filter { it == '0' || it == '1' }
                                val detKey = if (detDigits.length == 6) detDigits else key
                                val hex = ApiClient.api.getDivinationHexagram(detKey)
                                if (hex.isSuccessful) {
                                    val hexData = hex.body()?.data
                                    if (hexData != null) {
                                        for (k in listOf("imageUrl", "imageUrls", "unicodeChar", "name")) {
                                            if (hexData.has(k)) det.add(k, hexData.get(k))
                                        }
                                    }
                                }
                                return det
                            }
                        }
                    }
                }
                // Completed but still empty after the rereads ends the flow with an error rather
                // than more polling.
                throw IllegalStateException(getString(R.string.divination_result_empty_internal))
            }
        }
        // Reached only after all 120 polls saw neither text, failure nor completion.
        throw IllegalStateException(getString(R.string.divination_interpret_timeout_history))
    }

    /** 锁定表单并在后台请求解卦，展示结果或错误后恢复界面 */
    internal fun runInterpretAfterConfirm(root: View, user: Int, q: String, key: String) {
        // The busy flag and lock are set before launching, so the shake and interpret buttons
        // refuse new work immediately.
        interpretFlowInProgress = true
        applyDivinationFormLocked(root, true)
        val resultView = root.findViewById<TextView>(R.id.divination_result)
        val hexDesc = root.findViewById<TextView>(R.id.divination_hex_desc)
        val interpretImages = root.findViewById<LinearLayout>(R.id.divination_interpret_images)
        showInterpretProgressWithHint(root, R.string.divination_interpret_generating_hint)
        resultView.text = ""
        DivinationInterpretImageHelper.clear(interpretImages)
        scope.launch {
            try {
                // The whole polling loop runs on IO; the result and any errors are handled on the
                // main dispatcher.
                val data = withContext(Dispatchers.IO) {
                    requestInterpretWithPolling(user, q, key)
                }
                withContext(Dispatchers.Main) {
                    applyInterpretResult(this@DivinationFragment, q, key, data, hexDesc, resultView, interpretImages)
                }
            } catch (e: HttpException) {
                withContext(Dispatchers.Main) {
                    showHttpInterpretError(this@DivinationFragment, e, user)
                }
            } catch (e: IllegalStateException) {
                withContext(Dispatchers.Main) {
                    showIllegalStateInterpretError(this@DivinationFragment, e, user)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showNetworkError(this@DivinationFragment)
                }
            } finally {
                // Always unlocks and clears the busy state, whether the flow succeeded or failed.
                withContext(Dispatchers.Main) {
                    cleanupInterpretSubmitUi(root)
                }
            }
        }
    }

    private fun submitInterpret(root: View) {
        // Checks run in order: ritual running, interpret busy, logged in, question present. The
        // first failing check shows its toast and stops.
        if (ritualJob?.isActive == true) {
            Toast.makeText(requireContext(), getString(R.string.divination_ritual_wait), Toast.LENGTH_SHORT).show()
            return
        }
        if (interpretFlowInProgress) {
            Toast.makeText(requireContext(), getString(R.string.divination_interpret_busy), Toast.LENGTH_SHORT).show()
            return
        }
        TrackingHelper.trackAction(requireContext(), "/pages/divination/divination", "点击按钮", "解读")
        val sp = requireActivity().getSharedPreferences("elrevan", Context.MODE_PRIVATE)
        val uid = sp.getInt("userId", 0)
        if (uid == 0) {
            Toast.makeText(requireContext(), getString(R.string.please_login), Toast.LENGTH_SHORT).show()
            return
        }
        val q = root.findViewById<EditText>(R.id.divination_question).text?.toString()?.trim().orEmpty()
        if (q.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.divination_question_empty), Toast.LENGTH_SHORT).show()
            return
        }
        val linesKey = linesKey()
        // Set synchronously so a second tap, before the launched call runs, hits the busy check
        // above.
        interpretFlowInProgress = true
        applyDivinationFormLocked(root, true)
        showInterpretProgressWithHint(root, R.string.divination_interpret_preview_hint)
        scope.launch {
            // The user id, question and key captured here are the ones passed on, whatever the
            // view shows later.
            submitInterpret(uid, q, linesKey, root)
        }
    }

}
