package com.ixlerel.dev14664.app134629;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/** Fetches a URL into a file over HTTP. */
final class DownloadUtils {

    /** Follows a download; onProgress returns true to stop it. */
    interface Callback {
        int getProgressInterval();

        boolean onProgress(long progressBytes);

        void setTotalBytes(long totalBytes);
    }

    private DownloadUtils() {
    }

    /**
     * Asks for the accepted content type, refuses an HTTP error or a content type in the
     * unacceptable list, and reports progress every interval the callback asks for. A download the
     * callback stops, or whose transfer fails, leaves no file behind.
     */
    static void download(String fromUri, File output, String acceptableContentType,
                         Collection<String> unacceptableContentTypes, Callback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (acceptableContentType != null) {
                connection.setRequestProperty("Accept", acceptableContentType);
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableContentTypes != null) {
                String type = contentType.split(";")[0].trim();
                if (unacceptableContentTypes.contains(type)) {
                    throw new IOException("Unacceptable content type " + type);
                }
            }
            callback.setTotalBytes(connection.getContentLengthLong());
            File parent = output.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            boolean stopped = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(output)) {
                byte[] buffer = new byte[8192];
                long done = 0, nextReport = callback.getProgressInterval();
                for (int n; !stopped && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (done >= nextReport) {
                        stopped = callback.onProgress(done);
                        nextReport = done + callback.getProgressInterval();
                    }
                }
                if (!stopped) {
                    stopped = callback.onProgress(done);
                }
            } catch (IOException e) {
                output.delete();
                throw e;
            }
            if (stopped) {
                output.delete();
            }
        } finally {
            connection.disconnect();
        }
    }
}
