// Stand-in for the ROAM reader SDK's DisplayControl: the display commands of a reader with a screen.
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;

import java.util.List;

public interface DisplayControl {
    void clearDisplay(DeviceResponseHandler handler);

    void writeText(Integer line, Integer xLocation, DisplayTextCharset charset, String text, DeviceResponseHandler handler);

    void writeTextUsingCodeTable(Integer line, Integer xLocation, DisplayTextCharset charset, String text,
                                 DeviceResponseHandler handler);

    void changeBackgroundColor(int red, int green, int blue, DeviceResponseHandler handler);

    void changeBackgroundImage(String imageName, DeviceResponseHandler handler);

    void enableBackLight(boolean enable, DeviceResponseHandler handler);

    void returnToHomeScreen(DeviceResponseHandler handler);

    void setBacklightControl(Boolean value, Byte brightness, DeviceResponseHandler handler);

    void showMenuOptions(String title, List<String> menuOptions, DisplayTextCharset charset, DeviceResponseHandler handler);
}
