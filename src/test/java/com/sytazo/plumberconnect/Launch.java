package com.sytazo.plumberconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The program's start: runs the launcher activity that the manifest names, as Android would (the
 * application class first), lets the splash run out, writes a PNG of the screen under target/ and
 * prints its path and the texts on screen. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        File png = new File("target/start-screen.png");
        screenshot(activity, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        System.out.println("Texts on screen: " + textsOnScreen(activity.getWindow().getDecorView()));
    }

    /**
     * Starts the stand-in servers, then the launcher activity of the manifest, and lets its splash
     * run out.
     */
    static Activity launch() throws Exception {
        // The server comes up before the launcher activity starts, so requests made while it
        // starts have something to answer them.
        TestSupport.startStandInServer();
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is the manifest's launcher entry, so this follows the manifest instead
        // of naming a class. With no launcher entry it is null and getComponent fails.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Runs tasks on the main looper through four seconds of clock, so the splash's delayed
        // step fires. A splash longer than that would still be showing.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return activity;
    }

    static void screenshot(Activity activity, File png) throws Exception {
        screenshot(activity.getWindow().getDecorView(), png);
    }

    static void screenshot(View root, File png) throws Exception {
        // The view must already be laid out: createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ if needed. getParentFile is not null here because the path names a
        // directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static List<String> textsOnScreen(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped, and line breaks become spaces so each text prints as one item.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(textsOnScreen(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
