/*
 * Shows a short flash. trigger places it at a point and makes it visible, and advance slides it
 * along x at motionX until 0.7 seconds have passed, then hides it.
 */
package app.game.entities;

import app.game.engine.sprite.Sprite;

public class Flash extends Sprite {
    public float timer = 0f;
    public boolean visible = false;
    public Flash(float x, float y, float w, float h, float motionX){
        super(x, y, w, h);
        motion.set(motionX, 0f);
        timer = 0f;
        visible = false;
        baseMotion.copy(motion);
    }
    public void trigger(float x, float y){
        visible = true;
        position.x = x;
        position.y = y;
        timer = 0f;
    }
    public void advance(float dt){
        if(!visible){
            return;
        }
        position.add(motion.x * dt, 0);
        timer += dt;
        if(timer > 0.7f){
            visible = false;
        }
    }
}
