/*
 * Builds a wandering path in a ring buffer of points. Each update writes a new head one slot
 * before the last one, moved by drift times dt. When the head passes the target's y in the drift's
 * y direction, a new random target is picked, shifted left by levelOffset, and both drift signs
 * are turned toward it while their sizes stay the same.
 */
package app.game.entities;

import app.geometry.Vector2;

public class Trail {
    public Vector2 points[];
    int count;
    public float levelOffset = 0f;
    int shift = 0;
    public int index;

    Vector2 target;
    Vector2 drift;

    public Trail(int ringCount, int spacing){
        // Example: 5 rings at spacing 3 give (5 + 1) × 3 = 18 points.
        count = (ringCount + 1) * spacing;
        target = new Vector2(108f, -60f);
        drift = new Vector2(16f, 14f);
        points = new Vector2[count];

        for (int i = 0; i < count; i++) {
            points[i] = new Vector2(108f, -60f);
        }

        index = 0;
    }
    public int getCount(){
        return count;
    }
    public void update(float dt){
        Vector2 last = this.points[this.index];
        if(this.shift >= 0){
            this.shift = 0;
            // shift is never below 0 here, so the head moves back one slot on each call.
            this.index--;
        }else{
            this.shift++;
        }
        if(this.index < 0){
            // Index -1 wraps to count - 1.
            this.index = count + this.index;
        }
        Vector2 top = this.points[this.index];
        top.copy(last);
        top.add(dt * this.drift.x, dt * this.drift.y);
        // Only y is checked for the crossing, so x keeps drifting past its target.
        if(this.drift.y < 0.0F && top.y < this.target.y ||
           this.drift.y > 0.0F && top.y > this.target.y){

            // Before levelOffset, x falls in [81, 135) and y in [-90, -30).
            this.target.set(
                (1.5F + (float)Math.random()) * 54.0F,
                ((float)Math.random() - 1.5F) * 60.0F);
            this.target.x -= this.levelOffset;
            this.drift.x = (this.target.x < top.x)
                ? -Math.abs(this.drift.x) : Math.abs(this.drift.x);
            this.drift.y = (this.target.y < top.y)
                ? -Math.abs(this.drift.y) : Math.abs(this.drift.y);
        }
    }
}
