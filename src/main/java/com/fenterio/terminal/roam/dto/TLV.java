package com.fenterio.terminal.roam.dto;

import java.util.List;

/**
 * One parsed TLV element, its parts as hex strings. A constructed (nested) element also holds its
 * parsed children.
 */
public class TLV {
    public String tag;
    public String length;
    public String value;
    public boolean isNested;
    public List<TLV> tlvList;
}
