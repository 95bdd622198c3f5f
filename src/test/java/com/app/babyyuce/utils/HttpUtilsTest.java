/*
 * Calls HttpUtils.get against a StubServer serving stubs/www and checks its three outcomes: the
 * body on success, the HTTP code for a missing file, and the exception when nothing listens.
 */
package com.app.babyyuce.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    @Test
    public void getGivesBodyHttpCodeOrException() throws Exception {
        Path www = Paths.get("stubs/www");
        // Naming site-e as down leaves its address without a listener, so connecting there is
        // refused.
        StubServer stub = new StubServer(www, "h5b.site-e.example");
        try {
            HttpUtils.HttpGetResponse found = HttpUtils.get("https://www.update-server.example/version/baobaoyuce.json");
            assertTrue(found.success);
            // The file is trimmed first, so content must match it without surrounding whitespace.
            assertEquals(Files.readString(www.resolve("version/baobaoyuce.json")).trim(), found.content);

            HttpUtils.HttpGetResponse missing = HttpUtils.get("https://www.update-server.example/version/none.json");
            assertFalse(missing.success);
            assertEquals(404, missing.httpCode);

            HttpUtils.HttpGetResponse down = HttpUtils.get("https://h5b.site-e.example");
            assertFalse(down.success);
            assertTrue(down.exception instanceof ConnectException);
        } finally {
            // Stopping in finally frees port 443 even when an assertion fails.
            stub.stop();
        }
    }
}
