// Stand-in for the ROAM reader SDK's CalibrationResult (outcome of audio jack calibration); only the constants the project uses.
package com.valnetia.roamreaderunifiedapi.constants;

public enum CalibrationResult {
    Ignored
}
