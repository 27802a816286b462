/*
 * Moves a cloud from a point near its anchor across the screen and sends it back once it goes past
 * a limit. The constructor picks a random speed, spacing, type, start time and start point. Each
 * advance moves the cloud by its motion, speeds it up and swings wave up and down between bounds.
 * When x passes resetLimit, the cloud returns near the anchor with its first speed and wave set to
 * 0, and it gets a new type if the type was random.
 */
package app.game.entities;

import app.geometry.Vector2;
import app.game.engine.sprite.Sprite;

public class Cloud extends Sprite {
    public float time = 0f;
    public float wave = 0f;
    public int type;

    /**
     * Only the reference is kept, so any later change to this vector also moves where the cloud
     * resets.
     */
    Vector2 anchor;//Where the cloud is created
    float spacing;
    float waveDir = -1;
    float resetX;
    float resetLimit;
    boolean randomType;

    public Cloud(float x, float y, float w, float h, Vector2 anchor, float spacing, int type){
        super(x, y, w, h);
        this.anchor = anchor;
        // The stored spacing is the argument plus 0 to 40. The first resetLimit and the start x
        // below use the plain argument, while later resets use this stored value.
        this.spacing = (float)Math.random() * 40 + spacing;

        // Example: a stored spacing of 100 gives a start speed between 30 and 40, which is saved
        // in resetX for every reset.
        float velX = this.spacing * (float)Math.random() / 10.0f + 30.0f;
        float velY = ((float)(Math.random()) - 0.5f) * 4.0f;

        this.resetX = velX;
        motion.set(velX, velY);

        // A type of -1 picks 0 to 5 now and sets randomType, so each reset picks a new type.
        if(type == -1){
            randomType = true;
            type = (int)(Math.random() * 6);
        }else{
            randomType = false;
        }
        this.type = type;

        //Random times
        time = (float)Math.random();
        this.resetLimit = anchor.x + spacing;
        this.position.x = anchor.x + (float)Math.random() * spacing + 108f;
        this.position.y = anchor.y + (((float)Math.random() - 0.5f) * 5f) - 8f - 60f;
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

    public void advance(float dt){
        position.add(motion.x * dt, motion.y * dt);
        // The speed grows by 4 on every call, whatever dt is.
        motion.x += 4.0f;
        wave += (waveDir * dt * motion.x) / 100f;
        // Wave starts at 0 while waveDir is -1, so the first call drops it below 0.4 and turns it
        // upward. After that it goes back and forth between about 0.4 and 1.4.
        if(wave >= 1.4f){
            waveDir = -1;
        }
        if(wave <= 0.4f){
            waveDir = 1;
        }
        if(position.x > resetLimit){
            position.y = anchor.y - 8f;
            position.x = anchor.x + 30f;
            // From here on the limit uses the randomized spacing, not the constructor argument.
            resetLimit = anchor.x + spacing;
            if(randomType){
                type = (int)(Math.random() * 6);
            }

            motion.x = resetX;
            wave = 0f;
        }
        time += dt;
    }

}
