#!/bin/sh
# Stand-in for the CRL download program (another program): does only what the server waits for, the RunFlag
# file ("RunFlag" + 0 = started, 1 = failed); a missing config file is a failure.
cd "$(dirname "$0")"
if [ -f "$1" ]; then echo "RunFlag0" > RunFlag; else echo "RunFlag1" > RunFlag; fi
echo "DownloadCRL started: $1"
