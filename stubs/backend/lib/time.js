'use strict';
// Date helpers: local calendar days at a given UTC offset (hours), and the text forms the app shows.

/** This machine's UTC offset in hours at `date` (e.g. 8 for UTC+8). */
function serverOffsetHours(date) {
  return -(date || new Date()).getTimezoneOffset() / 60;
}

/** The wall clock at `offsetHours` as a Date whose UTC fields hold the local values. */
function shifted(date, offsetHours) {
  const off = offsetHours === undefined || offsetHours === null || Number.isNaN(Number(offsetHours))
    ? serverOffsetHours(date) : Number(offsetHours);
  return new Date(date.getTime() + off * 3600000);
}

const pad = (n) => String(n).padStart(2, '0');

/** "yyyy-MM-dd" of `date` at the offset (server's own when none is given). */
function localDate(date, offsetHours) {
  const d = shifted(date || new Date(), offsetHours);
  return `${d.getUTCFullYear()}-${pad(d.getUTCMonth() + 1)}-${pad(d.getUTCDate())}`;
}

/** "yyyy-MM-dd HH:mm:ss" of `date` at the offset. */
function localDateTime(date, offsetHours) {
  const d = shifted(date || new Date(), offsetHours);
  return `${localDate(date || new Date(), offsetHours)} ${pad(d.getUTCHours())}:${pad(d.getUTCMinutes())}:${pad(d.getUTCSeconds())}`;
}

/** {year, month, day, hour, minute} of `date` at the offset. */
function localParts(date, offsetHours) {
  const d = shifted(date || new Date(), offsetHours);
  return { year: d.getUTCFullYear(), month: d.getUTCMonth() + 1, day: d.getUTCDate(), hour: d.getUTCHours(), minute: d.getUTCMinutes() };
}

/** Days between two "yyyy-MM-dd" strings (b - a). */
function dayDiff(a, b) {
  return Math.round((Date.parse(b + 'T00:00:00Z') - Date.parse(a + 'T00:00:00Z')) / 86400000);
}

module.exports = { serverOffsetHours, localDate, localDateTime, localParts, dayDiff, pad };
