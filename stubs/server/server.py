# Stand-in for the servers the app talks to (IPTV panel, account/activation backend, update CDN, ads page, media server), answering from data.json.
import base64
import hashlib
import json
import os
import re
import signal
import struct
import sys
import threading
import time
import zlib
from functools import lru_cache
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape, quoteattr

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)

DAY = 86400
PORTS = (8000, 80)
EMAIL = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
MIME = {"ts": "video/mp2t", "mp4": "video/mp4", "mkv": "video/x-matroska", "avi": "video/x-msvideo"}
requests_lock = threading.Lock()


@lru_cache(maxsize=64)
def stream_bytes(seed, size):
    """Deterministic bytes for a stream: SHA-256 of the seed and a block counter."""
    out = bytearray()
    i = 0
    while len(out) < size:
        out += hashlib.sha256(("%s:%d" % (seed, i)).encode()).digest()
        i += 1
    return bytes(out[:size])


@lru_cache(maxsize=64)
def png(name):
    """A 64x64 PNG filled with a colour taken from the name."""
    r, g, b = hashlib.sha256(name.encode()).digest()[:3]
    raw = b"".join(b"\x00" + bytes((r, g, b)) * 64 for _ in range(64))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xFFFFFFFF)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 64, 64, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def find(items, item_id):
    return next((i for i in items if str(i["id"]) == str(item_id)), None)


def local_time(ts):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(ts))


def programmes(channel, now):
    """The channel's schedule: slots aligned on slot_minutes, from slots_before slots ago to slots_after ahead."""
    epg = DATA["epg"]
    slot = epg["slot_minutes"] * 60
    base = now - now % slot
    result = []
    for k in range(-epg["slots_before"], epg["slots_after"]):
        start = base + k * slot
        title = epg["titles"][(start // slot + channel["id"]) % len(epg["titles"])]
        result.append({"index": start // slot, "start": start, "end": start + slot, "title": title,
                       "description": "%s on %s." % (title, channel["name"])})
    return result


class Handler(BaseHTTPRequestHandler):
    server_version = "StandIn/1.0"

    def do_GET(self):
        self.route({})

    def do_HEAD(self):
        self.route({})

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("latin-1")
        try:
            form = parse_qs(body, encoding=self.headers.get_content_charset() or "utf-8", errors="strict")
        except UnicodeDecodeError:  # the app's form client sends ISO-8859-1 without naming it
            form = parse_qs(body, encoding="latin-1")
        self.route({k: v[-1] for k, v in form.items()})

    # ---- plumbing

    def base(self):
        return "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1])

    def send(self, status, body, ctype, headers=(), paced=False):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        if self.command != "HEAD":
            # a stream is sent at a finite rate, as a real one is: 16 KiB every 0.1 s
            step = 16384 if paced else max(len(body), 1)
            for i in range(0, len(body), step):
                if i:
                    time.sleep(0.1)
                self.wfile.write(body[i:i + step])

    def send_json(self, obj, status=200):
        self.send(status, json.dumps(obj), "application/json; charset=utf-8")

    def send_ranged(self, body, ctype, paced=False):
        size = len(body)
        m = re.fullmatch(r"bytes=(\d*)-(\d*)", (self.headers.get("Range") or "").split(",")[0].strip())
        if not m or m.groups() == ("", ""):
            return self.send(200, body, ctype, [("Accept-Ranges", "bytes")], paced)
        first, last = m.groups()
        if first == "":
            first, last = max(0, size - int(last)), size - 1
        else:
            first, last = int(first), min(int(last) if last else size - 1, size - 1)
        if first >= size or first > last:
            return self.send(416, b"", ctype, [("Content-Range", "bytes */%d" % size)])
        self.send(206, body[first:last + 1], ctype,
                  [("Accept-Ranges", "bytes"), ("Content-Range", "bytes %d-%d/%d" % (first, last, size))], paced)

    def authorized(self, user, password):
        return user == DATA["account"]["username"] and password == DATA["account"]["password"]

    def route(self, form):
        url = urlsplit(self.path)
        path = url.path[len("/iptvadmin"):] if url.path.startswith("/iptvadmin/") else url.path
        q = {k: v[-1] for k, v in parse_qs(url.query).items()}
        q.update(form)
        routes = {
            "/player_api.php": self.player_api,
            "/xmltv.php": self.xmltv,
            "/streaming/timeshift.php": self.timeshift,
            "/app/version.txt": self.version,
            DATA["app"]["apk_path"]: self.apk,
            "/nuovo.php": self.nuovo,
            DATA["ads"]["page"]: self.ads_page,
            "/getcategory.php": self.get_category,
            "/checkcode.php": self.check_code,
            "/api/v1/request/trial/activation-code": self.trial,
            "/api/v1/countries/list": self.countries,
            "/api/v1/request/info": self.request_info,
        }
        if path in routes:
            return routes[path](q)
        m = re.fullmatch(r"/(live|movie|series)/([^/]+)/([^/]+)/(\d+)\.(\w+)", path)
        if m:
            return self.stream(*m.groups())
        m = re.fullmatch(r"/images/(\w+)\.png", path)
        if m:
            return self.send(200, png(m.group(1)), "image/png")
        self.send(404, "not found\n", "text/plain")

    # ---- IPTV panel

    def player_api(self, q):
        if not self.authorized(q.get("username"), q.get("password")):
            return self.send_json({"auth": 0})
        action = q.get("action")
        if action is None:
            return self.account()
        handlers = {
            "get_live_categories": lambda: self.categories(DATA["live_categories"]),
            "get_vod_categories": lambda: self.categories(DATA["vod_categories"]),
            "get_series_categories": lambda: self.categories(DATA["series_categories"]),
            "get_live_streams": lambda: self.live_streams(q.get("category_id")),
            "get_vod_streams": lambda: self.vod_streams(q.get("category_id")),
            "get_series": lambda: self.series_list(q.get("category_id")),
            "get_series_info": lambda: self.series_info(q.get("series_id")),
            "get_vod_info": lambda: self.vod_info(q.get("vod_id")),
            "get_simple_data_table": lambda: self.epg_listings(q.get("stream_id"), None),
            "get_short_epg": lambda: self.epg_listings(q.get("stream_id"), int(q.get("limit") or 0)),
        }
        if action not in handlers:
            return self.send_json({"error": "unknown action " + action}, 400)
        self.send_json(handlers[action]())

    def account(self):
        acc = DATA["account"]
        now = int(time.time())
        self.send_json({"user_info": {
            "username": acc["username"],
            "password": acc["password"],
            "auth": 1,
            "status": "Expired",
            "exp_date": str(now - acc["expired_days_ago"] * DAY),
            "is_trial": "0",
            "active_cons": "0",
            "created_at": str(now - acc["created_days_ago"] * DAY),
            "max_connections": str(acc["max_connections"]),
        }})

    def categories(self, items):
        return [{"category_id": c["id"], "category_name": c["name"], "parent_id": c.get("parent", 0)} for c in items]

    def live_streams(self, category_id):
        return [{"num": n + 1, "name": s["name"], "stream_type": "live", "stream_id": s["id"],
                 "stream_icon": "%s/images/live_%d.png" % (self.base(), s["id"]),
                 "epg_channel_id": s["epg"], "category_id": s["category"], "tv_archive": s["archive"],
                 "tv_archive_duration": s.get("archive_days", 0)}
                for n, s in enumerate(DATA["live_streams"])
                if category_id is None or str(s["category"]) == category_id]

    def vod_streams(self, category_id):
        # The panel's film list rates out of 5 (the app doubles it); data.json holds the 10-based value.
        now = int(time.time())
        return [{"num": n + 1, "name": v["name"], "stream_type": "movie", "stream_id": v["id"],
                 "stream_icon": "%s/images/vod_%d.png" % (self.base(), v["id"]),
                 "rating": v["rating"] and str(float(v["rating"]) / 2), "added": now - v["added_days_ago"] * DAY,
                 "category_id": v["category"], "container_extension": v["ext"]}
                for n, v in enumerate(DATA["vod_streams"])
                if category_id is None or str(v["category"]) == category_id]

    def series_fields(self, s):
        # a series whose data says "cover": false has no cover field at all
        return {"name": s["name"], "series_id": s["id"],
                **({"cover": "%s/images/series_%d.png" % (self.base(), s["id"])} if s.get("cover", True) else {}),
                "plot": s["plot"], "cast": s["cast"], "director": s["director"], "genre": s["genre"],
                "releaseDate": int(time.mktime(time.strptime(s["release"], "%Y-%m-%d"))) * 1000,
                "rating": s["rating"], "episode_run_time": s["run_time_min"] * 60,
                "category_id": s["category"]}

    def series_list(self, category_id):
        return [dict(self.series_fields(s), num=n + 1) for n, s in enumerate(DATA["series"])
                if category_id is None or str(s["category"]) == category_id]

    def series_info(self, series_id):
        s = find(DATA["series"], series_id)
        if s is None:
            return {"seasons": [], "info": [], "episodes": []}
        now = int(time.time())
        eps = {}
        for season, items in s["seasons"].items():
            eps[season] = [{"id": e["id"], "episode_num": n + 1, "title": e["title"], "season": int(season),
                            "container_extension": e["ext"], "added": now - e["added_days_ago"] * DAY,
                            "info": {"movie_image": "%s/images/episode_%d.png" % (self.base(), e["id"]),
                                     "duration_secs": s["run_time_min"] * 60}}
                           for n, e in enumerate(items)]
        return {"seasons": [{"season_number": int(k), "name": "Season " + k, "episode_count": len(v)}
                            for k, v in s["seasons"].items()],
                "info": self.series_fields(s), "episodes": eps}

    def vod_info(self, vod_id):
        v = find(DATA["vod_streams"], vod_id)
        if v is None:
            return {"info": [], "movie_data": []}
        minutes = v["duration_min"]
        return {"info": {"movie_image": "%s/images/vod_%d.png" % (self.base(), v["id"]), "name": v["name"],
                         "director": v["director"], "cast": v["cast"], "genre": v["genre"],
                         "releasedate": v["year"], "plot": v["plot"], "rating": v["rating"],
                         "duration_secs": minutes * 60, "duration": "%02d:%02d:00" % (minutes // 60, minutes % 60)},
                "movie_data": {"stream_id": v["id"], "name": v["name"], "category_id": v["category"],
                               "added": int(time.time()) - v["added_days_ago"] * DAY,
                               "container_extension": v["ext"]}}

    def epg_listings(self, stream_id, limit):
        channel = find(DATA["live_streams"], stream_id)
        if channel is None:
            return {"epg_listings": []}
        now = int(time.time())
        archive_from = now - channel.get("archive_days", 0) * DAY
        items = programmes(channel, now)
        if limit is not None:
            items = [p for p in items if p["end"] > now]
            items = items[:limit] if limit > 0 else items
        return {"epg_listings": [{
            "id": "%d%d" % (channel["id"], p["index"]), "epg_id": str(channel["id"]),
            "title": base64.b64encode(p["title"].encode()).decode(),
            "description": base64.b64encode(p["description"].encode()).decode(),
            "lang": "en", "channel_id": channel["epg"],
            "start": local_time(p["start"]), "end": local_time(p["end"]),
            "start_timestamp": p["start"], "stop_timestamp": p["end"],
            "now_playing": 1 if p["start"] <= now < p["end"] else 0,
            "has_archive": "1" if channel["archive"] == 1 and archive_from <= p["start"] and p["end"] <= now else "0",
        } for p in items]}

    def xmltv(self, q):
        if not self.authorized(q.get("username"), q.get("password")):
            return self.send(401, "", "text/xml")
        now = int(time.time())
        fmt = lambda ts: time.strftime("%Y%m%d%H%M%S +0000", time.gmtime(ts))
        out = ['<?xml version="1.0" encoding="utf-8"?>\n<tv generator-info-name="stand-in">\n']
        for c in DATA["live_streams"]:
            out.append('<channel id=%s><display-name>%s</display-name><icon src=%s /></channel>\n'
                       % (quoteattr(c["epg"]), escape(c["name"]), quoteattr("%s/images/live_%d.png" % (self.base(), c["id"]))))
        for c in DATA["live_streams"]:
            for p in programmes(c, now):
                # laid out as feeds are, one element a line; the last title of the list has no description
                desc = "" if p["title"] == DATA["epg"]["titles"][-1] else '\n  <desc>%s</desc>' % escape(p["description"])
                out.append('<programme start="%s" stop="%s" channel=%s>\n  <title>%s</title>%s\n</programme>\n'
                           % (fmt(p["start"]), fmt(p["end"]), quoteattr(c["epg"]), escape(p["title"]), desc))
        out.append("</tv>\n")
        self.send(200, "".join(out), "text/xml; charset=utf-8")

    def stream(self, kind, user, password, stream_id, ext):
        if not self.authorized(user, password):
            return self.send(401, "", "text/plain")
        if kind == "live":
            item = find(DATA["live_streams"], stream_id)
            known = item is not None and ext == "ts"
        elif kind == "movie":
            item = find(DATA["vod_streams"], stream_id)
            known = item is not None and ext == item["ext"]
        else:
            item = find([e for s in DATA["series"] for eps in s["seasons"].values() for e in eps], stream_id)
            known = item is not None and ext == item["ext"]
        if not known:
            return self.send(404, "", "text/plain")
        self.send_ranged(stream_bytes("%s:%s" % (kind, stream_id), DATA["stream_size"]),
                         MIME.get(ext, "application/octet-stream"), paced=True)

    def timeshift(self, q):
        if not self.authorized(q.get("username"), q.get("password")):
            return self.send(401, "", "text/plain")
        channel = find(DATA["live_streams"], q.get("stream"))
        start = q.get("start", "")
        if (channel is None or channel["archive"] != 1 or not re.fullmatch(r"\d{4}-\d\d-\d\d:\d\d-\d\d", start)
                or not q.get("duration", "").isdigit()):
            return self.send(404, "", "text/plain")
        begin = time.mktime(time.strptime(start, "%Y-%m-%d:%H-%M"))
        if not time.time() - channel["archive_days"] * DAY <= begin <= time.time():
            return self.send(404, "", "text/plain")
        self.send_ranged(stream_bytes("timeshift:%d:%s:%s" % (channel["id"], start, q["duration"]),
                                      DATA["stream_size"]), "video/mp2t")

    # ---- update CDN, ads page, media server

    def version(self, q):
        self.send(200, "%d\n" % DATA["app"]["version"], "text/plain")

    def apk(self, q):
        self.send_ranged(stream_bytes("apk:%d" % DATA["app"]["version"], 65536), "application/vnd.android.package-archive")

    def nuovo(self, q):
        self.send(200, self.base() + DATA["ads"]["page"], "text/plain")

    def ads_page(self, q):
        ads = DATA["ads"]
        films = "".join("<li>%s</li>" % escape(v["name"])
                        for v in sorted(DATA["vod_streams"], key=lambda v: v["added_days_ago"])[:3])
        self.send(200, "<!DOCTYPE html><html><head><title>%s</title></head><body><h1>%s</h1><p>%s</p><ul>%s</ul></body></html>"
                  % (escape(ads["title"]), escape(ads["title"]), escape(ads["text"]), films), "text/html; charset=utf-8")

    def get_category(self, q):
        category_id = q.get("category_id")
        category = find(DATA["series_categories"], category_id)
        if category is not None:
            return self.send_json({"Name": category["name"], "Image": "%s/images/cat_%d.png" % (self.base(), category["id"])})
        series = find(DATA["series"], category_id)
        if series is not None:
            return self.send_json({"Name": series["name"], "Image": "%s/images/series_%d.png" % (self.base(), series["id"])})
        self.send(200, "", "text/plain")

    # ---- account backend (licence server: never activates, never grants a trial)

    def check_code(self, q):
        mac = q.get("mac")
        if not mac:
            return self.send_json({"error": "mac is required"}, 400)
        code = "%08d" % (int(hashlib.sha256(mac.encode()).hexdigest(), 16) % 10 ** 8)
        self.send_json({"active": False, "code": code, "url": ""})

    def trial(self, q):
        if not EMAIL.match(q.get("email", "")):
            return self.send_json({"acepted": "false", "msg": "A valid email is required"})
        self.send_json({"acepted": "false", "msg": "No trial is available for device %s" % q.get("serialNumber", "")})

    def countries(self, q):
        self.send_json([{"code": c["code"], "name": c["name"]} for c in DATA["countries"]])

    def request_info(self, q):
        if not EMAIL.match(q.get("email", "")):
            return self.send_json({"error": "true", "msg": "A valid email is required"})
        if q.get("country") and q["country"] not in [c["code"] for c in DATA["countries"]]:
            return self.send_json({"error": "true", "msg": "Unknown country " + q["country"]})
        record = {k: q[k] for k in ("email", "name", "country", "city") if k in q}
        record["time"] = int(time.time())
        with requests_lock, open(DATA["requests_file"], "a") as f:
            f.write(json.dumps(record) + "\n")
        self.send_json({"error": "false", "msg": "Request received for " + q["email"]})


def main():
    servers = []
    for port in PORTS:
        try:
            servers.append(ThreadingHTTPServer(("127.0.0.1", port), Handler))
        except OSError as e:
            for s in servers:
                s.server_close()
            sys.exit("stand-in server: cannot listen on 127.0.0.1:%d: %s" % (port, e))
    for s in servers:
        threading.Thread(target=s.serve_forever, args=(0.1,), daemon=True).start()
    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *_: stop.set())
    signal.signal(signal.SIGINT, lambda *_: stop.set())
    stop.wait()
    for s in servers:
        s.shutdown()
        s.server_close()


if __name__ == "__main__":
    main()
