#!/bin/bash
# Makes the stand-ins' test CA and server certificate in DIR (target/stubs) with keytool: truststore.p12 holds the
# CA, which the tests and the start trust (-Djavax.net.ssl.trustStore); server.p12 holds a key whose certificate,
# signed by the CA, names every host of the hosts file beside this script; classpath/ holds the CA for the Dropbox SDK,
# which trusts only the certificates of its resource com/dropbox/core/trusted-certs.raw. Usage: certs.sh DIR
set -euo pipefail
dir=$1
hosts=$(dirname "$0")/hosts
[ "$dir/server.p12" -nt "$hosts" ] && [ -f "$dir/classpath/com/dropbox/core/trusted-certs.raw" ] && exit 0
mkdir -p "$dir"
rm -f "$dir"/*.p12 "$dir"/*.pem "$dir"/*.csr "$dir"/*.der
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$hosts")
key() { keytool -storepass changeit -noprompt "$@"; }
key -genkeypair -keystore "$dir/ca.p12" -alias ca -dname "CN=Stand-in test CA" -keyalg RSA -validity 3650 -ext bc:c
key -exportcert -keystore "$dir/ca.p12" -alias ca -rfc -file "$dir/ca.pem"
key -importcert -keystore "$dir/truststore.p12" -alias ca -file "$dir/ca.pem"
key -genkeypair -keystore "$dir/server.p12" -alias server -dname "CN=stand-in" -keyalg RSA -validity 3650
key -certreq -keystore "$dir/server.p12" -alias server -file "$dir/server.csr"
key -gencert -keystore "$dir/ca.p12" -alias ca -infile "$dir/server.csr" -outfile "$dir/server.pem" -rfc \
    -validity 3650 -ext "SAN=$san" -ext ku:c=digitalSignature,keyEncipherment -ext eku=serverAuth
key -importcert -keystore "$dir/server.p12" -alias ca -file "$dir/ca.pem"
key -importcert -keystore "$dir/server.p12" -alias server -file "$dir/server.pem"
# the Dropbox SDK's form: each certificate (DER) after its length in two bytes, then a zero length
key -exportcert -keystore "$dir/ca.p12" -alias ca -file "$dir/ca.der"
mkdir -p "$dir/classpath/com/dropbox/core"
len=$(stat -c %s "$dir/ca.der")
{ printf "\\x$(printf %02x $((len >> 8)))\\x$(printf %02x $((len & 255)))"; cat "$dir/ca.der"; printf '\x00\x00'; } \
    > "$dir/classpath/com/dropbox/core/trusted-certs.raw"
