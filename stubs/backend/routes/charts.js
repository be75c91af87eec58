'use strict';
// Profiles, charts (computed by iztro), default chart, calendar answers and the home fortune card.
// Store: store.profiles[] {id, userId, name, gender, birthDate, birthTime, dateType, isLeapMonth,
// relation, birthCountry, birthCity}; store.charts[] {id, userId, profileId, solarDate, lunarDate,
// time, timeIndex, zodiac, sign, chartData, createdAt}; user.defaultChartId; user.homeFortuneAutoConsume.
const { store, route, ok, fail, requireUser } = require('../lib/core');
const { isMember } = require('../lib/wallet');
const { timesFor } = require('../lib/prices');
const calc = require('../lib/chart-calc');
const text = require('../lib/analysis-text');
const { Solar, Lunar, Foto } = require('lunar-javascript');

store.profiles = store.profiles || [];
store.charts = store.charts || [];

const bool = (v) => v === true || v === 'true' || v === 1 || v === '1';

function profileOf(user, profileId) {
  return store.profiles.find((p) => p.id === Number(profileId) && p.userId === user.id) || null;
}

function chartOf(user, chartId) {
  return store.charts.find((c) => c.id === Number(chartId) && c.userId === user.id) || null;
}

/** Solar "yyyy-MM-dd" and lunar text of a profile's birth date ('' when it is no valid date). */
function profileDates(p) {
  try {
    const d = calc.parseDate(p.birthDate);
    if (!d) return { solar: '', lunar: '' };
    if (p.dateType === 'lunar') {
      const leap = p.isLeapMonth && calc.leapMonthOf(d[0]) === d[1];
      const s = calc.lunarToSolar(d[0], d[1], d[2], leap);
      return { solar: calc.ymd(...s), lunar: Lunar.fromYmd(d[0], leap ? -d[1] : d[1], d[2]).toString() };
    }
    if (!calc.isValidSolar(...d)) return { solar: '', lunar: '' };
    return { solar: calc.ymd(...d), lunar: Solar.fromYmd(...d).getLunar().toString() };
  } catch (e) {
    return { solar: '', lunar: '' };
  }
}

function profileRow(p) {
  const dates = profileDates(p);
  return {
    资料ID: p.id, profileId: p.id, 姓名: p.name, name: p.name, 性别: p.gender, gender: p.gender,
    出生日期: p.birthDate, birthDate: p.birthDate, 出生时间: p.birthTime, birthTime: p.birthTime,
    日期类型: p.dateType, dateType: p.dateType, 是否闰月: p.isLeapMonth, isLeapMonth: p.isLeapMonth,
    出生国家: p.birthCountry, birthCountry: p.birthCountry, 出生城市: p.birthCity, birthCity: p.birthCity,
    关系: p.relation, relation: p.relation,
    solarDisplay: dates.solar, lunarDisplay: dates.lunar, timeSlot: calc.clockSlotName(p.birthTime),
  };
}

function chartRow(c, defaultChartId) {
  const p = store.profiles.find((x) => x.id === c.profileId);
  const solarYmd = (() => { const d = calc.parseDate(c.solarDate); return d ? calc.ymd(...d) : ''; })();
  const slot = calc.TIME_NAMES[c.timeIndex] || calc.clockSlotName(c.time);
  return {
    命盘ID: c.id, chartId: c.id, profileId: c.profileId, 姓名: p ? p.name : '', profileName: p ? p.name : '',
    阳历日期: c.solarDate, solarDate: c.solarDate, 阳历显示: solarYmd, solarDisplay: solarYmd,
    农历日期: c.lunarDate, lunarDate: c.lunarDate, 时辰: slot, time: c.time, 出生时间: c.time, birthTime: c.time,
    时辰显示: slot, timeSlotName: slot, timeIndex: c.timeIndex, 星座: c.sign, sign: c.sign, 生肖: c.zodiac, zodiac: c.zodiac,
    isDefault: defaultChartId === c.id, createdAt: c.createdAt,
  };
}

function userCharts(user) {
  return store.charts.filter((c) => c.userId === user.id).sort((a, b) => b.id - a.id);
}

function defaultChartId(user) {
  return user.defaultChartId && store.charts.some((c) => c.id === user.defaultChartId && c.userId === user.id)
    ? user.defaultChartId : null;
}

/** Birth facts of a chart, as the analysis requests carry them (birthInfo). */
function birthInfoOf(c) {
  const p = store.profiles.find((x) => x.id === c.profileId) || {};
  const cd = c.chartData || {};
  return {
    name: p.name || '', gender: cd.gender || p.gender || '', birthDate: p.birthDate || '', birthTime: c.time,
    dateType: p.dateType || 'solar', isLeapMonth: !!p.isLeapMonth, solar: c.solarDate, lunar: c.lunarDate,
    timeIndex: c.timeIndex, timeSlot: calc.TIME_NAMES[c.timeIndex] || '', zodiac: c.zodiac, sign: c.sign,
    birthCountry: p.birthCountry || '', birthCity: p.birthCity || '',
  };
}

// ---------- profiles ----------
route('POST', '/api/profile/save', (req) => {
  const user = requireUser(req);
  const b = req.body;
  if (!b.birthDate || !calc.parseDate(b.birthDate)) fail(400, '出生日期格式不正确');
  const fields = {
    name: String(b.name || '').trim(), gender: b.gender || '', birthDate: b.birthDate, birthTime: b.birthTime || '',
    dateType: b.dateType === 'lunar' ? 'lunar' : 'solar', isLeapMonth: bool(b.isLeapMonth), relation: b.relation || '本人',
    birthCountry: b.birthCountry || '', birthCity: b.birthCity || '',
  };
  let p;
  if (b.profileId !== undefined && b.profileId !== null && b.profileId !== '') {
    p = profileOf(user, b.profileId);
    if (!p) fail(404, '资料不存在');
    Object.assign(p, fields);
  } else {
    p = Object.assign({ id: store.nextId('profile'), userId: user.id, createdAt: new Date().toISOString() }, fields);
    store.profiles.push(p);
  }
  return ok({ profileId: p.id }, { message: '保存成功' });
});

route('GET', '/api/profile/list', (req) => {
  const user = requireUser(req);
  return ok(store.profiles.filter((p) => p.userId === user.id).sort((a, b) => b.id - a.id).map(profileRow));
});

route('DELETE', '/api/profile/delete', (req) => {
  const user = requireUser(req);
  const p = profileOf(user, req.query.profileId);
  if (!p) fail(404, '资料不存在');
  store.profiles.splice(store.profiles.indexOf(p), 1);
  store.charts = store.charts.filter((c) => c.profileId !== p.id);
  return ok({ profileId: p.id }, { message: '删除成功' });
});

// ---------- charts ----------
route('POST', '/api/chart/calculate', (req) => {
  requireUser(req);
  try {
    return ok(calc.calculateChart(req.body));
  } catch (e) {
    return fail(400, e.message || '排盘失败');
  }
});

route('POST', '/api/chart/save', (req) => {
  const user = requireUser(req);
  const b = req.body;
  const p = profileOf(user, b.profileId);
  if (!p) fail(404, '资料不存在');
  if (!b.chartData || typeof b.chartData !== 'object') fail(400, '命盘数据缺失');
  const c = {
    id: store.nextId('chart'), userId: user.id, profileId: p.id, solarDate: b.solarDate || b.chartData.solar || '',
    lunarDate: b.lunarDate || b.chartData.lunar || '', time: b.time || '', timeIndex: Number(b.timeIndex) || 0,
    zodiac: b.zodiac || b.chartData.zodiac || '', sign: b.sign || b.chartData.sign || '', chartData: b.chartData,
    createdAt: new Date().toISOString(),
  };
  store.charts.push(c);
  if (!defaultChartId(user)) user.defaultChartId = c.id;
  return ok({ chartId: c.id }, { chartId: c.id, message: '保存成功' });
});

route('GET', '/api/chart/list', (req) => {
  const user = requireUser(req);
  const pid = req.query.profileId;
  const def = defaultChartId(user);
  return ok(userCharts(user).filter((c) => pid === undefined || pid === '' || c.profileId === Number(pid)).map((c) => chartRow(c, def)));
});

route('GET', '/api/chart/list-bundled', (req) => {
  const user = requireUser(req);
  const def = defaultChartId(user);
  const groups = store.profiles.filter((p) => p.userId === user.id).sort((a, b) => b.id - a.id).map((p) => ({
    profileId: p.id, profileName: p.name, relation: p.relation,
    charts: userCharts(user).filter((c) => c.profileId === p.id).map((c) => chartRow(c, def)),
  }));
  return ok({ groups, defaultChartId: def });
});

route('GET', '/api/chart/detail', (req) => {
  const user = requireUser(req);
  const c = chartOf(user, req.query.chartId);
  if (!c) fail(404, '命盘不存在');
  const p = store.profiles.find((x) => x.id === c.profileId) || {};
  const row = chartRow(c, defaultChartId(user));
  return ok(Object.assign(row, {
    资料出生日期: p.birthDate || '', 性别: p.gender || (c.chartData && c.chartData.gender) || '',
    gender: p.gender || (c.chartData && c.chartData.gender) || '', 资料出生国家: p.birthCountry || '',
    资料出生城市: p.birthCity || '', birthCountry: p.birthCountry || '', birthCity: p.birthCity || '',
    name: p.name || '', 命盘数据: c.chartData, chartData: c.chartData, birthInfo: birthInfoOf(c),
  }));
});

route('DELETE', '/api/chart/delete', (req) => {
  const user = requireUser(req);
  const c = chartOf(user, req.query.chartId);
  if (!c) fail(404, '命盘不存在');
  store.charts.splice(store.charts.indexOf(c), 1);
  if (user.defaultChartId === c.id) user.defaultChartId = null;
  return ok({ chartId: c.id }, { message: '删除成功' });
});

route('GET', '/api/user/default-chart', (req) => {
  const user = requireUser(req);
  return ok({ chartId: defaultChartId(user) });
});

route('POST', '/api/user/default-chart', (req) => {
  const user = requireUser(req);
  const c = chartOf(user, req.body.chartId);
  if (!c) fail(404, '命盘不存在');
  user.defaultChartId = c.id;
  return ok({ chartId: c.id }, { message: '设置成功' });
});

// ---------- calendar ----------
route('GET', '/api/calendar/is-leap-month', (req) => {
  const year = Number(req.query.year);
  const month = Number(req.query.month);
  if (!Number.isInteger(year) || !Number.isInteger(month)) fail(400, '年份或月份不正确');
  const leap = calc.leapMonthOf(year);
  return ok({ year, month, leapMonth: leap, isLeapMonth: leap > 0 && leap === month });
});

route('GET', '/api/calendar/solar-to-lunar', (req) => {
  const d = calc.parseDate(req.query.date);
  if (!d || !calc.isValidSolar(...d)) fail(400, '日期格式不正确');
  const r = calc.solarToLunar(...d);
  return ok({
    solarDate: calc.ymd(...d), lunarYear: r.lunarYear, lunarMonth: r.lunarMonth, lunarDay: r.lunarDay, isLeap: r.isLeap,
    isLeapMonth: r.isLeap, lunarDate: `${r.lunarYear}-${r.lunarMonth}-${r.lunarDay}`, lunarText: r.lunar.toString(),
    yearGanZhi: r.lunar.getYearInGanZhi(), zodiac: r.lunar.getYearShengXiao(),
  });
});

route('GET', '/api/calendar/lunar-to-solar', (req) => {
  const d = calc.parseDate(req.query.date);
  if (!d) fail(400, '日期格式不正确');
  const leap = bool(req.query.isLeapMonth) && calc.leapMonthOf(d[0]) === d[1];
  let s;
  try { s = calc.lunarToSolar(d[0], d[1], d[2], leap); } catch (e) { fail(400, '农历日期不存在'); }
  return ok({ solarDate: calc.ymd(...s), year: s[0], month: s[1], day: s[2], isLeapMonth: leap });
});

/** 杨公忌 days of a solar year, as "yyyy-MM-dd". */
route('GET', '/api/calendar/inauspicious-days', (req) => {
  const year = Number(req.query.year);
  if (!Number.isInteger(year)) fail(400, '年份不正确');
  const out = [];
  for (let d = Solar.fromYmd(year, 1, 1); d.getYear() === year; d = d.next(1)) {
    if (Foto.fromLunar(d.getLunar()).isDayYangGong()) out.push(d.toYmd());
  }
  return ok(out);
});

// ---------- home fortune (the home tab is switched off in the app) ----------
const SECTIONS = ['yearly', 'monthly', 'daily', 'hourly'];

route('GET', '/api/home/fortune-summary', (req) => {
  const user = requireUser(req);
  const auto = user.homeFortuneAutoConsume || {};
  const member = isMember(user);
  const base = {
    hasAnyChart: userCharts(user).length > 0, isWelcomeTrial: false, welcomeTrialEndsAt: null, welcomeTrialDays: 0,
    homeFortuneAutoConsumeBySection: Object.fromEntries(SECTIONS.map((s) => [s, !!auto[s]])),
    homeFortuneAutoConsumeHintBySection: Object.fromEntries(SECTIONS.map((s) => [s, `开启后每次查看将自动扣除 ${timesFor(s)} 次`])),
    homeFortunePreviewBySection: Object.fromEntries(SECTIONS.map((s) => [s, !member])),
    homeFortuneAbbreviated: !member, hasMembershipForFullHomeFortune: member,
  };
  const id = defaultChartId(user);
  const c = id && chartOf(user, id);
  if (!c) return ok(Object.assign(base, { hasDefaultChart: false, chartId: null }));
  const a = calc.astrolabeOf(c.chartData);
  const now = new Date();
  const [y, m, d] = calc.shanghaiToday();
  const hour = Number(calc.shanghaiTime(now).slice(11, 13));
  const timeIndex = require('iztro').util.timeToIndex(hour);
  const h = a.horoscope(`${y}-${m}-${d}`, timeIndex);
  const lunar = Solar.fromYmd(y, m, d).getLunar();
  const months = calc.lunarMonthsOf(lunar.getYear());
  const lm = months.find((x) => x.month === Math.abs(lunar.getMonth())) || months[0];
  const range = `${lm.firstSolar} ~ ${lm.lastSolar}`;
  const palaceName = (item) => (a.palaces[item.index] ? a.palaces[item.index].name : '');
  const p = store.profiles.find((x) => x.id === c.profileId) || {};
  return ok(Object.assign(base, {
    hasDefaultChart: true, chartId: c.id, ownerName: p.name || '', solarDate: calc.ymd(y, m, d), lunarLabel: lunar.toString(),
    lunarMonthSolarRangeDisplay: range, hourSlotTimeRangeDisplay: calc.TIME_RANGES[timeIndex],
    yearly: { summary: text.flowSummary('流年', a, h.yearly), yi: [], ji: [], palaceName: palaceName(h.yearly), solarYear: y,
      nominalAge: h.age.nominalAge, source: 'chart' },
    monthly: { solarRangeDisplay: range, summary: text.flowSummary('流月', a, h.monthly), yi: [], ji: [], palaceName: palaceName(h.monthly) },
    daily: { summary: text.flowSummary('流日', a, h.daily), yi: lunar.getDayYi().slice(0, 6), ji: lunar.getDayJi().slice(0, 6),
      palaceName: palaceName(h.daily) },
    hourly: { timeRangeDisplay: calc.TIME_RANGES[timeIndex], timeIndex: timeIndex % 12, timeName: calc.TIME_NAMES[timeIndex],
      summary: text.flowSummary('流时', a, h.hourly), analysisPending: false, summarySource: 'chart' },
  }));
});

route('POST', '/api/user/home-fortune-auto-consume', (req) => {
  const user = requireUser(req);
  user.homeFortuneAutoConsume = Object.fromEntries(SECTIONS.map((s) => [s, bool(req.body[s])]));
  return ok(user.homeFortuneAutoConsume, { message: '设置成功' });
});

module.exports = { chartOf, chartRow, birthInfoOf, defaultChartId };
