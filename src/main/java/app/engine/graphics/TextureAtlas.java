/*
 * Decodes an image from a Resources stream and uploads it as one OpenGL ES texture. It keeps the
 * pixel size so Sprite can turn pixel rectangles into texture coordinates. Loading runs in the
 * constructor and in reload, so both need a current GL context. SpriteBatch.begin binds the
 * texture through bind.
 */
package app.engine.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import app.engine.Resources;
import app.engine.host.Host;
import app.engine.host.Surface;

import java.io.IOException;
import java.io.InputStream;

public class TextureAtlas {
	final Resources resources;
	final String fileName;
	final boolean mipmapped;
	final int[] textureIds = new int[1];
	int width, height;

	public TextureAtlas(Host host, String fileName){
		// Reads the file from the host's assets, with no surface and no mipmaps.
		this(null, name -> host.getAssets().open(name), fileName, false);
	}

	public TextureAtlas(Surface surface, Resources resources, String fileName, boolean mipmapped){
		this.resources = resources;
		this.fileName = fileName;
		this.mipmapped = mipmapped;
		load();
	}

	void load(){
		Bitmap bitmap;
		// The try-with-resources closes the stream whether or not decoding succeeds.
		try (InputStream in = resources.open(fileName)){
			bitmap = BitmapFactory.decodeStream(in);
		}
		catch (IOException e){
			throw new RuntimeException("cannot read " + fileName, e);
		}
		// decodeStream returns null for data it cannot decode, which is reported here instead of
		// failing later.
		if (bitmap == null)throw new RuntimeException("cannot decode " + fileName);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		GLES11.glGenTextures(1, textureIds, 0);
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[0]);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
		// The mipmap minification filter is chosen only when mipmaps are generated, since it needs
		// the smaller levels.
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, mipmapped ? GLES11.GL_LINEAR_MIPMAP_NEAREST : GLES11.GL_LINEAR);
		// Set before the upload, so the smaller levels are built from the image uploaded next.
		if (mipmapped)GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GLES11.GL_TRUE);
		GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
		// Unbinds so later texture calls do not change this texture by accident.
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, 0);
		// The pixels now live in the texture, so the bitmap's memory is released.
		bitmap.recycle();
	}

	// after a context loss: the old name is dropped and the image uploaded again
	public void reload(){
		GLES11.glDeleteTextures(1, textureIds, 0);
		load();
	}

	void bind(){
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[0]);
	}
}
