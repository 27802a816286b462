/*
 * Scrolls a background strip right and wraps it. step moves it by its speed, and once x passes
 * wrapX it pulls the strip back by its own width, flips frame between 0 and 1 and returns true.
 * wrapX is WIDTH times (1 - scale), so it is 0 at scale 1 and 400 for WIDTH 800 at scale 0.5.
 * setScale resizes around the right edge and updates wrapX.
 */
package app.game.entities;

import app.game.engine.Screen;
import app.game.engine.sprite.Sprite;

public class Scroller extends Sprite {
    public float scale;
    public int frame = 0;

    float baseWidth, baseHeight, wrapX;

    public Scroller(float x, float y, float width, float height, float speed, int frame){
        super(x, y, width, height);

        motion.set(speed, 0f);

        baseMotion.copy(motion);

        // Java keeps the sign on %, so a negative frame gives -1, not 1.
        this.frame = frame % 2;
        this.scale = 1f;
        this.baseWidth = width;
        this.baseHeight = height;
        this.wrapX = 1f * Screen.WIDTH * (1f - this.scale);
    }

    public void setScale(float s){
        float pivotX = Screen.WIDTH;
        float relX = (this.position.x - pivotX) / this.scale;
        this.scale = s;
        this.position.x = pivotX + (relX * s);
        this.size.x = this.baseWidth  * s;
        this.size.y = this.baseHeight * s;
        this.wrapX = 1f * Screen.WIDTH * (1f - this.scale);
    }

    public void setX(float x){
        position.x = x;
    }
    public void set(float x, int frame){
        position.x = x;
        this.frame = frame % 2;
    }
    
    public boolean step(float dt){
        position.add(motion.x * dt, 0);
        if(position.x > wrapX){
            //Wrap
            position.x = position.x - size.x;
            frame = (frame + 1) % 2;
            return true;
        }
        return false;
    }
}
