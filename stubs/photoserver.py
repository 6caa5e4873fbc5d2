#!/usr/bin/env python3
"""Stand-in for the maker's background photo server, which can't be had here.

Usage: python3 stubs/photoserver.py PORT FOLDER
FOLDER holds one sub-folder per category (forest, nature, taj, waterfall, ...).
  GET /list/<category>          -> text/plain, one line per image: images/<category>/<name>
  GET /images/<category>/<name> -> the image's bytes
The folder is read again at every request, so images added or removed show at once.
"""
import mimetypes
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

IMAGES = (".jpg", ".jpeg", ".png")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        parts = [unquote(p) for p in self.path.split("?")[0].split("/") if p]
        if any(p in (".", "..") for p in parts):
            return self.send_error(404)
        if len(parts) == 2 and parts[0] == "list":
            folder = os.path.join(ROOT, parts[1])
            names = sorted(n for n in os.listdir(folder) if n.lower().endswith(IMAGES)) if os.path.isdir(folder) else []
            return self.reply("".join("images/%s/%s\n" % (parts[1], n) for n in names).encode(), "text/plain")
        if len(parts) == 3 and parts[0] == "images":
            path = os.path.join(ROOT, parts[1], parts[2])
            if os.path.isfile(path):
                with open(path, "rb") as f:
                    return self.reply(f.read(), mimetypes.guess_type(path)[0] or "application/octet-stream")
        self.send_error(404)

    def reply(self, body, kind):
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ROOT = sys.argv[2]
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
