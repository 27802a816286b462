/*
 * Keeps the player at its own offset from an outside position. update adds the given point to the
 * offset and counts elapsed time, and setState changes the offset and size that the next update
 * uses.
 */
package app.game.entities;

import app.geometry.Vector2;
import app.game.engine.sprite.Sprite;

public class Player extends Sprite {

    public float elapsed = 0f;
    Vector2 offset;
    public Player(float x, float y, float width, float height, float elapsed){
        super(x, y, width, height);
        position.set(x, y);
        offset = new Vector2(x, y);
        motion.set(0f, 0f);
        this.elapsed = elapsed;
    }

    public void update(float t, Vector2 pos){
        // Starts over from the offset each frame, so motion has no effect on where the player is.
        position.copy(offset);
        position.addVector(pos);
        elapsed += t;
    }
    public void setState(float x, float y, float w, float h){
        offset.x = x;
        offset.y = y;
        size.x = w;
        size.y = h;
    }
}
