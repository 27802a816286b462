package app.game.entities;

import app.Screen;
import app.core.Entity;

/**
 * Strip that scrolls horizontally and wraps around once past the right screen edge.
 */
public class Ground2 extends Entity
{
	public float elapsed = 0f;
	
	public Ground2 (float x, float y, float w, float h, float dx, float dy)
	{
		super(x, y, w, h);
		
		this.motion.set(dx, 0f);
		this.elapsed = dy;
		
		this.baseMotion.copy(this.motion);
	}
	
	public void scroll (float framePeriod)
	{
		this.location.add(this.motion.x * framePeriod, 0f);
		
		if (this.location.x > Screen.WIDTH) { this.location.x = this.location.x - Screen.WIDTH - this.size.x; }
		
		this.elapsed += framePeriod;
	}
}
