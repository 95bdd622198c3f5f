/*
 * Launches MainActivity under Robolectric through Launcher.launch, with a StubServer answering
 * HTTPS for the hosts' names, then reads the screen, the WebView's settings and clients, and the
 * com.app.babyyuce.data preference file. A test that starts a server keeps it in stub, so stopStub
 * shuts it down afterwards. The tests cover which address loads, how failures land in failed_urls
 * and the working address in url, the WebView callbacks, and the update offer.
 */
package com.app.babyyuce;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Set;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final Path WWW = Paths.get("stubs/www");
    private static final String A = "https://h5.site-a.example";
    private static final String B = "https://h5.site-b.example";
    private static final String C = "https://h5b.site-c.example";
    private StubServer stub;

    /**
     * Runs even after a failed assertion, so port 443 is freed for the next test's StubServer to
     * bind.
     */
    @After
    public void stopStub() {
        if (stub != null) {
            stub.stop();
        }
    }

    private static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.app.babyyuce.data", Context.MODE_PRIVATE);
    }

    private static Set<String> failed() {
        return data().getStringSet("failed_urls", null);
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.web_view);
    }

    @Test
    public void launchSetsUpWebViewAndLoadsFirstAddress() throws Exception {
        stub = new StubServer(WWW);
        MainActivity activity = Launcher.launch();
        assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
        assertTrue(webView(activity).getSettings().getDomStorageEnabled());
        // The newline after A means a dialog follows, the update offer that stubs/www brings.
        assertTrue(Launcher.screen(activity).startsWith("loaded: " + A + "\n"));
    }

    @Test
    public void unreachableAddressIsSkippedAndRemembered() throws Exception {
        // Naming A's host as down leaves its address with no listener, so launch moves on to B,
        // saves it and records only A.
        stub = new StubServer(WWW, "h5.site-a.example");
        assertTrue(Launcher.screen(Launcher.launch()).startsWith("loaded: " + B + "\n"));
        assertEquals(B, data().getString("url", null));
        assertEquals(Set.of(A), failed());
    }

    @Test
    public void reachableSavedAddressIsLoadedFirst() throws Exception {
        // commit writes synchronously, so the saved C is in place before launch reads it, and C
        // then loads ahead of the reachable A.
        data().edit().putString("url", C).commit();
        stub = new StubServer(WWW);
        assertTrue(Launcher.screen(Launcher.launch()).startsWith("loaded: " + C + "\n"));
    }

    @Test
    public void unreachableSavedAddressIsClearedAndNothingReachableShowsDialog() throws Exception {
        data().edit().putString("url", A).commit();
        // With no server all five addresses fail: nothing loads, the stored A is cleared to an
        // empty string, and one dialog with a title, a message and one button shows.
        assertEquals("loaded: null\ndialog: 无法连线 目前无法连线到伺服器，请联络客服处理。 确定",
                Launcher.screen(Launcher.launch()));
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertEquals(Set.of(A, B, C, "https://h5b.site-d.example", "https://h5b.site-e.example"), failed());
        assertEquals("", data().getString("url", null));
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // getUrl answers with the parsed url and every other method with mainFrame, the value
        // isForMainFrame returns.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    @Test
    public void mainFrameErrorRetriesNextAddress() throws Exception {
        stub = new StubServer(WWW);
        MainActivity activity = Launcher.launch();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An ERROR_CONNECT main-frame error on A records A as failed and clears url at once,
        // before any retry runs.
        client.onReceivedError(webView, request(A + "/", true), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
        assertEquals(Set.of(A), failed());
        assertEquals("", data().getString("url", null));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The error page finishes too, and schedules a second retry.
        client.onPageFinished(webView, A + "/");
        // Two more seconds let the scheduled retry run, and waiting for the threads it starts lets
        // its background work end and its load reach the WebView.
        Launcher.idleWhileWorking(() -> shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)));
        assertEquals(B, shadowOf(webView).getLastLoadedUrl());
        client.onPageFinished(webView, B);
        assertEquals(B, data().getString("url", null));
        // A zero next task time means nothing is left queued on the main looper, so no further
        // retry is pending.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void subresourceErrorChangesNothing() throws Exception {
        stub = new StubServer(WWW);
        MainActivity activity = Launcher.launch();
        // A non-main-frame error, even with a null error object, records no failure, keeps url at
        // A and queues nothing.
        shadowOf(webView(activity)).getWebViewClient().onReceivedError(webView(activity), request(A + "/", false), null);
        assertFalse(data().contains("failed_urls"));
        assertEquals(A, data().getString("url", null));
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void progressBarShowsProgressAndHidesAt100() throws Exception {
        // No server is needed: the chrome client's progress calls drive the bar directly, visible
        // with value 40 and gone at 100.
        MainActivity activity = Launcher.launch();
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        chrome.onProgressChanged(webView(activity), 40);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertEquals(40, progressBar.getProgress());
        chrome.onProgressChanged(webView(activity), 100);
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void newerVersionOffersDownload() throws Exception {
        stub = new StubServer(WWW);
        MainActivity activity = Launcher.launch();
        assertEquals("loaded: " + A + "\ndialog: 有最新版本，是否更新 新版本 17.0 残忍拒绝 立即更新",
                Launcher.screen(activity));
        // The positive button starts an ACTION_VIEW intent for the download address; idling first
        // lets the button's posted click handling run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.update-server.example/download/baobaoyuce.apk", intent.getDataString());
    }

    @Test
    public void noOfferForOldVersionOtherResultMissingOrBadFile() throws Exception {
        // Result 0 with versioncode 169, result 3 with versioncode 170, a body that is not JSON,
        // and a missing file answered with 404: none brings a dialog.
        String[] versionFiles = {
                "{\"result\": \"0\", \"versioncode\": \"169\", \"msg\": \"m\", \"downurl\": \"d\"}",
                "{\"result\": \"3\", \"versioncode\": \"170\", \"msg\": \"m\", \"downurl\": \"d\"}",
                "not json",
                null,
        };
        for (String versionFile : versionFiles) {
            // A fresh folder with index.html per case keeps the page at A loading, so only the
            // version file differs.
            Path root = Files.createTempDirectory("www");
            Files.writeString(root.resolve("index.html"), "page");
            if (versionFile != null) {
                Files.writeString(Files.createDirectory(root.resolve("version")).resolve("baobaoyuce.json"), versionFile);
            }
            stub = new StubServer(root);
            assertEquals("loaded: " + A, Launcher.screen(Launcher.launch()));
            // Stopped inside the loop so the next case's server can bind port 443 again.
            stub.stop();
        }
    }
}
