/*
 * Shows the news items stored in the local `mynews` table inside a WebView and routes taps on
 * them. onCreate syncs news starting from the stored "news_latest_time", sets up the WebView with
 * a JavaScript bridge, and loads a local HTML template. When the page posts "load_ThisPage"
 * through the bridge, the activity sets the font size and then injects list markup built from the
 * rows currently open by time. Link taps all pass through process_shouldOverrideUrlLoading, where
 * an open_news.spc link looks up one row and either opens its link or shows it in
 * ModalNotificationDialog. A local broadcast receiver registered in onCreate and unregistered in
 * onDestroy closes the screen.
 */
package com.fenvavel.GPBIBLE.MODAL;

import static com.fenvavel.GPBIBLE.CC.*;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.GpBibleMain;
import com.fenvavel.GPBIBLE.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModalNews extends BaseActivity {

    /**
     * Created in onCreate and destroyed in onDestroy; the bridge, the font-size task and
     * load_NewsList all drive the page through it.
     */
    WebView newsWebVw;
    AppColorClass appColorClass = null;

    /**
     * Listens on the local "custom-event-name" action. The "message" extra must be present,
     * because switching on a null String throws.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String eventName = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + (eventName));
            // Both known events just close this screen. Any other message is logged and ignored.
            switch (eventName) {
                case "gotoPage_fromOverHistoryCtrl":
                    Log.i("gotoPage_fromOverHistoryCtrl", "Modalnews call!!");

                    finish();

                    break;

                case "GO_TO_TAB":
                    finish();
                    break;
            }
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_news);

        // These are shared fields from CC, so each one is only created here if no earlier code in
        // the process has set it.
        if (config_setting == null) config_setting = getSharedPreferences("config_setting", 0);

        bibleDBHelperSetting(this);
        if (dbHelper_MyBIBLE == null) dbHelper_MyBIBLE = new HelperMyBIBLE(this);

        if (dbHelper_GPBRT_13 == null) dbHelper_GPBRT_13 = new HelperGPBRT_13(this);

        if (appColorClass == null) appColorClass = new AppColorClass();
        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(Color.WHITE-25));
        setStatusBarColor(appColorClass.getColorOfTarget(Color.WHITE-25));

        // The stored time defaults to 0 when it has never been saved.
        sync_News_action(this, config_setting.getLong("news_latest_time", 0));

        newsWebVw = findViewById(R.id.newsWebVw);
        newsWebVw.getSettings().setJavaScriptEnabled(true);
        newsWebVw.getSettings().setTextZoom(100);
        // The template's script posts to this name, and postMessage below handles those calls.
        newsWebVw.addJavascriptInterface(new JavascriptInterfaceGPBIBLE(this), "GPBIBLE_News_interface");
        // With multiple windows enabled, links that ask for a new window reach onCreateWindow
        // instead of loading in this view.
        newsWebVw.getSettings().setSupportMultipleWindows(true);
        newsWebVw.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The dialog can't be cancelled, so its button is the only path to
                // result.confirm(). Returning true tells the WebView that the alert is handled
                // here.
                new AlertDialog.Builder(ModalNews.this)
                        .setTitle("바이블앱")
                        .setMessage(message)
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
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
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // For a tapped image inside a link, getExtra gives the image source, so the
                // anchor's href is fetched through requestFocusNodeHref and used instead when it
                // is non-empty.
                WebView.HitTestResult result = view.getHitTestResult();
                String url = result.getExtra();
                Log.i("onCreateWindow", "onCreateWindow url = " + url + " , type = " + result.getType());

                if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    Message href = view.getHandler().obtainMessage();
                    view.requestFocusNodeHref(href);
                    String url2 = href.getData().getString("url");
                    Log.i("onCreateWindow", "onCreateWindow url2 = " + url2);

                    if (!url2.isEmpty()) {
                        url = url2;
                    }
                }

                try {
                    judgeOpenWebPage4ViewToPath(url, ModalNews.this);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false means no new WebView is created and resultMsg is never sent. The
                // URL is only handed to judgeOpenWebPage4ViewToPath.
                return false;
            }
        });
        newsWebVw.setWebViewClient(new WebViewCient_News());

        load_TemplatePage();

        // Registered after the page load starts; onDestroy removes it before the WebView is
        // destroyed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));


        enableOrientationLayoutAdjustment();

        initColor();
    }
    /**
     * Reapplies the status-bar color with the system-bar flag set, then colors the header and the
     * dimming overlay from AppColorClass.
     */
    private void initColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(appColorClass.getColorOfTarget(Color.WHITE-25));

        RelativeLayout _headVw = findViewById(R.id._headVw);
        _headVw.setBackgroundColor(appColorClass.getColorOfTarget(Color.WHITE-1));
        TextView black_alpha_background = findViewById(R.id.black_alpha_background);
        black_alpha_background.setBackgroundColor(appColorClass.getAlphaOfBackground());
    }


    private void load_TemplatePage() {
        String serverPageData = GpBibleMain.getTemplateHtml(this, "NewsTemplate.html");

        // The base URL makes relative references in the template, including the open_news.spc
        // links built later, resolve under the app's drawable resources.
        newsWebVw.loadDataWithBaseURL("file:///android_res/drawable/", serverPageData, "text/html", "UTF-8", null);
    }

    @SuppressLint("SimpleDateFormat")
    private boolean process_shouldOverrideUrlLoading(Uri _url, final String link) {

        if(link.contains("market://")){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            return true;
        }

        if(link != null && isFenvaVelURLScheme(link)) {
            try {

                // The intent URI names a package. If that package has a launch intent, the parsed
                // intent is started; otherwise its market details page is opened. A parse or
                // launch exception is logged, and the link then falls through to the default
                // handling below.
                Intent intent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME);
                Log.v("intent.getPackage()",intent.getPackage()+"::");
                final PackageManager packageManager = getPackageManager();
                Intent existPackage = packageManager.getLaunchIntentForPackage(intent.getPackage());
                Log.v("existPackage",""+existPackage);
                if(existPackage != null) {
                    startActivity(intent);
                }else{
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    startActivity(marketIntent);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // default webview process..
        String fileExtension = "";
        String filePath = _url.getLastPathSegment();
        String scheme = _url.getScheme();

        if (filePath != null) {
            try {
                if(link.contains("."))fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.v("shouldOverrideUrlLoading",link+"::"+fileExtension);
        }

        // Every .spc link is consumed, including names other than open_news.spc.
        if (fileExtension.equals("spc")) {

            if (filePath.equals("open_news.spc")) {
                // The query is the bare news number written by load_NewsList, for example "12".
                String paramStr = _url.getQuery();

                if (bNotNil(paramStr)) {
                    Log.v("uri.getQuery()", paramStr + "::");
                    // When no row matches, an empty object comes back, so the topic is empty and
                    // nothing opens.
                    JSONObject dInfo = get_News_withNo(paramStr);
                    Log.i("dInfo", dInfo.toString());

                    String popup_topic = dInfo.optString("topic");
                    if (bNotNil(popup_topic)) {
                        // The four listed topics are shown in ModalNotificationDialog. Any other
                        // topic opens the row's link, and links on the store host go through
                        // StorePath and openWebStorePageToPath.
                        if (!popup_topic.equals("bible365")
                                && !popup_topic.equals("todaybible")
                                && !popup_topic.equals("thanks")
                                && !popup_topic.equals("gptong")) {
                            String sLink = dInfo.optString("link");
                            if (sLink.contains("store.shop.example")) {
                                openWebStorePageToPath(ModalNews.this, StorePath(sLink));
                            } else {
                                openWebPageToPath(sLink, ModalNews.this);
                            }
                        } else {
                            Intent in = new Intent(getApplicationContext(), ModalNotificationDialog.class);
                            in.putExtra("jsonObject", dInfo.toString());
                            in.putExtra("from_ModalNews", "yes");
                            // NO_HISTORY keeps the dialog out of the back stack once the user
                            // leaves it.
                            in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(in);
                        }
                    }
                }
            }
            return true;
        }

        // Blank and srcdoc frames are left for the WebView to load itself.
        if (bEqual(link, "about:blank") || bEqual(link, "about:srcdoc")) {
            return false;
        }

        if (bEqual(scheme, "http") || bEqual(scheme, "https")) {
            // Image links are swallowed without opening anything. Other http(s) pages go to
            // judgeOpenWebPage4ViewToPath.
            if (link.contains(".gif") || link.contains(".jpg") || link.contains(".png")) {

            } else {
                judgeOpenWebPage4ViewToPath(link, this);
            }
            return true;
        }
        return true;
    }


    /**
     * WebViewCient Class
     */
    private class WebViewCient_News extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Both overloads feed the same handler, so the routing is identical whichever one the
            // WebView calls.
            Uri _url = Uri.parse(url);
            return process_shouldOverrideUrlLoading(_url, url);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
            Uri _url = req.getUrl();
            final String link = _url.toString();

            return process_shouldOverrideUrlLoading(_url, link);
        }

    }

    /**
     * Builds one <li> per open row and passes the whole string to the page's update_news_list
     * through getJsSafeStr and atob. Each anchor links to open_news.spc?<no>, so a tap returns
     * through process_shouldOverrideUrlLoading.
     */
    private void load_NewsList() {

        JSONArray newsList = get_NewsList();
        Log.v("load_NewsList", newsList.toString().replace("\"", "\\\""));

        String serverList = "";

        // Rows arrive newest first from get_NewsList, and the markup keeps that order.
        for (int i = 0; i < newsList.length(); i++) {
            JSONObject nInfo = newsList.optJSONObject(i);


            String topic = nInfo.optString("topic");
            // Each field but circle_topic, which its writers store as markup, is HTML-encoded first.
            // For show_date, newlines become <br> only after
            // encoding, so the tag survives as markup.
            serverList += String.format("<li class='item'><a href='open_news.spc?%s' class='inform'>", TextUtils.htmlEncode(nInfo.optString("no")));
            serverList += String.format("<div><em class='ico_alarm'><span class='%s'></span><div class='thumb_mask %s'><strong>%s</strong></div><span class='date'>%s</span></em></div>", "blind", TextUtils.htmlEncode(topic), nInfo.optString("circle_topic"), TextUtils.htmlEncode(nInfo.optString("show_date")).replace("\n", "<br>"));
            serverList += String.format("<div><p class='con_title'>%s</p><p class='con_txt ell'>%s <span class='info'><em class='bible'>%s</em></span></p></div>", TextUtils.htmlEncode(nInfo.optString("subject")), TextUtils.htmlEncode(nInfo.optString("explain")), TextUtils.htmlEncode(nInfo.optString("bb_id")));
            serverList += "</a></li>";
        }


        // webVw loaded??
        newsWebVw.loadUrl(String.format("javascript:update_news_list( decodeURIComponent(escape(atob('%s'))) )", getJsSafeStr(serverList)));
    }

    /**
     * Uses a bound parameter for the number and renames columns for callers: subject becomes
     * "title", explain becomes "body" and url becomes "link". If several rows matched, each pass
     * overwrites the same keys, so the last row's values remain.
     */
    private JSONObject get_News_withNo(String no) {

        JSONObject return_News = new JSONObject();

        if (bNotNil(no)) {
            if (dbHelper_MyBIBLE == null) dbHelper_MyBIBLE = new HelperMyBIBLE(this);
            SQLiteDatabase roDB = dbHelper_MyBIBLE.getReadableDatabase();

            String Qry = "SELECT * FROM `mynews` WHERE `no`=?";

            Log.i("Qry", Qry);

            Cursor c = roDB.rawQuery(Qry, new String[]{no});
            Log.d("c.getCount()", c.getCount() + "");

            // With no row, or a null or empty number, the caller receives an empty JSONObject.
            if (c.getCount() > 0) {

                c.moveToFirst();
                while (!c.isAfterLast()) {

                    String open_time = c.getString(c.getColumnIndex("open_time"));
                    try {
                        return_News.put("no", c.getString(c.getColumnIndex("no")));
                        return_News.put("topic", c.getString(c.getColumnIndex("topic")));
                        return_News.put("title", c.getString(c.getColumnIndex("subject")));
                        return_News.put("body", c.getString(c.getColumnIndex("explain")));
                        return_News.put("link", c.getString(c.getColumnIndex("url")));
                        return_News.put("bname", c.getString(c.getColumnIndex("bname")));
                        // unit_code is stored as a Long here, whereas get_NewsList reads it as an
                        // Integer under "bb_code".
                        return_News.put("unit_code", new Long(c.getLong(c.getColumnIndex("unit_code"))));
                        return_News.put("jeol_s", new Integer(c.getInt(c.getColumnIndex("jeol_s"))));
                        return_News.put("jeol_e", new Integer(c.getInt(c.getColumnIndex("jeol_e"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    c.moveToNext();
                }
            }

            c.close();
        }

        return return_News;
    }

    /**
     * Selects rows where open_time <= now < close_time, newest first. The times are compared as
     * text, so strTodayDateTime must produce the same sortable format as the stored columns.
     */
    private JSONArray get_NewsList() {

        String nowStr = strTodayDateTime(); // 현재 DateTime..

        if (dbHelper_MyBIBLE == null) dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        SQLiteDatabase roDB = dbHelper_MyBIBLE.getReadableDatabase();

        JSONArray getNewsList = new JSONArray();

        // nowStr comes from the clock, not from user input, so it is formatted straight into the
        // SQL.
        String Qry = String.format("SELECT * FROM `mynews` WHERE `open_time`<='%s' AND `close_time`>'%s' ORDER BY `open_time` DESC", nowStr, nowStr);

        Log.i("Qry", Qry);

        Cursor c = roDB.rawQuery(Qry, null);
        Log.d("c.getCount()", c.getCount() + "");

        if (c.getCount() > 0) {

            c.moveToFirst();
            while (!c.isAfterLast()) {

                String open_time = c.getString(c.getColumnIndex("open_time"));
                JSONObject nInfo1 = new JSONObject();
                try {
                    nInfo1.put("no", c.getString(c.getColumnIndex("no")));
                    nInfo1.put("topic", c.getString(c.getColumnIndex("topic")));
                    nInfo1.put("subject", c.getString(c.getColumnIndex("subject")));
                    nInfo1.put("explain", c.getString(c.getColumnIndex("explain")));
                    nInfo1.put("url", c.getString(c.getColumnIndex("url")));
                    // Keys are renamed for the template: bname becomes bb_id, circle_kind becomes
                    // circle_topic, and show_date is derived from open_time.
                    nInfo1.put("bb_id", c.getString(c.getColumnIndex("bname")));
                    nInfo1.put("bb_code", new Integer(c.getInt(c.getColumnIndex("unit_code"))));
                    nInfo1.put("bb_jeol_s", new Integer(c.getInt(c.getColumnIndex("jeol_s"))));
                    nInfo1.put("bb_jeol_e", new Integer(c.getInt(c.getColumnIndex("jeol_e"))));
                    nInfo1.put("create_time", c.getString(c.getColumnIndex("create_time")));
                    nInfo1.put("open_time", open_time);
                    nInfo1.put("close_time", c.getString(c.getColumnIndex("close_time")));
                    nInfo1.put("circle_topic", c.getString(c.getColumnIndex("circle_kind")));
                    nInfo1.put("show_date", snsCalculateDateTimeFromString(open_time, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getNewsList.put(nInfo1);


                c.moveToNext();
            }
        }

        c.close();

        return getNewsList;
    }

    /**
     * A static variant that callers can use without this screen. It uses the same time window and
     * ordering, returns only subject, explain and show_date, and caps the count with LIMIT; for
     * example, an iLimit of 3 gives at most the three newest open items. It builds the shared
     * helper from the given context when the helper is absent.
     */
    static public JSONArray get_PresentNews_iLimit(int iLimit, Context mContext) {

        String nowStr = strTodayDateTime(); // 현재 DateTime..

        if (dbHelper_MyBIBLE == null) dbHelper_MyBIBLE = new HelperMyBIBLE(mContext);
        SQLiteDatabase roDB = dbHelper_MyBIBLE.getReadableDatabase();

        JSONArray getNewsList = new JSONArray();

        String Qry = String.format("SELECT subject, explain, open_time FROM `mynews` WHERE `open_time`<='%s' AND `close_time`>'%s' ORDER BY `open_time` DESC LIMIT %d", nowStr, nowStr, iLimit);

        Log.i("Qry", Qry);

        Cursor c = roDB.rawQuery(Qry, null);
        Log.d("c.getCount()", c.getCount() + "");

        if (c.getCount() > 0) {

            c.moveToFirst();
            while (!c.isAfterLast()) {

                String open_time = c.getString(c.getColumnIndex("open_time"));
                JSONObject nInfo1 = new JSONObject();
                try {
                    nInfo1.put("subject", c.getString(c.getColumnIndex("subject")));
                    nInfo1.put("explain", c.getString(c.getColumnIndex("explain")));
                    nInfo1.put("show_date", snsCalculateDateTimeFromString(open_time, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getNewsList.put(nInfo1);


                c.moveToNext();
            }
        }

        c.close();

        return getNewsList;
    }


    /**
     * Back behaves like the close button, so it also plays the scale-down exit animation.
     */
    @Override
    public void onBackPressed() {

        actClick_news(null);
    }

    public void actClick_news(View v) {
        finish();
        overridePendingTransition(0, R.anim.bible_scale_down);
    }

    /**
     * Reads the saved size with a default of 20 and sends it to the page's set_font_size after 100
     * ms.
     */
    private void change_font_size() {
        int font_size = DFTInt("setted font-size", 20);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                newsWebVw.loadUrl(String.format("javascript:set_font_size( %d )", font_size));

            }
        }, 100);
    }

    /**
     * The "go_sub" extra asks the setup screen to open its alarm section.
     */
    public void actOpen_AlarmSetup(View v) {
        Intent in = new Intent(getApplicationContext(), ModalSetup2021.class);
        in.putExtra("go_sub", "alarm");
        startActivity(in);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops a broadcast from calling finish() on a screen whose WebView is
        // already destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        if (newsWebVw != null) newsWebVw.destroy();

        super.onDestroy();
    }

    /**
     * Goes fullscreen and widens layout_outer by 300 px beyond the given width; for example, 1080
     * gives 1380.
     */
    private void set_LANDSCAPE_mode(int screenWidth) {
        // 전체화면 설정
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout layout_outer = (RelativeLayout) findViewById(R.id.layout_outer);
        RelativeLayout.LayoutParams lp_webVw = (RelativeLayout.LayoutParams) layout_outer.getLayoutParams();

        lp_webVw.width = screenWidth + 300;
        ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(lp_webVw);
    }



    /**
     * Logs the edge-to-edge state now, and logs the status-bar background view one second later,
     * after layout has had time to create it.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private void debugEdgeToEdge() {
        android.util.Log.d("EdgeToEdge", "API Level: " + Build.VERSION.SDK_INT);
        android.util.Log.d("EdgeToEdge", "isEdgeToEdgeEnabled: " + isEdgeToEdgeEnabled);

        // 지연 후 statusBarBackground 확인
        new android.os.Handler().postDelayed(() -> {
            if (statusBarBackground != null) {
                android.util.Log.d("EdgeToEdge", "StatusBar background view created");
                android.util.Log.d("EdgeToEdge", "StatusBar height: " + statusBarBackground.getLayoutParams().height);
                android.util.Log.d("EdgeToEdge", "StatusBar visibility: " + statusBarBackground.getVisibility());
            } else {
                android.util.Log.d("EdgeToEdge", "StatusBar background view is NULL!");
            }
        }, 1000);
    }


/**
 * An inner class, so it can reach this activity's methods through ModalNews.this.
 */
@SuppressWarnings("unused")
public class JavascriptInterfaceGPBIBLE {

    Context mContext;

    /**
     * Instantiate the interface and set the context
     */
    public JavascriptInterfaceGPBIBLE(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void postMessage(String param) {
        Log.v("param", ((param == null) ? "null" : param));
        try {
            JSONObject jParam = new JSONObject(param);
            String func = jParam.optString("func");
            final String mode = bNotNil(func) ? func : jParam.optString("mode");
            ModalNews.this.runOnUiThread(() -> {
                switch (mode) {
                    case "load_ThisPage":

                        change_font_size();

                        Handler handler = new Handler();
                        // The list is injected 500 ms later, after the font-size script queued at
                        // 100 ms.
                        handler.postDelayed(() -> load_NewsList(), 500);// 딜래이 후 시작
                        break;
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

}
