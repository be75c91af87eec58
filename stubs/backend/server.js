'use strict';
// Stand-in for the app's own REST server (which cannot be had here): plain node:http, data in
// memory, listening on 127.0.0.1:$PORT. SMS codes and password-reset links are printed on stdout.
const http = require('node:http');
const { handle } = require('./lib/core');

for (const name of require('node:fs').readdirSync(__dirname + '/routes').sort()) {
  if (name.endsWith('.js')) require('./routes/' + name);
}

const port = Number(process.env.PORT || 3000);
http.createServer((req, res) => { handle(req, res); }).listen(port, '127.0.0.1', () => {
  console.log(`[backend] listening on http://127.0.0.1:${port}`);
});
