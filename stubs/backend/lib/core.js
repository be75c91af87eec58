'use strict';
// Core of the backend replacement: a tiny router over node:http, JSON bodies, the response
// wrapper the app reads, bearer-token users and the shared in-memory store.

const store = {
  seq: {},
  users: [],          // {id, username, email, phone, password, balance, isMember, memberExpireAt, ...}
  tokens: new Map(),  // token -> userId
  nextId(kind) {
    this.seq[kind] = (this.seq[kind] || 0) + 1;
    return this.seq[kind];
  },
};

class HttpError extends Error {
  constructor(status, body) {
    super(body && (body.message || body.error) || String(status));
    this.status = status;
    this.body = body;
  }
}

/** Wrapper answer: {success:true, message, data, ...extra}; no `data` key when there is none. */
function ok(data, extra) {
  const body = { success: true, message: 'ok' };
  if (data !== undefined && data !== null) body.data = data;
  return Object.assign(body, extra || {});
}

/** Wrapper failure: throws, so a handler can `fail(400, '...')` anywhere. */
function fail(status, message, extra) {
  throw new HttpError(status, Object.assign({ success: false, message }, extra || {}));
}

/** Bare-object failure (liuren style): {error, message, ...extra}. */
function failBare(status, error, extra) {
  throw new HttpError(status, Object.assign({ error, message: error }, extra || {}));
}

const routes = [];

/** route('GET', '/api/divination/history/:id', handler): handler(req) returns the JSON body. */
function route(method, pattern, handler) {
  const names = [];
  const re = new RegExp('^' + pattern.replace(/:(\w+)/g, (_, n) => { names.push(n); return '([^/]+)'; }) + '/?$');
  routes.push({ method, re, names, handler });
}

function userFromToken(req) {
  const h = req.headers['authorization'] || '';
  const m = /^Bearer\s+(.+)$/i.exec(h);
  if (!m) return null;
  const id = store.tokens.get(m[1].trim());
  return id ? store.users.find((u) => u.id === id) || null : null;
}

/**
 * The signed-in user. When the request names a userId (query or body), it must be the token's user.
 */
function requireUser(req) {
  const user = req.user;
  if (!user) fail(401, '请先登录');
  const named = req.query.userId !== undefined ? req.query.userId : req.body && req.body.userId;
  if (named !== undefined && named !== null && named !== '' && Number(named) !== user.id) fail(403, '无权访问');
  return user;
}

function readBody(req) {
  return new Promise((resolve) => {
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('end', () => {
      const text = Buffer.concat(chunks).toString('utf8');
      if (!text) return resolve({});
      try { resolve(JSON.parse(text)); } catch (e) { resolve({ _raw: text }); }
    });
  });
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://127.0.0.1');
  const query = Object.fromEntries(url.searchParams.entries());
  const body = req.method === 'GET' ? {} : await readBody(req);
  const r = { method: req.method, path: url.pathname, query, body, headers: req.headers, params: {}, baseUrl: `http://${req.headers.host}` };
  r.user = userFromToken(r);
  let status = 200;
  let out;
  let raw = null;
  const found = routes.find((x) => x.method === req.method && x.re.test(url.pathname));
  try {
    if (!found) fail(404, 'not found: ' + req.method + ' ' + url.pathname);
    const m = found.re.exec(url.pathname);
    found.names.forEach((n, i) => { r.params[n] = decodeURIComponent(m[i + 1]); });
    out = await found.handler(r);
    if (out && out.__raw) raw = out;
  } catch (e) {
    if (e instanceof HttpError) { status = e.status; out = e.body; } else {
      console.error(e);
      status = 500; out = { success: false, message: 'server error: ' + e.message };
    }
  }
  if (raw) {
    res.writeHead(raw.status || 200, { 'Content-Type': raw.contentType, 'Content-Length': raw.data.length });
    res.end(raw.data);
    return;
  }
  const text = JSON.stringify(out === undefined ? {} : out);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
  res.end(text);
}

module.exports = { store, route, ok, fail, failBare, requireUser, HttpError, handle };
