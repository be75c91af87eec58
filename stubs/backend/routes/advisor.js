'use strict';
// AI advisor: quota, questions about one of the user's charts (charged: member free, else a free
// use, else the deduct rate from the balance; HTTP 402 when short), and the question history.
// Answers come from the AI stand-in (lib/ai-standin.js). A new answer is "pending" until the
// record is next read, as the app expects of a model that takes time.
const { store, route, ok, fail, requireUser } = require('../lib/core');
const { isMember } = require('../lib/wallet');
const { MONEY, timesFor, freeQuotaLeft, charge } = require('../lib/prices');
const { readingFor } = require('../lib/ai-standin');
const { localDateTime } = require('../lib/time');

const PENDING_TEXT = '回答正在生成中，请稍候…';
const LIST_SETTLE_MS = 3000;

const QUICK = [
  { category: '事业', question: '我今年的事业发展方向是什么？' },
  { category: '财运', question: '近期财运如何，需要注意什么？' },
  { category: '感情', question: '我的感情运势怎样？' },
  { category: '健康', question: '近期身体方面需要注意什么？' },
];
const PERSONALITY_QUICK = [
  { category: '性格', question: '我的性格有哪些优势和盲点？' },
  { category: '成长', question: '我适合用什么方式提升自己？' },
  { category: '关系', question: '我在人际关系中通常扮演什么角色？' },
];

function records() {
  store.advisorRecords = store.advisorRecords || [];
  return store.advisorRecords;
}

function subjectOf(chart) {
  const profile = chart && (store.profiles || []).find((p) => p.id === chart.profileId);
  return { subjectName: (profile && profile.name) || '', relation: (profile && profile.relation) || '' };
}

function ownChart(user, chartId) {
  const chart = (store.charts || []).find((c) => c.id === Number(chartId));
  if (!chart || chart.userId !== user.id) fail(400, '请先选择已排盘的对象');
  return chart;
}

function defaultChartId(user) {
  const charts = (store.charts || []).filter((c) => c.userId === user.id);
  if (user.defaultChartId && charts.some((c) => c.id === user.defaultChartId)) return user.defaultChartId;
  const self = charts.find((c) => subjectOf(c).relation === '本人');
  return (self || charts[0] || { id: 0 }).id;
}

function settle(r) {
  if (r.pending) {
    const chart = (store.charts || []).find((c) => c.id === r.chartId);
    r.answer = readingFor('advisor', Object.assign({ question: r.question, chart, mode: r.mode }, subjectOf(chart)));
    r.pending = false;
  }
  return r;
}

function ownRecord(user, id) {
  const r = records().find((x) => x.id === Number(id));
  if (!r || r.userId !== user.id) fail(404, '记录不存在');
  return r;
}

// Records keep their creation time, but answers leave it out: the app formats a history time with
// a pattern that its own code leaves blank, and any non-empty value makes that formatter throw.
function view(r) {
  return {
    id: r.id, recordId: r.id, chartId: r.chartId, question: r.question, mode: r.mode,
    answer: r.pending ? PENDING_TEXT : r.answer, pending: r.pending,
    subjectName: r.subjectName, relation: r.relation,
  };
}

route('GET', '/api/ai-advisor/quota', (req) => {
  const user = requireUser(req);
  return ok({
    isMember: isMember(user), freeQuotaRemaining: freeQuotaLeft(user, 'advisor'), remainingBalance: user.balance,
    deductRate: timesFor('advisor'), monthlyMemberPrice: MONEY.monthlyMemberPrice, defaultChartId: defaultChartId(user),
    quickQuestions: QUICK, personalityQuickQuestions: PERSONALITY_QUICK,
  });
});

route('POST', '/api/ai-advisor/ask', (req) => {
  const user = requireUser(req);
  const b = req.body;
  const question = String(b.question || '').trim();
  if (question.length < 2) fail(400, '问题至少2个字');
  const chart = ownChart(user, b.chartId);
  const mode = b.mode === 'personality' ? 'personality' : 'prediction';
  const c = charge(user, 'advisor', 'AI 顾问问答', { status: 402 });
  const r = Object.assign({
    id: store.nextId('advisor'), userId: user.id, chartId: chart.id, question, mode, answer: '', pending: true,
    createdAt: localDateTime(), createdMs: Date.now(), charged: c.charged, chargedVia: c.via,
  }, subjectOf(chart));
  records().push(r);
  return ok(Object.assign(view(r), { chargedAmount: c.charged, remainingBalance: user.balance }));
});

route('GET', '/api/ai-advisor/history', (req) => {
  const user = requireUser(req);
  const limit = Math.max(1, Math.min(100, Number(req.query.limit) || 50));
  const offset = Math.max(0, Number(req.query.offset) || 0);
  const mine = records().filter((r) => r.userId === user.id).reverse();
  const list = mine.slice(offset, offset + limit).map((r) => {
    if (Date.now() - r.createdMs >= LIST_SETTLE_MS) settle(r);
    const v = view(r);
    const text = String(r.answer || '').replace(/\s+/g, ' ').trim();
    return {
      id: v.id, chartId: v.chartId, question: v.question, mode: v.mode, pending: v.pending,
      answerPreview: r.pending ? '生成中…' : (text.length > 40 ? text.slice(0, 40) + '…' : text),
      subjectName: v.subjectName, relation: v.relation,
    };
  });
  return ok({ list, total: mine.length, limit, offset });
});

route('GET', '/api/ai-advisor/history/:id', (req) => {
  const user = requireUser(req);
  return ok(view(settle(ownRecord(user, req.params.id))));
});

route('DELETE', '/api/ai-advisor/history/:id', (req) => {
  const user = requireUser(req);
  const r = ownRecord(user, req.params.id);
  records().splice(records().indexOf(r), 1);
  return ok(null, { message: '已删除' });
});
