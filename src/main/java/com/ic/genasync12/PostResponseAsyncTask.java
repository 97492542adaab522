/*
 * Runs a form POST on a background thread and returns the reply text to a callback on the main
 * thread. The constructor fixes the form fields and the callback, and execute() supplies the URL.
 * doInBackground encodes and writes the body and reads the reply, and onPostExecute passes the
 * string to the delegate.
 */
package com.ic.genasync12;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the given map form-encoded to the URL passed to execute() and hands the reply body to
 * the AsyncResponse on the main thread. A failed request hands on an empty string.
 */
public class PostResponseAsyncTask extends AsyncTask<String, Void, String> {

    private static final String LOG = PostResponseAsyncTask.class.getSimpleName();

    private Context context;
    private HashMap<String, String> postData;
    private AsyncResponse delegate;

    public PostResponseAsyncTask(Context context, HashMap<String, String> postData, AsyncResponse delegate) {
        this.context = context;
        this.postData = postData;
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only urls[0] is used; with none, no connection is opened.
        if (urls == null || urls.length == 0 || urls[0] == null) {
            return "";
        }
        HttpURLConnection conn = null;
        try {
            byte[] body = encode(postData).getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length mode sends a Content-Length header and requires exactly body.length
            // bytes to be written.
            conn.setFixedLengthStreamingMode(body.length);

            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.flush();
            os.close();

            int code = conn.getResponseCode();
            // getInputStream throws for 4xx and 5xx codes, so the error stream is read instead and
            // the server's error body is passed on; a null stream gives an empty reply.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return "";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            boolean first = true;
            // readLine drops line endings, so lines are rejoined with '\n' and no trailing
            // newline: lines 'a' and 'b' come back as 'a\nb'.
            while ((line = reader.readLine()) != null) {
                if (!first) {
                    sb.append('\n');
                }
                sb.append(line);
                first = false;
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            Log.e(LOG, "request failed: " + urls[0], e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (delegate != null) {
            // A null result is passed on as empty, so callbacks may call string methods on it
            // directly.
            delegate.processFinish(result == null ? "" : result);
        }
    }

    /**
     * Joins key=value pairs with '&', each side URL-encoded as UTF-8 with spaces as '+', and null
     * keys or values become empty. Order follows HashMap iteration, so {txtIdBerita=7,
     * txtStatus=publish} gives txtIdBerita=7&txtStatus=publish or the reverse.
     */
    private static String encode(HashMap<String, String> data) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (data == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String key = entry.getKey() == null ? "" : String.valueOf(entry.getKey());
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            sb.append(URLEncoder.encode(key, "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }
}
