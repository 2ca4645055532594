// Stand-in for the image SDK's ThreadUtils (proprietary, not served): posts to the main thread,
// and glRender, the one GL thread that GL work is queued on. The SDK's EGL surface handling is
// not rebuilt: the GL thread holds the chosen EGL config but makes no context current.
package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ThreadUtils {
    public static final GlRender glRender = new GlRender();

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A task meant for the main thread. */
    public abstract static class MainThreadRunnable implements Runnable {
    }

    public static final class GlRender {
        private Handler handler;
        private EGLConfig eglConfig;

        public synchronized void queueEvent(Runnable event) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread("GlRender");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            handler.post(event);
        }

        /** The RGBA8888, OpenGL ES 2 config of the default display; null where no EGL driver answers. */
        public synchronized EGLConfig getEglConfig() {
            if (eglConfig == null) {
                EGL10 egl = (EGL10) EGLContext.getEGL();
                EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                egl.eglInitialize(display, new int[2]);
                EGLConfig[] configs = new EGLConfig[1];
                egl.eglChooseConfig(display, new int[]{
                        EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                        EGL10.EGL_RENDERABLE_TYPE, 4 /* EGL_OPENGL_ES2_BIT */, EGL10.EGL_NONE}, configs, 1, new int[1]);
                eglConfig = configs[0];
            }
            return eglConfig;
        }
    }
}
