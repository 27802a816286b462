/*
 * Drives a bird through a looping eight-step script. Each frame, update rebuilds the position from
 * an anchor offset plus the caller's origin and applies the current state's acceleration. When the
 * state's time runs out, update advances the state modulo 8 and calls advanceState to load the
 * next duration, acceleration and anchor. Movement states keep their displacement in velocity and
 * fold it into the anchor only when the next state begins, so both methods share anchor, velocity,
 * motion, elapsed and duration.
 */
package app.game.entities;

import app.game.engine.Screen;
import app.game.engine.sprite.Sprite;
import app.geometry.Vector2;

/**
 * Animated bird sprite that loops through an eight-state movement sequence.
 */
public class Bird extends Sprite
{
	public Vector2 anchor;
	public Vector2 glowPosition;
	
	public float elapsed;
	public int state;
	public float duration;
	public float scale;
	
	/**
	 * Holds the displacement built up from the anchor during a movement state, not a per-frame
	 * speed; motion is its rate of change per second.
	 */
	Vector2 velocity;
	
	float shapeW, shapeH;
	float baseX, baseY;
	
	private boolean active;
	
	public float width = 100.f;
	public float height = 68.f;
	
	public Bird (float x, float y, float w, float h, float dx, float elapsed)
	{
		super(x, y, w, h);
		
		this.elapsed = 0f;
		this.state = 0;
		this.active = true;
		
		this.position.set(x, y);

		this.anchor = new Vector2(x, y);
		
		this.baseX = x;
		this.baseY = y;

		this.velocity = new Vector2(0f, 0f);
		this.glowPosition = new Vector2(0f, 0f);
		
		this.motion.set(0f, 0f);
		
		this.elapsed = elapsed;
		this.state = 0;
		this.duration = 5f;
		this.active = true;
		
		this.scale = 1.f;
		
		shapeW = w;
		shapeH = h;
	}
	
	/**
	 * Sets up the state that update has just switched to. States 2, 3 and 5 start elapsed at 2 and
	 * state 6 at 3.5, so they last duration minus that start: 4.7 s, at most 1.5 s, 1.5 s and 0.7
	 * s. States 0 and 4 get random waits of 20 to 30 s and 120 to 180 s.
	 */
	private void advanceState (Vector2 shift)
	{
		if (!this.active) { return; }
		
		switch (this.state)
		{
			case 0 :
			{
				this.duration = 20.f + 10.f * (float) Math.random();
				
				this.anchor.set(29.f * this.scale, 28.f * this.scale);

				this.position.copy(this.anchor);
				this.position.addVector(shift);
				
				break;
			}

			case 1 :
			{
				this.duration = 1.f;
				this.anchor.set(18.f * this.scale, 22.f * this.scale);
				
				break;
			}
			
			case 2 :
			{
				velocity.set(0f, 0f);
				motion.set(330f, 500f);
				duration = 6.7f;
				elapsed = 2f;
				
				break;
			}
			
			case 3 :
			{
				// Folds the displacement from the previous state into the anchor before velocity
				// is cleared, so the bird stays where the last move ended.
				this.anchor.addVector(velocity);
				velocity.set(0f, 0f);
				motion.set(0f, -280f);
				duration = 3.5f;
				elapsed = 2f;
				break;
			}
			
			case 4 :
			{
				this.anchor.addVector(velocity);
				this.motion.set(0f, 0f);
				this.velocity.set(0f, 0f);
				
				this.duration = 120f + 60f * (float) Math.random();
				
				break;
			}
			
			case 5:
			{
				this.velocity.set(0f, 0f);
				this.motion.set(0f, 280f);
				this.duration = 3.5f;
				this.elapsed = 2f;
				
				break;
			}
			
			case 6:
			{
				this.anchor.addVector(velocity);
				this.motion.set(-330f, -500f);
				velocity.set(0f, 0f);
				duration = 4.2f;
				elapsed = 3.5f;
				break;
			}
			
			case 7 :
			{
				this.anchor.set(18.f * this.scale, 22.f * this.scale);

				this.velocity.set(0f, 0f);
				this.motion.set(0f, 0f);
				this.elapsed = 0f;
				this.duration = 3f;
				
				break;
			}
			
		}
	}

	/**
	 * Keeps the x distance to Screen.WIDTH proportional to the scale, so a bird 50 left of the
	 * edge at scale 1 sits 100 left of it after rescale(2). The anchor is reset to the
	 * constructor's x and y times the new scale.
	 */
	public void rescale (float scale)
	{
		float distance = this.position.x - Screen.WIDTH;
		distance /= this.scale;
		
		this.scale = scale;
		this.position.x = Screen.WIDTH + distance * this.scale;
		
		this.size.x = shapeW * this.scale;
		this.size.y = shapeH * this.scale;
		
		this.width = 100.f * this.scale;
		this.height = 68.f * this.scale;
		
		this.anchor.set(baseX * this.scale, baseY * this.scale);
	}

	public void update (float framePeriod, Vector2 origin)
	{
		this.position.copy(this.anchor);
		this.position.addVector(origin);
		
		this.glowPosition.set(18.f * this.scale, 22.f * this.scale);
		this.glowPosition.addVector(origin);
		
		switch (this.state)
		{
			case 2:
			{
				// Velocity grows by motion times the frame time and is added as an offset. It is
				// capped at 66 and 100 times scale, after which that axis stops accelerating.
				this.velocity.add(this.motion.x * framePeriod, this.motion.y * framePeriod);
				this.position.addVector(this.velocity);
				
				if (this.velocity.x > 66.f * this.scale)
				{
					this.velocity.x = 66.f * this.scale;
					this.motion.x = 0f;
				}
				
				if (this.velocity.y > 100.f  * this.scale)
				{
					this.velocity.y = 100.f * this.scale;
					this.motion.y = 0f;
				}

				break;
			}
			
			case 3:
			{
				this.velocity.add(0f, this.motion.y * framePeriod);
				this.position.addVector(this.velocity);

				if (this.velocity.y < -70.f  * this.scale)
				{
					this.velocity.y = -70.f  * this.scale;
					this.motion.y = 0f;
					
					// Ends the climb early by dropping duration to the current elapsed. Because
					// elapsed grows below, the check at the end of this call switches state in the
					// same frame.
					this.duration = this.elapsed;
				}
				
				break;
			}
			
			case 5:
			{
				this.velocity.add(0f, this.motion.y * framePeriod);
				this.position.addVector(this.velocity);
				
				if (this.velocity.y > 70.f * this.scale)
				{
					this.velocity.y = 70.f * this.scale;
					this.motion.y = 0f;
				}

				break;
			}
			
			case 6:
			{
				this.velocity.add(this.motion.x * framePeriod, this.motion.y * framePeriod);
				this.position.addVector(this.velocity);
				
				if (this.velocity.x < -66.f * this.scale)
				{
					this.velocity.x = -66.f * this.scale;
					this.motion.x = 0f;
				}
				
				if (this.velocity.y < -100.f  * this.scale)
				{
					this.velocity.y = -100.f  * this.scale;
					this.motion.y = 0f;
				}

				break;
			}
		}
		
		// A state change resets elapsed to 0 before advanceState runs, and advanceState may then
		// set its own starting value.
		this.elapsed += framePeriod;
		
		if (this.duration < this.elapsed)
		{
			this.elapsed = 0f;
			this.state++;
			this.state %= 8;
			
			this.advanceState(origin);
		}

	}
}
