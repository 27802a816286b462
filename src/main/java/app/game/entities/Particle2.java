package app.game.entities;

import app.engine.graphics.Sprite;
import java.util.Random;

/**
 * Single particle that carries its own movement and lifetime state.
 */
public class Particle2 extends app.game.engine.sprite.Sprite
{
	public static final float SCALES[] = { 1.0f, 0.65f, 0.4f, 0.3f, 0f };

	Random random;
	
	float scale;
	float opacity;
	
	float speedScale;
	float jitter = 0.5f;
	
	float minLife, maxLife;
	
	public int variant;
	
	public float alpha = 1f;
	
	public float velocityX, velocityY;
	
	float startDelay;
	float spread;
	
	public float brightness;
	public float offset;

	public float life;

	public Sprite[] frames;
	public Sprite frame;
	public int frameIndex;
	
	public Particle2 (float x, float y, float w, float h, float start, float expires, float mn, float mx, int num, int time, int magnitude, Sprite[] tile, Random seed)
	{
		super(x, y, w, h);
		
		this.random = seed;

		this.variant = num;
		
		this.brightness = 1f;
		float sizeScale = SCALES[this.variant];
		
		this.minLife = mn;
		this.maxLife = mx;
		
		this.life = mn + (mx - mn) * this.random.nextFloat();

		this.velocityX = this.size.x * this.life * SCALES[this.variant];
		this.velocityY = this.size.y * this.life * SCALES[this.variant];

		this.startDelay = start;
		
		this.spread = expires;
		
		this.frames = tile;
		
		if (this.frames != null)
		{
			this.frameIndex = (int) (this.frames.length * this.random.nextFloat());
			this.frame = this.frames[this.frameIndex];
		}
		
		this.offset = this.variant == 0 ? 0f : 1.f - (SCALES[this.variant] - SCALES[3]) * 1.5f;
		
		this.scale = 1.f;
		this.opacity = 1.f;
		this.speedScale = 1.f;
	}
}
