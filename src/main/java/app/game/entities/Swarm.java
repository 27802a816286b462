/*
 * Moves a group of ten Critter units across the screen as one sprite, wrapping back to the left
 * after passing the right edge. At construction and on each wrap it has about a one-in-five chance
 * to become active. An active swarm re-picks the states of units 5 to 9 every 0.5 to 1 second and
 * blends them into an RGB tint, while a swarm that goes inactive on a wrap returns to a white
 * tint.
 */
package app.game.entities;

import app.game.engine.Screen;
import app.game.engine.sprite.Sprite;

public class Swarm extends Sprite {

    public boolean active;

    public float tintR = 1;
    public float tintG = 1;
    public float tintB = 1;

    float wrapDistance;
    float baseWidth;
    float baseHeight;
    float scale;

    /**
     * Seconds until the next state change while active; the constructor overwrites this default
     * with a value from 0.5 to 1.
     */
    float timeLeft = 2f;

    public Critter[] units;

    public Swarm(float originX, float originY, float width, float height, float velocity, float scale) {

        super(originX, originY, width, height);
        this.motion.set(velocity, 0);
        this.baseMotion.copy(this.motion);

        // The sprite's own scale starts at 1 whatever the scale argument is; that argument only
        // places and sizes the units.
        this.scale = 1;
        this.baseWidth = width;
        this.baseHeight = height;
        this.wrapDistance = Screen.WIDTH * this.scale;

        this.units = new Critter[10];
        this.units[0] = new Critter(19 * scale, 57 * scale, 24 * scale, 24 * scale);
        this.units[1] = new Critter(23 * scale, 92 * scale, 24 * scale, 24 * scale);
        this.units[2] = new Critter(90 * scale, 51 * scale, 24 * scale, 24 * scale);
        this.units[3] = new Critter(80 * scale, 82 * scale, 24 * scale, 24 * scale);
        this.units[4] = new Critter(70 * scale, 118 * scale, 24 * scale, 24 * scale);
        this.units[5] = new Critter(54 * scale, 158 * scale, 24 * scale, 24 * scale);
        this.units[6] = new Critter(40 * scale, 129 * scale, 24 * scale, 24 * scale);
        this.units[7] = new Critter(60 * scale, 101 * scale, 24 * scale, 24 * scale);

        this.units[8] = new Critter(35 * scale, 78 * scale, 24 * scale, 24 * scale);
        this.units[9] = new Critter(55 * scale, 48 * scale, 24 * scale, 24 * scale);

        this.timeLeft = (float) ((Math.random() * 0.5) + 0.5);

        if (Math.random() > 0.8f) {
            this.active = true;
        } else {
            this.active = false;
        }

        // Units 5 to 9 cycle through states 0 to 2 and feed the tint; units 0 to 4 get a fixed
        // state from 3 to 10 until the next activation.
        for (int i = 5; i < 10; i++) {
            this.units[i].pickState();
        }

        for (int i = 0; i < 5; i++) {
            this.units[i].randomizeState();
        }
    }

    public void rescale(float scale) {

        // The offset from Screen.WIDTH is divided by the old scale and multiplied by the new one,
        // so the swarm keeps its place relative to the right edge.
        float factor = (this.position.x - Screen.WIDTH) / this.scale;

        this.scale = scale;
        this.position.x = Screen.WIDTH + (factor * scale);

        this.size.x = this.baseWidth * scale;
        this.size.y = this.baseHeight * scale;

        this.wrapDistance = Screen.WIDTH * scale;
    }


    public void update(float dt) {

        this.position.add(this.motion.x * dt, 0);

        if (this.active) {
            this.timeLeft -= dt;

            if (this.timeLeft <= 0) {

                this.timeLeft = (float) ((Math.random() * 0.5) + 0.5);

                this.tintR = 0;
                this.tintG = 0;
                this.tintB = 0;

                // Each unit adds 1 to the channel of its state and 0.7 to the other two; states 0,
                // 0, 1, 2, 2 give red (1+1+0.7+0.7+0.7)/5 = 0.82.
                for (int i = 5; i < 10; i++) {
                    this.units[i].pickState();

                    if (this.units[i].lastState == 0) {
                        this.tintR += 1;
                        this.tintG += 0.7f;
                        this.tintB += 0.7f;
                    } else if (this.units[i].lastState == 1) {
                        this.tintR += 0.7f;
                        this.tintG += 1;
                        this.tintB += 0.7f;
                    } else {
                        this.tintR += 0.7f;
                        this.tintG += 0.7f;
                        this.tintB += 1;
                    }
                }

                // average the tint over the five changing units
                this.tintR /= 5f;
                this.tintG /= 5f;
                this.tintB /= 5f;
            }
        }

        if (this.position.x > Screen.WIDTH) {
            // With scale 1 this moves a swarm just past WIDTH to about -size.x, fully off the left
            // edge, so it re-enters from off screen.
            this.position.x -= this.wrapDistance;
            this.position.x -= this.size.x;

            if (Math.random() > 0.8f) {

                this.active = true;

                for (int i = 5; i < 10; i++) {
                    this.units[i].pickState();
                }

                for (int i = 0; i < 5; i++) {
                    this.units[i].randomizeState();
                }
            } else {
                this.active = false;

                this.tintR = 1;
                this.tintG = 1;
                this.tintB = 1;
            }

        }
    }
}
