// Stand-in for the app's Parse backend (the hosted Parse service the app was written for):
// parse-server from npm on PostgreSQL + PostGIS, with the app's cloud code (cloud/main.js) and a
// stand-in email adapter (mail-adapter.js). Listens on 127.0.0.1:1337, mount /parse.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');

const run = process.env.STUB_RUN_DIR || path.join(__dirname, 'run');
const port = Number(process.env.PARSE_PORT || 1337);

async function main() {
  const server = new ParseServer({
    databaseURI: process.env.PARSE_DATABASE_URI,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    appId: 'umbrella',
    clientKey: 'umbrella-client-key',
    masterKey: 'umbrella-master-key',
    serverURL: `http://localhost:${port}/parse`,
    publicServerURL: `http://localhost:${port}/parse`,
    appName: 'Umbrella',
    allowClientClassCreation: true,
    // as the hosted backend the app was written for: users are readable by every signed-in user
    enforcePrivateUsers: false,
    verifyUserEmails: false,
    emailAdapter: {
      module: path.join(__dirname, 'mail-adapter.js'),
      options: { dir: path.join(run, 'mail') },
    },
    directAccess: false,
    logLevel: 'error',
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(port, '127.0.0.1', () => console.log(`parse-server on ${port}`));
}

main().catch((e) => { console.error(e); process.exit(1); });
