/*
 * Runs one HTTP request per Task on an AsyncTask and reports back through a listener. onPreExecute
 * calls onStart on the main thread, and doInBackground opens the connection, writes the optional
 * JSON body, reads the reply and stores any failure in the error field. onPostExecute then hands
 * the listener either the reply or that error. The error field is written on the background thread
 * and read later on the main thread, an order that AsyncTask guarantees. A status of 400 or more,
 * or any exception, counts as an error.
 */
package id.go.garledor.berkasku.utils;

import android.os.AsyncTask;

import id.go.garledor.berkasku.Const;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Calls the server's API. The base URL is Const.HOST, unless the system property berkasku.host
 * gives another.
 */
public class HttpConnection {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    /**
     * onStart, then onFinished with the reply or with an error, then onComplete, all on the main
     * thread; onCanceled instead of the last two when the task is cancelled.
     */
    public interface OnTaskFinishListener {
        void onStart();

        void onFinished(String result, Error error);

        void onComplete();

        void onCanceled();
    }

    /**
     * errorCode is the HTTP status (0 when no reply came) and errorMessage the reply's message,
     * or the failure's text.
     */
    public static class Error {
        public final int errorCode;
        public final String errorMessage;

        Error(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }

    public static class Task extends AsyncTask<Void, Void, String> {
        private final String method;
        private final String path;
        private final ContentJson content;
        private final OnTaskFinishListener listener;
        private Error error;

        public Task(String method, String path, OnTaskFinishListener listener) {
            this(method, path, null, listener);
        }

        /**
         * content, when given, is sent as the JSON body.
         */
        public Task(String method, String path, ContentJson content, OnTaskFinishListener listener) {
            this.method = method;
            this.path = path;
            this.content = content;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            listener.onStart();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The system property is read again for each request, so a change takes effect on
                // the next task; path is appended with no separator added.
                HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("berkasku.host", Const.HOST) + path).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (content != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(content.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                // Replies with status 400 and above come on the error stream, which may be null;
                // read turns a null stream into an empty string.
                String reply = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                if (code >= 400) {
                    // Uses the JSON message field when there is one, otherwise the raw body, e.g.
                    // a 404 whose body is plain text gives Error(404, that text).
                    error = new Error(code, new ContentJson(reply).getString("message", reply));
                }
                return reply;
            } catch (Exception e) {
                // Timeouts, refused connections and bad URLs all end up here with code 0 and the
                // exception's toString, which starts with its class name.
                error = new Error(0, e.toString());
                return null;
            }
        }

        private static String read(InputStream in) {
            if (in == null) {
                return "";
            }
            // The \A delimiter matches only at the start of the input, so next returns the whole
            // stream as one token.
            try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() ? scanner.next() : "";
            }
        }

        @Override
        protected void onPostExecute(String reply) {
            listener.onFinished(error == null ? reply : null, error);
            listener.onComplete();
        }

        @Override
        protected void onCancelled() {
            listener.onCanceled();
        }
    }
}
