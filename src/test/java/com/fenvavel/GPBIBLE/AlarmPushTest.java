/*
 * Robolectric tests that drive the app from its launcher through the setup screens, alarms, push
 * messages, news and card widgets. They check stored settings, scheduled alarms, notifications,
 * database rows and the intents each screen starts. Each test starts from Launcher.install and the
 * main screen it reaches. open and build follow the intent a screen started last and set that
 * activity up, recording it so closeScreens closes it afterwards. inBackground marks the process
 * as cached, so alarms and pushes end as notifications. openNews and newsListOf recover the markup
 * handed to the news page.
 */
package com.fenvavel.GPBIBLE;

import static com.fenvavel.GPBIBLE.Launcher.atobArg;
import static com.fenvavel.GPBIBLE.Launcher.idle;
import static com.fenvavel.GPBIBLE.Launcher.one;
import static com.fenvavel.GPBIBLE.Launcher.post;
import static com.fenvavel.GPBIBLE.Launcher.runUntil;
import static com.fenvavel.GPBIBLE.Launcher.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavel.GPBIBLE.ETC.BReceiverAlarm;
import com.fenvavel.GPBIBLE.ETC.ExampleAppWidgetProviderBig;
import com.fenvavel.GPBIBLE.ETC.ExampleAppWidgetProviderSmall;
import com.fenvavel.GPBIBLE.ETC.GPBIBLE_FirebaseMessagingService;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.fenvavel.GPBIBLE.MODAL.ModalNews;
import com.fenvavel.GPBIBLE.MODAL.ModalNotificationDialog;
import com.fenvavel.GPBIBLE.MODAL.ModalOverAlarm;
import com.fenvavel.GPBIBLE.MODAL.ModalOverBible365;
import com.fenvavel.GPBIBLE.MODAL.ModalOverBible365Edit;
import com.fenvavel.GPBIBLE.MODAL.ModalSetup2021;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** J30, J33-J36: alarms, push messages, news and the verse-card widgets. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushTest {
    /**
     * The screen Launcher.follow reaches from the started launcher; the tests open every menu from
     * it.
     */
    Activity main;
    Context app = RuntimeEnvironment.getApplication();
    /** The screens a test opened, closed after it: their local-broadcast receivers would act in later tests. */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Called before each test, so every test starts from the state Launcher sets up with this
        // argument.
        Launcher.install(1024);
        main = Launcher.follow(Launcher.startLauncher());
    }

    @After
    public void closeScreens() {
        // build inserts each screen at the front, so screens close newest first.
        for (ActivityController<?> screen : screens) screen.close();
    }

    /** J30/J33/J34/J35: a 말씀365 alarm added in its list is stored and armed; fired, it posts a verse and a news row that ModalNews lists. */
    @Test
    public void bible365AlarmFiresIntoNotificationAndNews() throws Exception {
        // Walks setup, the alarm hub and the 말씀365 list by following the intent each screen
        // started.
        main.findViewById(R.id.setupBt).performClick();
        ModalSetup2021 setup = (ModalSetup2021) open(main).get();
        setup.actOpen_AlarmSetup(null);
        ActivityController<? extends Activity> hub = open(setup);
        ((ModalOverAlarm) hub.get()).doActOpen_OverBible365Ctrl(null);
        ModalOverBible365 list = (ModalOverBible365) open(hub.get()).get();
        list.actAdd(null);
        // actAdd starts the editor; the test builds it from that same intent.
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        ModalOverBible365Edit edit = build(ModalOverBible365Edit.class, toEdit).get();
        ((EditText) edit.findViewById(R.id.txtAlarmName)).setText("아침 말씀");
        edit.actSaveSetting(null);
        idle(50);
        // The editor's result is handed back to the list as if the editor had returned.
        shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // The alarm list is stored serialized under "alarm time list"; exactly one entry, named
        // and switched on, is expected.
        ArrayList<HashMap<String, String>> saved = (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(CC.config_setting.getString("alarm time list", null));
        assertEquals(1, saved.size());
        assertEquals("아침 말씀", saved.get(0).get("Name"));
        assertEquals("YES", saved.get(0).get("On"));
        // The armed PendingIntent targets BReceiverAlarm, and in this test the 말씀365 alarm carries
        // aKind 1.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Intent armed = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BReceiverAlarm.class.getName(), armed.getComponent().getClassName());
        assertEquals(1, armed.getIntExtra("aKind", 0));
        // Pausing and resuming the hub makes it count its alarms again, now "1건".
        hub.pause().resume();
        assertEquals("1건", ((TextView) hub.get().findViewById(R.id.tvAlarmSu)).getText().toString());

        // The app is sent to the background first, so firing the alarm posts a notification.
        inBackground();
        alarms().fireAlarm(alarm);
        idle(2000);

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        String title = n.extras.getString(Notification.EXTRA_TITLE), body = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The title is "<alarm name> - <tw_id>". The id is cut out and looked up in today_words,
        // and the body must equal that row's verse text.
        String twId = title.substring("아침 말씀 - ".length());
        Cursor c = CC.dbHelper_GPBIBLE.getReadableDatabase().rawQuery("SELECT `tw_code`, `tw_jeol_s`, `tw_jeol_e` FROM `today_words` WHERE `tw_id`=?", new String[]{twId});
        assertTrue(title, c.moveToFirst());
        assertEquals(CC.getPhrase250_iUcode(c.getInt(0), c.getInt(1), c.getInt(2)), body);
        c.close();
        // An alarm is still scheduled after firing, so the fired alarm did not leave the schedule
        // empty.
        assertNotNull(alarms().peekNextScheduledAlarm());
        // The news row of topic bible365 stores the tw_id in bname.
        assertEquals(twId, one(CC.dbHelper_MyBIBLE, "SELECT `bname` FROM `mynews` WHERE `topic`='bible365'"));

        String listed = newsListOf(openNews());
        // The list handed to the page holds the new verse row next to entries that were already
        // there.
        assertTrue(listed, listed.contains(twId) && listed.contains("<em>말씀</em><br>365") && listed.contains("동기화 서버가 새로워졌습니다"));
    }

    /** J35: a news item tapped opens its detail; 구절 보기 moves the page to the verse, 카드 보기 opens the card. */
    @Test
    public void newsDetailGoesToVerseAndCard() throws Exception {
        // A card for unit 43003, verse 16 to 16, is added straight to the news table.
        CC.insert_NewsList_dicCard(new JSONObject().put("title", "말씀365").put("body", "하나님이 세상을 이처럼 사랑하사").put("bname", "요한복음 3:16")
                .put("topic", "bible365").put("unit_code", 43003).put("jeol_s", 16).put("jeol_e", 16).put("link", ""), app);
        ModalNews news = openNews();
        String no = one(CC.dbHelper_MyBIBLE, "SELECT `no` FROM `mynews` WHERE `topic`='bible365'");
        WebView web = news.findViewById(R.id.newsWebVw);
        // Taking a page tap: a URL ending in "open_news.spc?<no>" goes through the WebViewClient
        // and starts that row's detail screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_res/drawable/open_news.spc?" + no);
        Intent toDetail = shadowOf(news).getNextStartedActivity();
        ModalNotificationDialog detail = build(ModalNotificationDialog.class, toDetail).get();
        assertEquals("말씀365 - 요한복음 3:16", ((TextView) detail.findViewById(R.id.title_1)).getText().toString());

        detail.go_to_card(null);
        Intent toCard = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.fenvavel.GPBIBLE.MODAL.ModalCard", toCard.getComponent().getClassName());
        // The image name is the unit code followed by the first and last verse in three digits
        // each: 43003 + 016 + 016.
        assertEquals("43003016016.jpg", new JSONObject(toCard.getStringExtra("s_card")).getString("imgname"));

        // 구절 보기 moves the main screen to the verse's chapter, which its title then shows.
        detail.go_to_jeol(null);
        idle(100);
        assertEquals("요한복음 3장", title(main));
    }

    /** J34: a push message with task needlogout logs the member out. */
    @Test
    public void needlogoutPushLogsOut() throws Exception {
        // The member must be logged in first, so the push has a session to end.
        Launcher.logIn("demo", "demo1234");
        assertTrue(CC.isLogan());

        GPBIBLE_FirebaseMessagingService service = Robolectric.setupService(GPBIBLE_FirebaseMessagingService.class);
        // Only the task key is set; no title or body is needed for this task.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("task", "needlogout").build());
        idle(100);

        assertFalse(CC.isLogan());
    }

    /** J36: the card widget shows the newest verse card, and its tap opens the card on the reading screen. */
    @Test
    public void cardWidgetShowsNewestCard() throws Exception {
        // An older today's-verse entry goes in first, the newer 말씀365 card after it; the tap's
        // body shows which one the widget took.
        CC.update_NewsList(new JSONArray().put(new JSONObject().put("no", "older").put("topic", "todaybible").put("subject", "오늘의말씀")
                .put("explain", "여호와는 나의 목자시니").put("bname", "시편 23:1").put("unit_code", 19023).put("jeol_s", 1).put("jeol_e", 1)
                .put("open_time", CC.strPreDateTime(60)).put("close_time", CC.strPreDateTime(-60))), app, true);
        CC.insert_NewsList_dicCard(new JSONObject().put("title", "말씀365").put("body", "태초에 말씀이 계시니라").put("bname", "요한복음 1:1")
                .put("unit_code", 43001).put("jeol_s", 1).put("jeol_e", 1), app);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // One widget of each size is created, and the test waits until both show the card image.
        int big = widgets.createWidget(ExampleAppWidgetProviderBig.class, R.layout.example_appwidget);
        int small = widgets.createWidget(ExampleAppWidgetProviderSmall.class, R.layout.appwidget_provider_layout_small);
        runUntil(() -> hasCardImage(widgets.getViewFor(big)) && hasCardImage(widgets.getViewFor(small)));

        widgets.getViewFor(small).findViewById(R.id.wg_cardImgVw).performClick();
        // The tap opens the main screen with the card as JSON in the jsonObject extra.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GpBibleMain.class.getName(), tap.getComponent().getClassName());
        assertEquals("태초에 말씀이 계시니라", new JSONObject(tap.getStringExtra("jsonObject")).getString("body"));
        // Building the main screen from that intent must open the card dialog with the card's
        // title.
        ModalNotificationDialog card = (ModalNotificationDialog) open(build(GpBibleMain.class, tap).get()).get();
        assertEquals("말씀365 - 요한복음 1:1", ((TextView) card.findViewById(R.id.title_1)).getText().toString());
    }

    /** The card image the stand-in's card host serves (800x564) is in the widget. */
    static boolean hasCardImage(View widget) {
        ImageView v = widget.findViewById(R.id.wg_cardImgVw);
        // Only a BitmapDrawable 800 pixels wide counts; any other drawable in the view fails the
        // check.
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 800;
    }

    /** J30: the hub counts the active alarms, switches push topics and, once exact alarms are allowed, arms the alarms exactly. */
    @Test
    public void alarmHubCountsSwitchesTopicsAndAsksForExactAlarms() throws Exception {
        // Two reading-plan alarms, one on and one off; the hub counts only the one that is on, and
        // shows Off for the empty 말씀365 list.
        CC.config_setting.edit().putString("tong read time list", ObjectSerializer.serialize(new ArrayList<>(List.of(
                new HashMap<>(Map.of("Time", "700", "Week", "127", "On", "YES")), new HashMap<>(Map.of("Time", "2100", "Week", "127", "On", "NO")))))).commit();
        main.findViewById(R.id.setupBt).performClick();
        ModalSetup2021 setup = (ModalSetup2021) open(main).get();
        setup.actOpen_AlarmSetup(null);
        ModalOverAlarm hub = (ModalOverAlarm) open(setup).get();
        assertEquals("1건", ((TextView) hub.findViewById(R.id.tvAlarmSuTong)).getText().toString());
        assertEquals("Off", ((TextView) hub.findViewById(R.id.tvAlarmSu)).getText().toString());

        // Each click toggles the booknews topic, so two clicks leave no topics subscribed.
        hub.findViewById(R.id.switch_booknews).performClick();
        assertEquals(List.of("booknews"), CC.get_subscribe_topics());
        hub.findViewById(R.id.switch_booknews).performClick();
        assertEquals(List.of(), CC.get_subscribe_topics());

        // The hub has asked for exact-alarm permission in a dialog; its positive button opens the
        // system settings for a result.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("알람 권한", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        ShadowActivity.IntentForResult toSettings = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, toSettings.intent.getAction());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // With permission granted and the result returned, the hub arms its alarms again as exact
        // alarms.
        shadowOf(hub).receiveResult(toSettings.intent, Activity.RESULT_OK, null);

        List<ShadowAlarmManager.ScheduledAlarm> armed = alarms().getScheduledAlarms();
        // Only the entry that is on is armed, carrying aKind 3 as the reading-plan alarm.
        assertEquals(1, armed.size());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, armed.get(0).getWindowLengthMs());
        assertEquals(3, shadowOf(armed.get(0).operation).getSavedIntent().getIntExtra("aKind", 0));
    }

    /** J34: after a reboot a thanks alarm (with no 말씀365 list) is armed again; fired in the foreground, it pops up on the reading screen and lands in the news. */
    @Test
    public void thanksAlarmAfterRebootPopsUpAndLandsInNews() throws Exception {
        CC.config_setting.edit().putString("mythanks time list", ObjectSerializer.serialize(new ArrayList<>(List.of(
                new HashMap<>(Map.of("Time", "2200", "Week", "127", "On", "YES")))))).commit();
        // The boot broadcast alone re-arms the stored thanks alarm, which carries aKind 2.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle(100);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(2, shadowOf(alarm.operation).getSavedIntent().getIntExtra("aKind", 0));

        // The app stays in the foreground here, so firing shows a popup instead of a notification.
        alarms().fireAlarm(alarm);
        idle(2000);

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(popup).getTitle().toString().startsWith("✍︎ 한줄감사 기록하기"));
        assertEquals("감사 묵상 1: 오늘 감사한 일 한 가지를 적어 보세요.", shadowOf(popup).getMessage().toString());
        // The popup's message is also stored as the explain of the news row with topic thanks.
        assertEquals("감사 묵상 1: 오늘 감사한 일 한 가지를 적어 보세요.", one(CC.dbHelper_MyBIBLE, "SELECT `explain` FROM `mynews` WHERE `topic`='thanks'"));
    }

    /** J34: a push message without a task is shown after its random delay (WorkerShowPushNotification) and opens its verse card. */
    @Test
    public void pushMessageIsShownAfterItsDelay() throws Exception {
        // Backgrounded first, so the delayed push ends as a notification.
        inBackground();
        Robolectric.setupService(GPBIBLE_FirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "오늘의 말씀").addData("body", "하나님이 세상을 이처럼 사랑하사")
                .addData("param", "{\"topic\":\"todaybible\",\"ucode\":43003016016,\"delay\":\"3\"}").build());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until the delayed show posts the notification.
        runUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());

        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        JSONObject card = new JSONObject(open.getStringExtra("jsonObject"));
        assertEquals(43003, card.getInt("unit_code"));
        assertEquals(16, card.getInt("jeol_s"));
        assertEquals("43003016016.jpg", card.getString("imgname"));
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The app leaves the foreground: alarms and pushes become notifications. */
    void inBackground() {
        // A single process for this package, marked as cached.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(p));
    }

    /** 소식 from the main menu, once its sync with the server is in; the page asks for its list as NewsTemplate.html does on load. */
    ModalNews openNews() throws Exception {
        // The third menu item opens the news screen.
        main.findViewById(R.id.menuBt).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ModalNews news = (ModalNews) open(main).get();
        // news_latest_time above 0 shows that the sync with the server has finished.
        runUntil(() -> CC.config_setting.getLong("news_latest_time", 0) > 0);
        WebView web = news.findViewById(R.id.newsWebVw);
        // Sends the page's load request through the JavaScript interface, as the page would on
        // load.
        post(web, "GPBIBLE_News_interface", "{\"func\":\"load_ThisPage\"}");
        idle(700);
        return news;
    }

    /** The markup ModalNews last handed to the page's update_news_list. */
    static String newsListOf(ModalNews news) {
        String js = shadowOf((WebView) news.findViewById(R.id.newsWebVw)).getLastLoadedUrl();
        // The last loaded URL must be the update_news_list call with its argument in atob; atobArg
        // reads that argument back.
        assertTrue(js, js.startsWith("javascript:update_news_list( decodeURIComponent(escape(atob('"));
        return atobArg(js);
    }

    /** The screen that from started last. */
    ActivityController<? extends Activity> open(Activity from) throws Exception {
        // Idling the main looper first records starts that are still pending.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        // The next screen is built from the class named in the started intent.
        return build(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        // setup drives the new screen through its start-up lifecycle before the test uses it.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        // Inserted at the front, so closeScreens closes the newest screen first.
        screens.add(0, screen);
        return screen;
    }
}
