/*
 * Fetches chart rows for every profile concurrently on the IO dispatcher and joins them into one
 * list, keeping the profile order.
 */
package com.elrevan.ui.main

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** 全部模式：並行拉取所有檔案命盤，合併為一個列表 */
internal suspend fun loadAllCharts(
    profiles: List<Pair<Int, String>>,
    userId: Int,
    fragment: ChartFragment,
    defaultId: Int?
): List<ChartFragment.ChartRow> {
    // coroutineScope waits for every request; if one fails, the others are cancelled and the
    // exception is rethrown here.
    val all = coroutineScope {
        // awaitAll keeps the input order. For example, profiles A with 2 rows and B with 3 rows
        // give 5 rows, with A's rows first.
        profiles.map { (pid, pname) ->
            async(Dispatchers.IO) { loadProfileCharts(pid, userId, fragment, pname, defaultId) }
        }.awaitAll().flatten()
    }
    return all
}
