/*
 * Opens a named resource file as a byte stream for the caller to read and close.
 */
package app.engine;

import java.io.IOException;
import java.io.InputStream;

public interface Resources {
	InputStream open(String fileName) throws IOException;
}
