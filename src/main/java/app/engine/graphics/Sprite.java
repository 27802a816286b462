package app.engine.graphics;

// a region of the atlas in pixels (origin top-left), kept as texture coordinates
public class Sprite {
	final float u1, v1, u2, v2;

	public Sprite(TextureAtlas atlas, float x, float y, float width, float height){
		u1 = x / atlas.width;
		v1 = y / atlas.height;
		u2 = (x + width) / atlas.width;
		v2 = (y + height) / atlas.height;
	}
}
