package com.alnolix.rba_sdk;

/*
 * Stand-in for the RBA SDK's connection settings of the card reader maker (the SDK can't be had
 * here): which interface to open (Comm_Settings_Constants) and its address. Only the fields the
 * project sets.
 */
public class Comm_Settings {
    public int Interface_id = Comm_Settings_Constants.TCP_INTERFACE;
    /** 1: look for a reader on the interface instead of using the given port or name. */
    public int AutoDetect = 0;
    public String IP_Address;
    public String Port_Num;
    public String Com_Port;
    public int BaudRate;
    public int DataBits;
    public int Parity;
    public int StopBits;
    public int FlowControl;
    public String BT_Name;
}
