/*
 * Implements ISecIFHelper for Android. It routes log calls to a CommerceLogger, keeps string and
 * int properties in AndSecIF.properties under the app's files directory through AndroidProps, and
 * reads the device's ANDROID_ID as its unique ID.
 */
package com.fenterio.commerce;

import android.content.Context;
import android.provider.Settings;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidSecIFHelper implements ISecIFHelper {
    private static final String PROPERTIES_FILE_NAME = "AndSecIF.properties";

    private static final Logger LOG = LoggerFactory.getLogger(AndroidSecIFHelper.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(LOG, AndroidSecIFHelper.class.getName());

    private Context context;
    /**
     * Created in the constructor, once the context is set.
     * The file is kept in the app's files directory.
     */
    private final AndroidProps props;

    public AndroidSecIFHelper( Context context ){
        this.context = context;
        // The file is loaded here at construction, so context must be non-null.
        this.props = new AndroidProps( new File( context.getFilesDir(), PROPERTIES_FILE_NAME ).getAbsolutePath() );
    }

    public void save() {
        // Writes only unsaved changes; the setters below already save on each call.
        props.save();
    }

    @Override
    public void logError(String message) {
        commerceLogger.error(message);
    }

    @Override
    public void logInfo(String message) {
        commerceLogger.info(message);
    }

    @Override
    public void logDebug(String message) {
        commerceLogger.debug(message);
    }

    @Override
    public String getStringProp(String name) {
        return( props.getString(name) );
    }

    @Override
    public void setStringProp(String name, String value) {
        props.setString( name, value );
    }

    @Override
    public int getIntProp(String name) {
        return( props.getInt(name) );
    }

    @Override
    public void setIntProp(String name, int value) {
        props.setInt( name, value );
    }

    @Override
    public String getUniqueDeviceID() {
        try {
            // Returns the trimmed ANDROID_ID; any exception, including the NullPointerException
            // from trimming a null value, yields "Unknown" instead.
            return( Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID ).trim() );
        } catch ( Exception ex ) {
            return( "Unknown" );
        }
    }
}
