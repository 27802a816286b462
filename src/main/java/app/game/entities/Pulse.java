/*
 * Advances time at speed per second and moves pulse from 1 down to 0.7 and back at the same rate,
 * flipping direction at each bound.
 */
package app.game.entities;

import app.game.engine.sprite.Sprite;

/**
 * Entity whose pulse value swings between 0.7 and 1 while its time advances.
 */
public class Pulse extends Sprite
{
	public float time = 0f;
	public float pulse = 1f;
	
	float direction = -1f;
	float speed;
	
	public Pulse (float x, float y, float w, float h, float speed, int na)
	{
		super(x, y, w, h);
		this.motion.set(0f, 0f);
		
		this.speed = speed;
	}
	
	public void animate (float framePeriod)
	{
		this.time += speed * framePeriod;
		// A step can overshoot a bound before direction flips. At speed 0.3, each half swing takes
		// 1 s.
		this.pulse += speed * direction * framePeriod;
		
		if (this.pulse >= 1f) { this.direction = -1f; }
		if (this.pulse <= 0.7f) { this.direction = 1f; }
	}
}
