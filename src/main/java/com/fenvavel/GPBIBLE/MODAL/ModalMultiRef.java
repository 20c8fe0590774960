/*
 * Shows one Bible verse at a time side by side in every installed version, paging through the
 * verses of one chapter, and copies verse text to the clipboard. onCreate builds the ordered
 * version list and loads every verse of the chapter into _arrayMultiTrPhrases once. After that,
 * the buttons, swipes and dialogs only change _iCurrentPage and call listViewData_setting, which
 * rebuilds the rows from the cached data. The shared CC helpers and databases must be set before
 * any CC call, so onCreate and onResume set them first. A local broadcast can close the screen
 * from outside.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity for the multi-version view; _iCurrentPage doubles as the verse number shown, so page N
 * is verse N of the chapter.
 */
public class ModalMultiRef extends BaseActivity {

    ListView listview_multi;
    ArrayList<Model_bibleMultiJeol> list_items_multi;
    ListAdapterBibleMultiJeol list_adapter_multi;
    GestureDetector mGestureDetector;
    View.OnTouchListener mGestureListener;

    /**
     * Key present means the version is installed; the Boolean value is checked only by
     * actClick_CopyAllBtn, which copies just the versions mapped to true.
     */
    HashMap<String, Boolean> _dicUsableVerIds = new HashMap<String, Boolean>(); // 사용 가능한 복수개의 역본 ID
    /**
     * Ordered version codes; row position N in the list is always _arrUsableVerIds.get(N), which
     * the item click handler relies on.
     */
    ArrayList<String>_arrUsableVerIds = new ArrayList<String>();// 선택된 vers
    HashMap<String, String> dictVersionNames = new HashMap<String, String>();// 성경역본명칭들
    /**
     * One element per verse, each a HashMap holding "unit_jeol" (the verse number) and "phrases"
     * (a map from "phrase_<versionCode>" to text).
     */
    ArrayList<Object> _arrayMultiTrPhrases = new ArrayList<Object>();// 다중역본 구절들

    /**
     * Book index, chapter and the requested start/end verse range passed in by the caller; all
     * default to 0 if the extra is missing.
     */
    int _iThisBindx, _iThisBjang, _iThisBjeolS, _iThisBjeolE;


    int nowJeol;
    /**
     * 1-based verse number, so the matching array index is _iCurrentPage - 1.
     */
    int _iCurrentPage = 1;// 현재 페이지번호
    int iSelectedJeol;
    String sSelectedVer;
    int font_size;
    AppColorClass appColorClass = null;

    TextView thisJangLb;
    Button nextJangBt, prevJangBt;

    /**
     * Number of verses in the chapter, used as the upper bound for paging.
     */
    int _iTotalPageSu = 0;
    String sSelectedBibles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_multi_tr);

        // Shared preferences and database helpers live in static CC fields; they are created here
        // if absent so the CC lookups below do not run against null helpers.
        if (CC.config_setting == null) CC.config_setting = this.getSharedPreferences("config_setting", Activity.MODE_PRIVATE);
        CC.bibleDBHelperSetting(this);
        if (CC.dbHelper_MyBIBLE == null) CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        if (CC.dbHelper_GPBRT_13 == null) CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);

        if (appColorClass == null) appColorClass = new AppColorClass();
        // 상태바 색상변경
        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-26));
        // Sets the color both on the window and through BaseActivity's own setter; initColor
        // repeats this later.
        this.setStatusBarColor(appColorClass.getColorOfTarget(-26));

        sSelectedBibles = getIntent().getStringExtra("sSelectedBibles");
        _iThisBindx = getIntent().getIntExtra("iBindx", 0);
        _iThisBjang = getIntent().getIntExtra("iBjang", 0);
        _iThisBjeolS = getIntent().getIntExtra("iBjeolS", 0);
        _iThisBjeolE = getIntent().getIntExtra("iBjeolE", 0);
        thisJangLb = findViewById(R.id.thisJangLb);

        prevJangBt = (Button)findViewById(R.id.prevJangBt);
        nextJangBt = (Button)findViewById(R.id.nextJangBt);

        // Only versions both listed in CC._arrVerCodes and present as keys in the
        // installed-version map are kept, in _arrVerCodes order. For example, codes [A, B, C] with
        // only A and C installed give [A, C].
        _dicUsableVerIds = CC.get_dicUsableVerIds_fromInstalledVers();
        Log.e("_dicUsableVerIds", _dicUsableVerIds.toString());
        ArrayList<String> tArr = new ArrayList<>();
        for (String sVerId : CC._arrVerCodes) {
            Log.e("sVerId",sVerId);
            if (_dicUsableVerIds.get(sVerId) != null) tArr.add(sVerId);
        }
        Log.e("tArr",tArr.toString());

        _arrUsableVerIds = tArr;
        dictVersionNames = CC._dicBibleVers;

        // The verse count is looked up through a combined code built from book and chapter.
        _iTotalPageSu = CC.get_iJeolSu(CC.get_iUcode_iBindx_iBjang(_iThisBindx, _iThisBjang));

        // Loads verses 1 through the last verse of the chapter, not only the requested range, so
        // paging outside the range needs no further loading.
        _arrayMultiTrPhrases = CC.getArrayMultiTr(_arrUsableVerIds, _iThisBindx, _iThisBjang, 1, _iTotalPageSu);

        // Opens on the first requested verse; with the default start of 0 the array index becomes
        // -1 and listViewData_setting returns without filling the list.
        _iCurrentPage = _iThisBjeolS;


        listview_multi = (ListView) findViewById(R.id.listview_multi);
        list_items_multi = new ArrayList<Model_bibleMultiJeol>();
        list_adapter_multi  = new ListAdapterBibleMultiJeol(this, R.layout.list_item_multi_tr, list_items_multi);
        listview_multi.setAdapter(list_adapter_multi);
        listview_multi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Rows carry no version code lookup of their own; the version comes from the same
            // position in _arrUsableVerIds, and the verse number from the row.
            public void onItemClick(AdapterView arg0, View v, int position, long arg3) {
                int iSelVerSeq = list_items_multi.get(position).get_jeol();
                String sSelVerCode = _arrUsableVerIds.get(position);
                String sSelVerNm = dictVersionNames.get(sSelVerCode);
                sSelectedVer = sSelVerCode;
                iSelectedJeol = iSelVerSeq;

                // Versions that are installed but not usable for copying get a toast and no
                // dialog.
                if (!CC.is_usable_version(sSelectedVer)) {
                    CC.toastCenter(ModalMultiRef.this, "구입한 또는 무료 역본에 한하여\n복사할 수 있습니다.");
                    return;
                }

                confirm_bible_copy(iSelectedJeol, sSelVerNm);
            }
        });

        this.listViewData_setting();

        // Gesture detection
        mGestureDetector = new GestureDetector(new SwipeGestureDetector());
        mGestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        };
        listview_multi.setOnTouchListener(mGestureListener);

        font_size = CC.DFTInt("setted font-size", 20);
        // The two buttons are labeled with the start and end verse numbers of the requested range.
        prevJangBt.setText("" + _iThisBjeolS);
        nextJangBt.setText("" + _iThisBjeolE);

        this.enableOrientationLayoutAdjustment();
        this.initColor();



        // Listens for in-app broadcasts with this action; the receiver is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
    }
  /**
   * Applies theme colors to the status bar, the translucent backdrop view and the header bar using
   * AppColorClass target codes.
   */
  private void initColor() {

    // 상태바, 배경, 헤더 색상변경
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(appColorClass.getColorOfTarget(-26));
      this.setStatusBarColor(appColorClass.getColorOfTarget(-26));

      TextView black_alpha_background = (TextView)findViewById(R.id.black_alpha_background);
      black_alpha_background.setBackgroundColor(appColorClass.getAlphaOfBackground());

      RelativeLayout _headVw = (RelativeLayout) findViewById(R.id._headVw);
      _headVw.setBackgroundColor(appColorClass.getColorOfTarget(-2));
  }

    /**
     * Asks what to copy. With a range, offers three choices: the clicked verse, the whole range,
     * or cancel; with a single verse, a confirm dialog with copy and cancel buttons.
     */
    public void confirm_bible_copy(int iSelVerSeq, String sSelVerNm) {
        // 전 절 복사 선택 여부 확인
        if (_iThisBjeolS != _iThisBjeolE) {

            // The third entry is "cancel"; choosing it falls through the switch and only closes
            // the dialog.
            final CharSequence[] choi_list = {String.format("%d절만 복사", iSelVerSeq), String.format("%d~%d절 모두 복사", _iThisBjeolS, _iThisBjeolE), "취소"};
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ModalMultiRef.this, R.style.AlertDialogTheme));
            builder.setTitle(String.format("복사할 절 구간 선택(%s)", sSelVerNm));
            builder.setSingleChoiceItems(choi_list, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            copyPrase(true);
                            break;
                        case 1:
                            copyPrase(false);
                            break;

                    }
                    // Cancel runs after the copy, so the list dialog always closes on any
                    // selection.
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }

        // 단일절만 선택하였을 때의 복사
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper( ModalMultiRef.this, R.style.AlertDialogTheme));
            builder.setTitle(String.format("선택(%s)", sSelVerNm));
            builder.setMessage(String.format("복사하시겠습니까?"));

            builder.setPositiveButton(String.format("%d절 복사", iSelVerSeq), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    copyPrase(true);
                }
            });

            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    /**
     * Copies text for the version stored in sSelectedVer. true copies only iSelectedJeol; false
     * copies the full requested range, e.g. verses 3 through 5 when the range is 3..5.
     */
    public void copyPrase(boolean isClick_one) {

        String phrases;

        if (isClick_one) {
            phrases = CC.getPhrase_forCopyShare(sSelectedVer, _iThisBindx, _iThisBjang, iSelectedJeol, iSelectedJeol);
        }
        else
            phrases = CC.getPhrase_forCopyShare(sSelectedVer, _iThisBindx, _iThisBjang, _iThisBjeolS, _iThisBjeolE);

        ClipboardManager clip = (ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Bible Verses",phrases);
        // Replaces the current clipboard content with a plain-text clip.
        clip.setPrimaryClip(clipData);

        CC.toastCenter(getApplicationContext(), "클립보드에 복사되었습니다.");
    }

    /**
     * Rebuilds the rows for _iCurrentPage from the cached array and refreshes the labels and
     * adapter; call it after every change to _iCurrentPage.
     */
    public void listViewData_setting() {

        HashMap<String, Object> obj = new HashMap<String, Object>();

        // 멀티역본 구절을 구합니다.
        try {
            // An out-of-range page such as 0 throws here; the method then returns early and leaves
            // the current rows and labels as they were.
            obj = (HashMap<String, Object>) _arrayMultiTrPhrases.get(_iCurrentPage - 1);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The displayed verse number comes from the cached entry, not from _iCurrentPage, and it
        // feeds both the rows and the header label.
        nowJeol = (int) obj.get("unit_jeol");
        HashMap<String, String> phrases = new HashMap<String, String>();
        phrases = (HashMap<String, String>) obj.get("phrases");

        // 역본별절을 반복문을 수행하며 목록을 구성합니다.
        list_items_multi.clear();// 현재 목록을 클리어합니다.
        // One row per usable version in list order; a version with no text under "phrase_<id>"
        // gets a null phrase.
        for (String sVerId : _arrUsableVerIds) {
            Model_bibleMultiJeol jeol = new Model_bibleMultiJeol(dictVersionNames.get(sVerId), nowJeol, phrases.get(String.format("phrase_%s", sVerId)), sVerId);
            list_items_multi.add(jeol);
        } // end of for

        this.displayLabel();

        // The adapter shares list_items_multi, so notifying it is enough to redraw with the new
        // rows.
        list_adapter_multi.notifyDataSetChanged();
    }

    /**
     * Enables the previous button only above verse 1 and the next button only below the last
     * verse, coloring the arrow labels blue when active and light gray otherwise.
     */
    public void displayLabel() {

        prevJangBt.setEnabled(_iCurrentPage > 1);
        TextView btn_prev_mult = (TextView) findViewById(R.id.btn_prev_mult);
        btn_prev_mult.setTextColor(_iCurrentPage > 1 ? Color.parseColor("#0970F6") : Color.LTGRAY);

        nextJangBt.setEnabled(_iCurrentPage < _iTotalPageSu);
        TextView btn_next_mult = (TextView) findViewById(R.id.btn_next_mult);
        btn_next_mult.setTextColor(_iCurrentPage < _iTotalPageSu ? Color.parseColor("#0970F6") : Color.LTGRAY);

        // Book index 19 is labeled with "편" instead of "장" after the chapter number.
        String sakJeong = (_iThisBindx == 19) ? "편" : "장";
        thisJangLb.setText(String.format("%s %d%s %d절", CC._arrBname[_iThisBindx], _iThisBjang, sakJeong, nowJeol));
    }

    /**
     * Re-creates the shared CC helpers if they were cleared while the screen was in the
     * background, before the base class resumes.
     */
    protected void onResume() {
        if (CC.config_setting == null) CC.config_setting = this.getSharedPreferences("config_setting", Activity.MODE_PRIVATE);
        CC.bibleDBHelperSetting(this);
        if (CC.dbHelper_MyBIBLE == null) CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        if (CC.dbHelper_GPBRT_13 == null) CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);

        super.onResume();
    }

    // button onclick
    public void actClick_FirstJeolBtn(View view) {

        // Jumps to the first verse of the requested range and fades the list in from 20% opacity
        // over 300 ms.
        _iCurrentPage = _iThisBjeolS;
        listViewData_setting();

        // Fade in
        AlphaAnimation fadeIn = new AlphaAnimation(0.2f, 1.0f);
        fadeIn.setDuration(300); // 0.3초동안 애니메이션 실행.
        listview_multi.startAnimation(fadeIn);
    }

    // button onclick
    public void actClick_LastJeolBtn(View view) {

        // Jumps to the last verse of the requested range with the same fade.
        _iCurrentPage = _iThisBjeolE;
        listViewData_setting();

        // Fade in
        AlphaAnimation fadeIn = new AlphaAnimation(0.2f, 1.0f);
        fadeIn.setDuration(300); // 0.3초동안 애니메이션 실행.
        listview_multi.startAnimation(fadeIn);
    }

    /**
     * Steps back one verse, stopping at verse 1; swipes call this with a null view.
     */
    public void actClick_PrevJeolBtn(View view) {
        if (_iCurrentPage > 1) {
            _iCurrentPage--;
            listViewData_setting();

            // Fade in
            AlphaAnimation fadeIn = new AlphaAnimation(0.2f, 1.0f);
            fadeIn.setDuration(300); // 0.3초동안 애니메이션 실행.
            listview_multi.startAnimation(fadeIn);
        }
    }

    // button onclick
    public void actClick_NextJeolBtn(View view) {

        // Steps forward one verse, stopping at the chapter's last verse.
        if (_iCurrentPage < _iTotalPageSu) {
            _iCurrentPage++;
            listViewData_setting();

            // Fade in
            AlphaAnimation fadeIn = new AlphaAnimation(0.2f, 1.0f);
            fadeIn.setDuration(300); // 0.3초동안 애니메이션 실행.
            listview_multi.startAnimation(fadeIn);
        }
    }

    /**
     * After a 100 ms delay, returns RESULT_OK with an empty intent to the caller and closes the
     * screen.
     */
    public void goPlusBible(View view) {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                closeThisActivity(null);
            }
        }, 100);
    }


    @Override
    public void onBackPressed() {
        closeThisActivity(null);
    }

    /**
     * Finishes the activity and replaces the exit animation with a scale-down; the call must
     * follow finish to take effect for this transition.
     */
    public void closeThisActivity(View view) {
        finish();
        this.overridePendingTransition(0, R.anim.bible_scale_down);
    }

    /**
     * For LANDSCAPE mode
     */
    private void set_LANDSCAPE_mode(int iWidth) {
        // Goes full screen and widens the outer layout to the given width plus 300 pixels.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)((RelativeLayout)findViewById(R.id.layout_outer)).getLayoutParams();
        param.width = iWidth + 300;
        ((RelativeLayout)findViewById(R.id.layout_outer)).setLayoutParams(param);
    }

    /**
     * Converts dp to pixels with the display density, e.g. 10 dp at density 2.0 gives 20 px,
     * truncated toward zero.
     */
    private int getPX(int dp)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics ( displayMetrics);
        return (int)( dp * displayMetrics.density );
    }

    /**
     * Converts pixels to dp by dividing by densityDpi/160, e.g. 100 px at 320 dpi gives 100 / 2.0
     * = 50 dp.
     */
    private int getDP(int pixels)
    {
        float screenDensity = getResources().getDisplayMetrics().densityDpi/160f;
        return (int) (pixels / screenDensity);
    }


    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Reloads the cached verses for the requested range only, tells the user a retry will happen,
     * and rebuilds the list one second after the alert is confirmed.
     */
    private void reset_array_and_reload() {
        _arrayMultiTrPhrases = CC.getArrayMultiTr(_arrUsableVerIds, _iThisBindx, _iThisBjang, _iThisBjeolS, _iThisBjeolE);
        CC.callAlertDialog(this,
                "알림",
                "성경본문을 불러오는 과정에서 오류가 발생하여 다시 시도하겠습니다.",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listViewData_setting();
                            }
                        }, 1000);
                    }
                });
    }

    /**
     * Copies the current verse from every version whose map value is true, each turned into linked
     * text, separated by blank lines; if none qualify, an empty string is still copied and the
     * toast still shows.
     */
    public void actClick_CopyAllBtn(View view) {
        StringBuilder sb = new StringBuilder();

        // 현재 _iCurrentPage는 1~페이지수 까지인데 ArrayList는 0부터이므로 -1
        int pageIndex = _iCurrentPage-1;
        if (pageIndex < 0 || pageIndex >= _arrayMultiTrPhrases.size()) {
            // 범위 벗어남 방지
            return;
        }

        // 해당 페이지의 phrases(Map<String,String>) 가져오기
        HashMap<String, String> phrases = (HashMap<String, String>)
                ((HashMap<String, Object>)_arrayMultiTrPhrases.get(pageIndex)).get("phrases");

        // _arrUsableVerIds 에 있는 버전코드 순회
        for (String verCode : _arrUsableVerIds) {
            // _dicUsableVerIds에서 사용 가능 여부 체크
            Boolean isPurchased = _dicUsableVerIds.get(verCode);
            // A missing key or a false value both exclude the version.
            if (isPurchased == null || !isPurchased) {
                continue; // 사용 불가면 제외
            }

            // 사용 가능한 역본이면 phrase가 있는지 확인
            String phrase = phrases.get("phrase_" + verCode);
            if (phrase == null) {
                continue; // 해당 구절이 없다면 skip
            }

            int jang    = _iThisBjang;  // 현재 보고 있는 장
            // The verse number is _iCurrentPage, used as both start and end, so each version
            // contributes exactly one verse.
            int jeolS   = _iCurrentPage; // 현재 구절
            int jeolE   = _iCurrentPage; //

            // addBibleLinkAtPhrases(...) 에서 링크로 변환
            String link = CC.addBibleLinkAtPhrases(
                    phrase,
                    _iThisBindx,
                    jang,
                    jeolS,
                    jeolE,
                    verCode
            );

            // 줄바꿈 처리 (역본별로)
            if (sb.length() > 0) sb.append("\n\n");

            // Versions appear in _arrUsableVerIds order, matching the on-screen rows.
            sb.append(link);
        }

        // 클립보드 복사
        ClipData clip = ClipData.newPlainText("Bible Verses", sb.toString());
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(clip);

        // 토스트 안내
        CC.toastCenter(this, "클립보드에 복사되었습니다.");
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // LocalBroadcastReceiver
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Closes this screen when another part of the app broadcasts this message.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);

            // Any other message is only logged.
            if (message.equals("gotoPage_fromOverHistoryCtrl")) {
                finish();
            }
        }
    };
    /////////////////////////////////////////////////////////////////////////////////////

    // Custom ArrayAdapter Class for a ListView
    private class ListAdapterBibleMultiJeol extends ArrayAdapter<Model_bibleMultiJeol> {

        /**
         * Holds the same list object the activity fills, so the activity's changes are seen here
         * without copying.
         */
        private ArrayList<Model_bibleMultiJeol> items;

        public ListAdapterBibleMultiJeol(Context context, int textViewResourceId,
                                         ArrayList<Model_bibleMultiJeol> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        /**
         * Fills a row with version name, verse number and text; recycled views are reused, so
         * every color is set explicitly on each call to avoid stale colors.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the row layout's own layout parameters from its
                // root are not applied.
                v = vi.inflate(R.layout.list_item_multi_tr, null);
            }

            Model_bibleMultiJeol jeol = items.get(position);
            if (jeol != null) {
                TextView txtBibleVerName = (TextView) v.findViewById(R.id.txtBibleVerName);
                TextView txtJeol = (TextView) v.findViewById(R.id.txtJeol);
                TextView txtBiblePhrase = (TextView) v.findViewById(R.id.txtBiblePhrase);

                // 성경역본명칭 입력
                if (txtBibleVerName != null) txtBibleVerName.setText(jeol.get_bibleVer());

                // 절수 입력
                if (txtJeol != null) {
                    txtJeol.setText("" + jeol.get_jeol());

                    // 해당구절의 역본들인 경우 약간 붉게,
                    // 멀티역본 선택구절 이외 즉 추가로 역본선택한 구절들인 경우 약간 회색으로
                    int clr = (_iCurrentPage >= _iThisBjeolS && _iCurrentPage <= _iThisBjeolE) ? Color.rgb(223, 153, 135) : Color.parseColor("#cccccc");
                    txtJeol.setTextColor(clr);
                }

                // 성경구절 입력
                if (txtBiblePhrase != null) {
                    // Phrase text is 3 sp smaller than the saved font size, e.g. 20 gives 17.
                    txtBiblePhrase.setTextSize(font_size - 3);
                    txtBiblePhrase.setText(CC.flattenHtags(jeol.get_phrase()));
                }

                // 사용 불가 역본은 흐리게
                 if (!CC.is_usable_version(jeol.get_versionCode())) {
                    txtBiblePhrase.setTextColor(Color.parseColor("#D3D3D3"));
                } else {
                    txtBiblePhrase.setTextColor(Color.parseColor("#555555"));
                }

            }
            return v;
        }
    }

    // Bible Multi-Version Verse(Model)
    class Model_bibleMultiJeol {
        private int jeol;
        private String bibleVer;
        private String phrase;
        private String versionCode;
        public Model_bibleMultiJeol(String _bibleVer, int _jeol, String _phrase, String _versionCode ) {
            this.bibleVer = _bibleVer;
            this.jeol = _jeol;
            this.phrase = _phrase;
            this.versionCode = _versionCode;
        }

        // Getter Methods
        public String get_bibleVer() {
            return bibleVer;
        }

        public int get_jeol() {
            return jeol;
        }

        public String get_phrase() {
            return phrase;
        }

        public String get_versionCode() {
            return versionCode;
        }
    }

    /**
     * Turns horizontal flings on the list into verse paging: a leftward fling goes to the next
     * verse, a rightward one to the previous verse.
     */
    private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 200;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Flings drifting more than 200 px vertically are treated as scrolling and
                // ignored.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;

                // Both directions need more than 120 px of horizontal travel and more than 200
                // px/s horizontal speed.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Middle Bible-Text
                    actClick_NextJeolBtn(null);
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Middle Bible-Text
                    actClick_PrevJeolBtn(null);
                }

            } catch (Exception e) {
                // nothing
            }
            // Always returns false, so the touch listener does not consume the event and the list
            // keeps its normal scroll and click handling; any exception is swallowed so a fling
            // never crashes the screen.
            return false;
        }
    }
}
