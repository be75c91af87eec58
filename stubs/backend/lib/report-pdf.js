'use strict';
// Small report files built in code: a PDF (text in the standard Adobe CJK font STSong-Light,
// UniGB-UCS2-H, so no font is embedded) and an RTF document for the "Word" export. Files are kept
// in memory and served back by the analysis routes under /api/analysis/files/<name>.
const crypto = require('node:crypto');
const { store } = require('./core');

const PAGE_W = 595;
const PAGE_H = 842;
const MARGIN = 50;
const SIZE = 12;
const LEADING = 18;

/** Splits text into lines no wider than the page (CJK one em, ASCII half an em). */
function wrap(text) {
  const maxEm = (PAGE_W - 2 * MARGIN) / SIZE;
  const out = [];
  for (const para of String(text).replace(/\r\n/g, '\n').split('\n')) {
    let line = '';
    let em = 0;
    for (const ch of para) {
      const w = ch.charCodeAt(0) < 128 ? 0.5 : 1;
      if (em + w > maxEm) { out.push(line); line = ''; em = 0; }
      line += ch;
      em += w;
    }
    out.push(line);
  }
  return out;
}

function hexUcs2(line) {
  let h = '';
  for (const ch of line) {
    const c = ch.codePointAt(0);
    h += (c > 0xffff ? 0x3f : c).toString(16).padStart(4, '0');
  }
  return '<' + h + '>';
}

/** A PDF (Buffer) showing the title and the text, wrapped over as many A4 pages as needed. */
function buildPdf(title, text) {
  const lines = [...wrap(title), '', ...wrap(text)];
  const perPage = Math.floor((PAGE_H - 2 * MARGIN) / LEADING);
  const pages = [];
  for (let i = 0; i < lines.length; i += perPage) pages.push(lines.slice(i, i + perPage));
  if (!pages.length) pages.push(['']);

  const objs = [];
  objs[1] = '<< /Type /Catalog /Pages 2 0 R >>';
  objs[3] = '<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [4 0 R] >>';
  objs[4] = '<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 4 >> /FontDescriptor 5 0 R /DW 1000 /W [1 95 500] >>';
  objs[5] = '<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880] /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>';
  const kids = [];
  pages.forEach((pl, i) => {
    const pageNo = 6 + i * 2;
    const contentNo = pageNo + 1;
    kids.push(`${pageNo} 0 R`);
    const body = `BT /F1 ${SIZE} Tf ${LEADING} TL ${MARGIN} ${PAGE_H - MARGIN - SIZE} Td\n` +
      pl.map((l) => `${hexUcs2(l)} Tj T*`).join('\n') + '\nET';
    objs[pageNo] = `<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${PAGE_W} ${PAGE_H}] /Resources << /Font << /F1 3 0 R >> >> /Contents ${contentNo} 0 R >>`;
    objs[contentNo] = `<< /Length ${Buffer.byteLength(body)} >>\nstream\n${body}\nendstream`;
  });
  objs[2] = `<< /Type /Pages /Kids [${kids.join(' ')}] /Count ${pages.length} >>`;

  let out = '%PDF-1.4\n';
  const offsets = [];
  for (let n = 1; n < objs.length; n++) {
    offsets[n] = Buffer.byteLength(out);
    out += `${n} 0 obj\n${objs[n]}\nendobj\n`;
  }
  const xref = Buffer.byteLength(out);
  out += `xref\n0 ${objs.length}\n0000000000 65535 f \n`;
  for (let n = 1; n < objs.length; n++) out += `${String(offsets[n]).padStart(10, '0')} 00000 n \n`;
  out += `trailer\n<< /Size ${objs.length} /Root 1 0 R >>\nstartxref\n${xref}\n%%EOF\n`;
  return Buffer.from(out, 'latin1');
}

/** An RTF document (opens in Word) with the title and the text. */
function buildRtf(title, text) {
  const esc = (s) => [...String(s)].map((ch) => {
    const c = ch.codePointAt(0);
    if (ch === '\\' || ch === '{' || ch === '}') return '\\' + ch;
    if (ch === '\n') return '\\par\n';
    if (c < 128) return ch;
    return `\\u${c > 0xffff ? 63 : (c > 32767 ? c - 65536 : c)}?`;
  }).join('');
  const rtf = `{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fnil SimSun;}}\\f0\\fs32 ${esc(title)}\\par\\fs24\n${esc(text)}\\par}`;
  return Buffer.from(rtf, 'latin1');
}

/** Keeps a file in memory and answers its URL under the request's base. */
function publish(req, ext, contentType, data) {
  store.analysisFiles = store.analysisFiles || new Map();
  const name = crypto.randomBytes(12).toString('hex') + '.' + ext;
  store.analysisFiles.set(name, { contentType, data });
  return `${req.baseUrl}/api/analysis/files/${name}`;
}

module.exports = { buildPdf, buildRtf, publish };
