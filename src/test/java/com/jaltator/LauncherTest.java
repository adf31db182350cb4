/*
 * Resolves the app's launcher activity from the manifest as the system does, starts it, checks
 * that the login fields are visible, then prints the visible texts and saves a PNG of the window.
 */
package com.jaltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.playerTVPRO.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Starts the launcher as the system would, prints the login form and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherShowsLoginForm() throws Exception {
        // Limiting the query to the package keeps other apps' launchers out of the result.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.playerTVPRO");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Exactly one launcher entry is expected; the class is then loaded by its manifest name,
        // so the test follows whichever activity the manifest marks.
        assertEquals(1, found.size());
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start and resume and makes the window visible, so the decor view has
        // a size for the bitmap below.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();

        assertTrue(activity.findViewById(R.id.username).isShown());
        assertTrue(activity.findViewById(R.id.password).isShown());
        assertTrue(activity.findViewById(R.id.signInButton).isShown());

        View root = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder();
        describe(root, screen);
        System.out.println("Screen of " + launcher.getSimpleName() + ":\n" + screen);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The PNG goes to target/launcher.png relative to the working directory; PNG ignores the
        // quality argument.
        try (FileOutputStream out = new FileOutputStream(new File("target/launcher.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void describe(View view, StringBuilder screen) {
        // isShown also checks ancestors, so a hidden group skips its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            screen.append(view.getClass().getSimpleName()).append(": ")
                    .append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
