#!/usr/bin/env python3
"""Stand-in for the school's server and its bus GPS provider, which can't be had here.

Serves on loopback every endpoint the app's request classes call (a form post with app_user_id
and publicKey; the GPS provider's "gps/devices" with account and key), computed from school.json
beside this file, which it reads anew for each request. Item days count from today (0 is today).
An unknown user, a wrong key or an unknown path gets an error status, which the app treats as a
failure.  Usage: python3 stubs/school_server.py [port]   (8080 by default)
"""
import datetime, json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "school.json")
BUS_KEYS = ("bus_route_morning", "bus_route_evening", "gps_id_morning", "gps_id_evening")


def date(day):
    return str(datetime.date.today() + datetime.timedelta(days=day))


def item(entry):
    """An item as the app reads it, its dates taken from its day."""
    out = dict(entry, start_date=date(entry["day"]), end_date=date(entry["day"] + entry.get("days", 0)),
               updated_date=date(min(entry["day"], 0)) + " 08:00:00")
    if "images" in entry:
        out["images"] = [{"image_thumb": url} for url in entry["images"]]
    return out


def timeline(school):
    split = {"status": "true", "todays": [], "parents_availability": [], "upcoming": [], "timeline": []}
    for entry in school["items"]:
        if entry.get("can_attend") == "1":
            section = "parents_availability"
        else:
            section = "todays" if entry["day"] == 0 else "upcoming" if entry["day"] > 0 else "timeline"
        split[section].append(item(entry))
    return split


def reply(path, form, school):
    """The reply to one request, or None when it is refused."""
    gps = school["gps"]
    if path == "gps/devices":
        ok = form.get("account") == gps["account"] and form.get("key") == gps["key"]
        return {"devices": gps["devices"]} if ok else None
    user = school["users"].get(form.get("app_user_id"))
    if user is None or user["publicKey"] != form.get("publicKey"):
        return None
    today = lambda entries: [e for e in entries if e["class"] == user["class"] and e.get("day", 0) == 0]
    bus = user.get("bus", {})
    message = {
        "gallery": lambda: [item(e) for e in school["items"] if e["data_type"] == "gallery"],
        "homework": lambda: today(school["homework"]),
        "assignments": lambda: today(school["assignments"]),
        "online_classes": lambda: [c for c in today(school["online_classes"])
                                   if c["end"] > datetime.datetime.now().strftime("%H:%M")],
        "gps_details": lambda: dict({k: bus.get(k, "") for k in BUS_KEYS},
                                    gps=gps["account"] if bus else "", gps_key=gps["key"] if bus else ""),
        "payment_gateways": lambda: [{"name": name} for name in school["payment_gateways"]],
    }
    if path == "timeline":
        return timeline(school)
    return {"status": "true", "message": message[path]()} if path in message else None


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode(), keep_blank_values=True).items()}
        with open(DATA) as f:
            body = reply(self.path.strip("/"), form, json.load(f))
        status = 200 if body is not None else 403
        data = json.dumps(body if body is not None else {"status": "false", "message": "refused"}).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"school server on http://127.0.0.1:{port}/", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
