package nornelin;

import android.app.Application;

import nornelin.android.os.AndroidHandler;
import nornelin.content.Context;
import nornelin.content.android.AndroidContext;
import nornelin.graphics.Bitmap;
import nornelin.graphics.BitmapFactory;
import nornelin.graphics.android.AndroidBitmap;
import nornelin.graphics.android.AndroidBitmapFactory;
import nornelin.hardware.Connections;
import nornelin.network.NetworkManager;
import nornelin.os.Handler;
import nornelin.util.Base64;
import nornelin.util.android.AndroidBase64;

/**
 * Provides the Android implementations of the platform layer to the SDK.
 */
public class NornelinAndroidModule {
    private final Context context;

    /**
     * Constructor
     * @param application the application the SDK runs in
     */
    public NornelinAndroidModule(Application application) {
        this.context = new AndroidContext(application);
    }

    public Context providesContext() {
        return context;
    }

    /**
     * @return a new handler on the main thread, so that one dispatcher's cleanup leaves others be
     */
    public Handler providesHandler() {
        return new AndroidHandler();
    }

    public Bitmap providesBitmap() {
        return new AndroidBitmap();
    }

    public BitmapFactory providesBitmapFactory(Bitmap bitmap) {
        return new AndroidBitmapFactory(bitmap);
    }

    public Base64 providesBase64() {
        return new AndroidBase64();
    }

    public Connections providesConnections() {
        return new Connections(context);
    }

    public NetworkManager providesNetworkManager() {
        return new NetworkManager();
    }
}
