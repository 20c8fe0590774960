/*
 * Shows a modal panel with a chart, a total count and a label for the next reading unit, and talks
 * to other screens through local broadcasts on the action "custom-event-name". onCreate builds the
 * WebView, fills the chart template 500 ms later and registers a receiver, which onDestroy
 * unregisters. Links inside the page are caught by process_shouldOverrideUrlLoading, and buttons
 * call the actClick_ methods. These either broadcast a message and finish after 50 ms, or open
 * another activity or app. Orientation changes switch fullscreen mode and the top margin of the
 * panel.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.GPBRT.List;
import com.fenvavel.GPBIBLE.GpBibleMain;
import com.fenvavel.GPBIBLE.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import org.json.JSONObject;

public class ModalReader extends Activity {

    /**
     * Set by setReadingContinueButton during onCreate. It is then sent as "iUcode" by
     * actClick_GotoBtn and passed as "iBindx" to the List activity.
     */
    int iUcode_toReadingContinue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // UI 초기화
        setContentView(R.layout.modal_reader);

        // 앱내 동작처리를 위한 전역변수 생성
        if (CC.config_setting == null) CC.config_setting = getSharedPreferences("config_setting", MODE_PRIVATE);
        CC.bibleDBHelperSetting(this);

        // The helpers live in static fields, so each one is created only by the first activity
        // that finds it null and is shared after that.
        if(CC.dbHelper_MyBIBLE == null) CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        if(CC.dbHelper_GPBRT_13 == null) CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);

        // appColorClass starts as null on each new instance, so it is created here before the
        // status bar colouring below and in initColor needs it.
        if(appColorClass == null) appColorClass = new AppColorClass();

        // 상태바 색상처리
        this.getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-26));

        graphWebVw = (WebView)findViewById(R.id.graphWebVw);

        WebSettings webSettings = graphWebVw.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Fixing the zoom at 100 keeps the system font-size setting from rescaling the chart text.
        webSettings.setTextZoom(100);
        // The page script can reach AN_load_ThisPage through this name; that method has an empty
        // body.
        graphWebVw.addJavascriptInterface(new JavascriptInterfaceGPBIBLE(this), "GPBIBLE_History_interface");

        graphWebVw.setWebChromeClient(new WebChromeClient() {
            // Returning true tells the WebView the app shows the alert itself. The page script
            // stays blocked until result.confirm() runs, so the dialog cannot be cancelled and its
            // only button confirms.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // App에서 Javascript Alert에 대한 처리
                AlertDialog alertDialog = new AlertDialog.Builder(ModalReader.this)
                        .setTitle("바이블앱")
                        .setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm(); // confirm 처리로 js에서 alert을 동일하게 처리해준다.
                            }
                        })
                        .setCancelable(false).create();
                alertDialog.show();
                return true;
            }
        });

        graphWebVw.setWebViewClient(new WebViewCient_History());
        // get_full_html_of_this_page also writes rcgLbl, so that label stays unset for the first
        // 500 ms. The drawable base URL lets relative paths in the template resolve to app
        // drawable resources.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() { graphWebVw.loadDataWithBaseURL("file:///android_res/drawable/", get_full_html_of_this_page(), "text/html", "UTF-8", null); }
        }, 500);


        // Applies the layout for the starting orientation; onConfigurationChanged only reacts to
        // later changes.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            set_LANDSCAPE();
        } else {
            set_PORTRAIT();
        }


        setReadingContinueButton();

        initColor();

        // Registered here and unregistered in onDestroy, so the activity hears its own broadcasts
        // too.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect. Colour set
     * 7 picks the mono rounded background.
     */
    private void initColor() {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(appColorClass.getColorOfTarget(-26));

        RelativeLayout baseVw = (RelativeLayout)findViewById(R.id.baseVw);
        baseVw.setBackgroundResource(AppColorClass.iPresentColorSet == 7? R.drawable.brt_reader_round_mono: R.drawable.brt_reader_round);

        TextView black_alpha_background = (TextView)findViewById(R.id.black_alpha_background);
        black_alpha_background.setBackgroundColor(
                appColorClass.getAlphaOfBackground()
        );
    }

    /**
     * Both shouldOverrideUrlLoading overloads feed the same handler: the String one on older API
     * levels, the request one from Android N on.
     */
    private class WebViewCient_History extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) { super.onPageStarted(view, url, favicon); }

        @Override
        public void onPageFinished(WebView view, String url) { super.onPageFinished(view, url); }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { return process_shouldOverrideUrlLoading(Uri.parse(url), url); }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return process_shouldOverrideUrlLoading(request.getUrl(), request.getUrl().toString());
        }
    }

    /**
     * Always returns true, so the WebView never navigates on its own. Checks run in order: market
     * links, then URLs accepted by CC.isFenvaVelURLScheme, then gotoPhrase.spc links.
     */
    private boolean process_shouldOverrideUrlLoading(Uri url, String url_str){
        if(url_str.contains("market://")) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url_str)));
            return true;
        }

        if(url_str != null && CC.isFenvaVelURLScheme(url_str)){
            try {
                // Parses an intent: URI. If its package has a launch intent it is started;
                // otherwise the market details page for that package opens. If any step throws,
                // the trace is printed and the extension check below still runs.
                Intent intent = Intent.parseUri(url_str, Intent.URI_INTENT_SCHEME);

                Log.v("intent.getPackage()", intent.getPackage()+"::");

                Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                Log.v("existPackage", existPackage+"");
                if (existPackage != null) startActivity(intent);
                else {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    startActivity(marketIntent);
                }
                return true;
            } catch (Exception e) { e.printStackTrace(); }
        }

        // Takes the text after the last dot of the last path segment. For a segment
        // "gotoPhrase.spc", lastIndexOf gives 10 and sExtension becomes "spc". A segment with no
        // dot gives -1, so substring(0) returns the whole segment.
        String sExtension = "";
        String sLast_PathSegment = url.getLastPathSegment();
        if(sLast_PathSegment != null) {
            try{
                if(url_str.contains(".")){
                    sExtension = sLast_PathSegment.substring(sLast_PathSegment.lastIndexOf(".") + 1);
                }
            } catch (Exception e){ e.printStackTrace(); }

            Log.v("shouldOverrideUrlLoading", url_str + "::" + sExtension);

        }
        // A null last segment leaves sExtension as "", so equals("spc") fails before
        // sLast_PathSegment is read.
        if(sExtension.equals("spc") && sLast_PathSegment.equals("gotoPhrase.spc")){
            if(!url.getQuery().equals("")) {
                Log.v("uri.getQuery()", url.getQuery()+"::");

                HashMap<String, Integer> arrUcode;
                arrUcode = new HashMap<>();
                // The query is parsed as an int, and the returned map is read by the keys iBindx,
                // iBjang and iBjeol.
                arrUcode = CC.get_dictBindxAndBjangAndBjeol_iUcode(Integer.parseInt(url.getQuery()));

                // This message is also one the receiver here reacts to by finishing, so the
                // activity closes on receipt; the 50 ms delayed finish is a second path to the
                // same end.
                Intent intent = new Intent("custom-event-name");
                intent.putExtra("message", "gotoPage_fromOverHistoryCtrl");
                intent.putExtra("iBindx", arrUcode.get("iBindx"));
                intent.putExtra("iBjang", arrUcode.get("iBjang"));
                intent.putExtra("iBjeol", arrUcode.get("iBjeol"));
                intent.putExtra("from_history", "gpbrt");

                LocalBroadcastManager.getInstance(ModalReader.this).sendBroadcast(intent);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 50);
            }
        }
        return true;
    }

    public class JavascriptInterfaceGPBIBLE {
        Context mContext;
        public JavascriptInterfaceGPBIBLE(Context c) { mContext = c; }

        @JavascriptInterface
        public void AN_load_ThisPage(){

        }
    }

    /**
     * Back behaves like the close button.
     */
    @Override public void onBackPressed() { actClick_Reader(null); }

    /**
     * v is not read, so onBackPressed can pass null. overridePendingTransition(0,0) closes without
     * an animation.
     */
    public void actClick_Reader(View v){
        finish();
        overridePendingTransition(0,0);
    }


    AppColorClass appColorClass = null;
    WebView graphWebVw;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Missing keys fall back to "" through optString and to 0 through optInt. The template is used
     * as a format string with sLabels then sValues as its two arguments, so any literal percent
     * sign in it must be written as %% or String.format throws.
     */
    private String get_full_html_of_this_page(){
        JSONObject arr_GoalData = new JSONObject();
        arr_GoalData = CC.getArrayReadRecordInLastWeek();

        String sLabels = arr_GoalData.optString("sLabels");
        String sValues = arr_GoalData.optString("sValues");

        TextView rcgLbl = (TextView)findViewById(R.id.rcgLbl);
        rcgLbl.setText(String.format("%d", arr_GoalData.optInt("iSum")));

        return String.format(GpBibleMain.getTemplateHtml(this, "ChartTemplate_forReader.html"), sLabels, sValues);
    }

    @Override public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Posting to the main looper runs the layout change after the current configuration
        // callback returns. Orientations other than portrait and landscape change nothing.
        new Handler(Looper.getMainLooper()).post(() -> {
            if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // the device is in portrait
                set_PORTRAIT();
            }
            else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){ // the device is in landscape
                set_LANDSCAPE();
            }
        });
    }

    /**
     * Portrait leaves fullscreen and pushes the panel down by 53dp.
     */
    private void set_PORTRAIT() {
        //region 세로보기
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)((RelativeLayout)findViewById(R.id.baseVw)).getLayoutParams();
        layoutParams.topMargin = getPX(53);
        ((RelativeLayout)findViewById(R.id.baseVw)).setLayoutParams(layoutParams);
        //endregion
    }

    /**
     * Landscape goes fullscreen and removes the top margin.
     */
    private void set_LANDSCAPE() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)((RelativeLayout)findViewById(R.id.baseVw)).getLayoutParams();
        layoutParams.topMargin = getPX(0);
        ((RelativeLayout)findViewById(R.id.baseVw)).setLayoutParams(layoutParams);

    }

    /**
     * The product is cut toward zero. For example, 53dp at density 2.75 gives 145.75, which
     * becomes 145px.
     */
    private int getPX(int dp){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int px = (int) (dp * dm.density);
        return px;
    }

    private void setReadingContinueButton() {

        iUcode_toReadingContinue = CC.getTodayReadingUnitCode(this);

        TextView nextLbl = (TextView)findViewById(R.id.nextLbl);
        nextLbl.setText(CC.get_sBibleCodeJ_iUcode(iUcode_toReadingContinue));
    }


    /**
     * The receiver does not finish on "doActClick_GotoBtn", so the delayed finish here is what
     * closes the activity after the broadcast.
     */
    public void actClick_GotoBtn(View v) {


        CC.loggingEventID_withEventName("ClickGotoBtn", "이어읽기_열기", "Reader", mFirebaseAnalytics);


        Intent intent = new Intent("custom-event-name");
        intent.putExtra("message", "doActClick_GotoBtn");
        intent.putExtra("iUcode", iUcode_toReadingContinue);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        new Handler().postDelayed(new Runnable() {
            public void run() { finish(); }
        }, 50);
    }

    /**
     * Click handlers already run on the UI thread, so the runnable runs at once. The reading unit
     * code travels under the key "iBindx", with request code 5.
     */
    public void actClick_GPBRTBtn(View v) {

        CC.loggingEventID_withEventName("ClickGPBRTBtn", "읽기표_열기", "Reader", mFirebaseAnalytics);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ModalReader.this, List.class);
                intent.putExtra("iBindx", iUcode_toReadingContinue);
                startActivityForResult(intent, 5);
                overridePendingTransition(R.anim.fade_in, R.anim.hold);
            }
        });
    }

    /**
     * If the package is reported installed, its TongView component is started directly. Otherwise
     * a dialog offers its market page, and "아니오" has no listener, so it only dismisses.
     */
    public void actClick_GPtong(View v) {
        CC.loggingEventID_withEventName("ClickGPtongBtn", "통독_열기", "Reader", mFirebaseAnalytics);

        if(CC.getPackageDownloadInstallState("com.fenvavel.GPtong", this)){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.fenvavel.GPtong","com.fenvavel.GPtong.TongView"));
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
            builder.setTitle("확 인");
            builder.setMessage("어플 설치 후에 이용할 수 있습니다.\n설치페이지로 이동할까요?");
            builder.setPositiveButton("네", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(String.format("market://details?id=%s", "com.fenvavel.GPtong"))));
                }
            });
            builder.setNegativeButton("아니오", null).show();
        }
    }


    /**
     * Unregistering before super.onDestroy stops broadcasts from reaching a finished activity.
     */
    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Only "gotoPage_fromOverHistoryCtrl" closes the activity; any other message on this action is
     * just logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);

            if(message.equals("gotoPage_fromOverHistoryCtrl")) finish();
        }
    };

}
