/*
 * Shows one web page in a GPBibleWebView with a progress bar, a title header and a footer of back,
 * forward, reload, share, browser and close buttons. onCreate sets up the view: file downloads, a
 * chrome client for full-screen video, script alerts, titles, image picking and popup windows. It
 * then loads the "toPath" extra. Every link tap goes through process_shouldOverrideUrlLoading,
 * which sends store and intent links, ".spc" commands, login and logout pages, image links and
 * disallowed pages to native code. Page script calls back through a JavaScript interface, and two
 * local broadcast receivers, registered in onCreate and removed in onDestroy, close or reload the
 * page. Scroll and orientation changes shrink or grow the header and footer.
 */
package com.fenvavel.GPBIBLE.ETC;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view lookup below uses IDs from R.layout.over_webview_ctrl, so onCreate must call
 * setContentView before any other method touches a view.
 */
public class OverWebViewCtrl extends BaseActivity {
    /**
     * Assigned in onCreate; onDestroy checks it for null before destroying it.
     */
    GPBibleWebView webVw;
    /**
     * Replaced in onCreate by the "toPath" intent extra.
     */
    String go_url = "";
    /**
     * True while the header is tall and the footer is visible; the scroll callback reads it so it
     * only toggles when the state actually changes.
     */
    boolean isShow_footer = true;
    AppColorClass appColorClass = null;
    /**
     * Holds the last non-empty title from onReceivedTitle.
     */
    String page_title = "";
    /**
     * Pending file-chooser callback from the WebView. onShowFileChooser sets it, and
     * onActivityResult or a failed launch answers it and clears it, so each request gets exactly
     * one answer.
     */
    ValueCallback mFilePathCallback;

    /**
     * Request code that links the chooser started in onShowFileChooser to its result in
     * onActivityResult.
     */
    private final int IMAGE_SELECTOR_REQ = 103;

    public OverWebViewCtrl() {

    }

    /**
     * Configures the WebView and its clients before the first load, so the very first navigation
     * already goes through the routing and download handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.over_webview_ctrl);


        // The preferences object is kept in a static CC field and is only created when no earlier
        // screen has created it.
        if (CC.config_setting == null) CC.config_setting = getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        if (appColorClass == null) appColorClass = new AppColorClass();
        // The window and BaseActivity's own setStatusBarColor get the same colour; initColor
        // applies it again at the end of onCreate.
        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-26));
        setStatusBarColor(appColorClass.getColorOfTarget(-26));

        ((ProgressBar) this.findViewById(R.id.progressVw)).setMax(100);
        webVw = (GPBibleWebView) this.findViewById(R.id.webVw);
        webVw.setBackgroundColor(Color.WHITE);
        webVw.setVerticalScrollbarOverlay(true);


        webVw.getSettings().setJavaScriptEnabled(true);
        // A fixed text zoom of 100 keeps page fonts from scaling with the system font-size
        // setting.
        webVw.getSettings().setTextZoom(100);
        webVw.getSettings().setDomStorageEnabled(true);
        webVw.getSettings().setSavePassword(false);
        // Multiple-window support sends window.open and target=_blank links to onCreateWindow
        // instead of loading them in place.
        webVw.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webVw.getSettings().setSupportMultipleWindows(true);

        // Wide viewport plus overview mode lays the page out at its own viewport width and zooms
        // out so the whole width fits the screen.
        webVw.getSettings().setLoadWithOverviewMode(true);
        webVw.getSettings().setUseWideViewPort(true);

        // Page scripts must use this exact name, as the javascript: URLs built in
        // process_shouldOverrideUrlLoading do with window.BIBLE_Android_interface.
        webVw.addJavascriptInterface(new GoWebPageJavascriptInterface(this), "BIBLE_Android_interface");

        // Hands each file the page offers for download to the system DownloadManager instead of
        // loading it in the WebView.
        webVw.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            DownloadManager.Request request;

            try {
                request = new DownloadManager.Request(Uri.parse(url));
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                // Filename trace: the header attachment; filename="a%20b.pdf" URL-decodes to
                // attachment; filename="a b.pdf", and stripping the prefix and the quotes leaves a
                // b.pdf. A null header makes decode throw, which is caught, so "downloadfile" is
                // kept.
                String filename_str = "downloadfile";
                try {
                    filename_str = URLDecoder.decode(contentDisposition, "UTF-8");
                    filename_str = filename_str.replace("attachment; filename=", "");
                    filename_str = filename_str.replace("\"", "");
                } catch (Exception eee) {
                }
                filename_str = filename_str.trim();
                // URLUtil.guessFileName is used only when the header reduced to nothing but
                // whitespace.
                if (filename_str.isEmpty()) filename_str = URLUtil.guessFileName(url, contentDisposition, mimeType);

                request.setMimeType(mimeType);
                // The WebView's cookies and user agent go with the request, so the server sees the
                // same session that served the page.
                request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading File");
                request.setAllowedOverMetered(true);
                request.setAllowedOverRoaming(true);
                request.setTitle(filename_str);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    request.setRequiresCharging(false);
                }
                request.allowScanningByMediaScanner();
                request.setAllowedOverMetered(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The file lands in the public Downloads folder under the name worked out above,
                // and that name is also the notification title.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename_str);

                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "서버로부터 파일을 다운로드 합니다.", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // Enqueue failures on API 28 and below are treated as a possible missing storage
                // permission. Request code 1004 is used, and this handler does not enqueue the
                // download again.
                if (Build.VERSION.SDK_INT <= 28) {
                    if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Both branches request the permission; the rationale branch also shows a
                        // toast first.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getBaseContext(), "다운로드를 위해 저장공간 권한이 필요합니다.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 1004);
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 1004);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "다운로드 시작 실패. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // From API 29 on, the failure is only reported in an alert.
                    CC.callAlertDialog(OverWebViewCtrl.this, "알림",
                            "파일 다운로드 중 오류가 발생했습니다.\n잠시 후 다시 시도해주세요."
                            , null);
                }
            }
        });

        // With no cache, every load and reload fetches the page from the network.
        webVw.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webVw.setLayerType(View.LAYER_TYPE_HARDWARE, null);


        webVw.setWebViewClient(new TvWebPgWebViewClient());
        webVw.setOnScrollChangedCallback(scrollChangedCallbackListener);

        // Anonymous chrome client. Its customView, customViewCallback and originalOrientation
        // fields carry the full-screen video state between onShowCustomView and onHideCustomView.
        webVw.setWebChromeClient(new WebChromeClient()
        {
            private View customView;
            private CustomViewCallback customViewCallback;
            private int originalOrientation;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback)
            {
                // A second show request while a view is already shown closes the current one, and
                // the new view is not added.
                if (customView != null)
                {
                    onHideCustomView();
                    return;
                }

                customView = view;
                // Saved so onHideCustomView can restore the orientation that was in effect before
                // full screen.
                originalOrientation = getRequestedOrientation();
                customViewCallback = callback;

                ((FrameLayout)getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // The custom view is laid over the whole decor view, and the system bars are
                // hidden with the flags below.
                getWindow().getDecorView().setSystemUiVisibility(FULL_SCREEN_SETTING);
            }

            // Instance field, so it is set when the client is built, before any callback can read
            // it; IMMERSIVE_STICKY hides bars again after the user swipes them in.
            private final int FULL_SCREEN_SETTING = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            @Override
            public void onHideCustomView()
            {
                // Also lets onShowCustomView call this safely when nothing is shown.
                if (customView == null)
                {
                    // Not in full-screen mode.
                    return;
                }

                // Hide the custom view.
                ((FrameLayout)getWindow().getDecorView()).removeView(customView);
                customView = null;

                // Show the content view.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                // Puts back the orientation captured in onShowCustomView.
                setRequestedOrientation(originalOrientation);

                // Call the customViewCallback method.
                if (customViewCallback != null) {
                    // Tells the WebView that full screen has ended; clearing it keeps a second
                    // hide from calling it again.
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
            }


            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // Shows page alerts in a native dialog that can't be cancelled. The page script
                // stays blocked until the button calls result.confirm, and returning true tells
                // the WebView the alert is handled.
                new AlertDialog.Builder(OverWebViewCtrl.this)
                        .setTitle("바이블포털")
                        .setMessage(message)
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Progress below 100 is shown as is, for example 40 fills 40 of the bar's max of
                // 100; reaching 100 resets the bar to 0 so it looks empty when loading ends.
                if (newProgress < 100) ((ProgressBar) findViewById(R.id.progressVw)).setProgress(newProgress);
                else ((ProgressBar) findViewById(R.id.progressVw)).setProgress(0);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                // Empty titles are ignored, so the loading text set in onPageStarted stays until a
                // real title arrives.
                if (!TextUtils.isEmpty(title))
                {
                    page_title = title;
                    ((MyTextView) findViewById(R.id.urlLbl)).setText(title);
                }
                super.onReceivedTitle(view, title);
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
                // 기존 콜백 처리
                if (mFilePathCallback != null) {
                    // An earlier chooser that was never answered gets null, so the WebView is not
                    // left waiting, before the new callback replaces it.
                    mFilePathCallback.onReceiveValue(null);
                }

                mFilePathCallback = filePathCallback; // 현재 콜백 저장

                try {
                    // 이미지 선택 Intent 설정
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Only images are offered, whatever accept types the page's fileChooserParams
                    // ask for.
                    galleryIntent.setType("image/*");

                    Intent[] intentArray =
                            new Intent[0];

                    Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                    chooser.putExtra(Intent.EXTRA_INTENT, galleryIntent);
                    chooser.putExtra(Intent.EXTRA_TITLE, "Select Picture");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                    // The chosen files come back in onActivityResult under IMAGE_SELECTOR_REQ.
                    startActivityForResult(chooser, IMAGE_SELECTOR_REQ);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the chooser can't be started, the page gets null at once, which counts as
                    // no file chosen.
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                        mFilePathCallback = null;
                    }
                }
                // Returning true tells the WebView this code will answer the callback.
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Opens no new window. It reads the URL of the tapped element from the hit test
                // and passes it on.
                final WebView.HitTestResult hitTestResult = view.getHitTestResult();
                String url = hitTestResult.getExtra();

                Log.i("onCreateWindow", "onCreateWindow url = " + hitTestResult.getExtra() + " , type = " + hitTestResult.getType());
                // For an image inside a link, getExtra gives the image source, so the link's href
                // is requested and used instead when it is not empty.
                if (hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    final Message m = view.getHandler().obtainMessage();
                    view.requestFocusNodeHref(m);
                    String url2 = m.getData().getString("url");
                    Log.i("onCreateWindow", "onCreateWindow url2 = " + url2);
                    if (!url2.isEmpty()) {
                        url = url2;
                    }
                }

                try {
                    // CC.judgeOpenWebPage4ViewToPath decides where the URL opens; any exception is
                    // only logged.
                    CC.judgeOpenWebPage4ViewToPath(url, OverWebViewCtrl.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning false means no new WebView is created and resultMsg is never sent.
                return false;
            }
        });


        // With "direct_go" set, the URL is loaded exactly as given; otherwise it goes through
        // CC.loadPageToPath.
        if ((go_url = getIntent().getStringExtra("toPath")) != null) {
            if (getIntent().getBooleanExtra("direct_go", false))  webVw.loadUrl(go_url);
            else CC.loadPageToPath(go_url, webVw);
        }
        // Sets the WebView's bottom margin and the mall-page flag for the first URL before any
        // page has started.
        checkGPMall_N_setBottomMargin(go_url);


        // In a compact window only landscape changes the width: display heightPixels goes to
        // set_LANDSCAPE_mode, which adds 300 px. Larger windows get a fixed 450 dp outer width,
        // converted by CC.getPX.
        if (CC.computeWindowSizeClasses(this).equals(CC.WindowSizeClass.COMPACT)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                int screenWidth = displayMetrics.heightPixels;
                set_LANDSCAPE_mode(screenWidth);
            }
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.layout_outer)).getLayoutParams();

            int is50_dp = 450;
            int widthPX = CC.getPX(is50_dp, this);
            params.width = widthPX;
            ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(params);
        }

        // Re-applies the status bar colour and sets the dimmed backdrop colour from AppColorClass.
        initColor();

        // "custom-event-name" is also the action this screen sends for gotoPhrase.spc, so this
        // screen hears its own broadcast as well. Both receivers are removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReloadReceiver, new IntentFilter("reload"));
    }

    private void initColor() {
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(appColorClass.getColorOfTarget(-26));
        setStatusBarColor(appColorClass.getColorOfTarget(-26));

        ((TextView) findViewById(R.id.black_alpha_background)).setBackgroundColor(appColorClass.getAlphaOfBackground());
    }

    //start 웹에서 인텐트를 받음
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Turns the picker result into the Uri array the WebView's file chooser callback expects.
        if (requestCode == IMAGE_SELECTOR_REQ) {
            // No pending callback means there is nothing to answer.
            if (mFilePathCallback == null) return;

            // Stays null on cancel, on missing data or on an exception, and the WebView reads null
            // as no file chosen.
            Uri[] results = null;

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        // Several picked items come as ClipData, for example three images give an
                        // array of three; a single item comes through getData.
                        if (data.getClipData() != null)
                        {
                            int count = data.getClipData().getItemCount(); //evaluate the count before the for loop --- otherwise, the count is evaluated every loop.
                            results = new Uri[count];
                            for (int i = 0; i < count; i++)
                            {
                                Uri fileUri = data.getClipData().getItemAt(i).getUri();
                                results[i] = fileUri;
                            }
                        }
                        else if (data.getData() != null)
                        {
                            Uri fileUri = data.getData();
                            results = new Uri[]{fileUri};
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            // Answering and clearing the callback here lets the next onShowFileChooser start
            // without a stale callback.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    //end 웹에서 인텐트를 받음

    private void checkGPMall_N_setBottomMargin(String url) {
        // The assignment inside the condition sets isGPMall_page, which the scroll callback reads.
        // Mall pages get a 45 dp bottom margin so the footer does not cover content; other pages
        // get none.
        if (isGPMall_page = url.contains("mall.bible-portal.example")) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.bottomMargin = getPX(45);
            ((GPBibleWebView) findViewById(R.id.webVw)).setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.bottomMargin = getPX(0);
            ((GPBibleWebView) findViewById(R.id.webVw)).setLayoutParams(lp);
        }

        url.contains("bible-portal.example");
    }


    /**
     * Refreshes the header and footer state at each page start and finish, and sends every
     * navigation through process_shouldOverrideUrlLoading.
     */
    private class TvWebPgWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // After each load, the back and forward icons switch between enabled and disabled
            // images to match the WebView history.
            checkPrev_N_NextBtn();
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            ((MyTextView) findViewById(R.id.urlLbl)).setText("불러오는 중...");
            // Checked on every page start because a navigation can enter or leave the mall host.
            checkGPMall_N_setBottomMargin(url);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * The older String overload and the newer request overload both go to the same router, so
         * link handling is the same on every API level.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            return process_shouldOverrideUrlLoading(uri, url);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return process_shouldOverrideUrlLoading(uri, uri.toString());
        }
    }

    /**
     * Returns true when native code has handled the URL, false to let the WebView load it. The
     * checks run in order: market links, intent links, .spc commands, the member host, logout=ok,
     * image paths, then the allow list.
     */
    private boolean process_shouldOverrideUrlLoading(Uri uri, String url) {

        if (url.contains("market://")) {   //google store
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        } else if (url != null && url.startsWith("intent:")) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                if (existPackage != null) {
                    startActivity(intent);
                } else {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    startActivity(marketIntent);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String lastpath = uri.getLastPathSegment();

        // 마지막 경로의 확장자 추출
        String urlExtension = "";
        if (lastpath != null) {
            try {
                if (url.contains("."))
                    urlExtension = lastpath.substring(lastpath.lastIndexOf(".") + 1);
            } catch (Exception e) {
                e.printStackTrace();
                urlExtension = "";
            }
            Log.v("shouldOverrideUrlLoading", url + "::" + urlExtension);

        }
        try {
            // A scheme java.net.URL does not know throws MalformedURLException, which returns
            // false so the WebView handles the URL itself.
            URL url_chk = new URL(url);
            String host = url_chk.getHost();
            url_chk.getQuery();

            String path = url_chk.getPath();

            // Every .spc URL is a command for the app and returns true, so the WebView never loads
            // it.
            if (urlExtension.equals("spc")) {
                if (lastpath.equals("gotoPhrase.spc")) {
                    // The whole query string is the number, for example gotoPhrase.spc?1234 gives
                    // 1234. CC maps it to book, chapter and verse indexes, which are broadcast so
                    // another screen can jump there.
                    if (uri.getQuery() != null && !uri.getQuery().equals("")) {
                        Log.v("uri.getQuery()", uri.getQuery() + "::");
                        String seq_uCode_str = uri.getQuery();
                        int seq_uCode = Integer.parseInt(seq_uCode_str);
                        HashMap<String, Integer> hmap = CC.get_dictBindxAndBjangAndBjeol_iUcode(seq_uCode);

                        Intent intent = new Intent("custom-event-name");
                        intent.putExtra("message", "gotoPage_fromOverHistoryCtrl");
                        intent.putExtra("iBindx", hmap.get("iBindx"));
                        intent.putExtra("iBjang", hmap.get("iBjang"));
                        intent.putExtra("iBjeol", hmap.get("iBjeol"));
                        intent.putExtra("from_channel", "webview");

                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                        // Finishes after 50 ms as well as through this screen's own receiver,
                        // which also finishes on this message.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },50);
                    }
                } else if (lastpath.equals("shareSNS.spc")  ||
                        lastpath.equals("shareFacebook.spc")  ||
                        lastpath.equals("shareTwitter.spc") ||
                        lastpath.equals("shareKakaoTalk.spc") ||
                        lastpath.equals("shareKakaoStory.spc") ||
                        lastpath.equals("shareNaverBand.spc") ||
                        lastpath.equals("shareNaverLine.spc")
                ) {
                    // Both values are cleared, then two javascript: calls ask the page for its
                    // share URL and title, which arrive through the JavaScript interface. 500 ms
                    // later, out_share_gogo_run shares only if both have arrived.
                    this.sLink = null;
                    this.sTitle = null;
                    webVw.loadUrl("javascript:( function () { var resultSrc = forApp_get_sns_content('url') ;  window.BIBLE_Android_interface.getStringFromJS_sLink(resultSrc); } ) ()");
                    webVw.loadUrl("javascript:( function () { var resultSrc = forApp_get_sns_content('title');  window.BIBLE_Android_interface.getStringFromJS_sTitle(resultSrc); } ) ()");

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            out_share_gogo_run();
                        }
                    },500);
                }
                else if (lastpath.equals("shareUrlCopy.spc")) {
                    // Copies the URL currently shown in the WebView, not the .spc command URL.
                    doClick_CopyBt(webVw.getUrl());
                }

                return true;
            } else if (host.contains("member.bible-portal.example")) {
                if (url.contains("login.html")) {
                    CC._LOGIN_(this);
                    return true;
                } else if (url.contains("logout.html")) {
                    CC.setLogout(this);
                    return true;
                }
                return false;
            } else if (url.contains("logout=ok")) {
                CC.setLogout(this);
                return true;
            }

            // Matches an image extension anywhere in the path, so /a.png/view also counts. Such
            // links are saved through CC instead of being opened.
            if (path.contains(".jpg") || path.contains(".jpeg") || path.contains(".png") || path.contains(".gif")) {
                doClick_DownBigImage(url);
                return true;
            }


            Log.e("--", url);

            // URLs the allow list accepts load in the WebView; all others open externally at the
            // path CC.StorePath gives.
            if (CC.judgeAllowWebPage4ViewToPath(url)) return  false;
            else {
                CC.openWebStorePageToPath(this, CC.StorePath(url));
                return true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }




    /**
     * Set from the JavaScript interface, which runs off the UI thread, and read on the main thread
     * 500 ms later by out_share_gogo_run.
     */
    String sLink; //javascript 함수에서 한 스트링 가져온 값(공유)
    String sTitle; //javascript 함수에서 한 스트링 가져온 값(공유)

    /**
     * Puts the text on the clipboard as plain text and shows a centred toast.
     */
    private void doClick_CopyBt(String strPhrases) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text label", strPhrases);
        clipboard.setPrimaryClip(clip);
        CC.toastCenter(getApplicationContext(), "클립보드에 복사되었습니다.");
    }

    /**
     * Shares "title", a blank line, then the link, and only when both page callbacks have
     * answered.
     */
    public void out_share_gogo_run() {
        Log.d("share", String.valueOf(sTitle));
        if ((sTitle != null) && (sLink != null)) {
            String strPhrases = String.format("%s\n\n%s", sTitle, sLink);
            doClick_ShareBtn(strPhrases);
        }
    }

    /**
     * Opens the system share chooser with the text as EXTRA_TEXT.
     */
    private void doClick_ShareBtn(String strPhrases) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, strPhrases);

        startActivity(Intent.createChooser(sendIntent, "공유하기"));
    }

    public class GoWebPageJavascriptInterface {
        Context mContext;
        public GoWebPageJavascriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void getStringFromJS_sLink(String resultSrc) {
            sLink = resultSrc;
        }
        @JavascriptInterface
        public void getStringFromJS_sTitle(String resultSrc) {
            sTitle = resultSrc;
        }

        @JavascriptInterface
        public void postMessage(String message) {
            // The message is JSON such as {"func":"SPshowMsg","msg":"hi"}. The "mode" key is used
            // when CC.bNotNil rejects the "func" value, and bad JSON is only logged.
            Log.v("param", message==null?"null":message);
            try {
                final JSONObject json_obj = new JSONObject(message);
                String str;
                final String func;

                if( CC.bNotNil(str = json_obj.optString("func")) ) func = str;
                else func = json_obj.optString("mode");

                // optString returns "" for missing keys, so unknown or missing function names
                // match no case and do nothing.
                runOnUiThread(()->{
                    switch (func) {
                        case "SPshowMsg":{
                            String msg = json_obj.optString("msg");
                            CC.toastCenter(mContext, msg);
                            break;
                        }
                        // Only a separator of exactly "?" is kept; any other or missing value
                        // becomes "&". If return_func is cb and the secured path is p, the string
                        // loaded is cb( "p" ), with the path quoted by JSONObject.quote.
                        case "CDNurl":{
                            String target_path = json_obj.optString("target_path");
                            String return_func = json_obj.optString("return_func");
                            String strseperate;
                            if( json_obj.optString("strseperate").isEmpty() ) strseperate = "&";
                            else {
                                strseperate = json_obj.optString("strseperate");
                                if( !strseperate.equals("?") ) strseperate = "&";
                                else strseperate = "?";
                            }
                            target_path = CC.SecurePath_withPath_withSeperate(target_path, strseperate);
                            webVw.loadUrl(String.format("%s( %s )", return_func, JSONObject.quote(target_path)));
                            break;
                        }
                        case "GetTheme":
                            CC.forApp_GetTheme(webVw);
                            break;
                        case "SPcopyText":{
                            String text = json_obj.optString("text");
                            doClick_CopyBt(text);
                            break;
                        }
                        case "reCookie":
                            CC.reCookie(mContext);
                            break;
                        case "SPshareSNS":{
                            String title = json_obj.optString("title");
                            String url = json_obj.optString("url");
                            // With a URL the shared text is the title, a "------" line, then the
                            // URL; without one it is the title alone.
                            if( !url.equals("") ) title += "\n" + "------" + "\n" + url;
                            doClick_ShareBtn(title);
                            break;
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Image links are saved by CC in the background instead of being shown.
     */
    private void doClick_DownBigImage(String sImage) {
        CC.asyncSavingImageWithURL(this, sImage);
    }



    //start 초기화
    private void checkPrev_N_NextBtn() {
        ((ImageView) findViewById(R.id.iv_prev)).setImageResource(webVw.canGoBack() ? R.drawable.web_btn_prev : R.drawable.web_btn_prev_dis);
        ((ImageView) findViewById(R.id.iv_next)).setImageResource(webVw.canGoForward() ? R.drawable.web_btn_next : R.drawable.web_btn_next_dis);
    }

    /**
     * Resumes the WebView together with the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        webVw.onResume();
        try{
            Class.forName("android.webkit.WebView").getMethod("onResume",null).invoke(webVw,null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        try{
            webVw.onPause();
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            Class.forName("android.webkit.WebView").getMethod("onPause",null).invoke(webVw,null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //end 초기화




    //start 버튼
    public void onClickBtn(View view) {
        // Each footer button is identified by its view tag string, and a tag that matches no
        // branch does nothing. "close" plays the same scale-down exit animation as the back key.
        String tag_str = (String) view.getTag();

            if (tag_str.equals("reload")) webVw.reload();
            else if (tag_str.equals("close")) {
                finish();
                overridePendingTransition(0, R.anim.bible_scale_down);
            }
            else if (tag_str.equals("prev")) {
                if (webVw.canGoBack()) webVw.goBack();
            }
            else if (tag_str.equals("next")) {
                if (webVw.canGoForward()) webVw.goForward();
            }
            else if (tag_str.equals("share")) {
                String strTitle = webVw.getTitle();
                String strUrl = webVw.getUrl();
                try {
                    // Shares the title, a blank line, then the URL; String.format writes the text
                    // "null" for a missing title.
                    String strPhrases = String.format("%s\n\n%s", strTitle ,strUrl);
                    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, strPhrases);

                    startActivity(Intent.createChooser(sendIntent, "공유하기"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (tag_str.equals("safari")) {

                String opent_url = webVw.getUrl();
                // Pages whose URL contains the portal host get an explanatory alert instead of
                // opening in a browser. For other URLs, resolveActivity keeps startActivity from
                // running when no app can handle the link.
                if(webVw.getUrl().contains("bible-portal.example")) {
                    CC.callAlertDialog(this, "안 내",
                            "디지털 제품은 앱에서 구매할 수 없습니다. \n추후 구글 결제를 통해서 앱에서 구매할 수 있도록 준비중입니다.");
                } else {
                    try {
                        Intent intent =  new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(opent_url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        if(intent.resolveActivity(getPackageManager()) != null){
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


    }
    //end 버튼




    private List getShareIntent(String title, String url) {
        List shareImageFileUrl = null;

        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType("text/plain");

        List activity_list = getPackageManager().queryIntentActivities(waIntent, 0);
        if (activity_list == null || activity_list.size() == 0) return null;

        shareImageFileUrl = new ArrayList();


        Iterator it = activity_list.iterator();
        while (it.hasNext()) {
            ResolveInfo a_info = (ResolveInfo) it.next();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title );
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.setPackage(a_info.activityInfo.packageName);

            shareImageFileUrl.add(intent);
        }

        return shareImageFileUrl;
    }


    //start 하단 커스텀 레이아웃
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The layout work runs in a later main-thread pass. Only compact windows change: portrait
        // clears full screen and uses a 45 dp header and footer, while landscape goes full screen
        // with 28 dp bars and widens the outer layout from its current width.
        new Handler(Looper.getMainLooper()).post(() ->{

        if (CC.computeWindowSizeClasses(OverWebViewCtrl.this).equals(CC.WindowSizeClass.COMPACT)) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                header_height(true);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPX(45));
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                ((LinearLayout) findViewById(R.id.footVw)).setLayoutParams(lp);
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                header_height(false);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPX(28));
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                ((LinearLayout) findViewById(R.id.footVw)).setLayoutParams(lp);
                int screenWidth = ((RelativeLayout) findViewById(R.id.layout_outer)).getWidth();
                set_LANDSCAPE_mode(screenWidth);
            }
        }
    });
    }


    /**
     * Replaces the header's layout params with new ones, 45 dp tall when big and 28 dp otherwise,
     * so any rules on the old params are dropped.
     */
    public void header_height(boolean isBig) {
        if (isBig) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPX(45));
            ((RelativeLayout) this.findViewById(R.id.headVw)).setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPX(28));
            ((RelativeLayout) this.findViewById(R.id.headVw)).setLayoutParams(lp);
        }
    }

    /**
     * Multiplies dp by the display density and truncates, for example 45 dp at density 2.75 gives
     * 123.75, so 123 px.
     */
    private int getPX(int dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float fpixels = metrics.density;
        int pixels = (int) (dp * fpixels);
        return pixels;
    }


    /**
     * Sets window full screen and makes the outer layout 300 px wider than the given width, for
     * example 1080 becomes 1380.
     */
    private void set_LANDSCAPE_mode(int screenWidth) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.layout_outer)).getLayoutParams();
        params.width = screenWidth + 150 + 150;
        ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(params);
    }
    //end 하단 커스텀 레이아웃


    boolean isGPMall_page = false;

    /**
     * Handles "custom-event-name" broadcasts by their "message" extra: the verse-jump message
     * closes this screen, and login or logout messages reload the current URL through
     * CC.loadPageToPath.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
// Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            if (message.equals("gotoPage_fromOverHistoryCtrl")) {
                finish();
            } else if (message.equals("postNotificationAfterLogin") || message.equals("postNotificationAfterLogout")) {
                CC.loadPageToPath(webVw.getUrl(), webVw);
            }
        }
    };

    /**
     * Reloads the page on every "reload" broadcast, whether or not CC reports a login.
     */
    private BroadcastReceiver mLoginReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("devlog", "mLoginReloadReceiver - over");
            if( CC.isLogan() ) {
                Log.v("devlog", "reload1");
                webVw.reload();
            }
            else {
                webVw.reload();
            }
        }
    };

    /**
     * Receivers are removed before the WebView is destroyed, so a late broadcast can't reach a
     * destroyed view.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReloadReceiver);
        if (webVw != null) webVw.destroy();
        super.onDestroy();
    }

    /**
     * Back always closes the screen rather than stepping back in web history; history is reached
     * with the prev button.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.bible_scale_down);
    }


    /**
     * Acts on how l compares with t, with an 80 dead band: l=300, t=200 collapses; l=100, t=200
     * expands; l=250, t=200 changes nothing. Mall pages skip this, but l of 0 or less always
     * expands.
     */
    public GPBibleWebView.OnScrollChangedCallback scrollChangedCallbackListener = new GPBibleWebView.OnScrollChangedCallback() {
        @Override
        public void onScroll(int l, int t) {
            if (!isGPMall_page) {
                if (l > t + 80) {
                    if (isShow_footer) toggleHeadNFoot_isShow(false);
                } else if (l < t - 80) {
                    if (!isShow_footer) toggleHeadNFoot_isShow(true);
                }
            }
            if (l <= 0) toggleHeadNFoot_isShow(true);
        }
    };

    /**
     * The flag changes at once, and the views change 200 ms later. The tall header comes back only
     * in portrait. Collapsing sets the 28 dp header and makes the footer INVISIBLE, so it still
     * takes up its space.
     */
    private void toggleHeadNFoot_isShow(boolean isShow) {
        isShow_footer = isShow;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        header_height(true);
                    }
                    ((LinearLayout) findViewById(R.id.footVw)).setVisibility(View.VISIBLE);
                } else {
                    header_height(false);
                    ((LinearLayout) findViewById(R.id.footVw)).setVisibility(View.INVISIBLE);
                }

            }
        }, 200);
    }

}
