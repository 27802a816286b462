package app.game.entities;

import app.geometry.Vector2;
import app.game.engine.sprite.Sprite;

public class Player extends Sprite {

    public float height = 0f;
    Vector2 velocity;
    public Player(float x, float y, float width, float height, float speedy){
        super(x, y, width, height);
        position.set(x, y);
        velocity = new Vector2(x, y);
        motion.set(0f, 0f);
        this.height = speedy;
    }

    public void update(float t, Vector2 pos){
        position.copy(velocity);
        position.addVector(pos);
        height += t;
    }
    public void setState(float x, float y, float w, float h){
        velocity.x = x;
        velocity.y = y;
        size.x = w;
        size.y = h;
    }
}
