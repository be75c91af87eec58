/*
 * Maps chart terms, given as exact strings, to Android string resource ids so that chart text can
 * be shown from localized resources. Seven read-only maps sit on one singleton object and are
 * built once, when the object is first used; nothing in the object changes them afterwards. A
 * caller picks the map for the kind of term and looks up the raw text. Matching is exact and
 * case-sensitive, so an unknown or differently written term makes get return null, and callers
 * have to handle that. Several maps accept more than one spelling of a term and send each spelling
 * to the same resource.
 */
package com.elrevan.data

import com.elrevan.R

/** 星耀、宮名、亮度、四化、方位、天干、地支之簡中字樣 → 字串資源 id。 */
object ChartTermsLookup {
    /**
     * Star names in simplified characters, one resource id each. Keys must match exactly: the
     * traditional form "長生" does not match "长生", so get returns null. Near-identical keys are
     * separate entries, so "飞廉" and "蜚廉", or "官府" and "官符", resolve to different resources, and
     * merging them would change which label appears. mapOf keeps the last value for a repeated
     * key, so adding a duplicate key here silently replaces the earlier id instead of failing.
     */
    val STAR_ZH_TO_RES: Map<String, Int> = mapOf(
        "白虎" to R.string.chart_star_baihu,
        "八座" to R.string.chart_star_bazuo,
        "病" to R.string.chart_star_bing,
        "病符" to R.string.chart_star_bingfu,
        "博士" to R.string.chart_star_boshi,
        "长生" to R.string.chart_star_changsheng,
        "大耗" to R.string.chart_star_dahao,
        "吊客" to R.string.chart_star_diaoke,
        "地劫" to R.string.chart_star_dijieMin,
        "地空" to R.string.chart_star_dikongMin,
        "帝旺" to R.string.chart_star_diwang,
        "恩光" to R.string.chart_star_engguang,
        "飞廉" to R.string.chart_star_faylian,
        "蜚廉" to R.string.chart_star_feilian,
        "封诰" to R.string.chart_star_fenggao,
        "凤阁" to R.string.chart_star_fengge,
        "伏兵" to R.string.chart_star_fubing,
        "冠带" to R.string.chart_star_guandai,
        "官府" to R.string.chart_star_guanfu,
        "贯索" to R.string.chart_star_guansuo,
        "寡宿" to R.string.chart_star_guasu,
        "孤辰" to R.string.chart_star_guchen,
        "官符" to R.string.chart_star_gwanfu,
        "红鸾" to R.string.chart_star_hongluan,
        "华盖" to R.string.chart_star_huagai,
        "晦气" to R.string.chart_star_huiqi,
        "火星" to R.string.chart_star_huoxingMin,
        "将军" to R.string.chart_star_jiangjun,
        "将星" to R.string.chart_star_jiangxing,
        "截空" to R.string.chart_star_jiekong,
        "截路" to R.string.chart_star_jielu,
        "劫煞" to R.string.chart_star_jiesha,
        "解神" to R.string.chart_star_jieshen,
        "绝" to R.string.chart_star_jue,
        "巨门" to R.string.chart_star_jumenMaj,
        "空亡" to R.string.chart_star_kongwang,
        "廉贞" to R.string.chart_star_lianzhenMaj,
        "临官" to R.string.chart_star_linguan,
        "铃星" to R.string.chart_star_lingxingMin,
        "力士" to R.string.chart_star_lishi,
        "流昌" to R.string.chart_star_liuchang,
        "流魁" to R.string.chart_star_liukui,
        "流禄" to R.string.chart_star_liulu,
        "流鸾" to R.string.chart_star_liuluan,
        "流马" to R.string.chart_star_liuma,
        "流曲" to R.string.chart_star_liuqu,
        "流陀" to R.string.chart_star_liutuo,
        "流喜" to R.string.chart_star_liuxi,
        "流羊" to R.string.chart_star_liuyang,
        "流钺" to R.string.chart_star_liuyue,
        "龙池" to R.string.chart_star_longchi,
        "龙德" to R.string.chart_star_longde,
        "禄存" to R.string.chart_star_lucunMin,
        "墓" to R.string.chart_star_mu,
        "沐浴" to R.string.chart_star_muyu,
        "年解" to R.string.chart_star_nianjie,
        "攀鞍" to R.string.chart_star_panan,
        "破军" to R.string.chart_star_pojunMaj,
        "破碎" to R.string.chart_star_posui,
        "青龙" to R.string.chart_star_qinglong,
        "擎羊" to R.string.chart_star_qingyangMin,
        "七杀" to R.string.chart_star_qishaMaj,
        "丧门" to R.string.chart_star_sangmen,
        "三台" to R.string.chart_star_santai,
        "衰" to R.string.chart_star_shuai,
        "死" to R.string.chart_star_si,
        "岁建" to R.string.chart_star_suijian,
        "岁驿" to R.string.chart_star_suiyi,
        "胎" to R.string.chart_star_tai,
        "台辅" to R.string.chart_star_taifu,
        "太阳" to R.string.chart_star_taiyangMaj,
        "太阴" to R.string.chart_star_taiyinMaj,
        "贪狼" to R.string.chart_star_tanlangMaj,
        "天才" to R.string.chart_star_tiancai,
        "天厨" to R.string.chart_star_tianchu,
        "天德" to R.string.chart_star_tiande,
        "天福" to R.string.chart_star_tianfu,
        "天府" to R.string.chart_star_tianfuMaj,
        "天官" to R.string.chart_star_tianguan,
        "天贵" to R.string.chart_star_tiangui,
        "天机" to R.string.chart_star_tianjiMaj,
        "天空" to R.string.chart_star_tiankong,
        "天哭" to R.string.chart_star_tianku,
        "天魁" to R.string.chart_star_tiankuiMin,
        "天梁" to R.string.chart_star_tianliangMaj,
        "天马" to R.string.chart_star_tianmaMin,
        "天煞" to R.string.chart_star_tiansha,
        "天伤" to R.string.chart_star_tianshang,
        "天使" to R.string.chart_star_tianshi,
        "天寿" to R.string.chart_star_tianshou,
        "天同" to R.string.chart_star_tiantongMaj,
        "天巫" to R.string.chart_star_tianwu,
        "天喜" to R.string.chart_star_tianxi,
        "天相" to R.string.chart_star_tianxiangMaj,
        "天刑" to R.string.chart_star_tianxing,
        "天虚" to R.string.chart_star_tianxu,
        "天姚" to R.string.chart_star_tianyao,
        "天月" to R.string.chart_star_tianyue,
        "天钺" to R.string.chart_star_tianyueMin,
        "陀罗" to R.string.chart_star_tuoluoMin,
        "亡神" to R.string.chart_star_wangshen,
        "文昌" to R.string.chart_star_wenchangMin,
        "文曲" to R.string.chart_star_wenquMin,
        "武曲" to R.string.chart_star_wuquMaj,
        "咸池" to R.string.chart_star_xianchi,
        "小耗" to R.string.chart_star_xiaohao,
        "息神" to R.string.chart_star_xiishen,
        "喜神" to R.string.chart_star_xishen,
        "旬空" to R.string.chart_star_xunkong,
        "旬中" to R.string.chart_star_xunzhong,
        "养" to R.string.chart_star_yang,
        "阴煞" to R.string.chart_star_yinsha,
        "右弼" to R.string.chart_star_youbiMin,
        "月德" to R.string.chart_star_yuede,
        "月煞" to R.string.chart_star_yuesha,
        "运昌" to R.string.chart_star_yunchang,
        "运魁" to R.string.chart_star_yunkui,
        "运禄" to R.string.chart_star_yunlu,
        "运鸾" to R.string.chart_star_yunluan,
        "运马" to R.string.chart_star_yunma,
        "运曲" to R.string.chart_star_yunqu,
        "运陀" to R.string.chart_star_yuntuo,
        "运喜" to R.string.chart_star_yunxi,
        "运羊" to R.string.chart_star_yunyang,
        "运钺" to R.string.chart_star_yunyue,
        "灾煞" to R.string.chart_star_zhaisha,
        "指背" to R.string.chart_star_zhibei,
        "奏书" to R.string.chart_star_zhoushu,
        "紫微" to R.string.chart_star_elrevanMaj,
        "左辅" to R.string.chart_star_zuofuMin,
    )

    /**
     * Palace names. Three spellings, "仆役", "奴仆" and "交友", all resolve to chart_pal_friendsPalace,
     * so whichever of them the chart data uses gives the same text. Only "命宫" and "身宫" carry the
     * "宫" suffix; every other key is the bare name, so a lookup of "兄弟宫" returns null while "兄弟"
     * resolves.
     */
    val PALACE_ZH_TO_RES: Map<String, Int> = mapOf(
        "命宫" to R.string.chart_pal_soulPalace,
        "身宫" to R.string.chart_pal_bodyPalace,
        "兄弟" to R.string.chart_pal_siblingsPalace,
        "夫妻" to R.string.chart_pal_spousePalace,
        "子女" to R.string.chart_pal_childrenPalace,
        "财帛" to R.string.chart_pal_wealthPalace,
        "疾厄" to R.string.chart_pal_healthPalace,
        "迁移" to R.string.chart_pal_surfacePalace,
        "仆役" to R.string.chart_pal_friendsPalace,
        "官禄" to R.string.chart_pal_careerPalace,
        "田宅" to R.string.chart_pal_propertyPalace,
        "福德" to R.string.chart_pal_spiritPalace,
        "父母" to R.string.chart_pal_parentsPalace,
        "来因" to R.string.chart_pal_originalPalace,
        "奴仆" to R.string.chart_pal_friendsPalace,
        "交友" to R.string.chart_pal_friendsPalace,
    )

    /**
     * Brightness levels, keyed both by single simplified characters and by lowercase pinyin. Each
     * pinyin key points to the same id as its character, so "庙" and "miao" both give
     * chart_bright_miao. The lookup is case-sensitive, so "Miao" returns null.
     */
    val BRIGHT_TO_RES: Map<String, Int> = mapOf(
        "庙" to R.string.chart_bright_miao,
        "旺" to R.string.chart_bright_wang,
        "得" to R.string.chart_bright_de,
        "利" to R.string.chart_bright_li,
        "平" to R.string.chart_bright_ping,
        "不" to R.string.chart_bright_bu,
        "陷" to R.string.chart_bright_xian,
        "miao" to R.string.chart_bright_miao,
        "wang" to R.string.chart_bright_wang,
        "de" to R.string.chart_bright_de,
        "li" to R.string.chart_bright_li,
        "ping" to R.string.chart_bright_ping,
        "bu" to R.string.chart_bright_bu,
        "xian" to R.string.chart_bright_xian,
    )

    /**
     * Transformation markers, keyed either by a single character or by camel-case names such as
     * "sihuaLu", and both spellings of one marker share an id. Only these eight exact strings
     * match: "禄" resolves, but "化禄" or "sihualu" returns null.
     */
    val MUT_TO_RES: Map<String, Int> = mapOf(
        "禄" to R.string.chart_mutagen_sihuaLu,
        "权" to R.string.chart_mutagen_sihuaQuan,
        "科" to R.string.chart_mutagen_sihuaKe,
        "忌" to R.string.chart_mutagen_sihuaJi,
        "sihuaLu" to R.string.chart_mutagen_sihuaLu,
        "sihuaQuan" to R.string.chart_mutagen_sihuaQuan,
        "sihuaKe" to R.string.chart_mutagen_sihuaKe,
        "sihuaJi" to R.string.chart_mutagen_sihuaJi,
    )

    /** 宮位方位字樣 → 方位字串資源 id。 */
    val DIR_ZH_TO_RES: Map<String, Int> = mapOf(
        "正北" to R.string.chart_dir_n,
        "东北偏北" to R.string.chart_dir_nne,
        "东北偏东" to R.string.chart_dir_ene,
        "正东" to R.string.chart_dir_e,
        "东南偏东" to R.string.chart_dir_ese,
        "东南偏南" to R.string.chart_dir_sse,
        "正南" to R.string.chart_dir_s,
        "西南偏南" to R.string.chart_dir_ssw,
        "西南偏西" to R.string.chart_dir_wsw,
        "正西" to R.string.chart_dir_w,
        "西北偏西" to R.string.chart_dir_wnw,
        "西北偏北" to R.string.chart_dir_nnw,
    )

    /**
     * The ten heavenly stems, each keyed by one character with its own id.
     */
    val HEAVENLY_STEM_TO_RES: Map<String, Int> = mapOf(
        "甲" to R.string.chart_hs_jia,
        "乙" to R.string.chart_hs_yi,
        "丙" to R.string.chart_hs_bing,
        "丁" to R.string.chart_hs_ding,
        "戊" to R.string.chart_hs_wu_hs,
        "己" to R.string.chart_hs_ji,
        "庚" to R.string.chart_hs_geng,
        "辛" to R.string.chart_hs_xin,
        "壬" to R.string.chart_hs_ren,
        "癸" to R.string.chart_hs_gui,
    )

    /**
     * The twelve earthly branches, each keyed by one character. "午" maps to chart_eb_wu_mid, an id
     * separate from chart_hs_wu_hs used by the stem "戊", so the two are never given the same text.
     */
    val EARTHLY_BRANCH_TO_RES: Map<String, Int> = mapOf(
        "子" to R.string.chart_eb_zi,
        "丑" to R.string.chart_eb_chou,
        "寅" to R.string.chart_eb_yin,
        "卯" to R.string.chart_eb_mao,
        "辰" to R.string.chart_eb_chen,
        "巳" to R.string.chart_eb_si,
        "午" to R.string.chart_eb_wu_mid,
        "未" to R.string.chart_eb_wei,
        "申" to R.string.chart_eb_shen,
        "酉" to R.string.chart_eb_you,
        "戌" to R.string.chart_eb_xu,
        "亥" to R.string.chart_eb_hai,
    )
}
