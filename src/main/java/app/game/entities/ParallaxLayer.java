/*
 * Sprite that scrolls right at a fixed speed and jumps back by its own width once past a wrap
 * limit, which rescale keeps tied to the current scale.
 */
package app.game.entities;

import app.game.engine.Screen;
import app.game.engine.sprite.Sprite;

public class ParallaxLayer extends Sprite {

    float wrapX;
    float baseWidth;
    float baseHeight;

    public float scale;

    public ParallaxLayer(float originX, float originY, float width, float height, float speed) {
        super(originX, originY, width, height);

        this.motion.set(speed, 0);
        this.baseMotion.copy(this.motion);

        this.scale = 1.0f;

        this.baseWidth = width;
        this.baseHeight = height;
        this.wrapX = Screen.WIDTH * (1.0f - scale);
    }

    public void rescale(float scale) {

        // Keeps the distance from the right screen edge proportional to scale: at scale 1, x =
        // WIDTH - 200 rescaled to 0.5 becomes WIDTH - 100.
        float factor = (this.position.x - Screen.WIDTH) / this.scale;

        this.scale = scale;
        this.position.x = Screen.WIDTH + (factor * scale);

        this.size.x = this.baseWidth * scale;
        this.size.y = this.baseHeight * scale;

        this.wrapX = Screen.WIDTH * (1.0f - scale);
    }

    public void setX(float x) {

        this.position.x = x;
    }

    public void scroll(float dt) {

        this.position.add(this.motion.x * dt, 0);

        // wrap around once the layer has scrolled past its limit
        if (this.position.x > this.wrapX) {
            // Subtracts one width rather than resetting, so any overshoot past wrapX is kept.
            this.position.x -= this.size.x;
        }
    }
}
