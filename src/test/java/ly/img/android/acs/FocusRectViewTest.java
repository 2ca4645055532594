/*
 * Checks that a tap on FocusRectView does two things: it sets the autofocus metering point of the
 * shared Camera, and it draws a white square centred on the tap. The view is given a fixed size
 * and laid out by hand, so tap coordinates can be turned into fractions of that size.
 */
package ly.img.android.acs;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.core.MeteringPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FocusRectViewTest {

    @Test
    public void tapFocusesCameraThereAndDrawsFocusRect() {
        FocusRectView view = new FocusRectView(RuntimeEnvironment.getApplication(), null);
        // Measuring exactly 200x400 and laying out at the same size fixes the view's bounds, which
        // the tap position is divided by.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 400);

        // A tap at (100, 300) gives 100/200 = 0.5 across and 300/400 = 0.75 down, the metering
        // coordinates asserted below.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 300f, 0));

        MeteringPoint point = Camera.getInstance(RuntimeEnvironment.getApplication()).getFocusAction().getMeteringPointsAf().get(0);
        assertEquals(0.5f, point.getX(), 1e-6f);
        assertEquals(0.75f, point.getY(), 1e-6f);
        List<RectF> drawn = new ArrayList<>();
        // This canvas records a copy of every rectangle drawn and checks that each one is painted
        // white.
        view.draw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                assertEquals(Color.WHITE, paint.getColor());
                drawn.add(new RectF(rect));
            }
        });
        // Exactly one square, 50 px wide, is expected: 100 ± 25 across and 300 ± 25 down gives
        // (75, 275, 125, 325).
        assertEquals(List.of(new RectF(75f, 275f, 125f, 325f)), drawn);
    }
}
