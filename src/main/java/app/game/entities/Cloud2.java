package app.game.entities;

import app.Screen;
import app.core.Entity;
import app.geometry.Vector2;

/**
 * Sprite anchored at its start position and shifted by an offset each frame.
 */
public class Cloud2 extends Entity
{
	Vector2 position;
	public float distance;
	public float scale;
	
	public Cloud2 (float x, float y, float w, float h, float t)
	{
		super(x, y, w, h);
		
		this.distance = 0f;
		this.location.set(x, y);

		this.position = new Vector2(x, y);
		this.motion.set(0f, 0f);
		
		this.distance = t;
		
		this.scale = 1.f;
		
		float baseWidth = Screen.WIDTH;
	}
	
	public void move (float framePeriod, Vector2 wind)
	{
		this.location.copy(this.position);
		this.location.addVector(wind);
		
		distance += framePeriod;
	}
}
