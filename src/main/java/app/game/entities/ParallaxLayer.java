package app.game.entities;

import app.game.engine.Screen;
import app.game.engine.sprite.Sprite;

public class ParallaxLayer extends Sprite {

    float speed;
    float baseX;
    float baseY;

    public float scale;

    public ParallaxLayer(float originX, float originY, float width, float height, float factor) {
        super(originX, originY, width, height);

        this.motion.set(factor, 0);
        this.baseMotion.copy(this.motion);

        this.scale = 1.0f;

        this.baseX = width;
        this.baseY = height;
        this.speed = Screen.WIDTH * (1.0f - scale);
    }

    public void rescale(float scale) {

        float factor = (this.position.x - Screen.WIDTH) / this.scale;

        this.scale = scale;
        this.position.x = Screen.WIDTH + (factor * scale);

        this.size.x = this.baseX * scale;
        this.size.y = this.baseY * scale;

        this.speed = Screen.WIDTH * (1.0f - scale);
    }

    public void setX(float x) {

        this.position.x = x;
    }

    public void scroll(float dt) {

        this.position.add(this.motion.x * dt, 0);

        // wrap around once the layer has scrolled past its limit
        if (this.position.x > this.speed) {
            this.position.x -= this.size.x;
        }
    }
}
