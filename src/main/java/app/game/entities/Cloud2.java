package app.game.entities;

import app.game.engine.Screen;
import app.game.engine.sprite.Sprite;
import app.geometry.Vector2;

/**
 * Sprite anchored at its start position and shifted by an offset each frame.
 */
public class Cloud2 extends Sprite
{
	Vector2 anchor;
	public float distance;
	public float scale;
	
	public Cloud2 (float x, float y, float w, float h, float t)
	{
		super(x, y, w, h);
		
		this.distance = 0f;
		this.position.set(x, y);

		this.anchor = new Vector2(x, y);
		this.motion.set(0f, 0f);
		
		this.distance = t;
		
		this.scale = 1.f;
		
		float baseWidth = Screen.WIDTH;
	}
	
	public void move (float framePeriod, Vector2 wind)
	{
		this.position.copy(this.anchor);
		this.position.addVector(wind);
		
		distance += framePeriod;
	}
}
