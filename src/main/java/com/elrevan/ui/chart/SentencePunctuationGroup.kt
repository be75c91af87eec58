package com.elrevan.ui.chart

/** stripOrnamentalMarkersAfterSentencePunct 中 replace 的回调：只保留第 1 个分组 */
internal object SentencePunctuationGroup : (MatchResult) -> CharSequence {
    /**
     * The whole match becomes group 1; a pattern without group 1 throws here.
     */
    override fun invoke(match: MatchResult): CharSequence = match.groupValues[1]
}
