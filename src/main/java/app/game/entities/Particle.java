/*
 * Animates one piece of an explosion. spawn launches it from a point in a random direction at a
 * speed of 150 to 250. advance moves it while its speed falls off. Once the speed is below 90,
 * life counts down from 1, drawWidth and drawHeight shrink with it, and the particle dies at zero.
 */
package app.game.entities;

import app.game.engine.sprite.Sprite;

public class Particle extends Sprite {

    float life;
    public float drawWidth, drawHeight;
    public boolean alive;

    public Particle(float x, float y, float w, float h){
        super(x, y, w, h);
        position.set(x, y);
        motion.set(-480f, -170.5f);
        life = 1f;
    }

    public void spawn(float x, float y){
        // An angle across the whole circle, since 6.28 is about 2π.
        float angle = (float)(Math.random() * 6.28f);
        float magnitude = (float)(Math.random() * 100 + 150);
        motion.set((float)Math.cos(angle) * magnitude, (float)Math.sin(angle) * magnitude);
        position.set(x, y);
        alive = true;
        life = 1f;
        drawWidth = size.x * life;
        drawHeight = size.y * life;
    }

    public void advance(float dt){
        if(!alive){
            return;
        }
        position.add(motion.x * dt, motion.y * dt);
        // Cuts the speed by the fraction dt each call. Example: a dt of 0.016 takes off about 1.6%
        // per frame.
        motion.subtract(motion.x * dt, motion.y * dt);

        // Life only counts down after the speed drops below 90, so a fast particle keeps full
        // size.
        if(motion.length() < 90) {

            life -= dt;
            if (life <= 0) {
                alive = false;
                life = 0f;
            }
            drawWidth = size.x * life;
            drawHeight = size.y * life;
        }
    }
}
