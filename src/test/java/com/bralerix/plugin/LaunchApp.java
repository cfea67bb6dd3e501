/*
 * Runs as a JUnit test so Robolectric boots the application from the manifest, then resolves the
 * launcher activity the way a device does, through the package manager's launch intent. With
 * keyboard=installed it first installs the keyboard app and refreshes AppManager. It waits for the
 * blurred background, prints the visible views that have app resource ids in tree order, and
 * renders the decor view into a PNG under target.
 */
package com.bralerix.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.plugin.manager.AppManager;
import com.ikeyboard.theme.gold.allah_3d.gravity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (not a test): starts the app as the device does, from the manifest, prints what the
 * launcher screen shows and writes it to target/screen.png.
 * mvn -q test -Dtest=LaunchApp [-Dkeyboard=installed]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if ("installed".equals(System.getProperty("keyboard"))) {
            TestDevice.installKeyboardApp();
            // App.onCreate ran before the keyboard app could be registered: look again.
            AppManager.getInstance().start();
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher entry, so the same code works whichever
        // activity is declared there.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, so the screen is
        // laid out before it is drawn.
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // The background is loaded on other threads; without this wait the picture would lack it.
        TestDevice.waitFor(() -> ((ImageView) activity.findViewById(R.id.iv_bg_blur)).getDrawable() != null);

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + screen.getSimpleName() + ":");
        print(root);
        // Sized from the decor view's laid-out width and height, which are non-zero only after
        // setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("written: target/screen.png");
    }

    private static void print(View view) {
        // A view that is not shown returns here, so its whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Ids above 0x7f000000 belong to the app's own resources, so framework views are walked
        // but not printed.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String text = view instanceof TextView ? ": " + ((TextView) view).getText() : "";
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ")" + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
