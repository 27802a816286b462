package app.game.entities;

import app.Screen;
import app.core.Entity;
import app.geometry.Vector2;

/**
 * Sprite that picks its frame by kind and follows a scroll offset.
 */
public class Tile extends Entity
{
	Vector2 position;
	public float offset;
	public float scale;
	
	public int kind;
	
	float baseWidth;
	float baseHeight;
	
	private Player sprite;

	public Tile (float x, float y, float w, float h, float dx, float dy, Player player)
	{
		super(x, y, w, h);
		this.location.set(x, y);

		this.position = new Vector2(x, y);
		this.motion.set(0f, 0f);
		
		this.offset = dy;
		this.kind = 0;
		
		this.sprite = player;
		this.updateFrame();
		
		this.scale = 1.f;
		
		this.baseWidth = w;
		this.baseHeight = h;
		
		float baseWidth = Screen.WIDTH;
	}
	
	public void updateFrame ()
	{
		if (this.kind == 0)
		{
			sprite.setState(94, 63, 64, 32);
		}
		else
		{
			sprite.setState(82, 20, 88, 88);
		}
	}
	
	public void rescale (float scale)
	{
		float depth = this.location.x - Screen.WIDTH;
		depth /= this.scale;
		
		this.scale = scale;
		this.location.x = Screen.WIDTH + this.scale * depth;
		
		this.size.x = this.baseWidth * this.scale;
		this.size.y = this.baseHeight * this.scale;
	}

	public void move (float framePeriod, float scrollingY, float scrollingX)
	{
		this.location.copy(this.position);
		this.location.add(scrollingX, scrollingY);
		
		offset += framePeriod;
	}
}
