// Stand-in for the app's REST server, written for this project: the real server can't be had.
// Node's built-in modules only. Every UserService path is a POST with a JSON body and the header
// "Authorization: Bearer <token>". The store lives in memory, seeded from seed.json beside this
// file, and is lost when the process ends.
//
//   node stubs/server.js [port]      (port 3000 by default, the app's default "connect.api.url")
'use strict';

const http = require('http');
const fs = require('fs');
const path = require('path');

const port = Number(process.argv[2] || 3000);
const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));

const db = {
  organisations: seed.organisations,
  users: seed.users,
  facultyBatches: seed.facultyBatches,
  chapters: seed.chapters,
  content: seed.content,
  attendance: [],
  folders: [],
  enquiries: [],
  events: [],
  practiceResponses: [],
  quizResponses: [],
};

let lastId = 0;
const newId = (prefix) => prefix + ++lastId;

// A handler's reply: [status, body]. fail() makes the error replies.
const ok = (body) => [200, body === undefined ? {} : body];
const fail = (status, message) => [status, { message }];
const isDate = (s) => typeof s === 'string' && /^\d{4}-\d{2}-\d{2}$/.test(s);

const org = (orgId) => db.organisations.find((o) => o._id === orgId);
const userName = (id) => (db.users.find((u) => u._id === id) || {}).name;

const handlers = {
  'batch/org': (b) => ok({ batches: org(b.orgId) ? org(b.orgId).batches : [] }),

  // The faculty is known by its token; only its batches in the given organisation.
  'batch/faculty': (b, token) => {
    const own = db.facultyBatches[token] || [];
    const batches = org(b.orgId) ? org(b.orgId).batches : [];
    return ok(batches.filter((x) => own.includes(x._id)).map((x) => ({ id: x._id, name: x.name })));
  },

  'batch/users': (b) => ok({
    users: db.users.filter((u) => u.batches.includes(b.batchId))
      .map((u) => ({ users: { _id: u._id, name: u.name, organisations: u.organisations } })),
  }),

  'attendance/store': (b) => {
    if (!b.batchId || !isDate(b.date) || !Array.isArray(b.userDetails)) {
      return fail(400, 'batchId, date (yyyy-MM-dd) and userDetails are required');
    }
    if (db.attendance.some((a) => a.batchId === b.batchId && a.date === b.date)) {
      return fail(409, 'Attendance already recorded for this batch and day');
    }
    db.attendance.push({
      batchId: b.batchId, orgId: b.orgId, date: b.date,
      userDetails: b.userDetails.map((d) => ({ userId: d.userId, present: d.present === true })),
    });
    return ok();
  },

  // One element per stored day between startDate and endDate, both inclusive, oldest first.
  'attendance/view': (b) => {
    if (!isDate(b.startDate) || !isDate(b.endDate)) {
      return fail(400, 'startDate and endDate (yyyy-MM-dd) are required');
    }
    return ok(db.attendance
      .filter((a) => a.batchId === b.batchId && a.date >= b.startDate && a.date <= b.endDate)
      .sort((x, y) => (x.date < y.date ? -1 : 1))
      .map((a) => ({
        date: a.date,
        userDetails: a.userDetails.map((d) => ({ userId: d.userId, name: userName(d.userId), present: d.present })),
      })));
  },

  'folder/store': (b) => {
    if (!b.name) return fail(400, 'name is required');
    const folder = { _id: newId('folder'), name: b.name, orgId: b.orgId, description: b.description, batches: [] };
    db.folders.push(folder);
    return ok({ _id: folder._id });
  },

  'folder/update': (b) => {
    const folder = db.folders.find((f) => f._id === b.folderId);
    if (!folder) return fail(404, 'No such folder');
    if (b.name) folder.name = b.name;
    if (Array.isArray(b.batches)) folder.batches = b.batches;
    return ok();
  },

  'enquiry/store': (b) => {
    if (!b.orgId || !b.details) return fail(400, 'orgId and details are required');
    db.enquiries.unshift({
      _id: newId('enquiry'), orgId: b.orgId, details: b.details, comments: b.comments,
      enquiry: b.enquiry, enquiryType: b.enquiryType, status: b.status, createdAt: new Date().toISOString(),
    });
    return ok();
  },

  // Newest first: enquiry/store puts each new one at the front.
  'enquiry/list': (b) => ok(db.enquiries.filter((e) => e.orgId === b.orgId)),

  'course/org': (b) => ok({ courseOffered: org(b.orgId) ? org(b.orgId).courseOffered : [] }),

  'sms/send': (b) => {
    if (!Array.isArray(b.mobiles) || b.mobiles.length === 0) return fail(400, 'No numbers to send to');
    return ok({ message: `SMS sent to ${b.mobiles.length} number(s)` });
  },

  'event/create': (b) => {
    if (!b.orgId || !b.title) return fail(400, 'orgId and title are required');
    const event = {
      _id: newId('event'), title: b.title, description: b.description, eventType: b.eventType,
      scheduleStart: b.scheduleStart, scheduleEnd: b.scheduleEnd, batches: b.batches || [], orgId: b.orgId,
      sendNotification: b.sendNotification, urgent: b.urgent, color: b.color,
    };
    db.events.push(event);
    return ok({ _id: event._id });
  },

  'event/list': (b) => ok(db.events.filter((e) => e.orgId === b.orgId)),

  'event/delete': (b) => {
    const i = db.events.findIndex((e) => e._id === b.eventId);
    if (i < 0) return fail(404, 'No such event');
    db.events.splice(i, 1);
    return ok();
  },

  'practice/response': (b) => {
    if (!b.questionId) return fail(400, 'questionId is required');
    db.practiceResponses.push(b);
    return ok();
  },

  'quiz/response': (b) => {
    if (!b.questionId) return fail(400, 'questionId is required');
    db.quizResponses.push(b);
    return ok();
  },

  'subject/chapters': (b) => ok(db.chapters[b.subjectId] || []),

  'subtopic/content': (b) => ok(db.content[b.subtopicId] || { content: [], videos: [] }),
};

function answer(req, raw) {
  const handler = handlers[req.url.replace(/^\/+|\/+$/g, '')];
  if (!handler) return fail(404, 'Unknown path');
  if (req.method !== 'POST') return fail(405, 'POST only');
  const m = /^Bearer (.*)$/.exec(req.headers.authorization || '');
  const token = m ? m[1].trim() : '';
  if (!token) return fail(401, 'Authorization: Bearer <token> is required');
  let body;
  try {
    body = raw ? JSON.parse(raw) : {};
  } catch (e) {
    return fail(400, 'Body is not JSON');
  }
  if (body === null || typeof body !== 'object') return fail(400, 'Body is not a JSON object');
  return handler(body, token);
}

http.createServer((req, res) => {
  let raw = '';
  req.setEncoding('utf8');
  req.on('data', (chunk) => { raw += chunk; });
  req.on('end', () => {
    const [status, body] = answer(req, raw);
    const text = JSON.stringify(body);
    res.writeHead(status, { 'Content-Type': 'application/json', 'Content-Length': Buffer.byteLength(text) });
    res.end(text);
    const size = Array.isArray(body) ? ` [${body.length}]` : '';
    const note = status === 200 ? '' : ` ${body.message}`;
    const sent = raw.length > 80 ? raw.slice(0, 77) + '...' : raw;
    console.log(`${new Date().toISOString()} ${req.method} ${req.url} ${sent} -> ${status}${size}${note}`);
  });
}).listen(port, () => console.log(`Stand-in REST server on http://localhost:${port}/`));
