/*
 * Keeps a coin at a fixed offset until drop places it at that offset plus a given position and
 * starts its fall. advance then moves it by motion.y each frame until it passes Screen.GROUND_Y.
 * At that point it goes back to offset, gets a new type if its type was random, and waits.
 * setActive(false) blocks drops and ends a fall in progress.
 */
package app.game.entities;

import app.game.engine.Screen;
import app.geometry.Vector2;
import app.game.engine.sprite.Sprite;

public class Coin extends Sprite {
    public boolean falling;
    public float timer;
    Vector2 offset;
    private boolean active;
    boolean randomType;
    public int type;
    public Coin(float x, float y, float w, float h, float motionY, int type){
        super(x, y, w, h);
        motion.set(0f, motionY);
        // Resting spot, 4 units right of the given x.
        offset = new Vector2(x + 4, y);
        // setType below replaces this random value.
        this.type = (int)(Math.random() * 6);
        falling = false;
        timer = 0f;
        setType(type);
        active = true;
    }

    public void drop(Vector2 pos) {
        if(!active){
            return;
        }
        // A drop during a fall is ignored, so the fall never restarts in mid-air.
        if(!falling){
            falling = true;
            position.copy(offset);
            position.addVector(pos);
        }
    }

    public void setType(int t){
        if(t == -1){
            //Random
            randomType = true;
            t = (int)(Math.random() * 6);
        }else{
            randomType = false;
        }

        type = t;
    }
    public void setActive(boolean state){
        active = state;
        if(!active){
            falling = false;
        }
    }
    public void advance(float t){
        if(!falling){
            return;
        }

        position.add(0f, motion.y* t);


        // The coin lands only when y grows past the ground, so a positive motionY is needed for it
        // to ever come back.
        if(position.y > Screen.GROUND_Y){
            position.copy(offset);
            if(randomType){
                this.type = (int)(Math.random() * 6);
            }
            falling = false;
            // The timer is reset and then takes this frame's t, so it measures time since the last
            // landing or the start.
            timer = 0f;

        }
        timer += t;
    }
}
