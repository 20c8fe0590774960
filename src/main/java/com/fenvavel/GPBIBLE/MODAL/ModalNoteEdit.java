/*
 * Edits one note tied to a passage range. In "NewNote" mode the note starts blank with a chosen
 * pen number, and in "NoteEdit" mode it loads the title, memo and pen from the row named by
 * sMntNo. Both modes render the passage rows into a WebView above the editor. Title, body or pen
 * edits set isMustSave, and sThisMntNo stays empty until the first successful insert, after which
 * saves update that row. A self-rescheduling 15 s loop saves only while timerToAutoSave is true.
 * The close buttons save through actSave, broadcast on "custom-event-name" so other screens
 * reload, then finish.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.R;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.ETC.MyTextView;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ModalNoteEdit extends BaseActivity {
    boolean isChanged = false;
    WebView biblePhraseWV;
    EditText editTxtVw;
    /**
     * Set by the body watcher when a single newline is typed and cleared by afterTextChanged as it
     * acts on it, so the link check runs once per Enter press.
     */
    boolean isEntered = false;
    int index_start = 0;
    boolean isOnEditing = false;

    boolean isOpenedKeyBoard = false;

    /**
     * Pen number of the note. setThisPenImgVw looks up pen_img_N and img_penN_selected by it, and
     * a value of 0 or less counts as no pen in the empty-note checks of autoSave and actSave.
     */
    int iThisPenNo;


    /**
     * Empty means the note has no row yet. Both save paths insert in that case and keep the
     * returned number, so later saves update that row instead of inserting again.
     */
    String sThisMntNo = "";
    String sThisMntKind;
    /**
     * Passage location of the note. It comes from the intent in NewNote mode or from the stored
     * row in NoteEdit mode, and is used for the WebView rows, the locate label and every save.
     */
    int iThisBindx, iThisBjang, iThisBjeolS, iThisBjeolE, intThisBjeolSu;
    /**
     * Sent only in the insert maps; the update maps of autoSave and actSave do not include it.
     */
    String sCreateTime;
    /**
     * Gate for actSave: while false, actSave returns false without writing anything.
     */
    boolean isMustSave;

    boolean timerToAutoSave = false;

    AppColorClass appColorClass = null;

    String _sFB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_note_edit);
        if (Build.VERSION.SDK_INT >= 35) {
            View rootView = findViewById(R.id.layout_outer);
            if (rootView != null) {
                // keep the content above the keyboard
                androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootView, (vv, insets) -> {
                    androidx.core.graphics.Insets ime = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.ime());
                    androidx.core.graphics.Insets systembars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
                    // Pads the bottom by the keyboard height minus the system bar inset, e.g. ime
                    // 900 px and bars 48 px give 852 px. With no keyboard, or a negative
                    // difference, the padding is 0.
                    int imeOffset = ime.bottom > 0 ? (ime.bottom - systembars.bottom) : 0;
                    vv.setPadding(0, 0, 0, imeOffset < 0 ? 0 : imeOffset);
                    // Returning CONSUMED leaves no insets for child views, so this padding is the
                    // only keyboard adjustment applied.
                    return androidx.core.view.WindowInsetsCompat.CONSUMED;
                });
            }
        }
        // Each shared static on CC is created only when null, here and again in onResume, so
        // whichever runs first sets it up.
        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", 0);
        }
        /*----------------------------스타일 적용 start */
        if (appColorClass == null) {
            appColorClass = new AppColorClass();
        }
        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-26));
        setStatusBarColor(appColorClass.getColorOfTarget(-26));
        ((RelativeLayout) findViewById(R.id.modal_note_footer)).setBackgroundColor(appColorClass.getColorOfTarget(-6));


        /*----------------------------스타일 적용 end */

        CC.bibleDBHelperSetting(this);
        if (CC.dbHelper_MyBIBLE == null) {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
            // getWritableDatabase is called right after the helper is created, which opens or
            // creates the database before any note query runs.
            CC.dbHelper_MyBIBLE.getWritableDatabase();
        }
        if (CC.dbHelper_GPBRT_13 == null) {
            CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        }

        /*----------------------------뷰에 대한 핸들러 매핑 start */
        biblePhraseWV = (WebView) findViewById(R.id.biblePhraseWV);
        editTxtVw = (EditText) findViewById(R.id.editTxtVw);
        /*----------------------------뷰에 대한 핸들러 매핑 end */

        final Handler handler = new Handler();
        // After 300 ms the keyboard opens only if "notice note info" is already true, which
        // happens once the info panel's close button has stored it. While doNoticeNoteInfo still
        // shows that panel, the keyboard is kept closed.
        handler.postDelayed(() -> {
            if (CC.DFTBis("notice note info", false)) {
                setOpenKeypad(editTxtVw);
            } else {
                setCloseKeypad(editTxtVw);
            }
        }, 300);

        _sFB = CC.get_sFB();

        doNoticeNoteInfo();
        // The intent's "mode" decides the setup. Any other value leaves location, pen and contents
        // unset and starts no autosave loop, since setContents is called only in the two branches.
        String sKind = getIntent().getStringExtra("mode");
        if (sKind.equals("NewNote")) {
            // Location comes straight from the intent extras, with 0 for any extra that is
            // missing.
            iThisBindx = getIntent().getIntExtra("mnt_unit_indx", 0);
            iThisBjang = getIntent().getIntExtra("mnt_unit_jang", 0);
            iThisBjeolS = getIntent().getIntExtra("mnt_unit_jeol_s", 0);
            iThisBjeolE = getIntent().getIntExtra("mnt_unit_jeol_e", 0);
            // A new note starts with isMustSave false and sThisMntNo at its empty default, so the
            // first save inserts a row.
            isMustSave = false;
            sThisMntKind = "mynote";
            sCreateTime = CC.strTodayDateTime();
            if (CC.DFTBis("setted auto-mynote-pen-color"/*자동색*/, true)) {
                // (int)(Math.random()*5 + 1) is 1 to 5, so the automatic pen is 2 to 6. For
                // example, a draw of 0.73 gives (int)4.65 = 4, plus 1 = 5.
                iThisPenNo = (int) ((Math.random() * 5) + 1) + 1;
            } else {
                iThisPenNo = CC.DFTInt("setted fixed-mynote-pen-color", 1);
            }
            setThisPenImgVw();
            setPen0_enable(false);
            setContents("");
        } else if (sKind.equals("NoteEdit")) {
            isMustSave = false;
            sThisMntKind = "mynote";
            sThisMntNo = getIntent().getStringExtra("sMntNo");
            if (CC.dbHelper_MyBIBLE == null) {
                CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
            }
            // The cursor is read with no move call, so get_dictMnt_sMntNo must return it already
            // positioned on the row. It is closed after all columns are copied.
            Cursor dict_mnt = CC.get_dictMnt_sMntNo(sThisMntNo);
            if (dict_mnt != null) {
                sCreateTime = dict_mnt.getString(dict_mnt.getColumnIndex("mnt_create_time"));
                // The row stores a single unit code, and get_dictBindxAndBjang_iUcode turns it
                // back into the iBindx and iBjang pair used by the rest of this class.
                int iUcode = dict_mnt.getInt(dict_mnt.getColumnIndex("mnt_unit_code"));
                HashMap<String, Integer> hashMap = new HashMap<>();
                hashMap = CC.get_dictBindxAndBjang_iUcode(iUcode);
                iThisBindx = hashMap.get("iBindx");
                iThisBjang = hashMap.get("iBjang");
                iThisBjeolS = dict_mnt.getInt(dict_mnt.getColumnIndex("mnt_unit_jeol_s"));
                iThisBjeolE = dict_mnt.getInt(dict_mnt.getColumnIndex("mnt_unit_jeol_e"));
                iThisPenNo = dict_mnt.getInt(dict_mnt.getColumnIndex("mnt_pen_no"));
                String sTitle = dict_mnt.getString(dict_mnt.getColumnIndex("mnt_title"));
                // Title and memo are stored HTML-escaped, so they are decoded before display and
                // encoded again on every save.
                String sMemo = dict_mnt.getString(dict_mnt.getColumnIndex("mnt_memo"));
                ((EditText) findViewById(R.id.titleTxt)).setText(CC.htmlspecialchars_decode(sTitle));
                setThisPenImgVw();
                setContents(CC.htmlspecialchars_decode(sMemo));
                setPen0_enable(true);

                dict_mnt.close();
            } else {
                // No row for sMntNo: the editor shows a message and closes without filling any
                // fields.
                CC.toastCenter(this, "실패! 삭제된 노트입니다.");
                closeThisNote();
            }
        }

        // With "setted note-auto-insert" off, the body watcher is never attached, so body edits
        // could not set isMustSave. It is set at once instead, so actSave will still write.
        if (CC.DFTBis("setted note-auto-insert", true)) {
            editTxtVw.addTextChangedListener(textWatcher_listiner);
        } else {
            isMustSave = true;
        }

        ((EditText) findViewById(R.id.titleTxt)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any title change marks the note as needing a save. The check makes
                // setPen0_enable run only on the first change, not on every keystroke.
                if (!isMustSave) {
                    isMustSave = true;
                    setPen0_enable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The passage HTML is built before loading. Relative names in the template resolve against
        // the app's drawable resources through the android_res base URL.
        biblePhraseWV.loadDataWithBaseURL("file:///android_res/drawable/", get_full_html_of_this_page(), "text/html", "UTF-8", null);
        enableOrientationLayoutAdjustment();
        initColor();

        Handler delayScrollViewUp = new Handler();
        // One second after creation, the editor scroll view is moved back to the top.
        delayScrollViewUp.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScrollView scrollView = findViewById(R.id.scView);
                scrollView.smoothScrollTo(0, 0);
            }
        }, 1000);


        // fontSize 설정
        int iDeSize = CC.DFTInt("setted font-size", 20);
        // The same "setted font-size" value, default 20, is also formatted into the WebView
        // template, so the editor and the passage share a size.
        editTxtVw.setTextSize(iDeSize);


        // Registered here and unregistered in onDestroy. The receiver closes this editor on the
        // history-navigation message.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));


        // Clears the match state on CC that the body watcher reads after an Enter press, so values
        // left from earlier use are not picked up.
        CC.matchedRange = 0;
        CC.matchString = "";
        CC.matchedBcode = "";
        CC.changingPhrase = "";

    }

    /**
     * Repeats the status bar color set in onCreate and adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
     * which the window needs for setStatusBarColor to take effect. It then tints the dimming
     * overlay with getAlphaOfBackground.
     */
    private void initColor() {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(appColorClass.getColorOfTarget(-26));
        setStatusBarColor(appColorClass.getColorOfTarget(-26));
        ((TextView)findViewById(R.id.black_alpha_background)).setBackgroundColor(appColorClass.getAlphaOfBackground());
    }

    @Override
    protected void onResume() {
        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", 0);
        }
        CC.bibleDBHelperSetting(this);
        if (CC.dbHelper_MyBIBLE == null) {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        }
        if (CC.dbHelper_GPBRT_13 == null) {
            CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        }
        downFooter();
        timerToAutoSave = true;
        setIdleTimerDisabled_init();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        closeThisActivity(null);
    }

    public void closeThisActivity(View view_pass) {
        // Unlike actClick_GotoBt and closeOverNoteEditCtrl, this path does not call actSave.
        // Whatever the autosave loop last wrote is what stays stored.
        closeThisNote();
    }
    @SuppressWarnings("deprecation")
    private int getPX(int dp) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dp * dm.density);
    }

    /**
     * Builds one div holding one ul per returned row, then fills the asset template with the font
     * size and that markup. The version from getVersion_forNoteEdit picks the layout: one-phrase
     * versions get "dv_continue" and rows passed through stringForOnePhraseMode, while others get
     * "dv_each" and a numbered li per row.
     */
    private String get_full_html_of_this_page() {
        String sStdVersion_forNoteEdit = CC.getVersion_forNoteEdit();
        boolean bIs_std_one_phrase = CC.is_std_one_phrase(sStdVersion_forNoteEdit);
        boolean bNoticeOfGod = CC.DFTBis("setted jesus-red-word", true);

        boolean bSetted_the_continue = CC.DFTBis("setted the_the_continue", true);
        ArrayList<HashMap<String,String>> aPhrase = CC.getArrayPhrase(sStdVersion_forNoteEdit, iThisBindx,iThisBjang,iThisBjeolS, iThisBjeolE);
        // The row count is kept in intThisBjeolSu and bounds the loop. An empty result gives an
        // empty dv_page div.
        intThisBjeolSu = aPhrase.size();
        String strFullPhrase = "";
        strFullPhrase += String.format("<div id='dv_page' class='dv_body %s'>", bIs_std_one_phrase ? "dv_continue" : "dv_each");
        for(int j=0; j<intThisBjeolSu; j++) {
            HashMap<String,String> hPhrase = aPhrase.get(j);
            int indx_jeol = Integer.parseInt(hPhrase.get("unit_jeol"));
            String str_phrase = hPhrase.get("phrase_f");

            str_phrase = CC.flattenHtags(str_phrase);
            // With "setted the_the_continue" on, stripTagForTheOne runs only on rows that are not
            // blank.
            if (bSetted_the_continue && !CC.bSpace(str_phrase)) {
                str_phrase = CC.stripTagForTheOne(str_phrase);
            }
            if (!bIs_std_one_phrase) {
                // In line mode, a blank row is shown as a struck-out placeholder instead of an
                // empty box. The itag flattening tied to the red-word setting is then skipped for
                // that row.
                if (CC.bSpace(str_phrase)) {
                    str_phrase = "<del>(없음)</del>";
                } else if (!bNoticeOfGod) {
                    str_phrase = CC.flattenItags(str_phrase);
                }
                str_phrase = CC.flattenOtext(str_phrase);
                str_phrase = CC.stripTagsForLineMode(str_phrase);
                strFullPhrase += "\n<ul data-none='0' class='ul_line'>";
                // Each row becomes its own list, with the unit_jeol number in f_idx and the text
                // in f_box. unit_jeol must parse as an int, or parseInt throws.
                strFullPhrase += String.format("<li class='li_first'><div class='f_idx'>%d</div><div class='f_box'>%s</div></li>", indx_jeol, str_phrase);
                strFullPhrase += "</ul>";

            } else {
                // Whether the raw row had small or del markup is recorded before any flattening
                // and written into data-none as true or false by %b. Line mode always writes '0'
                // there.
                boolean hasSmall = (str_phrase.contains("<small>") || str_phrase.contains("<del>"))?true:false;
                if (!bNoticeOfGod) {
                    str_phrase = CC.flattenItags(str_phrase);
                }
                str_phrase = CC.flattenOtext(str_phrase);
                str_phrase = CC.stringForOnePhraseMode(str_phrase);
                strFullPhrase += String.format("\n<ul data-none='%b' class='ul_line'>", hasSmall);
                strFullPhrase += str_phrase;
                strFullPhrase += "</ul>";

            }
        }

        strFullPhrase += "</div>";

        /*==============================std_font_size*/
        int std_font_size = CC.DFTInt("setted font-size", 20);
        // The template's format specifiers are filled in order with the font size, then the
        // markup. Any literal percent sign in the asset must be written as %%, or String.format
        // throws.
        strFullPhrase = String.format(getTemplateHtml(), std_font_size, strFullPhrase);
        return strFullPhrase;
    }

    public String getFinallyHtml(
            int std_font_size, float std_line_height, float std_jeol_height, int std_font_family, int std_font_english,
            int std_back_color, boolean std_jesus_red_word, String strFullPhrase) {
        /*==============================std_font_size*/
        String sStd_fontSize = String.format("%d", std_font_size);
        /*==============================std_line_height*/
        String sStd_lineHeight = String.format(Locale.US, "%1.2fem", std_line_height);
        /*==============================std_jeol_height*/
        String sStd_jeolHeight = String.format(Locale.US, "%1.1fem", std_jeol_height);

        boolean bIs_korean = CC.is_korean(_sFB);

        strFullPhrase = String.format(getTemplateHtml(), strFullPhrase);
        return strFullPhrase;
    }


    /**
     * Reads the asset line by line, appending "\n" to each, so the result always ends with a
     * newline. On a read failure the stack trace is printed and whatever was read so far, possibly
     * nothing, is returned.
     */
    private String getTemplateHtml() {
        StringBuffer sBuffer = new StringBuffer();
        try {
            InputStream is = getAssets().open("BibleTemplate_forEditNote.html");
            DataInputStream in = new DataInputStream(is);
            String str = null;

            int cnt = 0;
            while ((str = in.readLine()) != null) {
                sBuffer.append(str + "\n");
                cnt++;
            }
            Log.i("cnt", "" + cnt);
            in.close();
            is.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sBuffer.toString();
    }


    private void setContents( String strMemo) {

        // Fills the locate label and editor, then sets up the passage panel by "setted
        // show-phrase-in-editor": 0 hides it at once, 1 shows it for about 2.5 s and then hides
        // it, and any other value leaves it shown. The autosave loop starts 15 s after this call.
        if (sThisMntKind.equals("mynote")) {
            String sCodeTitle = CC.get_sBibleSpaceJJ(iThisBindx, iThisBjang, iThisBjeolS, iThisBjeolE);
            ((MyTextView) findViewById(R.id.locateBt)).setText(sCodeTitle);
            Log.v("setContents", "strMemo" + strMemo);
            // An empty memo skips the styling helper. Otherwise the memo goes through
            // strReplaceForEditMemo and appendAttrStyleHashAndLink_InAttrText with the -19 and -20
            // target colors.
            if (strMemo.equals("")) {
                ((EditText) findViewById(R.id.editTxtVw)).setText("");
            } else {

                ((EditText) findViewById(R.id.editTxtVw)).setText(CC.appendAttrStyleHashAndLink_InAttrText(
                        CC.strReplaceForEditMemo(strMemo),
                        appColorClass.getColorOfTarget(-19),
                        appColorClass.getColorOfTarget(-20)
                ));
            }
            int iHpMode = CC.DFTInt("setted show-phrase-in-editor", 1);
            if (iHpMode == 0) {
                hide_phrase_view();
            } else {
                final Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout_height_setup();
                    }
                }, 1000);
            }

            // hideThisPhrase toggles the panel, so if it is already hidden when the 2.5 s delay
            // ends, it is shown instead.
            if (iHpMode == 1) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideThisPhrase();
                    }
                }, 2500);
            }
        }
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loopAutoSave();
            }
        }, 15000);

    }

    /**
     * The loop reschedules itself every 15 s until the editor is destroyed. timerToAutoSave only
     * decides whether a tick saves; it is cleared on pause, destroy and close and set again on resume.
     */
    private void loopAutoSave() {
        // Stops rescheduling once the activity is destroyed, so the chain of posted Runnables ends
        // with the editor.
        if (isDestroyed()) return;

        if (timerToAutoSave == true) {
            // The result of autoSave is not used. A failed insert leaves sThisMntNo empty, so the
            // next tick tries an insert again.
            autoSave();
        }
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loopAutoSave();
            }
        }, 15000);
    }

    @Override
    protected void onPause() {
        // Ticks keep firing while paused but skip saving until onResume sets the flag again.
        timerToAutoSave = false;
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        timerToAutoSave = false;
        // Pairs with the registration in onCreate. The WebView is destroyed after that.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (biblePhraseWV != null) {
            biblePhraseWV.destroy();
        }

        super.onDestroy();
    }

    private boolean autoSave() {

        // Writes title, body and pen without checking isMustSave. It skips only when title and
        // body are empty and the pen number is 0 or less, inserts when sThisMntNo is empty and
        // updates otherwise. It returns true only when the insert yields a number or the update
        // reports success.
        boolean isCompareIsEmpty = ((EditText) findViewById(R.id.titleTxt)).getText().toString().isEmpty() &&
                editTxtVw.getText().toString().isEmpty() &&
                !(iThisPenNo > 0);
        if (isCompareIsEmpty) {
            return false;
        } else {
            String sTitle = CC.htmlspecialchars_encode(((EditText) findViewById(R.id.titleTxt)).getText().toString());
            String sMnText = CC.htmlspecialchars_encode(editTxtVw.getText().toString());

            // After a successful insert the returned number is kept, so every later tick updates
            // that same row.
            if (sThisMntNo.isEmpty()) {
                HashMap<String, Object> argu = new HashMap<>();
                argu.put("mnt_kind", sThisMntKind);
                argu.put("mnt_unit_indx", new Integer(iThisBindx));
                argu.put("mnt_unit_jang", new Integer(iThisBjang));
                argu.put("mnt_unit_jeol_s", new Integer(iThisBjeolS));
                argu.put("mnt_unit_jeol_e", new Integer(iThisBjeolE));
                argu.put("mnt_create_time", sCreateTime);
                argu.put("mnt_pen_no", new Integer(iThisPenNo));
                argu.put("mnt_title", sTitle);
                argu.put("mnt_memo", sMnText);
                String sNewMntNo = CC.insertMnt_dictMnt(argu, this);
                Log.v("autoSave", "sNewMntNo=" + sNewMntNo);
                if (sNewMntNo != null) {
                    sThisMntNo = sNewMntNo;
                    return true;
                } else {
                    return false;
                }
            } else {
                HashMap<String, Object> argu = new HashMap<>();
                argu.put("mnt_no", sThisMntNo);
                argu.put("mnt_kind", sThisMntKind);
                argu.put("mnt_unit_indx", new Integer(iThisBindx));
                argu.put("mnt_unit_jang", new Integer(iThisBjang));
                argu.put("mnt_unit_jeol_s", new Integer(iThisBjeolS));
                argu.put("mnt_unit_jeol_e", new Integer(iThisBjeolE));
                argu.put("mnt_pen_no", new Integer(iThisPenNo));
                argu.put("mnt_title", sTitle);
                argu.put("mnt_memo", sMnText);
                boolean bok = CC.updateMnt_dictMnt(argu, this);
                if (bok) return true;
            }
        }

        return false;
    }

    private void hideThisPhrase() { //contents set->handler()
        showThisPhrase(null);
    }

    public void showThisPhrase(View view_pass) {
        // Toggles the passage panel. While it is visible, it slides 155 dp down and is hidden;
        // otherwise it slides up from 155 dp, is shown, and the scroll view margin is enlarged to
        // keep the editor clear of it.
        RelativeLayout lv = (RelativeLayout) findViewById(R.id.layout_webview);
        if (lv.getVisibility() == View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, getPX(155));
            animation.setDuration(600);
            lv.startAnimation(animation);
            hide_phrase_view();
        } else {
            TranslateAnimation animation = new TranslateAnimation(0, 0, getPX(155), 0);
            animation.setDuration(600);
            lv.startAnimation(animation);
            show_phrase_view();
            layout_height_setup();

        }
    }

    private void show_phrase_view() {
        ((RelativeLayout) findViewById(R.id.layout_webview)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_line)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.upImgVw)).setImageResource(R.drawable.place_img_arrow_down);
    }

    private void hide_phrase_view() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ScrollView) findViewById(R.id.scView)).getLayoutParams();
        // With the panel gone, only 44 dp is reserved below the scroll view.
        layoutParams.bottomMargin = getPX(44);
        ((ScrollView) findViewById(R.id.scView)).setLayoutParams(layoutParams);

        ((RelativeLayout) findViewById(R.id.layout_webview)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_line)).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.upImgVw)).setImageResource(R.drawable.place_img_arrow_up);
    }

    private void layout_height_setup() {
        int px = getPX(155);
        int px2 = getPX(44);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ScrollView) findViewById(R.id.scView)).getLayoutParams();
        // Reserves the 155 dp panel plus the same 44 dp, e.g. at density 2.0 that is 310 + 88 =
        // 398 px.
        layoutParams.bottomMargin = px + px2;
        ((ScrollView) findViewById(R.id.scView)).setLayoutParams(layoutParams);
    }

    //---------------------------------------------------------- pen_mode start
    private void setThisPenImgVw() {
        // Resets each of pen_img_0 to pen_img_7 to its option_img_penN drawable, then gives the
        // current pen's button and the header thisPenImgVw the img_penN_selected drawable. Lookups
        // go by resource name, so iThisPenNo must have a matching id and drawable.
        Log.v("setThisPenImgVw", "" + iThisPenNo);
        for (int j=0; j <= 7; j++) {
            String btnName = String.format("pen_img_%d", j);
            int btnID = getResources().getIdentifier(btnName, "id", getPackageName());
            String imgName = String.format("option_img_pen%d", j);
            int imgID = getResources().getIdentifier(imgName, "drawable", getPackageName());
            ((ImageView) findViewById(btnID)).setImageResource(imgID);
        }
        String btnName = String.format("pen_img_%d", iThisPenNo);
        int btnID = getResources().getIdentifier(btnName, "id", getPackageName());
        String imgName = String.format("img_pen%d_selected",iThisPenNo);
        int imgID = getResources().getIdentifier(imgName, "drawable", getPackageName());
        ((ImageView) findViewById(btnID)).setImageResource(imgID);
        ((ImageView) findViewById(R.id.thisPenImgVw)).setImageResource(imgID);

    }

    public void showPensLine(View view_pass) {
        // Shows the pen row only when it is INVISIBLE; from VISIBLE or GONE it becomes INVISIBLE.
        if (((RelativeLayout) findViewById(R.id.pens_line_view)).getVisibility() == View.INVISIBLE) {
            ((RelativeLayout) findViewById(R.id.pens_line_view)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) findViewById(R.id.pens_line_view)).setVisibility(View.INVISIBLE);
        }
    }

    //Pen color 선택
    public void actClick_PenBt2(View view_pass) {
        // The pen number comes from the tapped view's tag, which must be a numeric string.
        iThisPenNo = Integer.valueOf((String) view_pass.getTag());
        setThisPenImgVw();
        if (!isMustSave) {
            isMustSave = true;
            setPen0_enable(true);
        }
    }

    public void actClick_GotoBt(View view_pass) {
        // Only a successful actSave sends the goto broadcast carrying iThisBindx, iThisBjang and
        // iThisBjeolS. A failed or skipped save just closes.
        if (actSave()) {
            // The toast adds a line when get_isCleanPage is true or when "setted all-note-open" is
            // 0.
            if (CC.get_isCleanPage(this)) {
                CC.toastCenter(this, "노트는 자동 저장되었습니다.\n-\n현재 '성경본문만 보기' 설정 중입니다.");
            } else if (CC.DFTInt("setted all-note-open", 1) == 0) {
                CC.toastCenter(this, "노트는 자동 저장되었습니다.\n-\n현재 '노트 모두 숨김' 설정 중입니다.");
            } else {
                CC.toastCenter(this, "노트는 자동 저장되었습니다.");
            }
            Intent intent = new Intent("custom-event-name");
            intent.putExtra("message", "goto_n_load_OverNoteEditCtrl");
            intent.putExtra("mnt_iBindx", iThisBindx);
            intent.putExtra("mnt_iBjang", iThisBjang);
            intent.putExtra("mnt_iBjeol", iThisBjeolS);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            closeThisNote();
        } else {
            closeThisNote();
        }
    }

    public void closeOverNoteEditCtrl(View view_pass) {
        // Same save and toast as actClick_GotoBt, but it broadcasts a plain reload instead of a
        // goto with a location.
        if (actSave()) {
            if (CC.get_isCleanPage(this)) {
                CC.toastCenter(this, "노트는 자동 저장되었습니다.\n-\n현재 '성경본문만 보기' 설정 중입니다.");
            } else if (CC.DFTInt("setted all-note-open", 1) == 0) {
                CC.toastCenter(this,"노트는 자동 저장되었습니다.\n-\n현재 '노트 모두 숨김' 설정 중입니다.");
            } else {
                CC.toastCenter(this,"노트는 자동 저장되었습니다.");
            }
            Intent intent = new Intent("custom-event-name");
            intent.putExtra("message", "reload_OverNoteEditCtrl");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            closeThisNote();
        } else {
            closeThisNote();
        }
    }





    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            // Only this message closes the editor. It calls finish directly rather than
            // closeThisNote, so the autosave flag is cleared by onPause and onDestroy instead.
            if (message.equals("gotoPage_fromOverHistoryCtrl")) {
                finish();
            }

        }
    };

    private void closeThisNote() {
        // Turns off autosave ticks and hides the keyboard first. finish then runs 50 ms later with
        // no enter animation and the scale-down exit animation.
        timerToAutoSave = false;
        setCloseKeypad(editTxtVw);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, R.anim.bible_scale_down);
            }
        }, 50);

    }
    public boolean actSave() {
        // Saves only after a change (isMustSave). Empty title and body with pen 0 shows a notice
        // and fails; otherwise it writes unless title and body are empty and the pen is not above
        // 0. It inserts when sThisMntNo is empty, else updates, and on success calls
        // syncQuicklyOnlyMyNote before returning true.
        boolean isOK = true;
        // NUL characters are stripped from the body before both the checks and the save.
        String sEdittTxt = editTxtVw.getText().toString().replace("\0", "");
        if (isMustSave) {
            final boolean bPenIsNULL = ((EditText) findViewById(R.id.titleTxt)).getText().toString().isEmpty() && sEdittTxt.isEmpty() && iThisPenNo == 0;
            if (bPenIsNULL) {
                isOK = false;
                AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
                dlg.setTitle("알림");
                dlg.setMessage("투명펜은 작성글이 있을 때만 사용할 수 합니다.");
                dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setPen0_enable(false);
                    }
                }).show();
            }
            else {
                // Reached with a nonzero pen or some text. For example, pen 3 with an empty title
                // and body still saves.
                isOK = !(((EditText) findViewById(R.id.titleTxt)).getText().toString().isEmpty() && sEdittTxt.isEmpty() && !(iThisPenNo > 0));
            }
        } else isOK = false;
        Log.v("isOK", "" + isOK);
        if (isOK) {
            String sTitle = CC.htmlspecialchars_encode(((EditText) findViewById(R.id.titleTxt)).getText().toString());
            String sMnText = CC.htmlspecialchars_encode(sEdittTxt);
            if (sThisMntNo.equals("")) {
                HashMap<String, Object> argu = new HashMap<>();
                argu.put("mnt_unit_indx", new Integer(iThisBindx));
                argu.put("mnt_unit_jang", new Integer(iThisBjang));
                argu.put("mnt_unit_jeol_s", new Integer(iThisBjeolS));
                argu.put("mnt_unit_jeol_e", new Integer(iThisBjeolE));
                argu.put("mnt_create_time", sCreateTime);
                argu.put("mnt_pen_no", new Integer(iThisPenNo));
                argu.put("mnt_title", sTitle);
                argu.put("mnt_memo", sMnText);
                String sNewMntNo = CC.insertMnt_dictMnt(argu, this);
                Log.v("autoSave", "sNewMntNo=" + sNewMntNo);
                if (sNewMntNo != null) {
                    sThisMntNo = sNewMntNo;
                    CC.syncQuicklyOnlyMyNote(this);
                    return true;
                }
                return false;
            } else {
                Log.e("actSave", "5");
                HashMap<String, Object> argu = new HashMap<String, Object>();
                argu.put("mnt_no", sThisMntNo);
                argu.put("mnt_kind", sThisMntKind);
                argu.put("mnt_unit_indx", new Integer(iThisBindx));
                argu.put("mnt_unit_jang", new Integer(iThisBjang));
                argu.put("mnt_unit_jeol_s", new Integer(iThisBjeolS));
                argu.put("mnt_unit_jeol_e", new Integer(iThisBjeolE));
                argu.put("mnt_pen_no", new Integer(iThisPenNo));
                argu.put("mnt_title", sTitle);
                argu.put("mnt_memo", sMnText);
                boolean bok = CC.updateMnt_dictMnt(argu, this);
                if (bok) {
                    CC.syncQuicklyOnlyMyNote(this);
                    return true;
                }
                return false;
            }
        } else return false;
    }

    public void deleteThisNote(View view_pass) {
        // A stored note is deleted after confirmation. An unsaved note closes at once when title
        // and body are empty, otherwise only after the user confirms the discard. The pen number
        // is not part of that empty check.
        if (!sThisMntNo.isEmpty()) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
            dlg.setTitle("주 의");
            dlg.setMessage("본 노트를 삭제하겠습니까?");
            dlg.setPositiveButton("네", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    boolean bNoError = CC.deleteMnt_sMntNo(sThisMntNo, ModalNoteEdit.this);
                    if (bNoError) {
                        CC.syncQuicklyOnlyMyNote(ModalNoteEdit.this);
                        CC.toastCenter(ModalNoteEdit.this,"노트가 삭제되었습니다.");
                        // closeThisNote only schedules finish, so the reload broadcast below still
                        // goes out before the activity ends.
                        closeThisNote();

                        Intent intent = new Intent("custom-event-name");
                        intent.putExtra("message", "reloadMNT_and_reloadBMK");
                        LocalBroadcastManager.getInstance(ModalNoteEdit.this).sendBroadcast(intent);
                    }

                }
            }).setNegativeButton("아니오", null).show();

        } else if (editTxtVw.getText().toString().isEmpty() && ((EditText) findViewById(R.id.titleTxt)).getText().toString().isEmpty()) {
            closeThisNote();
        } else {
            AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
            dlg.setTitle("주 의");
            dlg.setMessage("작성 중인 노트를 취소하겠습니까?");
            dlg.setPositiveButton("네", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    closeThisNote();
                }
            }).setNegativeButton("아니오", null).show();

        }
    }

    private void enable_btn() {
        ((ImageView) findViewById(R.id.iv_sharp)).setImageResource(R.drawable.ic_sharp);
        ((Button) findViewById(R.id.btn_sharp)).setEnabled(true);
        ((ImageView) findViewById(R.id.iv_at)).setImageResource(R.drawable.ic_at);
        ((Button) findViewById(R.id.btn_at)).setEnabled(true);
    }

    private void disable_btn() {
        ((ImageView) findViewById(R.id.iv_sharp)).setImageResource(R.drawable.ic_sharp_off);
        ((Button) findViewById(R.id.btn_sharp)).setEnabled(false);
        ((ImageView) findViewById(R.id.iv_at)).setImageResource(R.drawable.ic_at_off);
        ((Button) findViewById(R.id.btn_at)).setEnabled(false);
    }

    TextWatcher textWatcher_listiner = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.e("beforeTextChanged", s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Takes just the inserted text, s from start to start + count. Only a single inserted
            // newline counts as Enter, so pasted text that ends in a newline does not.
            Log.d("onTextChanged", s + "::" + start + "::" + before + "::" + count);

            if (!isMustSave) {
                isMustSave = true;
                setPen0_enable(true);
            }

            String typeText = s.toString();
            typeText = typeText.substring(start, start + count);

            Log.v("typeText", typeText);

            if (typeText.equals("\n")) {
                isEntered = true;
            }
            index_start = start;
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("afterTextChanged", s + "::");
            String strTextAll = s.toString();
            // On Enter, the whole body is passed to transLink_InAttrText. When it returns true,
            // the dialog reads CC.matchedBcode, CC.changingPhrase, CC.matchString and
            // CC.matchedRange.
            if (isEntered) {
                isEntered = false;
                if (CC.transLink_InAttrText(strTextAll)) {
                    final String strTextAll2 = strTextAll;

                    AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(ModalNoteEdit.this, R.style.AlertDialogTheme));
                    dlg.setTitle(String.format("본문(%s) 붙여넣기", CC.matchedBcode));
                    dlg.setMessage(CC.changingPhrase);
                    dlg.setPositiveButton("실행", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // String.replace swaps every occurrence of matchString in the body,
                            // not only the one just typed.
                            String trans = strTextAll2.replace(CC.matchString, CC.changingPhrase);
                            // setText reports the whole new text as inserted, so the watcher does
                            // not treat it as another Enter unless the text is only a newline.
                            editTxtVw.setText(CC.appendAttrStyleHashAndLink_InAttrText(
                                    trans,
                                    appColorClass.getColorOfTarget(-19),
                                    appColorClass.getColorOfTarget(-20)
                            ));
                            try {
                                // The caret goes to matchedRange + changingPhrase length -
                                // matchedBcode length, e.g. 10 + 40 - 6 = 44. An out-of-range
                                // value makes setSelection throw, which is caught, so the text
                                // change still stands.
                                editTxtVw.setSelection(CC.matchedRange + CC.changingPhrase.length() - CC.matchedBcode.length());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    dlg.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancel leaves the text unchanged and puts the caret back at
                            // matchedRange.
                            editTxtVw.setSelection(CC.matchedRange);
                        }
                    }).show();
                }

            }
        }
    };

    public void actClick_MarkBtn(View view_pass) {
        // Inserts "@" for tag "at" and "#" for any other tag at the caret, e.g. "abc" with the
        // caret at 1 becomes "a@bc" with the caret at 2. The text is reset as a plain String, so
        // existing styling spans are dropped, and the change runs through the body watcher.
        String type = (String) view_pass.getTag();
        String sCh;
        if (type.equals("at")) {
            sCh = "@";
        } else {
            sCh = "#";
        }
        int curStart = editTxtVw.getSelectionStart();
        String str = editTxtVw.getText().toString();
        int mLen = str.length();

        String mCat = String.format("%s%s%s", str.substring(0, curStart), sCh, str.substring(curStart, mLen));
        editTxtVw.setText(mCat);
        editTxtVw.setSelection(curStart + 1);//@가 삽입되었으므로 +1한다.
    }

    @Override
    public void onConfigurationChanged(Configuration _newConfig) {
        super.onConfigurationChanged(_newConfig);
    }

    private void setOpenKeypad(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);  //키패드통제
        imm.showSoftInputFromInputMethod(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
    }
    private void setCloseKeypad(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    private void turn_off__() {
        editTxtVw.addTextChangedListener(null);
    }

    public void setIdleTimerDisabled_init() {
        // Cancels all three countdowns first, so a repeat call from onResume restarts the count
        // rather than stacking timers. Settings above 2 fall through to the 60-minute countdown.
        invalidateIdleTimer();
        int iAutoLock = CC.DFTInt("setted not-auto-lock",1);//0:유지안함, 1:화면유지 15분, 2:화면유지 30분, 3:화면유지 1시간
        if (iAutoLock != 0) {
            // The keep-screen-on flag is set now and cleared by whichever countdown finishes.
            setIdleTimerDisabled_NO(true);
            if (iAutoLock == 1) timer_sleep_15m.start();
            else if (iAutoLock == 2) timer_sleep_30m.start();
            else timer_sleep_60m.start();
        }
    }
    public void invalidateIdleTimer() { //cancel sleep-check
        timer_sleep_15m.cancel();
        timer_sleep_30m.cancel();
        timer_sleep_60m.cancel();
    }
    private void setIdleTimerDisabled_NO(boolean flag) {
        if (flag)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * The interval equals the total, so only onFinish does work; it clears the keep-screen-on flag
     * after 15 minutes.
     */
    public CountDownTimer timer_sleep_15m = new CountDownTimer(15 * 60000, 15 * 60000) {
        @Override public void onTick( long l ) {}
        @Override public void onFinish() {
            setIdleTimerDisabled_NO(false);
        }
    };
    public CountDownTimer timer_sleep_30m = new CountDownTimer(30 * 60000, 30 * 60000) {
        @Override public void onTick( long l ) {}
        @Override public void onFinish() {
            setIdleTimerDisabled_NO(false);
        }
    };
    public CountDownTimer timer_sleep_60m = new CountDownTimer(60 * 60000, 60 * 60000) {
        @Override public void onTick( long l ) {}
        @Override public void onFinish() {
            setIdleTimerDisabled_NO(false);
        }
    };

    void doNoticeNoteInfo() {
        // Shows the info panel and its outer layer until "notice note info" is stored as true.
        if (!CC.DFTBis("notice note info", false)) {
            ((RelativeLayout) findViewById(R.id.kNoteInfoVw)).setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.kNoteInfoVw_outter)).setVisibility(View.VISIBLE);
        }
    }
    public void kNoteInfo_actClick_XBtn(View view_pass) {
        // apply writes the flag asynchronously. Later editors skip the panel and open the keyboard
        // after 300 ms.
        CC.config_setting.edit().putBoolean("notice note info", true).apply();
        ((RelativeLayout) findViewById(R.id.kNoteInfoVw)).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.kNoteInfoVw_outter)).setVisibility(View.GONE);
    }
    public void kNoteInfo_actClick_MoreBtn(View view_pass) {
        CC.openWebPageToPath("NoteInfo", this);
    }

    private void setPen0_enable(boolean _f) {
    }
    public void downFooter() {
    }
}
