/*
 * Places a sprite at an anchor shifted each frame by the caller's scroll offsets, and keeps a base
 * size for rescale. It forwards one of two parameter sets to player.setState according to kind.
 */
package app.game.entities;

import app.game.engine.Screen;
import app.game.engine.sprite.Sprite;
import app.geometry.Vector2;

/**
 * Sprite that picks its frame by kind and follows a scroll offset.
 */
public class Tile extends Sprite
{
	Vector2 anchor;
	public float elapsed;
	public float scale;
	
	public int kind;
	
	float baseWidth;
	float baseHeight;
	
	private Player player;

	public Tile (float x, float y, float w, float h, float dx, float elapsed, Player player)
	{
		super(x, y, w, h);
		this.position.set(x, y);

		this.anchor = new Vector2(x, y);
		this.motion.set(0f, 0f);
		
		this.elapsed = elapsed;
		this.kind = 0;
		
		this.player = player;
		// Runs while kind is still 0, so after changing kind, updateFrame must be called again to
		// send the other set.
		this.updateFrame();
		
		this.scale = 1.f;
		
		this.baseWidth = w;
		this.baseHeight = h;
	}
	
	public void updateFrame ()
	{
		if (this.kind == 0)
		{
			player.setState(94, 63, 64, 32);
		}
		else
		{
			player.setState(82, 20, 88, 88);
		}
	}
	
	public void rescale (float scale)
	{
		// Scales the distance to Screen.WIDTH along with the size, so a tile 40 left of it at
		// scale 1 ends up 20 left at scale 0.5.
		float depth = this.position.x - Screen.WIDTH;
		depth /= this.scale;
		
		this.scale = scale;
		this.position.x = Screen.WIDTH + this.scale * depth;
		
		this.size.x = this.baseWidth * this.scale;
		this.size.y = this.baseHeight * this.scale;
	}

	public void move (float framePeriod, float scrollingY, float scrollingX)
	{
		this.position.copy(this.anchor);
		this.position.add(scrollingX, scrollingY);
		
		elapsed += framePeriod;
	}
}
