/*
 * Runs a streak that waits out a random delay, then moves left and down while fade climbs from 0
 * to 1 and back, and finally calls reset to wait again at a new spot. The delay field starts at 0,
 * so a new droplet moves on its first update until its first reset.
 */
package app.game.entities;

import app.game.engine.Screen;
import app.game.engine.sprite.Sprite;

/**
 * Streak effect that moves diagonally after a random delay, fades in and out,
 * then restarts at a new random spot.
 */
public class Droplet extends Sprite
{
	public float delay;
	public float fade;
	
	public boolean moving = false;
	public boolean falling;
	
	private float baseFadeSpeed;
	private float fadeSpeed;
	
	public Droplet (float x, float y, float w, float h)
	{
		super(x, y, w, h);
		this.position.set(x, y);
		this.motion.set(-480f, -170.5f);

		this.moving = false;
		
		this.baseFadeSpeed = 2.f;
		this.fadeSpeed = 2.f;
	}
	
	public void reset ()
	{
		// Sets a delay of 5 to 15 s. Both the x and y ranges are measured in Screen.WIDTH, and
		// falling droplets use a wider start band.
		this.delay = (float) (Math.random() * 10.0 + 5.0);
		
		if (!this.falling)
		{
			this.position.x = (float) (Math.random() * Screen.WIDTH / 3.0) + Screen.WIDTH * 2 / 3;
			this.position.y = (float) (Math.random() * Screen.WIDTH / 3.0) + Screen.WIDTH * 1.3f / 3;
		}
		else
		{
			this.position.x = (float) (Math.random() * 3.0 * Screen.WIDTH / 8) + Screen.WIDTH * 5 / 8;
			this.position.y = (float) (Math.random() * Screen.WIDTH / 3.0) + Screen.WIDTH * 1.f / 3;
		}
		
		this.fade = 0f;
		this.fadeSpeed = this.baseFadeSpeed;
	}
	
	public void update (float framePeriod)
	{
		this.delay -= framePeriod;
		
		if (this.delay < 0f)
		{
			this.moving = true;

			this.position.add(this.motion.x * framePeriod, this.motion.y * framePeriod);
			
			this.fade += this.fadeSpeed * framePeriod;
			
			// At fadeSpeed 2 the rise and the fall each take about 0.5 s, moving the streak
			// roughly 480 units left in total.
			if (this.fade >= 1.f) { this.fadeSpeed = -this.baseFadeSpeed; }
			if (this.fade < 0f) 
			{
				this.reset();
				this.moving = false;
			}
		}
	}
}
