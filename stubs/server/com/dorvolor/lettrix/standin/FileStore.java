// Stand-in for the app's web service (README, "The web-service stand-in"): the files it keeps
// (uploads, made PDFs, pictures) and serves back over HTTPS.
package com.dorvolor.lettrix.standin;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Files kept in a temporary folder while the stand-in runs, each at
 * https://api.example/files/&lt;number&gt;/&lt;name&gt;.
 */
public final class FileStore {

    /** The host name in the files' URLs; the stand-in listens on its address. */
    public static final String HOST = "api.example";

    private static Path folder;
    private static int count;

    private FileStore() {
    }

    /** Keeps the bytes under the file name and returns their URL. */
    public static synchronized String save(String fileName, byte[] bytes) throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("stand-in-files");
        }
        String path = (++count) + "/" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.createDirectories(folder.resolve(path).getParent());
        Files.write(folder.resolve(path), bytes);
        return "https://" + HOST + "/files/" + path;
    }

    /** The bytes of a URL (or its path) that {@link #save} returned, or null. */
    public static synchronized byte[] read(String url) throws IOException {
        String path = url.replaceFirst("^(https://[^/]+)?/files/", "");
        if (folder == null || !path.matches("\\d+/[A-Za-z0-9._-]+")) {
            return null;
        }
        Path file = folder.resolve(path);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    static String type(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        return type == null ? "application/octet-stream" : type;
    }
}
