#!/bin/sh
# The server's figures as plain text for the admin client (GetServerInfoProcessor shows them as they are).
echo "cpu: $(grep -c ^processor /proc/cpuinfo)"
echo "mem: $(awk '/MemTotal/{print $2" kB"}' /proc/meminfo)"
echo "disk: $(df -k . | awk 'NR==2{print $4" kB free"}')"
