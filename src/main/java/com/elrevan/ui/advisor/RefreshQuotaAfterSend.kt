package com.elrevan.ui.advisor

/** 发送后刷新配额展示 */
fun refreshQuotaAfterSend(helper: AiAdvisorScreenHelper) = helper.loadQuota()
