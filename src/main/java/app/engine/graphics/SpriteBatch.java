/*
 * Collects tinted, textured quads in a float array and hands them to OpenGL ES 1.1 as one indexed
 * triangle draw per flush. begin binds the atlas and resets the count, draw and drawFlipped append
 * quads through put, and end draws what is left. A quad added while the array is full first draws
 * the earlier ones with the texture still bound. The index buffer is filled once in the
 * constructor and reused by every draw.
 */
package app.engine.graphics;

import android.opengl.GLES11;

import app.engine.host.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

// quads of x,y,r,g,b,a,u,v vertices (BL, BR, TR, TL: counter-clockwise), drawn when full or at end()
public class SpriteBatch {
	/**
	 * Floats per quad: four vertices of eight floats each.
	 */
	static final int QUAD = 32;
	final float[] vertices;
	final FloatBuffer vertexBuffer;
	final ShortBuffer indexBuffer;
	final int capacity;
	int count;

	public SpriteBatch(Surface surface, int capacity){
		this.capacity = capacity;
		vertices = new float[capacity * QUAD];
		vertexBuffer = ByteBuffer.allocateDirect(capacity * QUAD * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Six short indices per quad at two bytes each give capacity * 12 bytes; capacity * 4
		// vertices must fit the unsigned short index range.
		indexBuffer = ByteBuffer.allocateDirect(capacity * 12).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int j = 0; j < capacity * 4; j += 4){
			// Two triangles per quad, 0-1-2 and 2-3-0, share the BL to TR diagonal; the second
			// quad uses 4,5,6 and 6,7,4.
			indexBuffer.put((short)j).put((short)(j + 1)).put((short)(j + 2));
			indexBuffer.put((short)(j + 2)).put((short)(j + 3)).put((short)j);
		}
		// Rewinds so GL reads the indices from the first one.
		indexBuffer.position(0);
	}

	public void begin(TextureAtlas atlas){
		count = 0;
		atlas.bind();
	}

	// (x, y) is the lower-left corner
	public void draw(float x, float y, float w, float h, float r, float g, float b, float a, Sprite sprite){
		put(x, y, w, h, r, g, b, a, sprite.u1, sprite.u2, sprite);
	}

	public void drawFlipped(float x, float y, float w, float h, Sprite sprite, boolean flipped){
		// Swapping the left and right u values mirrors the image horizontally without moving the
		// quad.
		if (flipped)put(x, y, w, h, 1f, 1f, 1f, 1f, sprite.u2, sprite.u1, sprite);
		else put(x, y, w, h, 1f, 1f, 1f, 1f, sprite.u1, sprite.u2, sprite);
	}

	void put(float x, float y, float w, float h, float r, float g, float b, float a, float left, float right, Sprite sprite){
		// A full batch is drawn first, so this quad lands at the start of the emptied array.
		if (count == capacity)flush();
		float[] v = vertices;
		int i = count * QUAD;
		// Bottom vertices take v2 and top ones take v1, because atlas rows grow downward while y
		// grows upward here.
		i = vertex(v, i, x, y, r, g, b, a, left, sprite.v2);
		i = vertex(v, i, x + w, y, r, g, b, a, right, sprite.v2);
		i = vertex(v, i, x + w, y + h, r, g, b, a, right, sprite.v1);
		vertex(v, i, x, y + h, r, g, b, a, left, sprite.v1);
		count++;
	}

	/**
	 * Writes one vertex at i and returns the index where the next vertex starts.
	 */
	static int vertex(float[] v, int i, float x, float y, float r, float g, float b, float a, float u, float t){
		v[i] = x; v[i + 1] = y; v[i + 2] = r; v[i + 3] = g;
		v[i + 4] = b; v[i + 5] = a; v[i + 6] = u; v[i + 7] = t;
		return i + 8;
	}

	public void end(){
		flush();
	}

	void flush(){
		// An empty batch makes no GL calls at all.
		if (count == 0)return;
		vertexBuffer.clear();
		// Copies only the floats of the quads in use.
		vertexBuffer.put(vertices, 0, count * QUAD);
		GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
		GLES11.glEnableClientState(GLES11.GL_COLOR_ARRAY);
		GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
		// Each pointer starts at its float offset inside a vertex (0 position, 2 colour, 6
		// texture) and uses a 32-byte stride, one vertex of eight floats.
		vertexBuffer.position(0);
		GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 32, vertexBuffer);
		vertexBuffer.position(2);
		GLES11.glColorPointer(4, GLES11.GL_FLOAT, 32, vertexBuffer);
		vertexBuffer.position(6);
		GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 32, vertexBuffer);
		// Six indices per quad: three quads draw 18 indices covering vertices 0 to 11.
		GLES11.glDrawElements(GLES11.GL_TRIANGLES, count * 6, GLES11.GL_UNSIGNED_SHORT, indexBuffer);
		count = 0;
	}
}
