package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for HttpProxyCacheServer of AndroidVideoCache (com.danikula:videocache), which Maven
 * Central does not serve. A video already in the cache folder is handed out as a file:// URL.
 * Any other video gets a URL on a small HTTP server on 127.0.0.1; its first request downloads the
 * original once into the cache folder, and the file is then served from there (byte ranges
 * included). The folder is kept within maxCacheSize by deleting the least recently used files; a
 * video larger than that is served once and not kept.
 */
public class HttpProxyCacheServer {

    private static final String DOWNLOAD_SUFFIX = ".download";

    private final File cacheDir;
    private final long maxCacheSize;
    private final Map<String, Object> locks = new HashMap<>();
    private ExecutorService executor;
    private ServerSocket serverSocket;

    private HttpProxyCacheServer(Builder builder) {
        this.cacheDir = new File(builder.context.getCacheDir(), "video-cache");
        this.maxCacheSize = builder.maxCacheSize;
    }

    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        try {
            int port = startServer();
            return "http://127.0.0.1:" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            // Without a local server the video still plays from its own address, only uncached.
            return url;
        }
    }

    /**
     * The server starts only on the first uncached URL, unlike the library, which opens its socket
     * when it is built. This stub has no shutdown, so the socket stays open.
     */
    private synchronized int startServer() throws IOException {
        if (serverSocket == null) {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "video-cache");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            final ServerSocket server = serverSocket;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    while (!server.isClosed()) {
                        try {
                            final Socket socket = server.accept();
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    serve(socket);
                                }
                            });
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            });
        }
        return serverSocket.getLocalPort();
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String[] request = readLine(in).split(" ");
            long rangeStart = -1;
            long rangeEnd = -1;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                String lower = header.toLowerCase(Locale.US);
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String[] range = lower.substring(lower.indexOf("bytes=") + 6).trim().split("-", -1);
                    rangeStart = range[0].isEmpty() ? -1 : Long.parseLong(range[0].trim());
                    rangeEnd = range.length < 2 || range[1].trim().isEmpty() ? -1 : Long.parseLong(range[1].trim());
                }
            }
            if (request.length < 2 || request[1].length() < 2) {
                writeHead(out, "400 Bad Request", null, 0);
                return;
            }
            String url = URLDecoder.decode(request[1].substring(1), "UTF-8");
            File file;
            try {
                // The whole download finishes before any byte reaches the player, unlike
                // AndroidVideoCache, which streams bytes to the player while caching them.
                file = fetch(url);
            } catch (IOException e) {
                writeHead(out, "502 Bad Gateway", null, 0);
                return;
            }
            try {
                long length = file.length();
                boolean partial = rangeStart >= 0 || rangeEnd >= 0;
                long start = rangeStart >= 0 ? rangeStart : rangeEnd >= 0 ? Math.max(0, length - rangeEnd) : 0;
                long end = rangeStart >= 0 && rangeEnd >= 0 && rangeEnd < length ? rangeEnd : length - 1;
                if (partial && start >= length) {
                    writeHead(out, "416 Range Not Satisfiable", "Content-Range: bytes */" + length, 0);
                    return;
                }
                String contentType = URLConnection.guessContentTypeFromName(Uri.parse(url).getLastPathSegment());
                String extra = "Content-Type: " + (contentType == null ? "video/mp4" : contentType)
                        + (partial ? "\r\nContent-Range: bytes " + start + "-" + end + "/" + length : "");
                writeHead(out, partial ? "206 Partial Content" : "200 OK", extra, end - start + 1);
                if ("HEAD".equals(request[0])) {
                    return;
                }
                InputStream fileIn = new FileInputStream(file);
                try {
                    fileIn.skip(start);
                    copy(fileIn, out, end - start + 1);
                } finally {
                    fileIn.close();
                }
            } finally {
                if (file.getName().endsWith(DOWNLOAD_SUFFIX)) {
                    file.delete();
                }
            }
        } catch (IOException | RuntimeException e) {
            // The player sees the connection close and may ask again.
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns the cached file, downloading the original first when it is not cached. A download
     * larger than maxCacheSize is returned under its temporary name and deleted once served.
     */
    private File fetch(String url) throws IOException {
        Object lock;
        synchronized (locks) {
            lock = locks.get(url);
            if (lock == null) {
                lock = new Object();
                locks.put(url, lock);
            }
        }
        synchronized (lock) {
            File file = getCacheFile(url);
            if (file.exists()) {
                file.setLastModified(System.currentTimeMillis());
                return file;
            }
            cacheDir.mkdirs();
            File temp = File.createTempFile(file.getName(), DOWNLOAD_SUFFIX, cacheDir);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    copy(in, out, Long.MAX_VALUE);
                } finally {
                    out.close();
                    in.close();
                }
            } catch (IOException e) {
                temp.delete();
                throw e;
            } finally {
                connection.disconnect();
            }
            if (temp.length() > maxCacheSize || !temp.renameTo(file)) {
                return temp;
            }
            trimCache(file);
            return file;
        }
    }

    /**
     * Deletes the least recently used files, never the one just stored, until the folder fits.
     */
    private void trimCache(File keep) {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= maxCacheSize) {
                break;
            }
            if (!file.equals(keep) && !file.getName().endsWith(DOWNLOAD_SUFFIX)) {
                long length = file.length();
                if (file.delete()) {
                    total -= length;
                }
            }
        }
    }

    /**
     * Names are the bare MD5 hex of the URL, whereas the library's default name generator also
     * appends the URL's file extension.
     */
    private File getCacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return new File(cacheDir, name.toString());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeHead(OutputStream out, String status, String extra, long contentLength) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\n"
                + (extra == null ? "" : extra + "\r\n")
                + "Accept-Ranges: bytes\r\n"
                + "Content-Length: " + contentLength + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes("ISO-8859-1"));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while (count > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, count))) != -1) {
            out.write(buffer, 0, read);
            count -= read;
        }
        out.flush();
    }

    /**
     * Only maxCacheSize can be set, whereas the library's builder also takes a cache folder, a
     * file count limit and a name generator.
     */
    public static class Builder {

        private final Context context;
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }

        public Builder maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
