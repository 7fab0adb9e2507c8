/*
 * A readable file source that opens an InputStream on request.
 */
package mobi.galvorix.engine;

import java.io.InputStream;

public interface FileHandle {

  public InputStream read();
}
