package com.fenvavel.GPBIBLE;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvavel.GPBIBLE.ETC.RxSync2025;
import com.fenvavel.GPBIBLE.GPBRT.Login;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app as its launcher does, for the tests and for launch/AppMain; and the helpers the tests share. */
public class Launcher {

    /**
     * A freshly installed app on a device with freeMb of free space (Robolectric's StatFs has none by
     * default): an empty app folder under ANDROID_DATA (a folder of the build) and none of the shared
     * state that a previous test left in CC; the app's servers answer (the stand-in under stubs/server).
     */
    public static void install(long freeMb) throws InterruptedException {
        if (System.getenv("ANDROID_DATA") == null) throw new IllegalStateException("ANDROID_DATA is not set");
        // work that the previous test's app left running (a sync, a download) uses the CC state reset below: it ends first
        for (int i = 0; i < 400 && Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey() != Thread.currentThread()
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("com.fenvavel."))); i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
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
        return build(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())).setup().get();
    }

    /** The screen that intent names, built as the system would start it (not yet created). */
    static ActivityController<? extends Activity> build(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the activity starts another one (background work included), then starts that one. */
    public static Activity follow(Activity from) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return build(next).setup().visible().get();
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

    /** Runs the main looper with its clock moved on by ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Logs in on the login screen as a member the server stand-in holds, and waits until it has closed and its sync has ended. */
    public static void logIn(String id, String pwd) throws InterruptedException {
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
        fillLogin(screen.get(), id, pwd);
        runUntil(screen.get()::isFinishing);
        screen.pause().stop().destroy();
        runUntil(() -> !CC.DFTBis("doing sync to get all", true));
    }

    /** Types id and pwd into the login screen and sends them, as its password field's done key does. */
    public static void fillLogin(Login screen, String id, String pwd) {
        ((EditText) screen.findViewById(R.id.userid_ET)).setText(id);
        ((EditText) screen.findViewById(R.id.passwd_ET)).setText(pwd);
        screen.checkIdNPw(screen.findViewById(R.id.passwd_ET));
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
        ActivityController<? extends Activity> screen = build(shadowOf(from).getNextStartedActivity()).setup().visible();
        screens.add(screen);
        return screen.get();
    }

    /** The reading screen's title: the book and chapter it shows. */
    public static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.titleLbl)).getText().toString();
    }

    /** The first column of the first row that sql finds in db, or null. */
    public static String one(SQLiteOpenHelper db, String sql, String... args) {
        Cursor c = db.getReadableDatabase().rawQuery(sql, args);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    /** What a page's script posts to the app's bridge of that name (window.<name>.postMessage); then the main looper runs. */
    public static void post(WebView web, String bridge, String json) {
        post(shadowOf(web), bridge, json);
    }

    /** As post(WebView, …), for a page known by its shadow. */
    public static void post(ShadowWebView web, String bridge, String json) {
        Object o = web.getJavascriptInterface(bridge);
        try {
            Method m = o.getClass().getMethod("postMessage", String.class);
            m.setAccessible(true);
            m.invoke(o, json);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error err) throw err;
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text (UTF-8) that js hands to its first atob('…'), or null if it has none. */
    public static String atobArg(String js) {
        Matcher m = Pattern.compile("atob\\('([^']*)'\\)").matcher(js);
        return m.find() ? new String(Base64.decode(m.group(1), Base64.DEFAULT), StandardCharsets.UTF_8) : null;
    }

    /** Another device of the member logs in over HTTP (the stand-in's member login); its reply, with user_n and auth_key. */
    public static JSONObject otherDeviceLogin(String id, String pwd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("https://member.biblesync.example/etc/member/login_for_app_2023.html").openConnection();
        conn.setDoOutput(true);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(("user_id=" + id + "&pwd=" + pwd + "&frm=json").getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Another device's sync of one kind with login's user_n and auth_key: sends row (when not null), gets all the server holds. */
    public static JSONObject otherDeviceSync(JSONObject login, String kind, JSONObject row) throws Exception {
        JSONObject q = new JSONObject().put("user_n", login.getString("user_n")).put("auth_key", login.getString("auth_key"))
                .put("kind", kind).put("since", RxSync2025.START_TIME).put("rows", row == null ? new JSONArray() : new JSONArray().put(row));
        JSONObject r = RxSync2025.post(RxSync2025.SYNC_URL, q);
        assertTrue(r.toString(), r.getBoolean("success"));
        return r;
    }
}
