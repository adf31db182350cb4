# Machine setup for the stand-ins: installs the Debian packages the build needs and points the app's hosts at this machine.
set -e

apt-get update
DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res iputils-ping

for host in iptv.example iptv-server.example media-portal.example media-server.example \
        media-backend.example server.example ads.example cdn.iptvhost.example status-server.example; do
    grep -qE "^127\.0\.0\.1[[:space:]]+$host([[:space:]]|\$)" /etc/hosts || echo "127.0.0.1 $host" >> /etc/hosts
done
