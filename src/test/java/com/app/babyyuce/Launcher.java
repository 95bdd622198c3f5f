package com.app.babyyuce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.Set;

import server.StubServer;

/**
 * The README's start command (mvn test -Dtest=Launcher): with the stand-in servers of stubs/ up,
 * launches MainActivity in Robolectric as Android launches it and prints what the screen then
 * shows. -Dhosts=FILE swaps the hosts file that the app resolves the sites' names with.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        StubServer stub = new StubServer(Paths.get("stubs/www"));
        try {
            System.out.println(screen(launch()));
        } finally {
            stub.stop();
        }
    }

    static MainActivity launch() throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        MainActivity[] activity = new MainActivity[1];
        // setup runs create, start and resume. Wrapping it lets the threads started there finish
        // before the screen is read.
        idleWhileWorking(() -> activity[0] = Robolectric.buildActivity(MainActivity.class).setup().get());
        return activity[0];
    }

    /**
     * Runs step, then idles the main looper until the threads that it started have ended.
     */
    static void idleWhileWorking(Runnable step) throws InterruptedException {
        // Threads alive before the step are left out, so only those the step started count as
        // work.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        step.run();
        // At most 1000 rounds of 20 ms, about 20 s; after that it stops waiting and does not fail.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            long working = Thread.getAllStackTraces().keySet().stream()
                    .filter(thread -> !before.contains(thread) && !thread.isDaemon()).count();
            if (working == 0) {
                break;
            }
            Thread.sleep(20);
        }
        // Runs whatever the last thread posted to the main looper just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The address loaded in the WebView, then the texts of each shown dialog.
     */
    static String screen(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.web_view);
        StringBuilder screen = new StringBuilder("loaded: " + shadowOf(webView).getLastLoadedUrl());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            screen.append("\ndialog:");
            texts(dialog.getWindow().getDecorView(), screen);
        }
        return screen.toString();
    }

    private static void texts(View view, StringBuilder screen) {
        // Only shown, non-empty texts are printed, in depth-first view order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            screen.append(' ').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
