-- The chat server the tests and the start use: Debian's prosody on 127.0.0.1, port 15222, host
-- "localhost", plain sign-in allowed on this loopback port, accounts made by .ci/run (prosodyctl),
-- group chat rooms on conference.localhost.
-- Run: prosody --config .ci/prosody.cfg.lua (data in /tmp/weichat-prosody).
run_as_root = true
daemonize = false
pidfile = "/tmp/weichat-prosody/prosody.pid"
data_path = "/tmp/weichat-prosody"
certificates = "/tmp/weichat-prosody"
log = { info = "/tmp/weichat-prosody/prosody.log"; error = "/tmp/weichat-prosody/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
c2s_direct_tls_ports = { }
s2s_ports = { }
admin_socket = "/tmp/weichat-prosody/prosody.sock"

modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "presence"; "message"; "iq"; "offline"; "posix" }
modules_disabled = { "s2s"; "tls" }
authentication = "internal_plain"
allow_unencrypted_plain_auth = true
c2s_require_encryption = false
allow_registration = false
storage = "internal"

VirtualHost "localhost"

-- the group chat rooms (XEP-0045), open to their members as they join
Component "conference.localhost" "muc"
    muc_room_locking = false
