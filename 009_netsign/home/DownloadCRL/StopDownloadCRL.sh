#!/bin/sh
# Stand-in for the CRL download program (another program): stops one download service; writes RunFlag as the server expects.
cd "$(dirname "$0")"
echo "RunFlag0" > RunFlag
echo "DownloadCRL stopped: $1"
