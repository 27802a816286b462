/*
 * Picks which of a fixed list of sprites to show for an elapsed time, either looping or stopping
 * on the last frame.
 */
package app.engine.graphics;

public class Animation {
	final Sprite[] frames;
	float frameDuration;

	public Animation(float frameDuration, Sprite... frames){
		this.frameDuration = frameDuration;
		this.frames = frames;
	}

	public void setSpeed(float frameDuration){
		this.frameDuration = frameDuration;
	}

	// mode 0 loops, mode 1 plays once and holds the last frame
	public int getFrameIndex(float stateTime, int mode){
		// The cast truncates toward zero: with frameDuration 0.1 and stateTime 0.25, n is 2.
		int n = (int)(stateTime / frameDuration);
		// floorMod keeps n in range: three frames at n 4 give frame 1, and n -1 gives the last
		// frame.
		if (mode == 0)return Math.floorMod(n, frames.length);
		return Math.max(0, Math.min(n, frames.length - 1));
	}

	public Sprite getFrame(float stateTime, int mode){
		return frames[getFrameIndex(stateTime, mode)];
	}
}
