/*
 * Supplies the scene to run and the asset manager that files are read from.
 */
package app.engine.host;

import android.content.res.AssetManager;

import app.engine.Scene;

public interface Host {
	Scene createEngine();

	AssetManager getAssets();
}
