package app.game.engine.sprite;

import app.geometry.Vector2;

/**
 * Base of every game entity: where it is drawn, how fast it moves, the unscaled copy of that motion, and its size.
 */
public class Sprite
{
	public final Vector2 position;
	public final Vector2 motion;
	public final Vector2 baseMotion;
	public final Vector2 size;
	
	public Sprite (float x, float y, float width, float height)
	{
		this.position = new Vector2(x, y);
		this.motion = new Vector2(0f, 0f);
		this.baseMotion = new Vector2(0f, 0f);
		this.size = new Vector2(width, height);
	}
	
	/** Reacts to the user's scale setting; entities without scaling keep this no-op. */
	public void setScale (float scale)
	{
	}
}
