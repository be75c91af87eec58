/*
 * Checks that PhoneNormalize.forSmsApi folds full-width digits and the full-width plus to ASCII
 * and trims the ends. Inner spaces, hyphens and other characters stay as they are.
 */
package com.elrevan.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** The phone form that SMS login and phone registration send. */
class PhoneNormalizeTest {

    @Test
    fun forSmsApi_folds_full_width_digits_and_plus_and_trims() {
        assertEquals("+86 138-0000-1234", PhoneNormalize.forSmsApi("  ＋８６ １３８-００００-１２３４ "))
        assertEquals("13800001234", PhoneNormalize.forSmsApi("13800001234"))
    }

    @Test
    fun forSmsApi_leaves_other_characters_to_the_caller() {
        assertEquals("user_01", PhoneNormalize.forSmsApi(" user_01"))
    }
}
