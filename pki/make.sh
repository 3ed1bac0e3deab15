#!/usr/bin/env bash
# Makes the test PKI in the folder this script lives in (RSA 2048, valid 20 years):
#   ca.pem/.key         Seltavel Root CA (self-signed)
#   user.pem/.key       홍길동()0001, with KISA identifyData (VID) in subjectAltName
#   user_sha1.pem/.key  signed with sha1WithRSAEncryption
#   user_pss.pem/.key   signed with RSASSA-PSS (SHA-256, salt length 32)
#   user_ec.pem/.key    EC key on prime256v1
#   cp_sign.pem/.key    the CP's signing certificate
#   cp_km.pem/.key      the CP's key-management (encryption) certificate
#   server.pem/.key     the UCPID server's signing certificate
#   user.p12            user.pem + user.key + ca.pem, PBE-SHA1-3DES and a SHA-1 MAC
# Keys are DER PKCS#8 encrypted with PBES2 (PBKDF2-HMAC-SHA1, ARIA-128-CBC).
# Password of every key and of user.p12: seltavel123
set -euo pipefail
DIR=$(cd "$(dirname "$0")" && pwd)
PASS=seltavel123 DAYS=7305
VID=817b3ef6f641d833464e27c59b67e315ef897c1b59ded19bf7f342c5f0d4fb62
T=$(mktemp -d); trap 'rm -rf "$T"' EXIT
rm -f "$DIR"/*.pem "$DIR"/*.key "$DIR"/*.p12

cat > "$T/req.cnf" <<'CNF'
[req]
distinguished_name = dn
string_mask = utf8only
utf8 = yes
[dn]
[ca]
basicConstraints = critical,CA:TRUE
keyUsage = critical,keyCertSign,cRLSign
subjectKeyIdentifier = hash
authorityKeyIdentifier = none
CNF

key() { # name genpkey-options...; keeps a plain copy in $T, writes the encrypted one
  local n=$1; shift
  openssl genpkey -quiet "$@" -out "$T/$n.pem"
  openssl pkcs8 -topk8 -v2 aria-128-cbc -v2prf hmacWithSHA1 -in "$T/$n.pem" \
    -outform DER -out "$DIR/$n.key" -passout "pass:$PASS"
}
rsa() { key "$1" -algorithm RSA -pkeyopt rsa_keygen_bits:2048; }

issue() { # name serial subject keyUsage extra-config x509-signing-options...
  local n=$1 s=$2 subj=$3 ku=$4 extra=$5; shift 5
  openssl req -new -config "$T/req.cnf" -utf8 -key "$T/$n.pem" -subj "$subj" -out "$T/$n.csr"
  printf '[ext]\nbasicConstraints = CA:FALSE\nkeyUsage = critical,%s\n%s\n%s\n%s\n' "$ku" \
    "subjectKeyIdentifier = hash" "authorityKeyIdentifier = keyid:always,issuer:always" \
    "$extra" > "$T/$n.ext"
  openssl x509 -req -in "$T/$n.csr" -CA "$DIR/ca.pem" -CAkey "$T/ca.pem" -set_serial "$s" \
    -days $DAYS -extfile "$T/$n.ext" -extensions ext "$@" -out "$DIR/$n.pem"
}

rsa ca
openssl req -x509 -new -config "$T/req.cnf" -utf8 -extensions ca -key "$T/ca.pem" -sha256 \
  -set_serial 1 -days $DAYS -subj "/C=KR/O=Seltavel/OU=Test CA/CN=Seltavel Root CA" -out "$DIR/ca.pem"

# user: IdentifyData ::= SEQUENCE { realName UTF8String, userInfo SEQUENCE OF { type, value } }
rsa user
issue user 2 "/C=KR/O=Seltavel/OU=people/CN=홍길동()0001" digitalSignature,nonRepudiation "
certificatePolicies = 1.2.410.200004.5.2.1.2
crlDistributionPoints = URI:http://ca.example.kr/crl/ca.crl
authorityInfoAccess = OCSP;URI:http://ca.example.kr/ocsp
subjectAltName = otherName:1.2.410.200004.10.1.1;SEQUENCE:identifyData
[identifyData]
realName = FORMAT:UTF8,UTF8:홍길동
userInfo = SEQUENCE:userInfo
[userInfo]
vid = SEQUENCE:vidInfo
[vidInfo]
type = OID:1.2.410.200004.10.1.1.1
value = SEQUENCE:vid
[vid]
hashAlg = SEQUENCE:sha256
virtualID = FORMAT:HEX,OCTETSTRING:$VID
[sha256]
algorithm = OID:2.16.840.1.101.3.4.2.1
parameters = NULL" -sha256

rsa user_sha1
issue user_sha1 3 "/C=KR/O=Seltavel/CN=sha1 user" digitalSignature,nonRepudiation "" -sha1
rsa user_pss
issue user_pss 4 "/C=KR/O=Seltavel/CN=pss user" digitalSignature,nonRepudiation "" -sha256 \
  -sigopt rsa_padding_mode:pss -sigopt rsa_pss_saltlen:32 -sigopt rsa_mgf1_md:sha256
key user_ec -algorithm EC -pkeyopt ec_paramgen_curve:prime256v1 -pkeyopt ec_param_enc:named_curve
issue user_ec 5 "/C=KR/O=Seltavel/CN=ec user" digitalSignature,nonRepudiation "" -sha256
rsa cp_sign
issue cp_sign 6 "/C=KR/O=Seltavel/OU=CP/CN=Example CP" digitalSignature "" -sha256
rsa cp_km
issue cp_km 7 "/C=KR/O=Seltavel/OU=CP/CN=Example CP KM" keyEncipherment,dataEncipherment "" -sha256
rsa server
issue server 8 "/C=KR/O=Seltavel/OU=UCPID/CN=Seltavel UCPID Server" digitalSignature "" -sha256

openssl pkcs12 -export -in "$DIR/user.pem" -inkey "$T/user.pem" -certfile "$DIR/ca.pem" -name user \
  -keypbe PBE-SHA1-3DES -certpbe PBE-SHA1-3DES -macalg sha1 -passout "pass:$PASS" -out "$DIR/user.p12"
