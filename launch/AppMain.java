/*
 * Starts the app under Robolectric from a plain main by running the Launch test through JUnit.
 * Launch calls Launcher.install, starts the launcher activity and follows it to the screen it
 * opens. It then prints that screen's view tree, draws the decor view into a 480x800 bitmap and
 * saves it as target/launcher.png.
 */
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvavel.GPBIBLE.Launcher;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, outside the tests, with the server stand-in (Launcher.install): the launcher
 * activity that the manifest names, then the screen it opens. Prints that screen's view tree and writes target/launcher.png.
 */
public class AppMain {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Launch.class);
        // Each failure's stack trace goes to stderr, and the exit code is 0 only when the run
        // succeeded.
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Launcher.install(1024);
            Activity launcher = Launcher.startLauncher();
            System.out.println("launcher: " + launcher.getClass().getName());
            Activity activity = Launcher.follow(launcher);
            System.out.println("opened: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            dump(root, "");
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            // Measuring with EXACTLY specs and laying out at the bitmap's size makes the tree fill
            // the 480x800 bitmap before it is drawn.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            root.draw(new Canvas(bitmap));
            // FileOutputStream throws when the target folder is missing, so target/ must exist
            // before the run.
            try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote target/launcher.png");
        }

        private static void dump(View v, String indent) {
            // Only views with a positive id and resources get a "#name" suffix.
            String id = v.getId() > 0 && v.getResources() != null ? " #" + safeName(v) : "";
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            System.out.println(indent + v.getClass().getSimpleName() + id + text);
            if (v instanceof ViewGroup) {
                // Walks depth-first, with each level of children indented two more spaces.
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }

        private static String safeName(View v) {
            // getResourceEntryName throws for ids without a resource entry, and the raw number is
            // printed then.
            try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "" + v.getId(); }
        }
    }
}
