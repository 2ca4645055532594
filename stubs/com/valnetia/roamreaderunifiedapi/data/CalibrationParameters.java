// Stand-in for the ROAM reader SDK's CalibrationParameters: audio jack calibration values (none kept here).
package com.valnetia.roamreaderunifiedapi.data;

public class CalibrationParameters {
}
