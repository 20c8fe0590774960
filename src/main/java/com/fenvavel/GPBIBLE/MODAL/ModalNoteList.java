/*
 * Shows the user's notes and highlights as folding groups inside a WebView page, with filters for
 * kind, sort order, highlight pen and a keyword search. onCreate restores the filter settings and
 * loads a bundled HTML template. The page then drives the flow by posting JSON messages:
 * loaded_ThisPage builds the group list, and loaded_ThisGroup or load_ThisGroupNotes fetches the
 * first notes of one group on an RxJava io thread. Every list is built here as HTML text and
 * handed to page functions through javascript: URLs. Scrolling near the bottom fetches further
 * pages for the open group, coordinated through the shared fields _currentKno, _currentOffset,
 * _noMoreNotes and isLoadingMore.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import static com.fenvavel.GPBIBLE.CC.*;

/**
 * Registers itself as the WebView's scroll listener in onCreate, so onScroll at the end of the
 * class is where paging of later notes starts.
 */
public class ModalNoteList extends BaseActivity implements ObservableWebView.OnScrollListener 
{
  /**
   * Row count for the first fetch of a group; a first fetch that returns fewer rows than this
   * marks the group as fully loaded.
   */
  private static final int INIT_BUFFER_NOTELIST_SIZE = 20;

  AppColorClass appColorClass = null;
  ObservableWebView noteListWebVw;
  /**
   * Groups of the current list, one map per group read through the keys key, cnt and echo; a
   * group's index in this list is the kno used in HTML ids and page calls.
   */
  ArrayList<HashMap<String, String>> _arrGroupList = new ArrayList<>();
  /**
   * Lazy cache of the groups' key values in the same order, built by knoOfKey; both list loaders
   * set it to null so the next lookup rebuilds it from the new groups.
   */
  ArrayList<String> _arrKeyList = new ArrayList<String>();

  /**
   * True while the search bar is open; it decides which where/sort pair the filter buttons edit
   * and which queries run.
   */
  boolean
  _isSearchMode = false;

  /**
   * _from_TongRead equal to yes makes back simply finish; any other value makes back start
   * GpBibleMain.
   */
  String
                        sTempMntNo, _from_TongRead = null;  // 임시저장소
  /**
   * The 4s fields are the search-mode copies of where and sort. _jeolGotoRight starts at -1 and is
   * raised to 1 before it is sent on back. _iThisPenNo is 100 when no pen filter is set, otherwise
   * a pen index matching the pen_img_ views.
   */
  int _iThisSort, _iThisSort4s, _iThisWhere, _iThisWhere4s, _jeolGotoRight = -1, _iThisPenNo;
  /**
   * _sThisKey is the group key paged in normal mode, _sThisKeyword the search text and
   * _sThisKeywordKey the group key paged in search mode; empty strings mean none.
   */
  String _sThisKey, _sThisKeyword, _sThisKeywordKey;

  // 추가 로드(페이징) 관련 변수----------------------------------------------------------
  private static final long SMALL_LOADING_DELAY = 300;   // 0.3초 (작은 로딩 지연)
  /**
   * Minimum time between a loadMoreNotes request and its page update, the smaller one on success
   * and the larger one on error, so the loading indicator stays up at least that long.
   */
  private static final long LARGE_LOADING_DELAY = 1000;  // 1초 (큰 로딩 지연)

  private float scrollThresholdPx;
  /**
   * Rows per later page; a page that returns fewer rows than this ends paging for the group.
   */
  private final int PAGE_SIZE = 20;

  /**
   * Blocks onScroll from starting another page while a first or later fetch for the open group is
   * running.
   */
  private boolean isLoadingMore = false; // 동기화 플래그
  /**
   * -1 means no group is open, and onScroll then does nothing.
   */
  private int _currentKno = -1; // 현재 열린 그룹의 kno
  /**
   * Count of rows already shown for the open group; a loadMoreNotes call whose offset differs from
   * it is dropped.
   */
  private int _currentOffset = 0; // 현재 kno에 대해 로드한 오프셋
  private boolean _noMoreNotes = false; // 현재 kno에 대해 더 로드할 노트가 없음 플래그
  // ------------------------------------------------------------------------------------

  @Override protected void onNewIntent(Intent intent)
  {
    // A reuse of this activity with new extras refreshes only the two back-navigation values; the
    // filters and the list stay as they are.
    _from_TongRead = intent.getStringExtra("_from_TongRead");
    _jeolGotoRight = intent.getIntExtra("_jeolGotoRight", -1);

    Log.e("onNewIntent", _from_TongRead + "::" + _jeolGotoRight);

    super.onNewIntent(intent);
  }

  @SuppressLint({"ApplySharedPref", "SetJavaScriptEnabled"}) @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.modal_note_list);

    // These shared objects are created only when still null, so an existing instance is reused.
    if (config_setting == null) config_setting = getSharedPreferences("config_setting", Context.MODE_PRIVATE);

    bibleDBHelperSetting(ModalNoteList.this);
    if (dbHelper_MyBIBLE == null)   dbHelper_MyBIBLE   = new HelperMyBIBLE(ModalNoteList.this);
    if (dbHelper_GPBRT_13 == null)  dbHelper_GPBRT_13 = new HelperGPBRT_13(ModalNoteList.this);

    if(appColorClass == null) appColorClass = new AppColorClass();
    getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-26));
    setStatusBarColor(appColorClass.getColorOfTarget(-26));

    // 제일 처음에 1번 받아옴
    _from_TongRead = getIntent().getStringExtra("_from_TongRead");
    _jeolGotoRight = getIntent().getIntExtra("_jeolGotoRight", -1);

    scrollThresholdPx = getResources().getDisplayMetrics().density * 300; // 300dp를 pixel로 변환

    noteListWebVw = (ObservableWebView) findViewById(R.id.noteListWebVw);

    // JavaScript is needed because the page and this class talk through javascript: URLs and
    // through the bridge object registered below.
    noteListWebVw.getSettings().setJavaScriptEnabled(true);
    // The font size is sent separately through set_font_size after the page reports it has loaded.
    noteListWebVw.getSettings().setTextZoom(100); // 100% 주어야 함
    // Page scripts reach the JavascriptInterfaceGPBIBLE methods under this name; such calls arrive
    // on a WebView background thread, which is why the bridge methods move their work to the UI
    // thread.
    noteListWebVw.addJavascriptInterface(new JavascriptInterfaceGPBIBLE(this), "GPBIBLE_NoteList_interface");

    // With multiple windows on, links that ask for a new window reach onCreateWindow below instead
    // of loading in this view.
    noteListWebVw.getSettings().setSupportMultipleWindows(true);

    noteListWebVw.setWebChromeClient(new WebChromeClient()
                                  {
                                    // Replaces the WebView's own alert box with a native dialog
                                    // that cannot be cancelled; returning true marks the alert as
                                    // handled, and result.confirm() releases the waiting script.
                                    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
                                    {
                                      new AlertDialog.Builder(ModalNoteList.this)
                                        .setTitle("성경노트")
                                        .setMessage(message)
                                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {result.confirm();}})
                                        .setCancelable(false)
                                        .create()
                                        .show();

                                      return true;
                                    }

                                    @Override public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
                                    {
                                      // The hit test describes the element under the last touch;
                                      // for a plain link its extra is the link URL.
                                      final WebView.HitTestResult result = view.getHitTestResult();
                                      String data = result.getExtra();
                                      int type = result.getType();

                                      Log.i("onCreateWindow", "onCreateWindow url = " + result.getExtra() + " , type = " + result.getType());

                                      // For an image inside a link the extra is the image source,
                                      // so the link's href is requested instead and used when it
                                      // is not empty.
                                      if(type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                                      {
                                        Handler handler = view.getHandler();
                                        Message msg = handler.obtainMessage();
                                        view.requestFocusNodeHref(msg);
                                        String url2 = msg.getData().getString("url");

                                        Log.i("onCreateWindow", "onCreateWindow url2 = " + url2);
                                        if(!url2.isEmpty())  data = url2;
                                      }

                                      try
                                      {
                                        // Opening is handed to judgeOpenWebPage4ViewToPath; any
                                        // exception there is only logged.
                                        CC.judgeOpenWebPage4ViewToPath(data, ModalNoteList.this);
                                      }
                                      catch(Exception e)
                                      {
                                        e.printStackTrace();
                                      }

                                      // Returning false means no new WebView window is created;
                                      // the link is opened only through the call above.
                                      return false;
                                    }
                                  }
    );

    noteListWebVw.setWebViewClient(new WebViewCient_NoteList());

    noteListWebVw.setVerticalScrollBarEnabled(true);
    noteListWebVw.setOnScrollListener(this);

    SharedPreferences.Editor editor = config_setting.edit();
    // With saved filters on, the last where and sort values for both modes are restored, 0 when
    // missing; otherwise normal mode starts at where 1 and sort 0, search at 0 and 0, and these
    // are written back.
    if(get_isSaveFilter())
    {
      _iThisWhere  = DFTInt("setted notelist-where",  0);
      _iThisSort   = DFTInt("setted notelist-sort",   0);

      _iThisWhere4s = DFTInt("setted notelist-where-for-search",  0);// 기본값일 때 그냥 검색
      _iThisSort4s  = DFTInt("setted notelist-sort-for-search",   0);
    }
    else
    {
      _iThisWhere  = 1;
      _iThisSort   = 0;
      editor.putInt("setted notelist-where",  _iThisWhere);
      editor.putInt("setted notelist-sort",   _iThisSort);

      _iThisWhere4s = 0; // 기본값일 때 그냥 검색
      _iThisSort4s  = 0;
      editor.putInt("setted notelist-where-for-search",  _iThisWhere4s);
      editor.putInt("setted notelist-sort-for-search",  _iThisSort4s);
    }
    // Pen and group key are reset on every creation whatever the saved-filter setting, so the list
    // opens with no pen filter and no group chosen.
    _iThisPenNo= 100;
    _sThisKey = "";

    editor.putInt("setted notelist-pen-no", _iThisPenNo);
    editor.putString("setted notelist-key", _sThisKey);

    _isSearchMode = false;
    _sThisKeyword = "";
    _sThisKeywordKey = "";

    // commit writes synchronously, so the values are stored before anything below reads
    // config_setting again.
    editor.commit();

    // The segment buttons are drawn from the fields before the page loads.
    set_segment_kind(_iThisWhere);
    set_segment_align(_iThisSort);

    initColor();

    setThisPenImgVw();

    // Loading is asynchronous; the lists are filled only when the page later posts
    // loaded_ThisPage.
    load_TemplatePage();


    // An sHash extra wins over nMode. Both only change fields and saved settings; the list
    // reflects them once loaded_ThisPage runs reload_GroupList and loaded_ThisGroup reopens the
    // chosen group.
    String sHash = getIntent().getStringExtra("sHash");
    int nMode = getIntent().getIntExtra("nMode", -1);
    if(sHash != null) setWithHash(sHash);
    else if (nMode >= 0) setWithMode(nMode);

    // Receives the local broadcasts handled in mMessageReceiver; the receiver is removed in
    // onDestroy.
    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));


    ((EditText)findViewById(R.id.findKeyword_ET)).setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    ((EditText)findViewById(R.id.findKeyword_ET)).setOnEditorActionListener(new TextView.OnEditorActionListener()
                                          {
                                            // The keyboard's search key starts a keyword search
                                            // unless the field holds only spaces; returning false
                                            // lets the default editor handling continue.
                                            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                                            {
                                              switch(actionId)
                                              {
                                                case EditorInfo.IME_ACTION_SEARCH:
                                                  if(((EditText)findViewById(R.id.findKeyword_ET)).getText().toString().replace(" ", "").equals(""))
                                                  {
                                                    toastCenter(ModalNoteList.this, "검색할 단어를 입력해주세요");
                                                  }
                                                  else
                                                  {
                                                    setCloseSearchKeypad();

                                                    load_GroupList_withKeyword();
                                                  }

                                                  break;
                                              }

                                              return false;
                                            }
                                          }
    );

    // The filter panel is shown for two seconds after start and then hidden.
    toggleFilterVw(true);
    new Handler().postDelayed(new Runnable(){@Override public void run(){toggleFilterVw(false);}}, 2000);

    enableOrientationLayoutAdjustment();
    initColor();
  }

  /**
   * Applies the normal-mode status bar, header and dimmed backdrop colors; the search-mode colors
   * are set in actClick_SearchBt and change_filter_color.
   */
  private void initColor()
  {
    Window window = this.getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(appColorClass.getColorOfTarget(-26));
    setStatusBarColor(appColorClass.getColorOfTarget(-26));
    ((RelativeLayout)findViewById(R.id._headVw)).setBackgroundColor(appColorClass.getColorOfTarget(-2));

    ((TextView)findViewById(R.id.black_alpha_background)).setBackgroundColor(appColorClass.getAlphaOfBackground()); // 알파값 설정
  }

  // --------------------------------------------------------------------------------------
  // 뷰 클래스

  private void   load_TemplatePage() // 템플릿 페이지 로드하기
  {
    {
      // The base URL points at the app's drawable resources, so relative image names in the
      // generated HTML, such as ic_filter.png and img_arrow_down.png, load from there.
      String stringHtml = GpBibleMain.getTemplateHtml(ModalNoteList.this, "NoteListTemplate.html");
      noteListWebVw.loadDataWithBaseURL("file:///android_res/drawable/", stringHtml, "text/html", "UTF-8", null);
    }
  }

  /**
   * Picks the keyword list while a search text is still set, so a reload during a search keeps
   * showing search results.
   */
  private void   reload_GroupList()
  {
    if(CC.bNotNil(_sThisKeyword)) load_GroupList_withKeyword();
    else                          load_GroupList();
  }

  private void   load_GroupList() // 그룹 노트 리스트 로드하기
  {
    // Dropping the key cache forces knoOfKey to rebuild it from the groups loaded below.
    if (_arrKeyList != null)
      _arrKeyList = null;

    if (_arrGroupList != null)
      _arrGroupList = null;

    // Groups for the current pen, sort and where filters; the search filters play no part here.
    _arrGroupList = CC.get_groupMnt_iPenNo(_iThisPenNo, _iThisSort, _iThisWhere);
    Log.e("-", "load_GroupList: " + _arrGroupList);
    if(CC.bNotZero(_arrGroupList))
    {
      HashMap<String, String> dGroup;

      String sTagGroupList = "";
      // Each group becomes one li whose loop index ito is the kno the page uses for it.
      for(int ito = 0; ito < _arrGroupList.size(); ito++)
      {
        dGroup = new HashMap<>();
        dGroup = _arrGroupList.get(ito);

        sTagGroupList += make_sTag_GroupList(dGroup, ito);
      }

      // When the cutoff setting is on, a notice with the cutoff date is appended after the groups.
      boolean vGoCutOff = DFTBis("setted cutoff-on", false);
      sTagGroupList += "<div class='warning_div'>\n";
      if(vGoCutOff)
      {
        String JDT = DFTStr("setted cutoff-date", "2000-01-01");
        sTagGroupList += "<br>\n";
        sTagGroupList += String.format("현재, %s 이전 기록은 <br>보이지 않도록 설정되어 있습니다.<br>\n", JDT);
        sTagGroupList += "<br>\n";
        sTagGroupList += String.format("전체설정 > 성경부가기능 > [집중]섹션<br>을 확인해 보세요.<br>\n");
      }
      sTagGroupList += "<div>\n";

      // The result goes inside a single-quoted JavaScript string and the page decodes it with atob
      // and decodeURIComponent(escape(...)), so getJsSafeStr must yield text in the form atob
      // accepts.
      final String listHtml = getJsSafeStr(sTagGroupList);
      noteListWebVw.loadUrl(String.format("javascript:update_group_list( decodeURIComponent(escape(atob('%s'))) )", listHtml));
    }
    else
    {
      // With no groups the page shows a hint instead, with the cutoff notice added when that
      // setting is on.
      boolean vGoCutOff = DFTBis("setted cutoff-on", false);
      String sTagDash = "";
      if(vGoCutOff)
      {
        String JDT = DFTStr("setted cutoff-date", "2000-01-01");
        sTagDash += "<div>노트,형광펜을 기록하면 이곳에 표시됩니다.<br>\n";
        sTagDash += "또는 위에 필터(<img src=\"ic_filter.png\" class=\"ic_filter\">)를 확인해 보세요.<br>\n";
        sTagDash += "<br>\n";
        sTagDash += String.format("현재, %s 이전 기록은 <br>보이지 않도록 설정되어 있습니다.<br>\n", JDT);
        sTagDash += "<br>\n";
        sTagDash += String.format("전체설정 > 성경부가기능 > [집중]섹션<br>을 확인해 보세요.<br>\n");
      }
      else
      {
        sTagDash += "<div>노트,형광펜을 기록하면 이곳에 표시됩니다.<br>\n";
        sTagDash += "또는 위에 필터(<img src=\"ic_filter.png\" class=\"ic_filter\">)를 확인해 보세요.<br>\n";
      }
      sTagDash += "<div>\n";

      final String warningHtml = getJsSafeStr(sTagDash);
      noteListWebVw.loadUrl(String.format("javascript:update_warning( decodeURIComponent(escape(atob('%s'))) )", warningHtml));
    }
  }

  /**
   * Reads the search text from the field on each call, so a filter change during search reruns the
   * same text.
   */
  private void   load_GroupList_withKeyword() // 그룹 노트 리스트 로드하기
  {
    _sThisKeyword = ((EditText)findViewById(R.id.findKeyword_ET)).getText().toString();

    if (_arrKeyList != null)
      _arrKeyList = null;

    if (_arrGroupList != null)
      _arrGroupList = null;

    // Search uses its own where and sort, the 4s pair, and takes no pen filter.
    _arrGroupList = CC.get_groupMnt_sKeyword(_sThisKeyword, _iThisSort4s, _iThisWhere4s);
    if(CC.bNotZero(_arrGroupList))
    {
      HashMap<String, String> dGroup;

      String sTagGroupList = "";
      int cnt = 0;
      for(int ito = 0; ito < _arrGroupList.size(); ito++)
      {
        dGroup = new HashMap<>();
        dGroup = _arrGroupList.get(ito);

        // Each group's cnt is parsed as an integer and summed into the total shown in the toast.
        cnt += Integer.valueOf(dGroup.get("cnt"));
        sTagGroupList += make_sTag_GroupList(dGroup, ito);
      }

      final String _sTagGroupList = getJsSafeStr(sTagGroupList);
      noteListWebVw.loadUrl(String.format("javascript:update_group_list( decodeURIComponent(escape(atob('%s'))) )", _sTagGroupList));


      // 200건 초과이고 그룹이 3개 이상이면 첫 그룹만 로드
      if(cnt > 200 && _arrGroupList.size() > 2) {
        // Example: groups with 150, 40 and 20 matches total 210 across three groups, so only group
        // 0 gets its notes; two groups with 300 matches still load all, since the size test needs
        // more than two groups.
        toastCenter(ModalNoteList.this, String.format("총 %d건의 검색결과가 있습니다.", cnt));
        load_NoteList_withKeyword(0); // 첫번째 뷰 것만 처리
      } else {
        toastCenter(ModalNoteList.this, String.format("총 %d건의 검색결과가 있습니다.", cnt));

        // 메인 스레드에서 0.1초 지연 후 실행
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            // Posted 100 ms later, so update_group_list has been issued before any group's note
            // list is sent.
            load_All_NoteList_withKeyword();
          }
        }, 100);
      }

    }
    else
    {
      // Clearing the keyword makes reload_GroupList fall back to the normal list, although the
      // search bar stays open.
      _sThisKeyword = "";

      final String warningHtml = getJsSafeStr("<div>검색결과가 없습니다.<br>\n<div>검색어를 바꾸어 검색하거나,<br>\n위에 필터(<img src=\"ic_filter.png\" class=\"ic_filter\">)를 변경해 보세요.</div>");
      toastCenter(ModalNoteList.this, "검색결과가 없습니다.");

      noteListWebVw.loadUrl(String.format("javascript:update_warning( decodeURIComponent(escape(atob('%s'))) )", warningHtml));
    }
  }


  /**
   * This starts one background load per group. Completions can arrive in any order; only the
   * current group's (_currentKno) writes the paging state. The page is then told that no group is
   * current.
   */
  private void load_All_NoteList_withKeyword() {
    // _arrGroupList의 전체 크기를 사용
    for (int i = 0; i < _arrGroupList.size(); i++) {
      load_NoteList_withKeyword(i);
    }

    // JavaScript 쪽 현재 kno 초기화
    noteListWebVw.loadUrl("javascript:set_this_kno( -1 )");

  }

  /**
   * Builds one group's li: a header with echo in bold and the count, whose click calls
   * toggle_group_list with the index, plus an empty detail div; for example ito 3 gives the ids
   * _group_item_3, _g_item_a_3 and _mynote_group_detail_3.
   */
  private String make_sTag_GroupList(HashMap<String, String> dGroup, int ito)
  {
    String sTag = "";
    sTag += String.format("\n<li class='group_item' id='_group_item_%d'>", ito);

    String cnt  = dGroup.get("cnt");
    String echo = dGroup.get("echo");

    sTag += String.format("<span class='g_item_a' id='_g_item_a_%d' onclick='toggle_group_list(%d)'><strong>%s</strong><span>%s</span></span>", ito, ito, echo, cnt);

    sTag += String.format("<div class='mynote_group_detail' id='_mynote_group_detail_%d'></div></li>", ito);

    return sTag;
  }


  // --------------------------------------------------------------------------------------
  // 액션

  private boolean process_shouldOverrideUrlLoading(Uri uri, String url)
  {
    // Store links are handed to the system as they are and never load in the page.
    if (url.contains("market://"))
    {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      startActivity(intent);

      return true;
    }

    // For the app's custom URL scheme the URL is parsed as an intent URI; the target app starts
    // when it has a launch intent, otherwise its store page opens. A parse failure falls through
    // to the checks below.
    if(url != null && isFenvaVelURLScheme(url))
    {
      try
      {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

        Log.v("intent.getPackage()", intent.getPackage() + "::");
        //사용자 폰에 해당 앱이 설치되어 있는지 확인한다.
        Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
        Log.v("existPackage", existPackage + "");
        if (existPackage != null) startActivity(intent);

        else
        {
          //앱이 설치되어 있지 않을 경우 구글 마켓으로 연결한다.
          Intent marketIntent = new Intent(Intent.ACTION_VIEW);
          marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));

          startActivity(marketIntent);
        }

        return true;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    // The extension is the part of the last path segment after its last dot, so a path ending in
    // gotoPhrase.spc gives spc; it stays empty when there is no segment.
    String path = uri.getLastPathSegment(), extension = "", scheme = uri.getScheme();

    try
    {
      if (path != null)
      {
        if(url.contains("."))  extension = path.substring(path.lastIndexOf(".") + 1);

        Log.v("shouldOverrideUrlLoading", url + "::" + extension);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // spc URLs are commands from the page and never load. gotoPhrase.spc carries a verse code as
    // its query, which is split into book, chapter and verse and opened in GpBibleMain, reusing
    // that activity when it is on top.
    if(extension.equals("spc"))
    {
      if(path.equals("gotoPhrase.spc") && !uri.getQuery().equals(""))
      {
        Log.v("uri.getQuery()", uri.getQuery() + "::");
        HashMap<String, Integer> dict = CC.get_dictBindxAndBjangAndBjeol_iUcode(Integer.parseInt(uri.getQuery()));

        Intent intent = new Intent(getApplicationContext(), GpBibleMain.class);
        intent.putExtra("from_mynotelist" , "yes");
        intent.putExtra("iBindx",dict.get("iBindx"));
        intent.putExtra("iBjang",dict.get("iBjang"));
        intent.putExtra("iBjeol",dict.get("iBjeol"));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
      }

      return true;
    }
    else if(bEqual(url, "about:blank") || bEqual(url, "about:srcdoc"))
    {
      // Blank and srcdoc pages are the only ones allowed to load in place.
      return false;
    }
    else if(bEqual(scheme, "http") || bEqual(scheme, "https"))
    {
      // Web pages open through judgeOpenWebPage4ViewToPath, except URLs containing .gif, .jpg or
      // .png, which are dropped; either way the WebView does not navigate.
      if (!url.contains(".gif") && !url.contains(".jpg") && !url.contains(".png"))
        judgeOpenWebPage4ViewToPath(url, ModalNoteList.this);

      return true;
    }

    // Any other URL is blocked.
    return true;
  }

  /**
   * Back is handled exactly like the close button.
   */
  @Override public void onBackPressed()
  {
    closeOverNoteListCtrl(null);
  }

  /**
   * Back goes in this order: leave search mode, else close an open filter panel, else finish when
   * _from_TongRead is yes, else start GpBibleMain with _jeolGotoRight.
   */
  public void closeOverNoteListCtrl(View v)
  {
    if(!_isSearchMode)
    {
      if(((LinearLayout)findViewById(R.id.layout_filter)).getVisibility() == View.VISIBLE)
      {
        toggleFilterVw(null);
      }
      else if (bNotNil(_from_TongRead) && bEqual(_from_TongRead, "yes"))
      {
        finish();
      }
      else
      {
        // The default -1 and 0 both become 1 before being sent.
        if(_jeolGotoRight <= 0) _jeolGotoRight = 1;

        Intent intent = new Intent(getApplicationContext(), GpBibleMain.class);
        intent.putExtra("from_mynotelist" , "yes");
        intent.putExtra("_jeolGotoRight", _jeolGotoRight);
        startActivity(intent);
        overridePendingTransition(0, R.anim.bible_scale_down);
      }
    }
    else
    {
      returnClick_SearchBt();
    }
  }

  /**
   * Ends a search: hides the filter panel, restores the saved group key, leaves search mode and
   * rebuilds the normal list.
   */
  private void returnClick_SearchBt()
  {
    ((LinearLayout)findViewById(R.id.layout_filter)).setVisibility(View.GONE);
    ((Button)findViewById(R.id.btn_history_screen)).setVisibility(View.INVISIBLE);

    {
      _sThisKey  = DFTStr("setted notelist-key", "");

      close_SearchMode();

      load_GroupList();
    }
  }

  /**
   * Flips the filter panel, where only GONE counts as closed. In search mode the pen row and its
   * separator stay hidden, because searches take no pen filter.
   */
  public void toggleFilterVw(View v)
  {
    if(((LinearLayout)findViewById(R.id.layout_filter)).getVisibility() == View.GONE)
    {
      ((LinearLayout)findViewById(R.id.layout_filter)).setVisibility(View.VISIBLE);
      ((Button)findViewById(R.id.btn_history_screen)).setVisibility(View.VISIBLE);

      if(_isSearchMode) {

        ((TextView) findViewById(R.id.line_separator_mynote)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.layout_pen)).setVisibility(View.GONE);

        change_filter_color();
      }
      else {

        ((TextView) findViewById(R.id.line_separator_mynote)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.layout_pen)).setVisibility(View.VISIBLE);

        change_filter_color();

      }

    }
    else
    {
      ((LinearLayout)findViewById(R.id.layout_filter)).setVisibility(View.GONE);
      ((Button)findViewById(R.id.btn_history_screen)).setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Same as the method above, but the argument sets the state instead of flipping it.
   */
  void toggleFilterVw(boolean visible) // true, false
  {
    if(visible)
    {
      ((LinearLayout)findViewById(R.id.layout_filter)).setVisibility(View.VISIBLE);
      ((Button)findViewById(R.id.btn_history_screen)).setVisibility(View.VISIBLE);

      if(_isSearchMode) {

        ((TextView) findViewById(R.id.line_separator_mynote)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.layout_pen)).setVisibility(View.GONE);

        change_filter_color();
      }
      else {

        ((TextView) findViewById(R.id.line_separator_mynote)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.layout_pen)).setVisibility(View.VISIBLE);

        change_filter_color();

      }

    }
    else
    {
      ((LinearLayout)findViewById(R.id.layout_filter)).setVisibility(View.GONE);
      ((Button)findViewById(R.id.btn_history_screen)).setVisibility(View.INVISIBLE);

    }
  }


  @Override public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  // --------------------------------------------------------------------------------------
  // 검색 옵션 설정

  public void actClick_SearchBt(View v)
  {
    // Opening search switches the where and sort buttons to the search pair and the header to the
    // search color; the list itself stays until a search runs.
    _isSearchMode = true;

    ((RelativeLayout)findViewById(R.id.search_bar)).setVisibility(View.VISIBLE);
    ((ImageView)findViewById(R.id.noteList_iv2)).setVisibility(View.INVISIBLE);
    ((Button)findViewById(R.id.btn_find)).setVisibility(View.INVISIBLE);

    if(((LinearLayout)findViewById(R.id.layout_filter)).getVisibility() == View.VISIBLE)
    {
      ((LinearLayout)findViewById(R.id.layout_filter)).setVisibility(View.GONE);
      ((Button)findViewById(R.id.btn_history_screen)).setVisibility(View.INVISIBLE);
    }

    ((EditText)findViewById(R.id.findKeyword_ET)).requestFocus();
    new Handler().postDelayed(new Runnable(){@Override public void run(){ setOpenSearchKeypad();}}, 500); // 바로 켜지지 않음;;;? 0.5초 후 업!

    Window window = this.getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(appColorClass.getColorOfTarget(-3));
    setStatusBarColor(appColorClass.getColorOfTarget(-3));
    ((RelativeLayout)findViewById(R.id._headVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));

    set_segment_kind(_iThisWhere4s);
    set_segment_align(_iThisSort4s);
  }
  /**
   * Clears both search fields and the text box and restores the normal colors and buttons; it does
   * not reload, so each caller reloads the list itself.
   */
  public void   close_SearchMode()
  {
    _isSearchMode = false;

    ((RelativeLayout)findViewById(R.id.search_bar)).setVisibility(View.INVISIBLE);
    ((ImageView)findViewById(R.id.noteList_iv1)).setVisibility(View.VISIBLE);
    ((ImageView)findViewById(R.id.noteList_iv2)).setVisibility(View.VISIBLE);
    ((Button)findViewById(R.id.noteList_btn)).setVisibility(View.VISIBLE);
    ((Button)findViewById(R.id.btn_find)).setVisibility(View.VISIBLE);

    new Handler().postDelayed(new Runnable(){@Override public void run(){ setCloseSearchKeypad();}}, 200); // 0.2초 후 키패드 닫기

    Window window = this.getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(appColorClass.getColorOfTarget(-26));
    setStatusBarColor(appColorClass.getColorOfTarget(-26));
    ((RelativeLayout)findViewById(R.id._headVw)).setBackgroundColor(appColorClass.getColorOfTarget(-2));

    _sThisKeywordKey = "";
    _sThisKeyword = "";

    ((EditText)findViewById(R.id.findKeyword_ET)).setText("");
    set_segment_kind(_iThisWhere);
    set_segment_align(_iThisSort);
  }
  private void setOpenSearchKeypad()
  {
    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

    imm.showSoftInput(((EditText) findViewById(R.id.findKeyword_ET)), InputMethodManager.SHOW_FORCED);

    imm.showSoftInputFromInputMethod(((EditText) findViewById(R.id.findKeyword_ET)).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
  }
  private void setCloseSearchKeypad()
  {
    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.findKeyword_ET)).getWindowToken(), 0);
  }

  /**
   * The button's tag holds its where value as text. The choice is saved under the key for the
   * active mode and that mode's list is reloaded.
   */
  public void   actChange_WhereSet(View v)
  {
    int _where = Integer.valueOf((String) v.getTag());

    set_segment_kind(_where);

    if(!_isSearchMode)
    {
      _iThisWhere = _where;

      SharedPreferences.Editor editor = config_setting.edit();
      editor.putInt("setted notelist-where", _iThisWhere);
      editor.commit();

      load_GroupList();
    }
    else
    {
      _iThisWhere4s = _where;

      SharedPreferences.Editor editor = config_setting.edit();
      editor.putInt("setted notelist-where-for-search", _iThisWhere4s);
      editor.commit();

      load_GroupList_withKeyword();
    }
  }
  /**
   * Three kind buttons, indices 0 to 2.
   */
  private void  set_segment_kind(int mWhere)
  {
    for (int cto = 0; cto <= 2; cto++)
    {
      CheckRadioSgImg(cto, mWhere, "kind_btn_", "segmented_mynote_round_");
    }

    Log.i("set_segment_kind", mWhere + "");
  }
  public void   actChange_SortSet(View v)
  {
    int _sort = Integer.valueOf((String) v.getTag());

    set_segment_align(_sort);

    if(!_isSearchMode)
    {
      _iThisSort = _sort;

      SharedPreferences.Editor editor = config_setting.edit();
      editor.putInt("setted notelist-sort", _iThisSort);
      editor.commit();

      load_GroupList();
    }
    else
    {
      _iThisSort4s = _sort;

      SharedPreferences.Editor editor = config_setting.edit();
      editor.putInt("setted notelist-sort-for-search", _iThisSort4s);
      editor.commit();

      load_GroupList_withKeyword();
    }
  }
  /**
   * Four sort buttons, indices 0 to 3.
   */
  private void  set_segment_align(int mSort)
  {
    for(int cto = 0; cto <= 3; cto ++)
    {
      CheckRadioSgImg(cto, mSort, "align_btn_", "segmented_mynote_align_round_");
    }

    Log.i("set_segment_align", mSort + "");
  }

  /**
   * Finds the view and drawable by built names: nto 1 with checked 1 in search mode uses view
   * kind_btn_1 and drawable segmented_mynote_round_1_on_search, while an unchecked button in
   * normal mode gives segmented_mynote_round_1_off. The checked button's text color -1 is white as
   * an ARGB int.
   */
  private void CheckRadioSgImg(int nto, int checked, String sImg, String iImg)
  {
    int tmpImgID     = getResources().getIdentifier(String.format("%s%d", sImg, nto),          "id",       getPackageName()),
    tmpgenderImgID = getResources().getIdentifier(String.format("%s%d_%s%s", iImg, nto, (nto == checked) ? "on" : "off", _isSearchMode ? "_search" : ""), "drawable", getPackageName());

    ((TextView)findViewById(tmpImgID)).setBackgroundResource(tmpgenderImgID);
    ((TextView)findViewById(tmpImgID)).setTextColor((nto == checked) ? -1 : Color.parseColor(_isSearchMode ? "#5B728F" : "#4C4C4C"));
  }

  /**
   * The tag minus 100 is the pen index, so tag 103 selects pen 3. Pressing the already selected
   * pen sets 100, which clears the pen filter.
   */
  public void   actClick_PenBt(View v) // 펜 버튼 클릭시
  {
    // Runs before _iThisPenNo changes, because it resets the images only while a pen is still
    // selected.
    setPenAllImgVw(); // 팬 색 경신

    int _thisPenNo = Integer.valueOf((String)v.getTag()) - 100;
    if(_thisPenNo != _iThisPenNo) {
      _iThisPenNo = _thisPenNo;

      setThisPenImgVw();
    } else {
      _iThisPenNo = 100;
    }

    SharedPreferences.Editor editor = config_setting.edit();
    Log.i("setted notelist-pen-no", _iThisPenNo + "");
    editor.putInt("setted notelist-pen-no", _iThisPenNo);
    editor.commit();

    // The pen choice is saved and the normal list is rebuilt with it.
    load_GroupList();
  }
  /**
   * Restores the unselected images of pens 0 to 7 when a pen is currently selected.
   */
  private void  setPenAllImgVw()
  {
    if(_iThisPenNo != 100)
    {
      for(int cto = 0; cto <= 7; cto ++)
      {
        int tmpImgID     = getResources().getIdentifier(String.format("pen_img_%d", cto), "id", getPackageName()),
          tmpImgDrID = getResources().getIdentifier(String.format("option_img_pen%d", cto), "drawable", getPackageName());
        ((ImageView)findViewById(tmpImgID)).setImageResource(tmpImgDrID);
      }
    }
  }
  /**
   * Shows the selected image of the current pen; with 100 nothing changes.
   */
  private void  setThisPenImgVw()
  {
    Log.v("setThisPenImgVw", _iThisPenNo + "");
    if(_iThisPenNo != 100)
    {
      int tmpImgID     = getResources().getIdentifier(String.format("pen_img_%d", _iThisPenNo), "id", getPackageName()),
          tmpImgDrID = getResources().getIdentifier(String.format("img_pen%d_selected", _iThisPenNo), "drawable", getPackageName());
      ((ImageView)findViewById(tmpImgID)).setImageResource(tmpImgDrID);
    }
  }

  // --------------------------------------------------------------------------------------
  // 액션
  // --------------------------------------------------------------------------------------

  private void change_font_size()
  {
    // Font size setting, 20 when unset, sent to the page 100 ms later.
    int font_size = DFTInt("setted font-size", 20);

    new Handler().postDelayed(new Runnable()
    {
      @Override public void run()
      {
        noteListWebVw.loadUrl(String.format("javascript:set_font_size( %d )", font_size));
      }
    }, 100);
  }

  // 한 그룹의 첫 노트들을 백그라운드에서 로드하는 함수
  private void load_NoteList(int kno) {
    // Fetches and renders the first INIT_BUFFER_NOTELIST_SIZE notes of group kno in normal mode;
    // the callable runs on an io thread and the result handler on the main thread.
    Log.v("###load_NoteList", "- kno : " + kno);
    if(bNotZero(_arrGroupList)) {
      // 스레드 처리를 위한 변수 선언 (스레드에 전달해야 함)
      final int[] arrNoteListSize = {0}; // 결과 카운트 저장용 배열 (참조로 전달)

      Observable.fromCallable(() -> {
                try {
                  // The group's key becomes _sThisKey and is saved, so loadMoreNotes pages this
                  // group and a later loaded_ThisGroup reopens it.
                  _sThisKey = _arrGroupList.get(kno).get("key");
                  SharedPreferences.Editor editor = CC.config_setting.edit();
                  editor.putString("setted notelist-key", _sThisKey);
                  editor.commit();

                  ArrayList<HashMap<String, String>> arrNoteList = CC.get_listMnt_key(_sThisKey, _iThisPenNo, _iThisSort, _iThisWhere, INIT_BUFFER_NOTELIST_SIZE, 0);
                  // The count leaves the callable through a one-element array, since lambdas may
                  // only capture effectively final variables.
                  arrNoteListSize[0] = arrNoteList.size(); // 크기 저장
                  Log.v("arrNoteList.size()_Initial", arrNoteListSize[0] + ":::");

                  HashMap<String, String> dNote;
                  String sTagNoteList = "";
                  for(int nto = 0; nto < arrNoteListSize[0]; nto++) {
                    dNote = arrNoteList.get(nto);
                    sTagNoteList += make_sTag_NoteList(dNote, nto, kno);
                  }
                  return sTagNoteList;
                } catch (Exception e) {
                  e.printStackTrace();
                  // A failure yields an empty string, which the page receives as an empty list.
                  return "";
                }
              })
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(sTagNoteList -> {
                if (sTagNoteList != null) {
                  // 현재 모드의 정렬이 3번인지 여부
                  boolean isSortByDate = (!_isSearchMode && _iThisSort == 3) || (_isSearchMode && _iThisSort4s == 3);
                  String jsCall = "javascript:update_note_list( %d, %d, decodeURIComponent(escape(atob('%s'))), %s, true )";
                  // 로드된 실제 개수(arrNoteListSize[0])를 JS 함수로 전달
                  noteListWebVw.loadUrl(String.format(jsCall, arrNoteListSize[0], kno, getJsSafeStr(sTagNoteList),
                      isSortByDate ? "true" : "false"));

                  // The first later page must ask for this offset; after 20 rows, loadMoreNotes is
                  // expected at offset 20.
                  _currentOffset = arrNoteListSize[0]; // 첫 로드 후 오프셋 업데이트

                  // 로드된 개수가 버퍼 크기보다 작을 때만 _noMoreNotes를 true로 설정
                  if (arrNoteListSize[0] < INIT_BUFFER_NOTELIST_SIZE) {
                    // For example, 7 rows means the group is complete, and onScroll stops paging
                    // it.
                    _noMoreNotes = true;
                    Log.d("NativeState", "kno " + kno + ": 더 이상 노트 없음 (초기 로드)");
                    // 더 이상 노트가 없음을 JS에 알림
                    noteListWebVw.loadUrl(String.format("javascript:setNoMoreNotes(%d)", kno));
                  }
                }
                // Clears the flag set when the group was opened, so onScroll may page again.
                isLoadingMore = false;
              }, throwable -> {
                System.err.println("Error loading initial notes: " + throwable.getMessage());
                isLoadingMore = false;
              });
    }
  }

  // 해시 태그로 필터 설정
  private void setWithHash(String sHash) {
    // Sets the filters for one hashtag: kind 0, sort 3, no pen and the hash as the group key, all
    // saved, then flips the filter panel. It does not reload; null or empty hashes change nothing.
    if(bNotNil(sHash)) {
      if(_isSearchMode)
        close_SearchMode();

      _iThisWhere = 0;
      set_segment_kind(_iThisWhere);

      _iThisSort = 3;
      set_segment_align(_iThisSort);

      // Called while the old pen value is still set, so the pen images get reset.
      setPenAllImgVw();
      _iThisPenNo= 100;

      _sThisKey = sHash;

      SharedPreferences.Editor editor = config_setting.edit();
      editor.putInt("setted notelist-where",  _iThisWhere);
      editor.putInt("setted notelist-sort",   _iThisSort);

      editor.putInt("setted notelist-pen-no", _iThisPenNo);
      editor.putString("setted notelist-key", _sThisKey);

      editor.commit();

      toggleFilterVw(null);
    }
  }

  /**
   * Accepts only modes 0 to 2; the filters reset only when the mode differs from the current one,
   * and the filter panel is always shown.
   */
  private void setWithMode(int nMode) {
    if(nMode == 0 || nMode == 1 || nMode == 2) {
      if(_isSearchMode)
        close_SearchMode();

      if(_iThisWhere != nMode) {
        _iThisWhere = nMode;
        set_segment_kind(_iThisWhere);

        _iThisSort = 0;
        set_segment_align(_iThisSort);

        setPenAllImgVw();
        _iThisPenNo= 100;

        _sThisKey = "";

        SharedPreferences.Editor editor = config_setting.edit();
        editor
            .putInt("setted notelist-where",  _iThisWhere)
            .putInt("setted notelist-sort",   _iThisSort)

            .putInt("setted notelist-pen-no", _iThisPenNo)
            .putString("setted notelist-key", _sThisKey)
            .commit()
        ;
      }
      toggleFilterVw(true);
    }
  }


  // 로컬 브로드캐스트 수신
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
  {
    // Login or logout rebuilds the activity; note updates rebuild the list, keeping a search; the
    // two navigation messages close it, the dictionary one first storing _jeolGotoRight in
    // savedJeolForOridic. Messages with no case, such as reloadMNT_and_reloadBMK sent by this
    // screen, are ignored.
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String message = intent.getStringExtra("message");
      Log.d("receiver", "Got message: " + message);
      switch (message)
      {
        case "postNotificationAfterLogin":
        case "postNotificationAfterLogout":
          recreate();
          break;

        case "postNotification_UpdatedMyNotes":
        case "reload_OverNoteEditCtrl":
          reload_GroupList();
          break;

        case "PostNotification_inDict_GoTo":
          CC.savedJeolForOridic = _jeolGotoRight;
          finish();

          break;

        case "gotoPage_fromOverHistoryCtrl":
          Log.i("gotoPage_fromOverHistoryCtrl", "NoteList call!!");
          finish();
          break;
      }
    }
  };

  @Override
  protected void onDestroy()
  {
    // Removes the receiver registered in onCreate and releases the WebView before the activity
    // goes.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

    if (noteListWebVw != null)
    {
      noteListWebVw.destroy();
    }

    super.onDestroy();
  }

  /**
   * Returns the group index of a key, or -1 when the key is absent or there are no groups. The
   * cache is rebuilt on first use after a list load; with keys a, b and c, b gives 1.
   */
  private int  knoOfKey(String key) {
    HashMap<String, String> dDict;

    if (_arrKeyList == null) {
      if (_arrGroupList != null && _arrGroupList.size() > 0) {
        // The local list shadows the field until it is complete and then assigned.
        ArrayList<String> _arrKeyList = new ArrayList<String>();
        for (int nto = 0, nAmt = _arrGroupList.size(); nto < nAmt; nto++) {
          dDict = new HashMap<>();
          dDict = _arrGroupList.get(nto);

          _arrKeyList.add(dDict.get("key"));
        }

        this._arrKeyList = _arrKeyList;
      }
    }

    if (_arrKeyList != null && _arrKeyList.size() > 0) {
      return _arrKeyList.indexOf(key);
    } else {
      return -1;
    }
  }

  // _isSearchMode = true : 일 때 작동하는 함수
  private void load_NoteList_withKeyword(int kno) {
    Log.v("###load_NoteList_withKeyword_Initial", "- kno : " + kno);
    if (bNotZero(_arrGroupList)) {
      // One-element arrays carry the count and the group key out of the background callable to the
      // main-thread handler.
      final int[] arrNoteListSize = {0}; // 결과 카운트 저장용 배열
      final String[] sKeywordKey = {""};

      Observable.fromCallable(() -> {
                try {
                  // In search mode the group key goes into _sThisKeywordKey (for the current group
                  // only, below), so _sThisKey and its saved preference are left untouched.
                  sKeywordKey[0] = _arrGroupList.get(kno).get("key");
                  // Notes of this group that match the keyword, with the search where and sort,
                  // first page only.
                  ArrayList<HashMap<String, String>> arrNoteList = CC.get_listMnt_key_sKeyword(sKeywordKey[0], _sThisKeyword, _iThisSort4s, _iThisWhere4s, INIT_BUFFER_NOTELIST_SIZE, 0);
                  arrNoteListSize[0] = arrNoteList.size();

                  HashMap<String, String> dNote;
                  String sTagNoteList = "";
                  for (int nto = 0; nto < arrNoteListSize[0]; nto++) {
                    dNote = arrNoteList.get(nto);
                    sTagNoteList += make_sTag_NoteList(dNote, nto, kno);
                  }
                  return sTagNoteList;
                } catch (Exception e) {
                  e.printStackTrace();
                  return "";
                }
              }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(sTagNoteList -> {
                if (sTagNoteList != null) {
                  boolean isSortByDate = (!_isSearchMode && _iThisSort == 3) || (_isSearchMode && _iThisSort4s == 3);
                  String jsCall = "javascript:update_note_list( %d, %d, decodeURIComponent(escape(atob('%s'))), %s, true )";
                  // 로드된 실제 개수(arrNoteListSize[0])를 JS 함수로 전달
                  noteListWebVw.loadUrl(String.format(jsCall, arrNoteListSize[0], kno, getJsSafeStr(sTagNoteList),
                      isSortByDate ? "true" : "false"));

                  // The paging state is the current group's; other groups loaded with it leave it alone.
                  if (kno == _currentKno) {
                    _sThisKeywordKey = sKeywordKey[0];
                    _currentOffset = arrNoteListSize[0]; // 첫 로드 후 오프셋 업데이트
                  }

                  // 로드된 개수가 버퍼 크기보다 작을 때만 _noMoreNotes를 true로 설정 (load_NoteList와 동일하게)
                  if (arrNoteListSize[0] < INIT_BUFFER_NOTELIST_SIZE) {
                    // Only the current group's flag is set, but the page hears about every group
                    // that turns out complete.
                    if (kno == _currentKno) _noMoreNotes = true;
                    Log.d("NativeState", "kno " + kno + ": 더 이상 노트 없음 (초기 로드 - 키워드)");
                    noteListWebVw.loadUrl(String.format("javascript:setNoMoreNotes(%d)", kno));
                  }
                }
                isLoadingMore = false;
              }, throwable -> {
                System.err.println("Error loading initial notes with keyword: " + throwable.getMessage());
                isLoadingMore = false;
              });
    }
  }


  /**
   * Builds one note's ul: verse reference with the pen color, a date, a menu button, the verse
   * text and, when there is a title or memo, the memo with a fold toggle. sCode is msq_kno, so row
   * 5 of group 2 gets m_box_5_2.
   */
  private String make_sTag_NoteList(HashMap<String, String> dNote, int msq, int kno)
  {
    String sCode = String.format("%d_%d", msq, kno);
    String mnt_no           = dNote.get("mnt_no"),
           mnt_title        = dNote.get("mnt_title"),
           mnt_memo         = dNote.get("mnt_memo"),
           mnt_unit_code    = dNote.get("mnt_unit_code"),
           mnt_unit_jeol_s  = dNote.get("mnt_unit_jeol_s"),
           mnt_unit_jeol_e  = dNote.get("mnt_unit_jeol_e"),
           mnt_phrase250    = dNote.get("mnt_phrase250");
    int    mnt_pen_no       = Integer.valueOf(dNote.get("mnt_pen_no"));
    String sTagNoteRight  = "";

    // The unit code is split into book and chapter, from which the jump target code is then built.
    HashMap<String, Integer> dictBindxAndBjang = CC.get_dictBindxAndBjang_iUcode(Integer.valueOf(mnt_unit_code));
    int iBindx = dictBindxAndBjang.get("iBindx");
    int  iBjang  = dictBindxAndBjang.get("iBjang");
    // 제목과 메모가 없으면 시작 절, 있으면 끝 절로 이동
    long iUcodeL = CC.get_iUcodeL_iBindx(iBindx, iBjang, Integer.valueOf(!bNotNil(mnt_memo) && !bNotNil(mnt_title) ? mnt_unit_jeol_s : mnt_unit_jeol_e));

    // With version rv the stored mnt_phrase250 text is shown; any other version fetches the same
    // verse range through getSubPhrase.
    String strPhrases = mnt_phrase250, version = CC.getVersion_forCopyShare();
    if(!version.equals("rv"))
    {
      strPhrases = getSubPhrase(version, Integer.valueOf(mnt_unit_code), Integer.valueOf(mnt_unit_jeol_s), Integer.valueOf(mnt_unit_jeol_e), 250);
    }
    // Blank text is replaced by a struck-out placeholder.
    if(CC.bSpace(strPhrases)) strPhrases = "<del>(없음)</del>";

    // Wraps the text in the highlight class of the note's pen number.
    strPhrases = String.format("<span class='highlight_p%d'>%s</span>", mnt_pen_no, strPhrases);

    String strMntTime = "";
    // Sort 1 (the search's sort in search mode) shows the modification time; every other sort
    // shows the creation time.
    if ((_isSearchMode ? _iThisSort4s : _iThisSort) != 1) // 등록순
    {
      strMntTime = CC.snsCalculateDateTimeFromString(dNote.get("mnt_create_time"), false);
    }
    else // 업데이트 순
    {
      strMntTime = CC.snsCalculateDateTimeFromString(dNote.get("mnt_modify_time"), false);
    }

    // Tapping the box calls act_click_goto_page with the target code; the menu button calls
    // act_click_memo_more with mnt_no.
    sTagNoteRight += String.format("\n<ul class='m_box m_bxshow' id='m_box_%s' onclick=\"act_click_goto_page('%d')\">", sCode, iUcodeL);

    sTagNoteRight += String.format("<li class='m_code'><span class='m_won b_color%d'></span> %s</li>", mnt_pen_no, get_sBibleCodeJJ(iBindx, iBjang, Integer.valueOf(mnt_unit_jeol_s), Integer.valueOf(mnt_unit_jeol_e)));
    sTagNoteRight += String.format("<li class='m_time'>%s</li>", strMntTime);
    sTagNoteRight += String.format("<li class='m_more'><span class='bt_more' onclick=\"act_click_memo_more(this,'%s')\">⋮</span></li>", mnt_no);

    // With no title and no memo only the text is shown, in class c4; otherwise it uses c2 and the
    // memo follows it.
    if(!bNotNil(mnt_memo) && !bNotNil(mnt_title))
    {
      sTagNoteRight += String.format("<li class='m_phrase'><div class='c4 ell'>%s</div></li>", strPhrases);
    }
    else
    {
      sTagNoteRight += String.format("<li class='m_phrase'><div class='c2 ell'>%s</div></li>", strPhrases);
      {
        // A title is put before the memo; hashtags and links are then turned into HTML and the
        // result passed through escape_hella_str.
        if(bNotNil(mnt_title)) mnt_memo = "<span class='m_title'>" + mnt_title + "</span>\n" + mnt_memo;
        mnt_memo = escape_hella_str(getMemoHtml_HashAndLink_forMntApp(mnt_memo));

        sTagNoteRight += String.format("<li class='m_line'></li>");
        sTagNoteRight += String.format("<li class='m_text m_mxh5em' id='m_text_%s'><div>%s</div></li>", sCode, mnt_memo);

        sTagNoteRight += String.format("<li class='m_toggle' id='m_toggle_%s'><span class='bt_toggle' id='bt_toggle_%s' onclick=\"act_click_memo_toggle(this,'%s','%s');\"><img class='img_toggle' src='img_arrow_down.png'>펼치기</span></li>", sCode, sCode, sCode, mnt_no);
      }
    }

    sTagNoteRight += "</ul>";

    return sTagNoteRight;
  }



  public void doClick_del_search_keyword(View v)
  {
    ((EditText)findViewById(R.id.findKeyword_ET)).setText("");
  }

  /**
   * Shows a five-item menu for one note, indices 0 to 4 for edit, copy, share, delete and cancel.
   * Nothing opens for a null or empty mnt_no, or while the activity is finishing.
   */
  private void actClick_memoMore(final String sMntNo, final boolean isNote)
  {
    if(sMntNo != null && !sMntNo.isEmpty())
    {
      this.sTempMntNo = sMntNo;

      final CharSequence items[] = new CharSequence[] {"편집", "복사", "공유", "삭제", "취소"};

      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
      builder.setTitle("선택해 주세요.");
      builder.setItems(
          items,
          new DialogInterface.OnClickListener()
          {
            @Override public void onClick(DialogInterface dialog, int item)
            {
              switch(item)
              {
                case 0: // 편집
                  {
                    Log.d("this??", "!!!!!!!!!!!!!!");

                    doOpen_OverNoteEditCtrl(sMntNo);

                    break;
                  }
                case 1: // 복사 카피
                  {
                    dialog.cancel();
                    actAlertChoiceBibleKind("ActKindCopy", item * 10, sMntNo);

                    break;
                  }
                case 2: // 공유
                  {
                    dialog.cancel();
                    actAlertChoiceBibleKind("ActKindShare", item * 10, sMntNo);

                    break;
                  }
                case 3: // 삭제하기
                  {
                    actDelete_isNote(sMntNo, isNote);

                    break;
                  }
                case 4: // 취소하기
                  break;
              }
              // Every choice closes the dialog.
              dialog.cancel();
            }
          }
      );

      if(!isFinishing()) builder.show();
    }
  }
  /**
   * Asks for confirmation worded by isNote; on confirm, only when deleteMnt_sMntNo reports
   * success, the notes are synced, a toast shown, the page reloaded and a broadcast sent.
   */
  @SuppressWarnings("deprecation")
  public void actDelete_isNote(final String sMntNo, final boolean isNote)
  {
    AlertDialog.Builder alertC4alpNote = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
    alertC4alpNote.setTitle("주 의");
    alertC4alpNote.setMessage(String.format("%s 삭제하시겠습니까?",     isNote ? "노트를" : "형광펜을"));
    alertC4alpNote.setPositiveButton("삭제", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        if (!sMntNo.isEmpty() && CC.deleteMnt_sMntNo(sMntNo, ModalNoteList.this))
        {
          syncQuicklyOnlyMyNote(ModalNoteList.this);
          toastCenter(ModalNoteList.this, (isNote) ? "노트를 삭제했습니다." : "형광펜을 삭제했습니다");

          // Reloading the template restarts the page flow (loaded_ThisPage, then reload_GroupList,
          // which keeps a search), so the deleted entry drops out of the list.
          load_TemplatePage();

          // This is the action this activity also listens for, but its receiver has no case for
          // this message.
          Intent intent = new Intent("custom-event-name");// 이름은 상수로 등록해 두고 쓰면 편합니다.(추천)
          intent.putExtra("message", "reloadMNT_and_reloadBMK");
          LocalBroadcastManager.getInstance(ModalNoteList.this).sendBroadcast(intent);
        }
      }
    });
    alertC4alpNote.setNegativeButton("취소", null);
    alertC4alpNote.show();
  }
  /**
   * Opens the editor for one note with request code 1 and a slide-in transition.
   */
  private void     doOpen_OverNoteEditCtrl(String sMntNo)
  {
    Intent intent = new Intent(getApplicationContext(), ModalNoteEdit.class);
    intent.putExtra("sMntNo", sMntNo);
    intent.putExtra("mode", "NoteEdit");
    startActivityForResult(intent, 1);
    overridePendingTransition(R.anim.activity_translate_in, R.anim.hold);
  }



  // --------------------------------------------------------------------------------------
  // 클릭 액션
  // --------------------------------------------------------------------------------------
  private void actAlertChoiceBibleKind(final String  kButtonKind,
                                       final int     clickedTag,
                                       final String  clickedMntNo)
  {
    //------> 여기서 먼저 해당 버튼을 눌렀을 때 액션 수행하고
    actReturnAlertClickButton(kButtonKind, clickedMntNo);
  }

  /**
   * Builds plain text for copy or share: the verse text of the note's range in the copy/share
   * version, HTML stripped and formatted by makePhraseForCopy, then the decoded memo after a line
   * of dashes when there is one. Nothing happens when the note row is not found.
   */
  public void actReturnAlertClickButton(String kButtonKind, String clickedMntNo)
  {
    //------> 얘도 똑같아야 아래액션을 수행할 수 있는 것이다.
    int nCode = 0, iBindx = 0, iBjang = 0, sJeol = 0, eJeol = 0;
    String innHtmlOrginPhrase = "", innHtmlPlanePhrase = "", innHtmlMntMemo = "", strReturnPhrases = "", version = CC.getVersion_forCopyShare();

    if(clickedMntNo != null)
    {
      Cursor cursor = CC.get_dictMnt_sMntNo(clickedMntNo);
      if(cursor != null)
      {
        nCode       = cursor.getInt(cursor.getColumnIndex("mnt_unit_code"));

        HashMap<String, Integer> dictBindxAndBjang = new HashMap<>();
        dictBindxAndBjang = CC.get_dictBindxAndBjang_iUcode(nCode);
        iBindx = dictBindxAndBjang.get("iBindx");
        iBjang = dictBindxAndBjang.get("iBjang");


        sJeol = cursor.getInt(cursor.getColumnIndex("mnt_unit_jeol_s"));
        eJeol = cursor.getInt(cursor.getColumnIndex("mnt_unit_jeol_e"));
        innHtmlMntMemo = cursor.getString(cursor.getColumnIndex("mnt_memo"));
        // The cursor is closed as soon as its columns are read.
        cursor.close();

        ArrayList<HashMap<String, String>> arrNowPhTextes = new ArrayList<>();
        arrNowPhTextes = CC.getArrayPhrase(version, iBindx, iBjang, sJeol, eJeol);
        HashMap<String, String> dSubPhrase;
        ArrayList<String> arrPlanePhrases = new ArrayList<>();

        // 절마다 HTML을 제거한 본문을 모은다
        for(int kto = 0, nAmt = arrNowPhTextes.size(); kto < nAmt; kto++)
        {
          dSubPhrase = new HashMap<>();

          dSubPhrase = arrNowPhTextes.get(kto);
          innHtmlOrginPhrase  = dSubPhrase.get("phrase_f");
          innHtmlPlanePhrase  = CC.flattenAllHTML(innHtmlOrginPhrase);

          arrPlanePhrases.add(innHtmlPlanePhrase);
        }

        strReturnPhrases = CC.makePhraseForCopy(arrPlanePhrases, iBindx, iBjang, sJeol, eJeol, version);
        if(!innHtmlMntMemo.equals("")) strReturnPhrases += "\n------\n" + CC.htmlspecialchars_decode(innHtmlMntMemo);

        Log.i("strReturnPhrases", strReturnPhrases);


        if(kButtonKind.equals("ActKindCopy")){
          doClick_CopyBt(strReturnPhrases);
        } else if(kButtonKind.equals("ActKindShare")){
          doClick_ShareBtn(strReturnPhrases);
        }
      }
    }
  }

  /**
   * Puts the text on the clipboard as plain text and confirms with a toast.
   */
  public void doClick_CopyBt(String strReturnPhrases)
  {
    // 클립보드 담기
    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("text label", strReturnPhrases);

    clipboard.setPrimaryClip(clip);
    toastCenter(getApplicationContext(), "클립보드에 복사되었습니다.");
  }

  /**
   * Lets the user pick any app that accepts plain text.
   */
  public void doClick_ShareBtn(String strReturnPhrases)
  {
    // 카카오톡 공유 등 가능한 모두

    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, strReturnPhrases);
    startActivity(Intent.createChooser(sendIntent, "공유하기"));
  }

  private List getShareIntent(String title, String strReturnPhrases)
  {
    List lstShareIntent = new ArrayList();

    Intent pShare = new Intent(Intent.ACTION_SEND);
    pShare.setType("text/plain");

    PackageManager pm = getPackageManager();
    List<ResolveInfo> resInfo = pm.queryIntentActivities(pShare, 0);

    if(resInfo == null || resInfo.size() == 0)
    {
      return null;
    }

    for(ResolveInfo ri : resInfo)
    {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_SUBJECT, title);
      intent.putExtra(Intent.EXTRA_TEXT, strReturnPhrases);
      intent.setPackage(ri.activityInfo.packageName);

      Log.v("packageName", ri.activityInfo.packageName + "");

      lstShareIntent.add(intent);
    }

    return lstShareIntent;
  }

  // 검색 모드 여부에 따라 헤더와 필터 글자 색 변경
  private void change_filter_color()
  {
    // Search mode tints the header, status bar and both filter titles with the search color;
    // normal mode restores initColor and black titles.
    if(_isSearchMode)
    {
      Window window = this.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(appColorClass.getColorOfTarget(-3));
      setStatusBarColor(appColorClass.getColorOfTarget(-3));
      ((RelativeLayout)findViewById(R.id._headVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));

      ((TextView)findViewById(R.id.tv_kind)).setTextColor(appColorClass.getColorOfTarget(-3));
      ((TextView)findViewById(R.id.tv_align)).setTextColor(appColorClass.getColorOfTarget(-3));
    }
    else
    {
      initColor();

      ((TextView)findViewById(R.id.tv_kind)).setTextColor(Color.BLACK);
      ((TextView)findViewById(R.id.tv_align)).setTextColor(Color.BLACK);
    }
  }

  // --------------------------------------------------------------------------------------
  // 뷰 클래스, 웹뷰 클래스

  private class WebViewCient_NoteList extends WebViewClient
  {
    @Override public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      super.onPageStarted(view, url, favicon);
    }
    @Override public void onPageFinished(WebView view, String url)
    {
      super.onPageFinished(view, url);
    }

    /**
     * Both overloads route to process_shouldOverrideUrlLoading, the string one for older platforms
     * and the request one from Lollipop on.
     */
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      Uri uri = Uri.parse(url);
      return process_shouldOverrideUrlLoading(uri, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)//안드로이드 5.0이상은 ...
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
      Uri uri = request.getUrl();
      String url = uri.toString();
      return process_shouldOverrideUrlLoading(uri, url);
    }
  }

  // --------------------------------------------------------------------------------------
  // 자바스크립트 인터페이스 클래스

  public class JavascriptInterfaceGPBIBLE  // 생성자
  {
    Context mContext;
    public JavascriptInterfaceGPBIBLE(Context c)
    {
      mContext = c;
    }

    /**
     * Called when the page closes group kno; only the current group's paging state is cleared, so
     * closing another group leaves paging untouched.
     */
    @JavascriptInterface public void nativeClearGroupState(int kno) {
      runOnUiThread(() -> {
        if (kno == _currentKno) {
          Log.d("NativeState", "그룹 닫힘. 상태 클리어: kno=" + kno);
          _currentKno = -1;
          _currentOffset = 0;
          _noMoreNotes = false;
          isLoadingMore = false; // 로딩 플래그도 확실히 리셋
        }
      });
    }

    /**
     * Fetches the next PAGE_SIZE notes of group kno from offset and appends them. onScroll calls
     * it on the main thread, and it is also exposed to the page. The offset check drops a request
     * made at 20 once 40 rows are shown.
     */
    @JavascriptInterface
    public void loadMoreNotes(final int kno, final int offset) {
      Log.d("loadMoreNotes", "kno: " + kno + ", offset: " + offset);
      final long startTime = System.currentTimeMillis();
      // Offset 불일치 방지 검사
      if (offset != _currentOffset) {
        Log.w("loadMoreNotes_IF", "Offset 불일치. 요청 무시. (Expected: " + _currentOffset + ", Got: " + offset + ")");
        isLoadingMore = false;
        // JS 로딩 표시 제거
        runOnUiThread(() -> noteListWebVw.loadUrl(String.format("javascript:hideLoadingIndicator(%d)", kno)));
        return;
      }

      // RxJava로 백그라운드 로드
      Observable.fromCallable(() -> {
        ArrayList<HashMap<String, String>> arrNoteList;

        // Search mode with a keyword pages the search group key; otherwise the normal group key
        // and filters are used.
        if (_isSearchMode && bNotNil(_sThisKeyword)) {
          arrNoteList = CC.get_listMnt_key_sKeyword(_sThisKeywordKey, _sThisKeyword, _iThisSort4s, _iThisWhere4s, PAGE_SIZE, offset);
        } else {
          arrNoteList = CC.get_listMnt_key(_sThisKey, _iThisPenNo, _iThisSort, _iThisWhere, PAGE_SIZE, offset);
        }

        int arrNoteListSize = arrNoteList.size();

        // 작업 결과 준비
        String sTagNoteList = "";
        for (int nto = 0; nto < arrNoteListSize; nto++) {
          HashMap<String, String> dNote = arrNoteList.get(nto);
          // Row numbers continue from the offset so ids stay unique; with offset 20 the first new
          // row has msq 20.
          sTagNoteList += make_sTag_NoteList(dNote, offset + nto, kno);
        }

        // 결과 반환
        final HashMap<String, Object> result = new HashMap<>();
        result.put("html", sTagNoteList);
        result.put("count", arrNoteListSize);
        result.put("offset", offset);

        return result;
      })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              result -> {
                // 작업 완료 후 최소한의 시간 보장 메커니즘 - 0.3초 기본
                long endTime = System.currentTimeMillis();
                long elapsedTime = endTime - startTime;
                // Example: a 120 ms fetch leaves 180 ms, so the update waits 180 ms; a 450 ms
                // fetch gives a negative remainder and no wait.
                long remainingTime = SMALL_LOADING_DELAY - elapsedTime;

                // 남은 시간이 있으면 추가 대기
                long delayTime = (remainingTime > 0) ? remainingTime : 0;

                // 작업 결과 추출
                final String sTagNoteList = (String) result.get("html");
                final int arrNoteListSize = (Integer) result.get("count");
                final int currentOffset = (Integer) result.get("offset");

                // 지연 시간 만큼 대기 후 UI 업데이트
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    // UI 업데이트
                    if (bNotNil(sTagNoteList)) {
                      String jsCall = "javascript:appendNotes(%d, decodeURIComponent(escape(atob('%s'))), %d, %d)";
                      noteListWebVw.loadUrl(String.format(jsCall, kno, getJsSafeStr(sTagNoteList), arrNoteListSize, currentOffset));

                      // The offset grows only when HTML came back; an empty page leaves it
                      // unchanged.
                      _currentOffset += arrNoteListSize;
                    }

                    // Fewer than 20 rows, including 0, ends paging for this group.
                    if (arrNoteListSize < PAGE_SIZE) {
                      _noMoreNotes = true;
                      noteListWebVw.loadUrl(String.format("javascript:setNoMoreNotes(%d)", kno));
                      Log.d("NativeState", "kno " + kno + ": 더 이상 노트 없음 (추가 로드)");
                    }

                    isLoadingMore = false;
                  }
                }, delayTime);
              },
              throwable -> {
                // 에러 발생 시에도 최소 대기 시간 보장
                long endTime = System.currentTimeMillis();
                long elapsedTime = endTime - startTime;
                // Errors wait until a full second has passed before the page is told through
                // handleLoadError.
                long remainingTime = LARGE_LOADING_DELAY - elapsedTime; // 에러는 항상 큰 지연 적용
                long delayTime = (remainingTime > 0) ? remainingTime : 0;

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    System.err.println("Error in loadMoreNotes: " + throwable.getMessage());
                    isLoadingMore = false;
                    noteListWebVw.loadUrl(String.format("javascript:handleLoadError(%d)", kno));
                  }
                }, delayTime);
              }
          );
    }

    /**
     * Entry point for page messages: JSON naming the action in func, or in mode when func is
     * empty. Parsing runs on the bridge thread and the action on the UI thread; malformed JSON is
     * only logged.
     */
    @JavascriptInterface public void postMessage(String sJoin)
    {
      Log.v("param", (sJoin == null) ? "null" : sJoin);

      try
      {
        JSONObject joParam = new JSONObject(sJoin);

        String kind = joParam.optString("func");

        if(!bNotNil(kind)) kind = joParam.optString("mode");

        final String fkind = kind;
        runOnUiThread(() -> {
          switch (fkind) {
            case "OpenMntHash": // 한 함수로 만들어야 한다

              setWithHash(joParam.optString("hash"));
              load_GroupList();
              break;

            case "click_memo_more":
              actClick_memoMore(joParam.optString("mnt_no"), true);

              break;

            case "OpenLink":
              String link = joParam.optString("link");
              if (!link.isEmpty())
                doShow_PhraseLink(link, CC.get_sFB(), ModalNoteList.this);

              break;

            // First message after the template loads: apply the font size, then build the group
            // list.
            case "loaded_ThisPage":
              change_font_size();
              reload_GroupList();
              break;

            // Opens a group after the list is built: the saved key's group, or group 0 when the
            // key is no longer listed. With no key, a search opens nothing here, and a normal list
            // opens group 0 only for sort 0 or 1.
            case "loaded_ThisGroup":
              _currentKno = 0;
              _currentOffset = 0; // 오프셋 리셋
              _noMoreNotes = false; // 플래그 리셋
              isLoadingMore = true; // 초기 로딩 시작 플래그 설정
              Log.d("NativeState", "자동 그룹 열림. 상태 리셋: kno=" + _currentKno);
              if (_sThisKey != null && !_sThisKey.isEmpty()) {
                int openKno = 0;
                int foundKno = knoOfKey(_sThisKey);
                if (foundKno == -1) {
                  _sThisKey = ""; // 키를 찾을 수 없는 경우 빈 문자열로 리셋하고 첫 그룹을 연다
                } else {
                  openKno = foundKno; // 정상적으로 키를 찾은 경우
                }
                _currentKno = openKno;
                Log.d("NativeState", "키로 그룹 열림. 상태 리셋: kno=" + _currentKno);
                if (_sThisKeyword != null && !_sThisKeyword.isEmpty()) {
                  load_NoteList_withKeyword(openKno);
                } else {
                  load_NoteList(openKno);
                }
              } else if (_sThisKeyword != null && !_sThisKeyword.isEmpty()) {
                // 키워드만 있는 경우
              } else if (_iThisSort == 0 || _iThisSort == 1) { // '등록순' 또는 '수정순'일 경우
                load_NoteList(0);
              } else {
                // 그 외 정렬은 자동으로 열지 않음
              }
              break;

            // 그룹 열릴 때 상태 리셋 (최초 로드 전)
            case "load_ThisGroupNotes":
              // optInt gives 0 when kno is missing. Paging state is reset for the new group before
              // its first fetch, and isLoadingMore holds off scrolling until that fetch completes.
              int kno = joParam.optInt("kno");
              _currentKno = kno;
              _currentOffset = 0; // 오프셋 리셋
              _noMoreNotes = false; // 플래그 리셋
              isLoadingMore = true; // 초기 로딩 시작 플래그 설정
              Log.d("NativeState", "그룹 열림. 상태 리셋: kno=" + _currentKno);

              if(_sThisKeyword != null && !_sThisKeyword.isEmpty()) load_NoteList_withKeyword(kno);
              else                                                  load_NoteList(kno);
              break;

            // Remembers the note the page reports as being read.
            case "read_memo":
              sTempMntNo = joParam.optString("mnt_no");
              break;
          }
        });
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

    }


    /**
     * A hashtag tap sets the hashtag filters and rebuilds the normal list on the UI thread.
     */
    @JavascriptInterface
    public void handleHashClick(String hashValue) {
      Log.d("NoteListBridge", "Hash clicked: " + hashValue);

      runOnUiThread(() -> {
        setWithHash(hashValue);
        load_GroupList();
      });
    }


    /**
     * A link tap opens the linked verses through doShow_PhraseLink; empty values are ignored.
     */
    @JavascriptInterface
    public void handleLinkClick(String linkValue) {
      Log.d("NoteListBridge", "Link clicked: " + linkValue);

      runOnUiThread(() -> {
        if (!linkValue.isEmpty())
          doShow_PhraseLink(linkValue, CC.get_sFB(), ModalNoteList.this);
      });
    }

    /**
     * Reads a note's full memo on the calling bridge thread, converts hashtags and links to HTML
     * and sends it with s_idx to act_click_memo_more_load on the UI thread, where WebView calls
     * must run. An unknown note sends nothing.
     */
    @JavascriptInterface
    public void AN_click_memo_more_load(final String s_idx, final String mnt_no) {
      // 메모를 조회한 뒤 메인 스레드에서 JS 호출
      Cursor cursor = get_dictMnt_sMntNo(mnt_no);
      if (cursor != null) {
        // 데이터 추출
        String innHtmlMntMemo = cursor.getString(cursor.getColumnIndex("mnt_memo"));
        cursor.close();

        // HTML 처리
        innHtmlMntMemo = getMemoHtml_HashAndLink_forMntApp(innHtmlMntMemo);
        innHtmlMntMemo = escape_hella_str(innHtmlMntMemo);

        // JS 호출
        String finalMemo = innHtmlMntMemo;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            noteListWebVw.loadUrl(String.format(
                "javascript:act_click_memo_more_load( '%s', decodeURIComponent(escape(atob('%s'))) )",
                s_idx, getJsSafeStr(finalMemo)));
          }
        });

      }
    }
  }

  // 스크롤 이벤트 처리
  @Override
  public void onScroll(int l, int t, int oldl, int oldt) {
    // Scroll position and content height are both multiplied by the WebView scale before being
    // compared with the view height.
    float scale = noteListWebVw.getScale();
    float currentScrollY = t * scale;
    float contentHeight = noteListWebVw.getContentHeight() * scale;
    float webViewHeight = noteListWebVw.getHeight();

    // 뷰 높이의 1.5배 이내로 바닥에 가까워지면 추가 로드
    final float TRIGGER_MULTIPLIER = 1.5f;
    // Loading starts once the bottom is within 1.5 view heights: a 1000 px view over 5000 px
    // content triggers at 2500, since 2500 + 1000 + 1500 = 5000.
    final float triggerThreshold = webViewHeight * TRIGGER_MULTIPLIER;
    Log.d("NativeScroll", String.format(
        "onScroll CALLED. Y: %.1f, ContentH: %.1f, ViewH: %.1f",
        currentScrollY, contentHeight, webViewHeight
    ));

    // 로드 조건 검사
    if (isLoadingMore || _currentKno == -1 || _noMoreNotes) {
      // Nothing loads while a fetch runs, no group is open, or the open group is complete.
      if (isLoadingMore) Log.d("NativeScroll", "Returned: isLoadingMore");
      if (_currentKno == -1) Log.d("NativeScroll", "Returned: _currentKno is -1");
      if (_noMoreNotes) Log.d("NativeScroll", "Returned: _noMoreNotes");
      return;
    }

    // 콘텐츠가 뷰보다 길고, 스크롤 위치가 임계값 근처일 때만 로드 요청
    if (contentHeight > webViewHeight && (currentScrollY + webViewHeight + triggerThreshold >= contentHeight)) {
      Log.d("NativeScroll", "!!! 스크롤 바닥 감지 (CustomWebView) !!! 추가 로드 요청: kno=" + _currentKno + ", offset=" + _currentOffset);
      // Set before the request so later scroll events return early; loadMoreNotes clears it on a
      // stale offset, on success and on error.
      isLoadingMore = true; // 로딩 시작 플래그 설정

      final int kno = _currentKno;
      final int offset = _currentOffset;

      noteListWebVw.loadUrl(String.format("javascript:showLoadingIndicator(%d)", kno)); // 로딩 표시 JS 호출
      // A new bridge object works here because it holds only a context; the fetch runs straight
      // from native code, not through the page.
      new JavascriptInterfaceGPBIBLE(ModalNoteList.this).loadMoreNotes(kno, offset); // 데이터 로드 JS 인터페이스 메서드 호출
    }
  }
}
