/*
 * Hosts the app's main screen: a bottom TabLayout whose tabs come from an ordered list of TabSpec
 * entries, and a container that shows one fragment at a time. Selecting a tab maps its position to
 * a spec, creates that spec's fragment and hands it to showFragment. showFragment swaps the
 * container, records page leave and enter tracking events, and turns the secure window on or off
 * for the home page. After startup, a remote app config can flip the prediction and personality
 * switches. The tab list is then rebuilt and the selection moved by logical id, with selection
 * callbacks suppressed while the rebuild runs.
 */
package com.elrevan.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.TrackingHelper
import com.elrevan.databinding.ActivityMainBinding
import com.elrevan.ui.book.BundledBookTabFragment
import com.elrevan.ui.feedback.FeedbackActivity
import com.elrevan.ui.liuren.LiurenFragment
import com.elrevan.ui.util.AuthGuard
import com.elrevan.ui.util.SecureWindowHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {

    /**
     * Describes one bottom tab. logical is a fixed id that stays the same when tabs are rebuilt,
     * while the tab's position changes with which switches are on; path and name are the tracking
     * values for its page.
     */
    private data class TabSpec(
        val logical: Int,
        val titleRes: Int,
        val createFragment: () -> Fragment,
        /** 埋点 page_path（如 /pages/index/index） */
        val path: String,
        val name: String
    )

    private lateinit var binding: ActivityMainBinding
    /**
     * Compared by identity in showFragment, so re-showing the same instance does nothing; only the
     * cached AI advisor fragment can repeat, because every other tab builds a new fragment on each
     * selection.
     */
    private var currentFragment: Fragment? = null
    /**
     * Cached by that tab's createFragment lambda, so the AI advisor or self-explore tab always
     * reuses one instance.
     */
    private var aiAdvisorFragment: AiAdvisorFragment? = null

    /** 首页 Tab：当前隐藏 */
    private val showHomeTab: Boolean get() = false

    /** 典藏 Tab：当前显示 */
    private val showArchivesTab: Boolean get() = true

    /** 接口 legacyPredictionEnabled 开启时显示算卦、小六壬 Tab */
    private var showPredictionTabs: Boolean = true
    /** 接口 personalityReportEnabled 开启且 legacyPredictionEnabled 关闭时，以自我探索 Tab 替换 AI 命理顾问入口。 */
    private var showPersonalityMode: Boolean = false

    /**
     * Guards maybeShowTabSwipeHint so the toast appears at most once per activity instance.
     */
    private var tabSwipeHintShown = false

    /**
     * Indexed by tab position; it must be rebuilt together with the TabLayout's tabs so that
     * position i in both refers to the same tab.
     */
    private var tabSpecs: List<TabSpec> = emptyList()

    /** 当前展示的主 Tab 对应埋点路径与标题 */
    private var currentPagePath: String = ""
    private var currentPageName: String = ""

    /** onPause 已记录离开当前页时为 true，onResume 时补记进入 */
    private var pageLeftOnPause = false

    /** 重建 Tab 期间忽略选中回调 */
    private var suppressTabSelection = false

    /**
     * Builds the tabs in display order, which differs from logical order. With the defaults (home
     * hidden, prediction on, personality off, archives shown) the positions 0 to 7 hold logical 1,
     * 2, 5, 3, 4, 6, 7, 8.
     */
    private fun buildTabSpecs(): List<TabSpec> {
        val list = ArrayList<TabSpec>()
        if (showHomeTab) {
            list.add(
                TabSpec(
                    logical = 0,
                    titleRes = R.string.tab_home,
                    createFragment = { HomeFragment() },
                    path = "/pages/home/home",
                    name = "首页"
                )
            )
        }
        list.add(
            TabSpec(
                logical = 1,
                titleRes = R.string.tab_panpan,
                createFragment = { IndexFragment() },
                path = "/pages/index/index",
                name = "排盘"
            )
        )
        list.add(
            TabSpec(
                logical = 2,
                titleRes = R.string.tab_chart,
                createFragment = { ChartFragment() },
                path = "/pages/chart/chart",
                name = "命盘"
            )
        )
        // In personality mode the same AiAdvisorFragment tab is kept, with the self-explore title
        // and tracking name instead of the advisor ones.
        if (showPredictionTabs || showPersonalityMode) {
            list.add(
                TabSpec(
                    logical = 5,
                    titleRes = if (showPersonalityMode) R.string.tab_self_explore else R.string.tab_ai_advisor,
                    createFragment = {
                        aiAdvisorFragment ?: AiAdvisorFragment().also { aiAdvisorFragment = it }
                    },
                    path = "/pages/ai-advisor/ai-advisor",
                    name = if (showPersonalityMode) "自我探索" else "命理顾问"
                )
            )
        }
        if (showPredictionTabs) {
            list.add(
                TabSpec(
                    logical = 3,
                    titleRes = R.string.tab_divination,
                    createFragment = { DivinationFragment() },
                    path = "/pages/divination/divination",
                    name = "算卦"
                )
            )
            list.add(
                TabSpec(
                    logical = 4,
                    titleRes = R.string.tab_liuren,
                    createFragment = { LiurenFragment() },
                    path = "/pages/liuren/liuren",
                    name = "小六壬"
                )
            )
        }
        list.add(
            TabSpec(
                logical = 6,
                titleRes = R.string.tab_profile,
                createFragment = { ProfileFragment() },
                path = "/pages/profile/profile",
                name = "资料"
            )
        )
        if (showArchivesTab) {
            list.add(
                TabSpec(
                    logical = 7,
                    titleRes = R.string.tab_archives,
                    createFragment = { BundledBookTabFragment() },
                    path = "/pages/archives/tab",
                    name = "典藏"
                )
            )
        }
        list.add(
            TabSpec(
                logical = 8,
                titleRes = R.string.tab_my,
                createFragment = { MyFragment() },
                path = "/pages/my/my",
                name = "我的"
            )
        )
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If this returns true, onCreate stops before inflating, so binding is never set up.
        if (AuthGuard.redirectToLoginIfNeeded(this)) return
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 底部导航栏高度：把系统导航栏（手势条/三键）的 insets 加进底部内边距，
        // 避免被系统导航区遮挡。
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomTabs) { v, insets ->
            val sys = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Replaces only the bottom padding with the system bar's bottom inset and keeps the
            // other sides. The insets are returned unconsumed so other views still receive them.
            v.setPaddingRelative(v.paddingStart, v.paddingTop, v.paddingEnd, sys.bottom)
            insets
        }

        setupBottomTabs()
        // Starts the async config load; any tab rebuild happens later on the main thread through
        // lifecycleScope.
        loadBusinessSwitchesAndRebuildTabs()

        maybeShowTabSwipeHint()

        // Attached after the initial tabs are added, so building them does not trigger a fragment
        // switch.
        binding.bottomTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (suppressTabSelection) return
                showFragment(fragmentForTab(tab.position))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // On recreation the fragment manager restores the container's fragment, so nothing is
        // added here. currentFragment and currentPagePath then stay empty until a tab is selected.
        // On first launch with home hidden, IndexFragment matches the tab at position 0 (logical
        // 1).
        if (savedInstanceState == null) {
            showFragment(if (showHomeTab) HomeFragment() else IndexFragment())
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls return it instead of the launch intent.
        setIntent(intent)
    }

    private fun setupBottomTabs() {
        tabSpecs = buildTabSpecs()
        binding.bottomTabs.removeAllTabs()
        for (spec in tabSpecs) {
            binding.bottomTabs.addTab(binding.bottomTabs.newTab().setText(spec.titleRes))
        }
    }

    /**
     * Reads both switches from the config, rebuilds the tabs only if the resulting visibility
     * changed, and keeps the user on the same logical tab where it still exists.
     */
    private fun loadBusinessSwitchesAndRebuildTabs() {
        lifecycleScope.launch {
            var newShowLegacy = true
            var newPersonality = false
            try {
                val resp = withContext(Dispatchers.IO) { ApiClient.api.getAppConfig(null) }
                // A non-success response keeps the defaults (legacy on, personality off). A
                // successful body without a key yields false for that key, which hides the
                // prediction tabs.
                if (resp.isSuccessful && resp.body()?.success == true) {
                    val data = resp.body()?.data
                    val lk = data?.get("legacyPredictionEnabled")
                    newShowLegacy = lk != null && !lk.isJsonNull && lk.isJsonPrimitive &&
                        (lk.asBoolean || lk.asString == "true" || lk.asString == "1")
                    val pk = data?.get("personalityReportEnabled")
                    newPersonality = pk != null && !pk.isJsonNull && pk.isJsonPrimitive &&
                        (pk.asBoolean || pk.asString == "true" || pk.asString == "1")
                }
            } catch (_: Exception) {
                // On a network or parse failure the prediction tabs stay visible.
                newShowLegacy = true
                newPersonality = false
            }
            // Personality mode only applies when legacy prediction is off, so both sides are
            // compared in that derived form.
            if (newShowLegacy == showPredictionTabs &&
                (newPersonality && !newShowLegacy) == showPersonalityMode
            ) return@launch
            if (isFinishing || isDestroyed) return@launch

            showPredictionTabs = newShowLegacy
            showPersonalityMode = newPersonality && !newShowLegacy

            val oldIndex = binding.bottomTabs.selectedTabPosition
            val oldLogical = tabSpecs.getOrNull(oldIndex)?.logical ?: -1

            // selectTab below would otherwise fire onTabSelected and create a fragment for a
            // transient position.
            suppressTabSelection = true
            tabSpecs = buildTabSpecs()
            binding.bottomTabs.removeAllTabs()
            for (spec in tabSpecs) {
                binding.bottomTabs.addTab(binding.bottomTabs.newTab().setText(spec.titleRes))
            }
            // Tabs that may have vanished fall back to the chart tab (logical 2). For example,
            // with position 4 (logical 4) selected and legacy turned off, the target is 2, found
            // at position 1 of the new list.
            val targetLogical = when {
                oldLogical == 3 || oldLogical == 4 -> 2
                !showPredictionTabs && !showPersonalityMode && oldLogical == 5 -> 2
                else -> oldLogical
            }
            var newIndex = -1
            for (i in tabSpecs.indices) {
                if (tabSpecs[i].logical == targetLogical) {
                    newIndex = i
                    break
                }
            }
            if (newIndex >= 0) {
                val tab = binding.bottomTabs.getTabAt(newIndex)
                if (tab != null) {
                    binding.bottomTabs.selectTab(tab)
                }
            }
            suppressTabSelection = false
            // The fragment changes only when the logical tab changed. Otherwise the current
            // fragment stays while its tab may sit at a new position. If oldLogical was -1
            // (nothing selected), newIndex stays -1 and nothing is shown.
            if (newIndex >= 0 && targetLogical != oldLogical) showFragment(fragmentForTab(newIndex))
        }
    }

    private fun maybeShowTabSwipeHint() {
        val tabs = binding.bottomTabs
        // Before the first layout the tab views have no widths, so the check waits for one layout
        // pass.
        if (!tabs.isLaidOut || tabs.isLayoutRequested) {
            tabs.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed on the first callback, so the check runs once per listener.
                    v.removeOnLayoutChangeListener(this)
                    if (tabSwipeHintShown) return
                    var total = 0
                    for (i in 0 until tabs.tabCount) {
                        total += tabs.getTabAt(i)?.view?.width ?: 0
                    }
                    // The hint shows only when the tabs' combined widths exceed the TabLayout,
                    // meaning some tabs are scrolled out of view.
                    if (total <= tabs.width) return
                    tabSwipeHintShown = true
                    Toast.makeText(
                        this@MainActivity,
                        R.string.bottom_tabs_swipe_hint,
                        Toast.LENGTH_SHORT
                    ).apply {
                        // Positions the toast 12dp above the top of the tab bar.
                        setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, tabs.height + dp(12))
                    }.show()
                }
            })
            return
        }
        if (tabSwipeHintShown) return
        var total = 0
        for (i in 0 until tabs.tabCount) {
            total += tabs.getTabAt(i)?.view?.width ?: 0
        }
        if (total <= tabs.width) return
        tabSwipeHintShown = true
        Toast.makeText(this, R.string.bottom_tabs_swipe_hint, Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, tabs.height + dp(12))
        }.show()
    }

    /**
     * Truncates toward zero; for example, 12dp at density 2.75 gives 33px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private fun fragmentForTab(position: Int): Fragment {
        // An out-of-range position falls back to a new IndexFragment.
        return tabSpecs.getOrNull(position)?.createFragment?.invoke() ?: IndexFragment()
    }

    override fun onResume() {
        super.onResume()
        // A logged-out user is sent to login, and both the secure-window sync and the tracking
        // replay are skipped.
        if (AuthGuard.loggedInUserId(this) <= 0) {
            AuthGuard.redirectToLoginIfNeeded(this)
            return
        }
        // Re-applies the secure flag from the fragment actually shown in the container, which
        // after recreation may differ from currentFragment.
        syncSecureWindowWithVisibleHomeTab()
        // Pairs with onPause: the page that was left on pause gets a matching enter event on
        // return.
        if (pageLeftOnPause) {
            pageLeftOnPause = false
            TrackingHelper.trackPageEnter(this, currentPagePath, currentPageName)
        }
    }

    override fun onDestroy() {
        // Drops a pending screenshot-registration post so it cannot run after destruction.
        cancelPostRegisterSecure()
        with(SecureWindowHelper) { disableSecureWindow() }
        super.onDestroy()
    }

    override fun onPause() {
        // Skipped when no tracked page is current, for example after recreation or for an untyped
        // fragment.
        if (currentPagePath.isNotEmpty()) {
            TrackingHelper.trackPageLeave(this, currentPagePath, currentPageName)
            pageLeftOnPause = true
        }
        super.onPause()
    }

    /**
     * @param index 0=首页(当前隐藏)，1=排盘，2=命盘，5=自我探索或命理顾问，3=算卦，4=小六壬，6=资料，7=典藏，8=我的
     */
    fun switchToTab(index: Int) {
        // Takes a logical id, not a position. Ids whose tab is hidden (for example 3 while
        // prediction is off) are ignored. Selection goes through the listener, so the fragment
        // switch and tracking happen there; an already-selected tab is not re-shown, because
        // onTabReselected does nothing.
        val idx = tabSpecs.indexOfFirst { it.logical == index }
        if (idx < 0) return
        val tab = binding.bottomTabs.getTabAt(idx)
        if (tab != null) {
            binding.bottomTabs.selectTab(tab)
        }
    }

    /** 跳转到「我的」Tab（8） */
    fun switchToMyTab() {
        switchToTab(8)
    }

    private fun showFragment(f: Fragment) {
        if (currentFragment === f) return
        // Tracking values are chosen by fragment type and mirror the paths and names in
        // buildTabSpecs, so both must change together. An unknown type gives an empty path: no
        // enter event now and no leave event on the next switch.
        val (path, name) = when (f) {
            is HomeFragment -> "/pages/home/home" to "首页"
            is IndexFragment -> "/pages/index/index" to "排盘"
            is ChartFragment -> "/pages/chart/chart" to "命盘"
            is DivinationFragment -> "/pages/divination/divination" to "算卦"
            is LiurenFragment -> "/pages/liuren/liuren" to "小六壬"
            is AiAdvisorFragment -> "/pages/ai-advisor/ai-advisor" to (if (showPersonalityMode) "自我探索" else "命理顾问")
            is ProfileFragment -> "/pages/profile/profile" to "资料"
            is BundledBookTabFragment -> "/pages/archives/tab" to "典藏"
            is MyFragment -> "/pages/my/my" to "我的"
            else -> "" to ""
        }
        if (currentPagePath.isNotEmpty()) {
            TrackingHelper.trackPageLeave(this, currentPagePath, currentPageName)
        }
        if (path.isNotEmpty()) {
            TrackingHelper.trackPageEnter(this, path, name)
        }
        currentPagePath = path
        currentPageName = name
        // Runs before the transaction so the secure flag changes together with the visible page.
        setSecureWindowForHomeTab(f is HomeFragment)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, f)
            .commit()
        currentFragment = f
    }

    /**
     * Holds the pending next-frame registration so it can be cancelled if the page changes before
     * it runs.
     */
    private var postRegisterSecureRunnable: Runnable? = null

    private fun cancelPostRegisterSecure() {
        val r = postRegisterSecureRunnable ?: return
        window.decorView.removeCallbacks(r)
        postRegisterSecureRunnable = null
    }

    /** 切到首页：先仅设 FLAG_SECURE；下一帧再注册 API34 截屏提示 */
    private fun setSecureWindowForHomeTab(isHome: Boolean) {
        // Cancels any earlier pending post first, so quick switches never leave a stale
        // registration queued.
        cancelPostRegisterSecure()
        if (isHome) {
            try {
                with(SecureWindowHelper) { applySecureWindowFlagOnly() }
            } catch (_: Throwable) {}
            // Deferred by one post on the decor view so the flag is applied first; the runnable
            // clears its own reference and checks that the activity is still alive.
            val r = Runnable {
                postRegisterSecureRunnable = null
                if (!isFinishing && !isDestroyed) {
                    try {
                        with(SecureWindowHelper) { registerSecureWindowScreenshotToastIfApi34() }
                    } catch (_: Throwable) {}
                }
            }
            postRegisterSecureRunnable = r
            window.decorView.post(r)
        } else {
            try {
                with(SecureWindowHelper) { disableSecureWindow() }
            } catch (_: Throwable) {}
        }
    }

    /** 按容器中当前显示的 Fragment 同步首页安全窗口状态。 */
    private fun syncSecureWindowWithVisibleHomeTab() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        setSecureWindowForHomeTab(fragment is HomeFragment)
    }

    fun openFeedback() {
        startActivity(Intent(this, FeedbackActivity::class.java))
    }
}
