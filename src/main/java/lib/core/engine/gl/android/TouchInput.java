/*
 * Turns Android touch events into InputSource events. The listener maps down, up or cancel, and
 * move to types 0, 1 and 2, and queues each with its x coordinate times scaleX. getEvents moves
 * the queue into a second list under the same lock, so the threads hold it only briefly.
 */
package lib.core.engine.gl.android;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.engine.InputSource;

import java.util.ArrayList;
import java.util.List;

// touches arrive on the UI thread and are drained on the GL thread
public class TouchInput implements InputSource {
    /**
     * Written by the listener and drained by getEvents, both only inside synchronized(pending).
     */
    final List<InputEvent> pending = new ArrayList<>();
    /**
     * Returned to callers and refilled on every getEvents call, so a caller must finish with it
     * before the next call.
     */
    final List<InputEvent> events = new ArrayList<>();
    final float scaleX;

    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int type;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    type = 0;
                    break;
                case MotionEvent.ACTION_UP:
                // A cancelled gesture is reported as an up, so the consumer never sees a touch
                // left held down.
                case MotionEvent.ACTION_CANCEL:
                    type = 1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    type = 2;
                    break;
                default:
                    // Other actions, such as extra pointers, are consumed but not queued.
                    return true;
            }
            synchronized (pending) {
                // Only x is kept: at scaleX 0.5, a touch at 301 px becomes 150 after the cast
                // truncates.
                pending.add(new InputEvent(type, (int) (event.getX() * scaleX)));
            }
            return true;
        }
    };

    public TouchInput(Context context, View view, float scaleX, float scaleY) {
        this.scaleX = scaleX;
        // With a null view the listener is not attached; it is public, so it can be attached
        // elsewhere.
        if (view != null)
            view.setOnTouchListener(touchListener);
    }

    @Override
    public List<InputEvent> getEvents() {
        synchronized (pending) {
            events.clear();
            events.addAll(pending);
            pending.clear();
        }
        return events;
    }
}
