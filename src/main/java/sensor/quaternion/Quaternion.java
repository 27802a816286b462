package sensor.quaternion;

/**
 * Quaternions are used in 3D mathematics to describe rotations.
 */
public class Quaternion {
    // Rotation components
    public float x;
    public float y;
    public float z;
    public float w;

    /**
     * Creates a quaternion from x, y and z, deriving w from the remaining magnitude
     * (0 if the components already exceed unit length).
     */
    public Quaternion(float ix, float iy, float iz) {
        // Example: (0.6, 0, 0) gives m = 0.64 and w = -0.8. Components beyond unit length give w =
        // 0.
        float m = 1.0f - ix * ix - iy * iy - iz * iz;
        float iw = (m < 0) ? 0 : -(float) Math.sqrt(m);

        set(ix, iy, iz, iw);
    }

    public Quaternion(Quaternion q) {
        set(q.x, q.y, q.z, q.w);
    }

    /**
     * Goes through the copy constructor, so w is copied rather than recomputed.
     */
    public Quaternion clone() {
        return new Quaternion(this);
    }
    /**
     * Sets all four components.
     */
    public Quaternion set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;

        return this;
    }

    /**
     * Copies the components of another quaternion.
     *
     * @param from new value of quaternion
     */
    public Quaternion copy(Quaternion from) {
        this.x = from.x;
        this.y = from.y;
        this.z = from.z;
        this.w = from.w;

        return this;
    }

    /**
     * Assumes a unit quaternion. If the asin argument drifts past plus or minus 1, Math.asin
     * returns NaN.
     */
    public float[] toEulerAngles() {
        float[] retEuler = new float[3];

        retEuler[0] = (float) Math.atan2(2*y*w-2*x*z, 1 - 2*y*y - 2*z*z);
        retEuler[1] = (float) Math.asin(2*x*y+2*z*w);
        retEuler[2] = (float) Math.atan2(2*x*w-2*y*z, 1 - 2 * x * x - 2 * z * z);

        return retEuler;
    }

    /**
     * Returns the quaternion's values as a string.
     */
    public String toString() {
        StringBuilder s = new StringBuilder();

        s.append("[");
        s.append(x);
        s.append("|");
        s.append(y);
        s.append("|");
        s.append(z);
        s.append("|");
        s.append(w);
        s.append("]");

        return s.toString();
    }
}
