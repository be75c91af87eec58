/*
 * Requests one profile's chart list and turns it into rows labelled with the profile name, using
 * the fragment's converter.
 */
package com.elrevan.ui.main

import com.elrevan.api.ApiClient

/** 拉取單一檔案的命盤清單並轉為列表列 */
internal suspend fun loadProfileCharts(
    profileId: Int,
    userId: Int,
    fragment: ChartFragment,
    profileName: String,
    defaultId: Int?
): List<ChartFragment.ChartRow> {
    val chartsResp = ApiClient.api.getChartList(profileId, userId)
    // A non-2xx status, a null body or a success flag that isn't true gives an empty list, not an
    // error.
    if (chartsResp.isSuccessful && chartsResp.body()?.success == true)
        return fragment.listChartsDataToRows(chartsResp.body()?.data, profileName, defaultId)
    return emptyList()
}
