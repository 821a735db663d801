#!/usr/bin/env python3
"""Stand-in for the app's own backend, which can't be had: Python 3 standard library only.

State lives in memory, seeded from seed.json beside this file. Every answer is the app's
HttpResult envelope {status, msg, data, list}. Each area's endpoints are in a module of their
own (see MODULES), registered with @route. Files under files/ and uploads are served back at their
relative paths, which is what Config.SERVER_RESOURCE joins them to. /websocket is the chat.

    python3 stubs/server/server.py [--port 8080]      (or PORT=8080)
"""
import argparse
import base64
import hashlib
import importlib
import json
import mimetypes
import os
import struct
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
MODULES = ['protocol', 'account', 'home', 'organ', 'course_video', 'knowledge', 'coupon', 'shop', 'chat']

db = {}            # collections by name, from seed.json
uploads = {}       # relative path -> bytes
lock = threading.RLock()
routes = {}        # (method, path) -> handler(req)


def route(method, path):
    def register(handler):
        routes[(method, path.strip('/'))] = handler
        return handler
    return register


def ok(data=None, list=None, msg='成功'):
    return {'status': 200, 'msg': msg, 'data': data, 'list': list}


def fail(msg, status=500):
    return {'status': status, 'msg': msg, 'data': None, 'list': None}


def next_id(name):
    return max([r.get('id', 0) for r in db[name]] + [0]) + 1


def find(name, /, **where):
    return [r for r in db[name] if all(r.get(k) == v for k, v in where.items())]


def one(name, /, **where):
    rows = find(name, **where)
    return rows[0] if rows else None


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def page(rows, page, limit, first=1):
    """Rows of one page; past the end an empty list, never null."""
    start = (page - first) * limit
    return rows[start:start + limit] if start >= 0 else []


def lookup(method, path):
    """The handler of a path and the path parameters after it (routes ending in '/*' take them)."""
    handler = routes.get((method, path)) or routes.get(('ANY', path))
    if handler:
        return handler, []
    parts = path.split('/')
    for n in range(len(parts) - 1, 0, -1):
        handler = routes.get((method, '/'.join(parts[:n] + ['*'])))
        if handler:
            return handler, parts[n:]
    return None, []


class Request:
    def __init__(self, handler, path, query, body, files, rest=()):
        self.handler, self.path, self.query, self.body, self.files = handler, path, query, body, files
        self.rest = list(rest)     # path parameters of a '/*' route

    def arg(self, name, default=None, kind=str):
        value = self.query.get(name, [None])[0]
        if value is None or value == '':
            return default
        try:
            return kind(value)
        except ValueError:
            try:
                return kind(float(value)) if kind is int else default
            except ValueError:
                return default


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.command, self.path))

    def do_GET(self):
        if self.headers.get('Upgrade', '').lower() == 'websocket':
            return websocket(self)
        self.answer('GET')

    def do_POST(self):
        self.answer('POST')

    def answer(self, method):
        # the request line arrives as latin-1: raw (unencoded) UTF-8 text is read back as UTF-8
        parts = urlsplit(self.path.encode('latin-1', 'replace').decode('utf-8', 'replace'))
        path = '/'.join(p for p in unquote(parts.path).split('/') if p)
        # the app never form-encodes, so a '+' in a query is a plus, not a space
        query = parse_qs(parts.query.replace('+', '%2B'), keep_blank_values=True)
        length = int(self.headers.get('Content-Length') or 0)
        raw = self.rfile.read(length) if length else b''
        body, files = {}, []
        ctype = self.headers.get('Content-Type', '')
        if ctype.startswith('multipart/form-data'):
            files = multipart(raw, ctype)
        elif raw:
            try:
                body = json.loads(raw.decode('utf-8'))
            except ValueError:
                body = {k: v[0] for k, v in parse_qs(raw.decode('utf-8')).items()}
        handler, rest = lookup(method, path)
        if handler is None:
            return self.static(path)
        try:
            with lock:
                result = handler(Request(self, path, query, body or {}, files, rest))
        except Exception as e:               # a bad request still gets the envelope
            sys.stderr.write('error in %s: %r\n' % (path, e))
            result = fail('服务器错误')
        if isinstance(result, tuple):          # (content type, bytes): a page, not the envelope
            return self.send(200, result[0], result[1])
        self.send(200, 'application/json; charset=utf-8', json.dumps(result, ensure_ascii=False).encode('utf-8'))

    def static(self, path):
        data = uploads.get(path)
        file = os.path.normpath(os.path.join(HERE, 'files', path))
        if data is None and file.startswith(os.path.join(HERE, 'files')) and os.path.isfile(file):
            with open(file, 'rb') as f:
                data = f.read()
        if data is None:
            return self.send(404, 'text/plain', b'not found')
        self.send(200, mimetypes.guess_type(path)[0] or 'application/octet-stream', data)

    def send(self, code, ctype, data):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def multipart(raw, ctype):
    """(filename, bytes) of each file part."""
    boundary = ctype.split('boundary=')[1].strip('"').encode()
    files = []
    for part in raw.split(b'--' + boundary)[1:-1]:
        head, _, content = part.partition(b'\r\n\r\n')
        name = head.decode('utf-8', 'replace').split('filename="')
        if len(name) > 1:
            files.append((name[1].split('"')[0], content[:-2]))
    return files


# ---- WebSocket (RFC 6455): text frames only, enough for the chat ----

sockets = {}       # (userType, id) -> connection: '2' app user, '1' organisation, '3' service (kefu)


class Socket:
    def __init__(self, handler):
        self.handler, self.send_lock = handler, threading.Lock()

    def send(self, text):
        data = text.encode('utf-8')
        head = bytes([0x81])
        if len(data) < 126:
            head += bytes([len(data)])
        elif len(data) < 65536:
            head += bytes([126]) + struct.pack('>H', len(data))
        else:
            head += bytes([127]) + struct.pack('>Q', len(data))
        with self.send_lock:
            self.handler.wfile.write(head + data)
            self.handler.wfile.flush()

    def receive(self):
        """The next text message, or None when the peer closes."""
        read = self.handler.rfile.read
        while True:
            head = read(2)
            if len(head) < 2:
                return None
            opcode, length = head[0] & 0x0F, head[1] & 0x7F
            if length == 126:
                length = struct.unpack('>H', read(2))[0]
            elif length == 127:
                length = struct.unpack('>Q', read(8))[0]
            mask = read(4) if head[1] & 0x80 else b'\0\0\0\0'
            data = bytes(b ^ mask[i % 4] for i, b in enumerate(read(length)))
            if opcode == 8:                     # answer the close, as RFC 6455 asks
                with self.send_lock:
                    self.handler.wfile.write(bytes([0x88, len(data[:2])]) + data[:2])
                return None
            if opcode == 9:
                with self.send_lock:
                    self.handler.wfile.write(bytes([0x8A, len(data)]) + data)
            elif opcode == 1:
                return data.decode('utf-8')


socket_handlers = []   # handler(socket, message dict), added by the chat module


def websocket(handler):
    key = handler.headers['Sec-WebSocket-Key']
    accept = base64.b64encode(hashlib.sha1((key + '258EAFA5-E914-47DA-95CA-C5AB0DC85B11').encode()).digest())
    handler.send_response(101)
    handler.send_header('Upgrade', 'websocket')
    handler.send_header('Connection', 'Upgrade')
    handler.send_header('Sec-WebSocket-Accept', accept.decode())
    handler.end_headers()
    handler.close_connection = True
    sock = Socket(handler)
    try:
        while True:
            text = sock.receive()
            if text is None:
                break
            try:
                message = json.loads(text)
            except ValueError:
                continue
            with lock:
                for socket_handler in socket_handlers:
                    socket_handler(sock, message)
    except OSError:
        pass
    finally:                               # a dropped peer leaves no stale registration
        with lock:
            for key in [k for k, v in sockets.items() if v is sock]:
                del sockets[key]


def load():
    with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as f:
        db.clear()
        db.update(json.load(f))
    for name in MODULES:
        importlib.import_module(name)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--port', type=int, default=int(os.environ.get('PORT', 8080)))
    args = parser.parse_args()
    sys.path.insert(0, HERE)
    sys.modules.setdefault('server', sys.modules[__name__])
    load()
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('backend stand-in on http://127.0.0.1:%d/' % args.port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
