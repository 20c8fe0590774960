/*
 * Runs a settings screen whose controls read from and write to the shared preferences held in
 * CC.config_setting. onCreate makes sure the preferences and the database helpers exist, then
 * loads every saved value into switches, segmented rows and a line-count stepper. Only after that
 * does it attach the switch listener, so the setChecked calls during loading write nothing and
 * broadcast nothing. Each user change is saved with a synchronous commit; some changes also send a
 * local "custom-event-setup" broadcast whose "message" extra names the change. Backup buttons and
 * the open-mode row depend on CC.isLogan(), and a separate row shows stored file counts with a
 * confirmed bulk delete.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.app.AlertDialog;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.HashMap;

public class ModalSetup2021_sub4 extends BaseActivity {


    /**
     * Created in onCreate only when still null; initColor and the status-bar calls read it, so
     * they must run after that step.
     */
    AppColorClass appColorClass = null;

    /**
     * One listener serves all nine switches and picks the preference key from the view id. A
     * switch id with no case writes nothing. The Intent is built on every change but only sent in
     * the fix-header case.
     */
    CompoundButton.OnCheckedChangeListener setupSwitchChangeListener = (buttonView, isChecked) -> {
        // CC.config_setting must be non-null here; onCreate opens it before set_switchListener
        // attaches this listener.
        SharedPreferences.Editor editor = CC.config_setting.edit();
        Intent intent = new Intent("custom-event-setup");

        switch (buttonView.getId()) {
            // The key strings here must match the ones initControlsWithSettedValues reads
            // (directly or through CC getters), or a toggle will not survive reopening the screen.
            case R.id.switchFixedVersion:
                editor.putBoolean("setted fixed-version", isChecked);
                editor.commit();
                break;

            case R.id.switchFixedEditVer:
                editor.putBoolean("setted fixed-edit-ver", isChecked);
                editor.commit();
                break;
            case R.id.switchSaveFilter:
                editor.putBoolean("setted save-filter", isChecked);
                editor.commit();
                break;
            case R.id.switchFixHeader:
                editor.putBoolean("setted fix-header", isChecked);
                editor.commit();
                // Fix-header is the only switch whose change is broadcast, as
                // "postNotificationChangeFixHeader".
                intent.putExtra("message", "postNotificationChangeFixHeader");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;

            case R.id.switchMynoteAutoInsert:
                editor.putBoolean("setted note-auto-insert", isChecked);
                editor.commit();
                break;

            case R.id.switchForegroundAlarmPopup:
                editor.putBoolean("setted foreground-alarm-popup", isChecked);
                editor.commit();

                break;


            case R.id.switchCheckingOneMoimInThanks:
                editor.putBoolean("is checking one moim", isChecked);
                editor.commit();
                break;


            case R.id.switchOridicFullScreen:
                editor.putBoolean("setted oridic-full-screen", isChecked);
                editor.commit();
                break;


            case R.id.switchSyncBookclip:
                editor.putBoolean("setted sync-bookclip", isChecked);
                editor.commit();
                break;


        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modal_setup_2021_sub4);



        // The preferences object is static and may already be open; it is created only when
        // missing, from the private "config_setting" file.
        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", MODE_PRIVATE);
        }
        CC.bibleDBHelperSetting(this);
        // The helpers are static and shared, so each is constructed only on its first use.
        if (CC.dbHelper_MyBIBLE == null) CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        if (CC.dbHelper_GPBRT_13 == null) CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        if (appColorClass == null) appColorClass = new AppColorClass();

        //#### 상태바를 원하는 색상으로 조정
        Window window = getWindow();
        // initColor runs later in onCreate and overwrites this status-bar color with target -32,
        // so that is the color that finally shows.
        window.setStatusBarColor(appColorClass.getColorOfTarget(-3));
        setStatusBarColor(appColorClass.getColorOfTarget(-3));
        //####

        enableOrientationLayoutAdjustment();
        // Loading must come before set_switchListener; if the listener were attached first, each
        // setChecked here would commit the value again and could fire the fix-header broadcast.
        initControlsWithSettedValues();

        set_switchListener();

        initColor();

    }

    private void initColor() {
        Window window = getWindow();
        // setStatusBarColor has an effect only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so
        // the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(appColorClass.getColorOfTarget(-32));
        setStatusBarColor(appColorClass.getColorOfTarget(-32));


        RelativeLayout relativeLayout = findViewById(R.id._headVw);
        // The header takes target -3, the color onCreate first gave the status bar, while the
        // status bar itself now uses -32.
        relativeLayout.setBackgroundColor(appColorClass.getColorOfTarget(-3));
        Log.d("initColor", appColorClass.getColorOfTarget(-3)+"");

        TextView txtVBackground = findViewById(R.id.black_alpha_background);
        txtVBackground.setBackgroundColor(appColorClass.getAlphaOfBackground());
    }



    /**
     * Switches the window to fullscreen and widens the outer layout to the given pixel width plus
     * 300, e.g. 1000 gives a width of 1300.
     */
    private void set_LANDSCAPE_mode(int torrentPixel) {
        Window window = getWindow();

        int mFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // The mask equals the flags, so setFlags changes only the fullscreen bit and leaves other
        // window flags alone.
        int mMask = mFlags;
        window.setFlags(mFlags, mMask);


        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.layout_outer).getLayoutParams();
        layoutParams.width=torrentPixel + 300;
        findViewById(R.id.layout_outer).setLayoutParams(layoutParams);
    }



    private void initControlsWithSettedValues() {
        // Defaults to 5 lines and shows "5줄". actChange_stepper reads the number back by dropping
        // the label's last character, so this format must end with exactly one suffix character.
        int max_line_for_txtPrevMynote = CC.DFTInt("setted line-clamp", 5);
        ((TextView)findViewById(R.id.txtPreviewMaxLines)).setText(String.format("%d줄", max_line_for_txtPrevMynote));

        // Three switches take their state from CC getters; the rest read their key directly with
        // the default passed here.
        boolean isFixedVersion = CC.get_isFixedVersion();
        ((SwitchMaterial)findViewById(R.id.switchFixedVersion)).setChecked(isFixedVersion);

        boolean isFixedEditVer = CC.get_isFixedEditVer();
        ((SwitchMaterial)findViewById(R.id.switchFixedEditVer)).setChecked(isFixedEditVer);

        // Segment indexes default to 1 when nothing is stored.
        int show_phrase = CC.DFTInt("setted show-phrase-in-editor", 1);
        set_segment_show_phrase(show_phrase);

        boolean isSaveFilter = CC.get_isSaveFilter();
        ((SwitchMaterial)findViewById(R.id.switchSaveFilter)).setChecked(isSaveFilter);

        boolean isFixHeader = CC.DFTBis("setted fix-header", false);
        ((SwitchMaterial)findViewById(R.id.switchFixHeader)).setChecked(isFixHeader);

        boolean isMynoteAutoInsert = CC.DFTBis("setted note-auto-insert", true);
        ((SwitchMaterial)findViewById(R.id.switchMynoteAutoInsert)).setChecked(isMynoteAutoInsert);

        boolean isForegroundAlarmPopup = CC.DFTBis("setted foreground-alarm-popup", true);
        ((SwitchMaterial)findViewById(R.id.switchForegroundAlarmPopup)).setChecked(isForegroundAlarmPopup);

        boolean isChkingOneMoim = CC.DFTBis("is checking one moim", true);
        ((SwitchMaterial)findViewById(R.id.switchCheckingOneMoimInThanks)).setChecked(isChkingOneMoim);

        boolean isFullScreen = CC.DFTBis("setted oridic-full-screen", false);
        ((SwitchMaterial)findViewById(R.id.switchOridicFullScreen)).setChecked(isFullScreen);

        boolean isChkingSyncBCOnly = CC.DFTBis("setted sync-bookclip", true);
        ((SwitchMaterial)findViewById(R.id.switchSyncBookclip)).setChecked(isChkingSyncBCOnly);

        int chkNotAutoLock = CC.DFTInt("setted not-auto-lock", 1);
        set_segment_auto_lock(chkNotAutoLock);


        int historyDeleteIdx = CC.DFTInt("setted history-auto-delete", 1);
        set_segment_history_delete(historyDeleteIdx);

        // The open-mode row, the backup buttons and the delete-size label depend on more than a
        // stored value, so each has its own setup method.
        setting_CheckingOpenModeInThanks();

        setup_BaupAndSyncBtn();

        displayDeleteFileSize();
    }


    /**
     * When CC.isLogan() is true, the stored open-mode index (default 0) is shown and the disable
     * button is hidden. Otherwise index 2 is shown and the button is visible, and the stored value
     * is neither read nor changed.
     */
    void setting_CheckingOpenModeInThanks() {
        if (CC.isLogan()) {
            int ChkOpenModeThanksIdx = CC.DFTInt("was checking open mode", 0);
            set_segment_checking_open_mode_in_thanks(ChkOpenModeThanksIdx);

            ((Button)findViewById(R.id.disable_mythanks_open)).setVisibility(View.GONE);


        } else {
            set_segment_checking_open_mode_in_thanks(2);
            ((Button)findViewById(R.id.disable_mythanks_open)).setVisibility(View.VISIBLE);

        }
    }

    /**
     * All switches share setupSwitchChangeListener, which tells them apart by view id.
     */
    private void set_switchListener() {
        ((SwitchMaterial)findViewById(R.id.switchFixedVersion)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((SwitchMaterial)findViewById(R.id.switchFixedEditVer)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((SwitchMaterial)findViewById(R.id.switchSaveFilter)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((SwitchMaterial)findViewById(R.id.switchFixHeader)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((SwitchMaterial)findViewById(R.id.switchMynoteAutoInsert)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((SwitchMaterial)findViewById(R.id.switchForegroundAlarmPopup)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((SwitchMaterial)findViewById(R.id.switchCheckingOneMoimInThanks)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((SwitchMaterial)findViewById(R.id.switchOridicFullScreen)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((SwitchMaterial)findViewById(R.id.switchSyncBookclip)).setOnCheckedChangeListener(setupSwitchChangeListener);
    }


    public void actClick_segment_auto_lock(View view) {
        // The tapped segment's tag must be a numeric string such as "2"; anything else throws
        // NumberFormatException.
        int idx = Integer.valueOf((String)view.getTag());
        set_segment_auto_lock(idx);

        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted not-auto-lock", idx);
        editor.commit();


        Intent intent = new Intent("custom-event-setup");
        // Other screens are told of the auto-lock change with "postNotificationChangeNotAutoLock";
        // the history-delete and show-phrase rows only save and send no broadcast.
        intent.putExtra("message", "postNotificationChangeNotAutoLock");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Finds the four segments auto_lock_btn_0..3 by resource name. For idx 2, segment 2 gets the
     * "_2_on" drawable with white text and the others get their "_off" drawables with gray text.
     * An idx outside 0..3 leaves every segment off.
     */
    private void set_segment_auto_lock(int idx) {
        for (int jj=0; jj<=3; jj++) {
            int resourceID = getResources().getIdentifier(String.format("auto_lock_btn_%d", jj), "id", getPackageName());
            int resDrawable = getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s", jj, (jj==idx?"on":"off")), "drawable", getPackageName());

            ((TextView) findViewById(resourceID)).setBackgroundResource(resDrawable);
            ((TextView) findViewById(resourceID)).setTextColor((jj==idx?Color.parseColor("#FFFFFF"):Color.parseColor("#4C4C4C")));
        }
    }




    public void actClick_segment_history_delete(View view) {
        int idx = Integer.valueOf((String)view.getTag());
        set_segment_history_delete(idx);

        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted history-auto-delete", idx);
        editor.commit();
    }
    /**
     * Same four-segment drawing as the auto-lock row, applied to the history_delete_btn_0..3
     * views.
     */
    private void set_segment_history_delete(int idx) {
        for (int jj=0; jj<=3; jj++) {
            int resourceID = getResources().getIdentifier(String.format("history_delete_btn_%d", jj), "id", getPackageName());
            int resDrawable = getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s", jj, (jj==idx?"on":"off")), "drawable", getPackageName());

            ((TextView) findViewById(resourceID)).setBackgroundResource(resDrawable);
            ((TextView) findViewById(resourceID)).setTextColor((jj==idx?Color.parseColor("#FFFFFF"):Color.parseColor("#4C4C4C")));
        }
    }


    /**
     * A three-segment row (0..2) that uses the segmented_mynote drawables; index 2 is the one
     * shown when CC.isLogan() is false.
     */
    private void set_segment_checking_open_mode_in_thanks(int idx) {
        for (int jj=0; jj<=2; jj++) {
            int resourceID = getResources().getIdentifier(String.format("mythanks_open_btn_%d", jj), "id", getPackageName());
            int resDrawable = getResources().getIdentifier(String.format("segmented_mynote_round_%d_%s", jj, (jj==idx?"on":"off")), "drawable", getPackageName());

            ((TextView) findViewById(resourceID)).setBackgroundResource(resDrawable);
            ((TextView) findViewById(resourceID)).setTextColor((jj==idx?Color.parseColor("#FFFFFF"):Color.parseColor("#4C4C4C")));
        }
    }

    /**
     * Saves under "was checking open mode", the key setting_CheckingOpenModeInThanks reads back.
     */
    public void actChange_checking_open_mode_in_thanks(View view) {
        int idx = Integer.valueOf((String)view.getTag());
        set_segment_checking_open_mode_in_thanks(idx);

        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("was checking open mode", idx);
        editor.commit();
    }


    public void actClick_segment_show_phrase(View view) {
        int idx = Integer.valueOf((String)view.getTag());

        set_segment_show_phrase(idx);

        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted show-phrase-in-editor", idx);
        editor.commit();
    }
    /**
     * Three segments, 0..2, drawn the same way as the open-mode row.
     */
    private void set_segment_show_phrase(int idx) {
        for (int jj=0; jj<=2; jj++) {
            int resourceID = getResources().getIdentifier(String.format("show_phrase_btn_%d", jj), "id", getPackageName());
            int resDrawable = getResources().getIdentifier(String.format("segmented_mynote_round_%d_%s", jj, (jj==idx?"on":"off")), "drawable", getPackageName());

            ((TextView) findViewById(resourceID)).setBackgroundResource(resDrawable);
            ((TextView) findViewById(resourceID)).setTextColor((jj==idx?Color.parseColor("#FFFFFF"):Color.parseColor("#4C4C4C")));

        }

    }

    // tag 5 decreases, tag 6 increases the preview line count (kept between 2 and 10)
    public void actChange_stepper(View view) {

        // A null view leaves tinyVal at 0, so the call does nothing.
        int tinyVal = 0;
        if (view != null) {
            tinyVal = Integer.parseInt((String)view.getTag());
        }

        if (tinyVal == 5 || tinyVal == 6) {

            // Recovers the current count from the label, e.g. "7줄" becomes "7" and then 7.
            String rawText = ((TextView) findViewById(R.id.txtPreviewMaxLines)).getText().toString();
            rawText = rawText.substring(0, rawText.length() - 1);
            int current_MaxLines = Integer.parseInt(rawText);

            int new_MaxLines = current_MaxLines;

            // Tag 5 lowers the count only above 2, and tag 6 raises it only below 10. At a bound
            // the label stays as it is and new_MaxLines keeps the current value.
            if (tinyVal == 5) {

                if (current_MaxLines > 2) {
                    new_MaxLines = current_MaxLines - 1;
                    ((TextView) findViewById(R.id.txtPreviewMaxLines)).setText(new_MaxLines + "줄");
                }
            } else if (tinyVal == 6 && current_MaxLines < 10) {

                new_MaxLines = current_MaxLines + 1;
                ((TextView) findViewById(R.id.txtPreviewMaxLines)).setText(new_MaxLines + "줄");
            }

            // Both button states are set again on every call. Stepping from 3 with tag 5 gives 2,
            // which disables minus and enables plus.
            if (new_MaxLines == 2) {
                ((Button) findViewById(R.id.btnPreviewMaxLinesMinus)).setBackgroundResource(R.drawable.setup_minus_off);
                ((Button) findViewById(R.id.btnPreviewMaxLinesMinus)).setEnabled(false);
            } else {
                ((Button) findViewById(R.id.btnPreviewMaxLinesMinus)).setBackgroundResource(R.drawable.setup_minus_on);
                ((Button) findViewById(R.id.btnPreviewMaxLinesMinus)).setEnabled(true);
            }

            if (new_MaxLines == 10) {
                ((Button) findViewById(R.id.btnPreviewMaxLinesPlus)).setBackgroundResource(R.drawable.setup_plus_off);
                ((Button) findViewById(R.id.btnPreviewMaxLinesPlus)).setEnabled(false);
            } else {
                ((Button) findViewById(R.id.btnPreviewMaxLinesPlus)).setBackgroundResource(R.drawable.setup_plus_on);
                ((Button) findViewById(R.id.btnPreviewMaxLinesPlus)).setEnabled(true);
            }

            // The value is saved and broadcast even when a bound kept it unchanged.
            SharedPreferences.Editor editor = CC.config_setting.edit();
            editor.putInt("setted line-clamp", new_MaxLines);
            editor.commit();

            Intent intent = new Intent("custom-event-setup");
            intent.putExtra("message", "postNotificationChangeLineClamp");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }


    /**
     * Opens the route CC.RoutePath gives for "mynote_backup"; the second button uses
     * "thanks_backup".
     */
    public void actClick_BackUpAll(View view) {
        CC.openToPath(CC.RoutePath("mynote_backup"), ModalSetup2021_sub4.this);
    }
    public void actClick_BackUpAll2(View view) {
        CC.openToPath(CC.RoutePath("thanks_backup"), ModalSetup2021_sub4.this);
    }

    private void setup_BaupAndSyncBtn() {
        // Both backup buttons are usable only when CC.isLogan() is true: full alpha, enabled, blue
        // text. Otherwise they are drawn at 0.4 alpha, disabled and gray.
        boolean isWote = CC.isLogan();

        float alpha = isWote ? 1.f : 0.4f;

        ((TextView) findViewById(R.id.btnBackUpAll)).setAlpha(alpha);
        ((TextView) findViewById(R.id.btnBackUpAll)).setEnabled(isWote);
        ((TextView) findViewById(R.id.btnBackUpAll)).setTextColor(isWote ?
                Color.parseColor("#0433FF") : Color.parseColor("#919191"));


        ((TextView) findViewById(R.id.btnBackUpAll2)).setAlpha(alpha);
        ((TextView) findViewById(R.id.btnBackUpAll2)).setEnabled(isWote);
        ((TextView) findViewById(R.id.btnBackUpAll2)).setTextColor(isWote ?
                Color.parseColor("#0433FF") : Color.parseColor("#919191"));

    }


    /**
     * Closes only this screen and leaves the other setup screens open.
     */
    public void goSetupHome(View view) {
        finish();
    }

    /**
     * Broadcasts "BR_SetupCloseAll" on the "custom-event-name" action, not "custom-event-setup",
     * before finishing this screen itself.
     */
    public void actClick_setup(View view) {

        LocalBroadcastManager.getInstance(ModalSetup2021_sub4.this)
                .sendBroadcast(new Intent("custom-event-name").putExtra("message", "BR_SetupCloseAll"));

        finish();
    }



    void displayDeleteFileSize() {
        // The map must hold "totalsu" as a numeric string, or the cast or the parse throws;
        // "totalsize" is only shown as text.
        HashMap hashMap = CC.getDeleteFileSize(this);
        int totalsu = Integer.parseInt((String) hashMap.get("totalsu"));
        // With a count above 0 the label shows the count and size and the delete button is enabled
        // in red. At 0 the label shows "없음" and the button is disabled at 0.4 alpha.
        if (totalsu > 0) {
            ((TextView) findViewById(R.id._lblOneShotDelete)).setText(String.format("%s개 %s",
                    hashMap.get("totalsu"),
                    hashMap.get("totalsize")));
            ((TextView) findViewById(R.id._btnOneShotDelete)).setAlpha(1f);
            ((TextView) findViewById(R.id._btnOneShotDelete)).setEnabled(true);
            ((TextView) findViewById(R.id._btnOneShotDelete)).setTextColor(Color.parseColor("#FF2600"));
        } else {
            ((TextView) findViewById(R.id._lblOneShotDelete)).setText("없음");
            ((TextView) findViewById(R.id._btnOneShotDelete)).setAlpha(0.4f);
            ((TextView) findViewById(R.id._btnOneShotDelete)).setEnabled(false);
            ((TextView) findViewById(R.id._btnOneShotDelete)).setTextColor(Color.parseColor("#A9ABAC"));
        }
    }

    public void actClick_OneShotDelete(View view) {
        // Deletion runs only from the positive button. The negative button has a null listener, so
        // it just closes the dialog.
        new AlertDialog.Builder(new ContextThemeWrapper(ModalSetup2021_sub4.this, R.style.AlertDialogTheme))
                .setTitle("주의")
                .setMessage("삭제된 음원은 재생 시에 다시 다운로드해야 하며, 요금제에 따라 요금이 발생할 수 있습니다.")
                .setPositiveButton("삭제", (dialog, which) -> {

                    // The size label is refreshed after every delete call. The completion message is
                    // shown only when the delete call returns true.
                    boolean deleted = CC.actDeleteFileAll(ModalSetup2021_sub4.this, 0);
                    displayDeleteFileSize();
                    if (deleted) {
                        CC.toastCenter(ModalSetup2021_sub4.this, "삭제 완료했습니다.");
                    } else {
                        CC.toastCenter(ModalSetup2021_sub4.this, "삭제하지 못했습니다.");
                    }
                })
                .setNegativeButton("아니오", null)
                .show()
        ;

    }

}
