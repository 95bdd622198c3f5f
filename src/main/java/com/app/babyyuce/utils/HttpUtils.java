/*
 * Performs a blocking HTTP GET and returns the outcome as a plain result object instead of
 * throwing. The request sends a user agent built from the OS release and the app id and version,
 * and allows three seconds to connect and three to read. The body is read only on status 200, and
 * every failure is recorded in the returned object.
 */
package com.app.babyyuce.utils;

import android.os.Build;
import android.util.Log;

import com.app.babyyuce.BuildConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /**
     * The defaults describe a request that never got a status: not successful, code -1, empty
     * content and no exception.
     */
    public static class HttpGetResponse {
        public boolean success = false;
        public int httpCode = -1;
        public String content = "";
        public Exception exception = null;
    }

    public static HttpGetResponse get(final String httpAddress){
        HttpGetResponse response = new HttpGetResponse();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(httpAddress);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            String ua = String.format("Android/%s %s.webview/%d", Build.VERSION.RELEASE, BuildConfig.APPLICATION_ID, BuildConfig.VERSION_CODE);
            connection.setRequestProperty("User-Agent", ua);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // An I/O error or timeout here goes to the catch, so httpCode stays -1.
            int http_code = connection.getResponseCode();
            response.httpCode = http_code;
            StringBuilder sb = new StringBuilder();
            if (http_code == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so a multi-line body comes back joined with
                    // no newlines.
                    sb.append(line);
                }
                reader.close();
                response.content = sb.toString();
                response.success = true;
            } else {
                // A non-200 status leaves success false and content empty, but httpCode still
                // holds that status.
                Log.e("httputils", String.format("HTTP GET %s failed code->%d", httpAddress, http_code));
            }
        } catch (Exception e){
            response.exception = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }
}
