/*
 * A single chat entry: who sent it and its text.
 */
package com.elrevan.ui.advisor

data class AiAdvisorChatMsg(val isUser: Boolean, val text: String)
