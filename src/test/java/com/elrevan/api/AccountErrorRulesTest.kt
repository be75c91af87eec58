/*
 * Robolectric tests for FriendlyError. They cover which message is picked from a Retrofit
 * response, how server text is trimmed and rounded, and how English or Chinese payment order
 * states are mapped.
 */
package com.elrevan.api

import android.content.Context
import com.elrevan.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response

/** The rules the account and My screens use to turn answers into messages. */
@RunWith(RobolectricTestRunner::class)
class AccountErrorRulesTest {

    private val ctx: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun friendlyMessage_prefers_body_message_then_error_body_message_then_fallback() {
        // A success response whose body has success=false still gives its message, with the
        // surrounding spaces trimmed.
        val ok = Response.success(ApiResponse<Any>(success = false, message = " 账号或密码错误 "))
        assertEquals("账号或密码错误", FriendlyError.friendlyMessage(ok, "fb"))
        val json = "application/json".toMediaType()
        val err = Response.error<Any>(400, """{"success":false,"message":"验证码错误"}""".toResponseBody(json))
        assertEquals("验证码错误", FriendlyError.friendlyMessage(err, "fb"))
        // A 500 error whose body is not JSON gives neither message, so the fallback "fb" comes
        // back.
        assertEquals("fb", FriendlyError.friendlyMessage(Response.error<Any>(500, "oops".toResponseBody(json)), "fb"))
    }

    @Test
    fun apiBizMessage_passes_the_server_text_and_falls_back_when_blank() {
        // Besides trimming, the number 1.777777 in the text comes back rounded to 1.78.
        assertEquals("剩余 1.78 次", FriendlyError.apiBizMessage(ctx, " 剩余 1.777777 次 "))
        // Whitespace-only text counts as blank and gives the operation_failed string.
        assertEquals(ctx.getString(R.string.operation_failed), FriendlyError.apiBizMessage(ctx, "  "))
    }

    @Test
    fun payment_order_status_reads_chinese_and_english_states() {
        assertEquals(ctx.getString(R.string.order_status_pending), FriendlyError.localizedPaymentOrderStatus(ctx, "pending"))
        assertEquals(ctx.getString(R.string.order_status_completed), FriendlyError.localizedPaymentOrderStatus(ctx, "已支付"))
        // A state with no mapping, here "refunded", is returned unchanged.
        assertEquals("refunded", FriendlyError.localizedPaymentOrderStatus(ctx, "refunded"))
        assertTrue(FriendlyError.isPaymentOrderUnpaid("UNPAID"))
        assertFalse(FriendlyError.isPaymentOrderUnpaid("paid"))
        assertTrue(FriendlyError.isPaymentOrderPaid("completed"))
    }
}
