package app.game.entities;

import app.game.engine.sprite.Sprite;

/**
 * Static entity placed at its start position.
 */
public class Background extends Sprite
{
	public Background (float x, float y, float w, float h)
	{
		super(x, y, w, h);
		// Sets the position explicitly so the entity starts at (x, y), whatever the base
		// constructor stores.
		this.position.set(x, y);
	}
}
