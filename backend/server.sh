#!/usr/bin/env bash
# Local Parse Server (mount /spotsdev, port 1337) on a throwaway PostgreSQL
# cluster (127.0.0.1:5433). Usage: backend/server.sh start|stop
# Runtime data (cluster, uploaded files, logs, pid) lives in backend/.data.
set -euo pipefail

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
DATA="$DIR/.data"
PGROOT="$DATA/postgres"          # owned by the postgres user when run as root
PGDATA="$PGROOT/data"
PGLOG="$PGROOT/postgres.log"
PG_PORT=5433                     # must match databaseURI in config.json
DB_NAME=yoohoo
PARSE_LOG="$DATA/parse-server.log"
PARSE_PID="$DATA/parse-server.pid"
HEALTH_URL="http://127.0.0.1:1337/spotsdev/health"
START_TIMEOUT=120

PG_BIN="${PG_BIN:-$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)}"
[ -x "$PG_BIN/pg_ctl" ] || { echo "PostgreSQL not found (apt-get install postgresql-15)" >&2; exit 1; }

# initdb and pg_ctl refuse to run as root: run them as the postgres user.
as_pg() {
  if [ "$(id -u)" = 0 ]; then (cd / && runuser -u postgres -- "$@"); else "$@"; fi
}

pg_running() { as_pg "$PG_BIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; }

parse_running() { [ -f "$PARSE_PID" ] && kill -0 "$(cat "$PARSE_PID")" 2>/dev/null; }

healthy() {
  node -e "fetch('$HEALTH_URL').then(r=>r.json()).then(j=>process.exit(j.status==='ok'?0:1)).catch(()=>process.exit(1))"
}

port_busy() {
  node -e "require('net').connect($1,'127.0.0.1').on('connect',()=>process.exit(0)).on('error',()=>process.exit(1))"
}

start_pg() {
  mkdir -p "$PGROOT"
  if [ "$(id -u)" = 0 ]; then chown postgres: "$PGROOT"; fi
  if [ ! -f "$PGDATA/PG_VERSION" ]; then
    echo "Initialising PostgreSQL cluster in $PGDATA"
    as_pg "$PG_BIN/initdb" -D "$PGDATA" -U postgres --auth=trust -E UTF8 --locale=C >/dev/null
  fi
  if ! pg_running; then
    echo "Starting PostgreSQL on 127.0.0.1:$PG_PORT"
    as_pg "$PG_BIN/pg_ctl" -D "$PGDATA" -l "$PGLOG" -w -t 60 \
      -o "-p $PG_PORT -c listen_addresses=127.0.0.1 -c unix_socket_directories=''" start >/dev/null \
      || { tail -n 30 "$PGLOG" >&2; exit 1; }
  fi
  local psql=("$PG_BIN/psql" -h 127.0.0.1 -p "$PG_PORT" -U postgres -d postgres -tAq)
  if [ "$(as_pg "${psql[@]}" -c "SELECT 1 FROM pg_database WHERE datname='$DB_NAME'")" != 1 ]; then
    as_pg "${psql[@]}" -c "CREATE DATABASE $DB_NAME"
  fi
}

start_parse() {
  if parse_running; then
    echo "Parse Server already running (pid $(cat "$PARSE_PID"))"
  else
    if port_busy 1337; then echo "Port 1337 is already in use by another process" >&2; exit 1; fi
    echo "Starting Parse Server (log: $PARSE_LOG)"
    # The files adapter and parse-server's logs use paths relative to the cwd.
    (cd "$DATA" && exec nohup node "$DIR/node_modules/parse-server/bin/parse-server" \
      "$DIR/config.json" >"$PARSE_LOG" 2>&1 </dev/null) &
    echo $! >"$PARSE_PID"
  fi
  local i
  for ((i = 0; i < START_TIMEOUT; i++)); do
    if healthy; then echo "Parse Server is up: $HEALTH_URL"; return 0; fi
    parse_running || break
    sleep 1
  done
  echo "Parse Server did not become healthy; log follows:" >&2
  grep -v DeprecationWarning "$PARSE_LOG" | tail -n 40 >&2 || true
  exit 1
}

stop_parse() {
  if parse_running; then
    local pid i
    pid="$(cat "$PARSE_PID")"
    echo "Stopping Parse Server (pid $pid)"
    kill "$pid" 2>/dev/null || true
    for ((i = 0; i < 20; i++)); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
    kill -9 "$pid" 2>/dev/null || true
  fi
  rm -f "$PARSE_PID"
}

stop_pg() {
  if [ -f "$PGDATA/PG_VERSION" ] && pg_running; then
    echo "Stopping PostgreSQL"
    as_pg "$PG_BIN/pg_ctl" -D "$PGDATA" -m fast -w stop >/dev/null
  fi
}

case "${1:-}" in
  start)
    if [ ! -d "$DIR/node_modules/parse-server" ]; then
      (cd "$DIR" && npm ci --ignore-scripts --no-audit --no-fund)
    fi
    mkdir -p "$DATA"
    start_pg
    start_parse
    ;;
  stop)
    stop_parse
    stop_pg
    ;;
  *)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
