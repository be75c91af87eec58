/*
 * Holds 27 fixed personality section titles in a set order; `by lazy` builds the list once, on
 * first read.
 */
package com.elrevan.ui.chart

internal val PERSONALITY_COMMON_TITLES by lazy {
    listOf(
        "核心性格特质", "底层思维模式", "行为处事倾向", "人际沟通风格", "核心优势梳理", "成长优化方向", "价值适配场景",
        "孩子的天性底色", "孩子怎么想问题", "孩子怎么做事情", "孩子怎么交朋友", "孩子的天生优势", "家长引导方向", "适合孩子的环境",
        "你的性格底色", "你的思考路径", "你的做事节奏", "你的社交风格", "你的核心优势", "你的成长方向", "你的适配场景",
        "你的思维模式", "你的做事风格", "你的人际方式", "你的处世思维", "你的行事风格", "你的人际之道"
    )
}
