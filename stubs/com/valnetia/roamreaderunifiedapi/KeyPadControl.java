// Stand-in for the ROAM reader SDK's KeyPadControl: a reader's keypad (none of its commands are called here).
package com.valnetia.roamreaderunifiedapi;

public interface KeyPadControl {
}
