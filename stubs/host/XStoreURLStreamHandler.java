// Stand-in for the integration server's API, which can't be had here (see README.md).
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The xstore: URL scheme: "xstore:name" opens the file name under the directory in the system
 * property xstore.dir, or under the working directory when it is unset.
 */
public class XStoreURLStreamHandler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL url) {
		return new URLConnection(url) {
			@Override
			public void connect() {
			}

			@Override
			public InputStream getInputStream() throws IOException {
				return new FileInputStream(new File(System.getProperty("xstore.dir", "."), url.getPath()));
			}
		};
	}

}
