/*
 * Turns canonical Chinese birth-place names into display labels, and returns them unchanged unless
 * the app prefers English. Country names resolve only through a fixed table and otherwise stay in
 * Chinese. City names try a fixed table first, then fall back to ICU transliteration into ASCII
 * Latin with each word capitalized. The transliterator is built on the first fallback and cached
 * in a shared field for later calls. Each path returns a string, using the input itself when
 * lookup, creation or transliteration fails or yields nothing.
 */
package com.elrevan.data

import android.content.Context
import android.icu.text.Transliterator
import com.elrevan.AppLang

object BirthPlaceEnglishUi {

    /**
     * Keys must match the canonical Chinese text exactly, so a variant spelling or stray
     * whitespace misses and the caller gets the raw input back. Several keys share one English
     * label, such as the two forms given for each region.
     */
    private val FIXED_COUNTRY_EN: Map<String, String> = mapOf(
        "中国" to "China",
        "中国香港" to "Hong Kong SAR",
        "中国台湾" to "Taiwan, China",
        "中国澳门" to "Macao SAR",
        "香港地区" to "Hong Kong SAR",
        "台湾地区" to "Taiwan, China",
        "日本" to "Japan",
        "韩国" to "South Korea",
        "印度" to "India",
        "新加坡" to "Singapore",
        "马来西亚" to "Malaysia",
        "泰国" to "Thailand",
        "越南" to "Vietnam",
        "印度尼西亚" to "Indonesia",
        "菲律宾" to "Philippines",
        "文莱" to "Brunei",
        "美国" to "United States",
        "加拿大" to "Canada",
        "巴西" to "Brazil",
        "英国" to "United Kingdom",
        "法国" to "France",
        "德国" to "Germany",
        "意大利" to "Italy",
        "西班牙" to "Spain",
        "荷兰" to "Netherlands",
        "瑞士" to "Switzerland",
        "比利时" to "Belgium",
        "澳大利亚" to "Australia",
    )

    /** 常用规范中文城市名 → 英文（未命中则用罗马化兜底）。 */
    private val FIXED_CITY_EN: Map<String, String> = mapOf(
        "香港" to "Hong Kong",
        "澳门" to "Macau",
        "台北" to "Taipei",
        "新北" to "New Taipei",
        "桃园" to "Taoyuan",
        "台中" to "Taichung",
        "台南" to "Tainan",
        "高雄" to "Kaohsiung",
        "新竹市" to "Hsinchu",
        "嘉义市" to "Chiayi",
        "基隆" to "Keelung",
        "宜兰" to "Yilan County",
        "花莲" to "Hualien County",
        "台东" to "Taitung County",
        "屏东" to "Pingtung County",
        "彰化" to "Changhua County",
        "苗栗" to "Miaoli County",
        "南投" to "Nantou County",
        "云林" to "Yunlin County",
        "澎湖" to "Penghu",
        "金门" to "Kinmen",
        "东京" to "Tokyo",
        "大阪" to "Osaka",
        "京都" to "Kyoto",
        "横滨" to "Yokohama",
        "名古屋" to "Nagoya",
        "札幌" to "Sapporo",
        "福冈" to "Fukuoka",
        "仙台" to "Sendai",
        "广岛" to "Hiroshima",
        "神户" to "Kobe",
        "埼玉" to "Saitama",
        "千叶" to "Chiba",
        "那霸" to "Naha",
        "首尔" to "Seoul",
        "釜山" to "Busan",
        "仁川" to "Incheon",
        "大邱" to "Daegu",
        "大田" to "Daejeon",
        "光州" to "Gwangju",
        "蔚山" to "Ulsan",
        "水原" to "Suwon",
        "济州" to "Jeju",
        "新加坡" to "Singapore",
        "吉隆坡" to "Kuala Lumpur",
        "槟城" to "Penang",
        "新山" to "Johor Bahru",
        "怡保" to "Ipoh",
        "古晋" to "Kuching",
        "亚庇" to "Kota Kinabalu",
        "曼谷" to "Bangkok",
        "清迈" to "Chiang Mai",
        "普吉" to "Phuket",
        "芭提雅" to "Pattaya",
        "合艾" to "Hat Yai",
        "河内" to "Hanoi",
        "胡志明市" to "Ho Chi Minh City",
        "岘港" to "Da Nang",
        "芹苴" to "Can Tho",
        "海防" to "Haiphong",
        "雅加达" to "Jakarta",
        "泗水" to "Surabaya",
        "万隆" to "Bandung",
        "棉兰" to "Medan",
        "登巴萨" to "Denpasar",
        "望加锡" to "Makassar",
        "巴厘巴板" to "Balikpapan",
        "巴布亚贾亚普拉" to "Jayapura",
        "马尼拉" to "Manila",
        "宿务" to "Cebu",
        "达沃" to "Davao",
        "奎松" to "Quezon City",
        "碧瑶" to "Baguio",
        "马卡蒂" to "Makati",
        "斯里巴加湾" to "Bandar Seri Begawan",
        "新德里" to "New Delhi",
        "孟买" to "Mumbai",
        "班加罗尔" to "Bengaluru",
        "加尔各答" to "Kolkata",
        "金奈" to "Chennai",
        "海得拉巴" to "Hyderabad",
        "艾哈迈达巴德" to "Ahmedabad",
        "浦那" to "Pune",
        "斋浦尔" to "Jaipur",
        "勒克瑙" to "Lucknow",
        "苏拉特" to "Surat",
        "昌迪加尔" to "Chandigarh",
        "纽约" to "New York",
        "洛杉矶" to "Los Angeles",
        "旧金山" to "San Francisco",
        "芝加哥" to "Chicago",
        "休斯顿" to "Houston",
        "西雅图" to "Seattle",
        "波士顿" to "Boston",
        "华盛顿" to "Washington, D.C.",
        "迈阿密" to "Miami",
        "亚特兰大" to "Atlanta",
        "达拉斯" to "Dallas",
        "丹佛" to "Denver",
        "菲尼克斯" to "Phoenix",
        "多伦多" to "Toronto",
        "温哥华" to "Vancouver",
        "蒙特利尔" to "Montreal",
        "渥太华" to "Ottawa",
        "卡尔加里" to "Calgary",
        "圣保罗" to "São Paulo",
        "里约热内卢" to "Rio de Janeiro",
        "巴西利亚" to "Brasília",
        "萨尔瓦多" to "Salvador",
        "福塔莱萨" to "Fortaleza",
        "贝洛奥里藏特" to "Belo Horizonte",
        "马瑙斯" to "Manaus",
        "库里蒂巴" to "Curitiba",
        "累西腓" to "Recife",
        "阿雷格里港" to "Porto Alegre",
        "弗洛里亚诺波利斯" to "Florianópolis",
        "伦敦" to "London",
        "曼彻斯特" to "Manchester",
        "伯明翰" to "Birmingham",
        "利物浦" to "Liverpool",
        "利兹" to "Leeds",
        "爱丁堡" to "Edinburgh",
        "格拉斯哥" to "Glasgow",
        "南安普顿" to "Southampton",
        "加的夫" to "Cardiff",
        "巴黎" to "Paris",
        "里昂" to "Lyon",
        "马赛" to "Marseille",
        "尼斯" to "Nice",
        "图卢兹" to "Toulouse",
        "波尔多" to "Bordeaux",
        "斯特拉斯堡" to "Strasbourg",
        "柏林" to "Berlin",
        "慕尼黑" to "Munich",
        "汉堡" to "Hamburg",
        "法兰克福" to "Frankfurt",
        "科隆" to "Cologne",
        "斯图加特" to "Stuttgart",
        "杜塞尔多夫" to "Düsseldorf",
        "莱比锡" to "Leipzig",
        "罗马" to "Rome",
        "米兰" to "Milan",
        "那不勒斯" to "Naples",
        "都灵" to "Turin",
        "佛罗伦萨" to "Florence",
        "威尼斯" to "Venice",
        "马德里" to "Madrid",
        "巴塞罗那" to "Barcelona",
        "瓦伦西亚" to "Valencia",
        "塞维利亚" to "Seville",
        "毕尔巴鄂" to "Bilbao",
        "阿姆斯特丹" to "Amsterdam",
        "鹿特丹" to "Rotterdam",
        "海牙" to "The Hague",
        "埃因霍温" to "Eindhoven",
        "苏黎世" to "Zurich",
        "日内瓦" to "Geneva",
        "布鲁塞尔" to "Brussels",
        "悉尼" to "Sydney",
        "墨尔本" to "Melbourne",
        "珀斯" to "Perth",
        "布里斯班" to "Brisbane",
        "阿德莱德" to "Adelaide",
        "堪培拉" to "Canberra",
        "达尔文" to "Darwin",
    )

    /**
     * Null means the transliterator is not yet built or its creation threw. A failed creation
     * stores null again, so the next fallback call tries to create it once more.
     */
    private var hanToLatinAscii: android.icu.text.Transliterator? = null

    /**
     * The preference is read on every label call, so a language change applies from the next
     * lookup onward.
     */
    fun useEnglishLabels(context: Context): Boolean = AppLang.isEnglishPreferred(context)

    /**
     * 城市英文展示：优先 [FIXED_CITY_EN]；否则 ICU 汉字 → Unicode Latin → Latin-Ascii 粗略罗马化，避免整段中文。
     */
    fun cityLabel(context: Context, zhCanonical: String): String {
        // When English is not preferred, the Chinese name is returned untouched and no table or
        // transliteration work happens.
        if (!useEnglishLabels(context)) return zhCanonical
        FIXED_CITY_EN[zhCanonical]?.let { return it }
        // Reached only when the city table has no entry, for example a smaller Chinese city.
        return cityLabelFallbackLatinInner(zhCanonical)
    }

    private fun cityLabelFallbackLatinInner(zh: String): String {
        // When called from cityLabel this lookup has already missed, so here it never changes the
        // result.
        FIXED_CITY_EN[zh]?.let { return it }
        var t = hanToLatinAscii
        if (t == null) {
            t = try {
                // This is a compound ICU rule. Any-Latin turns Han and other scripts into Latin
                // letters that may carry diacritics, and Latin-Ascii then folds those letters to
                // plain ASCII.
                android.icu.text.Transliterator.getInstance("Any-Latin; Latin-Ascii")
            } catch (_: Exception) {
                null
            }
            hanToLatinAscii = t
        }
        // If no transliterator could be created, the Chinese name is shown as is rather than an
        // empty or partial label.
        val tr = t ?: return zh
        return try {
            // Trimming and turning every whitespace run into one space means the split below
            // yields words with no empty pieces in between.
            val collapsed = tr.transliterate(zh).trim().lowercase()
                .replace(Regex("\\s+"), " ")
            // Nothing left after romanization: keep the original name
            if (collapsed.isEmpty()) return zh
            collapsed
                .split(' ')
                .joinToString(" ") { w ->
                    if (w.isEmpty()) {
                        w
                    } else {
                        val c0 = w[0]
                        // Only a leading letter is title-cased, so the word "bei" becomes "Bei"
                        // while a word starting with a digit or punctuation keeps its first
                        // character. The rest of each word stays lowercase from the earlier step.
                        val cap = if (c0.isLetter()) c0.titlecase() else c0.toString()
                        cap + w.substring(1)
                    }
                }
        } catch (_: Exception) {
            // Any exception thrown during transliteration or formatting shows the original Chinese
            // name instead.
            zh
        }
    }

    fun countryLabel(context: Context, zhCanonical: String): String {
        if (!useEnglishLabels(context)) return zhCanonical
        // Countries get no romanization fallback: "日本" becomes "Japan", but a name missing from
        // the table stays in Chinese even in English mode.
        return FIXED_COUNTRY_EN[zhCanonical] ?: zhCanonical
    }
}
