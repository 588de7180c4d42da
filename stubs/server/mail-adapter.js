// Stand-in for the mail service that sends the backend's emails (password reset): every mail is
// written as a JSON file (to, subject, text) into the folder given as option "dir".
const fs = require('fs');
const path = require('path');

module.exports = (options) => {
  const dir = options.dir;
  fs.mkdirSync(dir, { recursive: true });
  return {
    sendMail({ to, subject, text }) {
      const file = path.join(dir, `${Date.now()}-${String(to).replace(/[^\w.@-]/g, '_')}.json`);
      fs.writeFileSync(file, JSON.stringify({ to, subject, text }, null, 2));
      return Promise.resolve();
    },
  };
};
