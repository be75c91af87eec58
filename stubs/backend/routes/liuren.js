'use strict';
// Xiao Liu Ren: palace from the lunar month, lunar day and hour branch, daily question quota,
// good-hours tables (day / week), AI reading (stand-in), and the user's predictions.
// Every answer is a bare JSON object; errors are non-2xx {error, message, needPurchase}.
const { Solar } = require('lunar-javascript');
const { store, route, failBare } = require('../lib/core');
const { isMember } = require('../lib/wallet');
const { timesFor, freeQuotaLeft, charge } = require('../lib/prices');
const { readingFor } = require('../lib/ai-standin');
const { localDate, localParts, pad } = require('../lib/time');

const DAILY_MAX = 3;
const BRANCHES = ['子', '丑', '寅', '卯', '辰', '巳', '午', '未', '申', '酉', '戌', '亥'];
const PALACES = [
  { name: '大安', nature: '吉', element: '木', direction: '东方',
    meaning: '身不动时，诸事安稳，宜守不宜进。',
    basicMeaning: '大安属木，主平安、稳定。\n所问之事根基稳固，不必急于求变。',
    timeJudgment: '应期稍缓，多在一月之内见分晓。\n逢寅卯日更为明朗。',
    precautions: '守成为上，勿因小利冒进。\n家宅出行皆宜平稳安排。',
    culturalWisdom: '“大安事事昌，求财在坤方。”\n安守本分，福自来。' },
  { name: '留连', nature: '平', element: '土', direction: '西南',
    meaning: '事多拖延，反复难决，宜耐心等待。',
    basicMeaning: '留连属土，主迟滞、纠缠。\n所问之事一时难有结果。',
    timeJudgment: '应期较迟，需待时机转换。\n逢辰戌丑未日或有进展。',
    precautions: '勿急于催促，文书契约多核对。\n寻人寻物宜往西南方向留意。',
    culturalWisdom: '“留连事难成，求谋日未明。”\n以静制动，待时而行。' },
  { name: '速喜', nature: '吉', element: '火', direction: '南方',
    meaning: '喜事将至，事成迅速，宜把握时机。',
    basicMeaning: '速喜属火，主喜讯、快捷。\n所问之事进展顺利，易有好消息。',
    timeJudgment: '应期很快，多在当日或数日之内。\n午时前后尤为有利。',
    precautions: '乘势而为，但勿得意忘形。\n言语宜谦和，防乐极生悲。',
    culturalWisdom: '“速喜喜来临，求财向南行。”\n机不可失，时不再来。' },
  { name: '赤口', nature: '凶', element: '金', direction: '西方',
    meaning: '口舌是非，易生争执，宜谨言慎行。',
    basicMeaning: '赤口属金，主口舌、争讼。\n所问之事易起分歧，需防误会。',
    timeJudgment: '应期不定，宜先化解矛盾再谋进取。\n逢申酉日需格外小心。',
    precautions: '少争辩，多倾听；签约出行多加留意。\n财物宜妥善保管。',
    culturalWisdom: '“赤口主口舌，官非切要防。”\n退一步海阔天空。' },
  { name: '小吉', nature: '吉', element: '水', direction: '北方',
    meaning: '小有吉利，贵人相助，事可渐成。',
    basicMeaning: '小吉属水，主和合、顺遂。\n所问之事有人相助，可稳步推进。',
    timeJudgment: '应期适中，数日至半月之间。\n逢亥子日更易成事。',
    precautions: '多与人沟通合作，借力而行。\n勿贪大求全，小成即可积累。',
    culturalWisdom: '“小吉最吉昌，路上好商量。”\n积小胜为大胜。' },
  { name: '空亡', nature: '凶', element: '土', direction: '中央',
    meaning: '事多落空，难有结果，宜暂缓或另作打算。',
    basicMeaning: '空亡属土，主虚耗、落空。\n所问之事目前难以实现。',
    timeJudgment: '短期难有应验，宜从长计议。\n待下一次时机再作打算。',
    precautions: '勿作重大决定，财物防损。\n宜调整计划，养精蓄锐。',
    culturalWisdom: '“空亡事不祥，阴人多乖张。”\n塞翁失马，焉知非福。' },
];

function requireLiurenUser(req) {
  if (!req.user) failBare(401, '请先登录');
  return req.user;
}

function offsetOf(v) {
  const n = Number(v);
  return Number.isFinite(n) && v !== '' && v !== null && v !== undefined ? n : undefined;
}

/** {year, month, day, hour, minute} from solar_date / solar_time; blank parts take "now" at the offset. */
function whenOf(b, offset) {
  const now = localParts(new Date(), offset);
  const d = /(\d{4})\D+(\d{1,2})\D+(\d{1,2})/.exec(String(b.solar_date || ''));
  const t = /(\d{1,2})\D+(\d{1,2})/.exec(String(b.solar_time || ''));
  const w = d ? { year: +d[1], month: +d[2], day: +d[3] } : { year: now.year, month: now.month, day: now.day };
  Object.assign(w, t ? { hour: +t[1], minute: +t[2] } : { hour: now.hour, minute: now.minute });
  const check = new Date(Date.UTC(w.year, w.month - 1, w.day));
  if (check.getUTCMonth() !== w.month - 1 || w.hour > 23 || w.minute > 59) failBare(400, '日期或时间无效');
  return w;
}

/** Hour number 1..12: 子 (23:00-00:59) = 1 ... 亥 (21:00-22:59) = 12. */
const hourNumber = (hour) => (hour === 23 || hour === 0 ? 1 : Math.floor((hour + 1) / 2) + 1);
const hourTime = (no) => {
  const start = (no * 2 + 21) % 24;
  return `${pad(start)}:00-${pad((start + 1) % 24)}:59`;
};

function lunarOf(w) {
  const l = Solar.fromYmdHms(w.year, w.month, w.day, 12, 0, 0).getLunar();
  return { month: Math.abs(l.getMonth()), day: l.getDay(), leap: l.getMonth() < 0, text: `${l.getMonth() < 0 ? '闰' : ''}${l.getMonthInChinese()}月${l.getDayInChinese()}` };
}

function palaceResult(month, day, hourNo) {
  const index = (((month + day + hourNo - 3) % 6) + 6) % 6;
  const p = PALACES[index];
  const details = `${p.name}，五行属${p.element}，方位${p.direction}。\n${p.meaning}`;
  return {
    index,
    result: {
      name: p.name, nature: p.nature, meaning: p.meaning, details, element: p.element, direction: p.direction,
      extended: {
        details,
        extended: {
          basicMeaning: p.basicMeaning, timeJudgment: p.timeJudgment,
          direction: `有利方位：${p.direction}。\n五行属${p.element}，可据此安排出行与座向。`,
          precautions: p.precautions, culturalWisdom: p.culturalWisdom,
        },
      },
    },
  };
}

function predictions() {
  store.liurenPredictions = store.liurenPredictions || [];
  return store.liurenPredictions;
}

function quota(user, offset) {
  const today = localDate(new Date(), offset);
  const todayCount = predictions().filter((p) => p.userId === user.id && p.kind === 'question'
    && localDate(new Date(p.createdAt), offset) === today).length;
  const member = isMember(user);
  const remaining = Math.max(0, DAILY_MAX - todayCount);
  const cost = (type) => (member ? 0 : timesFor(type));
  return {
    maxCount: DAILY_MAX, todayCount, remaining, isMember: member, canPredict: member || remaining > 0,
    creditQuestion: cost('liuren_question'), interpretFreeQuotaRemaining: freeQuotaLeft(user, 'liuren_interpret'),
    interpretEffectiveDeduct: cost('liuren_interpret'), creditDayHours: cost('liuren_day_hours'),
    creditWeekHours: cost('liuren_week_hours'), balance: user.balance, date: today,
  };
}

function savePrediction(user, fields, w, offset) {
  const p = Object.assign({
    id: store.nextId('liuren'), userId: user.id, createdAt: new Date().toISOString(),
    prediction_date: `${w.year}-${pad(w.month)}-${pad(w.day)}`,
    prediction_datetime: `${w.year}-${pad(w.month)}-${pad(w.day)} ${pad(w.hour)}:${pad(w.minute)}`,
    timezoneOffset: offset,
  }, fields);
  predictions().push(p);
  return p;
}

function rowOf(p) {
  return {
    id: p.id, question: p.question, result_name: p.result_name, result_nature: p.result_nature,
    result_meaning: p.result_meaning,
    result_details: typeof p.result_details === 'string' ? p.result_details : JSON.stringify(p.result_details),
    prediction_datetime: p.prediction_datetime, prediction_date: p.prediction_date, type: p.kind, created_at: p.createdAt,
  };
}

function ownPrediction(user, id) {
  const p = predictions().find((x) => x.id === Number(id));
  if (!p || p.userId !== user.id) failBare(404, '记录不存在');
  return p;
}

route('GET', '/api/liuren/prediction-quota', (req) => {
  const user = requireLiurenUser(req);
  return quota(user, offsetOf(req.query.timezoneOffset));
});

route('POST', '/api/liuren/calculate', (req) => {
  const user = requireLiurenUser(req);
  const b = req.body;
  const offset = offsetOf(b.timezoneOffset);
  const question = String(b.question || '').trim();
  if (!question) failBare(400, '请输入要问的事');
  const w = whenOf(b, offset);
  const q = quota(user, offset);
  if (!q.canPredict) failBare(403, `今日起课次数已用完（每日${DAILY_MAX}次），明日再来或开通会员`, { needPurchase: false });
  const c = charge(user, 'liuren_question', '小六壬起课', { bare: true });
  const lunar = lunarOf(w);
  const hourNo = hourNumber(w.hour);
  const { index, result } = palaceResult(lunar.month, lunar.day, hourNo);
  const hourBranch = BRANCHES[hourNo - 1];
  const details = {
    type: 'question-prediction', question,
    result: { name: result.name, nature: result.nature, meaning: result.meaning, details: result.details, extended: result.extended, aiSuggestion: '' },
    calculation: { month: lunar.month, day: lunar.day, hour: hourBranch },
  };
  const p = savePrediction(user, {
    kind: 'question', question, result_name: result.name, result_nature: result.nature, result_meaning: result.meaning, result_details: details,
  }, w, offset);
  return {
    chargedAmount: c.charged, remainingBalance: user.balance, isMember: isMember(user), prediction_id: p.id,
    prediction: {
      id: p.id, question, solar_date: p.prediction_date, solar_time: `${pad(w.hour)}:${pad(w.minute)}`,
      lunar_month: lunar.month, lunar_day: lunar.day, is_leap_month: lunar.leap, lunar_date_text: lunar.text,
      hour_branch: hourBranch, hour_number: hourNo, palace_index: index, result,
    },
  };
});

function dayHours(w) {
  const lunar = lunarOf(w);
  const hours = BRANCHES.map((br, i) => {
    const { result } = palaceResult(lunar.month, lunar.day, i + 1);
    const r = { name: result.name, nature: result.nature, meaning: result.meaning, details: result.details };
    return { hour: br + '时', hourTime: hourTime(i + 1), hour_number: i + 1, name: r.name, nature: r.nature, meaning: r.meaning, details: r.details, result: r };
  });
  return { display_date: `${w.year}-${pad(w.month)}-${pad(w.day)}（农历${lunar.text}）`, solar_date: `${w.year}-${pad(w.month)}-${pad(w.day)}`, hour_results: hours };
}

const goodHours = (hrs) => hrs.filter((h) => h.nature === '吉').map((h) => h.hour).join('、');

route('POST', '/api/liuren/calculate-hours', (req) => {
  const user = requireLiurenUser(req);
  const b = req.body;
  const offset = offsetOf(b.timezoneOffset);
  const mode = String(b.mode || '');
  if (!['day', 'week'].includes(mode)) failBare(400, 'mode 无效');
  const w = whenOf(Object.assign({}, b, { solar_time: b.solar_time || '12:00' }), offset);
  const c = charge(user, mode === 'day' ? 'liuren_day_hours' : 'liuren_week_hours', mode === 'day' ? '小六壬择时（日）' : '小六壬择时（周）', { bare: true });
  const base = { chargedAmount: c.charged, remainingBalance: user.balance, isMember: isMember(user) };
  if (mode === 'day') {
    const day = dayHours(w);
    const p = savePrediction(user, {
      kind: 'hours', question: `择时 ${day.solar_date}`, result_name: '时辰吉凶', result_nature: '',
      result_meaning: `吉时：${goodHours(day.hour_results)}`,
      result_details: { type: 'hour-selection', display_date: day.display_date, all_hours: day.hour_results },
    }, w, offset);
    return Object.assign(base, { mode: 'day', prediction_id: p.id }, day);
  }
  const days = [];
  for (let i = 0; i < 7; i++) {
    const d = new Date(Date.UTC(w.year, w.month - 1, w.day + i));
    days.push(dayHours({ year: d.getUTCFullYear(), month: d.getUTCMonth() + 1, day: d.getUTCDate(), hour: 12, minute: 0 }));
  }
  const p = savePrediction(user, {
    kind: 'hours', question: `择时 ${days[0].solar_date} 起一周`, result_name: '一周时辰吉凶', result_nature: '',
    result_meaning: days.map((d) => `${d.solar_date}：${goodHours(d.hour_results)}`).join('\n'),
    result_details: { type: 'hour-selection-week', week_days: days.map((d) => ({ display_date: d.display_date, hour_results: d.hour_results })) },
  }, w, offset);
  return Object.assign(base, { mode: 'week', prediction_id: p.id, days });
});

route('POST', '/api/liuren/ai-suggestion', (req) => {
  const user = requireLiurenUser(req);
  const b = req.body;
  const question = String(b.question || '').trim();
  const name = String(b.result_name || '').trim();
  if (!question || !PALACES.some((p) => p.name === name)) failBare(400, '缺少问题或起课结果');
  const p = Number(b.prediction_id) > 0 ? ownPrediction(user, b.prediction_id) : null;
  const stored = p && typeof p.result_details === 'object' && p.result_details.result;
  if (stored && stored.aiSuggestion) {
    return { suggestion: stored.aiSuggestion, chargedAmount: 0, remainingBalance: user.balance, isMember: isMember(user) };
  }
  const c = charge(user, 'liuren_interpret', '小六壬 AI 解读', { bare: true });
  const palace = PALACES.find((x) => x.name === name);
  const suggestion = readingFor('liuren', {
    question, name, nature: b.result_nature || palace.nature, meaning: b.result_meaning || palace.meaning, details: b.result_details,
  });
  if (stored) stored.aiSuggestion = suggestion;
  return {
    suggestion, chargedAmount: c.charged, remainingBalance: user.balance, isMember: isMember(user),
    interpretFreeQuotaRemaining: freeQuotaLeft(user, 'liuren_interpret'),
  };
});

route('GET', '/api/liuren/predictions', (req) => {
  const user = requireLiurenUser(req);
  const limit = Math.max(1, Math.min(100, Number(req.query.limit) || 20));
  const pageNo = Math.max(1, Number(req.query.page) || 1);
  const mine = predictions().filter((p) => p.userId === user.id).reverse();
  return { data: mine.slice((pageNo - 1) * limit, pageNo * limit).map(rowOf), total: mine.length, page: pageNo, limit };
});

route('PUT', '/api/liuren/predictions/:id', (req) => {
  const user = requireLiurenUser(req);
  const p = ownPrediction(user, req.params.id);
  const d = req.body.result_details;
  if (d === undefined || d === null) failBare(400, '缺少 result_details');
  if (typeof d === 'string') {
    try { p.result_details = JSON.parse(d); } catch (e) { p.result_details = d; }
  } else {
    p.result_details = d;
  }
  return { success: true, id: p.id };
});

route('DELETE', '/api/liuren/predictions/:id', (req) => {
  const user = requireLiurenUser(req);
  const p = ownPrediction(user, req.params.id);
  predictions().splice(predictions().indexOf(p), 1);
  return { success: true };
});
