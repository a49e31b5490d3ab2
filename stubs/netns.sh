#!/bin/sh
# Runs a command in a private network namespace: lo with 192.168.4.1 (the boiler's access-point address)
# and a veth pair whose end eth0 has 192.168.4.2/24. Nothing in it reaches beyond this machine.
# Usage: sh stubs/netns.sh COMMAND [ARGS...]
[ $# -gt 0 ] || { echo "usage: $0 COMMAND [ARGS...]" >&2; exit 2; }
exec unshare -n sh -ec '
ip link set lo up
ip addr add 192.168.4.1/32 dev lo
ip link add eth0 type veth peer name veth1
ip addr add 192.168.4.2/24 brd + dev eth0
ip link set veth1 up
ip link set eth0 up
exec "$@"' netns "$@"
