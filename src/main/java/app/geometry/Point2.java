/*
 * Holds a mutable pair of float coordinates. The constructor takes a width and height but stores
 * only x and y.
 */
package app.geometry;

public class Point2 {
    public float x;
    public float y;

    public Point2(float x, float y, float w, float h){
        this.x = x;
        this.y = y;
    }
}
