/*
 * Hosts a full-screen WebView that shows the first reachable address from a fixed, ordered list,
 * and keeps a set of failed addresses in preferences. On creation it passes the version address to
 * UpdateUtils.checkUpdate, builds the view, configures the WebView and calls findAndLoadUrl. That
 * method probes addresses on a worker thread and hands the chosen one to the UI thread. It tries
 * the saved working address first, then list entries not marked failed, then the whole list after
 * clearing the failed set. WebView load errors mark the address failed, set isLoadError and post
 * message 1, whose handler reruns the search three seconds later.
 */
package com.app.babyyuce;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.babyyuce.databinding.ActivityMainBinding;
import com.app.babyyuce.utils.SPUtils;
import com.app.babyyuce.utils.UpdateUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends AppCompatActivity {
    private ActivityMainBinding viewBinding;
    private final String versionFileMainName = "baobaoyuce";
    /**
     * Resolves to the version json path with versionFileMainName substituted for %s.
     */
    private final String versionUrl = String.format("https://www.update-server.example/version/%s.json", versionFileMainName);
    /**
     * Order matters: scans probe entries first to last, so an earlier entry wins whenever it
     * responds.
     */
    private final String[] urlArray = new String[]{
            "https://h5.site-a.example",
            "https://h5.site-b.example",
            "https://h5b.site-c.example",
            "https://h5b.site-d.example",
            "https://h5b.site-e.example",
    };

    /**
     * Fixed-size list view over urlArray, used for contains checks, so only these exact strings,
     * with no trailing slash, are ever saved or marked failed.
     */
    private final List<String> urlList = Arrays.asList(urlArray);
    /**
     * Set on the UI thread by the error callbacks and cleared by the retry handler; a page
     * finishing while it is true queues another retry.
     */
    private boolean isLoadError = false;
    /**
     * Preference namespace for both the failed set and the saved address under the key "url".
     */
    private final String dataKey = "com.app.babyyuce.data";
    private final String failedUrlsKey = "failed_urls";

    /**
     * Only message code 1 is used, as a delayed retry. If isLoadError is still set when it fires,
     * the flag is cleared first so the next successful page finish stops retrying, the current
     * load is stopped and the full search restarts; otherwise any queued retries are dropped.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        /**
         * @param msg A {@link Message Message} object
         * @return True if no further handling is desired
         */
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                if (isLoadError) {
                    isLoadError = false;
                    viewBinding.webView.stopLoading();
                    findAndLoadUrl();
                } else {
                    handler.removeMessages(1);
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before every SPUtils.getInstance call below, including those on the search
        // thread.
        SPUtils.init(this);

        UpdateUtils.checkUpdate(this, versionUrl);

        // Inflated before initWebView and findAndLoadUrl, which both dereference viewBinding.
        viewBinding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(viewBinding.getRoot());

        initWebView();
        findAndLoadUrl();
    }

    /**
     * 获取失败列表（Set<String>）
     */
    private Set<String> getFailedUrls() {
        return SPUtils.getInstance(dataKey).getStringSet(failedUrlsKey);
    }

    /**
     * 将失败的地址写入失败列表
     */
    private void markUrlFailed(String url) {
        // Adds to a fresh copy rather than to the set just read, then writes the whole set back;
        // adding an address already present leaves the set unchanged.
        Set<String> failed = new HashSet<>(getFailedUrls());
        failed.add(url);
        SPUtils.getInstance(dataKey).put(failedUrlsKey, failed);
    }

    /**
     * 清空失败列表
     */
    private void clearAllFailedUrls() {
        SPUtils.getInstance(dataKey).put(failedUrlsKey, new HashSet<String>());
    }

    /**
     * 判断某个 url 是否在失败列表里
     */
    private boolean isUrlFailed(String url) {
        return getFailedUrls().contains(url);
    }


    /**
     * 检查地址是否可以访问（响应码为 2xx 或 3xx）
     */
    private boolean isUrlReachable(String urlStr) {
        // Returns true only for a final response code from 200 to 399; 1xx codes, malformed
        // addresses, timeouts and other IO errors all give false. Connect and read timeouts are
        // 5000 ms each, so one dead address can cost about ten seconds.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setInstanceFollowRedirects(true);
            int responseCode = connection.getResponseCode();
            // The body or error stream is closed before disconnecting; errors while closing are
            // swallowed so they cannot change the result.
            try {
                if (responseCode < 400) {
                    connection.getInputStream().close();
                } else {
                    connection.getErrorStream().close();
                }
            } catch (Exception ignored) {
            }
            return responseCode >= 200 && responseCode < 400;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 扫描整个列表，返回第一个可访问的地址，并将不可访问的地址加入失败列表
     *
     * @param skipFailed 是否跳过失败的网络
     */
    private String scanUrlList(boolean skipFailed) {
        // With skipFailed true, addresses already in the failed set are not probed; each probed
        // address that fails is added to it. Example: if entries one and two are already failed
        // and entry three answers, only entry three is probed and it is returned.
        for (String url : urlList) {
            if (skipFailed && isUrlFailed(url)) continue;
            if (isUrlReachable(url)) {
                return url;
            } else {
                markUrlFailed(url);
            }
        }
        return null;
    }


    private void findAndLoadUrl() {
        // Probing does network IO, which Android forbids on the main thread, so the whole search
        // runs on a new thread and only the WebView calls go back through runOnUiThread.
        new Thread(() -> {
            String target;
            // 1. 本地已保存且未失败的地址
            String savedUrl = SPUtils.getInstance(dataKey).getString("url");
            // An empty saved value means nothing is stored; a saved value that is not in urlList
            // is ignored.
            if (!savedUrl.isEmpty()
                    && urlList.contains(savedUrl)
                    && !isUrlFailed(savedUrl)) {
                if (isUrlReachable(savedUrl)) {
                    runOnUiThread(() -> {
                        viewBinding.webView.loadUrl(savedUrl);
                    });
                    return;
                } else {
                    // 保存的地址不可用，加入失败列表，并清空SP中的url
                    markUrlFailed(savedUrl);
                    // Besides marking it failed, the saved value is cleared so later searches do
                    // not start from it.
                    SPUtils.getInstance(dataKey).put("url", "");
                }
            }
            // 2. 如果本地地址不可用，找新的未失败地址
            target = scanUrlList(true);
            // 3. 如果全都不可用，清空失败列表后重新扫描
            if (target == null) {
                // Every address has failed by now, so the failure history is dropped and each
                // entry is probed again, with failures recorded afresh.
                clearAllFailedUrls();
                target = scanUrlList(false);
            }
            // 4. 如果还不可用，提示用户并终止
            if (target == null) {
                // No retry is scheduled on this path; the dialog ends this search.
                runOnUiThread(this::showContactDialog);
                return;
            }
            // 5. 保存最新可用地址，并加载 WebView
            SPUtils.getInstance(dataKey).put("url", target);
            // target is reassigned above, so the lambda needs this effectively final copy.
            String finalTarget = target;
            runOnUiThread(() -> {
                viewBinding.webView.loadUrl(finalTarget);
            });
        }).start();
    }

    /**
     * Not cancelable, so only the button closes it; the null listener just dismisses it.
     */
    private void showContactDialog() {
        new AlertDialog.Builder(this)
                .setTitle("无法连线")
                .setMessage("目前无法连线到伺服器，请联络客服处理。")
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .show();
    }

    private void initWebView() {
        viewBinding.webView.getSettings().setAllowFileAccess(true);
        viewBinding.webView.getSettings().setJavaScriptEnabled(true);
        viewBinding.webView.getSettings().setAppCacheEnabled(true);
        // Fixed at 100 percent so the page text ignores the system font scale.
        viewBinding.webView.getSettings().setTextZoom(100);
        viewBinding.webView.getSettings().setDomStorageEnabled(true);
        viewBinding.webView.getSettings().setDatabaseEnabled(true);
        viewBinding.webView.getSettings().setUseWideViewPort(true);
        viewBinding.webView.getSettings().setLoadWithOverviewMode(true);
        viewBinding.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        viewBinding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // If an error callback has already set isLoadError, another retry is queued;
                // otherwise pending retries are cancelled and a listed address is saved as the
                // working one.
                if (isLoadError) {
                    // 标记加载失败，3秒后重新加载网页
                    handler.sendEmptyMessageDelayed(1, 3000);//3000毫秒后发送
                } else {
                    // 如果网页成功加载，不需要在进行网页重试机制
                    handler.removeMessages(1);
                    /**
                     * 只保存 ，本地 urlList 网络列表里的网址
                     */
                    if (url != null && urlList.contains(url)) {
                        SPUtils.getInstance(dataKey).put("url", url);
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // One trailing slash is trimmed so that a reported address of a list entry plus
                // "/" matches that entry; a null failing address matches nothing. On this path
                // only listed addresses set isLoadError.
                String key = (failingUrl != null && failingUrl.endsWith("/")) ? failingUrl.substring(0, failingUrl.length() - 1) : failingUrl;
                if (urlList.contains(key)) {
                    isLoadError = true;
                    markUrlFailed(key);
                    SPUtils.getInstance(dataKey).put("url", "");
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 3000);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Subresource errors are ignored. Any main-frame error sets isLoadError and
                // restarts the retry, but only listed addresses are marked failed and cleared from
                // the saved value.
                if (request.isForMainFrame()) {
                    isLoadError = true;
                    String failUrl = request.getUrl().toString();
                    String key = failUrl.endsWith("/") ? failUrl.substring(0, failUrl.length() - 1) : failUrl;
                    if (urlList.contains(key)) {
                        markUrlFailed(key);
                        SPUtils.getInstance(dataKey).put("url", "");
                    }
                    // Replaces any pending retry instead of adding a second one.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 3000);
                }
                super.onReceivedError(view, request, error);
            }
        });
        viewBinding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden only at 100 and shown again by any lower value, such as the
                // start of the next load.
                if (newProgress == 100) {
                    viewBinding.progressBar.setVisibility(View.GONE);
                } else {
                    viewBinding.progressBar.setVisibility(View.VISIBLE);
                    viewBinding.progressBar.setProgress(newProgress);
                }
            }
        });
    }
}
