/*
 * Calls onDone only if the Activity is neither finishing nor destroyed.
 */
package com.elrevan.ui.billing

import androidx.appcompat.app.AppCompatActivity

/** Activity 仍存活时回调 onDone */
suspend fun startDoneIfAlive(activity: AppCompatActivity, onDone: () -> Unit) {
    if (!activity.isFinishing && !activity.isDestroyed) onDone()
}
