package app.game.entities;

import app.game.engine.Screen;
import app.engine.graphics.Sprite;
import java.util.Random;

/**
 * Firefly particle placed at a random spot whose brightness fades in and out over time.
 */
public class Firefly extends Particle2
{
	float amplitude, bob, date;
	
	public Firefly (float x, float y, float w, float h, Sprite[] tile, Random seed)
	{
		super(x, y, w, h, 0f, 0f, 1f, 1f, 0, 0, 0, tile, seed);
		
		this.amplitude = 0f;
		this.bob = 0f;
		this.date = 0f;
		
		this.position.x = seed.nextFloat() * Screen.WIDTH * 1.15f;
		this.position.x -= Screen.WIDTH * 0.075f;
		
		this.position.y = seed.nextFloat() * Screen.HEIGHT * 0.85f;
		this.position.y += Screen.HEIGHT * 0.2f;
		
		float rand = seed.nextFloat();
		float speed = 8.f * ((seed.nextFloat() * 0.5f) + 1f);

		this.frameIndex = 2;
		
		if (rand < 0.1f)
		{
			this.frameIndex = 0;
			speed = (24.f * (1.f - seed.nextFloat() * 0.25f));
		}
		else if (rand < 0.2f)
		{
			this.frameIndex = 1;
			speed = (16.f * (1.f - seed.nextFloat() * 0.3f));
		}
		
		this.frame = frames[this.frameIndex];
		
		this.velocityY = this.velocityX = speed;
		
		this.amplitude = (0.1f * seed.nextFloat()) + 0.1f;
		this.date = this.bob = 0.5f + 2.7f * seed.nextFloat();
		
		this.date = seed.nextFloat() * (this.bob + 2.f * this.amplitude);
		this.date -= 2.f * this.amplitude;
		
		this.brightness = 1f;
	}
	
	public void bob (float framePeriod)
	{
		this.date -= framePeriod;

		if (this.date < 0f)
		{
			float shifted = this.date + this.amplitude;
			
			if (this.date > -this.amplitude)
			{
				this.brightness = shifted / this.amplitude;
				if (this.brightness < 0f) { this.brightness = 0f; }
			}
			else
			{
				this.brightness = -(shifted) / this.amplitude;
				
				if (this.brightness >= 1f)
				{
					this.brightness = 1f;
					this.date = this.bob;
				}
			}
		}
		
		this.brightness = 0.3f + 0.7f * this.brightness;
	}
}
