/*
 * Holds a particle's size, lifetime, frame and depth data. The constructor draws a random life
 * between minLife and maxLife and a random frame, then derives the draw size and offset from the
 * variant's entry in SCALES.
 */
package app.game.entities;

import app.engine.graphics.Sprite;
import java.util.Random;

/**
 * Single particle that carries its own movement and lifetime state.
 */
public class Particle2 extends app.game.engine.sprite.Sprite
{
	/**
	 * Indexed by variant, so variant must be 0 to 4; index 3 is the reference point for offset.
	 */
	public static final float SCALES[] = { 1.0f, 0.65f, 0.4f, 0.3f, 0f };

	Random random;
	
	float scale;
	float opacity;
	
	float speedScale;
	float jitter = 0.5f;
	
	float minLife, maxLife;
	
	public int variant;
	
	public float alpha = 1f;
	
	public float drawWidth, drawHeight;
	
	float startDelay;
	float spread;
	
	public float brightness;
	public float offset;

	public float life;

	public Sprite[] frames;
	public Sprite frame;
	public int frameIndex;
	
	public Particle2 (float x, float y, float w, float h, float startDelay, float spread, float minLife, float maxLife, int variant, int time, int magnitude, Sprite[] frames, Random random)
	{
		super(x, y, w, h);
		
		this.random = random;

		this.variant = variant;
		
		this.brightness = 1f;
		
		this.minLife = minLife;
		this.maxLife = maxLife;
		
		this.life = minLife + (maxLife - minLife) * this.random.nextFloat();

		// For example, size 10, life 2 and variant 2 give a draw width of 8.
		this.drawWidth = this.size.x * this.life * SCALES[this.variant];
		this.drawHeight = this.size.y * this.life * SCALES[this.variant];

		this.startDelay = startDelay;
		
		this.spread = spread;
		
		this.frames = frames;
		
		if (this.frames != null)
		{
			// nextFloat stays below 1, so the index stays within the array; a non-null empty array
			// throws here.
			this.frameIndex = (int) (this.frames.length * this.random.nextFloat());
			this.frame = this.frames[this.frameIndex];
		}
		
		// Variant 1 gives 0.475, 2 gives 0.85, 3 gives 1 and 4 gives 1.45.
		this.offset = this.variant == 0 ? 0f : 1.f - (SCALES[this.variant] - SCALES[3]) * 1.5f;
		
		this.scale = 1.f;
		this.opacity = 1.f;
		this.speedScale = 1.f;
	}
}
