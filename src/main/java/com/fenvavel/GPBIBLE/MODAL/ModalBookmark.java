/*
 * Shows the user's bookmarked Bible verses in a modal whose WebView holds an HTML template. Java
 * builds HTML fragments, and the page calls back through a JavaScript bridge. Once the template
 * loads, the page posts loaded_ThisPage, and Java pushes the group list for the sort in iThisSort;
 * later messages ask for one group's bookmarks. Java reaches the page only through javascript:
 * URLs. A tapped verse comes back as a gotoPhrase.spc URL, which becomes a local broadcast asking
 * another screen to jump there while this modal closes. Group index kno is both the position in
 * arrGroupList and the suffix of matching page element ids.
 */
package com.fenvavel.GPBIBLE.MODAL;

import static com.fenvavel.GPBIBLE.CC.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.GpBibleMain;
import com.fenvavel.GPBIBLE.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ModalBookmark extends Activity {
    AppColorClass appColorClass = null;
    WebView bookmarkWebVw;
    /**
     * Selected segment index, 0 to 2, taken from the tapped button's tag and passed to both the
     * group query and the bookmark query.
     */
    int iThisSort;
    /**
     * Key of the group whose bookmarks were last loaded. It stays empty until load_BookmarkList
     * runs, and it is cleared when a reload no longer contains that key.
     */
    String sThisKey;
    /**
     * Groups for the current sort, in display order; each map supplies key, echo and cnt.
     */
    ArrayList<HashMap<String, String>> arrGroupList = new ArrayList<>();
    /**
     * Group keys in arrGroupList order, built on demand by knoOfKey so that indexOf gives the
     * group index.
     */
    ArrayList<String> arrKeyList = new ArrayList<>();
    /**
     * Width from layout_outer's layout params, captured before any resizing so that portrait mode
     * can restore it.
     */
    int iOuterDefaultWidth;

    //*******************************************************************************************************//
    // 리시버
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            //*******************************************************************************************************//
            if (message.equals("gotoPage_fromOverHistoryCtrl")) finish();
            //*******************************************************************************************************//
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_bookmark);
        // The shared static state from CC is created only while still null, so opening this modal
        // reuses preferences and database helpers that already exist.
        if (config_setting == null) config_setting = this.getSharedPreferences("config_setting", Activity.MODE_PRIVATE);
        bibleDBHelperSetting(this);
        if (dbHelper_MyBIBLE == null) dbHelper_MyBIBLE = new HelperMyBIBLE(ModalBookmark.this);
        if (dbHelper_GPBRT_13 == null) dbHelper_GPBRT_13 = new HelperGPBRT_13(ModalBookmark.this);
        //*******************************************************************************************************//
        if (appColorClass == null) appColorClass = new AppColorClass();
        //*******************************************************************************************************//
        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-26)); // 상태바 컬러

        // Starts on sort 0 with no group remembered, so the first loaded_ThisGroup message opens
        // group 0.
        iThisSort = 0;
        sThisKey = "";
        bookmarkWebVw = findViewById(R.id.bookmarkWebVw);

        // JavaScript must be enabled because every update to the page is a javascript: URL and the
        // page answers through the bridge. Pinning text zoom at 100 keeps the system font scale
        // from multiplying the size set by set_font_size.
        bookmarkWebVw.getSettings().setJavaScriptEnabled(true);
        bookmarkWebVw.getSettings().setTextZoom(100); // 글자 크기 배율 고정
        //*******************************************************************************************************//
        bookmarkWebVw.addJavascriptInterface(new JavascriptInterfaceGPBIBLE(this), "GPBIBLE_Bookmark_interface");
        bookmarkWebVw.getSettings().setSupportMultipleWindows(true); // 새 창 요청은 onCreateWindow 로 받는다.
        bookmarkWebVw.setWebChromeClient(new WebChromeClient() { // JS alert 사용
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Replaces the WebView's built-in alert with a native dialog. Returning true tells
                // the WebView the alert is handled, and result.confirm() on the button lets the
                // script continue. The dialog can't be cancelled, so confirm is always the way
                // out.
                new AlertDialog.Builder(ModalBookmark.this)
                        .setTitle("샘플앱")
                        .setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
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
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                String urlIPtapped = hitTestResult.getExtra();
                Log.i("onCreateWindow", "onCreateWindow url = "+hitTestResult.getExtra() + " , type = "+hitTestResult.getType());
                // Hit type 8 is WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, an image inside a
                // link, where getExtra gives the image source. requestFocusNodeHref fills the
                // message data with the link's url, and that address replaces the image source
                // when it isn't empty.
                if (hitTestResult.getType() == 8) {
                    Message message =  view.getHandler().obtainMessage();
                    view.requestFocusNodeHref(message);
                    String url2 = message.getData().getString("url");
                    Log.i("onCreateWindow", "onCreateWindow url2 = "+url2);
                    if (!url2.isEmpty()) urlIPtapped = url2;
                }
                try {
                    // The target goes to judgeOpenWebPage4ViewToPath, and false is returned, so
                    // the WebView never creates a second window.
                    judgeOpenWebPage4ViewToPath(urlIPtapped, ModalBookmark.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        //*******************************************************************************************************//
        bookmarkWebVw.setWebViewClient(new WebViewCient_Bookmark());
        // The template load is posted 10 ms later and the font size 100 ms later. set_font_size is
        // sent again by change_font_size once the page reports loaded_ThisPage.
        load_TemplatePage();
        //*******************************************************************************************************//
        int font_size = DFTInt("setted font-size", 20);
        new Handler().postDelayed(new Runnable() {@Override public void run() {  bookmarkWebVw.loadUrl(String.format("javascript:set_font_size( %d )", font_size)); }}, 100);

        //*******************************************************************************************************//
        iOuterDefaultWidth = ((RelativeLayout) findViewById(R.id.layout_outer)).getLayoutParams().width;
        // Compact windows in landscape go fullscreen with a widened panel. Non-compact windows get
        // a fixed panel width from getPX(450, this).
        if (computeWindowSizeClasses(this).equals(CC.WindowSizeClass.COMPACT)) {
            // This is phone
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                int screenHeight = displayMetrics.heightPixels;
                // The screen height is used as the base width here. For a landscape screen 1080 px
                // tall, layout_outer becomes 1080 + 300 = 1380 px wide.
                set_LANDSCAPE_mode(screenHeight);
            }
        }
        else {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.layout_outer)).getLayoutParams();
            param.width = getPX(450, this);
            ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(param);
        }

        //*******************************************************************************************************//
        initColor();
        //*******************************************************************************************************//
        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
        // ****************** ****************** ****************** ****************** ******************
    }

    private void initColor() {
        Window window = getWindow();
        // setStatusBarColor only takes effect while the window draws system bar backgrounds, so
        // that flag is added first. The header colour target is the same one set_segment_bookmark
        // uses for the selected button's text.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(appColorClass.getColorOfTarget(-26));
        ((RelativeLayout) findViewById(R.id._headVw)).setBackgroundColor(appColorClass.getColorOfTarget(-2));
        ((TextView) findViewById(R.id.black_alpha_background)).setBackgroundColor(appColorClass.getAlphaOfBackground());
        ((TextView) findViewById(R.id.kind_btn_0)).setTextColor(appColorClass.getColorOfTarget(-2));
    }

    //*******************************************************************************************************//
    private void load_TemplatePage() {
        // The line-clamp setting (default 5) fills the template's format specifier through
        // String.format, so any literal percent sign in BookmarkTemplate.html has to be written as
        // %%. The android_res drawable base URL lets the page refer to bundled drawables by
        // relative path.
        new Handler().postDelayed(new Runnable() {@Override public void run() {
            int line_clamp = DFTInt("setted line-clamp", 5);
            bookmarkWebVw.loadDataWithBaseURL("file:///android_res/drawable/", String.format(GpBibleMain.getTemplateHtml(ModalBookmark.this,"BookmarkTemplate.html"), line_clamp), "text/html", "UTF-8", null);
        }}, 10);
    }


    /**
     * Both shouldOverrideUrlLoading overloads, the String one and the WebResourceRequest one,
     * funnel into process_shouldOverrideUrlLoading. The page start and finish hooks only call the
     * base class.
     */
    private class WebViewCient_Bookmark extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) { super.onPageStarted(view, url, favicon); }
        @Override
        public void onPageFinished(WebView view, String url) { super.onPageFinished(view, url); }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            return process_shouldOverrideUrlLoading(uri, url);
        }

        // Android N : shouldOverrideUrlLoading
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            String url = uri.toString();
            return process_shouldOverrideUrlLoading(uri, url);
        }
    }

    /**
     * Decides every navigation from the page. True means this activity handled it and the WebView
     * stays on the template; false lets the WebView load the URL itself. The checks run in order:
     * store links, app-scheme links, verse links, then blank or srcdoc frames and http(s) pages.
     */
    private boolean process_shouldOverrideUrlLoading(Uri uri, String url) {
        //*******************************************************************************************************//
        if(url.contains("market://")){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        //*******************************************************************************************************//
        //*******************************************************************************************************//
        if (url !=null && CC.isFenvaVelURLScheme(url)) { // 앱 스킴으로 열려는 경우
            try {
                // The app-scheme URL is parsed as an intent. If its package has a launch intent,
                // the intent is started; otherwise the store page for that package opens. If
                // parsing or launching throws, the URL falls through to the checks below.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                Log.v("intent.getPackage()", intent.getPackage() + "::");
                Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                Log.v("existPackage", ""+existPackage);
                if (existPackage != null) {startActivity(intent);}
                else {
                    // 앱이 없는 경우 마켓으로 이동
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    startActivity(marketIntent);
                }
                return true;
            } catch (Exception e) { e.printStackTrace(); }
        }
        //*******************************************************************************************************//
        String fileName = uri.getLastPathSegment();
        String urlScheme= uri.getScheme();
        String pathExtension = "";
        if (fileName != null) {
            try {
                if (url.contains("."))
                    pathExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
            } catch (Exception e) { e.printStackTrace(); }
            String strMsg = "shouldOverrideUrlLoading";
            Log.v(strMsg, url  + "::" + pathExtension);
        }
        //*******************************************************************************************************//
        //*******************************************************************************************************//
        if (pathExtension.equals("spc")) { // 구절로 이동 처리
            if (fileName.equals("gotoPhrase.spc") && !uri.getQuery().equals("")) {
                Log.v("uri.getQuery()", uri.getQuery() + "::");
                HashMap<String, Integer> dReturn = new HashMap<String, Integer>();
                dReturn = get_dictBindxAndBjangAndBjeol_iUcode(Integer.parseInt(uri.getQuery()));
                Intent intent = new Intent("custom-event-name");
                intent.putExtra("message", "gotoPage_fromOverHistoryCtrl");
                intent.putExtra("iBindx", dReturn.get("iBindx"));
                intent.putExtra("iBjang", dReturn.get("iBjang"));
                intent.putExtra("iBjeol", dReturn.get("iBjeol"));
                LocalBroadcastManager.getInstance(ModalBookmark.this).sendBroadcast(intent);
                // finish runs 50 ms after the broadcast. This activity's own receiver also gets
                // that message and calls finish.
                new Handler().postDelayed(new Runnable() { @Override public void run() { finish(); } }, 50);
            }
        }
        //*******************************************************************************************************//
        //*******************************************************************************************************//
        else {
            // Blank and srcdoc navigations return false and load inside the WebView. http(s) links
            // containing .gif, .jpg or .png are blocked without opening anything. Other web pages
            // go to judgeOpenWebPage4ViewToPath, and any remaining scheme is blocked by the final
            // return true.
            if (bEqual(url, "about:blank")) { return false; }
            else if (bEqual(url, "about:srcdoc")) { return false; }
            else if (bEqual(urlScheme,"http") || bEqual(urlScheme,"https")) {
                if (url.contains(".gif") || url.contains(".jpg") || url.contains(".png")) {}
                else judgeOpenWebPage4ViewToPath(url, ModalBookmark.this);
            }
        }
        //*******************************************************************************************************//
        return true;
    }


   //*******************************************************************************************************//

    private void load_BookmarkList(int kno) {
        // Does nothing when there are no groups; otherwise kno has to be a valid index into
        // arrGroupList. The chosen group's key becomes sThisKey, so loaded_ThisGroup can reopen
        // that group after a reload.
        if (bNotZero(arrGroupList)) {
            HashMap<String, String> dGroup = new HashMap<String, String>();
            dGroup = arrGroupList.get(kno);
            sThisKey = dGroup.get("key");
            ArrayList<HashMap<String, String>> arrBookmarkList = new ArrayList<HashMap<String,String>>();
            // The group's bookmarks are queried with the current sort. Each row has to supply
            // lucode, title, contents, icon_kind, date and bmk_no for the markup below.
            arrBookmarkList = get_listBmk_key(sThisKey, iThisSort);
            String strReturn = "";
            for (HashMap<String, String> dList : arrBookmarkList){
                String aTag = "";
                // Each item links to gotoPhrase.spc with the verse code as its query, which
                // process_shouldOverrideUrlLoading turns into navigation. The ✕ calls the page's
                // delete_bookmark with bmk_no, and postMessage deletes by that number on
                // delete_ThisBookmark.
                aTag += String.format("<li class='hl_item'><a href='gotoPhrase.spc?%s' class='hl_a'>", dList.get("lucode"));
                aTag += String.format("<div class='inform'><p class='con_title'>%s</p><p class='con_txt ell'>%s</p></div>",
                        dList.get("title"), dList.get("contents"));
                aTag += String.format("</a><span class='date _%s'><em>%s</em></span><div class='delx' onclick=\"delete_bookmark('%s')\">✕</div></li>",
                        dList.get("icon_kind"),
                        dList.get("date"),
                        dList.get("bmk_no"));
                strReturn += aTag;
            }
            // The HTML goes through getJsSafeStr, and the page reverses it with atob and then
            // decodeURIComponent(escape(...)), the usual way to read base64-encoded UTF-8 back as
            // text. kno picks the _bookmark_group_detail_ container to fill.
            bookmarkWebVw.loadUrl(String.format("javascript:update_bookmark_list( %d, decodeURIComponent(escape(atob('%s'))) )", kno, getJsSafeStr(strReturn)));
        }
    }
    //*******************************************************************************************************//

    public void actClick_bookmark(View v) {
        // Closes the modal with a scale-down exit animation and no enter animation; the back key
        // takes the same path.
        this.finish();
        overridePendingTransition(0, R.anim.bible_scale_down);
    }
    @Override
    public void onBackPressed() { actClick_bookmark(null); }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 메인 스레드에 넘겨 처리한다.
        new Handler(Looper.getMainLooper()).post(() -> {
            //*******************************************************************************************************//
            if (computeWindowSizeClasses(this).equals(CC.WindowSizeClass.COMPACT)) {
                // This is phone
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Only compact windows are adjusted. Portrait clears fullscreen and restores
                    // the width captured in onCreate. Landscape widens from layout_outer's current
                    // on-screen width, unlike onCreate, which starts from the screen height.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.layout_outer)).getLayoutParams();
                    param.width = iOuterDefaultWidth;
                    ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(param);
                }
                else {
                    int width = ((RelativeLayout) findViewById(R.id.layout_outer)).getWidth();
                    set_LANDSCAPE_mode(width);;
                }
            }
            //*******************************************************************************************************//
        });
    }

    /**
     * Hides the status bar with FLAG_FULLSCREEN and adds 300 px to the given width, so 800 gives
     * 1100. Portrait undoes both in onConfigurationChanged.
     */
    private void set_LANDSCAPE_mode(int width) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // Full screen
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.layout_outer)).getLayoutParams();
        // 가로 모드에서는 layout_outer 의 폭을 넓혀 공간을 확보한다.
        param.width = width + 300;
        ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(param);
    }


//*******************************************************************************************************//
    private void change_font_size() {
        // Reads the saved font size, 20 by default, and sends it to the page's set_font_size after
        // 100 ms. It runs when the page reports loaded_ThisPage.
        int font_size = DFTInt("setted font-size", 20);
        new Handler().postDelayed(new Runnable() {@Override public void run() {  bookmarkWebVw.loadUrl(String.format("javascript:set_font_size( %d )", font_size)); }}, 100);
    }


    //*******************************************************************************************************//
    private void load_GroupList() {
        // Both lists end up null before the reload, so knoOfKey rebuilds the key list from the new
        // groups the next time it is asked.
        if (arrKeyList != null);    { arrKeyList = null; }
        if (arrGroupList != null);  { arrGroupList = null; }
        // Groups are fetched for the current sort. When groups exist, the page gets one list item
        // per group through update_group_list; otherwise it gets a placeholder message through
        // update_warning.
        arrGroupList = get_groupBmk_iSort(iThisSort);
        if (bNotZero(arrGroupList)) {
            String strReturn = "";
            int kno = arrGroupList.size();
            Log.i("load_GroupList", ""+kno);
            for (int i=0; i < arrGroupList.size(); i++) {
                HashMap<String, String> dGroup = new HashMap<String, String>();
                // Position i becomes the group's kno, matching its index in arrGroupList and in
                // the key list that knoOfKey builds.
                strReturn += make_sTag_GroupList(arrGroupList.get(i), i);
            }
            bookmarkWebVw.loadUrl(String.format("javascript:update_group_list( decodeURIComponent(escape(atob('%s'))) )", getJsSafeStr(strReturn)));
        }
        // 비어있다면
        else {
            String sTemp = "<div>북마크한 성경구절이 이곳에 표시됩니다.</div>";
            bookmarkWebVw.loadUrl(String.format("javascript:update_warning( decodeURIComponent(escape(atob('%s'))) )", getJsSafeStr(sTemp)));
        }
    }

    /**
     * Builds one group's list item: a header showing echo and cnt that calls
     * toggle_group_list(kno) when tapped, plus an empty detail div that update_bookmark_list fills
     * later. For kno 2 the ids are _group_item_2, _g_item_a_2 and _bookmark_group_detail_2.
     */
    private String make_sTag_GroupList(HashMap<String, String> dGroup, int kno) {
        String strReturn = "";
        strReturn += String.format("\n<li class='group_item' id='_group_item_%d'>", kno);
        strReturn += String.format("<span class='g_item_a' id='_g_item_a_%d' onclick='toggle_group_list(%d)'><strong>%s</strong><span>%s</span></span>"
                , kno, kno, dGroup.get("echo"), dGroup.get("cnt"));
        strReturn += String.format("<div class='bookmark_group_detail' id='_bookmark_group_detail_%d'></div>", kno);
        strReturn += "</li>";
        return strReturn;
    }




    //*******************************************************************************************************//
    private int knoOfKey(String key) {
        // Builds the key list once per group reload, in arrGroupList order, and then returns the
        // key's index. -1 means the key is absent or there are no groups. A local list is filled
        // first and stored in the field only when it is complete.
        if (arrKeyList == null && bNotZero(arrGroupList)) {
            ArrayList<String> arrKeyList = new ArrayList<String>();
            int len = arrGroupList.size();
            for (int i = 0; i < len; i++) {
                HashMap<String, String> hashGroupKeys = new HashMap<String, String>();
                hashGroupKeys = arrGroupList.get(i);
                arrKeyList.add(hashGroupKeys.get("key"));
            }
            this.arrKeyList = arrKeyList;
        }
        if (bNotZero(arrKeyList)) {
            return arrKeyList.indexOf(key);
        }
        return -1;
    }
    //*******************************************************************************************************//

    public void actClick_segment_bookmark(View v) {
        int idx;
        String strTag;
        // The tapped view's tag holds the segment number as text, such as "1", which becomes
        // iThisSort. The groups are reloaded for that sort before the buttons are restyled;
        // sThisKey is kept.
        strTag = (String) v.getTag();
        idx = Integer.valueOf(strTag);
        iThisSort = idx;
        load_GroupList();

        set_segment_bookmark(idx);
    }

    private void set_segment_bookmark(int idx) {
        // The three buttons, 0 to 2, are found by the resource names kind_btn_i. The selected one
        // gets the on drawable and the theme colour as its text colour; the others get the off
        // drawable and white text.
        for (int i=0; i <=2; i++) {
            int id = getResources().getIdentifier(String.format("kind_btn_%d", i), "id", getPackageName());
            int draw_id = getResources().getIdentifier( String.format("segmented_simple_setup_3pieces_round_%d_%s", i, (i==idx)?"on":"off"),  "drawable", getPackageName());
            ((TextView) findViewById(id)).setBackgroundResource(draw_id);
            ((TextView) findViewById(id)).setTextColor((i==idx)?appColorClass.getColorOfTarget(-2):Color.WHITE);
        }
    }


//*******************************************************************************************************//
    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // The receiver is removed first, and the WebView is destroyed before the superclass call.
        if (bookmarkWebVw != null) bookmarkWebVw.destroy();
        super.onDestroy();
    }
    //*******************************************************************************************************//

    //**********************************************************************************************//
    // 웹뷰의 html 에서 window.GPBIBLE_Bookmark_interface.postMessage(...) 로 호출된다.
    //**********************************************************************************************//
    public class JavascriptInterfaceGPBIBLE {
        Context mContext;
        public JavascriptInterfaceGPBIBLE(Context c) { mContext = c;  }
        /**
         * The page calls this with a JSON string that names the action in func, or in mode when
         * func is empty. JavascriptInterface calls arrive off the main thread, so the work runs
         * through runOnUiThread before it touches the WebView. Malformed JSON is caught and
         * logged.
         */
        @JavascriptInterface
        public void postMessage(final String param) {
            Log.v("param", param == null?"null":param);
            try {
                // param은 JSON 문자열로 전달됨.
                final JSONObject object = new JSONObject(param);
                // ****************** ****************** ******************
                String mode = object.optString("func");
                if (!bNotNil(mode)) mode = object.optString("mode");
                if (bNotNil(mode)) {
                    final String funcName = mode;
                    runOnUiThread(() -> { // UI 스레드에서 실행
                        // 호출된 함수명에 따라서 분석한다.
                        switch (funcName) {
                            case "loaded_ThisPage":
                                change_font_size();
                                load_GroupList();

                                break;
                            case "loaded_ThisGroup":
                                // The page sends loaded_ThisGroup after a group list is injected.
                                // A remembered group key reloads that group when it still exists
                                // and is cleared otherwise. With no key, only sort 0 opens the
                                // first group automatically.
                                if (bNotNil(sThisKey)) {
                                    int kno = knoOfKey(sThisKey);
                                    Log.i("knoOfKey, kno", ""+kno);
                                    if (kno == -1 ) { sThisKey = ""; }
                                    else            { load_BookmarkList(kno); }
                                }
                                else {
                                    if (iThisSort == 0) { load_BookmarkList(0);; }
                                }
                                break;
                            case "load_ThisGroupNotes":
                                // optInt gives 0 when kno is missing, which loads the first group.
                                int kno = object.optInt("kno");
                                load_BookmarkList(kno);
                                break;
                            case "delete_ThisBookmark":
                                String bmk_no = object.optString("bmk_no");
                                // After the delete, bookmarks are synced, the group list is
                                // rebuilt here, and other screens are asked through
                                // reloadMNT_and_reloadBMK to reload their data.
                                deleteBmk_sBmkNo(bmk_no, mContext);
                                // reload bookmark
                                syncQuicklyOnlyBookmark(mContext);
                                load_GroupList();
                                // reload MNT
                                Intent intent = new Intent("custom-event-name");
                                intent.putExtra("message", "reloadMNT_and_reloadBMK");
                                LocalBroadcastManager.getInstance(ModalBookmark.this).sendBroadcast(intent);
                                break;
                            default:
                                break;
                        }
                    });
                }
                // ****************** ****************** ******************
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
