/*
 * Shows a filterable list of the user's Bible history records in a WebView and lets the user open
 * or delete an entry. onCreate sets up the shared CC preferences and database helpers, loads saved
 * per-kind filter flags in init_vars, and loads an HTML template. The page then calls back through
 * the JavaScript bridge with "loaded_ThisPage", which triggers load_HistoryList. That method reads
 * the myhistory table through get_HistoryList, turns the rows into HTML list items and pushes them
 * into the page with a javascript: URL. Tapping an entry goes through
 * process_shouldOverrideUrlLoading, which broadcasts a "custom-event-name" intent carrying the
 * book index, chapter and verse, then closes the screen; toggling a kind in the ListView updates
 * dicBoolShowKind, saves it and rebuilds the list.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.fenvavel.GPBIBLE.GpBibleMain;
import com.fenvavel.GPBIBLE.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on the static state in CC (config_setting, dbHelper_MyBIBLE), which onCreate creates if
 * it is missing before any method here reads it.
 */
public class ModalHistory  extends BaseActivity {
    WebView historyWebVw;
    ArrayList<HashMap<String, String>> list_items;
    ListView listview;
    ListAdapterHistory list_adapter;
    AppColorClass appColorClass = null;
    ProgressDialog dialog_loading;

    /**
     * Ordered kind keys; a ListView position is an index into this list, so this order is both the
     * filter row order and the order used to build the IN clause in get_HistoryList.
     */
    ArrayList<String> arrKinds = new ArrayList<String>();
    /**
     * Display label for each kind key, shown as the text of the filter rows.
     */
    HashMap<String,String> dicKindAndNames = new HashMap<>();
    /**
     * Show flag for each kind. init_vars replaces the whole map with the saved copy, and every
     * toggle writes it back under "setted history-kind-bool".
     */
    HashMap<String,Boolean> dicBoolShowKind = new HashMap<>();


    /**
     * Listens on the local "custom-event-name" action. This activity sends that same action with
     * message gotoPage_fromOverHistoryCtrl when an entry is tapped, so its own receiver also
     * closes it, alongside the delayed finish in process_shouldOverrideUrlLoading.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            if( message.equals("gotoPage_fromOverHistoryCtrl") ){
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modal_history);


        // 공용데이터 문서 세팅////////////////////////////////////////////////////////////////////////
        if (CC.config_setting == null) {
            // Mode 0 is MODE_PRIVATE. The preferences must exist before init_vars runs, because it
            // reads and writes them right away.
            CC.config_setting = getSharedPreferences("config_setting", 0);
        }
        // 버전별 성경 데이터베이스 속성 설정하기
        CC.bibleDBHelperSetting(this);
        // 공용데이터 문서 세팅////////////////////////////////////////////////////////////////////////

        // 버전별 성경 데이터베이스 생성
        if(CC.dbHelper_MyBIBLE == null){
            // The helpers are kept in CC statics, so they are created once and reused by
            // get_HistoryList and deleteHst_iHstNo, which also recreate them if they are still
            // null.
            HelperMyBIBLE dbHelper_MyBIBLE = new HelperMyBIBLE(this);
            CC.dbHelper_MyBIBLE = dbHelper_MyBIBLE;
        }
        if(CC.dbHelper_GPBRT_13 == null){
            HelperGPBRT_13 dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
            CC.dbHelper_GPBRT_13 = dbHelper_GPBRT_13;
        }

        // Must run after config_setting is set, because it reads the saved filter flags from it.
        init_vars();

        historyWebVw = (WebView) findViewById(R.id.historyWebVw);

        // 1.색상 내장 기능을 세팅한다.////////////////////////////////////////////////////////////////
        if(appColorClass == null) {
            appColorClass = new AppColorClass();
        }
        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-26));
        setStatusBarColor(appColorClass.getColorOfTarget(-26));
        // 1.색상 내장 기능을 세팅한다.////////////////////////////////////////////////////////////////

        historyWebVw.getSettings().setTextZoom(100);
        // JavaScript is needed both for the javascript: calls (set_font_size, update_history_list,
        // update_warning) and for the page to reach postMessage on the bridge registered as
        // GPBIBLE_History_interface.
        historyWebVw.getSettings().setJavaScriptEnabled(true);
        historyWebVw.addJavascriptInterface(new JavascriptInterfaceGPBIBLE(this), "GPBIBLE_History_interface");
        // With multiple windows enabled, links that ask for a new window reach onCreateWindow
        // instead of loading in place.
        historyWebVw.getSettings().setSupportMultipleWindows(true);

        historyWebVw.setWebChromeClient(new WebChromeClient(){
            // Replaces the page's alert() with a native dialog that cannot be cancelled.
            // result.confirm() releases the script that is waiting on the alert, and returning
            // true tells the WebView the alert was handled here.
            public boolean onJsAlert(WebView view, String url, String message,
                                     final android.webkit.JsResult result) {
                new android.app.AlertDialog.Builder(ModalHistory.this)
                        .setTitle("성경 앱")
                        .setMessage(message)
                        .setPositiveButton("확인", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    android.content.DialogInterface dialog,
                                    int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).create().show();

                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // For a plain link, the hit-test extra is the link URL. For an image inside a link
                // it is the image source, so the branch below asks for the anchor's href instead.
                WebView.HitTestResult hr = view.getHitTestResult();
                String url = hr.getExtra();

                Log.i("onCreateWindow", "onCreateWindow url = " + hr.getExtra() + " , type = " +hr.getType());

                if(hr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // requestFocusNodeHref puts the anchor URL into the message's data bundle
                    // under "url", which is read back right after.
                    Message m = view.getHandler().obtainMessage();
                    view.requestFocusNodeHref(m);

                    String newUrl = m.getData().getString("url");
                    Log.i("onCreateWindow", "onCreateWindow url2 = " + newUrl);

                    if( !newUrl.isEmpty() ){
                        url = newUrl;
                    }
                }

                try{
                    CC.judgeOpenWebPage4ViewToPath(url, ModalHistory.this);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Returning false means no new WebView is created; the URL has already been handed
                // to CC.judgeOpenWebPage4ViewToPath.
                return false;
            }
        });
        historyWebVw.setWebViewClient(new WebViewCient_History());

        // Themed spinner dialog; onPageFinished dismisses it whenever it is showing.
        dialog_loading = new ProgressDialog(
                new ContextThemeWrapper(ModalHistory.this, R.style.AlertDialogTheme)
        );
        dialog_loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog_loading.setMessage("데이터를 불러오고 있습니다..");



        load_TemplatePage();


        // 글자크기를 설정한다.////////////////////////////////////////////////////////////////////
        final int font_size = CC.DFTInt("setted font-size", 20);
        final Handler handlerPref_font_size  = new Handler();
        // The font size is posted after 100 ms without waiting for the page to load. The
        // "loaded_ThisPage" callback sets it again once the template is ready.
        handlerPref_font_size.postDelayed(new Runnable(){
            public void run(){
                historyWebVw.loadUrl( String.format("javascript:set_font_size( %d )",font_size) );
            }
        }, 100);
        // 글자크기를 설정한다.////////////////////////////////////////////////////////////////////

        listview = (ListView) findViewById(R.id.h_listView);

        // assign the list adapter
        list_items = new ArrayList<HashMap<String, String>>();
        // The adapter takes its row count and content from arrKinds and the two maps, not from
        // list_items.
        list_adapter = new ListAdapterHistory(this, R.layout.list_item_history, list_items);
        listview.setAdapter(list_adapter);





        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // The tapped position indexes arrKinds, so row 0 toggles "mynote" and row 13
                // toggles "navi".
                String key = arrKinds.get(position);
                boolean bcrr = false;
                try {
                    // A kind missing from the saved map gives null here. Unboxing it throws, the
                    // exception is caught, bcrr stays false, and the tap therefore makes that kind
                    // shown.
                    bcrr = dicBoolShowKind.get(key).booleanValue();
                }catch(Exception e){
                    e.printStackTrace();
                }


                dicBoolShowKind.put(key, ! bcrr);

                SharedPreferences.Editor editor = CC.config_setting.edit();
                editor.putString("setted history-kind-bool", ObjectSerializer.serialize(dicBoolShowKind) );
                // commit() writes synchronously, so the new flags are saved before the list
                // reloads.
                editor.commit();

                final Handler handlerFilter_Vw = new Handler();
                // The history reload is posted 10 ms later, while notifyDataSetChanged below
                // redraws the check marks at once.
                handlerFilter_Vw.postDelayed(new Runnable() {
                    public void run() {
                        load_HistoryList();
                    }
                }, 10);

                list_adapter.notifyDataSetChanged();
            }

        });


        // Refreshes the filter rows once more, one second after setup.
        listViewData_setting();


        // 역사관련 팝업창에서 처음 등장할 시 필터창이 나오도록 세팅한다.//////////////////////////////////
        if( ! CC.DFTBis("shown history-filter",false)){
            // 히스토리 보기 세팅 및 갱신..
            toggleFilterVw( null );

            // 2초 후에 자동으로 닫아지도록 설계한다
            final Handler handlerFilter_Vw = new Handler();
            // On the first visit only, the filter list opens and is closed again by this second
            // toggle two seconds later. The "shown history-filter" flag stored below stops it from
            // repeating.
            handlerFilter_Vw.postDelayed(new Runnable(){
                public void run(){
                    toggleFilterVw( null );
                }
            }, 2000);

            SharedPreferences.Editor prefs = CC.config_setting.edit();
            prefs.putBoolean("shown history-filter", true); // value to store
            prefs.commit();
        }
        // 역사관련 팝업창에서 처음 등장할 시 필터창이 나오도록 세팅한다.//////////////////////////////////
        enableOrientationLayoutAdjustment();
        initColor();
        // Registered for the lifetime of the activity; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver , new IntentFilter("custom-event-name"));
    }

    // 3.색상을 설정한다./////////////////////////////////////////////////////////////////////////////
    private void initColor(){

        // set status bar color
        Window window = this.getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor( appColorClass.getColorOfTarget(-26) );
        setStatusBarColor(appColorClass.getColorOfTarget(-26));

        // 헤드뷰 배경색 세팅
        ((RelativeLayout)findViewById(R.id._headVw)).setBackgroundColor( appColorClass.getColorOfTarget(-2) );

        // 투명 검정색 배경 레이어 설정
        ((TextView)findViewById(R.id.black_alpha_background)).setBackgroundColor( appColorClass.getAlphaOfBackground() );
    }
    // 3.색상을 설정한다./////////////////////////////////////////////////////////////////////////////


    private void load_TemplatePage(){
        // The line clamp (default 5) is the only argument to String.format on the template. Any
        // other literal percent sign in HistoryTemplate.html would need to be written as %%.
        final int iLineClamp = CC.DFTInt("setted line-clamp", 5);

        final Handler handlerPref_font_size  = new Handler();
        handlerPref_font_size.postDelayed(new Runnable(){
            public void run(){
                String template = GpBibleMain.getTemplateHtml(ModalHistory.this, "HistoryTemplate.html");


                String _html = String.format(template, iLineClamp );


                // With this base URL, relative resources in the page, such as ic_filter.png in the
                // warning HTML, and relative links like gotoPhrase.spc resolve against the app's
                // drawable resources.
                historyWebVw.loadDataWithBaseURL("file:///android_res/drawable/", _html, "text/html", "UTF-8", null);
            }
        }, 10);
    }

    private void init_vars(){
        dicKindAndNames.put("mynote"       ,"마이노트 기록");
        dicKindAndNames.put("highlight"    ,"형광펜 기록");
        dicKindAndNames.put("bookmark"     ,"북마크 기록");
        dicKindAndNames.put("bookclip"     ,"북클립 세팅");
        dicKindAndNames.put("search"       ,"단어검색 후 이동");
        dicKindAndNames.put("index"        ,"목차검색 후 이동");
        dicKindAndNames.put("tong"         ,"통독에서 읽음");
        dicKindAndNames.put("bible365"     ,"말씀카드에서 이동");
        dicKindAndNames.put("gpbrt"        ,"읽기표에서 이동");
        dicKindAndNames.put("link"         ,"구절링크에서 이동");
        dicKindAndNames.put("webview"      ,"웹페이지로부터 이동");
        dicKindAndNames.put("notelist"     ,"마이노트목록에서 이동");
        dicKindAndNames.put("fromclip"     ,"북클립에서 이동");
        dicKindAndNames.put("navi"         ,"이전/다음장으로 이동");

        arrKinds.add("mynote");
        arrKinds.add("highlight");
        arrKinds.add("bookmark");
        arrKinds.add("bookclip");
        arrKinds.add("search");
        arrKinds.add("index");
        arrKinds.add("tong");
        arrKinds.add("bible365");
        arrKinds.add("gpbrt");
        arrKinds.add("link");
        arrKinds.add("webview");
        arrKinds.add("notelist");
        arrKinds.add("fromclip");
        arrKinds.add("navi");

        // On first run every kind is marked shown and saved. Afterwards the saved map is used as
        // is, so a kind present in arrKinds but absent from the map reads as null: it is hidden in
        // get_HistoryList and drawn without a check mark.
        if( CC.config_setting.getString("setted history-kind-bool",null)==null ){
            for (String iKey:arrKinds){
                dicBoolShowKind.put(iKey, true);
            }

            SharedPreferences.Editor editor = CC.config_setting.edit();
            editor.putString("setted history-kind-bool", ObjectSerializer.serialize(dicBoolShowKind) );
            editor.commit();
        }else{
            dicBoolShowKind = (HashMap<String, Boolean>) ObjectSerializer.deserialize(
                    CC.config_setting.getString("setted history-kind-bool", null )
            );
        }
    }

    /**
     * Returns true when the WebView must not load the URL itself. The checks run in order: market
     * links, the app's own scheme, .spc commands, about: pages, http/https, and then any other URL
     * is blocked.
     */
    private boolean process_shouldOverrideUrlLoading(  Uri uri, String url ){
        if (url.contains("market://")) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            return true;
        } else if ( url!=null && CC.isFenvaVelURLScheme(url)) {
            // 전용 Scheme이면 해당 어플리케이션을 열되 설치가 되어있지 않다면 마켓으로 보낸다.////////////////////////////////////
            try {
                // The custom-scheme URL is parsed as an intent URI. getLaunchIntentForPackage
                // returns null when the target package is not installed, and then its market
                // details page is opened instead. If parsing throws, the URL falls through to the
                // checks below.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                Log.v("intent.getPackage()",intent.getPackage() + "::");

                Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                Log.v("existPackage",existPackage + "");
                if (existPackage != null) {
                    startActivity(intent);
                }else{
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id="+intent.getPackage()));
                    startActivity(marketIntent);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 전용 Scheme이면 해당 어플리케이션을 열되 설치가 되어있지 않다면 마켓으로 보낸다.////////////////////////////////////
        }

        String fileName = uri.getLastPathSegment();

        String fileExt = "";
        if( fileName != null ){
            try {
                if (url.contains(".")) fileExt = fileName.substring(fileName.lastIndexOf(".") + 1);
            } catch(Exception e){
                e.printStackTrace();
            }
            Log.v("shouldOverrideUrlLoading", url+"::"+fileExt);
        }

        String scheme = uri.getScheme();

        // Every .spc URL is kept from loading, but only gotoPhrase.spc with a query navigates
        // anywhere.
        if (fileExt.equals("spc")) {
            // URL의 정의가 SPC 로 끝날 경우 파일 이름을 검사한다.
            if( fileName.equals("gotoPhrase.spc") && !uri.getQuery().equals("") ) {
                // URL의 파일명이 gotoPhrase.spc이고 Query 문자열이 존재할 시 성경이동 명령어를 실행한다.
                Log.v("uri.getQuery()",uri.getQuery()+"::");

                HashMap<String, Integer> dictInfo =  new HashMap<String, Integer>();
                // The query is the verse code written into each list item's href. It is converted
                // into book index, chapter and verse, which are sent as extras.
                dictInfo = CC.get_dictBindxAndBjangAndBjeol_iUcode(Integer.parseInt(uri.getQuery()));

                // Other listeners on "custom-event-name" open the passage from these extras; this
                // screen's own receiver closes on the same message.
                Intent intent = new Intent("custom-event-name");
                // You can also include some extra data.
                intent.putExtra("message", "gotoPage_fromOverHistoryCtrl");

                intent.putExtra("iBindx", dictInfo.get("iBindx"));
                intent.putExtra("iBjang", dictInfo.get("iBjang"));
                intent.putExtra("iBjeol", dictInfo.get("iBjeol"));
                intent.putExtra("from_history", "");

                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                // 0.05초 후 화면 닫기
                final Handler handle = new Handler();
                // The screen closes 50 ms after the broadcast.
                handle.postDelayed(new Runnable(){
                    public void run(){
                        finish();
                    }
                }, 50);
            }
            return true;
        } else if (CC.bEqual(url, "about:blank") || CC.bEqual(url, "about:srcdoc") ) {
            return false;
        } else if( CC.bEqual(scheme,"http") || CC.bEqual(scheme,"https") ){
            // 이미지 파일이 아닌 경우에만 새창에서 연다.
            if( url.contains(".gif") || url.contains(".jpg") || url.contains(".png") ){
            }else{
                CC.judgeOpenWebPage4ViewToPath(url,ModalHistory.this);
            }
            return true;
        }

        return true;
    }

    // 가로 모드에서 외곽 레이아웃의 가로 길이를 지정한다.
    private void set_LANDSCAPE_mode(int w) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.layout_outer)).getLayoutParams();
        layoutParams.width = w + 300;
        ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(layoutParams);
        Log.v("set_LANDSCAPE_mode()","call set_LANDSCAPE_mode():"+w);
    }
    /**
     * Both shouldOverrideUrlLoading overloads send their URL to process_shouldOverrideUrlLoading,
     * so older and newer WebView versions follow the same rules.
     */
    private class WebViewCient_History extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            if( dialog_loading.isShowing() ) dialog_loading.dismiss();

            super.onPageFinished(view, url);
        }
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlPara) {
            Uri uri = Uri.parse(urlPara);
            return process_shouldOverrideUrlLoading( uri, urlPara );
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            String urlPara = uri.toString();
            return process_shouldOverrideUrlLoading( uri, urlPara );
        }
    }
    public class JavascriptInterfaceGPBIBLE {
        Context mContext;

        /** Instantiate the interface and set the context */
        public JavascriptInterfaceGPBIBLE(Context c) {
            mContext = c;
        }
        // 웹페이지로부터 전달 받은 JSON 문자열을 파싱하는 함수
        @JavascriptInterface
        public void postMessage(String param)
        {
            Log.v("param", param == null ? "null" : param);

            JSONObject jParam = null;

            try{
                jParam = new JSONObject(param);

                String mode = jParam.optString("func");

                if (!CC.bNotNil(mode)) mode = jParam.optString("mode");

                if (CC.bNotNil(mode)) {
                    final String _mode_ = mode;

                    final JSONObject _jParam_ = jParam;
                    ModalHistory.this.runOnUiThread(() -> {
                        switch (_mode_) {
                            case "loaded_ThisPage": {
                                // "loaded_ThisPage" arrives once the template is ready, so the
                                // font size and the first list build happen only then.
                                historyWebVw.loadUrl( String.format("javascript:set_font_size( %d )", CC.DFTInt("setted font-size", 20)) );
                                load_HistoryList();
                                break;
                            }
                            case "delete_ThisHistory": {
                                // optInt returns 0 when hst_no is missing or not a number. The
                                // list is rebuilt right after the delete.
                                int iHstNo = _jParam_.optInt("hst_no");
                                deleteHst_iHstNo(iHstNo);
                                load_HistoryList();
                                break;
                            }
                        }
                    });
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }//JavascriptInterfaceGPBIBLE
    /**
     * One row per kind: an icon, a label and a check mark that reflects dicBoolShowKind.
     */
    private class ListAdapterHistory extends ArrayAdapter<HashMap<String,String>>
    {
        Context mContext;

        public ListAdapterHistory(Context context, int textViewResourceId, ArrayList<HashMap<String, String>> items)
        {
            super(context, textViewResourceId);

            mContext = context;
        }

        @Override
        public int getCount() {
            return arrKinds.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // Reuses a recycled row when one is given and inflates a new one only otherwise.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_history, null);
            }

            String key = arrKinds.get(position);
            if( key != null ){
                TextView kindLbl = (TextView) v.findViewById(R.id.kindLbl);

                ImageView kindImg = (ImageView) v.findViewById(R.id.kindImg);
                if( kindImg != null )
                    kindImg.setImageResource( mContext.getResources().getIdentifier(String.format("ic_his_%s", key), "drawable", mContext.getPackageName()) );
                else
                    Log.e("kind",key +"::" +dicKindAndNames.get(key) );

                kindLbl.setText(dicKindAndNames.get(key));

                ImageView _img_chk_h = (ImageView) v.findViewById(R.id.img_chk_h);
                if (_img_chk_h != null) {

                    // No check mark appears when the flag is missing or false; resource 0 clears
                    // the image.
                    if (dicBoolShowKind.get(key) == null) {

                        _img_chk_h.setImageResource(0);
                    } else {

                        _img_chk_h.setImageResource(
                                dicBoolShowKind.get(key).booleanValue() ? R.drawable.baseline_check_black_18dp : 0
                        );
                    }
                }
            }
            return v;
        }
    }
    /**
     * Redraws the filter rows one second after the call.
     */
    public void listViewData_setting() {
        final Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            public void run() {
                list_adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onBackPressed(){
        actClick_history( null );
    }


    public void actClick_history(View view){
        finish();
        // 모달창이 닫히는 듯한 화면 전환 애니메이션을 지정한다.
        overridePendingTransition(0, R.anim.bible_scale_down);
    }

    /**
     * Shows or hides the filter list and the screen button together. The button becomes INVISIBLE
     * rather than GONE, so it keeps its layout space.
     */
    public void toggleFilterVw(View view){
        if( ((ListView)findViewById(R.id.h_listView)).getVisibility()==View.GONE ){
            ((ListView)findViewById(R.id.h_listView)).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.btn_history_screen)).setVisibility(View.VISIBLE);
        }else{
            ((ListView)findViewById(R.id.h_listView)).setVisibility(View.GONE);
            ((Button)findViewById(R.id.btn_history_screen)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true only when the flag of every kind in arrKinds is false.
     */
    private boolean isAllChkNO(){
        boolean yn = true;
        for (String iKey:arrKinds ){
            if (dicBoolShowKind.get(iKey).booleanValue()){
                yn = false;
            }
        }
        return yn;
    }
    /**
     * Builds one <li> per history row. Its link gotoPhrase.spc?<verse code> is handled in
     * process_shouldOverrideUrlLoading, and its ✕ calls the page's delete_history with hst_no.
     * With no rows, a hint message is shown instead.
     */
    private void load_HistoryList() {
        Log.d("load_HistoryList()","call load_HistoryList()");
        JSONArray arrHistoryList = get_HistoryList();
        Log.v("arrHistoryList",arrHistoryList.toString());

        if( CC.bNotZero(arrHistoryList) ){
            String _str = "";
            Log.v("load_HistoryList", arrHistoryList.toString().replace("\"", "\\\"") );

            int tmpList_size = arrHistoryList.length();

            for(int _i = 0; _i<tmpList_size; _i++) {
                JSONObject jHistoryList = arrHistoryList.optJSONObject(_i);

                // lucode is the verse-level code from get_HistoryList, so tapping the entry jumps
                // to the first verse of the recorded range.
                _str += String.format("<li class='hl_item' w3-repeat='push_list'><a href='gotoPhrase.spc?%s' class='hl_a'>" , jHistoryList.optLong("lucode") );
                _str += String.format("<div class='inform'><p class='con_title'>%s</p><p class='con_txt ell'>%s</p></div>",
                        jHistoryList.optString("title"), CC.flattenHtags( jHistoryList.optString("contents") )  );
                // The kind is added to the date span's class with a leading underscore, for
                // example "date _bookmark". optInt also reads hst_no, which was stored as a
                // numeric string.
                _str += String.format("</a><span class='date _%s'><em>%s</em></span><div class='delx' onclick=\"delete_history(%d)\">✕</div></li>", jHistoryList.optString("icon_kind"), jHistoryList.optString("date"), jHistoryList.optInt("hst_no") );
            }

            // The page decodes the payload with atob and then decodeURIComponent(escape(...)),
            // which turns base64-encoded UTF-8 back into text, so the Korean content comes through
            // intact.
            historyWebVw.loadUrl( String.format("javascript:update_history_list( decodeURIComponent(escape(atob('%s'))) )" ,  CC.getJsSafeStr(_str)) );
        }else{
            String _warningHtm = "<div>";
            _warningHtm += "기록,이동한 성경구절이 이곳에 표시됩니다.<br>\n";
            _warningHtm += "또는 위에 필터(<img src=\"ic_filter.png\" class=\"ic_filter\">)를 확인해 보세요.";
            _warningHtm += "</div>";

            historyWebVw.loadUrl( String.format("javascript:update_warning( decodeURIComponent(escape(atob('%s'))) )" ,  CC.getJsSafeStr(_warningHtm)) );
        }






    }
    /**
     * Runs two passes. The first queries myhistory for the checked kinds into raw JSON rows. The
     * second turns each row into a title, a verse excerpt, a relative date, a kind and a verse
     * code for load_HistoryList.
     */
    private JSONArray get_HistoryList(){
        // 현재 앱 인스턴스 설정에 따라 보여줄 버전을 결정함 //////////////////////////////////////////////////
        String db_ver = CC.getVersion_forCopyShare();

        final ArrayList<String> chk_list = new ArrayList<String>();
        boolean tmpIsAllChk = true;
        // A kind counts as checked only when its flag exists and is true; a missing flag clears
        // tmpIsAllChk, just as false does.
        for (String iKey:arrKinds ){
            if( dicBoolShowKind.get(iKey)!=null && dicBoolShowKind.get(iKey).booleanValue() ) {
                chk_list.add(iKey);
            }else{
                tmpIsAllChk = false;
            }
        }

        JSONArray tmpList = new JSONArray();

        if(CC.dbHelper_MyBIBLE == null){
            HelperMyBIBLE dbHelper_MyBIBLE = new HelperMyBIBLE(ModalHistory.this);
            CC.dbHelper_MyBIBLE = dbHelper_MyBIBLE;
        }
        SQLiteDatabase db = CC.dbHelper_MyBIBLE.getReadableDatabase();

        String whereStrIn = "";

        // A filter is added only when some but not all kinds are checked. When none are checked,
        // chk_list is empty and no WHERE clause is added, so every row is returned.
        if( chk_list.size()>0 && !tmpIsAllChk ){
            String tmpStr = TextUtils.join("','",chk_list);
            // Example: chk_list [mynote, bookmark] gives " WHERE `hst_kind` IN
            // ('mynote','bookmark')".
            whereStrIn = String.format(" WHERE `hst_kind` IN ('%s')" , tmpStr);
        }


        // Newest entries come first, ordered by hst_time.
        String qry = String.format("SELECT * FROM `myhistory` %s ORDER BY `hst_time` DESC" , whereStrIn );

        Log.i("Qry", qry);

        Cursor mCursor = db.rawQuery(qry, null);

        // Copies each cursor row into a JSONObject. The cursor is closed afterwards whether or not
        // it had rows.
        if( mCursor.getCount() > 0 ) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                JSONObject rowObj = new JSONObject();
                try {
                    rowObj.put("hst_no", new Integer(mCursor.getInt( mCursor.getColumnIndex("hst_no"))));
                    rowObj.put("hst_unit_code", new Integer(mCursor.getInt( mCursor.getColumnIndex("hst_unit_code"))));
                    rowObj.put("hst_unit_jeol_s", new Integer(mCursor.getInt( mCursor.getColumnIndex("hst_unit_jeol_s"))));
                    rowObj.put("hst_unit_jeol_e", new Integer(mCursor.getInt( mCursor.getColumnIndex("hst_unit_jeol_e"))));
                    rowObj.put("hst_time", mCursor.getString( mCursor.getColumnIndex("hst_time")));
                    rowObj.put("hst_kind", mCursor.getString( mCursor.getColumnIndex("hst_kind")));
                    rowObj.put("bmk_mnt_no", mCursor.getString( mCursor.getColumnIndex("bmk_mnt_no")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tmpList.put(rowObj);
                mCursor.moveToNext();
            }
        }
        mCursor.close();


        JSONArray tmpList2 = new JSONArray();

        int tmpList_size = tmpList.length();
        Log.v("tmpList_size",""+tmpList_size);

        if(tmpList_size >0 ) {

            for (int i_row = 0; i_row < tmpList_size; i_row++) {
                JSONObject row = tmpList.optJSONObject(i_row);

                // 유니코드, 절 시작/끝 가져오기
                int iUcode = row.optInt("hst_unit_code");
                // The stored unit code gives the book index and chapter; the verse range comes
                // from hst_unit_jeol_s and hst_unit_jeol_e.
                HashMap<String, Integer> dictInfo = CC.get_dictBindxAndBjang_iUcode(iUcode);
                Log.d("hst_unit_code",""+row.optInt("hst_unit_code") );

                int iBindx = dictInfo.get("iBindx");
                int iBjang = dictInfo.get("iBjang");
                int iBjeolS = row.optInt("hst_unit_jeol_s");
                int iBjeolE = row.optInt("hst_unit_jeol_e");
                String sBibleCodeJJ = CC.get_sBibleCodeJJ(iBindx, iBjang, iBjeolS, iBjeolE);
                // Excerpt text for the verse range in the version chosen by
                // CC.getVersion_forCopyShare, with 500 passed as the size argument.
                String sBjeolForOneHL = CC.getSubPhrase(db_ver, iUcode, iBjeolS, iBjeolE, 500);
                // Built from the book, chapter and start verse, and written into the
                // gotoPhrase.spc link.
                long lUcode = CC.get_iUcodeL_iBindx(iBindx, iBjang, iBjeolS);

                JSONObject tmpRow = new JSONObject();
                try{
                    String _sTime = CC.snsCalculateDateTimeFromString( row.optString("hst_time"), true);
                    // Recent times ("just now", "minutes ago", "hours ago") stay on one line. For
                    // older times, spaces and newlines become <br>, so the date wraps inside its
                    // span.
                    if( ! ( _sTime.contains("방금 전") || _sTime.contains("분 전") || _sTime.contains("시간 전") )  ){
                        _sTime = _sTime.replace(" ", "<br>").replace("\n","<br>");
                    }
                    tmpRow.put("hst_no" ,row.optString("hst_no"));
                    tmpRow.put("title" ,sBibleCodeJJ);
                    tmpRow.put("contents" ,sBjeolForOneHL);
                    tmpRow.put("date" ,_sTime);
                    tmpRow.put("icon_kind" ,row.optString("hst_kind"));
                    tmpRow.put("lucode" ,lUcode);
                    tmpList2.put(tmpRow);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }








        return tmpList2;
    }

    /**
     * Deletes one myhistory row by hst_no. The database is closed afterwards; the helper opens it
     * again on the next getReadableDatabase call in get_HistoryList.
     */
    private void deleteHst_iHstNo( int iHstNo ){
        if(CC.dbHelper_MyBIBLE == null){
            HelperMyBIBLE dbHelper_MyBIBLE = new HelperMyBIBLE(ModalHistory.this);
            CC.dbHelper_MyBIBLE = dbHelper_MyBIBLE;
        }

        String qry = String.format("DELETE FROM `myhistory` WHERE `hst_no`='%d'", iHstNo);
        Log.i("Qry", qry);

        SQLiteDatabase db = CC.dbHelper_MyBIBLE.getWritableDatabase();
        db.execSQL(qry);
        db.close();
    }



    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        // The receiver is unregistered first, and then the WebView is destroyed so it stops
        // running page script.
        if( historyWebVw != null ) historyWebVw.destroy();
        super.onDestroy();
    }
}
