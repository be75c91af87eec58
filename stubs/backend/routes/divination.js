'use strict';
// I Ching divination: hexagram from six lines, readings (charged), history; and the deduct preview
// of every paid job type (POST analyze/deduct-preview), priced by lib/prices.js.
const { store, route, ok, fail, requireUser } = require('../lib/core');
const { preview, charge } = require('../lib/prices');
const { readingFor, hexagramModelText } = require('../lib/ai-standin');
const { localDateTime } = require('../lib/time');
const fs = require('node:fs');
const path = require('node:path');

// One placeholder picture serves every hexagram (a plain solid shape; no art is drawn here).
const HEX_IMAGE_PATH = '/static/hexagram.png';
const HEX_IMAGE = fs.readFileSync(path.join(__dirname, '..', 'static', 'hexagram.png'));

// Trigrams by their lines bottom-up ("1" = yang).
const TRIGRAMS = {
  '111': { name: '乾', image: '天' }, '000': { name: '坤', image: '地' },
  '100': { name: '震', image: '雷' }, '010': { name: '坎', image: '水' },
  '001': { name: '艮', image: '山' }, '011': { name: '巽', image: '风' },
  '101': { name: '离', image: '火' }, '110': { name: '兑', image: '泽' },
};
// King Wen number by [upper][lower], in the order 乾 震 坎 艮 坤 巽 离 兑.
const ORDER = ['乾', '震', '坎', '艮', '坤', '巽', '离', '兑'];
const KING_WEN = [
  [1, 25, 6, 33, 12, 44, 13, 10],
  [34, 51, 40, 62, 16, 32, 55, 54],
  [5, 3, 29, 39, 8, 48, 63, 60],
  [26, 27, 4, 52, 23, 18, 22, 41],
  [11, 24, 7, 15, 2, 46, 36, 19],
  [9, 42, 59, 53, 20, 57, 37, 61],
  [14, 21, 64, 56, 35, 50, 30, 38],
  [43, 17, 47, 31, 45, 28, 49, 58],
];
const NAMES = ('乾 坤 屯 蒙 需 讼 师 比 小畜 履 泰 否 同人 大有 谦 豫 随 蛊 临 观 噬嗑 贲 剥 复 无妄 大畜 颐 大过 坎 离 '
  + '咸 恒 遁 大壮 晋 明夷 家人 睽 蹇 解 损 益 夬 姤 萃 升 困 井 革 鼎 震 艮 渐 归妹 丰 旅 巽 兑 涣 节 中孚 小过 既济 未济').split(' ');

/** Hexagram of a lines key: char i is line i+1 counted from the bottom, "1" = yang. */
function hexagram(key) {
  if (!/^[01]{6}$/.test(key)) return null;
  const lower = TRIGRAMS[key.slice(0, 3)];
  const upper = TRIGRAMS[key.slice(3, 6)];
  const number = KING_WEN[ORDER.indexOf(upper.name)][ORDER.indexOf(lower.name)];
  const shortName = NAMES[number - 1];
  const name = upper === lower ? `${upper.name}为${upper.image}` : `${upper.image}${lower.image}${shortName}`;
  return {
    number, name, shortName, linesKey: key, upper, lower,
    lines: key.split('').map(Number),
    unicodeChar: String.fromCodePoint(0x4dc0 + number - 1),
  };
}

function hexagramData(hex) {
  return {
    number: hex.number, name: hex.name, shortName: hex.shortName, linesKey: hex.linesKey, unicodeChar: hex.unicodeChar,
    upperTrigram: hex.upper.name, lowerTrigram: hex.lower.name, textForModel: hexagramModelText(hex),
    imageUrl: HEX_IMAGE_PATH, imageUrls: [HEX_IMAGE_PATH],
  };
}

const STATUS_ZH = { processing: '处理中', completed: '完成', failed: '失败' };

function records() {
  store.divinations = store.divinations || [];
  return store.divinations;
}

function ownRecord(user, id) {
  const r = records().find((x) => x.id === Number(id));
  if (!r || r.userId !== user.id) fail(404, '记录不存在');
  return r;
}

/** A reading being generated is finished when it is next read (the stand-in needs no time). */
function settle(r) {
  if (r.statusKey === 'processing') {
    r.interpretation = readingFor('divination', { question: r.question, hexagram: hexagram(r.linesKey) });
    r.statusKey = 'completed';
  }
  return r;
}

function recordView(r) {
  const hex = hexagram(r.linesKey);
  return {
    id: r.id, recordId: r.id, question: r.question, linesKey: r.linesKey, name: hex.name, unicodeChar: hex.unicodeChar,
    interpretation: r.interpretation || '', statusKey: r.statusKey || 'draft',
    status: STATUS_ZH[r.statusKey] || '待解读', createdAt: r.createdAt, lang: r.lang,
  };
}

function checkQuestionAndKey(b) {
  const question = String(b.question || '').trim();
  const linesKey = String(b.linesKey || '').trim();
  if (!question) fail(400, '请输入所问之事');
  if (!hexagram(linesKey)) fail(400, '卦象无效：需为6位0/1');
  return { question, linesKey };
}

route('GET', '/api/divination/hexagram/:linesKey', (req) => {
  const hex = hexagram(req.params.linesKey);
  if (!hex) fail(400, '卦象无效：需为6位0/1');
  return ok(hexagramData(hex));
});

route('GET', HEX_IMAGE_PATH, () => ({ __raw: true, contentType: 'image/png', data: HEX_IMAGE }));

route('GET', '/api/divination/existing', (req) => {
  const user = requireUser(req);
  const q = String(req.query.question || '').trim();
  const key = String(req.query.linesKey || '').trim();
  const r = records().slice().reverse().find((x) => x.userId === user.id && x.question === q && x.linesKey === key
    && settle(x).statusKey === 'completed' && x.interpretation);
  return ok(r ? { hasInterpretation: true, interpretation: r.interpretation, recordId: r.id }
    : { hasInterpretation: false, interpretation: '' });
});

route('POST', '/api/analyze/deduct-preview', (req) => {
  const user = requireUser(req);
  const type = String(req.body.type || '').trim();
  if (!type) fail(400, '缺少扣费类型');
  return ok(preview(user, type));
});

route('POST', '/api/divination/interpret', (req) => {
  const user = requireUser(req);
  const b = req.body;
  let r;
  if (Number(b.recordId) > 0) {
    r = settle(ownRecord(user, b.recordId));
    if (r.statusKey === 'completed' && r.interpretation) return ok(recordView(r));
  } else {
    checkQuestionAndKey(b);
  }
  const c = charge(user, 'divination', '易经解卦');
  if (!r) {
    const { question, linesKey } = checkQuestionAndKey(b);
    r = { id: store.nextId('divination'), userId: user.id, question, linesKey, lang: b.lang || 'zh-CN', createdAt: localDateTime() };
    records().push(r);
  }
  Object.assign(r, { statusKey: 'processing', interpretation: '', charged: c.charged, chargedVia: c.via });
  if (b.async !== true) settle(r);
  return ok(Object.assign(recordView(r), { chargedAmount: c.charged, remainingBalance: c.remainingBalance }));
});

route('POST', '/api/divination/save', (req) => {
  const user = requireUser(req);
  const { question, linesKey } = checkQuestionAndKey(req.body);
  const r = { id: store.nextId('divination'), userId: user.id, question, linesKey, lang: req.body.lang || 'zh-CN', createdAt: localDateTime(), statusKey: null, interpretation: '' };
  records().push(r);
  return ok(recordView(r), { message: '已保存' });
});

route('GET', '/api/divination/history', (req) => {
  const user = requireUser(req);
  const limit = Math.max(1, Math.min(100, Number(req.query.limit) || 30));
  const offset = Math.max(0, Number(req.query.offset) || 0);
  const mine = records().filter((r) => r.userId === user.id).reverse();
  const list = mine.slice(offset, offset + limit).map((r) => {
    const v = recordView(settle(r));
    const preview = v.question.length > 30 ? v.question.slice(0, 30) + '…' : v.question;
    return { id: v.id, questionPreview: preview, name: v.name, linesKey: v.linesKey, unicodeChar: v.unicodeChar, status: v.status, statusKey: v.statusKey, hasInterpretation: !!v.interpretation, createdAt: v.createdAt };
  });
  return ok({ list, total: mine.length, limit, offset });
});

route('GET', '/api/divination/history/:id', (req) => {
  const user = requireUser(req);
  return ok(recordView(settle(ownRecord(user, req.params.id))));
});

route('GET', '/api/divination/interpret/status', (req) => {
  const user = requireUser(req);
  const v = recordView(settle(ownRecord(user, req.query.recordId)));
  return ok({ recordId: v.id, status: v.status, statusKey: v.statusKey, interpretation: v.interpretation });
});

route('DELETE', '/api/divination/history/:id', (req) => {
  const user = requireUser(req);
  const r = ownRecord(user, req.params.id);
  records().splice(records().indexOf(r), 1);
  return ok(null, { message: '已删除' });
});
