'use strict';
// Chart and calendar computations for the backend replacement: Zi Wei Dou Shu charts from iztro,
// lunar/solar conversion from lunar-javascript, display fields shared by the chart and analysis
// routes (and by any module that reads store.charts).
const { astro, util } = require('iztro');
const { Solar, Lunar, LunarYear, LunarMonth } = require('lunar-javascript');

const BRANCHES = '子丑寅卯辰巳午未申酉戌亥';
// iztro time index 0..12: 0 早子 (00:00-01:00), 1 丑 ... 11 亥, 12 晚子 (23:00-24:00).
const TIME_NAMES = [...BRANCHES, '子'].map((b) => b + '时');
const TIME_RANGES = ['00:00~01:00', '01:00~03:00', '03:00~05:00', '05:00~07:00', '07:00~09:00', '09:00~11:00',
  '11:00~13:00', '13:00~15:00', '15:00~17:00', '17:00~19:00', '19:00~21:00', '21:00~23:00', '23:00~00:00'];
const LUNAR_MONTH_NAMES = ['', '正月', '二月', '三月', '四月', '五月', '六月', '七月', '八月', '九月', '十月', '冬月', '腊月'];

function pad2(n) { return String(n).padStart(2, '0'); }

function ymd(y, m, d) { return `${y}-${pad2(m)}-${pad2(d)}`; }

/** "yyyy-MM-dd" or "yyyy-M-d" (also with "/") to [y, m, d]; null when it is no date. */
function parseDate(s) {
  const m = /^(\d{4})[-/](\d{1,2})[-/](\d{1,2})$/.exec(String(s || '').trim());
  return m ? [Number(m[1]), Number(m[2]), Number(m[3])] : null;
}

function isValidSolar(y, m, d) {
  const t = new Date(Date.UTC(y, m - 1, d));
  return t.getUTCFullYear() === y && t.getUTCMonth() === m - 1 && t.getUTCDate() === d;
}

/** Asia/Shanghai wall time (no DST, UTC+8) as "yyyy-MM-dd HH:mm:ss". */
function shanghaiTime(date) {
  return new Date((date instanceof Date ? date.getTime() : date) + 8 * 3600e3).toISOString().slice(0, 19).replace('T', ' ');
}

/** Today's date in Asia/Shanghai as [y, m, d]. */
function shanghaiToday() {
  return parseDate(shanghaiTime(Date.now()).slice(0, 10));
}

function lunarToSolar(y, m, d, isLeap) {
  const s = Lunar.fromYmd(y, isLeap ? -m : m, d).getSolar();
  return [s.getYear(), s.getMonth(), s.getDay()];
}

function solarToLunar(y, m, d) {
  const l = Solar.fromYmd(y, m, d).getLunar();
  return { lunarYear: l.getYear(), lunarMonth: Math.abs(l.getMonth()), lunarDay: l.getDay(), isLeap: l.getMonth() < 0, lunar: l };
}

function leapMonthOf(year) { return LunarYear.fromYear(year).getLeapMonth(); }

/** Regular lunar months of a lunar year: [{month, firstSolar, lastSolar, days, ganZhi}]. */
function lunarMonthsOf(year) {
  const out = [];
  for (let m = 1; m <= 12; m++) {
    const lm = LunarMonth.fromYm(year, m);
    const first = Lunar.fromYmd(year, m, 1);
    const last = Lunar.fromYmd(year, m, lm.getDayCount());
    out.push({ month: m, days: lm.getDayCount(), firstSolar: first.getSolar().toYmd(), lastSolar: last.getSolar().toYmd(),
      ganZhi: first.getMonthInGanZhi() });
  }
  return out;
}

/** "12:34" to minutes; null when it is no time. */
function parseClock(s) {
  const m = /^(\d{1,2})[:：](\d{1,2})/.exec(String(s || '').trim());
  if (!m || Number(m[1]) > 23 || Number(m[2]) > 59) return null;
  return Number(m[1]) * 60 + Number(m[2]);
}

/** Chinese 时辰 of a clock time ("08:30" -> 辰时), as LunarDisplay.timeStrToTimeSlot does. */
function clockSlotName(time) {
  const min = parseClock(time);
  if (min === null) return '';
  return TIME_NAMES[util.timeToIndex(Math.floor(min / 60)) % 12];
}

/**
 * Computes the chart the app keeps and re-posts: iztro's astrolabe JSON plus the root fields the
 * app reads (solar, lunar "YYYY-M-D", birthYearEarthlyBranch, timeCorrection.timeIndex).
 * The clock time is moved to true solar time by 4 minutes per degree of (longitude - standardLongitude).
 */
function calculateChart(input) {
  const date = parseDate(input.date);
  const clock = parseClock(input.time);
  const gender = input.gender === '女' ? '女' : input.gender === '男' ? '男' : null;
  if (!date || clock === null || !gender) throw new Error('出生日期、时间或性别格式不正确');
  const lunarInput = input.dateType === 'lunar';
  const isLeap = lunarInput && (input.isLeapMonth === true || input.isLeapMonth === 'true');
  let solar = date;
  if (lunarInput) {
    try { solar = lunarToSolar(date[0], date[1], date[2], isLeap && leapMonthOf(date[0]) === date[1]); } catch (e) { throw new Error('农历日期不存在'); }
  } else if (!isValidSolar(...date)) throw new Error('出生日期不存在');

  const lon = input.longitude === undefined || input.longitude === null || input.longitude === '' ? null : Number(input.longitude);
  const std = input.standardLongitude === undefined || input.standardLongitude === null ? null : Number(input.standardLongitude);
  const offset = lon !== null && std !== null && !Number.isNaN(lon) && !Number.isNaN(std) ? Math.round((lon - std) * 4) : 0;
  let minutes = clock + offset;
  let dayShift = 0;
  if (minutes < 0) { minutes += 1440; dayShift = -1; } else if (minutes >= 1440) { minutes -= 1440; dayShift = 1; }
  const timeIndex = util.timeToIndex(Math.floor(minutes / 60));

  let a;
  if (dayShift !== 0) {
    const s = Solar.fromYmd(solar[0], solar[1], solar[2]).next(dayShift);
    a = astro.bySolar(`${s.getYear()}-${s.getMonth()}-${s.getDay()}`, timeIndex, gender, true, 'zh-CN');
  } else if (lunarInput) {
    a = astro.byLunar(`${date[0]}-${date[1]}-${date[2]}`, timeIndex, gender, isLeap, true, 'zh-CN');
  } else {
    a = astro.bySolar(`${date[0]}-${date[1]}-${date[2]}`, timeIndex, gender, true, 'zh-CN');
  }
  const j = JSON.parse(JSON.stringify(a));
  const ld = j.rawDates.lunarDate;
  return Object.assign(j, {
    solar: j.solarDate,
    lunar: `${ld.lunarYear}-${ld.lunarMonth}-${ld.lunarDay}`,
    isLeapMonth: !!ld.isLeap,
    birthYearEarthlyBranch: j.rawDates.chineseDate.yearly[1],
    timeCorrection: {
      timeIndex,
      timeName: TIME_NAMES[timeIndex],
      clockTime: `${pad2(Math.floor(clock / 60))}:${pad2(clock % 60)}`,
      trueSolarTime: `${pad2(Math.floor(minutes / 60))}:${pad2(minutes % 60)}`,
      offsetMinutes: offset,
      dayShift,
      longitude: lon,
      standardLongitude: std,
      timezone: input.timezone || null,
    },
  });
}

/** The FunctionalAstrolabe again, from a chart JSON made by calculateChart (for horoscopes). */
function astrolabeOf(chartData) {
  const c = chartData || {};
  const idx = c.timeCorrection && Number.isInteger(c.timeCorrection.timeIndex) ? c.timeCorrection.timeIndex : 0;
  return astro.bySolar(c.solarDate || c.solar, idx, c.gender === '女' ? '女' : '男', true, 'zh-CN');
}

module.exports = {
  BRANCHES, TIME_NAMES, TIME_RANGES, LUNAR_MONTH_NAMES, pad2, ymd, parseDate, isValidSolar, shanghaiTime, shanghaiToday,
  lunarToSolar, solarToLunar, leapMonthOf, lunarMonthsOf, parseClock, clockSlotName, calculateChart, astrolabeOf,
};
