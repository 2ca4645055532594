// Stand-in for the ROAM reader SDK's CalibrationListener (outcome of audio jack calibration).
package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.constants.CalibrationResult;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;

public interface CalibrationListener {
    void onComplete(CalibrationResult result, CalibrationParameters parameters);
}
