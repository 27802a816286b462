/*
 * Moves a bush across the screen using randomized start motion, adding a cosine sideways wobble
 * and a 0.7 to 1 bob factor on each update. It recycles the bush to the top once it sinks below
 * floorY or leaves the screen. The static mirrored flag picks the motion ranges and recycle rules
 * for all bushes. The static globalScale, set by setScale, is shared by every instance and
 * reapplied by setVariant.
 */
package app.game.entities;

import app.game.engine.Screen;
import app.game.engine.sprite.Sprite;
import app.geometry.Vector2;

/**
 * Bush entity that drifts with subtle bobbing motion.
 */
public class Bush extends Sprite
{
	public float bobScale;
	public float sizeFactor;
	
	public float alpha;

	float startX;
	
	Vector2 anchor;

	static float globalScale = 1f;
	public static boolean mirrored = false;
	
	float phase, phaseSpeed;
	float floorY;
	
	public Bush (float x, float y, float w, float h, float floorY)
	{
		super(x, y, w, h);
		
		this.bobScale = 1.f;
		
		this.sizeFactor = 1.f;
		
		this.startX = x;
		
		this.anchor = new Vector2(x, y);
		
		float dx;
		
		// Non-mirrored bushes get an x speed in [-W/4, W/4) and mirrored ones [W/4, 3W/4), where W
		// is Screen.WIDTH. In every case the y speed lies between -3H/4 and -H/2, so the bush
		// moves toward lower y.
		if (!mirrored)
		{
			dx = Screen.WIDTH/2.f * ((float) Math.random() - 0.5f);
		}
		else
		{
			dx = Screen.WIDTH/2.f * (float) Math.random() + Screen.WIDTH/4.f;
		}

		float dy = - Screen.HEIGHT/4.f * (float) Math.random();
		dy -= Screen.HEIGHT/2.f;
		
		this.motion.set(dx, dy);
		this.baseMotion.copy(this.motion);
		
		this.phase = 0f;
		this.phaseSpeed = dy/200.f;
		
		this.floorY = floorY;
		
		this.alpha = 1.f;
		
		this.sizeFactor = 1f;
	}
	
	@Override
	public void setScale (float scale)
	{
		globalScale = scale;

		this.motion.y = this.baseMotion.y * globalScale;
		// Non-mirrored x speed scales gently, with a factor of 0.5 at scale 0.25 and 0.995 at
		// scale 1.
		this.motion.x = this.baseMotion.x * (!mirrored ? 0.5f + 0.66f * (globalScale - 0.25f) : globalScale);
	}
	
	public void setFloorY (float floor)
	{
		floorY = floor;
	}
	
	public void setVariant (int variant)
	{
		// Variants outside 0 to 2 leave these at zero, so a mirrored bush gets no motion at all.
		float baseX = 0f, baseY = 0f, rangeX = 0f, rangeY = 0f;
		
		if (variant == 0)
		{
			baseX = Screen.WIDTH/4.f;
			baseY = - Screen.HEIGHT/2.f;
			rangeX = Screen.WIDTH/2.f;
			rangeY = Screen.HEIGHT/4.f;
		}
		
		if (variant == 1)
		{
			baseX = Screen.WIDTH/5.f;
			baseY = - Screen.HEIGHT/3.f;
			rangeX = Screen.WIDTH/4.f;
			rangeY = Screen.HEIGHT/8.f;
		}
		
		if (variant == 2)
		{
			baseX = Screen.WIDTH/8.f;
			baseY = - Screen.HEIGHT/5.f;
			rangeX = Screen.WIDTH/4.f;
			rangeY = Screen.HEIGHT/8.f;
		}
		
		float dx;
		
		if (!mirrored)
		{
			dx = Screen.WIDTH/2.f * ((float) Math.random() - 0.5f);
		}
		else
		{
			dx = rangeX * (float) Math.random() + baseX;
		}

		float dy = baseY - rangeY * (float) Math.random();
		
		this.motion.set(dx, dy);
		this.baseMotion.copy(this.motion);
		
		this.setScale(globalScale);
	}
	
	public void update (float framePeriod, float scrollingY)
	{
		this.phase += this.phaseSpeed * framePeriod;
		
		this.anchor.add(this.motion.x * framePeriod, this.motion.y * framePeriod);
		this.position.copy(this.anchor);
		
		this.bobScale = (float) Math.cos(this.phase);
		this.position.x += 15.f * this.bobScale;
		// Remaps the cosine from [-1, 1] to a size factor running from 1 down to 0.7.
		this.bobScale = 1f - 0.15f * (1f + this.bobScale);

		if (!mirrored)
		{
			if (this.anchor.y < this.floorY)
			{
				// Shrinks by a tenth per update regardless of frame time. It takes 44 updates to
				// fall below 0.01, after which the bush respawns above the top.
				this.sizeFactor *= 0.9f;
				if (this.sizeFactor < 0.01f)
				{
					this.sizeFactor = 1f;
					
					this.anchor.y = Screen.HEIGHT + 64;
					this.position.copy(this.anchor);
					
					this.alpha = 1f;
				}
			}
			
			else if (this.anchor.x < -64 || this.anchor.x > Screen.WIDTH)
			{
				this.alpha = 1f;
				
				this.startX = Screen.WIDTH * (float) Math.random();
				this.anchor.y = Screen.HEIGHT + 64;
				this.anchor.x = this.startX;
			}
		}
		else
		{
			if (this.anchor.x > Screen.WIDTH)
			{
				this.anchor.x = -64f;
				this.alpha = 1f;
			}
			
			else if (this.anchor.y < this.floorY)
			{
				this.sizeFactor *= 0.9f;
				if (this.sizeFactor < 0.01f)
				{
					this.sizeFactor = 1f;
					this.alpha = 1f;
					
					this.anchor.y = Screen.HEIGHT + 64;
					this.position.copy(this.anchor);
				}
			}
		}
		
	}
}
