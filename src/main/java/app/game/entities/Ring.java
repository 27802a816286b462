/*
 * Places a ring, through drag, at a target point plus an x and y shift given each call, and counts
 * progress in seconds. setScale resizes the ring around the screen's right edge and moves the
 * target right by (1 - s) times the base width. Example: base width 64 at s 0.5 puts the target 32
 * right of origin.
 */
package app.game.entities;

import app.game.engine.Screen;
import app.geometry.Vector2;
import app.game.engine.sprite.Sprite;

public class Ring extends Sprite {

    Vector2 targetPos;
    Vector2 origin;

    public float progress = 0f;
    float baseHeight;
    float baseWidth;
    float scale;

    public Ring(float x, float y, float width, float height, float s, float timer){
        super(x, y, width, height);

        position.set(x, y);
        targetPos = new Vector2(x, y);
        origin = new Vector2(x, y);

        motion.set(0f, 0f);


        // progress starts from the timer argument, not from zero.
        this.progress = timer;
        this.scale = 1f;
        this.baseWidth = width;
        this.baseHeight = height;
    }
    public void setScale(float s){
        float pivotX = Screen.WIDTH;
        float relX = (this.position.x - pivotX) / this.scale;
        this.scale = s;
        this.position.x = pivotX + (relX * s);
        this.size.x = this.baseWidth  * s;
        this.size.y = this.baseHeight * s;
        this.targetPos.x = this.origin.x + (1 - s) * this.baseWidth;
    }

    public void drag(float dt, float distanceCovered, float offset){
        // offset moves along x, distanceCovered along y
        this.position.copy(this.targetPos);
        this.position.add(offset, distanceCovered);
        progress += dt;
    }

}
