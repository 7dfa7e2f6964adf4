"""Writes the placeholder assets src/main/assets/sign.json and src/main/assets/data.sqlite.

The sign texts are placeholders, not the real 384 texts. data.sqlite holds the tables the DAOs
read and write; its "sign" table holds the same rows as sign.json (SignDao.tableName starts as
"sign"), and sign_zht / sign_zhc are filled from sign.json by MainActivity.syncAppVersion.
Run: python3 make_assets.py
"""
import json, os, sqlite3

ASSETS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "src", "main", "assets")
KEYS = ("sign_no", "sign_id", "sign_cid", "topic", "memo1", "memo2", "update_time")
signs = [{"sign_no": "%03d" % n, "sign_id": "%03d" % n, "sign_cid": "第%03d爻" % n,
          "topic": "第%03d籤，示意籤詩" % n, "memo1": "示意解說%03d" % n, "memo2": "示意備註%03d" % n,
          "update_time": "2024-01-01 00:00:00"} for n in range(1, 385)]

with open(os.path.join(ASSETS, "sign.json"), "w", encoding="utf-8") as f:
    f.write('{"sign":[\n' + ",\n".join(json.dumps(s, ensure_ascii=False, separators=(",", ":")) for s in signs) + "\n]}\n")

path = os.path.join(ASSETS, "data.sqlite")
if os.path.exists(path):
    os.remove(path)
db = sqlite3.connect(path)
db.execute("CREATE TABLE sys_data (sys_id TEXT, sys_value TEXT, update_time TEXT)")
db.execute("CREATE TABLE user_log (log_id TEXT, sign_no TEXT, question TEXT, update_time TEXT)")
for table in ("sign", "sign_zht", "sign_zhc"):
    db.execute("CREATE TABLE %s (%s)" % (table, ", ".join(k + " TEXT" for k in KEYS)))
db.executemany("INSERT INTO sign VALUES (?, ?, ?, ?, ?, ?, ?)", [tuple(s[k] for k in KEYS) for s in signs])
db.execute("PRAGMA user_version = 1")
db.commit()
db.execute("VACUUM")
db.close()
