'use strict';
// Balance of analysis "times", daily check-in, ledger, membership, prices, orders and app settings.
// Payments: no payment provider (WeChat Pay, Alipay, Google Play) can be reached from here, so
// payment/create records the order as "pending" and answers with a stand-in `payment` block in the
// shape the app hands to the channel's SDK (its ids and signature are placeholders no provider
// accepts; the SDK stand-ins of the app answer "not paid"). No app call marks an order paid: only
// the test hook POST /__test/orders/:orderNo/paid (with ELREVAN_BACKEND_TEST_HOOKS=1) does.
const { store, route, ok, fail, requireUser } = require('../lib/core');
const { isMember, spend, credit, unlockReport, isReportUnlocked } = require('../lib/wallet');
const { MONEY, timesFor } = require('../lib/prices');
const { SMS_RESEND_SECONDS, byId } = require('../lib/users');
const { localDate, localDateTime, pad } = require('../lib/time');

const CHECKIN_REWARD = 1;
const MEMBER_DAYS = { monthly_member: 30, yearly_member: 365 };
const PAY_METHODS = ['wechat', 'alipay', 'google'];
const PRODUCT_LABEL = { times: '分析次数', monthly_member: '月度会员', yearly_member: '年度会员', report_unlock: '报告解锁' };

const round2 = (n) => Math.round(n * 100) / 100;

// ---------- balance, check-in, ledger, consumption ----------

function checkinStats(user) {
  const days = user.checkins || [];
  const today = localDate();
  let streak = 0;
  let expect = days.includes(today) ? today : localDate(new Date(Date.now() - 86400000));
  for (let i = days.length - 1; i >= 0 && days[i] === expect; i--) {
    streak++;
    expect = localDate(new Date(Date.parse(expect + 'T12:00:00Z') - 86400000), 0);
  }
  return { checkedInToday: days.includes(today), totalCheckinDays: days.length, consecutiveCheckinDays: streak };
}

route('GET', '/api/user/balance', (req) => {
  const user = requireUser(req);
  return ok(Object.assign({
    balance: user.balance, 剩余次数: user.balance, isMember: isMember(user), freeQuota: user.freeQuota,
  }, checkinStats(user)));
});

route('POST', '/api/user/checkin', (req) => {
  const user = requireUser(req);
  user.checkins = user.checkins || [];
  const today = localDate();
  if (user.checkins.includes(today)) {
    return ok({ alreadyCheckedIn: true, gotCredits: 0, newBalance: user.balance, streakDays: checkinStats(user).consecutiveCheckinDays }, { message: '今日已签到' });
  }
  user.checkins.push(today);
  credit(user, CHECKIN_REWARD, '每日签到', 'checkin');
  return ok({ alreadyCheckedIn: false, gotCredits: CHECKIN_REWARD, newBalance: user.balance, streakDays: checkinStats(user).consecutiveCheckinDays }, { message: '签到成功' });
});

route('GET', '/api/user/balance-ledger', (req) => {
  const user = requireUser(req);
  const limit = Math.max(1, Math.min(200, Number(req.query.limit) || 50));
  const offset = Math.max(0, Number(req.query.offset) || 0);
  // The app lists these rows as spending ("消耗 N 次"), so only the times spent are answered.
  const mine = (store.ledger || []).filter((e) => e.userId === user.id && e.delta < 0).reverse();
  const items = mine.slice(offset, offset + limit).map((e) => ({
    id: e.id, label: e.label, recordType: e.recordType, summary: e.summary || e.label,
    amount: -e.delta, delta: e.delta, balanceAfter: e.balanceAfter, createdAt: localDateTime(new Date(e.createdAt)),
  }));
  return ok({ items, total: mine.length, offset, limit });
});

route('POST', '/api/user/consume', (req) => {
  const user = requireUser(req);
  const amount = Number(req.body.amount);
  if (!(amount > 0)) fail(400, '扣除次数必须大于0');
  spend(user, amount, String(req.body.label || req.body.type || '消耗次数'));
  return ok({ balance: user.balance, remainingBalance: user.balance, deducted: amount });
});

// ---------- membership, prices, settings ----------

route('GET', '/api/membership/status', (req) => {
  const user = requireUser(req);
  return ok({ isMember: isMember(user), expireAt: user.memberExpireAt || null });
});

route('GET', '/api/price', () => ok({
  unitPrice: MONEY.unitPrice,
  monthlyMemberPrice: MONEY.monthlyMemberPrice,
  yearlyMemberPrice: MONEY.yearlyMemberPrice,
  currency: 'CNY',
  announcementText: `分析次数 ${MONEY.unitPrice} 元/次；会员期内各项解读不扣次数。`,
  promoText: `年度会员 ${MONEY.yearlyMemberPrice} 元，约合每月 ${round2(MONEY.yearlyMemberPrice / 12)} 元。`,
  memberIntroText: '会员期内：易经解卦、小六壬、AI 顾问与命盘各项分析均不扣次数。',
  indexTipsText: '出生时间请尽量精确到分钟；生于时辰交界前后时，排盘会按出生地经度换算真太阳时。',
  personalityReportEnabled: true,
}));

route('GET', '/api/payment/methods', () => ok([
  { id: 'wechat', name: '微信支付' },
  { id: 'alipay', name: '支付宝' },
]));

route('GET', '/api/app-config', () => ok({
  smsResendIntervalSeconds: SMS_RESEND_SECONDS,
  legacyPredictionEnabled: true,
  personalityReportEnabled: true,
}));

route('GET', '/api/yearly-deduct-rate', () => ok({ yearlyDeductRate: timesFor('yearly'), rate: timesFor('yearly') }));

route('POST', '/api/tracking/event', (req) => {
  store.trackingEvents = store.trackingEvents || [];
  const b = req.body || {};
  store.trackingEvents.push({
    pagePath: b.pagePath, pageName: b.pageName, actionType: b.actionType, actionTarget: b.actionTarget,
    stayTime: b.stayTime, platform: b.platform, visitorId: b.visitorId, userId: req.user ? req.user.id : null,
    createdAt: new Date().toISOString(),
  });
  return { success: true };
});

// ---------- orders ----------

function newOrderNo() {
  const d = new Date();
  const stamp = `${d.getFullYear()}${pad(d.getMonth() + 1)}${pad(d.getDate())}${pad(d.getHours())}${pad(d.getMinutes())}${pad(d.getSeconds())}`;
  return 'EV' + stamp + String(store.nextId('order')).padStart(4, '0');
}

function orderView(o) {
  const v = {
    orderNo: o.orderNo, orderType: o.orderType, productType: o.orderType, productName: PRODUCT_LABEL[o.orderType],
    amount: o.amount, quantity: o.quantity, status: o.status, paymentMethod: o.paymentMethod, createTime: o.createTime,
  };
  if (o.chartId) v.chartId = o.chartId;
  if (o.payTime) v.payTime = o.payTime;
  return v;
}

/** Stand-in payment parameters of the order's channel (placeholders, see the top of this file). */
function paymentBlock(o) {
  if (o.paymentMethod === 'alipay') {
    const biz = JSON.stringify({ out_trade_no: o.orderNo, total_amount: o.amount.toFixed(2), subject: PRODUCT_LABEL[o.orderType] });
    return { orderStr: `app_id=stand-in&method=alipay.trade.app.pay&biz_content=${encodeURIComponent(biz)}&sign=stand-in` };
  }
  if (o.paymentMethod === 'google') return { orderNo: o.orderNo, productId: `elrevan_${o.orderType}` };
  return {
    appId: 'stand-in', partnerId: 'stand-in', prepayId: 'stand-in-' + o.orderNo, packageValue: 'Sign=WXPay',
    nonceStr: String(o.orderNo), timeStamp: String(Math.floor(Date.parse(o.createTime) / 1000)), sign: 'stand-in',
  };
}

function createdView(o) {
  return Object.assign(orderView(o), { payment: paymentBlock(o) });
}

const reportModes = (o) => (o.isPersonality === null ? [false, true] : [o.isPersonality]);

function ownOrder(user, orderNo) {
  const o = (store.orders || []).find((x) => x.orderNo === orderNo);
  if (!o || o.userId !== user.id) fail(404, '订单不存在');
  return o;
}

route('POST', '/api/payment/create', (req) => {
  const user = requireUser(req);
  const b = req.body;
  store.orders = store.orders || [];
  if (b.orderNo) {
    const o = ownOrder(user, String(b.orderNo));
    if (o.status !== 'pending') fail(400, '订单已支付');
    return ok(createdView(o), { message: '订单待支付' });
  }
  const type = String(b.productType || '');
  const method = b.paymentMethod ? String(b.paymentMethod) : 'wechat';
  if (!PAY_METHODS.includes(method)) fail(400, '不支持的支付方式');
  const order = {
    orderNo: newOrderNo(), userId: user.id, orderType: type, quantity: 1, amount: 0, status: 'pending',
    paymentMethod: method, client: b.client || 'app', createTime: new Date().toISOString(), payTime: null,
  };
  if (type === 'times') {
    const qty = Number(b.quantity);
    if (!Number.isInteger(qty) || qty < 1 || qty > 10000) fail(400, '购买数量不正确');
    order.quantity = qty;
    order.amount = round2(MONEY.unitPrice * qty);
  } else if (type === 'monthly_member' || type === 'yearly_member') {
    order.amount = type === 'monthly_member' ? MONEY.monthlyMemberPrice : MONEY.yearlyMemberPrice;
  } else if (type === 'report_unlock') {
    const chartId = Number(b.chartId);
    const chart = (store.charts || []).find((c) => c.id === chartId);
    if (!chart || chart.userId !== user.id) fail(400, '命盘不存在');
    order.chartId = chartId;
    // The app's order names the chart only, not the report's mode: paid, it unlocks both reports.
    order.isPersonality = b.isPersonalityReport === undefined ? null : b.isPersonalityReport === true;
    if (reportModes(order).every((p) => isReportUnlocked(user.id, chartId, p))) fail(400, '该报告已解锁');
    // The unlock dialog shows the unit price, so that is what the order charges.
    order.amount = MONEY.unitPrice;
  } else {
    fail(400, '不支持的商品类型');
  }
  store.orders.push(order);
  return ok(createdView(order), { message: '订单已创建，待支付' });
});

route('GET', '/api/payment/order/:orderNo', (req) => {
  const user = requireUser(req);
  return ok(orderView(ownOrder(user, req.params.orderNo)));
});

route('GET', '/api/payment/orders', (req) => {
  const user = requireUser(req);
  const mine = (store.orders || []).filter((o) => o.userId === user.id);
  return ok(mine.slice().reverse().map(orderView));
});

route('DELETE', '/api/payment/order/:orderNo', (req) => {
  const user = requireUser(req);
  const o = ownOrder(user, req.params.orderNo);
  if (o.status !== 'pending') fail(400, '已支付的订单不能删除');
  store.orders.splice(store.orders.indexOf(o), 1);
  return ok({}, { message: '已删除' });
});

route('POST', '/api/payment/complete/google', (req) => {
  requireUser(req);
  fail(400, 'Google Play 支付在当前环境不可用，订单未完成');
});

/** Applies a paid order: times credited, membership extended, or the report unlocked. */
function applyPaidOrder(o) {
  const user = byId(o.userId);
  if (!user) return;
  if (o.orderType === 'times') {
    credit(user, o.quantity, `购买次数 ${o.quantity} 次`, 'purchase');
  } else if (MEMBER_DAYS[o.orderType]) {
    const from = Math.max(Date.now(), user.memberExpireAt ? Date.parse(user.memberExpireAt) : 0);
    user.memberExpireAt = new Date(from + MEMBER_DAYS[o.orderType] * 86400000).toISOString();
  } else if (o.orderType === 'report_unlock') {
    reportModes(o).forEach((p) => unlockReport(user.id, o.chartId, p, 'order:' + o.orderNo));
  }
}

if (process.env.ELREVAN_BACKEND_TEST_HOOKS === '1') {
  // Test hook: marks an order paid and applies it. Only a test calls this; no app call can.
  route('POST', '/__test/orders/:orderNo/paid', (req) => {
    const o = (store.orders || []).find((x) => x.orderNo === req.params.orderNo);
    if (!o) fail(404, '订单不存在');
    if (o.status !== 'pending') fail(400, '订单已支付');
    o.status = 'paid';
    o.payTime = new Date().toISOString();
    applyPaidOrder(o);
    return ok(orderView(o));
  });

  // Test hook: the tracking events received from one visitor.
  route('GET', '/__test/tracking/events', (req) =>
    ok((store.trackingEvents || []).filter((e) => e.visitorId === req.query.visitorId)));
}
