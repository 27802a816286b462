/*
 * Keeps an integer state for a sprite: pickState draws 0 to 2 and never repeats its previous pick,
 * while randomizeState sets 3 to 10 without touching lastState.
 */
package app.game.entities;

import app.game.engine.sprite.Sprite;

public class Critter extends Sprite {
    public int state;
    public int lastState;

    public Critter(float originX, float originY, float width, float height) {
        super(originX, originY, width, height);
    }

    public void pickState() {
        this.state = (int) (Math.random() * 3);

        if (this.state == this.lastState) {
            this.state = (this.state + 1) % 3;
        }

        this.lastState = this.state;
    }

    public void randomizeState() {
        this.state = (int) (Math.random() * 8);
        this.state += 3;
    }
}
