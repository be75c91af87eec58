/*
 * Hands the request to the fragment's polling call and returns its JSON for this user, question
 * and key.
 */
package com.elrevan.ui.main

import com.google.gson.JsonObject

internal suspend fun requestInterpretData(
    fragment: DivinationFragment,
    userId: Int,
    q: String,
    key: String,
): JsonObject = fragment.requestInterpretWithPolling(userId, q, key)
