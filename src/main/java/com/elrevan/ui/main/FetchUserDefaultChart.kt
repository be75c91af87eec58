/*
 * Returns the raw default-chart response for uid, with no language passed.
 */
package com.elrevan.ui.main

import com.elrevan.api.ApiClient

internal suspend fun fetchUserDefaultChart(uid: Int) =
        ApiClient.api.getUserDefaultChart(uid)
