/*
 * Adapts an Android AssetManager to the Resources interface, so each file name is opened as an
 * asset stream of the app package.
 */
package lib.core.engine.gl.android;

import android.content.res.AssetManager;

import app.engine.Resources;

import java.io.IOException;
import java.io.InputStream;

public class AssetLoader implements Resources {
    final AssetManager assets;

    public AssetLoader(AssetManager assets) {
        this.assets = assets;
    }

    @Override
    public InputStream open(String fileName) throws IOException {
        return assets.open(fileName);
    }
}
