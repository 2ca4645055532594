package com.alnolix.rba_sdk;

/*
 * Stand-in for the RBA SDK's connection attribute ids of the card reader maker (the SDK can't be
 * had here): the files of a TLS connection. Only the ids the project uses.
 */
public enum ATTRIBUTE_ID {
    SSL_LOCAL_CERTIFICATE_FILE,
    SSL_PRIVATE_KEY_FILE
}
