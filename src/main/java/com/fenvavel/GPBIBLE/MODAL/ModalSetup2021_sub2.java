/*
 * A settings screen that loads stored preferences into switches and segmented buttons, writes each
 * change back to the shared CC.config_setting preferences, and announces it through
 * LocalBroadcastManager so other screens can refresh. onCreate prepares the shared CC helpers,
 * fills the controls from stored values, and only then attaches the shared switch listener, so
 * filling them does not trigger saves or broadcasts. Segment taps go through actClick_* handlers,
 * which repaint the group with the matching set_* method and then save the chosen index. The
 * cutoff switch, date text and date picker share the cutoff-on and cutoff-date keys and stay in
 * sync through setCutoffSet_on.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.R;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

/**
 * Each control is looked up by id on every use rather than cached, so every method here needs
 * setContentView to have run first.
 */
public class ModalSetup2021_sub2 extends BaseActivity {
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created lazily in onCreate and read again by initColor, which therefore must run after that
     * point.
     */
    AppColorClass appColorClass = null;
    Button[] btn_backcolor = new Button[6];
    private ProgressDialog mDlg;
    /**
     * Built once in initControlsWithSettedValues and reused by actClick_dataPick, which moves it
     * to the stored date before each show.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * One listener serves all nine switches and picks a branch by view id. The six
     * button-visibility cases store the checked state under their own key, commit at once, and
     * post a message on the custom-event-setup channel. The clean-page, bookmark and cutoff cases
     * follow their own rules below.
     */
    CompoundButton.OnCheckedChangeListener setupSwitchChangeListener = (buttonView, isChecked) -> {
        SharedPreferences.Editor editor = CC.config_setting.edit();
        Intent intent = new Intent("custom-event-setup");
        switch(buttonView.getId()) {
            case R.id.switchShowBookmarkBtn:
                editor.putBoolean("setted show-bookmark-button", isChecked);
                editor.commit();
                intent.putExtra("message", "postNotificationChangeShowBookmarkBtn");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            case R.id.switchShowHistoryBtn:
                editor.putBoolean("setted show-history-button", isChecked);
                editor.commit();
                intent.putExtra("message", "postNotificationChangeShowBookClipBtn");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            case R.id.switchShowBookClipBtn:
                editor.putBoolean("setted show-bookclip-button", isChecked);
                editor.commit();
                intent.putExtra("message", "postNotificationChangeShowBookClipBtn");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            case R.id.switchShowOpenGPMTSBtn:
                editor.putBoolean("setted show-open-mythanks-button", isChecked);
                editor.commit();
                intent.putExtra("message", "postNotificationChangeShowOpenGPMTSBtn");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            case R.id.switchShowMiniSetupBtn:
                editor.putBoolean("setted show-open-minisetup-button", isChecked);
                editor.commit();
                intent.putExtra("message", "postNotificationChangeShowOpenGPMTSBtn");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            case R.id.switchShowReopenSideWebBtn:
                editor.putBoolean("setted show-reopen-sideweb-button", isChecked);
                editor.commit();
                intent.putExtra("message", "postNotificationChangeShowOpenGPMTSBtn");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            case R.id.switchCleanPage:
                // The clean-page flag is stored through CC rather than through the editor, so this
                // case never commits the editor.
                CC.set_isCleanPage(isChecked, this);
                if(!isChecked) {
                    // When the clean-page view is switched off, the toast reminds the user which
                    // of the other two hiding settings are still active: notes hidden (value 0)
                    // and bookmarks hidden (stored false). If neither is active, no toast is
                    // shown.
                    int allNoteOpen = CC.DFTInt("setted all-note-open", 1);
                    boolean showBookmark = CC.DFTBis("setted show-bookmark", false);
                    if (allNoteOpen==0 && !showBookmark) {
                        CC.toastCenter(this, "본문만 보기는 해제되었습니다.\n-\n현재 '노트 모두 숨김' 설정 중입니다.\n-\n현재 '북마크 감추기' 설정 중입니다.");
                    } else if (allNoteOpen==0) {
                        CC.toastCenter(this, "본문만 보기는 해제되었습니다.\n-\n현재 '노트 모두 숨김' 설정 중입니다.");
                    } else if (!showBookmark) {
                        CC.toastCenter(this, "본문만 보기는 해제되었습니다.\n-\n현재 '북마크 감추기' 설정 중입니다.");
                    }
                }
                break;
            case R.id.switchShowBookmark:
                // Stored inverted: a checked switch saves false. initControlsWithSettedValues
                // applies the same inversion when it loads the value, so both sides must change
                // together.
                editor.putBoolean("setted show-bookmark", !isChecked);
                editor.commit();
                intent.putExtra("message", "postNotificationChangeShowBookmark");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            // Enabling the cutoff without a date ever chosen would leave the placeholder default
            // as the date. In that case the date is replaced by CC.strTodayDate and stored with
            // the flag.
            case R.id.switchCutoffOn:
                editor.putBoolean("setted cutoff-on", isChecked);
                String cutoffDate = "";
                cutoffDate = CC.DFTStr("setted cutoff-date", "2000-01-01");
                if (isChecked) {
                    if(cutoffDate.equals("2000-01-01")) {
                        cutoffDate = CC.strTodayDate();
                        editor.putString("setted cutoff-date", cutoffDate);
                    }
                }
                // These posts go out before the commit below. LocalBroadcastManager delivers them
                // later through the main-thread handler, so the receivers run after this listener
                // returns, when the commit has already happened.
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent("custom-event-name").putExtra("message", "reload_OverNoteEditCtrl"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent("custom-event-name").putExtra("message", "postNotification_UpdatedBookmarks"));
                // Calls setChecked on the same switch that raised this event, but with its current
                // state. A switch only notifies on a real change, so this does not re-enter the
                // listener; it only updates the date text and how enabled the picker looks.
                setCutoffSet_on(isChecked, cutoffDate);
                editor.commit();
                break;
        }
    };

    /**
     * Shares the custom-event-name channel with the cutoff and date broadcasts this screen sends
     * itself. Those carry other messages, so here they only produce a log line.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            // Closes this screen when the history control reports that it is going to a page.
            if(message.equals("gotoPage_fromOverHistoryCtrl")) { finish(); }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_setup_2021_sub2);
        // The CC preferences and database helpers are static and shared. Each is created only if
        // no earlier screen has already set it up, and the control loading below reads these
        // preferences.
        if(CC.config_setting==null) CC.config_setting = getSharedPreferences("config_setting", Activity.MODE_PRIVATE);
        CC.bibleDBHelperSetting(this);
        if(CC.dbHelper_MyBIBLE==null) CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        if(CC.dbHelper_GPBRT_13==null) CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        if(appColorClass==null) appColorClass = new AppColorClass();
        // initColor later sets the status bar again with a different target value, so the colour
        // shown is the one applied last.
        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-3));
        setStatusBarColor(appColorClass.getColorOfTarget(-3));
        enableOrientationLayoutAdjustment();
        // Must come before set_switchListener. Otherwise each setChecked while loading would run
        // the listener, which would commit the same values again and send broadcasts.
        initControlsWithSettedValues();
        set_switchListener();
        initColor();
        // Registered here and removed in onDestroy. Keep both calls on the same instance so the
        // receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
    private void set_LANDSCAPE_mode(int width) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Widens the outer layout to the given width plus 300 pixels and switches the window to
        // full screen.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((RelativeLayout)findViewById(R.id.layout_outer)).getLayoutParams();
        layoutParams.width = width + 300;
        ((RelativeLayout)findViewById(R.id.layout_outer)).setLayoutParams(layoutParams);
    }
    private void initControlsWithSettedValues() {
        // The defaults passed to CC.DFT* are the values shown when a key was never saved. Both
        // visibility buttons here and most others default to on; the bookmark button defaults to
        // off.
        boolean showBookClipBtn = CC.DFTBis("setted show-bookclip-button", true);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchShowBookClipBtn)).setChecked(showBookClipBtn);

        boolean showHistoryBtn = CC.DFTBis("setted show-history-button", true);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchShowHistoryBtn)).setChecked(showHistoryBtn);

        boolean showBookmarkBtn = CC.DFTBis("setted show-bookmark-button", false);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchShowBookmarkBtn)).setChecked(showBookmarkBtn);

        boolean showMiniSetupBtn = CC.DFTBis("setted show-open-minisetup-button", true);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchShowMiniSetupBtn)).setChecked(showMiniSetupBtn);

        boolean showOpenGPMTSBtn = CC.DFTBis("setted show-open-mythanks-button", true);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchShowOpenGPMTSBtn)).setChecked(showOpenGPMTSBtn);

        boolean showReopenSideWebBtn = CC.DFTBis("setted show-reopen-sideweb-button", true);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchShowReopenSideWebBtn)).setChecked(showReopenSideWebBtn);

        boolean isCleanPage = CC.get_isCleanPage(this);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchCleanPage)).setChecked(isCleanPage);

        int ai = CC.DFTInt("setted all-note-open", 1);
        set_segment_note_spread(ai);

        boolean showBookmark = CC.DFTBis("setted show-bookmark", false);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchShowBookmark)).setChecked(!showBookmark);

        int recomContents = CC.DFTInt("setted show-recom-contents", 0);
        set_segment_recom_contents(recomContents);

        int copyPasteType = CC.DFTInt("setted copy-paste-type", 3);
        set_segment_jeol_type(copyPasteType);

        int copyPasteCharAfterNum = CC.DFTInt("setted copy-paste-char-after-num", 0);
        set_CopyPasteCharAfterNum(copyPasteCharAfterNum);

        int copyCodeLocate = CC.DFTInt("setted copy-code-locate", 1);
        set_segment_jeol_position(copyCodeLocate);

        int copyCodeType = CC.DFTInt("setted copy-code-type", 0);
        set_CopyCodeTypeSet(copyCodeType);

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months start at zero, so 1 is added. %02d pads month and day, so
                // monthOfYear 0 and day 5 become 01 and 05, matching the year-month-day text that
                // actClick_dataPick splits.
                String str_newDay = String.format("%d-%02d-%02d", year, monthOfYear+1, dayOfMonth);
                Log.i("str_newDay", str_newDay);
                // Uses apply rather than commit. The broadcasts below are delivered only after
                // this callback returns, by which time the in-memory preferences already hold the
                // new date.
                CC.config_setting.edit().putString("setted cutoff-date", str_newDay).apply();
                ((TextView)findViewById(R.id.date_txt)).setText(str_newDay);
                LocalBroadcastManager.getInstance(ModalSetup2021_sub2.this).sendBroadcast(
                        new Intent("custom-event-name").putExtra("message", "reload_OverNoteEditCtrl"));
                LocalBroadcastManager.getInstance(ModalSetup2021_sub2.this).sendBroadcast(
                        new Intent("custom-event-name").putExtra("message", "postNotification_UpdatedBookmarks"));
            }
        };
        Calendar cal = Calendar.getInstance();
        // Opens on today's date by default. actClick_dataPick moves it to the stored cutoff date
        // before it is shown.
        datePickerDialog = new DatePickerDialog(
                new ContextThemeWrapper(this, R.style.AlertDialogTheme), dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        Calendar minDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 here is January. The picker's lower bound comes
        // from this Calendar's millisecond time.
        minDate.set(2012, 0, 1);
        datePickerDialog.getDatePicker().setMinDate(minDate.getTime().getTime());

        boolean isCutoff_On = CC.DFTBis("setted cutoff-on", false);
        String iDate = CC.DFTStr("setted cutoff-date", "2000-01-01");
        setCutoffSet_on(isCutoff_On, iDate);
    }
    private void set_switchListener() {
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchShowBookClipBtn)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchShowHistoryBtn)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchShowBookmarkBtn)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchShowMiniSetupBtn)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchShowOpenGPMTSBtn)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchShowReopenSideWebBtn)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchCleanPage)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchShowBookmark)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchCutoffOn)).setOnCheckedChangeListener(setupSwitchChangeListener);
    }
    /**
     * The tapped view's tag must be a numeric string, because Integer.valueOf throws on anything
     * else. The tag is the segment index: 0 to 2 for this group.
     */
    public void actClick_segment_note_spread(View v) {
        int idx = Integer.valueOf((String)v.getTag());
        set_segment_note_spread(idx);

        SharedPreferences.Editor editor = CC.config_setting.edit();
        // The visual state is updated before saving. A value of 0 here is the state the clean-page
        // toast treats as notes hidden.
        editor.putInt("setted all-note-open", idx);
        editor.commit();

        Intent intent;
        intent = new Intent("custom-event-setup");
        intent.putExtra("message", "postNotificationChangeAllNoteOpen");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Each segment's view id and background drawable are built from names and looked up at run
     * time, so the layout and drawables must define every name for 0 to 2. For example, idx 1
     * gives segment 1 segmented_mynote_round_1_on with white text, and segments 0 and 2 the _off
     * drawables with gray text. An index outside 0 to 2 leaves every segment off.
     */
    private void set_segment_note_spread(int idx) {
        int segBgResId, segTextViewId;
        for (int i=0; i<=2; i++) {
            segTextViewId = this.getResources().getIdentifier(String.format("note_spread_btn_%d", i), "id", this.getPackageName());
            segBgResId = this.getResources().getIdentifier(String.format("segmented_mynote_round_%d_%s", i, i==idx?"on":"off"), "drawable", this.getPackageName());
            ((TextView)findViewById(segTextViewId)).setBackgroundResource(segBgResId);
            ((TextView)findViewById(segTextViewId)).setTextColor(i==idx?Color.WHITE:(Color.parseColor("#4C4C4C")));
        }
    }
    public void actClick_segment_recom_contents(View v) {
        int idx = Integer.valueOf((String)v.getTag());
        set_segment_recom_contents(idx);

        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted show-recom-contents", idx);
        editor.commit();

        Intent intent;
        intent = new Intent("custom-event-setup");
        intent.putExtra("message", "postNotificationChangeShowRecomContents");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Same name-based lookup as set_segment_note_spread, using recom_contents_btn_ ids and sharing
     * the three-piece drawables.
     */
    private void set_segment_recom_contents(int idx) {
        int segBgResId, segTextViewId;
        for (int i=0; i<=2; i++) {
            segTextViewId = this.getResources().getIdentifier(String.format("recom_contents_btn_%d", i), "id", this.getPackageName());
            segBgResId = this.getResources().getIdentifier(String.format("segmented_mynote_round_%d_%s", i, i==idx?"on":"off"), "drawable", this.getPackageName());
            ((TextView)findViewById(segTextViewId)).setBackgroundResource(segBgResId);
            ((TextView)findViewById(segTextViewId)).setTextColor(i==idx?Color.WHITE:(Color.parseColor("#4C4C4C")));
        }
    }
    /**
     * Unlike the note and recommendation handlers, the copy-format handlers only save the value
     * and post no broadcast.
     */
    public void actClick_segment_jeol_type(View v) {
        int idx = Integer.valueOf((String)v.getTag());
        set_segment_jeol_type(idx);
        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted copy-paste-type", idx);
        editor.commit();
    }
    /**
     * Four segments use the four-piece drawables. After repainting, the chosen index also controls
     * the copyPasteType group below.
     */
    private void set_segment_jeol_type(int idx) {
        int segBgResId, segTextViewId;
        for (int i=0; i<=3; i++) {
            segTextViewId = this.getResources().getIdentifier(String.format("jeol_type_btn_%d", i), "id", this.getPackageName());
            segBgResId = this.getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s", i, i==idx?"on":"off"), "drawable", this.getPackageName());
            ((TextView)findViewById(segTextViewId)).setBackgroundResource(segBgResId);
            ((TextView)findViewById(segTextViewId)).setTextColor(i==idx?Color.WHITE:(Color.parseColor("#4C4C4C")));
        }
        // For types 0 and 1, the character-after-number options are dimmed to 30% opacity and
        // disable_copyPasteType_btn is made visible. Any other type restores full opacity and
        // hides that button again.
        if (idx==0 || idx==1) {
            ((LinearLayout)findViewById(R.id.layout_copyPasteType)).setAlpha(0.3f);
            ((Button)findViewById(R.id.disable_copyPasteType_btn)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout)findViewById(R.id.layout_copyPasteType)).setAlpha(1.0f);
            ((Button)findViewById(R.id.disable_copyPasteType_btn)).setVisibility(View.GONE);
        }
    }
    public void actClick_CopyPasteCharAfterNum(View v) {
        int idx = Integer.valueOf((String)v.getTag());
        set_CopyPasteCharAfterNum(idx);
        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted copy-paste-char-after-num", idx);
        editor.commit();
    }
    /**
     * Paints the copyPasteType_btn_0 to _3 group that set_segment_jeol_type dims. It runs on load
     * before set_segment_jeol_position, but only after the dimming state has been set.
     */
    private void set_CopyPasteCharAfterNum(int idx) {
        int segBgResId, segTextViewId;
        for (int i=0; i<=3; i++) {
            segTextViewId = this.getResources().getIdentifier(String.format("copyPasteType_btn_%d", i), "id", this.getPackageName());
            segBgResId = this.getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s", i, i==idx?"on":"off"), "drawable", this.getPackageName());
            ((TextView)findViewById(segTextViewId)).setBackgroundResource(segBgResId);
            ((TextView)findViewById(segTextViewId)).setTextColor(i==idx?Color.WHITE:(Color.parseColor("#4C4C4C")));
        }
    }
    public void actClick_segment_jeol_position(View v) {
        int idx = Integer.valueOf((String)v.getTag());
        set_segment_jeol_position(idx);
        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted copy-code-locate", idx);
        editor.commit();
    }
    /**
     * Four-segment group for the copy-code-locate setting. The default of 1 from
     * initControlsWithSettedValues marks the second segment.
     */
    private void set_segment_jeol_position(int idx) {
        int segBgResId, segTextViewId;
        for (int i=0; i<=3; i++) {
            segTextViewId = this.getResources().getIdentifier(String.format("jeol_position_btn_%d", i), "id", this.getPackageName());
            segBgResId = this.getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s", i, i==idx?"on":"off"), "drawable", this.getPackageName());
            ((TextView)findViewById(segTextViewId)).setBackgroundResource(segBgResId);
            ((TextView)findViewById(segTextViewId)).setTextColor(i==idx?Color.WHITE:(Color.parseColor("#4C4C4C")));
        }
    }
    public void actClick_CopyCodeTypeSet(View v) {
        int idx = Integer.valueOf((String)v.getTag());
        set_CopyCodeTypeSet(idx);
        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted copy-code-type", idx);
        editor.commit();
    }
    /**
     * The only five-segment group. Its loop goes up to index 4 and uses the five-piece drawables,
     * so the layout needs CopyCodeTypeSet_btn_0 to _4.
     */
    private void set_CopyCodeTypeSet(int idx) {
        int segBgResId, segTextViewId;
        for (int i=0; i<=4; i++) {
            segTextViewId = this.getResources().getIdentifier(String.format("CopyCodeTypeSet_btn_%d", i), "id", this.getPackageName());
            segBgResId = this.getResources().getIdentifier(String.format("segmented_setup_5pieces_round_%d_%s", i, i==idx?"on":"off"), "drawable", this.getPackageName());
            ((TextView)findViewById(segTextViewId)).setBackgroundResource(segBgResId);
            ((TextView)findViewById(segTextViewId)).setTextColor(i==idx?Color.WHITE:(Color.parseColor("#4C4C4C")));
        }
    }
    /**
     * Colours come from AppColorClass by target value. The status bar gets one target and the
     * header another. The dimming backdrop behind the screen takes the background alpha colour.
     */
    private void initColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(appColorClass.getColorOfTarget(-32));
        setStatusBarColor(appColorClass.getColorOfTarget(-32));
        ((RelativeLayout) findViewById(R.id._headVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));
        Log.d("initColor", appColorClass.getColorOfTarget(-3)+"");
        ((TextView) findViewById(R.id.black_alpha_background)).setBackgroundColor(appColorClass.getAlphaOfBackground());
    }
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
    public void goSetupHome(View v) {
        finish();
    }
    /**
     * Asks other setup screens listening on custom-event-name to close as well, then closes this
     * one. goSetupHome closes only this screen.
     */
    public void actClick_setup(View v) {
        LocalBroadcastManager.getInstance(ModalSetup2021_sub2.this).sendBroadcast(
                new Intent("custom-event-name").putExtra("message", "BR_SetupCloseAll"));
        finish();
    }
    public void actClick_dataPick(View v) {
        // The picker is moved only when a real date has been stored. The stored text is split on
        // dashes into year, month and day, and the month is reduced by one for the zero-based
        // picker: parts 2xxx, 03 and 15 become month index 2 and day 15.
        if(!CC.DFTStr("setted cutoff-date", "2000-01-01").equals("2000-01-01")) {
            String[] dates = CC.DFTStr("setted cutoff-date", "2000-01-01").split("-");
            datePickerDialog.updateDate(Integer.parseInt(dates[0]), Integer.parseInt(dates[1])-1, Integer.parseInt(dates[2]));
        }
        datePickerDialog.show();
    }
    /**
     * Shared by the initial load and the cutoff switch, so the switch, date text and picker area
     * always show the same state. The date text is set even when the cutoff is off, so the stored
     * date stays visible in gray.
     */
    private void setCutoffSet_on(boolean isOn, String iDate) {
        ((com.google.android.material.switchmaterial.SwitchMaterial)findViewById(R.id.switchCutoffOn)).setChecked(isOn);
        ((TextView)findViewById(R.id.date_txt)).setText(iDate);
        // When off, the picker area is made unclickable and grayed out. When on, it becomes
        // clickable, which lets a tap reach actClick_dataPick if the layout routes the tap there.
        if(!isOn) {
            ((TextView)findViewById(R.id.date_txt)).setTextColor(Color.parseColor("#B9B9B9"));
            ((RelativeLayout)findViewById(R.id.dataPick_outer)).setClickable(false);
            ((RelativeLayout)findViewById(R.id.dataPick_layout)).setBackgroundColor(Color.parseColor("#EBEBEB"));
        } else {
            ((TextView)findViewById(R.id.date_txt)).setTextColor(Color.parseColor("#000000"));
            ((RelativeLayout)findViewById(R.id.dataPick_outer)).setClickable(true);
            ((RelativeLayout)findViewById(R.id.dataPick_layout)).setBackgroundColor(Color.parseColor("#D8D8D9"));
        }
    }
}
