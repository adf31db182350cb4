package com.jaltator;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves one recorded file over http on localhost, so a player can stream it. A file whose name
 * holds "-encrypted" was written by LiveRecordingService as AES/ECB/NoPadding blocks of the
 * stream, so it is decrypted block by block on the way out. Range requests are answered with 206
 * and Content-Range, so the player can seek.
 */
public class RecordedMovieStreamingServer extends NanoHTTPD {

    private static final int BLOCK_SIZE = 16;

    private File file;
    private byte[] key;

    public RecordedMovieStreamingServer() {
        // Port 0 lets the system pick a free port; getServerUri reads the one in use.
        super("127.0.0.1", 0);
    }

    public void setPlayUrl(URI uri, byte[] key) {
        this.file = new File(uri.getPath());
        this.key = key;
    }

    public Uri getServerUri(Context context) {
        return Uri.parse("http://127.0.0.1:" + getListeningPort() + "/" + Uri.encode(file.getName()));
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (file == null || !file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        boolean encrypted = file.getName().contains("-encrypted");
        // Only whole blocks were encrypted; a trailing partial block cannot be decrypted.
        long fileLength = encrypted ? file.length() - file.length() % BLOCK_SIZE : file.length();
        long start = 0;
        long end = fileLength - 1;

        String range = session.getHeaders().get("range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] bounds = range.substring("bytes=".length()).split(",")[0].trim().split("-", 2);
            try {
                if (bounds[0].isEmpty()) {
                    // "bytes=-n" asks for the last n bytes.
                    start = Math.max(0, fileLength - Long.parseLong(bounds[1]));
                } else {
                    start = Long.parseLong(bounds[0]);
                    if (bounds.length > 1 && !bounds[1].isEmpty()) {
                        end = Math.min(end, Long.parseLong(bounds[1]));
                    }
                }
            } catch (NumberFormatException e) {
                partial = false;
                start = 0;
                end = fileLength - 1;
            }
            if (partial && (start >= fileLength || start > end)) {
                Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                response.addHeader("Content-Range", "bytes */" + fileLength);
                return response;
            }
        }

        try {
            long length = end - start + 1;
            InputStream inputStream = new RecordingInputStream(file, encrypted ? key : null, start, fileLength);
            Response response = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                    getMimeTypeForFile(file.getName()), inputStream, length);
            response.addHeader("Accept-Ranges", "bytes");
            if (partial) {
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLength);
            }
            return response;
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }

    /**
     * Reads a file from a byte offset up to a limit, decrypting it when a key is given. Reading
     * starts at the block holding the offset, and the bytes before the offset are dropped.
     */
    private static class RecordingInputStream extends InputStream {
        private final RandomAccessFile randomAccessFile;
        private final Cipher cipher;
        private final long limit;
        private final byte[] readBuffer = new byte[BLOCK_SIZE * 4096];
        private byte[] buffer = new byte[0];
        private int bufferOffset;
        private int skip;

        RecordingInputStream(File file, byte[] key, long start, long limit) throws IOException, GeneralSecurityException {
            this.limit = limit;
            randomAccessFile = new RandomAccessFile(file, "r");
            long blockStart = start - start % BLOCK_SIZE;
            randomAccessFile.seek(blockStart);
            skip = (int) (start - blockStart);
            if (key != null) {
                cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            } else {
                cipher = null;
            }
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) return 0;
            while (bufferOffset >= buffer.length) {
                int count = (int) Math.min(readBuffer.length, limit - randomAccessFile.getFilePointer());
                if (count <= 0) return -1;
                randomAccessFile.readFully(readBuffer, 0, count);
                byte[] data = cipher != null ? cipher.update(readBuffer, 0, count) : Arrays.copyOf(readBuffer, count);
                buffer = data != null ? data : new byte[0];
                bufferOffset = Math.min(skip, buffer.length);
                skip -= bufferOffset;
            }
            int n = Math.min(len, buffer.length - bufferOffset);
            System.arraycopy(buffer, bufferOffset, b, off, n);
            bufferOffset += n;
            return n;
        }

        @Override
        public void close() throws IOException {
            randomAccessFile.close();
        }
    }
}
