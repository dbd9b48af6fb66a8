/*
 * Builds the start screen from a launcher intent, then loops until a wall-clock deadline, idling
 * the looper 200 ms at a time. Whenever the current activity has started another, it prints the
 * one it leaves and moves on. At the end it prints the last screen, and the latest dialog if that
 * is still showing. Printing walks the visible view tree depth-first and writes each TextView's
 * class, text and hint.
 */
package com.galnorel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnorel.activity.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: the README's start command. Robolectric starts StoveApplication from the manifest,
 * then the launcher activity, as Android does; this follows the screens it starts for a while and
 * prints what each one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = app.start(StartupActivity.class, launcher);
        // Long.getLong reads -Dstart.seconds, with 8 as the default, so with no property set the
        // deadline is now + 8 × 1000 ms.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 8) * 1000;
        while (System.currentTimeMillis() < end) {
            app.idle(200);
            // This is null while the current screen has started nothing new.
            Activity next = app.followStarted(screen);
            if (next != null) {
                print(screen);
                screen = next;
            }
        }
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printViews(dialog.getWindow().getDecorView());
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : ""));
        printViews(activity.getWindow().getDecorView());
    }

    private static void printViews(View view) {
        // An invisible or gone view is skipped with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews, so they print here. A TextView is never a
        // ViewGroup, so the two branches do not overlap.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The hint is added only when set; for example, an EditText with empty text and hint
            // "user" prints as "EditText:  (user)".
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + hint);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i));
            }
        }
    }
}
