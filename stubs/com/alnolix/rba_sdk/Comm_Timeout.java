package com.alnolix.rba_sdk;

/*
 * Stand-in for the RBA SDK's connection timeouts of the card reader maker (the SDK can't be had
 * here). Only the fields the project sets.
 */
public class Comm_Timeout {
    public int connectTimeOut;
    public int sendTimeOut;
    public int receiveTimeOut;
}
