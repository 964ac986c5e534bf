# Sourced by stubs/start.sh and .ci/run, as root: what the client finds on a desktop machine.
# Debian's CUPS with cupsd running, the JVM trusting the stand-in's certificate (stubs/localhost.crt)
# for HttpsURLConnection, and, without a desktop, Xvfb with a window manager (twm) and trayer as the
# tray host.
need=""
for pair in cupsd:cups lpadmin:cups-client Xvfb:xvfb twm:twm trayer:trayer mvn:maven; do
    command -v "${pair%%:*}" > /dev/null || [ -x "/usr/sbin/${pair%%:*}" ] || need="$need ${pair#*:}"
done
if [ -n "$need" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need cups-filters > /dev/null
fi

if ! lpstat -r > /dev/null 2>&1 || lpstat -r | grep -q "not running"; then
    /usr/sbin/cupsd
    sleep 2
fi

if ! keytool -list -cacerts -storepass changeit -alias dali-standin > /dev/null 2>&1; then
    keytool -importcert -noprompt -cacerts -storepass changeit -alias dali-standin -file stubs/localhost.crt
fi

# A desktop's folders for the client's desktop link and run-at-init entry
mkdir -p /etc/xdg/autostart "$HOME/Desktop"

if [ -z "$DISPLAY" ]; then
    export DISPLAY=:99
    if ! pgrep -x Xvfb > /dev/null; then
        rm -f /tmp/.X99-lock
        Xvfb :99 -screen 0 1280x800x24 > /dev/null 2>&1 &
        sleep 2
        twm -f stubs/twmrc > /dev/null 2>&1 &
    fi
fi
pgrep -x trayer > /dev/null || (trayer --edge top --align right --widthtype pixel --width 120 > /dev/null 2>&1 &)
