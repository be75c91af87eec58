/*
 * Builds a no-argument callback that reloads the helper's quota each time it is invoked.
 */
package com.elrevan.ui.advisor

fun quotaRefreshCallback(helper: AiAdvisorScreenHelper): () -> Unit = { helper.loadQuota() }
