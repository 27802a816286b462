package app.game.entities;

import app.game.engine.Screen;
import app.game.engine.sprite.Sprite;

/**
 * Strip that scrolls horizontally and wraps around once past the right screen edge.
 */
public class Ground2 extends Sprite
{
	public float elapsed = 0f;
	
	public Ground2 (float x, float y, float w, float h, float speed, float elapsed)
	{
		super(x, y, w, h);
		
		this.motion.set(speed, 0f);
		this.elapsed = elapsed;
		
		this.baseMotion.copy(this.motion);
	}
	
	public void update (float framePeriod)
	{
		this.position.add(this.motion.x * framePeriod, 0f);
		
		// Moves a strip that leaves the right edge back past the left edge by its own width,
		// keeping the overshoot. With WIDTH 800 and width 200, x = 805 becomes -195. Only a
		// positive speed ever wraps.
		if (this.position.x > Screen.WIDTH) { this.position.x = this.position.x - Screen.WIDTH - this.size.x; }
		
		this.elapsed += framePeriod;
	}
}
