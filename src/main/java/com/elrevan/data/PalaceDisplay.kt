package com.elrevan.data

/**
 * 宫位显示数据，用于星盘 UI。
 */
data class PalaceDisplay(
  val name: String,
  val index: Int,
  val displayIndex: Int,
  val earthlyBranch: String,
  val heavenlyStem: String,
  val allStars: List<StarDisplay>,
  val decadal: DecadalDisplay?,
  /** 本宫流年干支（如「己酉」） */
  val yearly: String?,
  /** 该宫对应虚岁区间（如「31-40」） */
  val agesText: String?,
  val isBodyPalace: Boolean
)
