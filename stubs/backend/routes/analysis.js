'use strict';
// Chart analyses (overall, decadal, yearly, monthly, daily, hourly): charged per type, answered
// with a resultId while "processing", completed about a second later (or at the first status
// read) with text from lib/analysis-text.js (the stand-in for the AI service). Also the flow
// lists, notes, feedback, memory card, exports and report unlock by times.
// Store: store.analyses[] {id, userId, chartId, type, resultKey, personality, status, content,
// sections, items, params, createdAt}, store.chartNotes[], store.chartFeedback[]; unlocked reports
// through lib/wallet.js (isReportUnlocked / unlockReport).
const { store, route, ok, fail, requireUser } = require('../lib/core');
const { isMember, spend, INSUFFICIENT, isReportUnlocked, unlockReport } = require('../lib/wallet');
const { charge, timesFor } = require('../lib/prices');
const calc = require('../lib/chart-calc');
const text = require('../lib/analysis-text');
const files = require('../lib/report-pdf');
const { chartOf, birthInfoOf } = require('./charts');
const { Lunar, Solar } = require('lunar-javascript');

store.analyses = store.analyses || [];
store.chartNotes = store.chartNotes || [];
store.chartFeedback = store.chartFeedback || [];

const TYPE_TITLES = { overall: '命盘整体分析', decadal: '大限分析', yearly: '流年分析', monthly: '流月分析', daily: '流日分析', hourly: '流时分析' };
const STATUS_ZH = { processing: '处理中', completed: '完成', failed: '失败' };
const FREE_SECTIONS = 2;
const bool = (v) => v === true || v === 'true' || v === 1 || v === '1';
const int = (v) => (v === undefined || v === null || v === '' || Number.isNaN(Number(v)) ? null : Math.trunc(Number(v)));

function isPersonality(b) {
  return bool(b.isPersonalityReport) || bool(b.personality) || b.mode === 'personality' || b.reportMode === 'personality';
}

function isUnlocked(user, rec) {
  return isMember(user) || isReportUnlocked(user.id, rec.chartId, rec.personality);
}

function chartFor(user, chartId) {
  const c = chartOf(user, chartId);
  if (!c) fail(404, '命盘不存在');
  return c;
}

function lunarSolar(year, month, day) {
  const s = Lunar.fromYmd(year, month, day).getSolar();
  return `${s.getYear()}-${s.getMonth()}-${s.getDay()}`;
}

function profileName(chart) {
  const p = store.profiles.find((x) => x.id === chart.profileId);
  return (p && p.name) || '命主';
}

/** Writes the reading into the record (the stand-in for the AI call). */
function complete(rec) {
  if (rec.status !== 'processing') return;
  try {
    const chart = store.charts.find((c) => c.id === rec.chartId);
    const chartData = rec.chartData || (chart && chart.chartData);
    const p = rec.params;
    if (rec.type === 'overall') {
      rec.sections = text.overallSections(chartData, { personality: rec.personality, name: chart ? profileName(chart) : '' });
      rec.content = text.joinSections(rec.sections);
    } else if (rec.type === 'decadal') {
      rec.content = text.decadalText(chartData, p.startAge, p.endAge);
    } else {
      const a = calc.astrolabeOf(chartData);
      if (rec.type === 'yearly') {
        rec.items = [];
        for (let y = p.startYear; y <= p.endYear; y++) {
          const h = a.horoscope(`${y}-7-1`, 0);
          const title = `${y}年（${h.yearly.heavenlyStem}${h.yearly.earthlyBranch}）`;
          rec.items.push({ year: y, key: String(y), title, content: text.flowText('流年', a, h.yearly, title) });
        }
        rec.content = rec.items.map((it) => `【${it.title}】\n${it.content}`).join('\n\n');
      } else {
        const date = lunarSolar(p.year, p.lunarMonth, p.lunarDay || 1);
        const h = a.horoscope(date, p.timeIndex || 0);
        const label = `${p.year}年${calc.LUNAR_MONTH_NAMES[p.lunarMonth]}` +
          (p.lunarDay ? Lunar.fromYmd(p.year, p.lunarMonth, p.lunarDay).getDayInChinese() : '') +
          (rec.type === 'hourly' ? calc.TIME_NAMES[p.timeIndex] : '');
        const kind = { monthly: '流月', daily: '流日', hourly: '流时' }[rec.type];
        rec.content = text.flowText(kind, a, h[rec.type], label);
      }
    }
    rec.status = 'completed';
  } catch (e) {
    console.error(e);
    rec.status = 'failed';
    rec.content = '';
  }
  rec.completedAt = Date.now();
  delete rec.chartData;
}

/** The record as the app reads it: status keys, 创建时间, content (overall cut to a preview when locked). */
function view(user, rec) {
  const out = {
    id: rec.id, resultId: rec.id, chartId: rec.chartId, type: rec.type, resultType: rec.type, resultKey: rec.resultKey,
    isPersonality: rec.personality, mode: rec.personality ? 'personality' : 'prediction',
    statusKey: rec.status, 状态: STATUS_ZH[rec.status], status: rec.status,
    创建时间: calc.shanghaiTime(rec.createdAt), createdAt: calc.shanghaiTime(rec.createdAt),
    title: TYPE_TITLES[rec.type], content: rec.content || '',
  };
  Object.assign(out, rec.params);
  if (rec.items) {
    out.items = rec.items;
    out.yearlyResults = Object.fromEntries(rec.items.map((it) => [it.key, it.content]));
  }
  if (rec.type === 'overall') {
    const sections = rec.sections || [];
    const cut = rec.status === 'completed' && !isUnlocked(user, rec) && sections.length > FREE_SECTIONS;
    const shown = cut ? sections.slice(0, FREE_SECTIONS) : sections;
    out.sections = shown;
    out.content = rec.status === 'completed' ? text.joinSections(shown) : '';
    out.reportPreviewCut = cut;
    out.reportPreviewRemainingChars = cut ? sections.slice(FREE_SECTIONS).reduce((n, s) => n + s.content.length, 0) : 0;
    out.lockedTitles = cut ? sections.slice(FREE_SECTIONS).map((s) => s.title) : [];
    out.freePreviewTitles = cut && rec.personality ? shown.map((s) => s.title) : [];
  }
  return out;
}

function ownRecord(user, id) {
  const rec = store.analyses.find((r) => r.id === Number(id) && r.userId === user.id);
  if (!rec) fail(404, '分析记录不存在');
  return rec;
}

function latest(user, chartId, type, resultKey) {
  return store.analyses.filter((r) => r.userId === user.id && r.chartId === Number(chartId) && r.type === type &&
    (resultKey === undefined || resultKey === null || resultKey === '' || r.resultKey === String(resultKey)))
    .sort((a, b) => b.id - a.id)[0] || null;
}

/** Charges the type (lib/prices.js: member free, else the type's times) and starts the analysis. */
function startAnalysis(req, type, params, resultKey) {
  const user = requireUser(req);
  const b = req.body;
  const chart = chartFor(user, b.chartId);
  charge(user, type, TYPE_TITLES[type]);
  const rec = {
    id: store.nextId('analysis'), userId: user.id, chartId: chart.id, type, resultKey,
    personality: type === 'overall' && isPersonality(b), status: 'processing', content: '', params, createdAt: Date.now(),
    chartData: b.chartData && typeof b.chartData === 'object' && Array.isArray(b.chartData.palaces) ? b.chartData : null,
  };
  store.analyses.push(rec);
  setTimeout(() => complete(rec), 1000).unref();
  return ok({ resultId: rec.id, status: 'processing' }, { resultId: rec.id, status: 'processing', message: '分析已开始' });
}

function need(v, what) {
  if (v === null) fail(400, `缺少参数 ${what}`);
  return v;
}

// ---------- analyses ----------
route('POST', '/api/analyze', (req) => startAnalysis(req, 'overall', {}, null));

route('POST', '/api/analyze/decadal', (req) => {
  const b = req.body;
  const startAge = need(int(b.startAge), 'startAge');
  const endAge = int(b.endAge) === null ? startAge + 9 : int(b.endAge);
  return startAnalysis(req, 'decadal', { startAge, endAge }, b.resultKey ? String(b.resultKey) : `${startAge}-${endAge}`);
});

route('POST', '/api/analyze/yearly', (req) => {
  const b = req.body;
  const startYear = need(int(b.startYear !== undefined ? b.startYear : b.start !== undefined ? b.start : b.year), 'startYear');
  const endYear = Math.max(startYear, int(b.endYear !== undefined ? b.endYear : b.end) || startYear);
  const key = b.resultKey ? String(b.resultKey) : startYear === endYear ? String(startYear) : `${startYear}-${endYear}`;
  return startAnalysis(req, 'yearly', { startYear, endYear }, key);
});

function flowParams(b, withDay, withHour) {
  const p = { year: need(int(b.year), 'year'), lunarMonth: need(int(b.lunarMonth !== undefined ? b.lunarMonth : b.month), 'lunarMonth') };
  if (withDay) p.lunarDay = need(int(b.lunarDay !== undefined ? b.lunarDay : b.day), 'lunarDay');
  if (withHour) p.timeIndex = need(int(b.timeIndex), 'timeIndex');
  try { Lunar.fromYmd(p.year, p.lunarMonth, p.lunarDay || 1); } catch (e) { fail(400, '农历日期不存在'); }
  return p;
}

function flowKey(p) { return [p.year, p.lunarMonth, p.lunarDay, p.timeIndex].filter((x) => x !== undefined).join('-'); }

route('POST', '/api/analyze/monthly', (req) => { const p = flowParams(req.body); return startAnalysis(req, 'monthly', p, flowKey(p)); });
route('POST', '/api/analyze/daily', (req) => { const p = flowParams(req.body, true); return startAnalysis(req, 'daily', p, flowKey(p)); });
route('POST', '/api/analyze/hourly', (req) => { const p = flowParams(req.body, true, true); return startAnalysis(req, 'hourly', p, flowKey(p)); });

route('GET', '/api/analysis/status', (req) => {
  const user = requireUser(req);
  const rec = ownRecord(user, req.query.resultId);
  complete(rec);
  return ok(view(user, rec));
});

route('GET', '/api/analysis/list', (req) => {
  const user = requireUser(req);
  const chart = chartFor(user, req.query.chartId);
  return ok(store.analyses.filter((r) => r.userId === user.id && r.chartId === chart.id).sort((a, b) => b.id - a.id).map((r) => view(user, r)));
});

route('GET', '/api/history', (req) => {
  const user = requireUser(req);
  return ok(store.analyses.filter((r) => r.userId === user.id).sort((a, b) => b.id - a.id).map((r) => {
    const c = store.charts.find((x) => x.id === r.chartId);
    return Object.assign(view(user, r), { profileName: c ? profileName(c) : '' });
  }));
});

/** A sample overall report, computed for a fixed sample birth (1990-05-21 08:00, 男). */
route('GET', '/api/analysis/sample', () => {
  const chartData = calc.calculateChart({ date: '1990-05-21', time: '08:00', gender: '男', dateType: 'solar' });
  const sections = text.overallSections(chartData, { name: '示例命主' });
  return ok({ isSample: true, title: '示例报告', birthInfo: { name: '示例命主', gender: '男', solar: chartData.solar,
    lunar: chartData.lunar, time: '08:00' }, sections, content: text.joinSections(sections) });
});

route('POST', '/api/analysis/save', (req) => {
  const user = requireUser(req);
  const b = req.body;
  const chart = chartFor(user, b.chartId);
  const type = b.type || b.resultType || b.analysisType || 'overall';
  if (!TYPE_TITLES[type]) fail(400, '分析类型不正确');
  if (!b.content) fail(400, '分析内容为空');
  const rec = { id: store.nextId('analysis'), userId: user.id, chartId: chart.id, type, resultKey: b.resultKey ? String(b.resultKey) : null,
    personality: isPersonality(b), status: 'completed', content: String(b.content), params: {}, createdAt: Date.now() };
  if (type === 'overall') {
    rec.sections = String(b.content).split(/\n(?=【)/).map((s) => {
      const m = /^【([^】]*)】\n?([\s\S]*)$/.exec(s.trim());
      return m ? { title: m[1], content: m[2].trim() } : { title: TYPE_TITLES.overall, content: s.trim() };
    });
  }
  store.analyses.push(rec);
  return ok({ resultId: rec.id }, { resultId: rec.id, message: '保存成功' });
});

/** The analysis to export: by resultId, else the latest of type/resultKey; its visible text. */
function exportSource(user, b) {
  const chart = chartFor(user, b.chartId);
  let rec = b.resultId ? ownRecord(user, b.resultId) : latest(user, chart.id, b.resultType || b.type || 'overall', b.resultKey);
  if (rec) complete(rec);
  const content = b.content ? String(b.content) : rec && rec.status === 'completed' ? view(user, rec).content : '';
  if (!content) fail(400, '暂无可导出的分析内容');
  const type = rec ? rec.type : b.resultType || b.type || 'overall';
  return { title: `${profileName(chart)} · ${TYPE_TITLES[type] || '分析报告'}${rec && rec.resultKey ? '（' + rec.resultKey + '）' : ''}`, content };
}

route('POST', '/api/analysis/export-pdf', (req) => {
  const user = requireUser(req);
  const s = exportSource(user, req.body);
  const fileUrl = files.publish(req, 'pdf', 'application/pdf', files.buildPdf(s.title, s.content));
  return ok({ fileUrl }, { fileUrl });
});

route('POST', '/api/analysis/export-word', (req) => {
  const user = requireUser(req);
  const s = exportSource(user, req.body);
  const fileUrl = files.publish(req, 'rtf', 'application/rtf', files.buildRtf(s.title, s.content));
  return ok({ fileUrl }, { fileUrl });
});

route('GET', '/api/analysis/files/:name', (req) => {
  const f = store.analysisFiles && store.analysisFiles.get(req.params.name);
  if (!f) fail(404, '文件不存在');
  return { __raw: true, status: 200, contentType: f.contentType, data: f.data };
});

// ---------- flow lists ----------
function embedded(user, chartId, type, key) {
  const r = latest(user, chartId, type, key);
  if (r) complete(r);
  return r ? { resultId: r.id, statusKey: r.status, status: STATUS_ZH[r.status], 状态: STATUS_ZH[r.status], content: r.content || '' }
    : { resultId: null, statusKey: null, status: null, 状态: null, content: '' };
}

function flowChart(user, b) {
  const chart = chartFor(user, b.chartId);
  return { chart, a: calc.astrolabeOf(chart.chartData) };
}

route('POST', '/api/chart/flow/monthly', (req) => {
  const user = requireUser(req);
  const { chart, a } = flowChart(user, req.body);
  const year = need(int(req.body.year), 'year');
  const items = calc.lunarMonthsOf(year).map((m) => {
    const h = a.horoscope(lunarSolar(year, m.month, 1), 0).monthly;
    const key = flowKey({ year, lunarMonth: m.month });
    return Object.assign({ lunarMonth: m.month, label: calc.LUNAR_MONTH_NAMES[m.month], resultKey: key, ganZhi: m.ganZhi,
      solarStart: m.firstSolar, solarEnd: m.lastSolar, solarRangeDisplay: `${m.firstSolar} ~ ${m.lastSolar}`, days: m.days,
      palaceName: a.palaces[h.index].name }, embedded(user, chart.id, 'monthly', key));
  });
  return ok({ year, leapMonth: calc.leapMonthOf(year), items });
});

route('POST', '/api/chart/flow/daily', (req) => {
  const user = requireUser(req);
  const { chart, a } = flowChart(user, req.body);
  const p = flowParams(req.body);
  const days = calc.lunarMonthsOf(p.year)[p.lunarMonth - 1].days;
  const items = [];
  for (let d = 1; d <= days; d++) {
    const l = Lunar.fromYmd(p.year, p.lunarMonth, d);
    const s = l.getSolar();
    const h = a.horoscope(`${s.getYear()}-${s.getMonth()}-${s.getDay()}`, 0).daily;
    const key = flowKey({ year: p.year, lunarMonth: p.lunarMonth, lunarDay: d });
    items.push(Object.assign({ lunarDay: d, label: l.getDayInChinese(), resultKey: key, solarDate: s.toYmd(),
      week: '周' + s.getWeekInChinese(), ganZhi: l.getDayInGanZhi(), palaceName: a.palaces[h.index].name,
      yi: l.getDayYi().slice(0, 4), ji: l.getDayJi().slice(0, 4) }, embedded(user, chart.id, 'daily', key)));
  }
  return ok({ year: p.year, lunarMonth: p.lunarMonth, items });
});

route('POST', '/api/chart/flow/hourly', (req) => {
  const user = requireUser(req);
  const { chart, a } = flowChart(user, req.body);
  const p = flowParams(req.body, true);
  const s = Lunar.fromYmd(p.year, p.lunarMonth, p.lunarDay).getSolar();
  const items = [];
  for (let t = 0; t < 12; t++) {
    const h = a.horoscope(`${s.getYear()}-${s.getMonth()}-${s.getDay()}`, t).hourly;
    const key = flowKey({ year: p.year, lunarMonth: p.lunarMonth, lunarDay: p.lunarDay, timeIndex: t });
    const hour = t === 0 ? 0 : t * 2 - 1;
    items.push(Object.assign({ timeIndex: t, timeName: calc.TIME_NAMES[t], label: calc.TIME_NAMES[t],
      timeRange: t === 0 ? '23:00~01:00' : calc.TIME_RANGES[t], resultKey: key,
      ganZhi: Lunar.fromYmdHms(p.year, p.lunarMonth, p.lunarDay, hour, 0, 0).getTimeInGanZhi(),
      palaceName: a.palaces[h.index].name }, embedded(user, chart.id, 'hourly', key)));
  }
  return ok({ year: p.year, lunarMonth: p.lunarMonth, lunarDay: p.lunarDay, solarDate: s.toYmd(), items });
});

// ---------- notes ----------
function noteView(n) {
  return { noteId: n.id, id: n.id, content: n.content, createdAt: calc.shanghaiTime(n.createdAt),
    updatedAt: calc.shanghaiTime(n.updatedAt), resultType: n.resultType, resultKey: n.resultKey };
}

function sameKey(a, b) { return (a === undefined || a === null || a === '' ? null : String(a)) === (b === undefined || b === null || b === '' ? null : String(b)); }

route('GET', '/api/chart-notes/list', (req) => {
  const user = requireUser(req);
  const chart = chartFor(user, req.query.chartId);
  const type = req.query.resultType || 'overall';
  return ok(store.chartNotes.filter((n) => n.userId === user.id && n.chartId === chart.id && n.resultType === type &&
    sameKey(n.resultKey, req.query.resultKey)).sort((a, b) => b.id - a.id).map(noteView));
});

route('POST', '/api/chart-notes/create', (req) => {
  const user = requireUser(req);
  const b = req.body;
  const chart = chartFor(user, b.chartId);
  const content = String(b.content || '').trim();
  if (!content) fail(400, '笔记内容不能为空');
  const n = { id: store.nextId('note'), userId: user.id, chartId: chart.id, resultType: b.resultType || 'overall',
    resultKey: b.resultKey === undefined || b.resultKey === '' ? null : String(b.resultKey), content, createdAt: Date.now(), updatedAt: Date.now() };
  store.chartNotes.push(n);
  return ok(noteView(n), { message: '笔记已添加' });
});

function ownNote(user, id) {
  const n = store.chartNotes.find((x) => x.id === Number(id) && x.userId === user.id);
  if (!n) fail(404, '笔记不存在');
  return n;
}

route('PUT', '/api/chart-notes/update', (req) => {
  const user = requireUser(req);
  const n = ownNote(user, req.body.noteId);
  const content = String(req.body.content || '').trim();
  if (!content) fail(400, '笔记内容不能为空');
  n.content = content;
  n.updatedAt = Date.now();
  return ok(noteView(n), { message: '笔记已更新' });
});

route('DELETE', '/api/chart-notes/delete', (req) => {
  const user = requireUser(req);
  const n = ownNote(user, req.query.noteId);
  store.chartNotes.splice(store.chartNotes.indexOf(n), 1);
  return ok(null, { message: '删除成功' });
});

// ---------- feedback ----------
route('GET', '/api/chart-feedback/get', (req) => {
  const user = requireUser(req);
  const chart = chartFor(user, req.query.chartId);
  const f = store.chartFeedback.filter((x) => x.userId === user.id && x.chartId === chart.id &&
    x.resultType === (req.query.resultType || 'overall') && sameKey(x.resultKey, req.query.resultKey)).pop();
  if (!f) return ok({ submitted: false, done: false });
  return ok(Object.assign({}, f.fields, { feedbackId: f.id, submitted: true, done: true, createdAt: calc.shanghaiTime(f.createdAt) }));
});

route('POST', '/api/chart-feedback/submit', (req) => {
  const user = requireUser(req);
  const b = req.body;
  const chart = chartFor(user, b.chartId);
  const fields = Object.assign({}, b);
  ['userId', 'chartId', 'resultType', 'resultKey'].forEach((k) => delete fields[k]);
  const f = { id: store.nextId('feedback'), userId: user.id, chartId: chart.id, resultType: b.resultType || 'overall',
    resultKey: b.resultKey === undefined || b.resultKey === '' ? null : String(b.resultKey), fields, createdAt: Date.now() };
  store.chartFeedback.push(f);
  return ok({ feedbackId: f.id, submitted: true }, { message: '感谢反馈' });
});

// ---------- memory card ----------
route('GET', '/api/analysis/memory-card-summary', (req) => {
  const user = requireUser(req);
  const chart = chartFor(user, req.query.chartId);
  const type = req.query.resultType || 'overall';
  const rec = latest(user, chart.id, type, req.query.resultKey);
  if (rec) complete(rec);
  let summarySections = [];
  if (rec && rec.status === 'completed') {
    const v = view(user, rec);
    summarySections = v.sections ? text.memoryCardSections(v.sections)
      : [{ title: `${TYPE_TITLES[type]}${rec.resultKey ? '（' + rec.resultKey + '）' : ''}`,
        lines: v.content.split('\n').map((x) => x.trim()).filter(Boolean).slice(0, 6) }];
  }
  return ok({ summarySections, birthInfo: birthInfoOf(chart), summaryLabel: `${TYPE_TITLES[type] || '报告'}摘要`, resultId: rec ? rec.id : null });
});

route('POST', '/api/memory-card/pdf', (req) => {
  requireUser(req);
  const b = req.body;
  const sections = Array.isArray(b.summarySections) ? b.summarySections : [];
  if (!sections.length) fail(400, '摘要内容为空，无法生成 PDF');
  const bi = b.birthInfo || {};
  const head = [bi.name && `姓名：${bi.name}`, bi.gender && `性别：${bi.gender}`,
    (bi.solar || bi.birthDate) && `阳历：${bi.solar || bi.birthDate} ${bi.birthTime || ''}`.trim(),
    bi.lunar && `农历：${bi.lunar} ${bi.timeSlot || ''}`.trim()].filter(Boolean);
  const body = sections.map((s) => `【${s.title || ''}】\n` + (Array.isArray(s.lines) ? s.lines : Array.isArray(s.content) ? s.content : [String(s.content || '')]).join('\n'));
  const fileUrl = files.publish(req, 'pdf', 'application/pdf', files.buildPdf(b.summaryLabel || '报告摘要', [...head, '', ...body].join('\n')));
  return ok({ fileUrl }, { fileUrl });
});

// ---------- report unlock by times ----------
route('POST', '/api/analysis/report-unlock-by-times', (req) => {
  const user = requireUser(req);
  const b = req.body;
  const chart = chartFor(user, b.chartId);
  const personality = bool(b.isPersonalityReport);
  const price = timesFor('report_unlock');
  const unlocked = isReportUnlocked(user.id, chart.id, personality) || isMember(user);
  if (!unlocked && bool(b.deduct)) {
    spend(user, price, '报告解锁');
    unlockReport(user.id, chart.id, personality, 'times');
    return ok({ unlocked: true, canUnlock: false, price, balance: user.balance }, { message: '解锁成功' });
  }
  const canUnlock = !unlocked && (user.balance || 0) >= price;
  const data = { unlocked, canUnlock, price, balance: user.balance || 0 };
  if (!unlocked && !canUnlock) fail(400, INSUFFICIENT, { data });
  return ok(data);
});
