/*
 * Stores size, a selected buffer index and an open-frame flag, and makes no GL calls. The
 * constructor goes through resize, so both paths set the size the same way.
 */
package app.engine.graphics.renderer;

// frame and size bookkeeping of the scene's GL surface
public class GlRenderer {
	int width, height;
	int bufferIndex;
	boolean frameOpen;

	public GlRenderer(int width, int height){
		resize(width, height);
	}

	public void resize(int width, int height){
		this.width = width;
		this.height = height;
	}

	public int getWidth(){
		return width;
	}

	public int getHeight(){
		return height;
	}

	public void beginFrame(){
		frameOpen = true;
	}

	public void endFrame(){
		frameOpen = false;
	}

	public void selectBuffer(int index){
		bufferIndex = index;
	}

	/**
	 * Clears the frame flag and buffer choice but keeps the last size.
	 */
	public void reset(){
		frameOpen = false;
		bufferIndex = 0;
	}
}
