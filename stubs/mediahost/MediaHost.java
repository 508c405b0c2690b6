// Stand-in for the media host (https://media-host.example/), which cannot be reached here. Once
// installed, the app's own requests to that host are answered from the local folder that the
// system property media.host.dir names: the URL's path is the file's path under that folder. Other
// https addresses still go to Java's own handler. The start and the tests install it.
package mediahost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class MediaHost {

    public static final String HOST = "media-host.example";
    public static final String DIR_PROPERTY = "media.host.dir";

    private MediaHost() {
    }

    /** Serves the host from the given folder; the handler goes in once for the whole JVM. */
    public static synchronized void install(File folder) throws IOException {
        System.setProperty(DIR_PROPERTY, folder.getAbsolutePath());
        if (System.getProperty(HOST) == null) {
            // Made before the factory goes in, so this URL keeps Java's own https handler.
            URL fallback = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler(fallback) : null);
            System.setProperty(HOST, "installed");
        }
    }

    private static final class Handler extends URLStreamHandler {
        private final URL fallback;

        Handler(URL fallback) {
            this.fallback = fallback;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return HOST.equals(url.getHost()) ? new Connection(url) : new URL(fallback, url.toString()).openConnection();
        }
    }

    private static final class Connection extends HttpURLConnection {
        private File file;

        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() {
            if (!connected) {
                file = new File(System.getProperty(DIR_PROPERTY, "."), url.getPath());
                responseCode = file.isFile() ? HTTP_OK : HTTP_NOT_FOUND;
                responseMessage = file.isFile() ? "OK" : "Not Found";
                connected = true;
            }
        }

        @Override
        public int getResponseCode() {
            connect();
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            if (responseCode != HTTP_OK) {
                throw new FileNotFoundException(url.toString());
            }
            return new FileInputStream(file);
        }

        @Override
        public String getHeaderField(String name) {
            connect();
            if (responseCode != HTTP_OK) {
                return null;
            } else if ("Content-Length".equalsIgnoreCase(name)) {
                return String.valueOf(file.length());
            } else if ("Content-Type".equalsIgnoreCase(name)) {
                return guessContentTypeFromName(file.getName());
            }
            return null;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
