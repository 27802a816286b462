/*
 * Turns gyroscope events into small per-interval rotation steps and releases them as a smoothed,
 * bounded orientation. onSensorChanged, called for each sensor event, fills a reused Sample from
 * the pool and appends it to activeSamples. computeOrientation, called by the consumer, drains the
 * oldest samples to cover a requested span. It adapts threshold and scale so the buffer neither
 * runs dry nor grows. applyBounds then remaps the two used axes for the display rotation, adds
 * them to orientation, clamps, and decays them. The sample lists and orientation are shared
 * between both callers under lock, and the failed flag makes the next event call reset.
 */
package sensor.fusion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.SystemClock;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import sensor.quaternion.Quaternion;

public class OrientationFilter {
    /**
     * A rotation-rate magnitude at or below this is not normalized in Sample.update.
     */
    private double axisEpsilon = 0.0002f;
    private Display display;
    /**
     * Guards the two sample lists and orientation, which the sensor callback and the orientation
     * consumer both touch.
     */
    Object lock = new Object();
    /**
     * 0 : No rotation
     * 1 : 90 degree
     * 2 : 180 degree
     * 3 : 270 degree
     */
    int displayRotation = 0;
    /**
     * Per-axis clamp limits in radians; index i limits orientation[i].
     */
    class Bounds {
        float[] upper = new float[3];
        float[] lower = new float[3];

        public Bounds(float[] upper, float[] lower) {
            set(upper, lower);
        }

        /**
         * Copies the first three entries element by element, so both arrays need at least three
         * values, and later edits to them have no effect here.
         */
        public void set(float[] upper, float[] lower) {
            for (int i = 0; i < this.upper.length; i++) {
                this.upper[i] = upper[i];
                this.lower[i] = lower[i];
            }
        }
    }

    /**
     * Chooses which entry of bounds applyBounds clamps against; 2 selects the third preset.
     */
    int boundsIndex = 2;
    ArrayList<Bounds> bounds;

    public OrientationFilter(Context context, int sensorType) {
        bounds = new ArrayList<>(3);

        this.sensorType = sensorType;

        // A fixed pool of 25 samples is reused so that sensor events need no allocation.
        for (int i = 0; i < 25; i++) {
            freeSamples.add(new Sample());
        }

        display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // In all three presets the middle axis has upper and lower 0, so orientation[1] is always
        // clamped to 0. The third preset differs only in its axis-2 lower limit, -0.1π instead of
        // -0.03π.
        bounds.add(new Bounds(
                new float[] {(float)(Math.PI * 35/100), 0f, (float)(Math.PI * 20 / 100)},
                new float[] {(float)(-Math.PI * 35/100), 0f, (float)(-Math.PI * 3 / 100)}
        ));
        bounds.add(new Bounds(
                new float[] {(float)(Math.PI * 35/100), 0f, (float)(Math.PI * 20 / 100)},
                new float[] {(float)(-Math.PI * 35/100), 0f, (float)(-Math.PI * 3 / 100)}
        ));
        bounds.add(new Bounds(
                new float[] {(float)(Math.PI * 35/100), 0f, (float)(Math.PI * 20 / 100)},
                new float[] {(float)(-Math.PI * 35/100), 0f, (float)(-Math.PI * 10 / 100)}
        ));
    }


    /**
     * A single sensor reading
     */
    public class Sample {
        /**
         * Used only in quaternion mode.
         */
        private final Quaternion delta = new Quaternion(0,0,0);
        /**
         * Remaining time in this sample; computeOrientation shrinks it when it consumes part of
         * the sample.
         */
        float durationMs;
        float dtSeconds;
        long sinceFirstMillis;
        long timestamp;
        float[] rotation = new float[3];

        @Override
        public Sample clone() {
            Sample sample = new Sample();
            sample.dtSeconds = this.dtSeconds;
            sample.durationMs = this.durationMs;
            sample.sinceFirstMillis = this.sinceFirstMillis;
            sample.timestamp = this.timestamp;

            sample.delta.copy(this.delta);
            for(int i=0;i<3;i++)
                sample.rotation[i] = this.rotation[i];

            return sample;
        }

        /**
         * When set, the rotation is derived from a quaternion of the angular velocity;
         * otherwise it is approximated directly from the sensor values.
         */

        boolean useQuaternion = false;

        /**
         * Uses the outer lastEventTime, so it must run before onSensorChanged overwrites that
         * field. For example, dT = 5,000,000 ns gives dtSeconds 0.005 and durationMs 5.
         */
        public float[] update(long systemTime, SensorEvent event) {

            float EPSILON = (float)axisEpsilon;

            final float dT = event.timestamp - lastEventTime;

            // set the timestamp
            timestamp = systemTime;
            // Converts nanoseconds since the first event to milliseconds.
            sinceFirstMillis = (long) ((event.timestamp - firstEventTime) / 1000000d);

            // calculate the time step in seconds and milliseconds
            dtSeconds = 1e-9f * dT;
            durationMs = dT / 1000000;

            if(useQuaternion) {
                float aX = event.values[0];
                float aY = event.values[1];
                float aZ = event.values[2];

                final float magnitude = (float) Math.sqrt(aX * aX + aY * aY + aZ * aZ);

                // Skipping normalization for tiny rates avoids dividing by a value near zero.
                if (magnitude > EPSILON) {
                    aX /= magnitude;
                    aY /= magnitude;
                    aZ /= magnitude;
                }

                // Angle turned is rate times time, halved for the quaternion form.
                final double thetaOverTwo = magnitude * dtSeconds / 2;

                final float sin = (float) Math.sin(thetaOverTwo);
                final float cos = (float) Math.cos(thetaOverTwo);
                // Axis angle to Quaternion conversion.
                // We don't do the normalization since it's a unit quaternion anyway.
                delta.x = sin * aX;
                delta.y = sin * aY;
                delta.z = sin * aZ;
                delta.w = -cos;

                float[] euler = delta.toEulerAngles();
                for (int i = 0; i < 3; i++) {
                    rotation[i] = euler[i];
                }
            } else {
                // Approximation: values[1]·dt goes to rotation[0] and values[0]·dt to rotation[2],
                // both negated; rotation[1] is left unchanged. For example, values[1] = 2 rad/s
                // with dt 0.005 gives rotation[0] = -0.01.
                rotation[0] = -event.values[1] * dtSeconds;
                rotation[2] = -event.values[0] * dtSeconds;
            }

            // Returns the sample's own array, not a copy.
            return rotation;
        }
    }

    int sensorType = Sensor.TYPE_GYROSCOPE;

    float[] orientation = new float[3];
    float[] accumulator = new float[3];
    /**
     * Returns every active sample to the pool and zeroes orientation. Setting lastEventTime to 0
     * makes the next event count as the first. threshold is cut back to 10 only after it has grown
     * past 20. Clearing trimmed makes the next computeOrientation trim the buffer again.
     */
    public void reset() {
        synchronized(lock) {
            for (int i = 0; i < accumulator.length; i++)
                accumulator[i] = 0f;
            lastEventTime = 0;

            for (int i = 0; i < 3; i++)
                orientation[i] = 0f;

            int size = activeSamples.size();
            // Removing index 0 each time moves samples oldest first.
            for (int i = 0; i < size; i++)
                freeSamples.add(activeSamples.remove(0));

            if (threshold > 20f)
                threshold = 10f;

            trimmed = false;
        }
    }

    /**
     * Returns zeros when failed is set, and also while fewer than four samples are buffered before
     * the first trim.
     */
    public float[] computeOrientation(float timeDeltaMillis) {

        float[] returnedOrientation = new float[3];
        for (int i = 0; i < 3; i++)
            returnedOrientation[i] = 0f;

        if (failed)
            return returnedOrientation;

        try {
            if (!trimmed) {
                synchronized (lock) {
                    if (activeSamples.size() < 4) {
                        return returnedOrientation;
                    }
                    int smoothedSamples = 0;
                    int size = activeSamples.size();
                    float remaining = timeDeltaMillis + threshold;

                    // Walks back from the newest sample and keeps just enough samples to cover
                    // timeDeltaMillis plus threshold. For example, a delta of 16, threshold 10 and
                    // 5 ms samples keep six samples (30 ms) and drop older ones.
                    for (int i = size - 1; i >= 0; i--) {
                        remaining -= activeSamples.get(i).durationMs;
                        smoothedLength += activeSamples.get(i).durationMs;
                        smoothedSamples++;

                        if (remaining <= 0f) {
                            break;
                        }
                    }

                    int trimCount = activeSamples.size() - smoothedSamples;
                    for (int i = 0; i < trimCount; i++) {
                        freeSamples.add(activeSamples.remove(0));
                    }

                    smoothedDelta = timeDeltaMillis;
                    trimmed = true;
                }
            }

            int i = 0;
            float actualMillis = 0f;
            Sample sample;

            // scale above 1 drains the buffer faster, below 1 slower.
            float desiredMillis = timeDeltaMillis * scale;
            float desiredMillisClone = desiredMillis;
            int size = activeSamples.size();
            while (i < size) {
                synchronized (lock) {
                    if (activeSamples.size() > 0)
                        sample = activeSamples.get(0);
                    else
                        break;

                    // A sample that fits whole is added fully and returned to the pool; otherwise
                    // only a fraction is taken.
                    if (desiredMillis >= sample.durationMs) {
                        desiredMillis -= sample.durationMs;
                        actualMillis += sample.durationMs;

                        for (int j = 0; j < 3; j++) {
                            returnedOrientation[j] += sample.rotation[j];
                        }
                        synchronized (lock) {
                            if (activeSamples.size() > 0)
                                freeSamples.add(activeSamples.remove(0));
                        }
                    } else {
                        // For example, desired 2 ms of a 5 ms sample gives 0.4: 40% of its
                        // rotation is added, and 3 ms with 60% of the rotation is left for the
                        // next call.
                        float percentage = desiredMillis / sample.durationMs;
                        sample.durationMs -= desiredMillis;
                        actualMillis += desiredMillis;

                        for (int j = 0; j < 3; j++) {
                            // add move component to total for this step
                            returnedOrientation[j] += sample.rotation[j] * percentage;
                            // subtract component from remaining sample
                            sample.rotation[j] *= 1.0f - percentage;
                        }

                        desiredMillis = 0f;
                        break;
                    }
                }
                i++;
            }

            // Adds the durations still buffered, so actualMillis approximates the buffer length
            // seen by this call.
            for (int j = 0; j < size - i; j++) {

                synchronized (lock) {
                    if (j < activeSamples.size())
                        sample = activeSamples.get(j);
                    else
                        break;

                    if (sample != null) {
                        actualMillis += sample.durationMs;
                    }
                }
            }
            // adapt the buffered time window to how often the samples run short
            if (desiredMillis > 0f) {
                // Every fifth call that runs short grows threshold by 0.125 ms. Every 50 calls
                // that don't lower growCount, and threshold shrinks only once growCount is already
                // 0.
                if (++growCount >= 5) {
                    threshold += 0.125f;
                    growCount = 0;
                }
            } else {
                if (++shrinkCount >= 50) {
                    if (--growCount < 0) {
                        growCount = 0;
                        threshold -= 0.125f;
                    }

                    shrinkCount = 0;
                }
            }

            // Exponential smoothing with weight 0.35 on the newest value.
            smoothedLength += 0.35f * (actualMillis - smoothedLength);
            smoothedDelta += 0.35f * (desiredMillisClone - smoothedDelta);
            // scale = 1 + 0.1·((length − delta)/threshold − 1). Length 26, delta 16 and threshold
            // 10 give scale 1; length 36 gives 1.1, draining 10% faster.
            scale = smoothedLength - smoothedDelta;
            scale /= threshold;
            scale -= 1f;
            scale *= 0.10f;
            scale++;
            // Only components 0 and 2 go on; component 1 is dropped.
            applyBounds(returnedOrientation[0], returnedOrientation[2]);
        } catch(Exception e){
            // Any exception sets failed; the next onSensorChanged resets the filter, and until
            // then this returns zeros.
            failed = true;
        }

        // Returns the filter's own orientation array, which later calls keep changing.
        return orientation;
    }

    float scale = 1f;

    /**
     * Event timestamps in nanoseconds; 0 means no event seen since the last reset.
     */
    long lastEventTime = 0;
    long firstEventTime = 0;
    /**
     * elapsedRealtime in milliseconds at the first event.
     */
    long wallStartTime = 0;


    /**
     * Ordered oldest first; samples only move between this list and freeSamples.
     */
    ArrayList<Sample> activeSamples = new ArrayList<Sample>(25);

    ArrayList<Sample> freeSamples = new ArrayList<Sample>(25);

    public void onSensorChanged(SensorEvent event) {


        // Milliseconds since the first event.
        long time = SystemClock.elapsedRealtime() - wallStartTime;

        if(failed) {
            reset();
            failed = false;
        }

        Sample sample;

        try {

            // Events from any other sensor type are ignored.
            if (event.sensor.getType() == sensorType) {

                // A change in display rotation resets the filter, because applyBounds maps the
                // axes by rotation.
                if(displayRotation != display.getRotation()) {
                    displayRotation = display.getOrientation();
                    reset();
                }

                // The first event has no interval, so it only records the start times.
                if (lastEventTime != 0) {

                    synchronized (this.lock) {
                        // When the pool is empty, the oldest active sample is recycled, capping
                        // the buffer at the pool size.
                        if (freeSamples.size() == 0) {
                            // pop the oldest
                            freeSamples.add(activeSamples.remove(0));
                        }

                        sample = freeSamples.remove(0);
                        sample.update(time, event);
                        activeSamples.add(sample);

                        time = sample.timestamp;
                    }
                } else {
                    firstEventTime = event.timestamp;
                    wallStartTime = SystemClock.elapsedRealtime();
                }
                lastEventTime = event.timestamp;
            }
        } catch(Exception e) {
            failed = true;
        }
    }

    /**
     * Extra buffered milliseconds kept beyond each request; adapted in computeOrientation.
     */
    float threshold = 10;

    int growCount = 0;
    int shrinkCount = 0;


    /**
     * Smoothed buffer length and request length in ms that feed scale.
     */
    float smoothedLength;
    float smoothedDelta;

    boolean trimmed = false;
    boolean failed = false;

    /**
     * Not range-checked; an index outside bounds makes applyBounds throw, which sets failed.
     */
    public void setBoundsIndex(int idx) {
        boundsIndex = idx;
    }

    /**
     * Replaces an existing entry. For a larger index it appends copies of these limits at every
     * missing index up to idx; for example, size 3 with idx 5 fills 3, 4 and 5.
     */
    public void setBounds(int idx, float[] upper, float[] lower) {
        Bounds oBounds = idx < bounds.size() ? bounds.get(idx) : null;
        if(oBounds == null) {
            for (int i = bounds.size(); i < idx + 1; i++) {
                bounds.add(new Bounds(upper, lower));
            }
        } else {
            oBounds.set(upper, lower);
        }

    }

    /**
     * Maps x (rotation 0) and y (rotation 2) to screen axes. For example, rotation 0 with x = 0.1
     * and y = 0.2 adds −0.2 to orientation[2] and −0.1 to orientation[0].
     */
    void applyBounds(double x, double y) {

        synchronized(lock) {

            double mx = 0;
            double my = 0;

            // Any rotation outside 0–3 leaves both deltas at 0.
            switch (displayRotation) {
                case 0:
                    x = -x;
                    y = -y;

                    mx = y;
                    my = x;
                    break;
                case 1:
                    mx = x;
                    my = -y;
                    break;
                case 2:
                    mx = y;
                    my = x;
                    break;
                case 3:
                    mx = -x;
                    my = y;
                    break;
            }

            // A NaN delta marks failure and is replaced by 0 so orientation stays finite.
            if (Double.isNaN(mx) || Double.isNaN(my)) {
                failed = true;
                mx = 0;
                my = 0;
            }

            orientation[2] += mx;
            orientation[0] += my;

            Bounds current = this.bounds.get(boundsIndex);

            // Clamps each axis to the selected bounds.
            for (int i = 0; i < 3; i++) {
                if (orientation[i] > current.upper[i])
                    orientation[i] = current.upper[i];
                if (orientation[i] < current.lower[i])
                    orientation[i] = current.lower[i];
            }

            if (Float.isNaN(orientation[0]) || Float.isNaN(orientation[2])) {
                failed = true;
                for (int i = 0; i < 3; i++) {
                    orientation[i] = 0f;
                }
            }
            // Decays by 0.7% per call, pulling toward zero; after 100 calls about 0.495 of a value
            // remains.
            orientation[0] *= 0.993f;
            orientation[2] *= 0.993f;
        }
    }
}
