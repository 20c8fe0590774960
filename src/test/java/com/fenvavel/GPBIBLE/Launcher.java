package com.fenvavel.GPBIBLE;

import java.util.function.BooleanSupplier;

import java.time.Duration;

import org.robolectric.android.controller.ActivityController;

import com.fenvavel.GPBIBLE.GPBRT.Login;

import android.widget.EditText;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Starts the app as its launcher does, for the tests and for launch/AppMain. */
public class Launcher {

    /**
     * A freshly installed app on a device with freeMb of free space (Robolectric's StatFs has none by
     * default): an empty app folder under ANDROID_DATA (a folder of the build) and none of the shared
     * state that a previous test left in CC; the app's servers answer (the stand-in under stubs/server).
     */
    public static void install(long freeMb) {
        if (System.getenv("ANDROID_DATA") == null) throw new IllegalStateException("ANDROID_DATA is not set");
        standin.AppServer.start();
        // a new process each test: WorkManager's one instance still holds the previous test's app
        // (Robolectric leaves the application's process name unset, which WorkManager compares with its own)
        androidx.work.Configuration config = new androidx.work.Configuration.Builder().setDefaultProcessName(RuntimeEnvironment.getApplication().getPackageName()).build();
        androidx.work.impl.WorkManagerImpl.setDelegate(new androidx.work.impl.WorkManagerImpl(RuntimeEnvironment.getApplication(), config,
                new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(config.getTaskExecutor())));
        // Retrofit hands its callbacks to the main thread only on the device's VM (Dalvik), and Robolectric runs on the JVM
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        File databases = new File(Environment.getDataDirectory(), "data/" + RuntimeEnvironment.getApplication().getPackageName() + "/databases");
        File[] old = databases.listFiles();
        if (old != null) for (File f : old) f.delete();
        databases.mkdirs();
        CC.config_setting = null;
        CC.dbHelper_GPBIBLE = null;
        CC.dbHelper_GPBRT = null;
        CC.dbHelper_GPBRT_13 = null;
        CC.dbHelper_GPBRT_13_forSync = null;
        CC.dbHelper_MyBIBLE = null;
        CC.flag_for_appFinish = false;
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (freeMb * 256), (int) (freeMb * 256), (int) (freeMb * 256));
    }

    /** Starts the launcher activity that the manifest names. */
    public static Activity startLauncher() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the activity starts another one (background work included), then starts that one. */
    public static Activity follow(Activity from) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                try {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    return Robolectric.buildActivity(cls, next).setup().visible().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
    }
    /** Runs the main looper (its clock too) while the network and background work run, until done holds. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Logs in on the login screen as a member the server stand-in holds, and waits until its sync closes it. */
    public static void logIn(String id, String pwd) throws InterruptedException {
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
        ((EditText) screen.get().findViewById(R.id.userid_ET)).setText(id);
        ((EditText) screen.get().findViewById(R.id.passwd_ET)).setText(pwd);
        screen.get().checkIdNPw(screen.get().findViewById(R.id.passwd_ET));
        runUntil(screen.get()::isFinishing);
        screen.pause().stop().destroy();
    }

    /** The screen of class cls among those that from started, built and shown. */
    public static <T extends Activity> T started(Activity from, Class<T> cls) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return Robolectric.buildActivity(cls, next).setup().get();
            }
        }
        throw new AssertionError(from.getClass().getSimpleName() + " did not start " + cls.getSimpleName());
    }
    /** Starts the screen that from started, as the system would, and adds it to screens, to be closed after the test. */
    public static Activity next(Activity from, java.util.List<ActivityController<? extends Activity>> screens) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible();
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
