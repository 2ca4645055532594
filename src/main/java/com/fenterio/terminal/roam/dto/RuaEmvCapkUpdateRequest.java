package com.fenterio.terminal.roam.dto;

import com.fenterio.terminal.roam.RuaCapkData;

import java.util.List;

/**
 * The CAPKs to load into the reader and the date of that key set.
 */
public class RuaEmvCapkUpdateRequest {

    private String emvCapkDate;
    private List<RuaCapkData> keys;

    public String getEmvCapkDate() {
        return emvCapkDate;
    }

    public void setEmvCapkDate(String emvCapkDate) {
        this.emvCapkDate = emvCapkDate;
    }

    public List<RuaCapkData> getKeys() {
        return keys;
    }

    public void setKeys(List<RuaCapkData> keys) {
        this.keys = keys;
    }
}
