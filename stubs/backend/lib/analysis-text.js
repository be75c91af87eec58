'use strict';
// STAND-IN FOR THE AI ANALYSIS SERVICE. The app's own server asks a language model for chart
// readings; that service cannot be had here. This file builds plain readings from the request and
// the chart itself (palaces, stars, brightness, 四化, iztro horoscopes) with fixed phrase tables,
// in the structure the app's formatters parse: overall reports as 【title】 sections, flow readings
// as numbered items ("1. ...。2. ...。", data/FlowAnalysisDisplay.kt), summaries as short lines.

const MAJOR = {
  紫微: '自尊心强、有主见，习惯站在全局看问题', 天机: '心思灵敏、善于谋划，对变化反应很快',
  太阳: '热情外放、乐于付出，做事光明磊落', 武曲: '刚毅果断、重实际，对目标和结果很看重',
  天同: '性情温和、知足随缘，重视生活的舒适感', 廉贞: '是非分明、执着认真，内心有很强的原则',
  天府: '稳重包容、善于守成，做事讲究章法', 太阴: '细腻内敛、感受力强，重视内在安全感',
  贪狼: '兴趣广泛、善于交际，对新鲜事物充满好奇', 巨门: '思辨力强、口才好，遇事喜欢追根究底',
  天相: '处事公正、善于协调，重视形象与规范', 天梁: '稳重成熟、乐于照顾他人，坚持原则',
  七杀: '行动果决、独立有冲劲，敢于面对挑战', 破军: '敢闯敢变、不拘一格，擅长打破旧局面',
};
const MINOR = {
  文昌: '学习与表达能力突出', 文曲: '才艺与审美能力突出', 左辅: '容易得到同辈助力', 右弼: '人缘好、常有暗中帮手',
  天魁: '关键时刻有长辈贵人', 天钺: '容易遇到异性或暗中贵人', 禄存: '善于积累、重视保障',
  擎羊: '冲劲大但易急躁', 陀罗: '做事谨慎但易拖延', 火星: '爆发力强、性子偏急', 铃星: '心思深、压力易积在心里',
  地空: '想法天马行空、不拘物质', 地劫: '起伏较多、宜稳中求进', 天马: '奔波走动中有机会',
};
const BRIGHT = { 庙: '星曜得力，特质发挥得很充分', 旺: '星曜有力，优势容易显现', 得: '星曜得地，发挥较为顺畅',
  利: '星曜尚可，需要稍加经营', 平: '星曜平稳，表现中规中矩', 不: '星曜力量偏弱，宜多借助外力', 陷: '星曜落陷，需要后天多加修炼' };
const MUTAGEN = { 禄: '带来机缘与收获', 权: '带来掌控力与执行力', 科: '带来名声与贵人', 忌: '代表执着与需要面对的课题' };

// [section title, palace it reads, topic word used in its sentences]
const PREDICTION_SECTIONS = [
  ['命盘总览', '命宫', '整体格局'], ['性格特质', '福德', '性格'], ['事业发展', '官禄', '事业'], ['财运分析', '财帛', '财运'],
  ['感情婚姻', '夫妻', '感情'], ['健康提示', '疾厄', '健康'], ['六亲关系', '父母', '六亲'], ['人生建议', '福德', '心态'],
];
const PERSONALITY_SECTIONS = [
  ['核心性格特质', '命宫', '性格'], ['底层思维模式', '福德', '思考方式'], ['行为处事倾向', '迁移', '处事'],
  ['人际沟通风格', '仆役', '人际沟通'], ['核心优势梳理', '官禄', '能力'], ['成长优化方向', '疾厄', '成长'],
  ['价值适配场景', '财帛', '价值实现'],
];
// What each palace stands for, in the flow readings.
const TOPIC = { 命宫: '自身状态', 兄弟: '手足同辈', 夫妻: '感情伴侣', 子女: '子女晚辈', 财帛: '财务收支', 疾厄: '身体健康',
  迁移: '外出发展', 仆役: '朋友人脉', 交友: '朋友人脉', 奴仆: '朋友人脉', 官禄: '事业学业', 田宅: '家宅置业', 福德: '心态享受', 父母: '长辈文书' };
const OPPOSITE = { 命宫: '迁移', 迁移: '命宫', 兄弟: '仆役', 仆役: '兄弟', 夫妻: '官禄', 官禄: '夫妻', 子女: '田宅',
  田宅: '子女', 财帛: '福德', 福德: '财帛', 疾厄: '父母', 父母: '疾厄' };

function palaces(chart) {
  return (chart && (chart.palaces || (chart.raw && chart.raw.palaces))) || [];
}

function palaceByName(chart, name) {
  const alt = name === '仆役' ? ['仆役', '奴仆', '交友'] : [name];
  return palaces(chart).find((p) => alt.includes(String(p.name || '').replace(/宫$/, '')) || alt.includes(p.name)) || null;
}

function starLabel(s) {
  const extra = [s.brightness, s.mutagen ? '化' + s.mutagen : ''].filter(Boolean).join('，');
  return extra ? `${s.name}（${extra}）` : s.name;
}

function palaceLabel(p) {
  const n = String(p.name || '');
  return n.endsWith('宫') ? n : n + '宫';
}

/** Major stars of a palace, or those of its opposite palace when it has none (借星). */
function mainStars(chart, p) {
  if (!p) return { stars: [], borrowed: false };
  if ((p.majorStars || []).length) return { stars: p.majorStars, borrowed: false };
  const opp = palaceByName(chart, OPPOSITE[String(p.name).replace(/宫$/, '')] || '');
  return { stars: (opp && opp.majorStars) || [], borrowed: true };
}

function describePalace(chart, p, topic) {
  if (!p) return `${topic}方面宜顺势而为、稳步经营。`;
  const { stars, borrowed } = mainStars(chart, p);
  const out = [];
  const where = `${palaceLabel(p)}（${p.heavenlyStem || ''}${p.earthlyBranch || ''}）`;
  if (stars.length) {
    out.push(`${where}${borrowed ? '无主星，借对宫' : '坐'}${stars.map(starLabel).join('、')}。`);
    for (const s of stars) {
      if (MAJOR[s.name]) out.push(`${s.name}入此，在${topic}上表现为${MAJOR[s.name]}；${BRIGHT[s.brightness] || '星曜表现平稳'}。`);
      if (s.mutagen && MUTAGEN[s.mutagen]) out.push(`${s.name}化${s.mutagen}，在${topic}上${MUTAGEN[s.mutagen]}。`);
    }
  } else {
    out.push(`${where}星曜清简，${topic}上较少先天定式，更看后天选择。`);
  }
  const minors = (p.minorStars || []).filter((s) => MINOR[s.name]);
  if (minors.length) out.push(`又见${minors.map((s) => s.name).join('、')}，${minors.map((s) => MINOR[s.name]).join('，')}。`);
  return out.join('');
}

function findMutagen(chart, m) {
  for (const p of palaces(chart)) {
    for (const s of [...(p.majorStars || []), ...(p.minorStars || [])]) if (s.mutagen === m) return { star: s.name, palace: p };
  }
  return null;
}

function mutagenLine(chart) {
  const parts = ['禄', '权', '科', '忌'].map((m) => {
    const f = findMutagen(chart, m);
    return f ? `${f.star}化${m}入${palaceLabel(f.palace)}` : null;
  }).filter(Boolean);
  return parts.length ? `本命四化：${parts.join('，')}。` : '';
}

/** Overall report: [{title, content}] built from the chart; personality mode uses its own titles. */
function overallSections(chart, opts) {
  const personality = !!(opts && opts.personality);
  const name = (opts && opts.name) || '命主';
  const list = personality ? PERSONALITY_SECTIONS : PREDICTION_SECTIONS;
  return list.map(([title, palaceName, topic], i) => {
    const p = palaceByName(chart, palaceName);
    let content = describePalace(chart, p, topic);
    if (i === 0) {
      content = `${name}生于${chart.solar || chart.solarDate || ''}（农历${chart.lunarDate || chart.lunar || ''}），` +
        `${chart.gender || ''}命，${chart.fiveElementsClass || ''}，命主${chart.soul || ''}，身主${chart.body || ''}。` + content;
      const body = palaces(chart).find((x) => x.isBodyPalace);
      if (body) content += `身宫落在${palaceLabel(body)}，后天的重心多在这一领域。`;
    }
    if (title === '成长优化方向' || title === '健康提示') {
      const ji = findMutagen(chart, '忌');
      if (ji) content += `化忌落在${palaceLabel(ji.palace)}，这里是需要长期留心、放慢节奏的地方。`;
    }
    if (title === '核心优势梳理' || title === '人生建议') content += mutagenLine(chart);
    return { title, content };
  });
}

function joinSections(sections) {
  return sections.map((s) => `【${s.title}】\n${s.content}`).join('\n\n');
}

/** Decadal (大限) reading for the palace whose decadal range is [startAge, endAge]. */
function decadalText(chart, startAge, endAge) {
  const p = palaces(chart).find((x) => x.decadal && x.decadal.range && x.decadal.range[0] === startAge) ||
    palaces(chart).find((x) => x.decadal && x.decadal.range && x.decadal.range[0] <= startAge && x.decadal.range[1] >= startAge);
  const range = p ? p.decadal.range : [startAge, endAge];
  const head = p ? `${range[0]}~${range[1]}岁大限走${palaceLabel(p)}，大限干支${p.decadal.heavenlyStem}${p.decadal.earthlyBranch}。` :
    `${startAge}~${endAge}岁大限。`;
  const items = [
    `1. 大限主调：${describePalace(chart, p, '这十年')}`,
    `2. 事业方向：${describePalace(chart, palaceByName(chart, '官禄'), '事业')}`,
    `3. 财务安排：${describePalace(chart, palaceByName(chart, '财帛'), '财务')}`,
    `4. 人际与家庭：宜多经营${palaceLabel(palaceByName(chart, '夫妻') || { name: '夫妻' })}与${palaceLabel(palaceByName(chart, '父母') || { name: '父母' })}所代表的关系。`,
    `5. 建议：这十年以${p ? TOPIC[p.name] || TOPIC[String(p.name).replace(/宫$/, '')] || '稳健' : '稳健'}为重心，顺势布局，张弛有度。`,
  ];
  return head + '\n' + items.join('\n');
}

function natalPalaceAt(astrolabe, index) {
  const p = astrolabe.palaces[index];
  return p ? palaceLabel(p) : '';
}

function flowMutagenText(astrolabe, item) {
  const names = ['禄', '权', '科', '忌'];
  return (item.mutagen || []).map((star, i) => {
    const p = astrolabe.palaces.find((x) => [...x.majorStars, ...x.minorStars].some((s) => s.name === star));
    return p ? `${star}化${names[i]}入本命${palaceLabel(p)}` : `${star}化${names[i]}`;
  }).join('，');
}

/**
 * A flow reading (流年/流月/流日/流时) from an iztro horoscope item, as numbered items.
 * label: e.g. "2025年（乙巳）"; item: horoscope.yearly/monthly/daily/hourly.
 */
function flowText(kind, astrolabe, item, label) {
  const palace = natalPalaceAt(astrolabe, item.index);
  const p = astrolabe.palaces[item.index];
  const stars = p && p.majorStars.length ? p.majorStars.map((s) => s.name).join('、') : '';
  const topics = { 流年: '这一年', 流月: '本月', 流日: '当日', 流时: '这个时辰' };
  const when = topics[kind] || '此时';
  const topic = TOPIC[palace] || TOPIC[palace.replace(/宫$/, '')] || palace;
  const lead = `${label}，${kind}干支${item.heavenlyStem}${item.earthlyBranch}，${kind}命宫落在本命${palace}${stars ? '，宫中有' + stars : ''}。`;
  const mut = flowMutagenText(astrolabe, item);
  const star0 = p && p.majorStars[0] && MAJOR[p.majorStars[0].name];
  const lines = [
    `1. 整体运势：${when}的重心在${topic}方面${star0 ? '，心态上' + star0 : ''}。`,
    `2. 四化提示：${mut || '四化平稳'}。`,
    `3. 事业与学业：宜围绕${topic}安排重点，先易后难、稳步推进。`,
    `4. 人际与感情：多沟通少猜测，遇分歧时先听后说。`,
    `5. 建议：${mut.includes('化忌') ? '化忌所在之处宜放慢节奏、谨慎决定' : '把握化禄所在领域的机会'}，${when}以稳为先。`,
  ];
  return lead + '\n' + lines.join('\n');
}

/** Short one-line summary for the home card. */
function flowSummary(kind, astrolabe, item) {
  return `${kind}命宫在本命${natalPalaceAt(astrolabe, item.index)}，${flowMutagenText(astrolabe, item) || '四化平稳'}。`;
}

/** Memory card: per section a title and its first sentences as lines. */
function memoryCardSections(sections) {
  return sections.map((s) => ({
    title: s.title,
    lines: String(s.content || '').split(/(?<=[。！？])/).map((x) => x.trim()).filter(Boolean).slice(0, 3),
  })).filter((s) => s.lines.length);
}

module.exports = { overallSections, joinSections, decadalText, flowText, flowSummary, memoryCardSections, palaceByName };
