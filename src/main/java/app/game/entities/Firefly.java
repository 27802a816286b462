/*
 * Places a firefly at a random spot with one of three frames, a matching size and a staggered
 * timer. twinkle then dims it to 0.3 and back once per timer period.
 */
package app.game.entities;

import app.game.engine.Screen;
import app.engine.graphics.Sprite;
import java.util.Random;

/**
 * Firefly particle placed at a random spot whose brightness fades in and out over time.
 */
public class Firefly extends Particle2
{
	float amplitude, interval, countdown;
	
	public Firefly (float x, float y, float w, float h, Sprite[] frames, Random random)
	{
		super(x, y, w, h, 0f, 0f, 1f, 1f, 0, 0, 0, frames, random);
		
		this.amplitude = 0f;
		this.interval = 0f;
		this.countdown = 0f;
		
		this.position.x = random.nextFloat() * Screen.WIDTH * 1.15f;
		this.position.x -= Screen.WIDTH * 0.075f;
		
		this.position.y = random.nextFloat() * Screen.HEIGHT * 0.85f;
		this.position.y += Screen.HEIGHT * 0.2f;
		
		float rand = random.nextFloat();
		float drawSize = 8.f * ((random.nextFloat() * 0.5f) + 1f);

		// 80% of fireflies use frame 2 at size 8 to 12, 10% use frame 0 at 18 to 24, and 10% use
		// frame 1 at 11.2 to 16. frames needs at least three entries.
		this.frameIndex = 2;
		
		if (rand < 0.1f)
		{
			this.frameIndex = 0;
			drawSize = (24.f * (1.f - random.nextFloat() * 0.25f));
		}
		else if (rand < 0.2f)
		{
			this.frameIndex = 1;
			drawSize = (16.f * (1.f - random.nextFloat() * 0.3f));
		}
		
		this.frame = frames[this.frameIndex];
		
		this.drawHeight = this.drawWidth = drawSize;
		
		this.amplitude = (0.1f * random.nextFloat()) + 0.1f;
		this.countdown = this.interval = 0.5f + 2.7f * random.nextFloat();
		
		// Starts the countdown at a random point in [-2·amplitude, interval), so fireflies begin
		// their dips at different times.
		this.countdown = random.nextFloat() * (this.interval + 2.f * this.amplitude);
		this.countdown -= 2.f * this.amplitude;
		
		this.brightness = 1f;
	}
	
	public void twinkle (float framePeriod)
	{
		this.countdown -= framePeriod;

		if (this.countdown < 0f)
		{
			// Over 2·amplitude seconds of negative countdown, the raw value falls from 1 to 0 and
			// climbs back to 1. The countdown then restarts at interval.
			float shifted = this.countdown + this.amplitude;
			
			if (this.countdown > -this.amplitude)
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
					this.countdown = this.interval;
				}
			}
		}
		
		// Maps the value onto 0.3 to 1. Since 1 maps to itself, brightness holds at 1 between
		// dips.
		this.brightness = 0.3f + 0.7f * this.brightness;
	}
}
