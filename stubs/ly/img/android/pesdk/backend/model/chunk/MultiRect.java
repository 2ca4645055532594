// Stand-in for the image SDK's MultiRect (proprietary, not served): a RectF taken from and given
// back to a small pool.
package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.RectF;

import java.util.ArrayDeque;

public class MultiRect extends RectF {
    private static final ArrayDeque<MultiRect> pool = new ArrayDeque<>();

    public static MultiRect obtain(int left, int top, int right, int bottom) {
        MultiRect rect;
        synchronized (pool) {
            rect = pool.poll();
        }
        if (rect == null) rect = new MultiRect();
        rect.set(left, top, right, bottom);
        return rect;
    }

    public void recycle() {
        synchronized (pool) {
            pool.add(this);
        }
    }
}
