/*
 * Starts one activity of the app under Robolectric with native graphics and prints its visible
 * view tree, and can also save a PNG of the window. A static field starts the server and publishes
 * its url as a system property before the test method runs. launch resolves the launcher activity,
 * or takes the one named by launch.activity, builds it, idles the main looper, dumps the view tree
 * and optionally renders it.
 */
package com.android.pwel.pwel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test of the suite (name does not match Surefire's includes): "starts the app".
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.activity=com.x.SomeActivity] [-Dlaunch.png=target/screen.png]
 * Resolves the MAIN/LAUNCHER activity from the manifest (or takes -Dlaunch.activity), starts it under
 * Robolectric and prints the view tree; -Dlaunch.png also renders the window to a PNG (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    // the stand-in server on a free port, the app pointed at it
    private static final com.android.pwel.pwel.server.StubServer SERVER = startServer();

    /**
     * start is passed 0 and the resulting url goes into the pwel.server property. An IOException
     * becomes an IllegalStateException, which fails the class's static initialisation.
     */
    private static com.android.pwel.pwel.server.StubServer startServer() {
        try {
            com.android.pwel.pwel.server.StubServer s = new com.android.pwel.pwel.server.StubServer().start(0);
            System.setProperty("pwel.server", s.url());
            return s;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        // The launcher activity is resolved even when launch.activity names another one, so a
        // manifest without MAIN/LAUNCHER fails in every case.
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(intent, 0);
        if (ri == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        // An absent or empty launch.activity falls back to the resolved launcher. Either way, the
        // intent keeps its MAIN action and LAUNCHER category.
        String name = System.getProperty("launch.activity", "");
        if (name.isEmpty()) name = ri.activityInfo.name;
        intent.setClassName(ctx, name);
        // asSubclass rejects a named class that is not an Activity with ClassCastException.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling runs the posted work so that sizes and texts have settled before the dump.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        sb.append("=== ").append(name).append("  title=\"").append(activity.getTitle())
          .append("\"  screen ").append(root.getWidth()).append('x').append(root.getHeight()).append(" px\n");
        dump(root, 0, sb);
        System.out.print(sb);

        String png = System.getProperty("launch.png");
        if (png != null && !png.isEmpty()) {
            // The bitmap takes the decor view's size, and createBitmap throws if either dimension
            // is zero.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (OutputStream out = new FileOutputStream(png)) {
                // For PNG the quality argument is ignored, because the format is lossless.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== screenshot: " + png);
        }
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        // A view that is not visible is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // An id with no resource entry makes getResourceEntryName throw
            // Resources.NotFoundException, a RuntimeException, so the raw id is printed in hex
            // instead.
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (RuntimeException e) { sb.append(" #0x").append(Integer.toHexString(v.getId())); }
        }
        int[] at = new int[2];
        // The position is absolute on screen, so nested views show where they actually land,
        // followed by their size.
        v.getLocationOnScreen(at);
        sb.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        // Selected views are marked, which shows which tab indicator is current.
        if (v.isSelected()) sb.append(" (selected)");
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are printed depth-first, indented two more spaces per level.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }
}
