/*
 * Terminal types keyed by an integer code, looked up either by exact code or by bit mask;
 * ONLINE_ONLY (22) is the only one defined.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public enum RuaTerminalType {
    ONLINE_ONLY(22);

    private Integer terminalCode;
    private static final Map<Integer, RuaTerminalType> typesByCode = new HashMap<>();

    static {
        for (RuaTerminalType type : EnumSet.allOf(RuaTerminalType.class)) {
            typesByCode.put(type.getId(), type);
        }
    }

    private RuaTerminalType(Integer code) {
        this.terminalCode = code;
    }

    public static RuaTerminalType getTerminalTypeById(Integer id) {
        RuaTerminalType terminalType = null;
        // Returns null for an unknown or null code.
        if (typesByCode.containsKey(id)) {
            terminalType = typesByCode.get(id);
        }
        return terminalType;
    }

    public static Set<RuaTerminalType> getTypesForHexValue(int hexValue) {
        TreeSet<RuaTerminalType> types = new TreeSet<>();
        Set<Integer> codes = typesByCode.keySet();
        for (Integer code : codes) {
            // A type matches when its code shares any set bit with the argument. 22 is binary
            // 10110, so 0x02, 0x04 or 0x10 each select ONLINE_ONLY, while 0x01 or 0x08 give an
            // empty set ordered by declaration.
            if ((code & hexValue) != 0) {
                types.add(typesByCode.get(code));
            }
        }
        return types;
    }


    public Integer getId() {
        return terminalCode;
    }
}
