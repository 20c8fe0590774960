/*
 * Runs a settings screen that reads display preferences from CC.config_setting, shows them on
 * switches, segmented buttons and steppers, and previews their effect in a WebView. onCreate
 * builds the WebView and loads an HTML template. When the page posts "loaded_ThisPage" through the
 * JavaScript bridge, the font size is applied and load_ExPhrase builds sample verse HTML, with
 * example bookmarks and notes, and hands it to the page; 300 ms later the remaining style settings
 * are applied. Every user change follows the same order: it is committed to the preferences, then
 * re-applied to the preview, then announced with a "custom-event-setup" local broadcast. A
 * receiver on "custom-event-name" closes the screen when it gets one particular message.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.GpBibleMain;
import com.fenvavel.GPBIBLE.R;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Activity whose working state is the preview WebView, the two version codes picked by the last
 * load_ExPhrase, and the theme helper; nearly every handler writes a preference and then calls a
 * JavaScript function on the preview.
 */
public class ModalSetup2021_sub1 extends BaseActivity {
    /**
     * Created in onCreate if still null; supplies theme colors, the font-face CSS baked into the
     * template, the night-theme flag and the page background colors used throughout.
     */
    AppColorClass appColorClass = null;
	/**
	 * Every change_* method sends a javascript: URL to this view, so their effects only show once
	 * the template page is loaded and its functions exist.
	 */
	WebView _bodyVw;
    /**
     * Filled by setBackColorView with the six buttons btn_backcolor0 to btn_backcolor5; the array
     * size must match that loop's upper bound of 5.
     */
    Button[] btn_backcolor = new Button[6];

    /**
     * Set by load_ExPhrase and read by change_font_family; until the first load_ExPhrase both hold
     * empty strings, which are then passed to CC.set_font_face.
     */
    String _sFB = "";
    String _sSB = "";

    int _iThisPenNo;

    /**
     * Obtained in onCreate after the rest of the screen is set up.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Shared by all seven switches and dispatched on the view id. Each case commits the new value
     * before re-rendering, because the re-render methods read the value back from the preferences
     * rather than taking isChecked. The pen-color case only toggles a button and sends no
     * broadcast. The listener is attached after initControlsWithSettedValues, so the setChecked
     * calls made while restoring values do not reach it.
     */
    CompoundButton.OnCheckedChangeListener setupSwitchChangeListener = (buttonView, isChecked) -> {
        // A fresh editor per event; commit() writes synchronously, so the value is visible to
        // CC.DFTBis on the next line.
        SharedPreferences.Editor editor = CC.config_setting.edit();
        Intent in = new Intent("custom-event-setup");
        switch (buttonView.getId()) {
            case R.id.switchJesusRedWord:
                editor.putBoolean("setted jesus-red-word", isChecked);
                editor.commit();
                // Red-word coloring is a style change, so one JavaScript call is enough and the
                // page is not rebuilt.
                change_color_set_page();
                in.putExtra("message", "postNotificationChangeJesusRedWord");
                LocalBroadcastManager.getInstance(ModalSetup2021_sub1.this).sendBroadcast(in);
                break;
            case R.id.switchShowStitle:
                editor.putBoolean("setted show-stitle", isChecked);
                editor.commit();
                // The rebuild for section titles runs 300 ms later through a Handler on the main
                // looper, so the broadcast below goes out before the preview is regenerated.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        change_reopen_page();
                    }
                }, 300);
                in.putExtra("message", "postNotificationChangeShowStitle");
                LocalBroadcastManager.getInstance(ModalSetup2021_sub1.this).sendBroadcast(in);
                break;
            case R.id.switchShowLinkRef:
                editor.putBoolean("setted show-link-ref", isChecked);
                editor.commit();
                // Link references only need the JavaScript toggle, not a rebuild.
                change_show_link_ref();
                in.putExtra("message", "postNotificationChangeShowLinkRef");
                LocalBroadcastManager.getInstance(ModalSetup2021_sub1.this).sendBroadcast(in);
                break;
            case R.id.switchTransBaptism:
                editor.putBoolean("setted trans-baptism", isChecked);
                editor.commit();
                // These settings change the generated verse text rather than a CSS value, so the
                // whole sample passage is rebuilt through load_ExPhrase.
                change_reopen_page();
                in.putExtra("message", "postNotificationChangeTransBaptism");
                LocalBroadcastManager.getInstance(ModalSetup2021_sub1.this).sendBroadcast(in);
                break;
            case R.id.switchTransTheLORD:
                editor.putBoolean("setted trans-theLORD", isChecked);
                editor.commit();
                change_reopen_page();
                in.putExtra("message", "postNotificationChangeTransTheLORD");
                LocalBroadcastManager.getInstance(ModalSetup2021_sub1.this).sendBroadcast(in);
                break;
            case R.id.switchTheOnePhrase:
                editor.putBoolean("setted the_the_continue", isChecked);
                editor.commit();
                // load_ExPhrase reads "setted the_the_continue" as bOnePhrase and strips tags with
                // CC.stripTagForTheOne when it is true.
                change_reopen_page();
                in.putExtra("message", "postNotificationChangeOnePhrase");
                LocalBroadcastManager.getInstance(ModalSetup2021_sub1.this).sendBroadcast(in);
                break;
            case R.id.switchAutoMyNotePenColor:
                editor.putBoolean("setted auto-mynote-pen-color", isChecked);
                editor.commit();
                ((Button) findViewById(R.id.btn_auto_pen_color_off)).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
		// Order matters below: preferences and helpers first, then the WebView, then restored
		// control values, and only then the switch listeners.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modal_setup_2021_sub1);

        // Every read in this class goes through CC.config_setting, so it must exist before
        // anything else runs; an instance already set elsewhere is reused.
        if (CC.config_setting == null) CC.config_setting = getSharedPreferences("config_setting", MODE_PRIVATE);

        // The shared database helpers on CC are created once and reused if already present, before
        // any CC call that may need them.
        CC.bibleDBHelperSetting(this);
        if (CC.dbHelper_MyBIBLE == null) CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        if (CC.dbHelper_GPBRT_13 == null) CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);

        if (appColorClass == null) appColorClass = new AppColorClass();

        // initColor, called a few lines later, replaces this status bar color with the color for
        // target -32.
        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-3));
        setStatusBarColor(appColorClass.getColorOfTarget(-3));

        enableOrientationLayoutAdjustment();

        // Loading the template starts here; the page's own loaded_ThisPage callback later triggers
        // the first sample passage build.
        createWKWebView();

        initControlsWithSettedValues();

        // Attached after the restore step on purpose, so restoring checked states does not write
        // preferences or send broadcasts.
        set_switchListener();


        initColor();

        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Widens the outer layout to the given content width plus 300 pixels and fixes the WebView
     * height at 80dp, converted to pixels with getPX.
     */
    private void set_LANDSCAPE_mode(int iContentWidth) {
        getWindow().setFlags(1024, 1024);

        RelativeLayout.LayoutParams layoutSetJeol = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.layout_outer)).getLayoutParams();
        layoutSetJeol.width = iContentWidth + 300;
        ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(layoutSetJeol);

        ViewGroup.LayoutParams frameParams = ((WebView) findViewById(R.id._bodyVw)).getLayoutParams();

        frameParams.height = getPX(80);

        ((WebView) findViewById(R.id._bodyVw)).setLayoutParams(frameParams);
    }

    /**
     * Copies every saved preference into its control, using the same defaults the rest of the
     * class uses when reading them back.
     */
    private void initControlsWithSettedValues() {
        // A throwaway View is used only as a carrier for a string tag, so that setBackColor, which
        // expects a clicked button, can be reused here.
        View mView = new View(this);

        // The saved color set (default 1) is mapped to a segment position before the segment
        // highlight is drawn.
        int iPresentColorSet = CC.DFTInt("setted color-set", 1);
        int iColorSegmentIndex = appColorClass.get_iIndex_forColorSet(iPresentColorSet);
        mView.setTag("" + iColorSegmentIndex);
        set_segment_color_theme(iColorSegmentIndex);

        mView.setTag("" + CC.DFTInt("setted back-color", 0));
        // This path also re-commits the back-color value and runs change_back_color, which sends a
        // postNotificationChangeBackColor broadcast each time the screen opens.
        setBackColor(mView);
        // In night theme the background color row is dimmed, because change_back_color ignores the
        // saved index at night.
        disabledSegctrlBackColor(appColorClass.isNightTheme());

        boolean isSettedTheOnePhrase = CC.DFTBis("setted the_the_continue", true);
        ((SwitchMaterial) findViewById(R.id.switchTheOnePhrase)).setChecked(isSettedTheOnePhrase);
        boolean isColored = CC.DFTBis("setted jesus-red-word", true);
        ((SwitchMaterial) findViewById(R.id.switchJesusRedWord)).setChecked(isColored);

        // Font size defaults to 20 and is shown as a plain integer that actChange_stepper parses
        // back.
        int iFontSize = CC.DFTInt("setted font-size", 20);
        ((TextView) findViewById(R.id.txtFontSize)).setText(String.format("%d", iFontSize));

        // The text is formatted as "d.dd" plus a suffix, e.g. 1.5 becomes "1.50배";
        // actChange_stepper reads back the first four characters, so this format must stay aligned
        // with substring(0, 4).
        float fLineHeight = CC.config_setting.getFloat("setted line-height", 1.5f);
        ((TextView) findViewById(R.id.txtLineHeight)).setText(String.format("%1.2f배", fLineHeight));

        // One decimal here, e.g. 0.3 becomes "0.3배", matching the substring(0, 3) parse in
        // actChange_stepper.
        float fJeolHeight = CC.config_setting.getFloat("setted jeol-height", 0.3f);
        ((TextView) findViewById(R.id.txtJeolHeight)).setText(String.format("%1.1f배", fJeolHeight));

        int iFontFamity = CC.DFTInt("setted font-family", 0);
        // Segment highlights are set directly from the saved index, with no preference write.
        set_segment_kor_font(iFontFamity);

        int iFontWeight = CC.DFTInt("setted font-weight", 1);
        set_segment_kor_weight(iFontWeight);

        int iFontEnglish = CC.DFTInt("setted font-english", 3);
        set_segment_eng_font(iFontEnglish);

        int iPhraseContinue = CC.DFTInt("setted phrase_continue", 2);
        set_segment_phrase_continue(iPhraseContinue);

        boolean isShowStitle = CC.DFTBis("setted show-stitle", false);
        ((SwitchMaterial) findViewById(R.id.switchShowStitle)).setChecked(isShowStitle);

        boolean isShowLinkRef = CC.DFTBis("setted show-link-ref", true);
        ((SwitchMaterial) findViewById(R.id.switchShowLinkRef)).setChecked(isShowLinkRef);

        boolean isTransBaptism = CC.DFTBis("setted trans-baptism", false);
        ((SwitchMaterial) findViewById(R.id.switchTransBaptism)).setChecked(isTransBaptism);


        boolean isTransTheLORD = CC.DFTBis("setted trans-theLORD", false);
        ((SwitchMaterial) findViewById(R.id.switchTransTheLORD)).setChecked(isTransTheLORD);

        // Defaults to true, so the off button is visible on a fresh install.
        boolean isAutoMyNotePen = CC.DFTBis("setted auto-mynote-pen-color", true);
        ((SwitchMaterial) findViewById(R.id.switchAutoMyNotePenColor)).setChecked(isAutoMyNotePen);
        ((Button) findViewById(R.id.btn_auto_pen_color_off)).setVisibility(isAutoMyNotePen ? View.VISIBLE : View.GONE);

        // The fixed pen color defaults to pen 1 and is marked by swapping that pen's image to its
        // selected drawable.
        int iFixedPenColor = CC.DFTInt("setted fixed-mynote-pen-color", 1);
        setPenImgVw(iFixedPenColor);
    }

    /**
     * All seven switches share one listener, which tells them apart by view id.
     */
    private void set_switchListener(){
        ((SwitchMaterial) findViewById(R.id.switchJesusRedWord)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((SwitchMaterial) findViewById(R.id.switchShowStitle)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((SwitchMaterial) findViewById(R.id.switchShowLinkRef)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((SwitchMaterial) findViewById(R.id.switchTransBaptism)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((SwitchMaterial) findViewById(R.id.switchTransTheLORD)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((SwitchMaterial) findViewById(R.id.switchTheOnePhrase)).setOnCheckedChangeListener(setupSwitchChangeListener);
        ((SwitchMaterial) findViewById(R.id.switchAutoMyNotePenColor)).setOnCheckedChangeListener(setupSwitchChangeListener);
    }

    /**
     * Turns on JavaScript, pins text zoom at 100 so that font size comes only from set_font_size,
     * exposes the bridge as "GPBIBLE_Setup_interface", blocks navigation, and shows page alerts as
     * native dialogs.
     */
    @SuppressLint("JavascriptInterface")
    private void createWKWebView() {
        _bodyVw = (WebView) findViewById(R.id._bodyVw);
        _bodyVw.getSettings().setJavaScriptEnabled(true);
        _bodyVw.getSettings().setTextZoom(100);

        _bodyVw.addJavascriptInterface(new JavascriptInterfaceGPBIBLE(this), "GPBIBLE_Setup_interface");
        _bodyVw.setWebViewClient(new WebViewCient_setup());
        _bodyVw.setWebChromeClient(new WebChromeClient() {
            // Returning true means the alert is handled here; the dialog cannot be cancelled, so
            // the only way out is the button that calls result.confirm(), which unblocks the page
            // script.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                new AlertDialog.Builder(ModalSetup2021_sub1.this)
                        .setTitle("성경노트")
                        .setMessage(message)
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }
        });

        // Loaded last, after the bridge and clients are registered, so the page's loaded_ThisPage
        // message has a receiver.
        load_TemplatePage();
    }

    /**
     * Injects the theme's font-face CSS and a padding override into the template through
     * String.format, so the template must hold one %s and write any literal percent sign as %%.
     * Reloading the template makes the page post loaded_ThisPage again, which rebuilds the whole
     * preview.
     */
    private void load_TemplatePage() {
        String codeString = appColorClass.getFontFace()
                + "\n div.dv_body { padding: 0 10px !important; } ";

        Log.v("load_TemplatePage", codeString);

        String templateHtml = GpBibleMain.getTemplateHtml(this, "BibleTemplate_forSetup.html");
        String fileHTML = String.format(templateHtml, codeString);

        // The base URL points at the app's drawable resources, so relative image names in the
        // HTML, such as img_arrow_up.png, resolve to drawables.
        _bodyVw.loadDataWithBaseURL("file:///android_res/drawable/",
                fileHTML, "text/html", "UTF-8", null);
    }

    /**
     * Builds a CSS rule for div.s_box from the font hash that CC.set_font_face returns for "nt";
     * the six %s slots take family, weight, letter spacing, alignment, and the bold family and
     * weight.
     */
    private String font_set_android_custom() {
        //본문에 따른 폰트설정
        HashMap<String, String> hashFont = CC.set_font_face("nt");

        String ff = hashFont.get("ff");
        String fw = hashFont.get("fw");
        String ls = hashFont.get("ls");
        String fa = hashFont.get("ta");
        String ff_b = hashFont.get("ff_b");
        String fw_b = hashFont.get("fw");

        String str = String.format("div.s_box {padding:0 .5em 0 0;color:#333986;text-align:justify;font-size:.91em;" +
                        "font-family:%s;font-weight:%s;letter-spacing:%s;text-align:%s;word-break:normal;word-wrap:break-word}\n" +
                        "div.s_box b {font-family:%s;font-weight:%s}\n",
                ff, fw, ls, fa, ff_b, fw_b);

        return str;
    }

    /**
     * Only the font size is applied as soon as the template reports it is loaded, before the
     * sample passage is built.
     */
    private void initSettedValues1() {
        change_font_size();
    }

    /**
     * Applies the remaining style settings; load_ExPhrase calls this 300 ms after pushing new
     * content, so the values land on the regenerated elements.
     */
    private void initSettedValues2() {
        change_line_height();
        change_jeol_height();
        change_font_family();
        change_show_link_ref();
        change_color_set_page();
    }


    private void change_font_size() {
        int iFontSize = CC.DFTInt("setted font-size", 20);
        // The integer goes straight into the call, e.g. 20 gives "javascript:set_font_size( 20 )".
        _bodyVw.loadUrl(String.format("javascript:set_font_size( %d )", iFontSize));
    }

    private void change_line_height() {
        float fLineHeight = CC.config_setting.getFloat("setted line-height", 1.5f);
        // Locale.US keeps a dot as the decimal separator, which JavaScript needs, e.g. 1.5 gives
        // "set_line_height( 1.50 )".
        _bodyVw.loadUrl(String.format(Locale.US, "javascript:set_line_height( %1.2f )", fLineHeight));
    }

    private void change_jeol_height() {
        float fJeolHeight = CC.config_setting.getFloat("setted jeol-height", 0.3f);
        _bodyVw.loadUrl(String.format(Locale.US, "javascript:set_jeol_height( %1.2f )", fJeolHeight));
    }

    private void change_color_set_page(){
        boolean isJesusRedWord = CC.DFTBis("setted jesus-red-word", true);
        Log.d("dd", appColorClass.isNightTheme() + "");
        // The color set comes from the static AppColorClass.iPresentColorSet, which
        // actClick_segment_color_theme updates, and not from the preferences; the booleans are
        // written as JavaScript literals.
        _bodyVw.loadUrl(String.format("javascript:change_color_set_page( %s, %d, %s )",
                (isJesusRedWord ? "true" : "false"),
                AppColorClass.iPresentColorSet,
                (appColorClass.isNightTheme() ? "true" : "false")));
    }

    /**
     * Native colors are refreshed first, then the page's colors.
     */
    private void change_color_theme() {
        initColor();
        change_color_set_page();
    }

    /**
     * Sets the window colors, the header color, the preview background and the alpha of the
     * overlay behind the dialog, all from the current theme.
     */
    private void initColor() {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(appColorClass.getColorOfTarget(-32));
        setStatusBarColor(appColorClass.getColorOfTarget(-32));

        ((RelativeLayout) findViewById(R.id._headVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));

        // This also sends the back-color broadcast, so every theme change notifies listeners about
        // the background too.
        change_back_color();

        ((TextView) findViewById(R.id.black_alpha_background)).setBackgroundColor(appColorClass.getAlphaOfBackground());
    }

    private void change_reopen_page() {
        load_ExPhrase();
    }

    private void change_show_link_ref(){
        boolean isShowLinkRef = CC.DFTBis("setted show-link-ref", true);
        // Sent as the literal true or false.
        _bodyVw.loadUrl(String.format("javascript:set_show_link_ref( %s )", (isShowLinkRef ? "true" : "false")));
    }

    /**
     * Sends ten quoted arguments: five font values for the first version (_sFB), then the same
     * five for the second (_sSB), in the order ff, fw, ff_b, ls, ta.
     */
    private void change_font_family() {
        HashMap hashFB = CC.set_font_face(_sFB);
        HashMap hashSB = CC.set_font_face(_sSB);
        _bodyVw.loadUrl(String.format("javascript:set_font_family( '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s' )",
                hashFB.get("ff"), hashFB.get("fw"), hashFB.get("ff_b"), hashFB.get("ls"), hashFB.get("ta"),
                hashSB.get("ff"), hashSB.get("fw"), hashSB.get("ff_b"), hashSB.get("ls"), hashSB.get("ta")));
    }

    /**
     * Rebuilds the whole preview. It picks a version pair, fetches a fixed sample range, decorates
     * it with built-in example bookmarks and notes unless the page is clean, renders either
     * two-column compare HTML or one-phrase HTML, and passes the result to the page's
     * set_load_this_page.
     */
    private void load_ExPhrase() {
        // Expects at least two entries; get(1) throws if the list is shorter.
        ArrayList<String> arrSelectedVers = CC.get_selectedVersions_fromSelectedVers();
        String sFB = arrSelectedVers.get(0);
        String sSB = arrSelectedVers.get(1);

        // The second version is forced to differ in language from the first. A Korean first
        // version gets "nt" when the second is missing or also Korean; a non-Korean first version
        // gets "rv" when the second is missing or also non-Korean. A mixed pair is kept as chosen.
        if (CC.is_korean(sFB)) {
            if (!CC.bNotNil(sSB)) sSB = "nt";
            else if (CC.is_korean(sSB)) sSB = "nt";
        } else {
            if (!CC.bNotNil(sSB)) sSB = "rv";
            else if (!CC.is_korean(sSB)) sSB = "rv";
        }

        // Kept so that change_font_family, called 300 ms later through initSettedValues2, styles
        // the same pair that was rendered.
        _sFB = sFB;
        _sSB = sSB;

        boolean isCleanPage = CC.get_isCleanPage(this);
        boolean bShowBookmark = CC.DFTBis("setted show-bookmark", false);
        // Chosen from the first version only, this flag picks which of the two rendering branches
        // below runs.
        boolean isStandardOnePhrase = CC.is_std_one_phrase(sFB);
        boolean isShowStitle = CC.DFTBis("setted show-stitle", false);
        int iOpenMyNotes = CC.DFTInt("setted all-note-open", 1);
        boolean bOnePhrase = CC.DFTBis("setted the_the_continue", true);

        // These are constants, so every rebuild asks CC.getArrayPhrase for the same range of the
        // currently chosen versions.
        int iStartUnit = 40;
        int iScrollUnit = 16;
        int iPageNumber = 1;
        int iVersCount = 12;
        ArrayList<HashMap<String, String>> startHashPhrase = CC.getArrayPhrase(sFB, sSB, iStartUnit, iScrollUnit, iPageNumber, iVersCount);

        int iPhraseLength = startHashPhrase.size();

        //북마크, 마이노트정보
        HashMap<String, String> hashBmk = new HashMap<>();
        HashMap<String, ArrayList<HashMap<String, Object>>> arrMnt = new HashMap<>();
        HashMap<String, ArrayList<HashMap<String, Object>>> arrMntMemo = new HashMap<>();

        if (!isCleanPage) {
            //북마크
            if (bShowBookmark) {
                // Verses 2, 3 and 4 get bookmark value "1", which the loop turns into color class
                // 1 (1 % 8).
                hashBmk.put("2", "1");
                hashBmk.put("3", "1");
                hashBmk.put("4", "1");
            }

            //마이노트
            ArrayList<HashMap<String, Object>> inner11 = new ArrayList<>();
            // Anonymous HashMap subclasses filled in their initializer blocks; values are Object,
            // so the loop casts mnt_pen_no to int and isNote to boolean.
            HashMap<String, Object> hash11 = new HashMap<String, Object>() {{
                put("isNote", false);
                put("mnt_no", "s1");
                put("mnt_pen_no", 3);
                put("range", "1-2");
            }};
            inner11.add(hash11);
            HashMap<String, Object> hash12 = new HashMap<String, Object>() {{
                put("isNote", true);
                put("mnt_no", "s2");
                put("mnt_pen_no", 7);
                put("range", "1");
            }};
            inner11.add(hash12);
            arrMnt.put("1", inner11);

            ArrayList<HashMap<String, Object>> inner21 = new ArrayList<>();
            HashMap<String, Object> hash21 = new HashMap<String, Object>() {{
                put("isNote", false);
                put("mnt_no", "s3");
                put("mnt_pen_no", 3);
                put("range", "1-2");
            }};
            inner21.add(hash21);
            arrMnt.put("2", inner21);
            //마이노트 메모
            ArrayList<HashMap<String, Object>> innerMemo12 = new ArrayList<>();
            // One memo, attached to verse 1 with pen 7 and a title, exercises the memo box markup.
            HashMap<String, Object> hashMemo121 = new HashMap<String, Object>() {{
                put("mnt_no", "s2");
                put("mnt_pen_no", 7);
                put("mnt_memo", "#마이노트 예시입니다.\n[시23:1] 여호와는 나의 목자시니 내게 부족함이 없으리로다");
                put("mnt_title", "제목(선택사항)");
                put("mnt_create_time", "2025-10-31 14:41:50");
                put("mnt_unit_jeol_s", 1);
                put("mnt_unit_jeol_e", 1);
            }};
            innerMemo12.add(hashMemo121);
            arrMntMemo.put("1", innerMemo12);
        }


        StringBuilder strPhraseHTML = new StringBuilder();

        String strFullPhraseHTML;
        String strDeferedFunc;

        String strFirst = "";
        String fOrigin = "";
        String sOrigin = "";
        String markBookColor;

        // Counts memo boxes across all verses; it gives each box a unique id suffix (m_box_0,
        // m_box_1, and so on) and is sent to the page as the total.
        int idxBmk = 0;

        // Names the page function used for layout: "dv_continue" for one-phrase versions,
        // "dv_compare" otherwise.
        strDeferedFunc = isStandardOnePhrase ? "dv_continue" : "dv_compare";

        String unit;
        int unit_jeol;
        HashMap<String, String> hashPhrase;
        for (int idx = 0; idx < iPhraseLength; idx++) {
            hashPhrase = startHashPhrase.get(idx);
            // Throws NumberFormatException if a row lacks a numeric unit_jeol.
            unit_jeol = Integer.parseInt(hashPhrase.get("unit_jeol"));
            unit = String.valueOf(unit_jeol);

            String sTitleF = hashPhrase.get("stitle_f");
            fOrigin = hashPhrase.get("phrase_f");
            String sTitleS = hashPhrase.get("stitle_s");
            sOrigin = hashPhrase.get("phrase_s");

            // Blank texts are skipped, so the strip only runs on real content.
            if (bOnePhrase) {
                if (!CC.bSpace(fOrigin)) fOrigin = CC.stripTagForTheOne(fOrigin);
                if (!CC.bSpace(sOrigin)) sOrigin = CC.stripTagForTheOne(sOrigin);
            }

            // Two-column compare branch: each verse becomes a ul with the first version's text on
            // the left and the second's on the right.
            if (!isStandardOnePhrase) {
                markBookColor = "";

                //소제목
                if (isShowStitle && (!CC.bSpace(sTitleF) || !CC.bSpace(sTitleS))) {
                    if (!CC.bSpace(sTitleF) && !CC.bSpace(sTitleS))
                        strPhraseHTML.append(String.format("<ul class='ul_title'><li class='li_title_first'>%s</li><li class='li_title_space'></li><li class='li_title_second'>%s</li></ul>", sTitleF, sTitleS));
                    else if (!CC.bSpace(sTitleF))
                        strPhraseHTML.append(String.format("<ul class='ul_title'><li class='li_title_first'>%s</li><li class='li_title_space'></li><li class='li_title_second'>&nbsp;</li></ul>", sTitleF));
                    else
                        strPhraseHTML.append(String.format("<ul class='ul_title need_hdn'><li class='li_title_first'>&nbsp;</li><li class='li_title_space'></li><li class='li_title_second'>%s</li></ul>", sTitleS));
                }

                // A blank verse becomes a struck-through placeholder; otherwise heading tags are
                // flattened when section titles are off.
                fOrigin = CC.bSpace(fOrigin) ? "<del>(없음)</del>" : (isShowStitle ? fOrigin : CC.flattenHtags(fOrigin));
                sOrigin = CC.bSpace(sOrigin) ? "<del>(없음)</del>" : (isShowStitle ? sOrigin : CC.flattenHtags(sOrigin));

                fOrigin = CC.stripTagsForLineMode(fOrigin);
                sOrigin = CC.stripTagsForLineMode(sOrigin);

                //밑줄 & 노트정보
                StringBuilder strMntMemoHTML = new StringBuilder();

                if (!isCleanPage) {
                    // No entry for this verse means no underline list is emitted.
                    ArrayList<HashMap<String, Object>> innerMnt = arrMnt.get(unit);

                    if (innerMnt != null) {
                        // The underline list starts with the b_hide class.
                        strMntMemoHTML.append(String.format("\n<ul class='b_box b_hide' id='b_box_%s'>", unit));
                        // Each entry wraps the verse text again, so wrappers nest in list order.
                        // For verse 1 the text first gets a highlight_p3 span and then a
                        // highlight_p7 span around that, with the pen 7 span outermost. Because
                        // the q and li replacements run on already wrapped text, those inner spans
                        // nest the same way.
                        for (HashMap<String, Object> innerMntHash : innerMnt) {
                            int mntPenNo = (int) innerMntHash.get("mnt_pen_no");

                            //밑줄
                            if (fOrigin.contains("<q>"))
                                fOrigin = fOrigin.replace("<q>", String.format("<q><span class='highlight_p%d'>", mntPenNo)).replace("</q>", "</span></q>");

                            if (fOrigin.contains("<li>"))
                                fOrigin = fOrigin.replace("<li>", String.format("<li><span class='highlight_p%d'>", mntPenNo)).replace("</li>", "</span></li>");

                            fOrigin = String.format("<span class='highlight_p%d'>%s</span>", mntPenNo, fOrigin);

                            //밑줄정보
                            strMntMemoHTML.append(String.format("<li class='b_btn'><span class='b_won b_color%d'></span><span class='b_jeol'>%s%s</span></li>",
                                    mntPenNo, innerMntHash.get("range"), (((boolean) innerMntHash.get("isNote")) ? " +" : "")));
                        }
                        strMntMemoHTML.append("</ul>");
                    }
                }


                //북마크
                if (!isCleanPage && bShowBookmark && hashBmk.containsKey(unit)) {
                    // The stored value is parsed and reduced modulo 8, e.g. "1" gives " bmk_cmn
                    // bmk_c1"; a non-numeric value would throw.
                    markBookColor = String.format(" bmk_cmn bmk_c%d", Integer.parseInt(hashBmk.get(unit)) % 8);
                }

                //100절 이상이면 절 번호에 클래스 추가
                String strScrollULCSS = (unit_jeol >= 100) ? " i100" : "";

                // In compare mode data-none is always 0.
                strPhraseHTML.append(String.format("\n<ul id='ul%d' data-none='0' class='ul_line%s'>", unit_jeol, markBookColor));

                strPhraseHTML.append(String.format("<li class='li_first'><div class='f_idx%s'>%d</div><div id='fb%d' class='f_box'>%s</div></li>", strScrollULCSS, unit_jeol, unit_jeol, fOrigin));
                strPhraseHTML.append("<li class='li_space'></li>");
                strPhraseHTML.append(String.format("<li class='li_second'><div class='s_idx'>%d</div><div id='sb%d' class='s_box'>%s</div></li>", unit_jeol, unit_jeol, sOrigin));
                strPhraseHTML.append("</ul>");

                // The underline list goes directly after the verse's ul, and memo boxes follow it.
                strPhraseHTML.append(strMntMemoHTML);

                //노트 실제 메모 li들
                if (!isCleanPage) {
                    ArrayList<HashMap<String, Object>> innerMntMemo = arrMntMemo.get(unit);

                    if (innerMntMemo != null) {
                        for (HashMap<String, Object> innerItem : innerMntMemo) {
                            String mntTitle = (String) innerItem.get("mnt_title");
                            String mntMemo = (String) innerItem.get("mnt_memo");
                            int mntPenNo = (int) innerItem.get("mnt_pen_no");

                            // A memo whose title and body are both blank produces no box and does
                            // not advance idxBmk.
                            if (CC.bSpace(mntMemo) && CC.bSpace(mntTitle)) continue;

                            if (!CC.bSpace(mntTitle))
                                mntMemo = String.format("<span class='m_title'>%s</span>\n%s", mntTitle, mntMemo);

                            // This branch formats the memo through
                            // CC.getMemoHtml_HashAndLink_forMntApp, while the one-phrase branch
                            // does its own newline and hashtag replacement.
                            mntMemo = CC.getMemoHtml_HashAndLink_forMntApp(mntMemo);

                            // iOpenMyNotes 0 hides the box; 2 shows the full text with the
                            // up-arrow toggle; any other value, including the default 1, shows it
                            // clamped with the down-arrow toggle.
                            strPhraseHTML.append(String.format("\n<ul class='m_box %s' id='m_box_%d'>", (iOpenMyNotes == 0 ? "m_bxhide" : "m_bxshow"), idxBmk));

                            // The reference label here is a fixed string and is not derived from
                            // the verse.
                            strPhraseHTML.append(String.format("<li class='m_code'><span class='m_won b_color%d'></span> 마16:1</li>", mntPenNo));
                            strPhraseHTML.append(String.format("<li class='m_time'>%s</li>", CC.snsCalculateDateTimeFromString((String) innerItem.get("mnt_create_time"), false)));
                            strPhraseHTML.append("<li class='m_more'><span class='bt_more'>⋮</span></li>" +
                                    "<li class='m_line'></li>");
                            strPhraseHTML.append(String.format("<li class='m_text %s' id='m_text_%d'><div>%s</div></li>", (iOpenMyNotes == 2 ? "m_mxh_no" : "m_mxh5em"), idxBmk, mntMemo));
                            strPhraseHTML.append(String.format("<li class='m_toggle' id='m_toggle_%d'><span class='bt_toggle' id='bt_toggle_%d'>%s</span></li>",
                                    idxBmk,
                                    idxBmk,
                                    (iOpenMyNotes == 2 ? "<img class='img_toggle' src='img_arrow_up.png'>접기" : "<img class='img_toggle' src='img_arrow_down.png'>펼치기")
                            ));

                            strPhraseHTML.append("</ul>");

                            // Only incremented after a box is actually written.
                            idxBmk++;
                        }
                    }
                }
            } else {
                // Computed from the untransformed text, so it reflects small or del markup before
                // any highlight spans are added.
                int data_none = (fOrigin.contains("<small>") || fOrigin.contains("<del>")) ? 1 : 0;

                strFirst = CC.stringForOnePhraseMode(fOrigin);

                //소제목
                if (isShowStitle) {
                    // Only the first version's section title is shown in this mode.
                    if (!CC.bSpace(sTitleF)) {
                        strPhraseHTML.append(String.format("<ul class='ul_title'>%s</ul>", sTitleF));

                        //소제목이 있으면 맨 앞의 빈 <em> 태그를 지운다
                        strFirst = strFirst.replaceAll("^<em></em>", "");
                    }
                }


                //밑줄 & 노트정보
                StringBuilder strMntMemoHTML = new StringBuilder();

                if (!isCleanPage) {
                    ArrayList<HashMap<String, Object>> innerMnt = arrMnt.get(unit);

                    if (innerMnt != null) {
                        strMntMemoHTML.append(String.format("\n<ul class='b_box b_hide' id='b_box_%s'>", unit));

                        for (HashMap<String, Object> innerMntHash : innerMnt) {
                            // Same nested wrapping as the compare branch, applied to strFirst; the
                            // last entry ends up outermost.
                            int mntPenNo = (int) innerMntHash.get("mnt_pen_no");

                            //밑줄
                            if (strFirst.contains("<q>"))
                                strFirst = strFirst.replace("<q>", String.format("<q><span class='highlight_p%d'>", mntPenNo)).replace("</q>", "</span></q>");

                            if (strFirst.contains("<li>"))
                                strFirst = strFirst.replace("<li>", String.format("<li><span class='highlight_p%d'>", mntPenNo)).replace("</li>", "</span></li>");

                            strFirst = String.format("<span class='highlight_p%d'>%s</span>", mntPenNo, strFirst);

                            //밑줄정보
                            strMntMemoHTML.append(String.format("<li class='b_btn'><span class='b_won b_color%d'></span><span class='b_jeol'>%s%s</span></li>",
                                    mntPenNo, innerMntHash.get("range"), (((boolean) innerMntHash.get("isNote")) ? " +" : "")));
                        }
                        strMntMemoHTML.append("</ul>");
                    }
                }

                //북마크
                if (!isCleanPage && bShowBookmark && hashBmk.containsKey(unit)) {
                    // String.replace changes every cite tag in the text, not just the first one.
                    strFirst = strFirst.replace("<cite>", String.format("<cite class='olbmk_cmn olbmk_c%d'>", Integer.parseInt(hashBmk.get(unit)) % 8));
                }

                // data-none here carries the flag computed from the original text.
                strPhraseHTML.append(String.format("\n<ul id='ul%d' data-none='%d' class='ul_line'>", unit_jeol, data_none));

                strPhraseHTML.append(strFirst);
                strPhraseHTML.append("</ul>");

                strPhraseHTML.append(strMntMemoHTML);

                //노트 실제 메모 li들
                if (!isCleanPage) {
                    ArrayList<HashMap<String, Object>> innerMntMemo = arrMntMemo.get(unit);

                    if (innerMntMemo != null) {
                        for (HashMap<String, Object> innerItem : innerMntMemo) {
                            String mntTitle = (String) innerItem.get("mnt_title");
                            String mntMemo = (String) innerItem.get("mnt_memo");
                            int mntPenNo = (int) innerItem.get("mnt_pen_no");

                            if (CC.bSpace(mntMemo) && CC.bSpace(mntTitle)) continue;

                            if (!CC.bSpace(mntTitle))
                                mntMemo = String.format("<span class='m_title'>%s</span>\n%s", mntTitle, mntMemo);

                            // Newlines become br tags before the hashtag pass.
                            mntMemo = mntMemo.replace("\n", "<br>");

                            // Each # followed by a run of non-whitespace is wrapped, e.g. "#abc
                            // def" becomes "<span class='a_hash'>#abc</span> def".
                            mntMemo = mntMemo.replaceAll("#([\\S]+)", "<span class='a_hash'>#$1</span>");

                            strPhraseHTML.append(String.format("\n<ul class='m_box %s' id='m_box_%d'>", (iOpenMyNotes == 0 ? "m_bxhide" : "m_bxshow"), idxBmk));

                            strPhraseHTML.append(String.format("<li class='m_code'><span class='m_won b_color%d'></span> 마16:1</li>", mntPenNo));
                            strPhraseHTML.append(String.format("<li class='m_time'>%s</li>", CC.snsCalculateDateTimeFromString((String) innerItem.get("mnt_create_time"), false)));
                            strPhraseHTML.append("<li class='m_more'><span class='bt_more'>⋮</span></li>" +
                                    "<li class='m_line'></li>");
                            strPhraseHTML.append(String.format("<li class='m_text %s' id='m_text_%d'><div>%s</div></li>", (iOpenMyNotes == 2 ? "m_mxh_no" : "m_mxh5em"), idxBmk, mntMemo));
                            strPhraseHTML.append(String.format("<li class='m_toggle' id='m_toggle_%d'><span class='bt_toggle' id='bt_toggle_%d'>%s</span></li>",
                                    idxBmk,
                                    idxBmk,
                                    (iOpenMyNotes == 2 ? "<img class='img_toggle' src='img_arrow_up.png'>접기" : "<img class='img_toggle' src='img_arrow_down.png'>펼치기")
                            ));

                            strPhraseHTML.append("</ul>");

                            idxBmk++;
                        }
                    }
                }


            }
        }

        // The assembled HTML is also logged in full.
        strFullPhraseHTML = strPhraseHTML.toString();
        Log.e("strFullPhraseHTML", strFullPhraseHTML);



        // The page decodes the last argument with atob and then decodeURIComponent(escape(...)),
        // the usual way to turn base64 of UTF-8 bytes back into a JavaScript string, so
        // CC.getJsSafeStr must produce that base64 form. The other arguments are the verse count,
        // the memo box count, the layout function name and two empty strings.
        _bodyVw.loadUrl(String.format("javascript:set_load_this_page( %d, %d, \'%s\', \'%s\', \'%s\', decodeURIComponent(escape(atob('%s')))" +
                        " )",
                iPhraseLength, idxBmk,
                strDeferedFunc,
                "",
                "",
                CC.getJsSafeStr(strFullPhraseHTML)
                ));


        // Styles are applied 300 ms after the new content is sent, so they target the freshly
        // inserted elements.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initSettedValues2();
            }
        }, 300);
    }

	//색감
	public void actClick_segment_color_theme(View segCtrl) {
        final int iColorSegIdxByCount = Integer.valueOf((String) segCtrl.getTag());
        set_segment_color_theme(iColorSegIdxByCount);

        final int iColorSegIdxByPresent = appColorClass.get_iColorSet_forIndex(iColorSegIdxByCount);
        Log.i("actClick_segment_color_theme", "" + iColorSegIdxByPresent);
        Log.d("actClick_segment_color_theme", "" + AppColorClass.iPresentColorSet);
        appColorClass.set_iPresentColorSet(iColorSegIdxByPresent);
        Log.v("actClick_segment_color_theme", "" + AppColorClass.iPresentColorSet);

        // Switching to or from a night set changes whether the background color row is usable.
        disabledSegctrlBackColor(appColorClass.isNightTheme());
        change_color_theme();

        Intent in = new Intent("custom-event-setup");
        in.putExtra("message", "postNotificationChangeColorTheme");
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Looks up color_theme_btn_0 to color_theme_btn_3 by name. The selected one gets its "_on"
     * drawable and white text, the rest "_off" and gray; an index outside 0 to 3 leaves all four
     * unselected.
     */
    private void set_segment_color_theme(int iColorSegIdxByCount) {
        int compareIdx;
        for (int i = 0; i <= 3; i++) {
            compareIdx = iColorSegIdxByCount;

            @SuppressLint("DiscouragedApi")
            int seg = getResources().getIdentifier(String.format("color_theme_btn_%d", i), "id", getPackageName());
            int background = getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s", i, ((i == compareIdx) ? "on" : "off")), "drawable", getPackageName());
            ((TextView) findViewById(seg)).setBackgroundResource(background);
            ((TextView) findViewById(seg)).setTextColor( (i == compareIdx) ? Color.WHITE : Color.parseColor( "#4C4C4C"));
        }
    }

    //한글 폰트선택
    public void actClick_segment_kor_font(View segCtrl) {
        final int selectedSegment = Integer.valueOf((String) segCtrl.getTag());
        set_segment_kor_font(selectedSegment);

        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted font-family", selectedSegment);
        editor.commit();

        load_TemplatePage();

        Intent in = new Intent("custom-event-setup");
        in.putExtra("message", "postNotificationChangeFontFamily");
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Four segments, kor_font_btn_0 to kor_font_btn_3, sharing the four-piece drawables with the
     * other 4-way controls.
     */
    private void set_segment_kor_font(int selectedSegment) {
        for (int i = 0; i <= 3; i++) {
            @SuppressLint("DiscouragedApi")
            int seg = getResources().getIdentifier(String.format("kor_font_btn_%d", i), "id", getPackageName());
            int background = getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s",i, ((i == selectedSegment) ? "on" : "off")), "drawable", getPackageName());
            ((TextView) findViewById(seg)).setBackgroundResource(background);
            ((TextView) findViewById(seg)).setTextColor((i == selectedSegment) ? Color.WHITE : Color.parseColor( "#4C4C4C"));
        }
    }

    //한글 진하게
    public void actClick_segment_kor_weight(View segCtrl) {
        final int selectedSegment = Integer.valueOf((String) segCtrl.getTag());
        set_segment_kor_weight(selectedSegment);

        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted font-weight", selectedSegment);
        editor.commit();

        load_TemplatePage();

        Intent in = new Intent("custom-event-setup");
        in.putExtra("message", "postNotificationChangeFontFamily");
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Three segments, so the three-piece mynote drawables are used instead of the four-piece ones.
     */
    private void set_segment_kor_weight(int selectedSegment) {
        for (int i = 0; i <= 2; i++) {
            @SuppressLint("DiscouragedApi")
            int seg = getResources().getIdentifier(String.format("kor_weight_btn_%d", i), "id", getPackageName());
            int background = getResources().getIdentifier(String.format("segmented_mynote_round_%d_%s",i, ((i == selectedSegment) ? "on" : "off")), "drawable", getPackageName());
            ((TextView) findViewById(seg)).setBackgroundResource(background);
            ((TextView) findViewById(seg)).setTextColor((i == selectedSegment) ? Color.WHITE : Color.parseColor( "#4C4C4C"));
        }
    }

    //영어 폰트선택
    public void actClick_segment_eng_font(View segCtrl) {
        final int selectedSegment = Integer.valueOf((String) segCtrl.getTag());
        set_segment_eng_font(selectedSegment);

        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted font-english", selectedSegment);
        editor.commit();

        Log.e("actClick_segment_eng_font", "" + selectedSegment);

        load_TemplatePage();

        Intent in = new Intent("custom-event-setup");
        in.putExtra("message", "postNotificationChangeFontFamily");
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    private void set_segment_eng_font(int selectedSegment) {
        for (int i = 0; i <= 3; i++) {
            @SuppressLint("DiscouragedApi")
            int seg = getResources().getIdentifier(String.format("eng_font_btn_%d", i), "id", getPackageName());
            int background = getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s",i, ((i == selectedSegment) ? "on" : "off")), "drawable", getPackageName());
            ((TextView) findViewById(seg)).setBackgroundResource(background);
            ((TextView) findViewById(seg)).setTextColor((i == selectedSegment) ? Color.WHITE : Color.parseColor( "#4C4C4C"));
        }
    }


    //하나로 읽기
    public void actClick_one_phrase_set(View segCtrl) {
        final int selectedSegmentIndex = Integer.valueOf((String) segCtrl.getTag());
        set_segment_phrase_continue(selectedSegmentIndex);

        CC.config_setting.edit().putInt("setted phrase_continue", selectedSegmentIndex).commit();

        Intent in = new Intent("custom-event-setup");
        in.putExtra("message", "postNotificationChangeOnePhrase");
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);

        load_ExPhrase();
    }

    /**
     * Three segments, one_phrase_set_btn_0 to one_phrase_set_btn_2.
     */
    private void set_segment_phrase_continue(int selectedSegment) {
        for (int i = 0; i <= 2; i++) {
            @SuppressLint("DiscouragedApi")
            int seg = getResources().getIdentifier(String.format("one_phrase_set_btn_%d", i), "id", getPackageName());
            int background = getResources().getIdentifier(String.format("segmented_mynote_round_%d_%s",i, ((i == selectedSegment) ? "on" : "off")), "drawable", getPackageName());
            ((TextView) findViewById(seg)).setBackgroundResource(background);
            ((TextView) findViewById(seg)).setTextColor((i == selectedSegment) ? Color.WHITE : Color.parseColor( "#4C4C4C"));
        }
    }

    /**
     * Called from the background color buttons and from initControlsWithSettedValues; the tag must
     * be a numeric string.
     */
    public void setBackColor(View btn) {
        final int iColorIndex = Integer.parseInt((String) btn.getTag());

        setBackColorView(iColorIndex);

        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted back-color", iColorIndex);
        editor.commit();

        change_back_color();
    }

    /**
     * Looks up the six buttons by name on every call and caches them in btn_backcolor; the chosen
     * index gets its "_on" drawable.
     */
    public void setBackColorView(int color_index) {
        for (int i = 0; i <= 5; i++) {
            @SuppressLint("DiscouragedApi")
            int button = getResources().getIdentifier(String.format("btn_backcolor%d", i), "id", getPackageName());
            btn_backcolor[i] = (Button) findViewById(button);
            int background = getResources().getIdentifier(String.format("backcolor_%d_%s", i, ((i == color_index) ? "on" : "off")), "drawable", getPackageName());
            btn_backcolor[i].setBackgroundResource(background);
        }
    }

    //배경세팅
    public void change_back_color() {
        if (appColorClass.isNightTheme()) {
            ((WebView) findViewById(R.id._bodyVw)).setBackgroundColor(appColorClass.getColorOfPageGround(9));
        } else {
            int iBackColor = CC.DFTInt("setted back-color", 0);
            Log.i("iBackColor", "" + iBackColor);
            ((WebView) findViewById(R.id._bodyVw)).setBackgroundColor(appColorClass.getColorOfPageGround(iBackColor));
        }

        Intent in = new Intent("custom-event-setup");
        in.putExtra("message", "postNotificationChangeBackColor");
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }


    /**
     * The tag picks the stepper: 1/2 font size, 3/4 line height, 8/9 verse spacing, 5/6 preview
     * max lines. A null view leaves the tag at 0, so no branch runs.
     */
    public void actChange_stepper(View v) {
        int iSelectedTag = 0;
        if (v != null) iSelectedTag = Integer.parseInt((String) v.getTag());

        if (iSelectedTag == 1 || iSelectedTag == 2) {// font size
            // The current value is read back from the label, not from the preferences, so the
            // label must hold a plain integer.
            int iFontSize = Integer.parseInt(((TextView) findViewById(R.id.txtFontSize)).getText().toString());
            if (iSelectedTag == 1) {// -
                // The range is 10 to 32 in steps of 1, e.g. pressing plus at 31 gives 32 and
                // disables the plus button.
                if (iFontSize > 10) {
                    iFontSize -= 1;
                    ((TextView) findViewById(R.id.txtFontSize)).setText("" + iFontSize);
                } else {
                    iFontSize = 10;
                }
            } else if (iSelectedTag == 2) {// +
                if (iFontSize < 32) {
                    iFontSize += 1;
                    ((TextView) findViewById(R.id.txtFontSize)).setText("" + iFontSize);
                } else {
                    iFontSize = 32;
                }
            }
            // The buttons are greyed and disabled at the bounds and re-enabled otherwise.
            if (iFontSize == 10) {
                ((Button) findViewById(R.id.btnFontSizeMinus)).setBackgroundResource(R.drawable.setup_minus_off);
                ((Button) findViewById(R.id.btnFontSizeMinus)).setEnabled(false);
            } else {
                ((Button) findViewById(R.id.btnFontSizeMinus)).setBackgroundResource(R.drawable.setup_minus_on);
                ((Button) findViewById(R.id.btnFontSizeMinus)).setEnabled(true);
            }
            if (iFontSize == 32) {
                ((Button) findViewById(R.id.btnFontSizePlus)).setBackgroundResource(R.drawable.setup_plus_off);
                ((Button) findViewById(R.id.btnFontSizePlus)).setEnabled(false);
            } else {
                ((Button) findViewById(R.id.btnFontSizePlus)).setBackgroundResource(R.drawable.setup_plus_on);
                ((Button) findViewById(R.id.btnFontSizePlus)).setEnabled(true);
            }
            SharedPreferences.Editor editor = CC.config_setting.edit();
            editor.putInt("setted font-size", iFontSize);
            editor.commit();
            // Committed before change_font_size, which reads the value back from the preferences.
            change_font_size();
            Intent in = new Intent("custom-event-setup");
            in.putExtra("message", "postNotificationChangeFontSize");
            LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        }

        if (iSelectedTag == 3 || iSelectedTag == 4) {//줄간격
            // The stored value is the fallback if the label cannot be parsed; with a locale that
            // prints a comma as the decimal separator, parseFloat throws and that fallback is
            // used.
            float fLineHeight = CC.config_setting.getFloat("setted line-height", 1.5f);
            try {
                fLineHeight = Float.parseFloat(((TextView) findViewById(R.id.txtLineHeight)).getText().toString().substring(0, 4));
            } catch (java.lang.NumberFormatException e) {
                e.printStackTrace();
            }
            if (iSelectedTag == 3) {// -
                // The range is 1.1 to 2.3 in steps of 0.05. The label is rounded to two decimals
                // and re-parsed on each press, e.g. 1.50 minus 0.05 shows "1.45", and the next
                // press starts from 1.45.
                if (fLineHeight > 1.1f) {
                    fLineHeight -= 0.05f;
                    ((TextView) findViewById(R.id.txtLineHeight)).setText(String.format("%1.2f배", fLineHeight));
                } else {
                    fLineHeight = 1.1f;
                }
            } else if (iSelectedTag == 4) {// +
                if (fLineHeight < 2.3f) {
                    fLineHeight += 0.05f;
                    ((TextView) findViewById(R.id.txtLineHeight)).setText(String.format("%1.2f배", fLineHeight));
                } else {
                    fLineHeight = 2.3f;
                }
            }
            if (fLineHeight == 1.1f) {
                ((Button) findViewById(R.id.btnLineHeightMinus)).setBackgroundResource(R.drawable.setup_minus_off);
                ((Button) findViewById(R.id.btnLineHeightMinus)).setEnabled(false);
            } else {
                ((Button) findViewById(R.id.btnLineHeightMinus)).setBackgroundResource(R.drawable.setup_minus_on);
                ((Button) findViewById(R.id.btnLineHeightMinus)).setEnabled(true);
            }
            if (fLineHeight >= 2.3f) {
                ((Button) findViewById(R.id.btnLineHeightPlus)).setBackgroundResource(R.drawable.setup_plus_off);
                ((Button) findViewById(R.id.btnLineHeightPlus)).setEnabled(false);
            } else {
                ((Button) findViewById(R.id.btnLineHeightPlus)).setBackgroundResource(R.drawable.setup_plus_on);
                ((Button) findViewById(R.id.btnLineHeightPlus)).setEnabled(true);
            }
            SharedPreferences.Editor editor = CC.config_setting.edit();
            editor.putFloat("setted line-height", fLineHeight);
            editor.commit();
            change_line_height();
            Intent in = new Intent("custom-event-setup");
            // Line height and verse spacing changes announce themselves with the font-family
            // message.
            in.putExtra("message", "postNotificationChangeFontFamily");
            LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        }

        if (iSelectedTag == 8 || iSelectedTag == 9) {//절간격
            float fJeolHeight = CC.config_setting.getFloat("setted jeol-height", 0.3f);
            try {
                fJeolHeight = Float.parseFloat(((TextView) findViewById(R.id.txtJeolHeight)).getText().toString().substring(0, 3));
            } catch (java.lang.NumberFormatException e) {
                e.printStackTrace();
            }
            if (iSelectedTag == 8) {// -
                // The range is 0 to 1.0 in steps of 0.1, shown with one decimal, e.g. 0.3 plus 0.1
                // shows "0.4배".
                if (fJeolHeight > 0) {
                    fJeolHeight -= 0.1f;
                    ((TextView) findViewById(R.id.txtJeolHeight)).setText(String.format("%1.1f배", fJeolHeight));
                } else {
                    fJeolHeight = 0;
                }
            } else if (iSelectedTag == 9) {// +
                if (fJeolHeight < 1.0f) {
                    fJeolHeight += 0.1f;
                    ((TextView) findViewById(R.id.txtJeolHeight)).setText(String.format("%1.1f배", fJeolHeight));
                } else {
                    fJeolHeight = 1.0f;
                }
            }
            if (fJeolHeight == 0) {
                ((Button) findViewById(R.id.btnJeolHeightMinus)).setBackgroundResource(R.drawable.setup_minus_off);
                ((Button) findViewById(R.id.btnJeolHeightMinus)).setEnabled(false);
            } else {
                ((Button) findViewById(R.id.btnJeolHeightMinus)).setBackgroundResource(R.drawable.setup_minus_on);
                ((Button) findViewById(R.id.btnJeolHeightMinus)).setEnabled(true);
            }
            if (fJeolHeight == 1.0f) {
                ((Button) findViewById(R.id.btnJeolHeightPlus)).setBackgroundResource(R.drawable.setup_plus_off);
                ((Button) findViewById(R.id.btnJeolHeightPlus)).setEnabled(false);
            } else {
                ((Button) findViewById(R.id.btnJeolHeightPlus)).setBackgroundResource(R.drawable.setup_plus_on);
                ((Button) findViewById(R.id.btnJeolHeightPlus)).setEnabled(true);
            }
            SharedPreferences.Editor editor = CC.config_setting.edit();
            editor.putFloat("setted jeol-height", fJeolHeight);
            editor.commit();
            change_jeol_height();
            Intent in = new Intent("custom-event-setup");
            in.putExtra("message", "postNotificationChangeFontFamily");
            LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        }

        if (iSelectedTag == 5 || iSelectedTag == 6) {//line maximum
            String strMaxLine = ((TextView) findViewById(R.id.txtPreviewMaxLines)).getText().toString();
            // The label ends with a one-character suffix that is dropped before parsing, e.g. "5줄"
            // gives 5.
            int iMaxLine = Integer.parseInt(strMaxLine.substring(0, strMaxLine.length() - 1));
            if (iSelectedTag == 5) {// -
                // The minus and plus buttons are disabled at 2 and 10.
                if (iMaxLine > 2) {
                    iMaxLine -= 1;
                    ((TextView) findViewById(R.id.txtPreviewMaxLines)).setText(iMaxLine + "줄");
                } else {
                    iMaxLine = 0;
                }
            } else if (iSelectedTag == 6) {// +
                if (iMaxLine < 10) {
                    iMaxLine += 1;
                    ((TextView) findViewById(R.id.txtPreviewMaxLines)).setText(iMaxLine + "줄");
                } else {
                    iMaxLine = 0;
                }
            }
            if (iMaxLine == 2) {
                ((Button) findViewById(R.id.btnPreviewMaxLinesMinus)).setBackgroundResource(R.drawable.setup_minus_off);
                ((Button) findViewById(R.id.btnPreviewMaxLinesMinus)).setEnabled(false);
            } else {
                ((Button) findViewById(R.id.btnPreviewMaxLinesMinus)).setBackgroundResource(R.drawable.setup_minus_on);
                ((Button) findViewById(R.id.btnPreviewMaxLinesMinus)).setEnabled(true);
            }
            if (iMaxLine == 10) {
                ((Button) findViewById(R.id.btnPreviewMaxLinesPlus)).setBackgroundResource(R.drawable.setup_plus_off);
                ((Button) findViewById(R.id.btnPreviewMaxLinesPlus)).setEnabled(false);
            } else {
                ((Button) findViewById(R.id.btnPreviewMaxLinesPlus)).setBackgroundResource(R.drawable.setup_plus_on);
                ((Button) findViewById(R.id.btnPreviewMaxLinesPlus)).setEnabled(true);
            }
            SharedPreferences.Editor editor = CC.config_setting.edit();
            // Saved under "setted line-clamp"; the preview itself is not updated, only the
            // broadcast is sent.
            editor.putInt("setted line-clamp", iMaxLine);
            editor.commit();
            Intent in = new Intent("custom-event-setup");
            in.putExtra("message", "postNotificationChangeLineClamp");
            LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        }

    }

    /**
     * Dims the background color row to 30% opacity and shows disable_btn_backcolor in night theme;
     * both are restored in day theme.
     */
    private void disabledSegctrlBackColor(boolean isNightTheme){
        ((LinearLayout) findViewById(R.id.layout_backcolor)).setAlpha( isNightTheme ? 0.3f : 1.0f );
        ((Button) findViewById(R.id.disable_btn_backcolor)).setVisibility( isNightTheme ? View.VISIBLE : View.GONE );
    }

    /**
     * Closes only this screen.
     */
    public void goSetupHome(View v) {
        this.finish();
    }

    /**
     * Asks the other setup screens to close through "custom-event-name" and then finishes this
     * one; this screen's own receiver ignores that message.
     */
    public void actClick_setup(View v) {
        Intent in = new Intent("custom-event-name");
        in.putExtra("message", "BR_SetupCloseAll");
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Finishes this screen on "gotoPage_fromOverHistoryCtrl"; it expects every broadcast on this
     * action to carry a "message" extra.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            if ( message.equals("gotoPage_fromOverHistoryCtrl") ) ModalSetup2021_sub1.this.finish();
        }
    };

    /**
     * Converts dp to pixels by multiplying by the display density and truncating, e.g. 80dp at
     * density 2.75 gives 220.
     */
    private int getPX(int dp) {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int px = (int) (dp * dm.density);
        return px;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the WebView is destroyed and the superclass runs, matching the
        // register call in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (_bodyVw != null) _bodyVw.destroy();
        super.onDestroy();
    }

    /**
     * Pen buttons carry tags offset by 100, e.g. tag "103" selects pen 3. apply() writes in the
     * background, unlike the commit() calls elsewhere.
     */
    public void actClick_MyNotePenBtn(View v) {
        int iMyNotePenNo = Integer.valueOf((String) v.getTag()) - 100;

        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted fixed-mynote-pen-color", iMyNotePenNo);
        editor.apply();

        setPenImgVw(iMyNotePenNo);
    }

    /**
     * Resets the eight pen images, pen_img_0 to pen_img_7, to their unselected drawables.
     */
    private void setPen_init() {
        for (int i = 0; i <= 7; i++) {
            @SuppressLint("DiscouragedApi")
            int pen_img = getResources().getIdentifier(String.format("pen_img_%d", i), "id", getPackageName());

            @SuppressLint("DiscouragedApi")
            int pen_img_resource = getResources().getIdentifier(String.format("option_img_pen%d", i), "drawable", getPackageName());

            ((ImageView) findViewById(pen_img)).setImageResource(pen_img_resource);
        }
    }

    private void setThisPenImgVw() {
        Log.v("setThisPenImgVw", "" + _iThisPenNo);
    }

    /**
     * Resets all pens first, so exactly one pen shows its selected drawable afterwards.
     */
    private void setPenImgVw(int img_pen_num){
        setPen_init();

        @SuppressLint("DiscouragedApi")
        int pen_img = getResources().getIdentifier(String.format("pen_img_%d", img_pen_num), "id", getPackageName());

        @SuppressLint("DiscouragedApi")
        int pen_img_selected_resource = getResources().getIdentifier(String.format("img_pen%d_selected", img_pen_num), "drawable", getPackageName());

        ((ImageView) findViewById(pen_img)).setImageResource(pen_img_selected_resource);

    }

    /**
     * Bridge object for page scripts. postMessage is called off the UI thread, so work that
     * touches views is posted with runOnUiThread.
     */
    private class JavascriptInterfaceGPBIBLE {
        Context mContext;
        private JavascriptInterfaceGPBIBLE(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void postMessage(String strJSON) {
            Log.v("param", strJSON == null ? "null" : strJSON);

            try {
                // Invalid JSON, including a null argument, throws inside the try block and is only
                // printed.
                JSONObject sd = new JSONObject(strJSON);

                String param1 = sd.optString("func");
                // "func" takes priority, and "mode" is used only when "func" is absent or empty.
                String MODE = !CC.bNotNil(param1) ? sd.optString("mode") : param1;

                ModalSetup2021_sub1.this.runOnUiThread(() -> {
                    switch (MODE) {
                        // The only handled message: it applies the font size and builds the sample
                        // passage; other modes are ignored.
                        case  "loaded_ThisPage" :
                            initSettedValues1();
                            load_ExPhrase();	//HTML 로딩.
                            break;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returning true from both shouldOverrideUrlLoading overloads, the request-based one and the
     * string one, stops the preview from following any link.
     */
    private class WebViewCient_setup extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap fav) {
            Log.v("", "start");

            super.onPageStarted(view, url, fav);
            return;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v("", "finish");

            super.onPageFinished(view, url);
        }

        // 페이지 이동을 모두 막는다
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }
}
