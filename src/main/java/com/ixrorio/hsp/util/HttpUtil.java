/*
 * Sends GET requests with optional headers and returns the status code with the body decoded as
 * UTF-8. An error status still gives a result carrying the error body. A network or stream failure
 * gives null. The connection is disconnected in every case.
 */
package com.ixrorio.hsp.util;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class HttpUtil {

    private static final String TAG = "HttpUtil";
    /**
     * Applied separately to connecting and to reading, fifteen seconds each.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    public enum ResponseType {
        STRING
    }

    public static class HttpResult {
        private final int mStatusCode;
        private final Object mContent;

        HttpResult(int statusCode, Object content) {
            mStatusCode = statusCode;
            mContent = content;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        public Object getContent() {
            return mContent;
        }
    }

    /**
     * Sends a GET with the given headers. Returns the status and the body (unpacked when the
     * server sent gzip), or null when the server can't be reached.
     */
    public static HttpResult queryRESTUrlWithGET(String url, List<NameValuePair> headers, ResponseType type) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (headers != null) {
                for (NameValuePair header : headers) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            int status = connection.getResponseCode();
            // getInputStream throws for status 400 and up, so the error stream is read instead. It
            // can be null when there is no body, which yields an empty string.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // Matched case-insensitively, so "GZIP" works too. Any other encoding is read as raw
            // bytes.
            if (in != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // Copies 4 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new HttpResult(status, body.toString(StandardCharsets.UTF_8.name()));
        } catch (IOException e) {
            Log.e(TAG, "cannot reach " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
