// Stand-in for the ROAM reader SDK's LandiCommandHelper: builds the arguments of Landi display commands.
package com.valnetia.roamreaderunifiedapi.utils;

import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;

import java.util.List;

public class LandiCommandHelper {
    public static Object[] getClearDisplayCommand() {
        return new Object[0];
    }

    public static Object[] getWriteTextCommand(int line, int xLocation, DisplayTextCharset charset, String text) {
        return new Object[]{line, xLocation, charset, text};
    }

    public static Object[] getWriteTextUsingCodeTableCommand(int line, int xLocation, DisplayTextCharset charset, String text) {
        return new Object[]{line, xLocation, charset, text};
    }

    public static Object[] getChangeBackgroundColorCommand(int red, int green, int blue) {
        return new Object[]{red, green, blue};
    }

    public static Object[] getChangeBackgroundImageCommand(String imageName) {
        return new Object[]{imageName};
    }

    public static Object[] getEnableBacklightCommand(boolean enable) {
        return new Object[]{enable};
    }

    public static Object[] getReturnToHomeScreenCommand() {
        return new Object[0];
    }

    public static Object[] getSetBacklightControlCommand(Boolean value, Byte brightness) {
        return new Object[]{value, brightness};
    }

    public static Object[] getCustomMenuSelectionCommand(String title, List<String> menuOptions, DisplayTextCharset charset) {
        return new Object[]{title, menuOptions, charset};
    }
}
