/*
 * Callback that stores each string it receives into a shared reference, keeping only the latest.
 */
package com.elrevan.ui.chart

import kotlin.jvm.internal.Ref

internal class PollFlowResultCallback(
    resultContent: Ref.ObjectRef<String>,
) : (String) -> Unit {
    private val resultContent = resultContent

    override fun invoke(it: String) {
        resultContent.element = it
    }
}
