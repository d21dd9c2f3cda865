#!/usr/bin/env python3
"""Stand-in for the Shoutcast / web server that the app's tracks point at (http://localhost:8000/).

Serves the files in files/ (the M3U playlist and the downloadable MP3), a live stream at /stream
(an MP3 sent in a loop at its own bitrate, one connection per listener) and the Shoutcast v1
status line at /7.html: CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONG TITLE, from the live state.

Run: python3 stubs/streamserver/server.py [--host localhost] [--port 8000] [--max 32] [--source MP3]
"""
import argparse
import functools
import os
import threading
import time
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer

FILES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "files")
# Layer III bitrates (kbps) by the header's version bits: 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5.
MPEG1 = [0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320]
MPEG2 = [0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160]
ENCODINGS = ["latin-1", "utf-16", "utf-16-be", "utf-8"]


def synchsafe(b):
    return (b[0] << 21) | (b[1] << 14) | (b[2] << 7) | b[3]


def read_source(path):
    """Returns the audio frames after the ID3v2 tag, their bitrate and "Artist - Title" from the tag."""
    with open(path, "rb") as f:
        data = f.read()
    tags, start = {}, 0
    if data[:3] == b"ID3":
        start, pos = 10 + synchsafe(data[6:10]), 10
        while pos + 10 <= start and data[pos:pos + 4].strip(b"\0"):
            size = data[pos + 4:pos + 8]
            size = synchsafe(size) if data[3] == 4 else int.from_bytes(size, "big")
            body = data[pos + 10:pos + 10 + size]
            if data[pos:pos + 4] in (b"TIT2", b"TPE1") and body:
                tags[data[pos:pos + 4]] = body[1:].decode(ENCODINGS[body[0] & 3]).strip("\0")
            pos += 10 + size
    audio = data[start:]
    bitrate = (MPEG1 if (audio[1] >> 3) & 3 == 3 else MPEG2)[audio[2] >> 4]
    title = " - ".join(t for t in (tags.get(b"TPE1"), tags.get(b"TIT2")) if t)
    return audio, bitrate, title or os.path.basename(path)


class Station:
    """The live state: one address per open /stream connection, the peak and the listener limit."""

    def __init__(self, source, max_listeners):
        self.audio, self.bitrate, self.title = read_source(source)
        self.max = max_listeners
        self.listeners = []
        self.peak = 0
        self.lock = threading.Lock()

    def join(self, address):
        with self.lock:
            if len(self.listeners) >= self.max:
                return False
            self.listeners.append(address)
            self.peak = max(self.peak, len(self.listeners))
            return True

    def leave(self, address):
        with self.lock:
            self.listeners.remove(address)

    def status(self):
        with self.lock:
            return "%d,1,%d,%d,%d,%d,%s" % (len(self.listeners), self.peak, self.max,
                                            len(set(self.listeners)), self.bitrate, self.title)


class Handler(SimpleHTTPRequestHandler):
    station = None
    extensions_map = dict(SimpleHTTPRequestHandler.extensions_map, **{".m3u": "audio/x-mpegurl"})

    def do_GET(self):
        path = self.path.split("?")[0]
        if path == "/7.html":
            body = ("<html><body>%s</body></html>" % self.station.status()).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "text/html; charset=utf-8")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)
        elif path == "/stream":
            self.stream()
        else:
            super().do_GET()

    def stream(self):
        station, address = self.station, self.client_address[0]
        if not station.join(address):
            self.send_error(503, "Server full")
            return
        try:
            self.send_response(200)
            self.send_header("Content-Type", "audio/mpeg")
            self.send_header("Cache-Control", "no-cache")
            self.send_header("icy-name", station.title)
            self.send_header("icy-br", str(station.bitrate))
            self.end_headers()
            # A quarter second of audio at a time, paced to the bitrate, from the loop's current point.
            piece, pos, due = station.bitrate * 125 // 4, 0, time.monotonic()
            while True:
                chunk = station.audio[pos:pos + piece]
                pos = (pos + piece) % len(station.audio)
                if len(chunk) < piece:
                    chunk += station.audio[:pos]
                self.wfile.write(chunk)
                self.wfile.flush()
                due += 0.25
                time.sleep(max(0.0, due - time.monotonic()))
        except (BrokenPipeError, ConnectionResetError):
            pass
        finally:
            station.leave(address)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--host", default="localhost")
    parser.add_argument("--port", type=int, default=8000)
    parser.add_argument("--max", type=int, default=32, help="listener limit of /stream")
    parser.add_argument("--source", default=os.path.join(FILES, "tone.mp3"), help="MP3 sent in a loop")
    args = parser.parse_args()
    Handler.station = Station(args.source, args.max)
    server = ThreadingHTTPServer((args.host, args.port), functools.partial(Handler, directory=FILES))
    print("Serving %s on http://%s:%d/ (stream: %s)" % (FILES, args.host, args.port, Handler.station.title))
    server.serve_forever()


if __name__ == "__main__":
    main()
