package app.game.engine;

/**
 * Size of the scene the entities move in, in scene units (GameScene sets Scene.sceneWidth/sceneHeight to the same).
 */
public final class Screen
{
	public static final float WIDTH = 1836f;
	public static final float HEIGHT = 1152f;
	
	/** Height where falling gifts appear and where a thrown gift is taken back. */
	public static final float GROUND_Y = HEIGHT;
	
	private Screen ()
	{
	}
}
