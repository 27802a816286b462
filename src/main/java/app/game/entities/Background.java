package app.game.entities;

import app.core.Entity;

/**
 * Static entity placed at its start position.
 */
public class Background extends Entity
{
	public Background (float x, float y, float w, float h)
	{
		super(x, y, w, h);
		this.location.set(x, y);
	}
}
