'use strict';
// Accounts: registration, login (password or SMS code), SMS codes, password reset and change,
// profile fields, account deletion, feedback, and the agent (invite) program.
// The SMS and mail providers can't be had: codes and reset tokens are printed on stdout as
//   [sms] phone=<phone> scene=<scene> code=<code>
//   [mail] to=<email> reset-token=<token>
const { store, route, ok, fail, requireUser } = require('../lib/core');
const {
  USERNAME_RE, EMAIL_RE, SMS_RESEND_SECONDS, SMS_CODE_TTL_MS, normPhone, byPhone, byEmail, byUsername, byId,
  createUser, startSession, endSessions, newToken, digits, useSmsCode,
} = require('../lib/users');
const { localDate } = require('../lib/time');

const SMS_SCENES = ['login', 'register', 'set-password'];
const RESET_TTL_MS = 30 * 60 * 1000;

function sessionAnswer(user, message) {
  const data = startSession(user);
  return ok(data, { message, token: data.token, userId: user.id });
}

/** The agent a new user is linked to: an invite code wins over an agent user id. */
function inviterFor(body) {
  const code = String(body.inviteCode || '').trim().toUpperCase();
  if (code) {
    const agent = store.users.find((u) => u.agent && u.agent.inviteCode === code);
    if (!agent) fail(400, '邀请码无效');
    return agent.id;
  }
  const agentId = Number(body.agentUserId);
  return agentId > 0 && byId(agentId) ? agentId : null;
}

function checkPassword(pw) {
  if (typeof pw !== 'string' || pw.length < 6) fail(400, '密码至少6位');
}

// ---------- registration and login ----------

route('POST', '/api/user/register', (req) => {
  const b = req.body;
  if (b.agreeDisclaimer !== true) fail(400, '请先阅读并同意免责声明');
  checkPassword(b.password);
  const fields = { password: b.password, source: b.source || null };
  if (b.email !== undefined) {
    const email = String(b.email).trim();
    if (!EMAIL_RE.test(email)) fail(400, '邮箱格式不正确');
    if (byEmail(email)) fail(400, '该邮箱已注册');
    fields.email = email;
  } else {
    const name = String(b.username || '').trim();
    if (!USERNAME_RE.test(name)) fail(400, '用户名需为3-20位字母、数字或下划线');
    if (byUsername(name)) fail(400, '该用户名已被注册');
    fields.username = name;
  }
  fields.inviterId = inviterFor(b);
  const user = createUser(fields);
  return ok({ userId: user.id, username: user.username, email: user.email }, { message: '注册成功' });
});

route('POST', '/api/user/register-by-phone', (req) => {
  const b = req.body;
  if (b.agreeDisclaimer !== true) fail(400, '请先阅读并同意免责声明');
  const phone = normPhone(b.phone);
  if (!phone) fail(400, '手机号格式不正确');
  if (byPhone(phone)) fail(400, '该手机号已注册，请直接登录');
  const code = String(b.smsCode || b.code || '').trim();
  const password = typeof b.password === 'string' ? b.password : '';
  if (code) {
    if (!useSmsCode(phone, 'register', code)) fail(400, '验证码错误或已过期');
    if (password && password.length < 6) fail(400, '密码至少6位');
  } else if (password.length < 6) {
    fail(400, '请填写验证码或设置至少6位密码');
  }
  const user = createUser({ phone, password, smsCountry: b.smsCountry || null, source: b.source || null, inviterId: inviterFor(b) });
  return sessionAnswer(user, '注册成功');
});

route('POST', '/api/user/login', (req) => {
  const b = req.body;
  let user = null;
  if (b.email) user = byEmail(b.email);
  else if (b.phone) user = byPhone(normPhone(b.phone));
  else if (b.username) user = byUsername(b.username) || byEmail(b.username) || byPhone(normPhone(b.username));
  else fail(400, '请输入账号');
  if (!user || !user.password || user.password !== b.password) fail(400, '账号或密码错误');
  return sessionAnswer(user, '登录成功');
});

route('POST', '/api/user/login-by-sms', (req) => {
  const b = req.body;
  const phone = normPhone(b.phone);
  if (!phone) fail(400, '手机号格式不正确');
  const user = byPhone(phone);
  if (!user) fail(400, '该手机号未注册');
  if (!useSmsCode(phone, 'login', b.smsCode || b.code)) fail(400, '验证码错误或已过期');
  return sessionAnswer(user, '登录成功');
});

route('POST', '/api/sms/send', (req) => {
  const b = req.body;
  const scene = String(b.scene || '');
  if (!SMS_SCENES.includes(scene)) fail(400, '不支持的验证码场景');
  const phone = normPhone(b.phone);
  if (!phone) fail(400, '手机号格式不正确');
  const user = byPhone(phone);
  if (scene === 'register' && user) fail(400, '该手机号已注册，请直接登录');
  if (scene !== 'register' && !user) fail(400, '该手机号未注册');
  store.smsSentAt = store.smsSentAt || {};
  const waitMs = (store.smsSentAt[phone] || 0) + SMS_RESEND_SECONDS * 1000 - Date.now();
  if (waitMs > 0) fail(429, `发送过于频繁，请 ${Math.ceil(waitMs / 1000)} 秒后再试`);
  const code = digits(6);
  store.smsCodes = store.smsCodes || {};
  store.smsCodes[phone + '|' + scene] = { code, expiresAt: Date.now() + SMS_CODE_TTL_MS };
  store.smsSentAt[phone] = Date.now();
  console.log(`[sms] phone=${phone} scene=${scene} code=${code}`);
  return ok({}, { message: '验证码已发送' });
});

// ---------- password reset and change ----------

route('POST', '/api/user/forgot-password', (req) => {
  const email = String(req.body.email || '').trim();
  if (!EMAIL_RE.test(email)) fail(400, '邮箱格式不正确');
  const user = byEmail(email);
  if (!user) fail(400, '该邮箱未注册');
  const token = newToken();
  store.resetTokens = store.resetTokens || {};
  store.resetTokens[token] = { userId: user.id, expiresAt: Date.now() + RESET_TTL_MS };
  console.log(`[mail] to=${user.email} reset-token=${token}`);
  return ok({}, { message: '重置链接已发送到邮箱' });
});

function resetRecord(token) {
  const rec = store.resetTokens && store.resetTokens[String(token || '')];
  const user = rec && rec.expiresAt > Date.now() ? byId(rec.userId) : null;
  if (!user) fail(400, '重置链接无效或已过期');
  return user;
}

route('GET', '/api/user/verify-reset-token', (req) => {
  const user = resetRecord(req.query.token);
  return ok({ valid: true, email: user.email });
});

route('POST', '/api/user/reset-password', (req) => {
  const user = resetRecord(req.body.token);
  checkPassword(req.body.newPassword);
  user.password = req.body.newPassword;
  delete store.resetTokens[req.body.token];
  endSessions(user);
  return ok({}, { message: '密码已重置，请重新登录' });
});

route('POST', '/api/user/change-password', (req) => {
  const user = requireUser(req);
  const b = req.body;
  const sms = String(b.smsCode || '').trim();
  if (sms) {
    if (!user.phone) fail(400, '请先绑定手机号');
    if (!useSmsCode(user.phone, 'set-password', sms)) fail(400, '验证码错误或已过期');
  } else if (!b.oldPassword || b.oldPassword !== user.password) {
    fail(400, '当前密码不正确');
  }
  checkPassword(b.newPassword);
  if (b.newPassword === user.password) fail(400, '新密码不能与原密码相同');
  user.password = b.newPassword;
  return ok({}, { message: '密码已修改' });
});

// ---------- profile fields, deletion, feedback ----------

route('POST', '/api/user/update', (req) => {
  const user = requireUser(req);
  const b = req.body;
  if (b.username !== undefined) {
    const name = String(b.username).trim();
    if (!USERNAME_RE.test(name)) fail(400, '用户名需为3-20位字母、数字或下划线');
    const other = byUsername(name);
    if (other && other.id !== user.id) fail(400, '该用户名已被使用');
    user.username = name;
  }
  if (b.phone !== undefined) {
    const phone = normPhone(b.phone);
    if (!phone) fail(400, '手机号格式不正确');
    const other = byPhone(phone);
    if (other && other.id !== user.id) fail(400, '该手机号已被其他账号绑定');
    user.phone = phone;
  }
  if (b.email !== undefined) {
    const email = String(b.email).trim();
    if (!EMAIL_RE.test(email)) fail(400, '邮箱格式不正确');
    const other = byEmail(email);
    if (other && other.id !== user.id) fail(400, '该邮箱已被其他账号绑定');
    user.email = email;
  }
  return ok({ userId: user.id, username: user.username, phone: user.phone, email: user.email }, { message: '保存成功' });
});

route('POST', '/api/user/delete-account', (req) => {
  const user = requireUser(req);
  if (!user.password) fail(400, '账号未设置密码，请先通过验证码设置密码');
  if (req.body.password !== user.password) fail(400, '密码错误');
  endSessions(user);
  store.users.splice(store.users.indexOf(user), 1);
  return ok({}, { message: '账号已注销' });
});

route('POST', '/api/user/feedback', (req) => {
  const user = requireUser(req);
  const content = String(req.body.content || '').trim();
  if (!content) fail(400, '请填写反馈内容');
  store.feedback = store.feedback || [];
  store.feedback.push({ id: store.nextId('feedback'), userId: user.id, content, contact: String(req.body.contact || ''), createdAt: new Date().toISOString() });
  return ok({}, { message: '提交成功' });
});

// ---------- agent program ----------
// An application stays "submitted" until someone reviews it; there is no review desk here, so
// only the test hook below (ELREVAN_BACKEND_TEST_HOOKS=1) can approve one.

const TIERS = {
  standard: { label: '推广代理', level: '一级', direct: 0.2, team: 0 },
  gold: { label: '金牌代理', level: '二级', direct: 0.25, team: 0.05 },
};
const SETTLEMENT_HINT = '佣金按下级用户已支付订单计算，每周一结算上一周的待结算佣金。';

const paidOrders = () => (store.orders || []).filter((o) => o.status === 'paid');
const directOf = (agent) => store.users.filter((u) => u.inviterId === agent.id);
const teamOf = (agent) => {
  const direct = new Set(directOf(agent).map((u) => u.id));
  return store.users.filter((u) => direct.has(u.inviterId));
};
const fen = (yuan, rate) => Math.round(yuan * 100 * rate);

function requireAgent(req) {
  const user = requireUser(req);
  if (!user.agent) fail(403, '您还不是代理');
  return user;
}

/** Inclusive local-date range from startDate/endDate ("yyyy-MM-dd"). */
function dateRange(q) {
  const re = /^\d{4}-\d{2}-\d{2}$/;
  const start = String(q.startDate || '').trim();
  const end = String(q.endDate || '').trim();
  if (!re.test(start) || !re.test(end)) fail(400, '日期格式应为 yyyy-MM-dd');
  if (start > end) fail(400, '开始日期不能晚于结束日期');
  return (iso) => { const d = localDate(new Date(iso)); return d >= start && d <= end; };
}

function page(q, list) {
  const limit = Math.max(1, Math.min(200, Number(q.limit) || 50));
  const offset = Math.max(0, Number(q.offset) || 0);
  return { total: list.length, limit, offset, list: list.slice(offset, offset + limit) };
}

route('GET', '/api/user/agent-profile', (req) => {
  const user = requireUser(req);
  if (!user.agent) return ok({ isAgent: false });
  const t = TIERS[user.agent.tier] || TIERS.standard;
  return ok({
    isAgent: true, inviteCode: user.agent.inviteCode, tier: user.agent.tier, tierLabel: t.label, levelName: t.level,
    effectiveDirectRate: t.direct, effectiveTeamRate: t.team, settlementHint: SETTLEMENT_HINT,
  });
});

route('GET', '/api/user/agent-commission-summary', (req) => {
  const agent = requireAgent(req);
  const t = TIERS[agent.agent.tier] || TIERS.standard;
  const direct = new Set(directOf(agent).map((u) => u.id));
  const team = new Set(teamOf(agent).map((u) => u.id));
  const weekAgo = Date.now() - 7 * 86400000;
  let pending = 0;
  let week = 0;
  for (const o of paidOrders()) {
    const c = direct.has(o.userId) ? fen(o.amount, t.direct) : team.has(o.userId) ? fen(o.amount, t.team) : 0;
    pending += c;
    if (Date.parse(o.payTime) >= weekAgo) week += c;
  }
  return ok({ pendingTotalFen: pending, weekPendingFen: week, paidTotalFen: 0, settlementHint: SETTLEMENT_HINT });
});

route('GET', '/api/user/agent-application/status', (req) => {
  const user = requireUser(req);
  const a = user.agentApplication;
  if (!a) return ok({ hasApplication: false });
  return ok({ hasApplication: true, status: a.status, rejectReason: a.rejectReason || '', createdAt: a.createdAt });
});

route('POST', '/api/user/agent-application', (req) => {
  const user = requireUser(req);
  const b = req.body;
  if (user.agent) fail(400, '您已是代理');
  if (user.agentApplication && user.agentApplication.status === 'submitted') fail(400, '申请审核中，请耐心等待');
  const realName = String(b.realName || '').trim();
  const contactPhone = String(b.contactPhone || '').trim();
  const note = String(b.note || '').trim();
  if (!realName || !contactPhone || !note) fail(400, '请填写完整的申请信息');
  user.agentApplication = { status: 'submitted', realName, contactPhone, note, rejectReason: '', createdAt: new Date().toISOString() };
  return ok({}, { message: '申请已提交' });
});

route('GET', '/api/user/agent-stats/summary', (req) => {
  const agent = requireAgent(req);
  const inRange = dateRange(req.query);
  const t = TIERS[agent.agent.tier] || TIERS.standard;
  const direct = directOf(agent);
  const directIds = new Set(direct.map((u) => u.id));
  const teamIds = new Set(teamOf(agent).map((u) => u.id));
  const orders = paidOrders().filter((o) => inRange(o.payTime));
  const directOrders = orders.filter((o) => directIds.has(o.userId));
  const teamOrders = orders.filter((o) => teamIds.has(o.userId));
  const gmv = directOrders.reduce((s, o) => s + o.amount, 0);
  const cDirect = directOrders.reduce((s, o) => s + fen(o.amount, t.direct), 0);
  const cTeam = teamOrders.reduce((s, o) => s + fen(o.amount, t.team), 0);
  return ok({
    scopeHint: `统计范围：${req.query.startDate} 至 ${req.query.endDate}（按支付时间）`,
    directDownstreamTotal: direct.length,
    newBindsInRange: direct.filter((u) => inRange(u.createdAt)).length,
    directPaidOrdersInRange: directOrders.length,
    directGmvYuanInRange: Math.round(gmv * 100) / 100,
    teamDistinctPaidOrdersInRange: new Set(directOrders.concat(teamOrders).map((o) => o.orderNo)).size,
    commissionDirectFen: cDirect,
    commissionTeamFen: cTeam,
    commissionTotalFen: cDirect + cTeam,
  });
});

route('GET', '/api/user/agent-stats/downstream-users', (req) => {
  const agent = requireAgent(req);
  const inRange = dateRange(req.query);
  const rows = directOf(agent).map((u) => {
    const paid = paidOrders().filter((o) => o.userId === u.id && inRange(o.payTime));
    return {
      userId: u.id, phone: u.phone || '', username: u.username || '', boundAt: u.createdAt,
      paidOrdersInRange: paid.length,
      paidAmountYuanInRange: Math.round(paid.reduce((s, o) => s + o.amount, 0) * 100) / 100,
    };
  });
  return ok(page(req.query, rows));
});

route('GET', '/api/user/agent-stats/consumption', (req) => {
  const agent = requireAgent(req);
  const inRange = dateRange(req.query);
  const directIds = new Set(directOf(agent).map((u) => u.id));
  const rows = paidOrders()
    .filter((o) => directIds.has(o.userId) && inRange(o.payTime))
    .sort((a, b) => Date.parse(b.payTime) - Date.parse(a.payTime))
    .map((o) => ({ paidAt: o.payTime, userId: o.userId, amountYuan: o.amount, orderType: o.orderType, orderNo: o.orderNo }));
  return ok(page(req.query, rows));
});

if (process.env.ELREVAN_BACKEND_TEST_HOOKS === '1') {
  // Test hook: approves the user's agent application (body {tier?: "standard"|"gold"}).
  route('POST', '/__test/agents/:userId/approve', (req) => {
    const user = byId(req.params.userId);
    if (!user) fail(404, '用户不存在');
    const tier = TIERS[req.body.tier] ? req.body.tier : 'standard';
    let code;
    do { code = 'EV' + digits(6); } while (store.users.some((u) => u.agent && u.agent.inviteCode === code));
    user.agent = { tier, inviteCode: code, approvedAt: new Date().toISOString() };
    user.agentApplication = Object.assign(user.agentApplication || { createdAt: new Date().toISOString() }, { status: 'approved' });
    return ok({ userId: user.id, inviteCode: code, tier });
  });
}
