/*
 * Gives the drawing surface's size in pixels and a GL10 handle through makeCurrent.
 */
package app.engine.host;

import javax.microedition.khronos.opengles.GL10;

public interface Surface {
	int getWidth();

	int getHeight();

	GL10 makeCurrent();
}
