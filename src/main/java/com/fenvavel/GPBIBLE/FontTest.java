/*
 * Shows one WebView that previews the app's Bible text font. onCreate loads the preferences into
 * CC.config_setting if they are not yet loaded, creates an AppColorClass, and renders an HTML
 * template with that class's font face filled in. The page can call back through a JavaScript
 * bridge named GPBIBLE_Setup_interface. JavaScript alerts appear as native dialogs that cannot be
 * cancelled, and the WebView client blocks every navigation, so the template stays the only page
 * shown.
 */
package com.fenvavel.GPBIBLE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvavel.GPBIBLE.ETC.AppColorClass;

public class FontTest extends Activity {
    //region Variables
    // === UI Element Declarations ===
    WebView _bodyVw; // 성경 본문 글씨 WebView
    private class JavascriptInterfaceGPBIBLE{
        //region Member variables
        Context mContext;
        //endregion

        //region Default constructor
        private JavascriptInterfaceGPBIBLE(final Context context){
            mContext = context;
        }
        //endregion

        //region Public methods
        /********************************************************************
         * @function Method name : AN_loaded_ThisPage
         * @description Description: 페이지 로딩 완료 시 웹페이지에서 호출됨
         ********************************************************************/
        @JavascriptInterface
        public void AN_loaded_ThisPage(){
            Log.v("setup AN_loaded_ThisPage", "call");


            // Hands off to the UI thread, the only thread where view changes triggered by the
            // page's load may run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() { }
            });
        }
        //endregion

    }
    AppColorClass appColorClass = null; // 앱 색 셋팅 클래스...
    //endregion

    //region Life-cycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_test);
        // Fills the shared CC.config_setting only when it is still null, so a load done earlier by
        // another screen is reused.
        if(CC.config_setting == null) CC.config_setting = getSharedPreferences("config_setting", Context.MODE_PRIVATE); //config값을 가져옴..
        if(appColorClass==null) appColorClass = new AppColorClass(); // 앱컬러를 설정하는 클래스

        _bodyVw = findViewById(R.id._bodyVw);

        // 글씨크기 보정 안하도록 100%로 고정
        _bodyVw.getSettings().setTextZoom(100);

        // java & js 연결 설정하기
        _bodyVw.addJavascriptInterface(new JavascriptInterfaceGPBIBLE(this), "GPBIBLE_Setup_interface");

        // Installed before the first load so that even the template page's own navigations go
        // through it.
        _bodyVw.setWebViewClient(new WebViewCient_setup()); // 페이지 클라이언트 설정하기

        _bodyVw.setWebChromeClient(new WebChromeClient(){
            //region alert event 포착
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                // Replaces the WebView's default alert with a native dialog. Returning true tells
                // the WebView the alert is handled, and confirm() on the button releases the page
                // script waiting on it.
                new AlertDialog.Builder(FontTest.this)
                        .setTitle("말씀노트")
                        .setMessage(message)
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(false)
                        .create().show();
                return true;
            }
            //endregion

        });

        load_TemplatePage(); // 페이지 로드하기
    }
    //endregion

    private void load_TemplatePage(){
        Log.v("load_TemplatePage1", appColorClass.getFontFace());
        // The template is a format string whose one argument is the font face. The base URL makes
        // relative references in the page resolve against the app's drawable resources.
        _bodyVw.loadDataWithBaseURL("file:///android_res/drawable/", String.format(GpBibleMain.getTemplateHtml(this, "BibleTemplate_forSetup.html"), appColorClass.getFontFace()), "text/html", "UTF-8", null);
        // Logs the same formatted HTML again, rebuilding it from the template.
        Log.e("load_TemplatePage()", String.format(GpBibleMain.getTemplateHtml(this, "BibleTemplate_forSetup.html"), appColorClass.getFontFace()));
    }

    /**
     * Logs page start and finish, and returns true from both shouldOverrideUrlLoading overloads,
     * which cancels any link or redirect the page attempts. The request-based overload is called
     * on API 24 and above, the string one on older versions.
     */
    private class WebViewCient_setup extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v("", "start");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v("", "finish");
            super.onPageFinished(view, url);
        }

        // 모든 URL 이동을 막음
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }
}
