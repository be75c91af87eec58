/*
 * Holds a fixed in-memory table of countries or regions, each with a default IANA time zone, a
 * default standard meridian and a list of cities with geographic longitudes, and answers lookups
 * against it by display name. Each lookup that takes a country name first passes it through the
 * legacy-name migration. The two country-plus-city lookups also replace null or blank input with
 * the defaults and move old 中国 entries for Hong Kong, Taiwan and Macau cities to their own
 * regions. All lookups scan REGIONS linearly with exact name matches, so the order of REGIONS
 * decides list order, index positions and the fallback region. Nothing is mutated after
 * initialization.
 */
package com.elrevan.data

/**
 * 地点与经度数据。
 * 显示名、时区 ID 与真太阳时用的标准经度分离存储；同一时区下不同城市可配不同经度。
 */
object BirthPlace {
    /**
     * Fallback country used when a caller passes null or blank. getDefaultCountryIndex searches
     * REGIONS for this exact name, and normalizeCountryCityForLookup compares against it to decide
     * whether the Hong Kong, Taiwan and Macau redirection applies, so renaming the 中国 region
     * without changing this constant affects both.
     */
    const val DEFAULT_COUNTRY = "中国"
    /**
     * Fallback city paired with the default country. With both arguments null or blank the lookups
     * resolve (中国, 北京), which gives longitude 116.4 and (Asia/Shanghai, 120.0).
     */
    const val DEFAULT_CITY = "北京"

    /**
     * @param timezone IANA 时区 ID；为 null 时用所属 [Region.timezone]。
     * @param standardLongitude 真太阳时用的标准子午线；为 null 时用所属 [Region.standardLongitude]。
     */
    data class City(
        val name: String,
        val longitude: Double,
        val timezone: String? = null,
        val standardLongitude: Double? = null,
    )

    /** @param standardLongitude 该地区默认的标准经度（用于真太阳时）。 */
    data class Region(
        val country: String,
        val timezone: String,
        val standardLongitude: Double,
        val cities: List<City>,
    )

    /**
     * Region order matters: getCountryList returns countries in this order, getCitiesByCountry
     * falls back to the first entry for an unknown country, and getDefaultCountryIndex reports the
     * position of 中国. Longitudes are decimal degrees, east positive and west negative. Standard
     * longitudes follow 15 degrees per hour of UTC offset, e.g. 120.0 for UTC+8, 82.5 for UTC+5:30
     * and -75.0 for UTC-5. City lookups use find, which returns the first name match, so a name
     * repeated within one region would leave the later entry unreachable.
     */
    private val REGIONS = listOf(
        Region("中国", "Asia/Shanghai", 120.0, listOf(
            City("北京", 116.4), City("上海", 121.5), City("天津", 117.2), City("重庆", 106.6),
            City("广州", 113.3), City("深圳", 114.1), City("成都", 104.1), City("杭州", 120.2),
            City("南京", 118.8), City("武汉", 114.3), City("西安", 108.9), City("郑州", 113.7),
            City("济南", 117.0), City("青岛", 120.4), City("沈阳", 123.4), City("大连", 121.6),
            City("哈尔滨", 126.6), City("长春", 125.3), City("长沙", 112.9), City("福州", 119.3),
            City("厦门", 118.1), City("合肥", 117.2), City("南昌", 115.9), City("石家庄", 114.5),
            City("太原", 112.5), City("昆明", 102.7), City("贵阳", 106.7), City("南宁", 108.4),
            City("海口", 110.3), City("兰州", 103.8), City("西宁", 101.8), City("银川", 106.3),
            City("呼和浩特", 111.7), City("乌鲁木齐", 87.6), City("拉萨", 91.1),
            City("衢州", 118.87), City("温州", 120.7), City("宁波", 121.55), City("绍兴", 120.58),
            City("嘉兴", 120.75), City("金华", 119.65), City("台州", 121.43), City("丽水", 119.92),
            City("湖州", 120.09), City("舟山", 122.21),
            City("苏州", 120.6), City("无锡", 120.3), City("常州", 119.97), City("南通", 120.86),
            City("扬州", 119.42), City("徐州", 117.18), City("镇江", 119.43), City("盐城", 120.16),
            City("泰州", 119.92), City("连云港", 119.22),
            City("珠海", 113.58), City("东莞", 113.75), City("佛山", 113.12), City("中山", 113.38),
            City("惠州", 114.42), City("江门", 113.08),
            City("洛阳", 112.45), City("开封", 114.35), City("南阳", 112.53),
            City("烟台", 121.45), City("威海", 122.12), City("潍坊", 119.16), City("淄博", 118.05),
            City("临沂", 118.35), City("聊城", 115.98), City("德州", 116.36), City("泰安", 117.08),
            City("济宁", 116.59), City("菏泽", 115.48), City("枣庄", 117.32),
            City("东营", 118.67), City("日照", 119.53), City("滨州", 118.02),
            City("唐山", 118.18), City("保定", 115.47), City("邯郸", 114.54),
            City("秦皇岛", 119.6), City("包头", 109.84),
            City("桂林", 110.28), City("柳州", 109.43), City("三亚", 109.51),
            City("绵阳", 104.68), City("遵义", 106.93), City("芜湖", 118.38), City("蚌埠", 117.39),
            City("安庆", 117.04), City("赣州", 114.94), City("九江", 116.0),
            City("宜昌", 111.29), City("襄阳", 112.12), City("株洲", 113.13), City("湘潭", 112.94),
            City("衡阳", 112.61), City("岳阳", 113.13), City("常德", 111.68),
            City("泉州", 118.67), City("漳州", 117.65), City("龙岩", 117.03),
            City("邢台", 114.5), City("张家口", 114.88), City("承德", 117.96), City("沧州", 116.84), City("廊坊", 116.68), City("衡水", 115.67),
            City("大同", 113.3), City("阳泉", 113.58), City("长治", 113.12), City("晋城", 112.85), City("朔州", 112.43), City("晋中", 112.75), City("运城", 111.0), City("忻州", 112.73), City("临汾", 111.52), City("吕梁", 111.13),
            City("乌海", 106.82), City("赤峰", 118.89), City("通辽", 122.26), City("鄂尔多斯", 109.78), City("呼伦贝尔", 119.77), City("巴彦淖尔", 107.42), City("乌兰察布", 113.13),
            City("鞍山", 122.99), City("抚顺", 123.96), City("本溪", 123.77), City("丹东", 124.36), City("锦州", 121.13), City("营口", 122.23), City("阜新", 121.67), City("辽阳", 123.24), City("盘锦", 122.07), City("铁岭", 123.84), City("朝阳", 120.45), City("葫芦岛", 120.84),
            City("吉林", 126.55), City("四平", 124.37), City("辽源", 125.14), City("通化", 125.94), City("白山", 126.43), City("松原", 124.82), City("白城", 122.84),
            City("齐齐哈尔", 123.92), City("鸡西", 130.97), City("鹤岗", 130.3), City("双鸭山", 131.14), City("大庆", 125.1), City("伊春", 128.9), City("佳木斯", 130.32), City("七台河", 131.0), City("牡丹江", 129.63), City("黑河", 127.53), City("绥化", 126.97),
            City("淮安", 119.02), City("宿迁", 118.28), City("淮南", 117.0), City("马鞍山", 118.51), City("淮北", 116.79), City("铜陵", 117.81), City("黄山", 118.34),
            City("滁州", 118.32), City("阜阳", 115.82), City("宿州", 116.96), City("六安", 116.51), City("亳州", 115.78), City("池州", 117.49), City("宣城", 118.76),
            City("三明", 117.64), City("莆田", 119.0), City("南平", 118.18), City("宁德", 119.55),
            City("景德镇", 117.18), City("萍乡", 113.85), City("新余", 114.92), City("鹰潭", 117.07), City("上饶", 117.94),
            City("宜春", 114.42), City("吉安", 114.99), City("平顶山", 113.19), City("安阳", 114.39), City("鹤壁", 114.3), City("新乡", 113.93), City("焦作", 113.25), City("濮阳", 115.03), City("许昌", 113.85), City("漯河", 114.02), City("三门峡", 111.2), City("商丘", 115.66), City("周口", 114.65), City("驻马店", 114.02),
            City("黄石", 115.04), City("十堰", 110.8), City("荆州", 112.24), City("荆门", 112.2), City("孝感", 113.92), City("黄冈", 114.87), City("咸宁", 114.32), City("随州", 113.38), City("恩施", 109.49),
            City("邵阳", 111.47), City("张家界", 110.48), City("益阳", 112.36), City("郴州", 113.02), City("永州", 111.61), City("怀化", 109.98), City("娄底", 111.99),
            City("汕头", 116.69), City("韶关", 113.6), City("湛江", 110.36), City("肇庆", 112.47), City("茂名", 110.93), City("梅州", 116.12), City("汕尾", 115.36), City("河源", 114.7), City("阳江", 111.98), City("清远", 113.06), City("潮州", 116.63), City("揭阳", 116.36), City("云浮", 112.04),
            City("梧州", 111.28), City("北海", 109.12), City("防城港", 108.35), City("钦州", 108.65), City("贵港", 109.6), City("玉林", 110.18), City("百色", 106.62), City("贺州", 111.55), City("河池", 108.09), City("来宾", 109.22), City("崇左", 107.37),
            City("三沙", 112.34), City("儋州", 109.58),
            City("自贡", 104.77), City("攀枝花", 101.72), City("泸州", 105.44), City("德阳", 104.4), City("广元", 105.83), City("遂宁", 105.57), City("内江", 105.07), City("乐山", 103.77), City("南充", 106.08), City("眉山", 103.83), City("宜宾", 104.63), City("广安", 106.63), City("达州", 107.5), City("雅安", 103.0), City("巴中", 106.75), City("资阳", 104.65), City("阿坝", 102.22), City("甘孜", 101.96), City("凉山", 102.26),
            City("六盘水", 104.83), City("安顺", 105.95), City("毕节", 105.29), City("铜仁", 109.18), City("黔东南", 107.98), City("黔南", 107.52), City("黔西南", 104.9),
            City("曲靖", 103.8), City("玉溪", 102.55), City("保山", 99.17), City("昭通", 103.72), City("丽江", 100.23), City("普洱", 100.97), City("临沧", 100.09), City("楚雄", 101.55), City("红河", 103.38), City("文山", 104.22), City("西双版纳", 100.8), City("大理", 100.23), City("德宏", 98.58), City("怒江", 98.85), City("迪庆", 99.71),
            City("昌都", 97.18), City("山南", 91.77), City("日喀则", 88.89), City("那曲", 92.05), City("阿里", 80.11), City("林芝", 94.36),
            City("铜川", 108.95), City("宝鸡", 107.15), City("咸阳", 108.71), City("渭南", 109.5), City("延安", 109.49), City("汉中", 107.02), City("榆林", 109.73), City("安康", 109.03), City("商洛", 109.93),
            City("嘉峪关", 98.29), City("金昌", 102.19), City("白银", 104.17), City("天水", 105.72), City("武威", 102.64), City("张掖", 100.45), City("平凉", 106.68), City("酒泉", 98.51), City("庆阳", 107.64), City("定西", 104.63), City("陇南", 104.93), City("临夏", 103.21), City("甘南", 102.91),
            City("海东", 102.1), City("海北", 100.9), City("黄南", 102.02), City("海南州", 100.62), City("果洛", 100.24), City("玉树", 97.01), City("海西", 97.37),
            City("石嘴山", 106.38), City("吴忠", 106.2), City("固原", 106.28), City("中卫", 105.2),
            City("克拉玛依", 84.87), City("吐鲁番", 89.19), City("哈密", 93.52), City("昌吉", 87.3), City("博尔塔拉", 82.07), City("巴音郭楞", 86.15), City("阿克苏", 80.27), City("克孜勒苏", 76.17), City("喀什", 75.99), City("和田", 79.92), City("伊犁", 81.32), City("塔城", 82.99), City("阿勒泰", 88.14),
        )),
        Region("中国香港", "Asia/Hong_Kong", 114.0, listOf(City("香港", 114.2))),
        Region("中国台湾", "Asia/Taipei", 120.0, listOf(
            City("台北", 121.5), City("新北", 121.46), City("桃园", 121.3), City("台中", 120.68), City("台南", 120.2), City("高雄", 120.31),
            City("新竹市", 120.97), City("嘉义市", 120.45), City("基隆", 121.75), City("宜兰", 121.75), City("花莲", 121.6), City("台东", 121.15),
            City("屏东", 120.48), City("彰化", 120.54), City("苗栗", 120.82), City("南投", 120.68), City("云林", 120.53), City("澎湖", 119.58), City("金门", 118.32),
        )),
        Region("中国澳门", "Asia/Macau", 113.5, listOf(City("澳门", 113.54))),
        Region("日本", "Asia/Tokyo", 135.0, listOf(
            City("东京", 139.69), City("大阪", 135.5), City("京都", 135.77), City("横滨", 139.64),
            City("名古屋", 136.91), City("札幌", 141.35), City("福冈", 130.4), City("仙台", 140.87),
            City("广岛", 132.46), City("神户", 135.2), City("埼玉", 139.65), City("千叶", 140.12),
            City("那霸", 127.68),
        )),
        Region("韩国", "Asia/Seoul", 127.0, listOf(
            City("首尔", 126.98), City("釜山", 129.08), City("仁川", 126.63),
            City("大邱", 128.6), City("大田", 127.39), City("光州", 126.85),
            City("蔚山", 129.31), City("水原", 127.03), City("济州", 126.53),
        )),
        Region("印度", "Asia/Kolkata", 82.5, listOf(
            City("新德里", 77.21), City("孟买", 72.88), City("班加罗尔", 77.59), City("加尔各答", 88.36),
            City("金奈", 80.27), City("海得拉巴", 78.47), City("艾哈迈达巴德", 72.57),
            City("浦那", 73.86), City("斋浦尔", 75.79), City("勒克瑙", 80.95),
            City("苏拉特", 72.83), City("昌迪加尔", 76.78),
        )),
        Region("新加坡", "Asia/Singapore", 105.0, listOf(City("新加坡", 103.85))),
        Region("马来西亚", "Asia/Kuala_Lumpur", 105.0, listOf(
            City("吉隆坡", 101.69), City("槟城", 100.33), City("新山", 103.76), City("怡保", 101.09),
            City("古晋", 110.33, timezone = "Asia/Kuching", standardLongitude = 105.0),
            City("亚庇", 116.07, timezone = "Asia/Kuching", standardLongitude = 105.0),
        )),
        Region("泰国", "Asia/Bangkok", 105.0, listOf(
            City("曼谷", 100.5), City("清迈", 98.99), City("普吉", 98.39), City("芭提雅", 100.88), City("合艾", 100.48),
        )),
        Region("越南", "Asia/Ho_Chi_Minh", 105.0, listOf(
            City("河内", 105.83), City("胡志明市", 106.63), City("岘港", 108.22), City("芹苴", 105.78), City("海防", 106.68),
        )),
        Region("印度尼西亚", "Asia/Jakarta", 105.0, listOf(
            City("雅加达", 106.85), City("泗水", 112.75), City("万隆", 107.62), City("棉兰", 98.67),
            City("登巴萨", 115.22, timezone = "Asia/Makassar", standardLongitude = 120.0),
            City("望加锡", 119.42, timezone = "Asia/Makassar", standardLongitude = 120.0),
            City("巴厘巴板", 116.83, timezone = "Asia/Makassar", standardLongitude = 120.0),
            City("巴布亚贾亚普拉", 140.77, timezone = "Asia/Jayapura", standardLongitude = 135.0),
        )),
        Region("菲律宾", "Asia/Manila", 120.0, listOf(
            City("马尼拉", 121.04), City("宿务", 123.9), City("达沃", 125.61),
            City("奎松", 121.05), City("碧瑶", 120.59), City("马卡蒂", 121.03),
        )),
        Region("文莱", "Asia/Brunei", 112.5, listOf(City("斯里巴加湾", 114.95))),
        Region("美国", "America/New_York", -75.0, listOf(
            City("纽约", -74.01, timezone = "America/New_York", standardLongitude = -75.0),
            City("洛杉矶", -118.24, timezone = "America/Los_Angeles", standardLongitude = -120.0),
            City("旧金山", -122.42, timezone = "America/Los_Angeles", standardLongitude = -120.0),
            City("芝加哥", -87.63, timezone = "America/Chicago", standardLongitude = -90.0),
            City("休斯顿", -95.37, timezone = "America/Chicago", standardLongitude = -90.0),
            City("西雅图", -122.33, timezone = "America/Los_Angeles", standardLongitude = -120.0),
            City("波士顿", -71.06, timezone = "America/New_York", standardLongitude = -75.0),
            City("华盛顿", -77.04, timezone = "America/New_York", standardLongitude = -75.0),
            City("迈阿密", -80.19, timezone = "America/New_York", standardLongitude = -75.0),
            City("亚特兰大", -84.39, timezone = "America/New_York", standardLongitude = -75.0),
            City("达拉斯", -96.8, timezone = "America/Chicago", standardLongitude = -90.0),
            City("丹佛", -104.99, timezone = "America/Denver", standardLongitude = -105.0),
            City("菲尼克斯", -112.07, timezone = "America/Phoenix", standardLongitude = -105.0),
        )),
        Region("加拿大", "America/Toronto", -75.0, listOf(
            City("多伦多", -79.38, timezone = "America/Toronto", standardLongitude = -75.0),
            City("温哥华", -123.12, timezone = "America/Vancouver", standardLongitude = -120.0),
            City("蒙特利尔", -73.57, timezone = "America/Toronto", standardLongitude = -75.0),
            City("渥太华", -75.7, timezone = "America/Toronto", standardLongitude = -75.0),
            City("卡尔加里", -114.07, timezone = "America/Edmonton", standardLongitude = -105.0),
        )),
        Region("巴西", "America/Sao_Paulo", -45.0, listOf(
            City("圣保罗", -46.63),
            City("里约热内卢", -43.17),
            City("巴西利亚", -47.93),
            City("萨尔瓦多", -38.5),
            City("福塔莱萨", -38.52),
            City("贝洛奥里藏特", -43.94),
            City("马瑙斯", -60.02, timezone = "America/Manaus", standardLongitude = -60.0),
            City("库里蒂巴", -49.27),
            City("累西腓", -34.9),
            City("阿雷格里港", -51.23),
            City("弗洛里亚诺波利斯", -48.55),
        )),
        Region("英国", "Europe/London", 0.0, listOf(
            City("伦敦", -0.13),
            City("曼彻斯特", -2.24),
            City("伯明翰", -1.9),
            City("利物浦", -2.97),
            City("利兹", -1.55),
            City("爱丁堡", -3.19),
            City("格拉斯哥", -4.25),
            City("南安普顿", -1.4),
            City("加的夫", -3.17),
        )),
        Region("法国", "Europe/Paris", 15.0, listOf(
            City("巴黎", 2.35), City("里昂", 4.85), City("马赛", 5.37), City("尼斯", 7.27),
            City("图卢兹", 1.44), City("波尔多", -0.58), City("斯特拉斯堡", 7.75),
        )),
        Region("德国", "Europe/Berlin", 15.0, listOf(
            City("柏林", 13.4), City("慕尼黑", 11.58), City("汉堡", 10.02), City("法兰克福", 8.68),
            City("科隆", 6.96), City("斯图加特", 9.18), City("杜塞尔多夫", 6.78), City("莱比锡", 12.37),
        )),
        Region("意大利", "Europe/Rome", 15.0, listOf(
            City("罗马", 12.49), City("米兰", 9.19), City("那不勒斯", 14.27), City("都灵", 7.69),
            City("佛罗伦萨", 11.26), City("威尼斯", 12.34),
        )),
        Region("西班牙", "Europe/Madrid", 15.0, listOf(
            City("马德里", -3.7), City("巴塞罗那", 2.17), City("瓦伦西亚", -0.38),
            City("塞维利亚", -5.98), City("毕尔巴鄂", -2.93),
        )),
        Region("荷兰", "Europe/Amsterdam", 15.0, listOf(
            City("阿姆斯特丹", 4.9), City("鹿特丹", 4.48), City("海牙", 4.31), City("埃因霍温", 5.49),
        )),
        Region("瑞士", "Europe/Zurich", 15.0, listOf(
            City("苏黎世", 8.54), City("日内瓦", 6.14),
        )),
        Region("比利时", "Europe/Brussels", 15.0, listOf(City("布鲁塞尔", 4.35))),
        Region("澳大利亚", "Australia/Sydney", 150.0, listOf(
            City("悉尼", 151.21, timezone = "Australia/Sydney", standardLongitude = 150.0),
            City("墨尔本", 145.0, timezone = "Australia/Melbourne", standardLongitude = 150.0),
            City("珀斯", 115.86, timezone = "Australia/Perth", standardLongitude = 120.0),
            City("布里斯班", 153.03, timezone = "Australia/Brisbane", standardLongitude = 150.0),
            City("阿德莱德", 138.6, timezone = "Australia/Adelaide", standardLongitude = 142.5),
            City("堪培拉", 149.13, timezone = "Australia/Sydney", standardLongitude = 150.0),
            City("达尔文", 130.85, timezone = "Australia/Darwin", standardLongitude = 142.5),
        )),
    )

    /**
     * Names that old data stored under 中国 but which now live in the 中国台湾 region. This set mirrors
     * that region's city list, so if a Taiwan city is added there but not here, a legacy (中国,
     * name) pair stays under 中国 and its longitude lookup returns null.
     */
    private val LEGACY_TW_CITY_NAMES = setOf(
        "台北", "新北", "桃园", "台中", "台南", "高雄", "新竹市", "嘉义市", "基隆", "宜兰", "花莲",
        "台东", "屏东", "彰化", "苗栗", "南投", "云林", "澎湖", "金门",
    )

    /**
     * Maps retired region names to the current ones. Any other string, including an unknown name,
     * passes through unchanged, so the caller gets a not-found or fallback result further on
     * rather than an error.
     */
    private fun migrateLegacyRegionCountry(country: String): String = when (country) {
        "香港地区" -> "中国香港"
        "台湾地区" -> "中国台湾"
        else -> country
    }

    /** 旧数据里「中国」下的港澳台城市，查找前归到各自的独立地区。 */
    private fun normalizeCountryCityForLookup(country: String?, cityName: String?): Pair<String, String> {
        // Null and blank are both replaced by the default before migration, so (null, x) and ("
        // ", x) behave the same.
        var c = migrateLegacyRegionCountry((country ?: DEFAULT_COUNTRY).ifBlank { DEFAULT_COUNTRY })
        // The city is defaulted independently of the country. For example, ("日本", null) becomes
        // ("日本", "北京"), which is not a 日本 city, so getLongitude gives null while
        // getTimezoneAndStandardLongitude falls back to Asia/Tokyo and 135.0.
        val city = (cityName ?: DEFAULT_CITY).ifBlank { DEFAULT_CITY }
        // Redirection happens only when the resolved country is 中国, whether it was given directly
        // or defaulted. A retired name such as 台湾地区 already becomes 中国台湾 above and skips this
        // block, so (台湾地区, 高雄) returns (中国台湾, 高雄) without entering the when.
        if (c == DEFAULT_COUNTRY) {
            when {
                // (中国, 香港) becomes (中国香港, 香港), and that region resolves time zone Asia/Hong_Kong
                // and standard longitude 114.0 instead of Shanghai's 120.0.
                city == "香港" -> {
                    c = "中国香港"
                    return c to "香港"
                }
                // Any of the legacy Taiwan names keeps its city name and switches region, e.g.
                // (中国, 台中) becomes (中国台湾, 台中) with longitude 120.68.
                city in LEGACY_TW_CITY_NAMES -> {
                    c = "中国台湾"
                    return c to city
                }
                // (中国, 澳门) becomes (中国澳门, 澳门), with longitude 113.54 and standard longitude 113.5.
                // Other 中国 cities fall out of the when unchanged.
                city == "澳门" -> {
                    c = "中国澳门"
                    return c to "澳门"
                }
            }
        }
        // Reached for any country other than 中国 and for 中国 cities not matched above. Nothing
        // checks that the city belongs to the country, so a mismatch only shows up later as a null
        // or region-default result.
        return c to city
    }

    /**
     * Display names in REGIONS order, with 中国 first; the indices of this list line up with
     * getDefaultCountryIndex.
     */
    fun getCountryList(): List<String> = REGIONS.map { it.country }

    /**
     * Returns the region's own city list, which is never null or empty for the current data: an
     * unknown or blank country yields the first region's cities rather than an error. Unlike the
     * other lookups, this one neither redirects legacy 中国 cities nor applies the null or blank
     * defaults.
     */
    fun getCitiesByCountry(country: String): List<City> {
        // Only renames retired region names, e.g. 香港地区 resolves to 中国香港 and returns its single
        // city 香港.
        val c = migrateLegacyRegionCountry(country)
        return REGIONS.find { it.country == c }?.cities ?: REGIONS.first().cities
    }

    /** 城市的地理经度 [City.longitude]；找不到地区或城市时返回 null。 */
    fun getLongitude(country: String?, cityName: String?): Double? {
        // Destructures the normalized pair, so legacy and defaulted inputs are resolved before the
        // exact-name scans below.
        val (c, city) = normalizeCountryCityForLookup(country, cityName)
        // An unknown country yields null here with no fallback, unlike
        // getTimezoneAndStandardLongitude.
        val region = REGIONS.find { it.country == c } ?: return null
        // The city must match exactly within that region. For example, (中国, 衢州) gives 118.87,
        // while a city from another region or a misspelled name gives null.
        return region.cities.find { it.name == city }?.longitude
    }

    /**
     * 按国家/城市返回 (时区ID, 标准子午线经度)。城市可覆写时区与标准经度；未覆盖时沿用地区默认。
     */
    fun getTimezoneAndStandardLongitude(country: String?, cityName: String?): Pair<String, Double> {
        val (c, city) = normalizeCountryCityForLookup(country, cityName)
        // An unknown country falls back to Asia/Shanghai and 120.0. These literals duplicate the
        // 中国 region's defaults in REGIONS and do not follow edits to it.
        val region = REGIONS.find { it.country == c } ?: return "Asia/Shanghai" to 120.0
        // A missing city does not fail; it leaves both values to come from the region.
        val cityEntry = region.cities.find { it.name == city }
        // The time zone and standard longitude fall back independently, so a city could override
        // one and inherit the other. Every override in the shown data sets both.
        val tz = cityEntry?.timezone ?: region.timezone
        val std = cityEntry?.standardLongitude ?: region.standardLongitude
        // Worked cases: (美国, 洛杉矶) gives (America/Los_Angeles, -120.0). An unlisted city under 美国
        // gets the region default (America/New_York, -75.0). (马来西亚, 古晋) gives (Asia/Kuching,
        // 105.0). (中国, 香港) is redirected and gives (Asia/Hong_Kong, 114.0).
        return tz to std
    }

    /**
     * indexOfFirst returns -1 when no region carries DEFAULT_COUNTRY, and coerceAtLeast turns that
     * into 0, so callers get a usable index into getCountryList as long as REGIONS is non-empty.
     * With 中国 listed first, the result is 0.
     */
    fun getDefaultCountryIndex(): Int =
        REGIONS.indexOfFirst { it.country == DEFAULT_COUNTRY }.coerceAtLeast(0)
}
