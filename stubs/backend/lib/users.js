'use strict';
// Users, sessions and one-time codes (SMS codes and password-reset tokens).
const crypto = require('node:crypto');
const { store } = require('./core');
const { NEW_USER_BALANCE, NEW_USER_FREE_QUOTA } = require('./prices');

const USERNAME_RE = /^[A-Za-z0-9_]{3,20}$/;
const EMAIL_RE = /^[^\s@]+@[^\s@]+\.[^\s@]+$/;
/** Seconds before the same phone may get another SMS code (also served as app-config smsResendIntervalSeconds). */
const SMS_RESEND_SECONDS = 60;
const SMS_CODE_TTL_MS = 10 * 60 * 1000;

/** One key per phone: drops spaces/dashes and the +86 / 0086 / 86 prefix of a mainland mobile. */
function normPhone(raw) {
  const s = String(raw || '').trim().replace(/[\s-]/g, '');
  const m = /^(?:\+?86|0086)?(1[3-9]\d{9})$/.exec(s);
  if (m) return m[1];
  return /^\+?\d{6,20}$/.test(s) ? s : '';
}

const byPhone = (phone) => store.users.find((u) => u.phone && u.phone === phone);
const byEmail = (email) => store.users.find((u) => u.email && u.email.toLowerCase() === String(email).trim().toLowerCase());
const byUsername = (name) => store.users.find((u) => u.username && u.username.toLowerCase() === String(name).trim().toLowerCase());
const byId = (id) => store.users.find((u) => u.id === Number(id));

function createUser(fields) {
  const user = Object.assign({
    id: store.nextId('user'),
    username: null,
    email: null,
    phone: null,
    password: '',
    balance: NEW_USER_BALANCE,
    memberExpireAt: null,
    createdAt: new Date().toISOString(),
    freeQuota: Object.assign({}, NEW_USER_FREE_QUOTA),
    inviterId: null,
    checkins: [],
  }, fields);
  store.users.push(user);
  return user;
}

function newToken() {
  return crypto.randomBytes(24).toString('hex');
}

/** Issues a bearer token and returns the login answer's data. */
function startSession(user) {
  const token = newToken();
  store.tokens.set(token, user.id);
  return { userId: user.id, token, phone: user.phone, email: user.email, username: user.username };
}

function endSessions(user) {
  for (const [t, id] of store.tokens) if (id === user.id) store.tokens.delete(t);
}

/** A random code of `n` digits. */
function digits(n) {
  let s = '';
  for (let i = 0; i < n; i++) s += crypto.randomInt(10);
  return s;
}

/** Takes (and uses up) the SMS code sent to `phone` for `scene`; false when wrong or expired. */
function useSmsCode(phone, scene, code) {
  store.smsCodes = store.smsCodes || {};
  const key = phone + '|' + scene;
  const rec = store.smsCodes[key];
  if (!rec || rec.expiresAt < Date.now() || rec.code !== String(code || '').trim()) return false;
  delete store.smsCodes[key];
  return true;
}

module.exports = {
  USERNAME_RE, EMAIL_RE, SMS_RESEND_SECONDS, SMS_CODE_TTL_MS, normPhone, byPhone, byEmail, byUsername, byId, createUser, startSession, endSessions,
  newToken, digits, useSmsCode,
};
