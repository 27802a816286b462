/*
 * Robolectric test for touch input: motion events given to the touch listener become typed input
 * events with a scaled x value, are queued, and are handed over by getEvents, which empties the
 * queue.
 */
package lib.core.engine.gl.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.engine.InputSource.InputEvent;

@RunWith(RobolectricTestRunner.class)
public class TouchInputTest {

    @Test
    public void touchesMapToTypesAndDrain() {
        // The 0.5 argument halves x, so a DOWN at 100 gives value 50.
        TouchInput input = new TouchInput(RuntimeEnvironment.getApplication(), null, 0.5f, 1f);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_OUTSIDE,
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL};
        for (int i = 0; i < actions.length; i++) {
            input.touchListener.onTouch(null, MotionEvent.obtain(0L, 0L, actions[i], 100f + 20f * i, 7f, 0));
        }
        List<InputEvent> events = input.getEvents();
        int[] got = new int[events.size() * 2];
        for (int i = 0; i < events.size(); i++) {
            got[2 * i] = events.get(i).type;
            got[2 * i + 1] = events.get(i).value;
        }
        // Type and value pairs: DOWN gives 0/50 and MOVE gives 2/60; OUTSIDE adds nothing; UP and
        // CANCEL both give type 1, with 80 and 90.
        assertArrayEquals(new int[] {0, 50, 2, 60, 1, 80, 1, 90}, got);
        assertTrue(input.getEvents().isEmpty());
    }
}
