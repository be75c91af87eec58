/*
 * Runs the draft request on the IO dispatcher so the caller's thread never blocks on it.
 */
package com.elrevan.ui.main

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 草稿在 IO 线程写入，失败时忽略 */
internal suspend fun DivinationFragment.saveRitualDraftInBackground(uid: Int, qSave: String) {
    try {
        withContext(Dispatchers.IO) {
            saveRitualDraft(uid, qSave)
        }
    } catch (e: Exception) {
    }
}
