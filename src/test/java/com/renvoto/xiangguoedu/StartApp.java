/*
 * Runs the real app start outside the unit suite and leaves a screenshot and a text dump of the
 * last screen it reaches. run builds the launcher activity, then alternates between settling
 * network calls, real sleeps and main looper time. It switches to each explicitly targeted
 * activity that the current one starts. At the end it draws the decor view into a bitmap and walks
 * the view tree for shown texts.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvoto.xiangguoedu.network.Net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (App, then the manifest's launcher activity) against the server
 * in util.Config, lets it run for -Dseconds (default 10) following the activities it starts, then
 * writes target/start/screen.png and the visible texts. Not part of `mvn test`; see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        // Each step moves the main looper by 250 ms, so four steps make one second of app time;
        // the default of 10 seconds gives 40 steps.
        for (int step = 0; step < Long.getLong("seconds", 10) * 4; step++) {
            Net.settle();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Implicit intents without a component are skipped, since start needs a class name.
            if (next != null && next.getComponent() != null) {
                System.out.println("started " + next.getComponent().getShortClassName());
                // Later steps follow the new activity; only activities started by the current one
                // are watched.
                activity = start(next);
            }
        }
        Net.settle();
        View root = activity.getWindow().getDecorView().getRootView();
        // At mdpi one dp is one pixel, so the bitmap takes the root view's pixel size under the
        // 360dp by 640dp qualifier.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter texts = new PrintWriter(new File(dir, "texts.txt"), "UTF-8")) {
            texts.println("screen: " + activity.getClass().getSimpleName());
            visibleTexts(root, texts);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + ", written to " + dir.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void visibleTexts(View view, PrintWriter out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts are written as well; empty
        // texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
