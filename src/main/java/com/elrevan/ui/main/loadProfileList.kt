package com.elrevan.ui.main

import com.elrevan.api.ApiClient

/** 取得使用者的檔案清單 */
internal suspend fun loadProfileList(userId: Int) =
    ApiClient.api.getProfileList(userId)
