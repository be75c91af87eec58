'use strict';
// Price table of every paid job (in analysis "times") and of the shop (in yuan), and the one
// charge rule they share: a member pays nothing, else a free quota is used, else the balance.
const { fail, failBare } = require('./core');
const { isMember, spend, INSUFFICIENT } = require('./wallet');

/** Times taken per job type (the `type` of analyze/deduct-preview and of every paid endpoint). */
const TIMES = {
  divination: 1,
  overall: 2,
  decadal: 1,
  yearly: 1,
  monthly: 0.5,
  daily: 0.3,
  hourly: 0.2,
  advisor: 0.5,
  liuren_question: 1,
  liuren_interpret: 0.5,
  liuren_day_hours: 1,
  liuren_week_hours: 3,
  report_unlock: 1,
};
const DEFAULT_TIMES = 1;

/** Shop prices in yuan. */
const MONEY = {
  unitPrice: 10,          // one analysis time; a report unlock is paid at this price too
  monthlyMemberPrice: 19.9,
  yearlyMemberPrice: 159,
};

/** Free uses a new user gets, by job type (user.freeQuota keys). */
const FREE_QUOTA_KEY = { divination: 'divination', advisor: 'advisor', liuren_interpret: 'liurenInterpret' };
const NEW_USER_FREE_QUOTA = { divination: 1, advisor: 3, liurenInterpret: 1 };
const NEW_USER_BALANCE = 3;

function timesFor(type) {
  return Object.prototype.hasOwnProperty.call(TIMES, type) ? TIMES[type] : DEFAULT_TIMES;
}

function freeQuotaLeft(user, type) {
  const key = FREE_QUOTA_KEY[type];
  return key ? Math.max(0, (user.freeQuota && user.freeQuota[key]) || 0) : 0;
}

/** What the next job of this type would cost this user (the deduct-preview answer). */
function preview(user, type) {
  const member = isMember(user);
  const free = freeQuotaLeft(user, type);
  const deduct = member || free > 0 ? 0 : timesFor(type);
  return {
    type,
    remainingBalance: user.balance || 0,
    deductAmount: deduct,
    listDeductAmount: timesFor(type),
    isMember: member,
    freeQuotaRemaining: free,
    canAfford: (user.balance || 0) + 1e-9 >= deduct,
  };
}

/**
 * Charges one job: member free, else one free use, else `timesFor(type)` from the balance.
 * When short, fails with `status` (default 400) and the insufficient message, or, with
 * `bare: true`, answers the liuren form {error, needPurchase}.
 * Returns {charged, via: 'member'|'free'|'balance', remainingBalance}.
 */
function charge(user, type, label, opts) {
  const o = opts || {};
  if (isMember(user)) return { charged: 0, via: 'member', remainingBalance: user.balance || 0 };
  const key = FREE_QUOTA_KEY[type];
  if (key && freeQuotaLeft(user, type) > 0) {
    user.freeQuota[key] -= 1;
    return { charged: 0, via: 'free', remainingBalance: user.balance || 0 };
  }
  const amount = o.amount !== undefined ? o.amount : timesFor(type);
  if ((user.balance || 0) + 1e-9 < amount) {
    if (o.bare) failBare(o.status || 400, INSUFFICIENT, { needPurchase: true });
    fail(o.status || 400, INSUFFICIENT, { needPurchase: true });
  }
  spend(user, amount, label, o.status);
  return { charged: amount, via: 'balance', remainingBalance: user.balance };
}

module.exports = {
  TIMES, MONEY, NEW_USER_FREE_QUOTA, NEW_USER_BALANCE, timesFor, freeQuotaLeft, preview, charge,
};
