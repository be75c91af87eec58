/*
 * Converts a phone string character by character.
 */
package com.elrevan.util

/** 手机号规范化。 */
object PhoneNormalize {

    /**
     * 短信接口用：去掉首尾空白，全角数字与全角加号转为半角，其余字符原样保留
     * （空格、横线与区号规则由调用方处理）。例如 "＋８６ １３８" 变为 "+86 138"。
     */
    fun forSmsApi(raw: String): String = buildString {
        // A full-width digit is shifted by its offset from '０', so '５' gives '0' + 5 = '5'. The
        // output keeps the trimmed length.
        for (c in raw.trim()) {
            append(
                when (c) {
                    in '０'..'９' -> '0' + (c - '０')
                    '＋' -> '+'
                    else -> c
                }
            )
        }
    }
}
