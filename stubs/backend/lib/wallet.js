'use strict';
// Balance of analysis "times", membership and the ledger, shared by every paid endpoint.
const { store, fail } = require('./core');

const INSUFFICIENT = '剩余次数不足，请购买次数';

function isMember(user) {
  return !!(user.memberExpireAt && Date.parse(user.memberExpireAt) > Date.now());
}

function ledger(user, amount, label, recordType) {
  store.ledger = store.ledger || [];
  store.ledger.push({
    id: store.nextId('ledger'), userId: user.id, amount, delta: amount, label, recordType: recordType || label,
    summary: label, balanceAfter: user.balance, createdAt: new Date().toISOString(),
  });
}

/** Takes `amount` times from the balance, or fails with the message the app treats as "too few times". */
function spend(user, amount, label, status) {
  if ((user.balance || 0) < amount) fail(status || 400, INSUFFICIENT, { needPurchase: true });
  user.balance = Math.round(((user.balance || 0) - amount) * 100) / 100;
  ledger(user, -amount, label, 'consume');
}

function credit(user, amount, label, recordType) {
  user.balance = Math.round(((user.balance || 0) + amount) * 100) / 100;
  ledger(user, amount, label, recordType || 'credit');
}

/** Unlocked reports: `store.reportUnlocks[reportUnlockKey(userId, chartId, isPersonality)]`. */
function reportUnlockKey(userId, chartId, isPersonality) {
  return `${Number(userId)}:${Number(chartId)}:${isPersonality ? 'personality' : 'prediction'}`;
}

function isReportUnlocked(userId, chartId, isPersonality) {
  return !!(store.reportUnlocks && store.reportUnlocks[reportUnlockKey(userId, chartId, isPersonality)]);
}

function unlockReport(userId, chartId, isPersonality, via) {
  store.reportUnlocks = store.reportUnlocks || {};
  store.reportUnlocks[reportUnlockKey(userId, chartId, isPersonality)] = {
    userId: Number(userId), chartId: Number(chartId), isPersonality: !!isPersonality, via, unlockedAt: new Date().toISOString(),
  };
}

module.exports = { isMember, spend, credit, ledger, INSUFFICIENT, reportUnlockKey, isReportUnlocked, unlockReport };
