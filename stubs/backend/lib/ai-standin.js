'use strict';
// STAND-IN FOR THE AI SERVICE. The app's server asks a language model for its readings, analyses
// and advisor answers; no such service can be had here. These functions build plain text from the
// request itself (question, hexagram, palace, chart...) in the structure the app's formatters
// parse (#-headings, 【标题】, "---" separators, **bold**, line headings such as "初九：", a closing
// 免责声明 block). The text is generated, not divined: it only echoes what it was given.

const DISCLAIMER = '免责声明：以上内容由程序根据所提供的信息生成，仅供文化娱乐参考，不构成任何决策建议。';

const TRIGRAM_TRAITS = {
  乾: '刚健、主动、开创', 坤: '柔顺、承载、包容', 震: '震动、奋起、行动', 巽: '渗入、顺从、沟通',
  坎: '险陷、智慧、流动', 离: '光明、依附、显现', 艮: '止静、稳重、界限', 兑: '喜悦、交流、和顺',
};

/** Text-for-model of a hexagram: overview, a 卦图像解 part and a 人间道 part, with no heading markers. */
function hexagramModelText(hex) {
  const u = hex.upper;
  const l = hex.lower;
  const yang = hex.lines.filter((x) => x === 1).length;
  return [
    `第${hex.number}卦 ${hex.name}（${hex.shortName}）`,
    `上卦为${u.name}（${u.image}），下卦为${l.name}（${l.image}）；阳爻${yang}、阴爻${6 - yang}。`,
    `${u.name}主${TRIGRAM_TRAITS[u.name]}，${l.name}主${TRIGRAM_TRAITS[l.name]}，上下相合成${hex.shortName}卦。`,
    '',
    '卦图像解：',
    `图中上为${u.image}，下为${l.image}：${u.image}在${l.image}之上，合为「${hex.name}」之象。`,
    `观其象，宜体会${u.name}之${TRIGRAM_TRAITS[u.name].split('、')[0]}与${l.name}之${TRIGRAM_TRAITS[l.name].split('、')[0]}如何相互作用。`,
    '',
    '人间道：',
    `落到日常：外在情势如${u.name}，内在心态如${l.name}。先看清处境，再决定进退。`,
  ].join('\n');
}

const POSITIONS = ['初', '二', '三', '四', '五', '上'];
/** "初九" / "六二" ... for line i (0 = bottom) of value 1 (yang) or 0 (yin). */
function lineTitle(i, v) {
  const n = v ? '九' : '六';
  return i === 0 || i === 5 ? POSITIONS[i] + n : n + POSITIONS[i];
}

function divinationReading(c) {
  const hex = c.hexagram;
  const q = String(c.question || '').trim();
  const out = [
    `# ${hex.name}：关于「${q}」`,
    '',
    '【卦象】',
    `本卦为第${hex.number}卦${hex.name}，上${hex.upper.name}（${hex.upper.image}）下${hex.lower.name}（${hex.lower.image}）。`,
    '',
    '【问题与卦意】',
    `所问：${q}。`,
    `外卦${hex.upper.name}主**${TRIGRAM_TRAITS[hex.upper.name]}**，内卦${hex.lower.name}主**${TRIGRAM_TRAITS[hex.lower.name]}**。`,
    '',
    '【六爻】',
  ];
  hex.lines.forEach((v, i) => {
    out.push(`${lineTitle(i, v)}：第${i + 1}爻为${v ? '阳' : '阴'}爻，${v ? '宜主动把握' : '宜守静观察'}。`);
  });
  out.push('', '---', '', '【建议】', `围绕「${q}」，可参考卦中内外两卦的特质，先明确目标，再按步骤推进。`, '', DISCLAIMER);
  return out.join('\n');
}

function liurenSuggestion(c) {
  const q = String(c.question || '').trim();
  return [
    `所问「${q}」，起得${c.name}（${c.nature || ''}）。`,
    `${c.name}之意：${c.meaning || ''}`,
    c.details ? `参考：${String(c.details).split('\n')[0]}` : '',
    `建议：依${c.name}的提示安排时间与方位，遇事多留余地。`,
    DISCLAIMER,
  ].filter(Boolean).join('\n');
}

/** Short facts of an iztro chart: soul palace stars, five-elements class, sign and zodiac. */
function chartFacts(chart) {
  const d = (chart && chart.chartData) || {};
  const facts = [];
  const palaces = Array.isArray(d.palaces) ? d.palaces : [];
  const soul = palaces.find((p) => p && (p.name === '命宫' || p.name === 'soulPalace'));
  if (soul) {
    const stars = (soul.majorStars || []).map((s) => s && s.name).filter(Boolean);
    facts.push(`命宫主星：${stars.length ? stars.join('、') : '无主星（借对宫）'}`);
  }
  if (d.fiveElementsClass) facts.push(`五行局：${d.fiveElementsClass}`);
  const sign = d.sign || (chart && chart.sign);
  const zodiac = d.zodiac || (chart && chart.zodiac);
  if (sign) facts.push(`星座：${sign}`);
  if (zodiac) facts.push(`生肖：${zodiac}`);
  return facts;
}

function advisorAnswer(c) {
  const q = String(c.question || '').trim();
  const who = c.subjectName ? `${c.subjectName}${c.relation && c.relation !== '本人' ? `（${c.relation}）` : ''}` : '命主';
  const facts = chartFacts(c.chart);
  const lens = c.mode === 'personality' ? '性格与自我探索' : '运势与时机';
  return [
    `关于「${q}」，以下从${lens}的角度，结合${who}的命盘作答。`,
    '',
    facts.length ? `命盘要点：${facts.join('；')}。` : '命盘要点：暂无可读取的命盘数据。',
    '',
    `就所问而言：先厘清自己最在意的结果，再看命盘所示的长处如何用在这件事上。`,
    '',
    DISCLAIMER,
  ].join('\n');
}

const ANALYSIS_TITLES = {
  overall: '命盘综合分析', decadal: '大限运势分析', yearly: '流年运势分析',
  monthly: '流月运势分析', daily: '流日运势分析', hourly: '流时运势分析',
};

/** Generic chart analysis: ctx {chart, profile?, label?, question?}. */
function analysisReading(kind, c) {
  const title = ANALYSIS_TITLES[kind] || '命盘分析';
  const name = (c.profile && c.profile.name) || c.subjectName || '命主';
  const facts = chartFacts(c.chart);
  return [
    `# ${title}${c.label ? `：${c.label}` : ''}`,
    '',
    '【命盘概要】',
    `${name}。${facts.length ? facts.join('；') + '。' : ''}`,
    '',
    '【分析】',
    `${title}依据命盘各宫星曜排布生成，${c.label ? `时段为${c.label}，` : ''}重点关注命宫、财帛、官禄与迁移四宫的互动。`,
    '',
    '---',
    '',
    DISCLAIMER,
  ].join('\n');
}

/**
 * One entry point: kind "divination" {question, hexagram}, "liuren" {question, name, nature,
 * meaning, details}, "advisor" {question, chart, subjectName, relation, mode}, or any chart analysis
 * kind ("overall", "decadal", "yearly", "monthly", "daily", "hourly", ...) {chart, profile, label}.
 */
function readingFor(kind, context) {
  const c = context || {};
  if (kind === 'divination') return divinationReading(c);
  if (kind === 'liuren') return liurenSuggestion(c);
  if (kind === 'advisor') return advisorAnswer(c);
  return analysisReading(kind, c);
}

module.exports = { readingFor, hexagramModelText, chartFacts, DISCLAIMER };
