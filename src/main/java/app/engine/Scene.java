/*
 * Abstract base for a scene drawn on a host Surface, with frame, viewport and lifecycle callbacks
 * left to subclasses.
 */
package app.engine;

import app.engine.host.Surface;

public abstract class Scene {
	/**
	 * These are static, so every scene instance shares one scene size.
	 */
	public static float sceneWidth, sceneHeight;
	protected final Surface host;

	protected Scene(Surface host){
		this.host = host;
	}

	public abstract void update(float deltaTime);

	public abstract void render(float deltaTime, float levelOffset);

	public abstract void applyViewport();

	public abstract void pause();

	public abstract void resume();

	public abstract void dispose();
}
