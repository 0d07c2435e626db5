#!/bin/sh
# Stand-in for the CRL download program (another program): stops all its services.
echo "RunFlag0" > "$(dirname "$0")/RunFlag"
