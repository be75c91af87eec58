/*
 * Renders a chart of twelve palace cells in a GridLayout together with a ConnectionLinesView
 * overlay, and tracks which palace is selected. Cells are inflated once in init. setPalaces
 * rebinds every cell from a list whose positions are display slots, and rebuilds the map from each
 * palace's standard index to its slot. Selecting a palace, by tap or by setSelectedStandardIndex,
 * runs updateSurroundedAndLines, which repaints backgrounds and marker dots and hands the overlay
 * the slots to connect. Cell rectangles in overlay coordinates are recomputed after every layout
 * pass while attached, and touches go to the grid first, then fall through to the overlay.
 */
package com.elrevan.ui.chart

import android.content.Context
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import com.elrevan.AppLang
import com.elrevan.R
import com.elrevan.data.ChartDisplayTerms
import com.elrevan.data.ChartFormatter
import com.elrevan.data.PalaceDisplay
import com.elrevan.data.StarDisplay

import java.util.Locale

/**
 * The view owns the twelve cell views for its whole life; afterwards only their content,
 * backgrounds and marker dots change.
 */
class ElrevanChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val grid: GridLayout
    private val connectionOverlay: ConnectionLinesView
    /**
     * Indexed by display slot 0..11, in the order the cells were added in init; palaceMarkers
     * holds each cell's dot at the same index.
     */
    private val palaceViews = ArrayList<View>(12)
    /**
     * Display-ordered palaces from the last setPalaces call; a slot past the end of this list has
     * no palace, so a tap on it selects nothing.
     */
    private var palaces: List<PalaceDisplay> = emptyList()
    private val palaceMarkers = ArrayList<View>(12)
    /**
     * Standard (not display) index of the selected palace; it starts at 0 and is reset to 0 by
     * every setPalaces call.
     */
    private var selectedStandardIndex: Int? = 0
    /** 标准索引 → displays 中的下标 */
    private var standardToDisplay = IntArray(12) { -1 }
    /**
     * Kept in a field so the same listener instance can be removed in onDetachedFromWindow; a
     * fresh lambda there would not match the registered one.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { updateConnectionRects() }

    init {
        // The layer type is decided once, before any child is inflated.
        if (preferSoftwareChartLayerForEmulator()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }
        // Inflating with attachToRoot true adds the layout's children directly to this
        // FrameLayout, which is why the grid and the overlay can be found by id right after.
        LayoutInflater.from(context).inflate(R.layout.view_elrevan_chart, this, true)
        grid = findViewById(R.id.palaces_grid)
        connectionOverlay = findViewById(R.id.connection_overlay)
        // ChartFormatter.getGridPosition gives each display slot its (column, row). A width of 0
        // with column weight 1f makes all columns share the grid width equally, and row weight 1f
        // does the same for height.
        for (displayIndex in 0 until 12) {
            val (col, row) = ChartFormatter.getGridPosition(displayIndex)
            val view = LayoutInflater.from(context).inflate(R.layout.item_palace, grid, false)
            val lp = GridLayout.LayoutParams().apply {
                width = 0
                height = GridLayout.LayoutParams.WRAP_CONTENT
                columnSpec = GridLayout.spec(col, 1f)
                rowSpec = GridLayout.spec(row, 1f)
                setGravity(Gravity.FILL)
                setMargins(dp(2), dp(2), dp(2), dp(2))
            }
            grid.addView(view, lp)
            palaceViews.add(view)
            val marker = view.findViewById<View>(R.id.palace_mark_dot)
            palaceMarkers.add(marker)
            // The click reads palaces at tap time rather than at creation, so it follows later
            // setPalaces calls. It selects by the palace's standard index, not by the slot that
            // was tapped.
            view.setOnClickListener {
                val pal = palaces.getOrNull(displayIndex)
                if (pal != null) setSelectedStandardIndex(pal.index)
            }
        }
    }

    // Window positions are only valid after layout, so the cell rects are recomputed after
    // every global layout pass while the view is attached.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDetachedFromWindow()
    }

    /**
     * A null value clears the field, but updateSurroundedAndLines then returns at once, so the
     * highlights from the last non-null selection stay on screen.
     */
    fun setSelectedStandardIndex(value: Int?) {
        selectedStandardIndex = value
        updateSurroundedAndLines()
    }

    fun getSelectedStandardIndex(): Int? = selectedStandardIndex
    /**
     * Touch coordinates arrive in this view's frame, but the grid expects its own, so the event is
     * shifted by the difference of the two window positions. Example: with the grid 10 px right of
     * this view, dx = -10, so x = 50 becomes 40 for the grid. The shift is undone before the
     * overlay sees the same event object, because offsetLocation changes the event in place. The
     * overlay only gets the event when the grid did not handle it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val gridLoc = IntArray(2)
        val thisLoc = IntArray(2)
        grid.getLocationInWindow(gridLoc)
        getLocationInWindow(thisLoc)
        val dx = (thisLoc[0] - gridLoc[0]).toFloat()
        val dy = (thisLoc[1] - gridLoc[1]).toFloat()
        ev.offsetLocation(dx, dy)
        val handled = grid.dispatchTouchEvent(ev)
        ev.offsetLocation(-dx, -dy)
        return handled || connectionOverlay.dispatchTouchEvent(ev)
    }

    /**
     * List position is the display slot, and only the first twelve entries are shown. Palaces
     * whose index lies outside 0..11 are still shown but never enter standardToDisplay. If two
     * entries share an index, the later one wins the mapping.
     */
    fun setPalaces(list: List<PalaceDisplay>) {
        palaces = list
        // The map is rebuilt from scratch, so standard indices missing from the new list go back
        // to -1.
        standardToDisplay = IntArray(12) { -1 }
        list.forEachIndexed { i, p ->
            if (p.index in 0..11) standardToDisplay[p.index] = i
        }
        for (displayIndex in 0 until 12) {
            // Slots the list does not fill are bound to a blank PalaceDisplay, so content from a
            // previous list is overwritten rather than left behind.
            val palace = list.getOrNull(displayIndex) ?: PalaceDisplay("", -1, displayIndex, "", "", emptyList(), null, null, null, false)
            bindPalaceView(palaceViews[displayIndex], palace)
        }
        // Every new list resets the selection to standard index 0, which also triggers the
        // highlight and overlay update.
        setSelectedStandardIndex(0)
        updateSurroundedAndLines()
    }

    /**
     * Each section below sets visibility and content explicitly in both directions, because the
     * same cell view is rebound on every setPalaces call and would otherwise keep values from the
     * previous palace.
     */
    private fun bindPalaceView(view: View, palace: PalaceDisplay) {
        val ctx = view.context
        // The language is looked up on every bind rather than cached in the view.
        val en = AppLang.isEnglishPreferred(ctx)

        val palaceName = view.findViewById<TextView>(R.id.palace_name)
        val palaceNameText = ChartDisplayTerms.palaceDisplay(palace.name, palaceName.resources)
        palaceName.text = if (en) englishPreventIntraWordLineBreaks(palaceNameText) else palaceNameText
        // English names get one line at 9.5 sp, while other languages allow up to 8 lines at 10.5
        // sp. Auto-sizing is switched off in both cases so that the fixed size set afterwards is
        // the one used.
        if (en) {
            palaceName.maxLines = 1
            palaceName.ellipsize = null
            TextViewCompat.setAutoSizeTextTypeWithDefaults(
                palaceName,
                TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE,
            )
            palaceName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.5f)
        } else {
            palaceName.maxLines = 8
            palaceName.ellipsize = null
            TextViewCompat.setAutoSizeTextTypeWithDefaults(
                palaceName,
                TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE,
            )
            palaceName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.5f)
        }

        // Hyphenation is turned off only on API 29 and later, and non-English text additionally
        // uses the simple break strategy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            palaceName.hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE
        }
        if (!en) {
            palaceName.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
        }
        applyEnglishWordFriendlyTypography(palaceName, en)
        palaceName.setTextColor(ContextCompat.getColor(palaceName.context, R.color.chart_palace_title))

        val bodyMark = view.findViewById<TextView>(R.id.body_palace_mark)
        bodyMark.visibility = if (palace.isBodyPalace) View.VISIBLE else View.GONE
        bodyMark.setTextColor(ContextCompat.getColor(view.context, R.color.chart_palace_title))

        val starsContainer = view.findViewById<LinearLayout>(R.id.stars_container)
        // Star children are cleared first because the container is reused across binds. English
        // stacks one star row per line at full width; other languages place star columns side by
        // side at wrap-content width.
        starsContainer.removeAllViews()
        starsContainer.orientation = if (en) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        starsContainer.layoutParams = starsContainer.layoutParams?.apply {
            width = if (en) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        } ?: starsContainer.layoutParams
        for (star in palace.allStars) {
            starsContainer.addView(createStarView(star))
        }

        val decadalBlock = view.findViewById<LinearLayout>(R.id.decadal_block)
        val decadal = palace.decadal
        // The decadal block needs at least two range values. A range of [3, 12] is shown as
        // "3~12", and any values after the second are ignored.
        if (decadal != null && decadal.range.size >= 2) {
            decadalBlock.visibility = View.VISIBLE
            val decadalValue = view.findViewById<TextView>(R.id.decadal_value)
            decadalValue.text = "${decadal.range[0]}~${decadal.range[1]}"
            applyEnglishWordFriendlyTypography(decadalValue)
            decadalValue.setTextColor(ContextCompat.getColor(decadalValue.context, R.color.chart_footnote_value))
            view.findViewById<TextView>(R.id.decadal_label)
                .setTextColor(ContextCompat.getColor(view.context, R.color.chart_footnote_label))
            // 大限天干地支：中文分两行（天干在上、地支在下），英文以空格相连
            val gan = decadal.heavenlyStem.trim()
            val zhi = decadal.earthlyBranch.trim()
            val decadalGz = view.findViewById<TextView>(R.id.decadal_gz)
            val ganDisp = if (gan.isNotEmpty()) ChartDisplayTerms.heavenlyStemSegmentDisplay(gan, resources) else ""
            val zhiDisp = if (zhi.isNotEmpty()) ChartDisplayTerms.earthlyBranchSegmentDisplay(zhi, resources) else ""
            // With both parts present, English gives "stem branch" and other languages give two
            // lines; one part alone is shown by itself, and neither gives an empty string.
            val gzRaw = when {
                ganDisp.isNotEmpty() && zhiDisp.isNotEmpty() -> if (en) "$ganDisp $zhiDisp" else "$ganDisp\n$zhiDisp"
                ganDisp.isNotEmpty() -> ganDisp
                zhiDisp.isNotEmpty() -> zhiDisp
                else -> ""
            }
            // 英文：避免在单词内部换行。
            decadalGz.text = if (en && gzRaw.isNotEmpty()) {
                englishPreventIntraWordLineBreaks(gzRaw)
            } else {
                gzRaw
            }
            applyEnglishWordFriendlyTypography(decadalGz)
            decadalGz.setTextColor(ContextCompat.getColor(context, R.color.chart_palace_stem_branch))
            decadalGz.maxLines = if (en) 6 else 3
            decadalGz.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        } else {
            decadalBlock.visibility = View.GONE
        }

        val direction = view.findViewById<TextView>(R.id.palace_direction)
        // Direction also comes from the decadal data, but it is shown whenever it is non-blank,
        // even when the decadal block is hidden because its range is too short.
        val dir = palace.decadal?.direction
        if (!dir.isNullOrBlank()) {
            direction.visibility = View.VISIBLE
            val dirDisplay = ChartDisplayTerms.directionDisplay(dir, resources)
            direction.text = if (en) englishPreventIntraWordLineBreaks(dirDisplay) else dirDisplay
            applyEnglishWordFriendlyTypography(direction)
            direction.setTextColor(ContextCompat.getColor(view.context, R.color.chart_palace_title))
        } else {
            direction.visibility = View.GONE
        }

        val yearlyRow = view.findViewById<LinearLayout>(R.id.yearly_row)
        // The yearly row and the ages row below are each shown only for a non-blank value, and
        // hidden for null, empty or whitespace-only text.
        if (!palace.yearly.isNullOrBlank()) {
            yearlyRow.visibility = View.VISIBLE
            val yearlyValue = view.findViewById<TextView>(R.id.yearly_value)
            yearlyValue.text = palace.yearly
            applyEnglishWordFriendlyTypography(yearlyValue)
            yearlyValue.setTextColor(ContextCompat.getColor(yearlyValue.context, R.color.chart_footnote_value))
            view.findViewById<TextView>(R.id.yearly_label)
                .setTextColor(ContextCompat.getColor(view.context, R.color.chart_footnote_label))
        } else {
            yearlyRow.visibility = View.GONE
        }

        val agesRow = view.findViewById<LinearLayout>(R.id.ages_row)
        if (!palace.agesText.isNullOrBlank()) {
            agesRow.visibility = View.VISIBLE
            val agesValue = view.findViewById<TextView>(R.id.ages_value)
            agesValue.text = palace.agesText
            applyEnglishWordFriendlyTypography(agesValue)
            agesValue.setTextColor(ContextCompat.getColor(agesValue.context, R.color.chart_footnote_value))
            view.findViewById<TextView>(R.id.ages_label)
                .setTextColor(ContextCompat.getColor(view.context, R.color.chart_footnote_label))
        } else {
            agesRow.visibility = View.GONE
        }
    }

    /**
     * 每颗星一列：上方星名（竖排逐字或横排换行），下方「亮度」与「四化」徽章纵向排列。
     */
    private fun createStarView(star: StarDisplay): View {
        // English layout is handed off entirely; everything below builds the non-English column.
        if (AppLang.isEnglishPreferred(context)) {
            return createStarViewEnglishRow(star)
        }
        val col = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(2, 0, 2, 0)
        }
        val starNameDisplay = ChartDisplayTerms.starDisplay(star.name, resources)
        val nameCol = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        // In the vertical layout each character of the display name gets its own TextView, so a
        // three-character name becomes three stacked rows.
        if (ChartDisplayTerms.preferVerticalChineseStarLayout(resources, context)) {
            starNameDisplay.forEach { c ->
                val tv = TextView(context).apply {
                    text = c.toString()
                    // Adjective stars use 8 sp at regular weight, while major and minor stars use
                    // 8.5 sp in bold. Any type other than major or minor takes the adjective
                    // colour.
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, if (star.type == "adjective") 8f else 8.5f)
                    setTextColor(
                        when (star.type) {
                            "major" -> ContextCompat.getColor(context, R.color.chart_star_major)
                            "minor" -> ContextCompat.getColor(context, R.color.chart_star_minor)
                            else -> ContextCompat.getColor(context, R.color.chart_star_adjective)
                        }
                    )
                    if (star.type != "adjective") setTypeface(typeface, Typeface.BOLD)
                }
                nameCol.addView(tv)
            }
        } else {
            // 横排星名：限宽 72dp，最多 4 行换行显示。
            val maxWidthPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                72f,
                resources.displayMetrics,
            ).toInt()
            nameCol.addView(
                TextView(context).apply {
                    text = starNameDisplay
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        if (star.type == "adjective") 8f else 8.5f,
                    )
                    gravity = Gravity.START or Gravity.TOP
                    maxLines = 4
                    this.maxWidth = maxWidthPx
                    ellipsize = null
                    // On API 29 and later the balanced strategy evens out line lengths with
                    // hyphenation off; older versions use the simple strategy.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE
                        breakStrategy = Layout.BREAK_STRATEGY_BALANCED
                    } else {
                        breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
                    }
                    setTextColor(
                        when (star.type) {
                            "major" -> ContextCompat.getColor(context, R.color.chart_star_major)
                            "minor" -> ContextCompat.getColor(context, R.color.chart_star_minor)
                            else -> ContextCompat.getColor(context, R.color.chart_star_adjective)
                        }
                    )
                    if (star.type != "adjective") setTypeface(typeface, Typeface.BOLD)
                },
            )
        }
        col.addView(nameCol)

        // Despite its name, this container stacks badges vertically: brightness above mutagen,
        // each added only when its text is non-empty. The container is added to the column even
        // when it stays empty.
        val badgeRow = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        if (star.brightness.isNotEmpty()) {
            val brightDisp = ChartDisplayTerms.brightnessDisplay(star.brightness, resources)
            badgeRow.addView(TextView(context).apply {
                text = brightDisp
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 7.5f)
                setBackgroundResource(R.drawable.bg_brightness_pill)
                setTextColor(ContextCompat.getColor(context, R.color.chart_palace_title))
                setPadding(dp(3), dp(1), dp(3), dp(1))
                setTypeface(typeface, Typeface.BOLD)
                gravity = Gravity.CENTER
            })
        }
        if (star.mutagen.isNotEmpty()) {
            // The label comes from mutagenBadgeText, while mutagenStyle picks the background and
            // colour, so the two are derived independently from the same raw value.
            val muTextRaw = ChartDisplayTerms.mutagenBadgeText(star.mutagen, resources, context)
            val (muBg, muColor) = mutagenStyle(star.mutagen)
            badgeRow.addView(TextView(context).apply {
                text = muTextRaw
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                setTextColor(ContextCompat.getColor(context, muColor))
                setBackgroundResource(muBg)
                setPadding(dp(2), dp(1), dp(2), dp(1))
                setTypeface(typeface, Typeface.BOLD)
                gravity = Gravity.CENTER
            })
        }
        col.addView(badgeRow)
        return col
    }

    /** 英文：星名占整行宽；亮度与四化另起一行。 */
    private fun createStarViewEnglishRow(star: StarDisplay): View {
        // The English star name spans the full row and is cut to two lines ending in an ellipsis.
        // The brightness and mutagen badges sit side by side on a row below it.
        val raw = ChartDisplayTerms.starDisplay(star.name, resources)
        val starNameDisplay = englishPreventIntraWordLineBreaks(raw)
        val cMajor = ContextCompat.getColor(context, R.color.chart_star_major)
        val cMinor = ContextCompat.getColor(context, R.color.chart_star_minor)
        val cAdj = ContextCompat.getColor(context, R.color.chart_star_adjective)
        val nameColor = when (star.type) {
            "major" -> cMajor
            "minor" -> cMinor
            else -> cAdj
        }
        val col = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.START
            setPadding(dp(2), dp(2), dp(2), dp(2))
        }
        val nameTv = TextView(col.context).apply {
            text = starNameDisplay
            setTextSize(TypedValue.COMPLEX_UNIT_SP, if (star.type == "adjective") 8f else 8.5f)
            setTextColor(nameColor)
            this.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            )
            // Both API branches use the simple break strategy; only hyphenation, gated here to API
            // 29, differs between them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE
                breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
            } else {
                breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
            }
            applyEnglishWordFriendlyTypography(this)
        }
        col.addView(nameTv)
        val badgeRow = LinearLayout(col.context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setPadding(0, dp(1), 0, 0)
        }
        createStarViewEnglishRowBrightnessTv(star)?.let { tv ->
            badgeRow.addView(tv, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ))
        }
        // The 6 dp start margin separates the mutagen badge from the brightness badge. It is
        // applied even when no brightness badge comes before it.
        createStarViewEnglishRowMutagenTv(star)?.let { tv ->
            val startMarginPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                6f,
                col.resources.displayMetrics,
            ).toInt()
            badgeRow.addView(
                tv,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { marginStart = startMarginPx },
            )
        }
        // The badge row is added only when at least one badge exists, so a star with neither
        // brightness nor mutagen takes only its name's height.
        if (badgeRow.childCount > 0) {
            col.addView(badgeRow)
        }
        return col
    }

    /** 英文行内亮度徽章，返回 TextView 或 null */
    private fun createStarViewEnglishRowBrightnessTv(star: StarDisplay): TextView? {
        // Returns null for an empty brightness so the caller can skip the badge. The badge is kept
        // to one line and ends in an ellipsis when too wide.
        if (star.brightness.isEmpty()) return null
        val brightDisp = englishPreventIntraWordLineBreaks(
            ChartDisplayTerms.brightnessDisplay(star.brightness, resources),
        )
        return TextView(context).apply {
            text = brightDisp
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 7.5f)
            setBackgroundResource(R.drawable.bg_brightness_pill)
            setTextColor(ContextCompat.getColor(context, R.color.chart_palace_title))
            setPadding(dp(3), dp(1), dp(3), dp(1))
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER_VERTICAL
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            applyEnglishWordFriendlyTypography(this)
        }
    }

    /** 英文行内四化徽章，返回 TextView 或 null */
    private fun createStarViewEnglishRowMutagenTv(star: StarDisplay): TextView? {
        // Follows the same null rule as the brightness badge. The mutagen text is turned into a
        // String before the word-break helper is applied, and the badge is limited to one line
        // without an ellipsis.
        if (star.mutagen.isEmpty()) return null
        val muTextRaw = ChartDisplayTerms.mutagenBadgeText(star.mutagen, resources, context).toString()
        val (muBg, muColor) = mutagenStyle(star.mutagen)
        return TextView(context).apply {
            text = englishPreventIntraWordLineBreaks(muTextRaw)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.5f)
            setTextColor(ContextCompat.getColor(context, muColor))
            setBackgroundResource(muBg)
            setPadding(dp(2), dp(1), dp(2), dp(1))
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER_VERTICAL
            maxLines = 1
            applyEnglishWordFriendlyTypography(this)
        }
    }

    /**
     * Returns the (background drawable, text colour) pair for a mutagen. The input is trimmed,
     * then matched against the Chinese character, the sihua name ignoring case, or a single
     * capital letter; for example, " sihuaquan " maps to the quan pair. Anything unmatched,
     * including whitespace-only input, falls through to the ji style.
     */
    private fun mutagenStyle(mutagen: String): Pair<Int, Int> {
        val m = mutagen.trim()
        return when {
            m == "禄" || m.equals("sihuaLu", true) || m == "L" ->
                R.drawable.bg_mutagen_lu to R.color.chart_mutagen_lu
            m == "权" || m.equals("sihuaQuan", true) || m == "Q" ->
                R.drawable.bg_mutagen_quan to R.color.chart_mutagen_quan
            m == "科" || m.equals("sihuaKe", true) || m == "K" ->
                R.drawable.bg_mutagen_ke to R.color.chart_mutagen_ke
            else -> R.drawable.bg_mutagen_ji to R.color.chart_mutagen_ji
        }
    }

    /**
     * Converts dp to pixels and truncates toward zero, so 2 dp at density 2.625 gives 5.25 and
     * then 5 px.
     */
    private fun dp(value: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics
    ).toInt()

    /**
     * Returns without touching any view when nothing is selected.
     */
    private fun updateSurroundedAndLines() {
        val selected = selectedStandardIndex ?: return
        val surroundedStandard = ChartFormatter.getSurroundedPalaces(selected)
        // 标准索引映射为显示下标，无效项为 -1
        val surroundedAll = surroundedStandard.map { std ->
            if (std in 0..standardToDisplay.lastIndex) standardToDisplay[std] else -1
        }
        // Entries of -1, for palaces that have no slot, are dropped here for highlighting but kept
        // in surroundedAll for the completeness check further down.
        val surroundedDisplay = surroundedAll.filter { it in 0..11 }

        palaceViews.forEachIndexed { index, view ->
            val p = palaces.getOrNull(index)
            val isMing = p?.index == 0
            val isSurrounded = index in surroundedDisplay
            val isCenter = palaces.getOrNull(index)?.index == selected
            // Background priority is center, then surrounded, then the palace with standard index
            // 0, then plain. A selected palace that is also in the surrounded set is drawn as the
            // center.
            val bg = when {
                isCenter -> R.drawable.bg_palace_center
                isSurrounded -> R.drawable.bg_palace_surrounded
                isMing -> R.drawable.bg_palace_ming
                else -> R.drawable.bg_palace
            }
            view.setBackgroundResource(bg)
            // The selected cell gets an 8 dp center dot and surrounded cells get a 6 dp dot. Every
            // other cell's dot is hidden, which also clears dots left over from the previous
            // selection.
            palaceMarkers.getOrNull(index)?.let { marker ->
                when {
                    isCenter -> {
                        marker.setBackgroundResource(R.drawable.bg_mark_dot_center)
                        marker.layoutParams = marker.layoutParams?.apply { width = dp(8); height = dp(8) }
                        marker.visibility = View.VISIBLE
                    }
                    isSurrounded -> {
                        marker.setBackgroundResource(R.drawable.bg_mark_dot)
                        marker.layoutParams = marker.layoutParams?.apply { width = dp(6); height = dp(6) }
                        marker.visibility = View.VISIBLE
                    }
                    else -> marker.visibility = View.GONE
                }
            }
        }

        // The overlay receives the full slot list only when at least four slots were found and
        // every surrounded palace has a slot; if even one maps to -1, it receives null instead.
        // The rects are refreshed in every branch, after the indices are set.
        if (surroundedDisplay.size >= 4) {
            if (surroundedAll.all { it in 0..11 }) {
                connectionOverlay.surroundedDisplayIndices = surroundedAll
                updateConnectionRects()
            } else {
                connectionOverlay.surroundedDisplayIndices = null
                updateConnectionRects()
            }
        } else {
            connectionOverlay.surroundedDisplayIndices = null
            updateConnectionRects()
        }
    }

    private fun updateConnectionRects() {
        // Does nothing until all twelve cells exist.
        if (palaceViews.size < 12) return
        val overlayLoc = IntArray(2)
        connectionOverlay.getLocationInWindow(overlayLoc)
        val ox = overlayLoc[0].toFloat()
        val oy = overlayLoc[1].toFloat()
        // Each cell's window position is made relative to the overlay's. Example: an overlay at
        // window (0, 100) and an 80 x 90 cell at (40, 160) give RectF(40, 60, 120, 150). Before
        // the first layout, widths and heights are 0, so the correct rects come from the global
        // layout listener.
        val rects = palaceViews.map { v ->
            val loc = IntArray(2)
            v.getLocationInWindow(loc)
            RectF(
                loc[0] - ox,
                loc[1] - oy,
                loc[0] - ox + v.width,
                loc[1] - oy + v.height
            )
        }
        // The list is in display-slot order, the same order used by surroundedDisplayIndices.
        connectionOverlay.palaceRects = rects
    }
    companion object {
        /**
         * 模拟器上使用软件绘制层，真机仍用默认层。
         */
        private fun preferSoftwareChartLayerForEmulator(): Boolean {
            // Build values are lowercased with Locale.ROOT so the matching does not depend on the
            // device locale. Any one listed substring, or the "generic" fingerprint prefix, is
            // enough to return true.
            val fp = Build.FINGERPRINT.lowercase(Locale.ROOT)
            val model = Build.MODEL.lowercase(Locale.ROOT)
            val product = Build.PRODUCT.lowercase(Locale.ROOT)
            return fp.startsWith("generic") ||
                fp.contains("emulator") ||
                fp.contains("sdk_gphone") ||
                fp.contains("ranchu") ||
                model.contains("emulator") ||
                product.contains("sdk_gphone") ||
                product.contains("emulator")
        }
    }
}
