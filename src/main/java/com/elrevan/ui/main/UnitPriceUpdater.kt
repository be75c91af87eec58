/*
 * Applies the price request's results to the promo label and always hides the member intro label.
 */
package com.elrevan.ui.main

import android.view.View
import android.widget.TextView
import com.elrevan.R

/** 根据 getUnitPrice 结果更新 my_promo 并隐藏 my_member_intro；仅在 fragment 已附加时操作 v 内视图。 */
internal class UnitPriceUpdater(
    private val fragment: MyFragment,
    private val v: View,
    private val promo: String?,
    private val memberIntro: String?
) {
    suspend operator fun invoke() {
        // Skips all view changes when the fragment is not attached.
        if (!fragment.isAdded) return
        val promoTv = v.findViewById<TextView>(R.id.my_promo)
        // A null or empty promo hides the label instead of showing blank text.
        if (!promo.isNullOrEmpty()) {
            promoTv.text = promo
            promoTv.visibility = View.VISIBLE
        } else {
            promoTv.visibility = View.GONE
        }
        val memberIntroTv = v.findViewById<TextView>(R.id.my_member_intro)
        // 会员说明此处不显示
        memberIntroTv.visibility = View.GONE
    }
}
