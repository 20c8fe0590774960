package com.fenvavel.GPBIBLE;

import static com.fenvavel.GPBIBLE.Launcher.idle;
import static com.fenvavel.GPBIBLE.Launcher.runUntil;
import static com.fenvavel.GPBIBLE.Launcher.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenvavel.GPBIBLE.ETC.ApplicationClass;
import com.fenvavel.GPBIBLE.ETC.MusicWidgetProvider;
import com.fenvavel.GPBIBLE.MODAL.ModalDownAudio;
import com.fenvavel.GPBIBLE.MODAL.StoreWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * J25-J27, J29: chapter audio. The audio files come from the server stand-in (placeholders of
 * 1000 + unit_code bytes); Robolectric's MediaPlayer plays what the test registers for a path, as
 * the device's player would play the file.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    static final int CHAPTER_MS = 60_000;

    ApplicationClass app;
    Activity main;
    final List<ServiceController<?>> services = new ArrayList<>();
    final List<Activity> screens = new ArrayList<>();

    @Before
    public void start() throws Exception {
        Launcher.install(1024);
        main = Launcher.follow(Launcher.startLauncher());
        screens.add(main);
        app = (ApplicationClass) RuntimeEnvironment.getApplication();
        for (int jang = 1; jang <= 7; jang++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(localFile(jang).getPath()), new ShadowMediaPlayer.MediaInfo(CHAPTER_MS, 0));
        }
    }

    @After
    public void stop() {
        for (ServiceController<?> s : services) s.destroy();
        for (Activity a : screens) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
    }

    /** J25/J26: with no audio licence the player answers with the trial notice; the widget asks for a login. */
    @Test
    public void noLicenceGetsTrialNotice() throws Exception {
        main.findViewById(R.id.playBt).performClick();
        ServiceController<ServiceBiblePlayer> player = startedService(ServiceBiblePlayer.class);
        idle(600);
        // the notice closes the player: the widget's receiver stops the service, and the system ends it
        assertEquals(ServiceBiblePlayer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        services.remove(player.destroy());
        idle(0);

        TextView holder = main.findViewById(R.id.holderVw);
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertEquals(GpBibleMain.HOLDER_MESSAGES[4], holder.getText().toString());
        assertFalse(localFile(1).exists());
        holder.performClick();
        assertEquals(StoreWeb.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        View widget = shadowOf(awm).getViewFor(shadowOf(awm).createWidget(MusicWidgetProvider.class, R.layout.audio_widget_layout));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.layout_guidance).getVisibility());
        assertEquals("로그인 바로가기", ((TextView) widget.findViewById(R.id.btn_guidance)).getText().toString());
    }

    /** J26: a placed widget that asked for a login shows the store guidance once the user has logged in and comes back. */
    @Test
    public void widgetFollowsLogin() throws Exception {
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        int id = shadowOf(awm).createWidget(MusicWidgetProvider.class, R.layout.audio_widget_layout);
        assertEquals("로그인 바로가기", ((TextView) shadowOf(awm).getViewFor(id).findViewById(R.id.btn_guidance)).getText().toString());

        Launcher.logIn("demo", "demo1234");
        Robolectric.buildActivity(GpBibleMain.class).setup();
        idle(0);
        assertEquals("내 역본/음원\n확인하기", ((TextView) shadowOf(awm).getViewFor(id).findViewById(R.id.btn_guidance)).getText().toString());
    }

    /** J25: with the free trial the 듣기 button downloads and plays Genesis 1, then goes on with chapter 2 and records chapter 1. */
    @Test
    public void trialPlaysAndMovesOn() throws Exception {
        ServiceController<ServiceBiblePlayer> player = playGenesis1();

        assertEquals(2001, localFile(1).length());
        Notification n = shadowOf(player.get()).getLastForegroundNotification();
        assertEquals(101, shadowOf(player.get()).getLastForegroundNotificationId());
        assertEquals("android.app.Notification$MediaStyle", n.extras.getString(Notification.EXTRA_TEMPLATE));
        runUntil(() -> localFile(2).length() == 2002);   // the next chapter is fetched while this one plays
        int records = readRecords();

        idle(CHAPTER_MS + 1500);
        assertTrue(app.isNowPlaying());
        assertEquals(2, app._iThisBjang);
        assertEquals("창세기 2장", title(main));
        assertEquals(records + 1, readRecords());
        Cursor c = CC.dbHelper_GPBRT_13.getReadableDatabase().rawQuery("SELECT `unit_r1`, `unit_r2`, `plus_r2` FROM `read_record` ORDER BY `rdr_no` DESC", null);
        assertTrue(c.moveToFirst());
        assertEquals("창 1 1", c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
        c.close();
    }

    /** J26: the widget's play button starts the service on the page's chapter, its next button moves the player and the page on. */
    @Test
    public void widgetPlaysAndMovesChapter() throws Exception {
        takeAudioTrial();
        gotoGenesis1();
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        int id = shadowOf(awm).createWidget(MusicWidgetProvider.class, R.layout.audio_widget_layout);
        View widget = shadowOf(awm).getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.layout_guidance).getVisibility());

        widget.findViewById(R.id.widget_play_pause).performClick();
        idle(0);
        startedService(ServiceBiblePlayer.class);
        runUntil(() -> app.isNowPlaying());
        assertEquals(1, app.preparedBjang);

        shadowOf(awm).getViewFor(id).findViewById(R.id.widget_next).performClick();
        runUntil(() -> app.isNowPlaying() && app.preparedBjang == 2);
        assertEquals(2002, localFile(2).length());
        assertEquals("창세기 2장", title(main));
        assertEquals("창세기 2장", ((TextView) shadowOf(awm).getViewFor(id).findViewById(R.id.tv_jang_info)).getText().toString());
    }

    /** J27: the store page's "DownLoadMP3" opens the download screen; Genesis is downloaded in bulk, size-checked, then deleted. */
    @Test
    public void bulkDownloadAndDelete() throws Exception {
        StoreWeb store = StoreTest.openStore(main).get();
        screens.add(store);
        StoreTest.page(shadowOf(store.webVw_store), "{\"func\": \"DownLoadMP3\", \"ver\": \"ko\"}");
        Intent open = shadowOf(store).getNextStartedActivity();
        assertEquals("ko", open.getStringExtra("_strAudioVer"));
        ModalDownAudio down = Robolectric.buildActivity(ModalDownAudio.class, open).setup().get();
        screens.add(down);
        ListView books = down.findViewById(R.id.index_list);
        runUntil(() -> books.getAdapter().getCount() == 66);

        books.performItemClick(null, 0, 0);
        down.findViewById(R.id.btnDownload).performClick();
        clickLatestDialog("시작");
        runUntil(() -> "다운로드가 완료되었습니다.".equals(latestMessage()));
        for (int jang = 1; jang <= 50; jang++) assertEquals(2000 + jang, localFile(jang).length());
        // the list is scanned again behind a progress dialog before it counts the new files
        runUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        down.findViewById(R.id.btnEditing).performClick();
        books.performItemClick(null, 0, 0);
        down.findViewById(R.id.btnDownload).performClick();
        assertEquals("50개의 파일을 삭제하겠습니까?", latestMessage());
        clickLatestDialog("네");
        for (int jang = 1; jang <= 50; jang++) assertFalse(localFile(jang).exists());
    }

    /** J29: the reading plan's player asks for the trial first; with it, it plays the day's first chapter and goes on with the next page. */
    @Test
    public void readingPlanPlaysTheDay() throws Exception {
        main.findViewById(R.id.menuBt).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        idle(0);
        Activity tong = Robolectric.buildActivity(TongRead.class, shadowOf(main).getNextStartedActivity()).setup().get();
        screens.add(tong);
        assertEquals("창세기 1장 (1/7)", ((TextView) tong.findViewById(R.id.pageTitleTxt)).getText().toString());

        tong.findViewById(R.id.playPauseBt).performClick();
        startedService(ServiceTongPlayer.class);
        idle(600);
        assertEquals("음원 이용권을 확인해 주세요. 무료로 이용할 수 있습니다.", ((TextView) tong.findViewById(R.id.warningTxt)).getText().toString());
        assertFalse(localFile(1).exists());

        takeAudioTrial();
        tong.findViewById(R.id.playPauseBt).performClick();
        runUntil(() -> app.isNowPlaying());
        assertEquals(2001, localFile(1).length());
        assertEquals(View.GONE, tong.findViewById(R.id.warningTxt).getVisibility());

        idle(CHAPTER_MS);
        runUntil(() -> app.isNowPlaying());
        assertEquals("창세기 2장 (2/7)", ((TextView) tong.findViewById(R.id.pageTitleTxt)).getText().toString());
        assertEquals(2002, localFile(2).length());
    }

    /** J25: the loop setting "this chapter" plays the chapter again and does not record it. */
    @Test
    public void chapterLoopRepeatsWithoutRecording() throws Exception {
        CC.config_setting.edit().putInt("setted bg-play-loop-kind", 1).commit();
        playGenesis1();
        int records = readRecords();
        idle(CHAPTER_MS + 1500);

        assertTrue(app.isNowPlaying());
        assertEquals(1, app.preparedBjang);
        assertEquals("창세기 1장", title(main));
        assertEquals(records, readRecords());
    }

    /** J25: once the sleep setting's window since the last play tap has passed, the next chapter is made ready but not played. */
    @Test
    public void sleepWindowEndsAutoNext() throws Exception {
        CC.config_setting.edit().putInt("setted bg-play-sleep-time", 3).commit();    // 30 minutes
        playGenesis1();
        runUntil(() -> localFile(2).length() == 2002);
        CC.config_setting.edit().putLong("bg-play-to value(date)", System.currentTimeMillis() - 3_600_000L).commit();
        idle(CHAPTER_MS + 1500);

        assertEquals(2, app.preparedBjang);
        assertFalse(app.isNowPlaying());
    }

    /** J25: with listening over mobile data switched off, the player on mobile data downloads nothing and says so. */
    @Test
    public void mobileDataOffDownloadsNothing() throws Exception {
        takeAudioTrial();
        CC.config_setting.edit().putBoolean("setted play-3g-lte", false).commit();
        main.findViewById(R.id.playBt).performClick();
        startedService(ServiceBiblePlayer.class);
        idle(600);

        assertEquals(GpBibleMain.HOLDER_MESSAGES[2], ((TextView) main.findViewById(R.id.holderVw)).getText().toString());
        assertFalse(app.isNowPlaying());
        assertFalse(new File(CC.get_mp3_local_file_path(CC.get_audio_file_name_iUcode(19001, "ko"), app)).exists());
    }

    // ---------------------------------------------------------------------------------------

    /** With the trial, the 듣기 button on Genesis 1, until it plays. */
    ServiceController<ServiceBiblePlayer> playGenesis1() throws Exception {
        takeAudioTrial();
        gotoGenesis1();
        main.findViewById(R.id.playBt).performClick();
        ServiceController<ServiceBiblePlayer> player = startedService(ServiceBiblePlayer.class);
        runUntil(() -> app.isNowPlaying());
        return player;
    }

    static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
    }

    static void clickLatestDialog(String button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(button, d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** Logs in as the stand-in's demo member and takes the free trial of the "ko" audio in the store, as its page does. */
    void takeAudioTrial() throws Exception {
        Launcher.logIn("demo", "demo1234");
        ActivityController<StoreWeb> store = StoreTest.openStore(main);
        screens.add(store.get());
        ShadowWebView web = shadowOf(store.get().webVw_store);
        StoreTest.loadGoods(web);
        StoreTest.takeTrial(web, "A_ko");
        assertEquals(5, CC.isAudioAvailable("ko"));
    }

    /** The page starts at Psalms 1: the book chooser to Genesis 1. */
    void gotoGenesis1() {
        main.findViewById(R.id.titleLbl).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(0);
    }

    /** Rows in BRT13 read_record (the demo member's earlier rows come with the login's sync). */
    static int readRecords() {
        Cursor c = CC.dbHelper_GPBRT_13.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM `read_record`", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    File localFile(int jang) {
        return new File(CC.get_mp3_local_file_path(CC.get_audio_file_name_iUcode(1000 + jang, "ko"), app));
    }

    /** The service the app asked the system to start, created and started as the system does. */
    <T extends Service> ServiceController<T> startedService(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ServiceController<T> s = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        services.add(s);
        return s;
    }
}
