/*
 * A fixed ground sprite that only places itself at the given point.
 */
package app.game.entities;

import app.game.engine.sprite.Sprite;

public class Ground extends Sprite {
    public Ground(float x, float y, float w, float h){
        super(x, y, w, h);
        position.set(x, y);
    }
}
