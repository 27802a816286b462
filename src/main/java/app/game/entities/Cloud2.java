package app.game.entities;

import app.game.engine.sprite.Sprite;
import app.geometry.Vector2;

/**
 * Sprite anchored at its start position and shifted by an offset each frame.
 */
public class Cloud2 extends Sprite
{
	Vector2 anchor;
	public float elapsed;
	public float scale;
	
	public Cloud2 (float x, float y, float w, float h, float elapsed)
	{
		super(x, y, w, h);
		
		this.elapsed = 0f;
		this.position.set(x, y);

		this.anchor = new Vector2(x, y);
		this.motion.set(0f, 0f);
		
		// The passed elapsed replaces the zero set above.
		this.elapsed = elapsed;
		
		this.scale = 1.f;
	}
	
	public void move (float framePeriod, Vector2 origin)
	{
		// Rebuilt from the anchor each frame, so the offset never accumulates.
		this.position.copy(this.anchor);
		this.position.addVector(origin);
		
		elapsed += framePeriod;
	}
}
