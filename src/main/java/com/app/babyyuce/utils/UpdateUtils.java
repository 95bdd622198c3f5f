/*
 * Checks a remote JSON version file and, when it names a newer build, offers to open its download
 * link. checkUpdate fetches the file with HttpUtils.get on a new thread and compares versioncode
 * with the app's own version code. For an offered update it returns to the activity's UI thread to
 * show the dialog from showAlert. Accepting opens downurl with an ACTION_VIEW intent, and every
 * other outcome only logs.
 */
package com.app.babyyuce.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.app.babyyuce.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtils {
    private static void showAlert(Context context, final String msgStr, DialogInterface.OnClickListener listener){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("有最新版本，是否更新");
        dialog.setMessage(msgStr);
        dialog.setPositiveButton("立即更新",listener);
        // With no listener, declining just dismisses the dialog.
        dialog.setNegativeButton("残忍拒绝", null);
        dialog.show();
    }

    /**
     * Returns at once, because Android does not allow network calls on the main thread; the caller
     * gets no result back.
     */
    public static void checkUpdate(final Activity activity, final String versionUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.HttpGetResponse response = HttpUtils.get(versionUrl);
                    if (response.success){
                        try {
                            JSONObject json = new JSONObject(response.content);
                            // A missing versioncode, result or msg throws JSONException, which is
                            // printed and ends the check.
                            String versionStr = json.getString("versioncode");
                            String result = json.getString("result");
                            final String msgStr = json.getString("msg");
                            // A non-numeric versioncode throws NumberFormatException, which the
                            // outer catch logs. For example, with installed version 5 and
                            // versioncode "7", result "1" shows the dialog, while result "3" only
                            // logs msg.
                            int newVersion = Integer.parseInt(versionStr);
                            // only these result codes offer the download dialog; others just log
                            if ("0".equals(result) || "1".equals(result) || "2".equals(result)) {
                                if (BuildConfig.VERSION_CODE < newVersion) {
                                    // downurl is read only when an update is offered.
                                    final String downUrl = json.getString("downurl");
                                    // Dialogs must be shown on the UI thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showAlert(activity, msgStr, (dialog, which) -> {
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(downUrl));
                                                activity.startActivity(intent);
                                            });
                                        }
                                    });
                                } else {
                                    Log.i("update", "已经是最新版本了");
                                }
                            } else {
                                if (BuildConfig.VERSION_CODE < newVersion) {
                                    Log.i("update", msgStr);
                                } else {
                                    Log.i("update", "已经是最新版本了");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String exception = response.exception != null ? response.exception.getMessage() : "unknown";
                        Log.e("update", String.format("get version file error!!!\nhttp_code:%d\nerror:%s\n", response.httpCode, exception));
                    }
                } catch (Exception e){
                    Log.e("update", e.getMessage());
                }
            }
        }).start();
    }
}
