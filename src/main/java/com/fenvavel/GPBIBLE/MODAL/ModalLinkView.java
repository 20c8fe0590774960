/*
 * Shows one or more scripture references in a modal WebView and lets the user copy, share or jump
 * to them. onCreate sets up the shared helpers on CC and loads an HTML template built from the
 * font preferences. 350 ms later it splits the semicolon-separated sLink extra into
 * _arrPhraseLinks and pushes the rendered verses into the page through JavaScript. The page
 * answers through postMessage with its content height, and with clicks that carry an index into
 * _arrPhraseLinks, so the list order must match the rendered blocks. Navigation goes out as local
 * broadcasts on the custom-event-name action, which this activity also listens to so it can finish
 * itself.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends BaseActivity, whose setStatusBarColor is called next to the window's own status bar
 * color.
 */
public class ModalLinkView extends BaseActivity {

    /**
     * A single WebView holds both the template page and the passage HTML; its height is set from
     * the page's reported height in doShow_PhraseLink_withHeight.
     */
    WebView phraseLink_webVw;

    /**
     * Created in onCreate if null; it supplies the status bar color and the dim layer color used
     * in initColor.
     */
    AppColorClass appColorClass = null;

    /**
     * One map per reference, in link order. The keys iBindx, iBjang, iBjeolS and iBjeolE come from
     * CC.get_iBcodes_from_sLink and are parsed as integers wherever they are used. sLink holds the
     * raw reference text and sLinkName the label shown in the page. Positions in this list are
     * both the idx values the page sends back and the which values of the chooser dialogs.
     */
    ArrayList<HashMap<String,String>> _arrPhraseLinks = new ArrayList<>();
    /**
     * fromDict is read from the intent, and only when it is true is _strongCode taken from the
     * strong_code extra.
     */
    boolean _isDidFirstLoad = false, fromDict = false;
    /**
     * _sFB is the version used to render verses and is fixed in doShow_PhraseLink_withVersion.
     * _strongCode stays empty unless the intent sets it, and load_PhraseLink chooses between the
     * dictionary query and the plain verse query by whether CC.bNotNil accepts it.
     */
    String _sFB, _strongCode = "";


    // message  custom-event-name
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the modal on gotoPage_fromOverHistoryCtrl. The go-to actions in this class
            // send that same message, so they close the modal through this receiver as well as
            // through their own delayed close. Other messages, such as
            // PostNotification_inDict_GoTo, are only logged here.
            String str = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + str);
            if ( str.equals("gotoPage_fromOverHistoryCtrl")) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modal_phrase_link);

        // The preferences, the DB helper setup and the two helpers are prepared before anything
        // reads them, because getTemplateHtml_forLink calls getFloat on CC.config_setting directly
        // and the page content is built from CC queries.
        if( CC.config_setting == null ){
            CC.config_setting = getSharedPreferences("config_setting", 0);
        }

        CC.bibleDBHelperSetting(this);

        if (CC.dbHelper_MyBIBLE == null ) {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        }

        if (CC.dbHelper_GPBRT_13 == null ) {
            CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        }

        if( appColorClass == null ){
            appColorClass = new AppColorClass();
        }

        // Sets the status bar to transparent first; initColor later replaces this with the theme
        // color.
        this.getWindow().setStatusBarColor( Color.parseColor("#00000000") );
        setStatusBarColor( Color.parseColor("#00000000") );

        // The WebView and its template must exist before the delayed doShow_PhraseLink_withVersion
        // runs, because load_PhraseLink writes through phraseLink_webVw and calls a JavaScript
        // function that the template defines.
        createWKWebView_forLink();

        String sLink = getIntent().getStringExtra("sLink");
        String sVersion = getIntent().getStringExtra("sVersion");
        if ( sLink != null ) {
            // The 350 ms delay gives the template page time to load before set_load_phrase_link is
            // called on it. With no sLink extra nothing is parsed and the page stays on its empty
            // template. sVersion may be null, and doShow_PhraseLink_withVersion lets CC.bSpace
            // decide whether to use CC.get_sFB() instead.
            new Handler().postDelayed(() -> doShow_PhraseLink_withVersion(sLink,sVersion), 350);
        }
        // This runs right after the post above, on the same thread, so _strongCode is already set
        // when the delayed rendering runs 350 ms later.
        fromDict = getIntent().getBooleanExtra("fromDict",false);
        if ( fromDict ) {
            if( getIntent().getStringExtra("strong_code") != null ) {
                _strongCode = getIntent().getStringExtra("strong_code");
            }
        }

        // Starting in landscape turns fullscreen on at once; later rotations are handled in
        // onConfigurationChanged.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            set_LANDSCAPE_mode(metrics.heightPixels);

        }

        // This registration is paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));


        initColor();

        // Sets the dictionary button's opacity from the ebook availability.
        change_OridicGotoBt();
    }

    /**
     * Gives the status bar the theme color from appColorClass.getColorOfTarget(-25), set both on
     * the window and through BaseActivity, and gives the dim layer behind the modal the theme's
     * alpha color. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to paint a status
     * bar color at all.
     */
    private void initColor() {
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        win.setStatusBarColor(appColorClass.getColorOfTarget(-25));
        this.setStatusBarColor(appColorClass.getColorOfTarget(-25));

        TextView dimd_view = findViewById(R.id.black_alpha_background);
        dimd_view.setBackgroundColor(appColorClass.getAlphaOfBackground());

    }

    /**
     * Parses the reference string, stores the result in _arrPhraseLinks, reveals the modal with a
     * scale-up animation and renders the verses.
     */
    private void doShow_PhraseLink_withVersion(String sLink, String sVersion) {
        Log.i("called", "doShow_PhraseLink_withVersion");

        // A version that CC.bSpace reports as blank falls back to CC.get_sFB(); the result is kept
        // in _sFB for load_PhraseLink.
        if (CC.bSpace(sVersion)) {
            sVersion = CC.get_sFB();
        }
        _sFB = sVersion;
        boolean isKorean = CC.is_korean(sVersion);

        // Several references arrive joined by semicolons, and each piece becomes one entry in link
        // order, so two references give entries 0 and 1. A piece whose map fails CC.bNotZero is
        // dropped, and the indices after it shift down. If the split array itself fails
        // CC.bNotZero, _arrPhraseLinks keeps its earlier value.
        String[] iBcodes = sLink.split(";");
        if ( CC.bNotZero(iBcodes) ) {
            ArrayList<HashMap<String,String>> arrTmp = new ArrayList<>();
            HashMap<String,String> iBdict;
            for ( String idx_bcode : iBcodes ) {
                iBdict = CC.get_iBcodes_from_sLink(idx_bcode);
                if ( CC.bNotZero(iBdict) ) {
                    // For a Korean version the label is the raw reference text. Otherwise the four
                    // parsed numbers are turned into a name by CC.get_sEngBibleNameJJ, and a
                    // non-numeric field throws NumberFormatException here without being caught.
                    if ( isKorean ) {
                        iBdict.put("sLink",idx_bcode);
                        iBdict.put("sLinkName",idx_bcode);
                        arrTmp.add(iBdict);
                    }else {
                        int iBindx = Integer.parseInt( iBdict.get("iBindx") );
                        int iBjang = Integer.parseInt( iBdict.get("iBjang") );
                        int iBjeolS = Integer.parseInt( iBdict.get("iBjeolS") );
                        int iBjeolE = Integer.parseInt( iBdict.get("iBjeolE") );
                        String sLinkName = CC.get_sEngBibleNameJJ(iBindx, iBjang, iBjeolS, iBjeolE);
                        iBdict.put("sLink",idx_bcode);
                        iBdict.put("sLinkName",sLinkName);
                        arrTmp.add(iBdict);
                    }
                    Log.i("iBdict",""+iBdict.toString());
                }
            }
            // The new list replaces the old one whole, so no entry from an earlier call remains.
            _arrPhraseLinks = arrTmp;
        }

        // 사전표시여부 설정
        RelativeLayout layout_outer = findViewById(R.id.layout_outer);
        // The outer layout becomes visible only now, after the list is ready.
        layout_outer.setVisibility( View.VISIBLE );

        //애니메이션
        Animation a = AnimationUtils.loadAnimation(this, R.anim.bible_scale_up);
        phraseLink_webVw.startAnimation(a);

        load_PhraseLink();
    }

    /**
     * JavaScript is enabled because the page receives its content and resize calls through
     * javascript: URLs and reports back through the bridge. Text zoom 100 keeps the system font
     * scale from changing the size set in the template.
     */
    private void createWKWebView_forLink() {
        phraseLink_webVw = findViewById(R.id.phraseLink_webVw);

        WebSettings webSettings = phraseLink_webVw.getSettings();
        webSettings.setJavaScriptEnabled(true);

        phraseLink_webVw.getSettings().setTextZoom(100);

        // Exposes postMessage to the page under the name GPBIBLE_Android_interface.
        phraseLink_webVw.addJavascriptInterface(new JavascriptInterfaceGPBIBLE(this), "GPBIBLE_Android_interface");


        phraseLink_webVw.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Replaces the WebView's default alert with a dialog that cannot be cancelled. The
                // JsResult is confirmed only from the button, which lets the page's alert call
                // return, and returning true tells the WebView the alert is handled here.
                new AlertDialog.Builder(ModalLinkView.this)
                        .setTitle("성경 앱")
                        .setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        });
        load_TemplatePage_forLink();
    }

    private void load_TemplatePage_forLink() {

        phraseLink_webVw.loadDataWithBaseURL("file:///android_res/drawable/",getTemplateHtml_forLink(),"text/html", "UTF-8",null);
    }

    /**
     * Builds the page by filling the BibleTemplate_forLink.html template from
     * GpBibleMain.getTemplateHtml with String.format, so the template's placeholders must match
     * the ten arguments below in order and type.
     */
    private String getTemplateHtml_forLink() {
        String _templateHtml;


        // These are @font-face rules for the bundled fonts. For Korean versions only the faces of
        // the chosen weight are included, while the three Latin faces are always appended.
        String nsans_500 = "@font-face{font-family:'NotoSans';font-weight:500;src:url('file:///android_res/raw/sans_regular.otf') format('opentype')}"; //Regular
        String nsans_400 = "@font-face{font-family:'NotoSans';font-weight:400;src:url('file:///android_res/raw/sans_demilight.otf') format('opentype')}"; //DemiLight
        String nsans_300 = "@font-face{font-family:'NotoSans';font-weight:300;src:url('file:///android_res/raw/sans_light.otf') format('opentype')}"; //Light
        String nserif_500 = "@font-face{font-family:'NotoSerif';font-weight:500;src:url('file:///android_res/raw/serif_semibold.otf') format('opentype')}"; //SemiBold
        String nserif_400 = "@font-face{font-family:'NotoSerif';font-weight:400;src:url('file:///android_res/raw/serif_medium.otf') format('opentype')}"; //Medium
        String nserif_300 = "@font-face{font-family:'NotoSerif';font-weight:300;src:url('file:///android_res/raw/serif_regular.otf') format('opentype')}"; //Regular

        String gurmukhiMN = "\n@font-face{font-family:'GurmukhiMN';src:url('file:///android_res/raw/gurmukhi.otf')}"; //GurmukhiMN
        String helveticaNeue = "\n@font-face{font-family:'HelveticaNeue';src:url('file:///android_res/raw/helveticaneue.otf')}"; //HelveticaNeue
        String georgia = "\n@font-face{font-family:'Georgia';src:url('file:///android_res/raw/georgia.ttf')}"; //Georgia

        String fontList = "";

        // The defaults are the system font stack, normal weight, no letter spacing and left
        // alignment. valiFont_default goes in as the ninth format argument.
        String valiFont_fontFamily = "-apple-system";
        String valiFont_fontWeight = "normal";
        String valiFont_letterSpacing = "0";
        String valiFont_textAlign = "left";
        String valiFont_default = valiFont_fontFamily;



        boolean isKorean = CC.is_korean(CC.get_sFB());
        if ( isKorean ) {

            // The font list and weight preferences default to 0 and 1. Weight 0 maps to 300,
            // weight 1 to 400, and any other value to 500.
            int iFontList = CC.DFTInt("setted font-family",0);
            int iFontWeight = CC.DFTInt("setted font-weight",1);

            //font-family
            valiFont_default = "NotoSans";
            valiFont_letterSpacing = "-.025em";
            valiFont_textAlign = "justify";

            valiFont_fontWeight = ( iFontWeight == 0 ) ? "300" : ( iFontWeight == 1 ) ? "400" : "500";

            // For example, list 0 with weight 1 gives family NotoSerif, default NotoSans, weight
            // 400, and a fontList holding the 400 serif and sans faces. List 3 or higher keeps the
            // system family but still applies the chosen weight.
            if ( iFontList == 0 ) {
                // Noto Serif + Noto Sans
                valiFont_fontFamily = "NotoSerif";
                fontList = ( iFontWeight == 0 ) ? ( nserif_300 + "\n" + nsans_300 ) : ( iFontWeight == 1 ) ? ( nserif_400 + "\n" + nsans_400 ) : ( nserif_500 + "\n" + nsans_500 );

            }else if ( iFontList == 1 ) {
                // Noto Serif
                valiFont_default = valiFont_fontFamily = "NotoSerif";
                fontList = ( iFontWeight == 0 ) ? nserif_300 : ( iFontWeight == 1 ) ? nserif_400 : nserif_500;

            }else if ( iFontList == 2 ) {
                // Noto Sans
                valiFont_default = valiFont_fontFamily = "NotoSans";
                fontList = ( iFontWeight == 0 ) ? nsans_300 : ( iFontWeight == 1 ) ? nsans_400 : nsans_500;

            }else {
                // system font
                valiFont_letterSpacing = "0";
                valiFont_default = valiFont_fontFamily;
                fontList = "";
            }
        }else {
            //font-family
            int iFontList = CC.DFTInt("setted font-english",3);
            if ( iFontList == 0 ) {
                valiFont_default = valiFont_fontFamily = "Georgia";
            }else if ( iFontList == 1 ) {
                valiFont_default = valiFont_fontFamily = "GurmukhiMN";
            }else if ( iFontList == 2 ) {
                valiFont_default = valiFont_fontFamily = "HelveticaNeue";
            }else {
                // system font
                valiFont_default = valiFont_fontFamily;
            }
        }

        // the Latin fonts are always declared
        fontList = fontList + georgia + gurmukhiMN + helveticaNeue;

        // Size, line height and verse spacing come from the preferences, with defaults 20, 1.5 and
        // 0.3. The int fills the second slot and the floats the third and fourth.
        int _fontSize = CC.DFTInt("setted font-size",20);

        float _next_line_percent = CC.config_setting.getFloat("setted line-height", 1.5f);

        float _next_Bjeol_space = CC.config_setting.getFloat("setted jeol-height", 0.3f);

        String _templateFName = "BibleTemplate_forLink.html";
        // The arguments go in this order: font rules, size, line height, verse gap, family,
        // weight, letter spacing, alignment, default family, then the weight again.
        _templateHtml = String.format(GpBibleMain.getTemplateHtml(this,_templateFName),
                fontList, _fontSize, _next_line_percent, _next_Bjeol_space,
                valiFont_fontFamily, valiFont_fontWeight, valiFont_letterSpacing, valiFont_textAlign,
                valiFont_default, valiFont_fontWeight );

        return _templateHtml;
    }

    /**
     * Builds one HTML block per entry of _arrPhraseLinks and hands the result to the page's
     * set_load_phrase_link. Each block is a header line with the reference label plus one line per
     * verse. Every line calls act_click_locate with the entry's index, so a tap reaches
     * actClick_Locate for that entry. Nothing is sent when the list fails CC.bNotZero.
     */
    private void load_PhraseLink() {
        Log.v("called", "load_PhraseLink()");

        // The red-letter preference defaults to on; when it is off, CC.flattenItags is applied to
        // each non-blank verse.
        boolean isJesusHLMode = CC.DFTBis("setted jesus-red-word", true);
        if ( CC.bNotZero(_arrPhraseLinks) ) {
            String html_box = "";
            int iThisLinkIdx = 0;
            for ( HashMap<String,String> iDict : _arrPhraseLinks ) {
                try {
                    // A spacer paragraph goes between entries and never before the first one.
                    if ( iThisLinkIdx > 0 ) {
                        html_box += String.format("\n<p class='p_space'></p>");
                    }

                    int iBindx = Integer.parseInt( iDict.get("iBindx") );
                    int iBjang = Integer.parseInt( iDict.get("iBjang") );
                    int iBjeolS = Integer.parseInt( iDict.get("iBjeolS") );
                    int iBjeolE = Integer.parseInt( iDict.get("iBjeolE") );
                    html_box += "\n<ul class='ul_line'>";
                    html_box += String.format("<li class='li_locate' onclick=\"act_click_locate(%d);\"><div class='f_locate'>%s</div></li>", iThisLinkIdx, iDict.get("sLinkName"));
                    html_box += "</ul>";

                    // Dictionary mode queries CC.getArrayBibleCodePhrase with the strong code and
                    // the verse range. Its maps are read with Jeol cast to int and Phrase cast to
                    // String, so any other types there throw ClassCastException, which the catch
                    // below absorbs.
                    if ( CC.bNotNil(_strongCode) ) {
                        // fromDict
                        ArrayList<HashMap<String, Object>> arrPhrase = CC.getArrayBibleCodePhrase(_strongCode, iBindx,iBjang,iBjeolS,iBjeolE);
                        int iThisBjeolSu = arrPhrase.size();
                        HashMap<String, Object> iDict_Phrase;
                        for (int iii = 0; iii < iThisBjeolSu; iii++) {
                            iDict_Phrase = arrPhrase.get(iii);

                            int unit_jeol = (int) iDict_Phrase.get("Jeol");

                            String phrase_f = (String) iDict_Phrase.get("Phrase");
                            html_box += "\n<ul class='ul_line'>";
                            html_box += String.format("<li class='li_first' onclick=\"act_click_locate(%d);\"><div class='f_idx'>%d </div><div class='f_box'>%s</div></li>",
                                    iThisLinkIdx, unit_jeol, phrase_f);
                            html_box += "</ul>";


                        }
                    }else {
                        // not fromDict
                        String phrase_f;
                        // Normal mode reads the verses of the range for _sFB, and unit_jeol is
                        // parsed from text.
                        ArrayList<HashMap<String,String>> arrPhrase = CC.getArrayPhrase(_sFB, iBindx,iBjang,iBjeolS,iBjeolE);
                        int iThisBjeolSu = arrPhrase.size();
                        Log.v("iThisBjeolSu", iThisBjeolSu+"");
                        HashMap<String, String> iDict_Phrase = new HashMap<>();
                        for ( int iii = 0; iii < iThisBjeolSu; iii++ ) {
                            iDict_Phrase = arrPhrase.get(iii);

                            int unit_jeol = Integer.valueOf( iDict_Phrase.get("unit_jeol") );

                            phrase_f = CC.flattenHtags( iDict_Phrase.get("phrase_f") );
                            // A verse that CC.bSpace reports as blank is shown as a struck-through
                            // placeholder instead of an empty line.
                            if ( CC.bSpace(phrase_f) ) {
                                phrase_f = "<del>(없음)</del>";
                            }else {
                                if (isJesusHLMode == false) {
                                    phrase_f = CC.flattenItags(phrase_f);
                                }
                            }

                            // Every phrase_f value, the placeholder included, goes through
                            // CC.flattenOtext and then CC.stripTagsForLineMode before it is put in
                            // the f_box div.
                            String _sFText = CC.stripTagsForLineMode( CC.flattenOtext(phrase_f));
                            html_box += "\n<ul class='ul_line'>";
                            html_box += String.format("<li class='li_first' onclick=\"act_click_locate(%d);\"><div class='f_idx'>%d </div><div class='f_box'>%s</div></li>",
                                    iThisLinkIdx, unit_jeol, _sFText);
                            html_box += "</ul>";

                            Log.i("strPhraseFB","aaa"+ _sFText );
                        }
                    }

                } catch (Exception e) {
                    // A failure in one entry leaves that entry's HTML partly written but does not
                    // stop the loop.
                    e.printStackTrace();
                }
                // This increments even after an exception, so the index in each act_click_locate
                // call always equals the entry's position in _arrPhraseLinks.
                iThisLinkIdx++;
            }

            // The page decodes the argument with atob, escape and decodeURIComponent, which turns
            // base64 of UTF-8 bytes back into text. So the value from CC.getJsSafeStr has to be in
            // that form for Korean text and quotes to survive inside the single-quoted JavaScript
            // literal.
            phraseLink_webVw.loadUrl(String.format("javascript:set_load_phrase_link( decodeURIComponent(escape(atob('%s'))) )", CC.getJsSafeStr(html_box)));

        }
    }

    /**
     * Sets the WebView height from the content height the page reports, capped so that a bottom
     * margin of 100 dp in landscape or 150 dp in portrait stays free. fHeight is treated as dp and
     * converted with getPX, and the cap is checked against both the raw and the converted value.
     * Example at density 2 on a 1920 px portrait display: the margin is 300 px and the cap 1620,
     * and a report of 300.4 becomes 301, then 602 px, which is under the cap.
     */
    private void doShow_PhraseLink_withHeight(float fHeight) {

        int bottom_pad;
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            bottom_pad = getPX(100);
        }else {
            bottom_pad = getPX(150);
        }

        // This is the default display's height in pixels, which is compared with the pixel height
        // below.
        int dfScreenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        int maxScreenHeight = dfScreenHeight - bottom_pad;
        Log.v("doShow_PhraseLink_withHeight",fHeight+"::"+ dfScreenHeight+"::"+ maxScreenHeight);

        float adjusted_dicHeight = getPX( (int) Math.ceil(fHeight) );
        if ( fHeight > maxScreenHeight ) {
            adjusted_dicHeight = maxScreenHeight;
        }else if ( adjusted_dicHeight > maxScreenHeight ) {
            adjusted_dicHeight = maxScreenHeight;
        }
        adjusted_dicHeight = (int) Math.ceil(adjusted_dicHeight);

        Log.i("doShow_PhraseLink_withHeight", adjusted_dicHeight +"");
        // The existing layout params are changed and written back, which lays the WebView out
        // again at the new height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((WebView) findViewById(R.id.phraseLink_webVw)).getLayoutParams();
        layoutParams.height = (int) Math.ceil(adjusted_dicHeight);
        ((WebView) findViewById(R.id.phraseLink_webVw)).setLayoutParams(layoutParams);
    }

    /**
     * With exactly one entry its passage is copied at once. With two or more, a chooser lists each
     * raw reference followed by the all-copy and cancel entries. With none, nothing happens.
     */
    public void actClick_Copy_PhraseLink(View _view) {

        int _iLinkSu = _arrPhraseLinks.size();
        if ( _iLinkSu == 1 ) {
            HashMap<String,String> iDict = new HashMap<>();
            iDict = _arrPhraseLinks.get(0);
            String sPhrase = getPhrase_forCopyShare(iDict);
            doClick_CopyBt(sPhrase);

        }else if ( _iLinkSu >= 2 ) {

            ArrayList<String> list_strLinks = new ArrayList<>();
            for (HashMap<String, String> iDict : _arrPhraseLinks) {
                list_strLinks.add(iDict.get("sLink"));
            }

            list_strLinks.add("모두 복사");
            list_strLinks.add("복사 취소");
            String[] arrStrings = list_strLinks.toArray(new String[0]);
            // The two extra entries come after the references. For three references the list has
            // five items, all-copy is 3 and cancel is 4, and choices 0 to 2 index _arrPhraseLinks
            // directly.
            final int iIdx_AllCopy = list_strLinks.size()-2;
            final int iIdx_Cancel = list_strLinks.size()-1;

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));

            builder.setTitle("복사할 구절을 선택하세요.");
            builder.setItems(arrStrings, (dialog, which) -> {

                if ( which == iIdx_AllCopy || which == iIdx_Cancel) {
                    if ( which == iIdx_AllCopy ) {
                        String sPhrase = getAllPhrase_forCopyShare(_arrPhraseLinks);
                        doClick_CopyBt(sPhrase);
                    }
                }else {
                    HashMap<String,String> iDict = _arrPhraseLinks.get(which);
                    String sPhrase = getPhrase_forCopyShare(iDict);
                    doClick_CopyBt(sPhrase);
                }
                dialog.cancel();
            });


            // The dialog is not shown while the activity is finishing, since a dialog needs a live
            // activity window.
            if ( ModalLinkView.this.isFinishing() ) {} else {
                builder.show();
            }
        }
    }
    /**
     * Follows the copy flow but sends the result to the system share sheet; any count other than
     * one goes through the chooser.
     */
    public void actClick_Share_PhraseLink(View _view) {
        if ( _arrPhraseLinks.size() == 1 ) {
            HashMap<String, String> iDict = new HashMap<>();
            iDict = _arrPhraseLinks.get(0);
            String sPhrase = getPhrase_forCopyShare(iDict);
            doClick_ShareBtn(sPhrase);

        }else {

            ArrayList<String> list_strLinks = new ArrayList<>();
            for (HashMap<String, String> iDict : _arrPhraseLinks) {
                list_strLinks.add(iDict.get("sLink"));
            }

            list_strLinks.add("모두 공유");
            list_strLinks.add("공유 취소");
            String[] arrStrings = list_strLinks.toArray(new String[0]);
            final int iIdx_AllCopy = list_strLinks.size()-2;
            final int iIdx_Cancel = list_strLinks.size()-1;

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));

            builder.setTitle("공유할 구절을 선택하세요.");
            builder.setItems(arrStrings, (dialog, which) -> {

                if ( which == iIdx_AllCopy || which == iIdx_Cancel) {
                    if ( which == iIdx_AllCopy ) {
                        String sPhrase = getAllPhrase_forCopyShare(_arrPhraseLinks);
                        doClick_ShareBtn(sPhrase);
                    }
                }else {
                    HashMap<String,String> iDict = _arrPhraseLinks.get(which);
                    String sPhrase = getPhrase_forCopyShare(iDict);
                    doClick_ShareBtn(sPhrase);

                }
                dialog.cancel();
            });

            if ( ModalLinkView.this.isFinishing() ) {} else {
                builder.show();
            }
        }


    }
    /**
     * Goes on only when CC.dgt_doShow_OridicRef returns true. It broadcasts
     * PostNotification_inDict_GoTo with the code that CC.get_iUcode_iBindx derives from book and
     * chapter, the start verse and _strongCode, then closes the modal after 50 ms. With several
     * entries the user first picks one from a list of raw references.
     */
    public void actClick_Goto_Oridic(View _view) {
        boolean isInstalled = CC.dgt_doShow_OridicRef(ModalLinkView.this);
        if ( isInstalled ) {
            int _iLinkSu = _arrPhraseLinks.size();
            if ( _iLinkSu == 1 ) {
                HashMap<String,String> iDict = _arrPhraseLinks.get(0);

                int iBindx = Integer.valueOf( iDict.get("iBindx") );
                int iBjang = Integer.valueOf( iDict.get("iBjang") );
                int iBjeolS = Integer.valueOf( iDict.get("iBjeolS") );

                int iUcode = CC.get_iUcode_iBindx(iBindx,iBjang);

                Intent intent = new Intent("custom-event-name");
                intent.putExtra("message", "PostNotification_inDict_GoTo");
                intent.putExtra("unit_code", iUcode);
                intent.putExtra("unit_jeol", iBjeolS);
                intent.putExtra("strong_code", _strongCode);
                LocalBroadcastManager.getInstance(ModalLinkView.this).sendBroadcast(intent);

                // The receiver does not react to this message, so this delayed close is what
                // dismisses the modal.
                new Handler().postDelayed(() -> actClick_close_phraseLink(null), 50);

            }else {

                final CharSequence[] items = new CharSequence[_iLinkSu];
                int _iterate = 0;
                for (HashMap<String, String> iDict : _arrPhraseLinks) {
                    items[_iterate] = iDict.get("sLink");
                    _iterate+=1;
                }
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
                builder.setTitle("이동할 구절을 선택하세요.");
                builder.setItems(items, (dialog, which) -> {
                    HashMap<String, String> iDict = _arrPhraseLinks.get(which);

                    int iBindx = Integer.valueOf( iDict.get("iBindx") );
                    int iBjang = Integer.valueOf( iDict.get("iBjang") );
                    int iBjeolS = Integer.valueOf( iDict.get("iBjeolS") );

                    int iUcode = CC.get_iUcode_iBindx(iBindx,iBjang);

                    Intent intent = new Intent("custom-event-name");
                    intent.putExtra("message", "PostNotification_inDict_GoTo");
                    intent.putExtra("unit_code", iUcode);
                    intent.putExtra("unit_jeol", iBjeolS);
                    intent.putExtra("strong_code", _strongCode);
                    LocalBroadcastManager.getInstance(ModalLinkView.this).sendBroadcast(intent);

                    new Handler().postDelayed(() -> actClick_close_phraseLink(null), 50);
                    dialog.cancel();

                });
                if (ModalLinkView.this.isFinishing()) {
                } else {
                    builder.show();
                }
            }
        }

    }

    /**
     * Asks the main screen to open the entry's start verse by broadcasting
     * gotoPage_fromOverHistoryCtrl with book, chapter and verse, plus from_phrase_link set to
     * link. This activity's own receiver also gets the message and finishes, and the 50 ms delayed
     * close calls finish again.
     */
    public void actClick_Goto_PhraseLink(View _view) {
        int _iLinkSu = _arrPhraseLinks.size();
        if ( _iLinkSu == 1 ) {
            HashMap<String, String> iDict = new HashMap<>();
            iDict = _arrPhraseLinks.get(0);

            int iBindx = Integer.valueOf( iDict.get("iBindx") );
            int iBjang = Integer.valueOf( iDict.get("iBjang") );
            int iBjeolS = Integer.valueOf( iDict.get("iBjeolS") );

            Intent intent = new Intent("custom-event-name");
            intent.putExtra("message", "gotoPage_fromOverHistoryCtrl");
            intent.putExtra("iBindx", iBindx);
            intent.putExtra("iBjang", iBjang);
            intent.putExtra("iBjeol", iBjeolS);
            intent.putExtra("from_phrase_link", "link");
            LocalBroadcastManager.getInstance(ModalLinkView.this).sendBroadcast(intent);

            new Handler().postDelayed(() -> actClick_close_phraseLink(null), 50);

        }else {

            // The chooser lists only the raw references, so which maps straight to an index in
            // _arrPhraseLinks.
            final CharSequence[] items = new CharSequence[_iLinkSu];
            int _iterate = 0;
            for ( HashMap<String, String> iDict : _arrPhraseLinks) {
                items[_iterate] = iDict.get("sLink");
                _iterate += 1;
            }
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
            builder.setTitle("이동할 구절을 선택하세요.");
            builder.setItems(items, (dialog, which) -> {
                HashMap<String, String> iDict = new HashMap<>();
                iDict = _arrPhraseLinks.get(which);

                int iBindx = Integer.valueOf( iDict.get("iBindx") );
                int iBjang = Integer.valueOf( iDict.get("iBjang") );
                int iBjeolS = Integer.valueOf( iDict.get("iBjeolS") );

                Intent intent = new Intent("custom-event-name");
                intent.putExtra("message", "gotoPage_fromOverHistoryCtrl");
                intent.putExtra("iBindx", iBindx);
                intent.putExtra("iBjang", iBjang);
                intent.putExtra("iBjeol", iBjeolS);
                intent.putExtra("from_phrase_link", "link");
                LocalBroadcastManager.getInstance(ModalLinkView.this).sendBroadcast(intent);

                new Handler().postDelayed(() -> actClick_close_phraseLink(null), 50);

                dialog.cancel();

            });

            if ( ModalLinkView.this.isFinishing() ) {
            } else {
                builder.show();
            }
        }

    }

    /**
     * Converts dp to pixels with the current display density and truncates the result: 150 dp at
     * density 2.75 gives 412.5, returned as 412.
     */
    private int getPX(int _dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) (_dp * metrics.density);
    }

    /**
     * Replaces the primary clip with the plain text and shows a centered toast.
     */
    public void doClick_CopyBt (String strPhrases) {
        ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text label",strPhrases);
        clipboardManager.setPrimaryClip(clipData);

        CC.toastCenter(getApplicationContext(), "클립보드에 복사되었습니다.");
    }

    /**
     * Sends the text through the system chooser so the user picks the target app.
     */
    public void doClick_ShareBtn (String strPhrases) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, strPhrases);
        startActivity(Intent.createChooser(sendIntent, "공유하기"));
    }

    /**
     * Builds one ACTION_SEND intent for each app that accepts plain text, each bound to that app's
     * package and carrying the subject and the text. Returns null when the query finds no app.
     */
    private List getShareIntent(String sTitle , String sEbook_str ) {
        ArrayList<Intent> targetShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);

        if (resInfo == null || resInfo.size() == 0) {
            return null;
        }

        Iterator it = resInfo.iterator();
        while (it.hasNext()) {
            ResolveInfo resolptInfo = (ResolveInfo)it.next();
            Intent targeted = new Intent(Intent.ACTION_SEND);
            targeted.setType("text/plain");
            targeted.putExtra(Intent.EXTRA_SUBJECT, sTitle);
            targeted.putExtra(Intent.EXTRA_TEXT, sEbook_str);
            targeted.setPackage(resolptInfo.activityInfo.packageName);
            Log.v("packageName", resolptInfo.activityInfo.packageName+"");
            targetShareIntents.add(targeted);
        }
        return targetShareIntents;
    }

    @Override
    public void onBackPressed() {

        actClick_close_phraseLink(null);
        super.onBackPressed();
    }

    /**
     * Passing 0, 0 removes the exit animation. The delayed closes and the back handler call this
     * with null.
     */
    public void actClick_close_phraseLink (View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        new Handler(Looper.getMainLooper()).post(() -> {
            if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ModalLinkView.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                call_reset_height();

            }else {
                int layout_outer_width = ((RelativeLayout) findViewById(R.id.layout_outer)).getWidth();
                set_LANDSCAPE_mode(layout_outer_width);
            }
        });
    }

    /**
     * Turns fullscreen on, then asks the page to recompute its size.
     */
    private void set_LANDSCAPE_mode(int iWidthSu) {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        call_reset_height();
    }

    private void call_reset_height() {
        // The 200 ms delay lets the window settle into its new size before the page's
        // resize_for_doingRotation runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                phraseLink_webVw.loadUrl("javascript:resize_for_doingRotation()");
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super, matching the register in onCreate, so no broadcast reaches a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }



    // Post message From Html to Java System
    public class JavascriptInterfaceGPBIBLE {
        /**
         * JavascriptInterface methods run on a WebView background thread, so each case below hands
         * its work to the UI thread. mContext is stored, but the methods act on the outer
         * activity.
         */
        Context mContext;

        public JavascriptInterfaceGPBIBLE(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void postMessage(String _msg) {
            // Expects a JSON object whose action name is in func, or in mode when CC.bNotNil
            // rejects func. Unknown names are ignored, and malformed JSON is caught and printed.
            Log.v("param",_msg == null ? "null" : _msg );
            try {
                final JSONObject jsonObject = new JSONObject(_msg);
                String _hFunc = jsonObject.optString("func");
                if ( CC.bNotNil(_hFunc) == false ) _hFunc = jsonObject.optString("mode");
                if ( CC.bNotNil(_hFunc) ) {
                    switch (_hFunc) {

                        // Both the first load and later resizes report the content height, which
                        // then sizes the WebView.
                        case "didLoad_PhraseLink":// 처음로딩후
                        case "resize_PhraseLink":
                            runOnUiThread(() -> {
                                float fHeight = (float) jsonObject.optDouble("height");
                                doShow_PhraseLink_withHeight(fHeight);
                            });
                            break;

                        // idx is the entry index that load_PhraseLink wrote into act_click_locate;
                        // optInt gives 0 when it is missing.
                        case "click_locate":
                            runOnUiThread(() -> actClick_Locate( jsonObject.optInt("idx") ));
                            break;

                    }
                }
            }catch ( Exception e ) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Offers four actions for one entry: item 0 shares, 1 copies, 2 goes to the start verse with
     * the same broadcast as actClick_Goto_PhraseLink, and 3 only closes the dialog. idx has to be
     * a valid position in _arrPhraseLinks.
     */
    void actClick_Locate( int idx ) {
        AlertDialog.Builder builder;

        HashMap<String, String> iDict = _arrPhraseLinks.get(idx);
        final CharSequence[] items = {"공유","복사","이동","취소"};
        builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
        builder.setTitle( String.format("%s\n%s", iDict.get("sLink"), "다음 하나를 선택하세요.") );
        builder.setItems(items, (dialog, which) -> {
            if ( which == 0 ) {
                String sPhrase = getPhrase_forCopyShare(iDict);
                doClick_ShareBtn(sPhrase);
            }else if ( which == 1 ) {
                String sPhrase = getPhrase_forCopyShare(iDict);
                doClick_CopyBt(sPhrase);
            }else if ( which == 2 ) {
                int iBindx = Integer.valueOf( iDict.get("iBindx") );
                int iBjang = Integer.valueOf( iDict.get("iBjang") );
                int iBjeolS = Integer.valueOf( iDict.get("iBjeolS") );

                Intent intent = new Intent("custom-event-name");
                intent.putExtra("message", "gotoPage_fromOverHistoryCtrl");
                intent.putExtra("iBindx", iBindx);
                intent.putExtra("iBjang", iBjang);
                intent.putExtra("iBjeol", iBjeolS);
                intent.putExtra("from_phrase_link", "link");
                LocalBroadcastManager.getInstance(ModalLinkView.this).sendBroadcast(intent);

                new Handler().postDelayed(() -> actClick_close_phraseLink(null), 50);

            }
            dialog.cancel();
        });
        if ( ModalLinkView.this.isFinishing() ) { return; } else { builder.show(); }
    }

    /**
     * Joins the copy text of each entry with a blank line in between; the separator is added only
     * once CC.bSpace no longer reports the text built so far as blank.
     */
    private String getAllPhrase_forCopyShare(ArrayList<HashMap<String,String>> arrDicLinks) {
        Log.v("getAllPhrase_forCopyShare",arrDicLinks.toString());

        String sPhrase = "";
        for (HashMap<String,String> iDict : arrDicLinks) {
            if ( CC.bSpace(sPhrase) == false ) sPhrase += "\n\n";
            sPhrase += getPhrase_forCopyShare(iDict);
        }
        return sPhrase;
    }
    /**
     * Copy and share text uses CC.get_sFB() for the version rather than _sFB, so it follows the
     * current setting even when the sVersion extra chose another version for display. Each of the
     * four fields is parsed with Integer.parseInt.
     */
    private String getPhrase_forCopyShare(HashMap<String,String> iDict) {
        return CC.getPhrase_forCopyShare(CC.get_sFB(), Integer.parseInt(iDict.get("iBindx")),Integer.parseInt(iDict.get("iBjang")),Integer.parseInt(iDict.get("iBjeolS")),Integer.parseInt(iDict.get("iBjeolE")));
    }

    /**
     * Availability codes 4 and 5 count as installed and make the dictionary button fully opaque;
     * any other code makes it half transparent. The button stays clickable either way, and
     * actClick_Goto_Oridic checks again through CC.dgt_doShow_OridicRef.
     */
    void change_OridicGotoBt() {
        int ebookAvailable = CC.isEbookAvailable("E1");
        boolean isInstalled = ebookAvailable == 4 || ebookAvailable == 5;
        if ( isInstalled ) {
            findViewById(R.id.plink_goto_dict).setAlpha(1);
        }else {
            findViewById(R.id.plink_goto_dict).setAlpha(0.5f);
        }
    }
}
