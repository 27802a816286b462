/*
 * Scrolls a pillar right at its speed with an Obstacle attached, and wraps it back to the left
 * after it passes Screen.WIDTH. update runs the obstacle each frame. On a wrap, update sets scored
 * from the player flags and picks a new variant, and it returns scored. setScale resizes the
 * pillar around the screen's right edge. The obstacle must be set before the first update.
 */
package app.game.entities;

import app.game.engine.Screen;
import app.game.engine.sprite.Sprite;

public class Pillar extends Sprite {
    public Obstacle obstacle;
    public float scale;
    float baseWidth, baseHeight;

    public boolean rising = false;
    int counter = 0;

    boolean alternate = true;
    public boolean scored;
    public int variant;
    float wrapDistance;
    public Pillar(float x, float y, float width, float height, float speed){
        super(x, y, width, height);

        motion.set(speed, 0f);
        baseMotion.copy(motion);

        // The first variant is 0 to 4, and wraps pick 0 to 5.
        this.variant = (int)(Math.random() * 5);

        this.scored = false;
        this.scale = 1f;
        this.baseWidth = width;
        this.baseHeight = height;
        this.wrapDistance = 1f * Screen.WIDTH;
    }
    public void setScale(float s){
        float pivotX = Screen.WIDTH;
        // relX is the unscaled distance from the right edge. Example: WIDTH 800, x 600, scale 1
        // gives -200, and scale 0.5 then puts x at 700.
        float relX = (this.position.x - pivotX) / this.scale;
        this.scale = s;
        this.position.x = pivotX + (relX * s);
        this.size.x = this.baseWidth  * s;
        this.size.y = this.baseHeight * s;
        this.wrapDistance = 1f * Screen.WIDTH * s;
    }


    public boolean update(float dt, boolean wasActive, boolean out){
        position.add(motion.x * dt, 0f);

        if(scored){
            boolean wasUpdated = obstacle.advance(dt, wasActive, out);
            // In rising mode the counter goes 1, 2, 0 on each obstacle reset, so the obstacle is
            // active and scored on only one reset in three.
            if(rising){
                if(wasUpdated){
                    counter++;
                    counter = counter % 3;

                    if(counter > 0){
                        alternate = false;
                    }else{
                        alternate = true;
                    }
                    obstacle.setActive(alternate);

                    if(alternate){
                        obstacle.scored = true;
                    }
                }
            }

        }else{
            // An unscored pillar passes wasActive as false, so its obstacle cannot score.
            obstacle.advance(dt, false, out);
        }

        if(position.x > Screen.WIDTH){
            
            if(wasActive){
                this.scored = true;
            }
            if(out){
                this.scored = false;
            }
            // Example: WIDTH 800, scale 1, width 100, x 805 moves to -95.
            position.x = position.x - wrapDistance - size.x;
            variant++;
            variant = (int)(Math.random() * 6);
        }

        return this.scored;
    }

}
