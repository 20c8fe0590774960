/*
 * Shows a reading-plan screen for the 66 books, with one row per book whose chapter buttons show
 * how many times each chapter was read in the current read table, plus a collapsible progress
 * panel. Everything is keyed by the short abbreviations in arr_bible_key: the constructor maps
 * each one to a display name, a chapter count and a code used to build view ids such as
 * chkBtn_gen_1, LEFT_layout_gen and L_layout_gen. Startup inflates the layout through an
 * AsyncTask, then binds the row listeners, repaints the buttons on an io thread and fills the
 * panel from the read_tables row of the current table. The database helpers and preferences shared
 * through CC fields are created here whenever they are still null. Local broadcasts either repaint
 * the buttons or close the screen, and child screens report back through onActivityResult with
 * request codes 1, 10 and 50.
 */
package com.fenvavel.GPBIBLE.GPBRT;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.fenvavel.GPBIBLE.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class List extends BaseActivity {
    /**
     * Abbreviation of the most recently recorded book, taken from CC.getDictLastRecordCode in
     * widget_update; it is the scroll target after Update returns and when the message button is
     * tapped.
     */
    String lastCode;

    /**
     * Fills the three lookup maps, all keyed by the abbreviations in arr_bible_key. Field
     * initializers run before this body regardless of where the fields sit in the file, so the
     * maps already exist here. Every key of arr_bible_key gets an entry in each map, and other
     * methods rely on that when they build view ids or parse chapter counts.
     */
    public List() {
        // 약어 -> 성경 이름
        bible_info_name.put("창", "창세기");
        bible_info_name.put("출", "출애굽기");
        bible_info_name.put("레", "레위기");
        bible_info_name.put("민", "민수기");
        bible_info_name.put("신", "신명기");
        bible_info_name.put("수", "여호수아");
        bible_info_name.put("삿", "사사기");
        bible_info_name.put("룻", "룻기");
        bible_info_name.put("삼상", "사무엘상");
        bible_info_name.put("삼하", "사무엘하");
        bible_info_name.put("왕상", "열왕기상");
        bible_info_name.put("왕하", "열왕기하");
        bible_info_name.put("대상", "역대상");
        bible_info_name.put("대하", "역대하");
        bible_info_name.put("스", "에스라");
        bible_info_name.put("느", "느헤미야");
        bible_info_name.put("에", "에스더");
        bible_info_name.put("욥", "욥기");
        bible_info_name.put("시", "시편");
        bible_info_name.put("잠", "잠언");
        bible_info_name.put("전", "전도서");
        bible_info_name.put("아", "아가");
        bible_info_name.put("사", "이사야");
        bible_info_name.put("렘", "예레미야");
        bible_info_name.put("애", "예레미야애가");
        bible_info_name.put("겔", "에스겔");
        bible_info_name.put("단", "다니엘");
        bible_info_name.put("호", "호세아");
        bible_info_name.put("욜", "요엘");
        bible_info_name.put("암", "아모스");
        bible_info_name.put("옵", "오바댜");
        bible_info_name.put("욘", "요나");
        bible_info_name.put("미", "미가");
        bible_info_name.put("나", "나훔");
        bible_info_name.put("합", "하박국");
        bible_info_name.put("습", "스바냐");
        bible_info_name.put("학", "학개");
        bible_info_name.put("슥", "스가랴");
        bible_info_name.put("말", "말라기");
        bible_info_name.put("마", "마태복음");
        bible_info_name.put("막", "마가복음");
        bible_info_name.put("눅", "누가복음");
        bible_info_name.put("요", "요한복음");
        bible_info_name.put("행", "사도행전");
        bible_info_name.put("롬", "로마서");
        bible_info_name.put("고전", "고린도전서");
        bible_info_name.put("고후", "고린도후서");
        bible_info_name.put("갈", "갈라디아서");
        bible_info_name.put("엡", "에베소서");
        bible_info_name.put("빌", "빌립보서");
        bible_info_name.put("골", "골로새서");
        bible_info_name.put("살전", "데살로니가전서");
        bible_info_name.put("살후", "데살로니가후서");
        bible_info_name.put("딤전", "디모데전서");
        bible_info_name.put("딤후", "디모데후서");
        bible_info_name.put("딛", "디도서");
        bible_info_name.put("몬", "빌레몬서");
        bible_info_name.put("히", "히브리서");
        bible_info_name.put("약", "야고보서");
        bible_info_name.put("벧전", "베드로전서");
        bible_info_name.put("벧후", "베드로후서");
        bible_info_name.put("요일", "요한1서");
        bible_info_name.put("요이", "요한2서");
        bible_info_name.put("요삼", "요한3서");
        bible_info_name.put("유", "유다서");
        bible_info_name.put("계", "요한계시록");

        // 약어 -> 장 수
        bible_info_su.put("창", "50");
        bible_info_su.put("출", "40");
        bible_info_su.put("레", "27");
        bible_info_su.put("민", "36");
        bible_info_su.put("신", "34");
        bible_info_su.put("수", "24");
        bible_info_su.put("삿", "21");
        bible_info_su.put("룻", "4");
        bible_info_su.put("삼상", "31");
        bible_info_su.put("삼하", "24");
        bible_info_su.put("왕상", "22");
        bible_info_su.put("왕하", "25");
        bible_info_su.put("대상", "29");
        bible_info_su.put("대하", "36");
        bible_info_su.put("스", "10");
        bible_info_su.put("느", "13");
        bible_info_su.put("에", "10");
        bible_info_su.put("욥", "42");
        bible_info_su.put("시", "150");
        bible_info_su.put("잠", "31");
        bible_info_su.put("전", "12");
        bible_info_su.put("아", "8");
        bible_info_su.put("사", "66");
        bible_info_su.put("렘", "52");
        bible_info_su.put("애", "5");
        bible_info_su.put("겔", "48");
        bible_info_su.put("단", "12");
        bible_info_su.put("호", "14");
        bible_info_su.put("욜", "3");
        bible_info_su.put("암", "9");
        bible_info_su.put("옵", "1");
        bible_info_su.put("욘", "4");
        bible_info_su.put("미", "7");
        bible_info_su.put("나", "3");
        bible_info_su.put("합", "3");
        bible_info_su.put("습", "3");
        bible_info_su.put("학", "2");
        bible_info_su.put("슥", "14");
        bible_info_su.put("말", "4");
        bible_info_su.put("마", "28");
        bible_info_su.put("막", "16");
        bible_info_su.put("눅", "24");
        bible_info_su.put("요", "21");
        bible_info_su.put("행", "28");
        bible_info_su.put("롬", "16");
        bible_info_su.put("고전", "16");
        bible_info_su.put("고후", "13");
        bible_info_su.put("갈", "6");
        bible_info_su.put("엡", "6");
        bible_info_su.put("빌", "4");
        bible_info_su.put("골", "4");
        bible_info_su.put("살전", "5");
        bible_info_su.put("살후", "3");
        bible_info_su.put("딤전", "6");
        bible_info_su.put("딤후", "4");
        bible_info_su.put("딛", "3");
        bible_info_su.put("몬", "1");
        bible_info_su.put("히", "13");
        bible_info_su.put("약", "5");
        bible_info_su.put("벧전", "5");
        bible_info_su.put("벧후", "3");
        bible_info_su.put("요일", "5");
        bible_info_su.put("요이", "1");
        bible_info_su.put("요삼", "1");
        bible_info_su.put("유", "1");
        bible_info_su.put("계", "22");

        // 약어 -> 위젯 id 에 쓰는 영문 코드
        bible_info_Ecode.put("창", "gen");
        bible_info_Ecode.put("출", "exo");
        bible_info_Ecode.put("레", "levi");
        bible_info_Ecode.put("민", "num");
        bible_info_Ecode.put("신", "deuter");
        bible_info_Ecode.put("수", "josh");
        bible_info_Ecode.put("삿", "judges");
        bible_info_Ecode.put("룻", "ruth");
        bible_info_Ecode.put("삼상", "1samuel");
        bible_info_Ecode.put("삼하", "2samuel");
        bible_info_Ecode.put("왕상", "1king");
        bible_info_Ecode.put("왕하", "2king");
        bible_info_Ecode.put("대상", "1chron");
        bible_info_Ecode.put("대하", "2chron");
        bible_info_Ecode.put("스", "ezra");
        bible_info_Ecode.put("느", "nehe");
        bible_info_Ecode.put("에", "est");
        bible_info_Ecode.put("욥", "job");
        bible_info_Ecode.put("시", "psalm");
        bible_info_Ecode.put("잠", "proverb");
        bible_info_Ecode.put("전", "ecc");
        bible_info_Ecode.put("아", "ss");
        bible_info_Ecode.put("사", "isa");
        bible_info_Ecode.put("렘", "jerem");
        bible_info_Ecode.put("애", "lamen");
        bible_info_Ecode.put("겔", "ezek");
        bible_info_Ecode.put("단", "dan");
        bible_info_Ecode.put("호", "hosea");
        bible_info_Ecode.put("욜", "joel");
        bible_info_Ecode.put("암", "amos");
        bible_info_Ecode.put("옵", "obad");
        bible_info_Ecode.put("욘", "jonah");
        bible_info_Ecode.put("미", "micah");
        bible_info_Ecode.put("나", "nahum");
        bible_info_Ecode.put("합", "habak");
        bible_info_Ecode.put("습", "zephan");
        bible_info_Ecode.put("학", "hagg");
        bible_info_Ecode.put("슥", "zecha");
        bible_info_Ecode.put("말", "malachi");
        bible_info_Ecode.put("마", "mattew");
        bible_info_Ecode.put("막", "mark");
        bible_info_Ecode.put("눅", "luke");
        bible_info_Ecode.put("요", "john");
        bible_info_Ecode.put("행", "acts");
        bible_info_Ecode.put("롬", "romans");
        bible_info_Ecode.put("고전", "1co");
        bible_info_Ecode.put("고후", "2co");
        bible_info_Ecode.put("갈", "gal");
        bible_info_Ecode.put("엡", "ephes");
        bible_info_Ecode.put("빌", "phili");
        bible_info_Ecode.put("골", "colo");
        bible_info_Ecode.put("살전", "1thes");
        bible_info_Ecode.put("살후", "2thes");
        bible_info_Ecode.put("딤전", "1thmoth");
        bible_info_Ecode.put("딤후", "2thmoth");
        bible_info_Ecode.put("딛", "titus");
        bible_info_Ecode.put("몬", "philemon");
        bible_info_Ecode.put("히", "hebrew");
        bible_info_Ecode.put("약", "james");
        bible_info_Ecode.put("벧전", "1peter");
        bible_info_Ecode.put("벧후", "2peter");
        bible_info_Ecode.put("요일", "1john");
        bible_info_Ecode.put("요이", "2john");
        bible_info_Ecode.put("요삼", "3john");
        bible_info_Ecode.put("유", "jude");
        bible_info_Ecode.put("계", "revelation");
    }

    /**
     * Returns the static array itself rather than a copy, so any change a caller makes to an entry
     * is seen by every instance and by the lookups below.
     */
    public String[] getArrayBibleKey() {
        return arr_bible_key;
    }

    /**
     * Returns the live map, so a caller that edits it changes the names this screen shows in its
     * toasts.
     */
    public HashMap<String, String> getArrayBibleName() {
        return bible_info_name;
    }

    public HashMap<String, String> getBibleInfoSu() {
        return bible_info_su;
    }

    public HashMap<String, String> getBibleInfoEcode() {
        return bible_info_Ecode;
    }

    private String selectedChapter = "";
    /**
     * A one-millisecond timer used only as a short deferral: go_setting starts it, and onFinish
     * opens the next screen on the main thread.
     */
    public CountDownTimer timer_setCofig = new CountDownTimer(1, 1) {
        @Override
        public void onTick(long arg0) {

        }

        @Override
        public void onFinish() {
            Log.v("pwd_flag", String.format("%b", pwd_flag));
            // pwd_flag comes from CC.DFTBis("toggle_config_flag") in onResume_action, so the
            // choice follows the last resume, not the moment of the tap.
            if (pwd_flag == true) {
                Intent intent;
                intent = new Intent(getApplicationContext(), Password.class);
                intent.putExtra("param_kindOfPassView", "SETUP_PASS");
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.hold);

            } else {
                Intent intent;
                intent = new Intent(List.this, SetConfig.class);
                // Request code 1 is accepted by onActivityResult but triggers no action when the
                // settings screen returns.
                startActivityForResult(intent, 1);
            }

        }
    };
    /**
     * Listens on "custom-event-gpbrtList" and repaints every chapter button when another screen
     * reports a change in the read data.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            // Other message values on this action are logged and ignored.
            if (message.equals("reload_gpbrtList")) {
                checkBtnSetting();
            }

        }
    };
    /**
     * Listens on "custom-event-name", the same action listenerBinding sends to, but reacts only to
     * "gotoPage_fromOverHistoryCtrl", which closes this screen.
     */
    private BroadcastReceiver mMessageReceiver222 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            if (message.equals("gotoPage_fromOverHistoryCtrl")) {
                closeThisActivity(null);
            }

        }
    };

    /**
     * These three maps are instance fields filled by the constructor, so each List instance
     * carries its own copy of the tables.
     */
    private HashMap<String, String> bible_info_name = new HashMap<String, String>();
    private HashMap<String, String> bible_info_su = new HashMap<String, String>();
    private HashMap<String, String> bible_info_Ecode = new HashMap<String, String>();
    /**
     * Number of the read table currently in use, as returned by CC.getNowReadTable; it filters the
     * read_unique query and the read_tables query and is passed to Update.
     */
    private String RDT_NO;
    /**
     * Set to true in onCreate and cleared at the end of the first onResume, so onResume can tell
     * the first resume apart from later ones.
     */
    boolean is_onCreate = false;

    /**
     * Holds 39 keys followed by 27 keys, 66 in all, in canonical order. An index plus one is the
     * book index handed to the CC index helpers, and the whole array is passed to
     * CC.isNewTestament.
     */
    public static String[] arr_bible_key = {
            // 구약
            "창", "출", "레", "민", "신", "수", "삿", "룻", "삼상", "삼하",
            "왕상", "왕하", "대상", "대하", "스", "느", "에", "욥", "시", "잠",
            "전", "아", "사", "렘", "애", "겔", "단", "호", "욜", "암",
            "옵", "욘", "미", "나", "합", "습", "학", "슥", "말",
            // 신약
            "마", "막", "눅", "요", "행", "롬", "고전", "고후", "갈", "엡",
            "빌", "골", "살전", "살후", "딤전", "딤후", "딛", "몬", "히", "약",
            "벧전", "벧후", "요일", "요이", "요삼", "유", "계",

    };

    private boolean flag_readTbl_changeOK;
    /**
     * Created on first use in onPostExecute and then reused for the status bar and background
     * colours.
     */
    AppColorClass appColorClass = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        is_onCreate = true;
        new AsyncTask<Void, Void, String>() {
            private ProgressDialog mDlg;

            @Override
            protected void onPreExecute() {
                // The dialog is built on a themed wrapper of this activity so that it uses the
                // alert dialog style.
                mDlg = new ProgressDialog(new ContextThemeWrapper(List.this, R.style.AlertDialogTheme));
                //mDlg에 ProgressDialog 생성, style 결정, context 설정

                mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDlg.setMessage("성경읽기표를 로딩하는 중입니다..");
                // The dialog cannot be cancelled by the user; it stays up until onPostExecute
                // dismisses it.
                mDlg.setCancelable(false);

                mDlg.show();


                Log.v("onPreExecute", "onPreExecute");
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // A short pause before the layout is posted, giving the spinner time to
                    // appear.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // setContentView has to run on the main thread. The runnable is posted before
                // doInBackground returns, so it is queued ahead of onPostExecute, and the views
                // exist by the time onPostExecute looks them up.
                runOnUiThread(() -> {
                    setContentView(R.layout.main_gpbrt);
                });
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                // flag_toggle starts true, so this first call fades the full progress panel in and
                // leaves the flag false.
                set_average();
                // After 8 seconds the panel is forced closed, whatever the user has done since.
                auto_close_average();
                RelativeLayout averageLayout = (RelativeLayout) findViewById(R.id.average_layout);
                try {

                    // Tapping the panel toggles it through set_average; the try only guards
                    // against a missing view.
                    averageLayout.setOnClickListener(v -> {
                        set_average();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.v("onPostExecute", "onPostExecute");
                // On the first resume onResume skips onResume_action, so this call loads the read
                // table number, repaints the buttons and schedules widget_update.
                onResume_action();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    if (mDlg.isShowing()) {
                        mDlg.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Equals the length of arr_bible_key, so the loop visits every book exactly once.
                int sizeOfBibleTotalBook = 66;


                for (int i = 0; i < sizeOfBibleTotalBook; i++) {
                    String bible_key = arr_bible_key[i];
                    // The index is passed one-based, e.g. the first key gets 1, matching what the
                    // CC index helpers expect.
                    listenerBinding(bible_key, i + 1);
                }
                if (appColorClass == null) {
                    appColorClass = new AppColorClass();
                }
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(appColorClass.getColorOfTarget(-27));
                setStatusBarColor(appColorClass.getColorOfTarget(-27));
                TextView voidView = (TextView) findViewById(R.id.black_alpha_background);
                voidView.setBackgroundColor(appColorClass.getAlphaOfBackground());
                int delayTime=100;
                // The scroll to the last recorded book waits 100 ms so that the rows have been
                // laid out and getTop returns real positions.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionWriteLastJang_scrollPosition();
                    }
                },delayTime);


                // onResume_action has already created these fields above, so these checks only
                // matter if they were null again; they keep the shared helpers ready before
                // CC.bibleDBHelperSetting runs.
                if (CC.config_setting == null) {
                    CC.config_setting = getSharedPreferences("config_setting", 0);    // 설정
                }
                if (CC.dbHelper_MyBIBLE == null) {
                    CC.dbHelper_MyBIBLE = new HelperMyBIBLE(List.this);
                }
                if (CC.dbHelper_GPBRT == null) {
                    CC.dbHelper_GPBRT = new HelperGPBRT(List.this);
                }
                if (CC.dbHelper_GPBRT_13 == null) {
                    CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(List.this);
                }
                CC.bibleDBHelperSetting(getApplicationContext());
                enableOrientationLayoutAdjustment();
            }
        }.execute(null, null, null);


        // Both receivers are unregistered in onDestroy, which keeps registrations paired with this
        // activity's lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-gpbrtList"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver222,
                new IntentFilter("custom-event-name"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (is_onCreate == true) {
            int timeForDelay = 1000;
            new Handler().postDelayed(()->{
                CC.syncQuicklyOnlyReadTable(List.this);
            },timeForDelay);
        } else {
            onResume_action();
        }
        // Cleared here so that only the first resume takes the delayed-sync branch.
        is_onCreate = false;
    }

    /**
     * Refreshes the screen state. It lazily creates the shared CC helpers and preferences, reloads
     * the current read table number, repaints the chapter buttons off the main thread, runs the
     * read-table check and updates the progress panel two seconds later. RDT_NO must be set before
     * the button repaint starts, because checkBtnUpdate filters its query by it.
     */
    private void onResume_action() {
        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", 0);    // 설정
        }
        if (CC.dbHelper_MyBIBLE == null) {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        }
        if (CC.dbHelper_GPBRT == null) {
            CC.dbHelper_GPBRT = new HelperGPBRT(this);
        }
        if (CC.dbHelper_GPBRT_13 == null) {
            CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        }

        Log.i("onResume", "onResume start");
        Log.i(" CC.BRT_syncResumeFlag", String.format("%b", CC.BRT_syncResumeFlag));

        // The settings field holds the private "user_account" preferences; it is reassigned on
        // every refresh.
        settings = getSharedPreferences("user_account", MODE_PRIVATE);
        RDT_NO = CC.getNowReadTable(this);

        // checkBtnSetting runs on an io thread because it queries the database once per book. Its
        // button changes are posted back with runOnUiThread, and the subscriber only prints the
        // outcome.
        Observable.fromCallable(() -> {
            checkBtnSetting();
            return "Task Complete";
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> System.out.println("Result: " + result),
                        error -> System.err.println("Error: " + error.getMessage())
                );

        // The read-table check runs on the shared writable handle, which stays open: the io
        // thread above reads through it at the same time.
        init_DB();
        // The panel update waits two seconds, which lets the read-table check and any pending sync
        // finish before totals are read.
        int delayTime = 2000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                widget_update();
            }
        }, delayTime);


        // Read on every refresh so that go_setting picks the password screen or the settings
        // screen according to the current flag.
        pwd_flag = CC.DFTBis("toggle_config_flag", false);

        Log.i("onResume", String.format("is_onCreate is %b", is_onCreate));
    }

    private void init_DB() {
        SQLiteDatabase db = CC.dbHelper_GPBRT_13.getWritableDatabase();
        CC.read_tables_setting_check(this, db);
    }

    /**
     * Repaints every book in arr_bible_key order, 66 calls to checkBtnUpdate, each of which resets
     * that book's buttons and then applies its read counts.
     */
    private void checkBtnSetting() {
        // 모든 장 버튼 켜기
        for (int i = 0; i < arr_bible_key.length; i++) {
            String bible_key = arr_bible_key[i];
            checkBtnUpdate(bible_key);
        }
    }

    /**
     * Resets every chapter button of one book to the unread background. The ids are built from the
     * book's code and chapter numbers 1 through its count in bible_info_su. A key missing from the
     * maps makes parseInt throw, which is caught and logged, so that book is skipped.
     */
    private void chapterBtnSettingInitialize(String bible_key) {
        try {
            String ebook_code = bible_info_Ecode.get(bible_key);
            int jangsu = Integer.parseInt(bible_info_su.get(bible_key));
            String packageName = getPackageName();
            for (int jang = 1; jang <= jangsu; jang++) { //  모든 장 버튼을 읽지 않은 상태 이미지로 초기화
                // For example key "창" with chapter 3 gives chkBtn_gen_3, which getIdentifier
                // resolves to a view id in this package, or 0 when there is no such id.
                String chkBtn_widget_id = String.format("chkBtn_%s_%d", ebook_code, jang);
                int resId = getResources().getIdentifier(chkBtn_widget_id, "id", packageName);
                Button finalBtn = ((Button) findViewById(resId));
                // The background change is posted to the main thread because this method is also
                // reached from the io thread started in onResume_action.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            finalBtn.setBackgroundResource(R.drawable.cicle_0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows how often each chapter of one book was read. It clears all of the book's buttons, then
     * reads the book's rows in read_unique for RDT_NO and gives each listed chapter a background
     * set by its read count and testament. Chapters without a row keep the unread background.
     */
    private void checkBtnUpdate(String bible_key) {
        // The reset posts its runnables first, so on the main thread they run before the
        // read-state updates below and cannot overwrite them.
        chapterBtnSettingInitialize(bible_key);
        try {

            SQLiteDatabase db = CC.dbHelper_GPBRT_13.getReadableDatabase();
            // The values are placed straight into the SQL text with String.format, so RDT_NO and
            // the key have to be plain values with no quote characters.
            String sqlFormat = "SELECT unit_r1, unit_r2, read_su FROM read_unique WHERE rdt_no='%s' AND unit_r1='%s'";
            String sql = String.format(sqlFormat, RDT_NO, bible_key);

            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }

            String packageName = getPackageName();

            // Each row gives one chapter: unit_r1 is the book abbreviation, unit_r2 the chapter
            // number and read_su how many times it was read. With no rows, moveToFirst leaves the
            // cursor after the last row and the loop does not run.
            while (cursor.isAfterLast() == false) {
                String unit_r1 = cursor.getString(0);
                String unit_r2 = cursor.getString(1);
                String read_su = cursor.getString(2);
                int read_su_TMP = Integer.parseInt(read_su);
                // For example a read count of 9 is shown with the 6 image, so six images per
                // testament cover every count from 1 upward.
                if (read_su_TMP > 5) {
                    read_su = "6"; //  6독 이상은 모두 6독 이미지 출력.
                }

                String ebook_code = bible_info_Ecode.get(unit_r1);


                // unit_r2 is used as text, so it must match the chapter numbers used in the layout
                // ids, e.g. chkBtn_exo_12.
                String chkBtn_widget_id = String.format("chkBtn_%s_%s", ebook_code, unit_r2);
                int resId = getResources().getIdentifier(chkBtn_widget_id, "id", packageName);
                Button finalBtn = ((Button) findViewById(resId));

                // A count of 0, or any value not matched below, leaves 0, and
                // setBackgroundResource(0) removes the background entirely.
                int imageResourceId = 0;
                // The n images are used for books CC.isNewTestament reports as new, the o images
                // for all others.
                if (CC.isNewTestament(arr_bible_key, unit_r1)) {
                    if (read_su.equals("1")) {
                        imageResourceId = R.drawable.cicle_n1;
                    } else if (read_su.equals("2")) {
                        imageResourceId = R.drawable.cicle_n2;
                    } else if (read_su.equals("3")) {
                        imageResourceId = R.drawable.cicle_n3;
                    } else if (read_su.equals("4")) {
                        imageResourceId = R.drawable.cicle_n4;
                    } else if (read_su.equals("5")) {
                        imageResourceId = R.drawable.cicle_n5;
                    } else if (read_su.equals("6")) {
                        imageResourceId = R.drawable.cicle_n6;
                    }
                } else {
                    if (read_su.equals("1")) {
                        imageResourceId = R.drawable.cicle_o1;
                    } else if (read_su.equals("2")) {
                        imageResourceId = R.drawable.cicle_o2;
                    } else if (read_su.equals("3")) {
                        imageResourceId = R.drawable.cicle_o3;

                    } else if (read_su.equals("4")) {
                        imageResourceId = R.drawable.cicle_o4;

                    } else if (read_su.equals("5")) {
                        imageResourceId = R.drawable.cicle_o5;
                    } else if (read_su.equals("6")) {
                        imageResourceId = R.drawable.cicle_o6;
                    }
                }

                // Copies into fresh locals so that the lambda captures values that never change
                // while the loop moves on.
                Button finalBtn2 = finalBtn;
                int finalImageResourceId = imageResourceId;
                runOnUiThread(()->{
                    try {
                        finalBtn2.setBackgroundResource(finalImageResourceId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                cursor.moveToNext();

            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the two click targets of one book row, whose ids are built from the book's code, e.g.
     * LEFT_layout_gen and RIGHT_layout_gen. The left part jumps straight to a chapter in the
     * reader and closes this screen; the right part opens Update to edit the book's read records.
     * Any exception here, such as a missing layout, ends the binding for that book with nothing
     * logged.
     */
    private void listenerBinding(final String bible_key, final int idx) {
        String packageName = getPackageName();
        try {
            String layoutName = "LEFT_layout_" + bible_info_Ecode.get(bible_key);
            RelativeLayout layoutObject = (RelativeLayout) findViewById(getResources().getIdentifier(layoutName, "id", packageName));
            layoutObject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CC.toastCenter(getBaseContext(), bible_info_name.get(bible_key) + " 바로가기");

                    // Picks the chapter after the last one recorded in the current table, or wraps
                    // to 1 at the end. For example in a 50-chapter book, a last record of 12 gives
                    // 13 and a last record of 50 gives 1.
                    int jangsu = CC.get_iBjangSu_iBindx(idx);
                    int lastRecordJang = CC.getLastRecordJang(CC.getNowReadTable(List.this), CC._arrBcode[idx]);
                    int goJang;
                    if (lastRecordJang < jangsu) {
                        goJang = lastRecordJang + 1;
                    } else {
                        goJang = 1;
                    }
                    // Converts the book index and chapter into the single code the reader expects
                    // in the "iUcode" extra.
                    int iUcode = CC.get_iUcode_iBindx(idx, goJang);

                    // The reader is told where to go through a local broadcast rather than an
                    // intent. This screen's own receiver on the same action ignores
                    // "doActClick_GotoBtn".
                    Intent intent = new Intent("custom-event-name");
                    intent.putExtra("message", "doActClick_GotoBtn");
                    intent.putExtra("iUcode", iUcode);
                    LocalBroadcastManager.getInstance(List.this).sendBroadcast(intent);


                    // Closing is delayed by 50 ms so the broadcast is sent before this screen
                    // finishes.
                    int delayTime = 50;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeThisActivity(null);
                        }
                    }, delayTime);

                }
            });

            String layoutNameRight = "RIGHT_layout_" + bible_info_Ecode.get(bible_key);
            LinearLayout layoutObjectRight = (LinearLayout) findViewById(getResources().getIdentifier(layoutNameRight, "id", packageName));
            layoutObjectRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("onClick", "start");

                    // Remembers the tapped book; the result that comes back later is handled under
                    // request code 50.
                    selectedChapter = bible_key;
                    Intent intent = new Intent(List.this, Update.class);
                    intent.putExtra("bible_key", bible_key);
                    intent.putExtra("RDT_NO", RDT_NO);
                    // Update receives the book key and the current read table number; RESULT_OK on
                    // return refreshes the panel and scrolls back.
                    startActivityForResult(intent, 50);
                    overridePendingTransition(R.anim.fade_in, R.anim.hold);
                    Log.i("onClick", "end");

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Assigned in onResume_action to the private "user_account" preferences.
     */
    SharedPreferences settings;

    /**
     * Returns today and the last day of a year, both formatted yyyy-MM-dd. For any month but 12
     * the end is December 31 of the current year; when the current month is 12 the year is
     * incremented first, so the end falls in the following year.
     */
    public String[] getDate() {
        Date now = new Date();
        String now_Date;
        String end_date;
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd");
        now_Date = simpleFormatter.format(now);
        String[] NowDate_DIV = now_Date.split("-");
        if (Integer.parseInt(NowDate_DIV[1]) == 12) {
            end_date = Integer.toString(Integer.parseInt(NowDate_DIV[0]) + 1) + "-12-31";
        } else {
            end_date = NowDate_DIV[0] + "-12-31";
        }


        return new String[]{now_Date, end_date};
    }


    private boolean flag_toggle = true;

    /**
     * Converts a dp value to pixels with the display density and truncates. For example 70 dp at
     * density 2.625 is 183.75, returned as 183.
     */
    private int getPX(int proxi) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float dp = proxi;
        float fpixels = metrics.density * dp;
        int pixels = (int) (fpixels);
        return pixels;
    }


    /**
     * Schedules a forced close of the panel after 8 seconds. Setting flag_toggle to false first
     * makes set_average take its closing branch even if the user reopened the panel in the
     * meantime.
     */
    public void auto_close_average() {
        int delayTime = 8000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flag_toggle = false;
                set_average();
            }
        }, delayTime);
    }

    /**
     * Toggles between the full progress panel with its message and the small summary bar, fading
     * with a 400 ms alpha animation. flag_toggle true means the next call opens the panel; the
     * flag is flipped at the end. Callers that need a particular state set the flag first, as
     * auto_close_average and onActivityResult do.
     */
    private void set_average() {
        if (flag_toggle == true) {  // 펼치기 ==> 닫기
            try {
                Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
                animation1.setDuration(400);
                ((RelativeLayout) findViewById(R.id.average_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.average_layout_small)).setVisibility(View.INVISIBLE);
                ((RelativeLayout) findViewById(R.id.cbnMessage)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.average_layout)).startAnimation(animation1);
                ((RelativeLayout) findViewById(R.id.cbnMessage)).startAnimation(animation1);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {                    // 닫기 ==> 펼치기
            try {
                Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
                animation1.setDuration(400);
                ((RelativeLayout) findViewById(R.id.average_layout)).setVisibility(View.INVISIBLE);
                ((RelativeLayout) findViewById(R.id.average_layout_small)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.cbnMessage)).setVisibility(View.INVISIBLE);
                ((RelativeLayout) findViewById(R.id.cbnMessage)).startAnimation(animation1);
                ((RelativeLayout) findViewById(R.id.average_layout)).startAnimation(animation1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The flip runs even when the view lookups above threw, so the flag can get out of step
        // with what is visible.
        flag_toggle = !flag_toggle;
    }

    private void toggle_average_layout() {
        int width = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int height = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        int to;
        int from;
        if (flag_toggle == true) {  // 펼치기 ==> 닫기
            from = getPX(0);
            to = getPX(70);
        } else {                    // 닫기 ==> 펼치기
            from = getPX(70);
            to = getPX(0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String go_chapt;
        switch (requestCode) {
            case 1:
                break;

            case 10:
                // A cancelled ChapterIndex, or one that returns no "go_chapt" extra, leaves the
                // scroll position alone.
                if (resultCode == RESULT_OK) {
                    go_chapt = intent.getStringExtra("go_chapt");
                    if (go_chapt != null) {
                        Log.v("go_chapt", go_chapt);
                        goToScroll(go_chapt);
                    }
                }
                break;

            case 50:
                // Recomputes the totals at once; one second later it reopens the panel, schedules
                // its automatic close and scrolls to the last recorded book. lastCode is read when
                // the runnable runs, so it holds the value this widget_update just stored.
                if (resultCode == RESULT_OK) {
                    widget_update();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            flag_toggle = true;
                            set_average();
                            auto_close_average();

                            goToScroll(lastCode);
                        }
                    }, 1000);
                }
                break;

            default:
                break;

        }
    }

    /**
     * Counts days from start to last, both ends included, as whole days. For example two dates
     * nine days apart give ceil(9.0) + 1 = 10, and equal dates give 1. A date that fails to parse
     * leaves its time at 0, i.e. the epoch, so the result is then very large or negative.
     */
    private int getReadDays_toDays(String start, String last) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            long stime = 0;
            long etime = 0;
            double ret = 0;

            try {
                Date s = dateFormat.parse( start );
                stime = s.getTime();
                Log.i("stime", Long.toString(stime));

            } catch (ParseException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date e = dateFormat.parse( last );
                etime = e.getTime();
                Log.i("etime", Long.toString(etime));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Math.ceil rounds a partial day up, so a day shortened by a clock change still counts
            // as a whole day.
            ret = Math.ceil( ((etime) - (stime)) / (24 * 60 * 60 * 1000.0) );
            ret ++;
            Log.i("ret", Double.toString(ret));

            return (int)ret;
        }

    /**
     * Fills the progress panel from the read_tables row of the current table. It shows the goal
     * period, elapsed days, chapters read against the goal, the daily chapter average still needed
     * and verse progress. It then sets each bar's width from its percentage, shows the last book
     * read and colours the schedule text by the gap value. Any failure, such as a missing row or
     * view, is caught and logged, and the panel keeps its previous text.
     */
    private void widget_update() {
        try {
            SQLiteDatabase db = CC.dbHelper_GPBRT_13.getReadableDatabase();
            RDT_NO = CC.getNowReadTable(List.this);
            // If several rows match, the loop below keeps the values of the last one.
            Cursor cursor = db.query("read_tables", new String[]{"rdt_no", "hope_start_date", "hope_last_date", "hope_read_su",
                    "valid_sum_read_su", "valid_sum_reaj_su"}, "rdt_no='" + RDT_NO + "'", null, null, null, "rdt_no DESC");
            if (cursor != null)
                cursor.moveToFirst();

            String hope_start_date = null;
            String hope_last_date = null;
            String hope_read_su = null;
            String h_r1;
            int valid_sum_read_su = 0;
            int valid_sum_reaj_su = 0;
            int hpradu = 0;

            // hope_read_su packs the goal as hundreds for the first count and the rest for the
            // second, e.g. 201 means 2 and 1, as getReadCountText also reads it.
            while (cursor.isAfterLast() == false) { // -- 경로[1]상세테블(설정테이블)
                h_r1 = cursor.getString(0);
                hope_start_date = cursor.getString(1);
                hope_last_date = cursor.getString(2);
                hope_read_su = cursor.getString(3);
                valid_sum_read_su = cursor.getInt(4);
                valid_sum_reaj_su = cursor.getInt(5);
                hpradu = Integer.parseInt(hope_read_su);
                cursor.moveToNext();
            }
            cursor.close();

            Date now = new Date();
            String now_Date;
            SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd");
            now_Date = simpleFormatter.format(now);

            int totalDays = getReadDays_toDays(hope_start_date, hope_last_date);
            int nowDays = getReadDays_toDays(hope_start_date, now_Date);
            // Keeps elapsed days between 0 and totalDays, so a date before the start shows 0 and a
            // date after the end shows the full period.
            nowDays = (nowDays > totalDays ? totalDays : (nowDays < 0 ? 0 : nowDays));


            // The division is already integer division, so the floor changes nothing; 201 gives 2
            // and 1.
            int gudu = (int) Math.floor(hpradu / 100);
            int sindok = hpradu % 100;

            // 929 and 260 are the sums of the chapter counts in bible_info_su for the first 39 and
            // the last 27 keys. For example a goal of 101 gives 929 + 260 = 1189 chapters.
            int totalJang = gudu * 929 + sindok * 260;
            int totalJeol = gudu * 23146 + sindok * 7959;


            // 남은 장 수를 남은 일 수로 나눈 일일 기대치
            float realWaesAvg = (float) (totalJang - valid_sum_read_su) / (float) Math.max(1, totalDays - nowDays);

            // Used for the lower bound of the "n~n+1 chapters a day" message. For example 600
            // chapters left over 300 days gives 2.0, shown as 2~3.
            int realWaesAvgInt = (int) Math.floor(realWaesAvg);


            String strPeriod = String.format("%s ~ %s", hope_start_date, hope_last_date);
            strPeriod = strPeriod.replaceAll("-", ".");


            // Elapsed days as a percentage; with nowDays 65 of totalDays 365 this is about 17.8,
            // shown as "17.8%".
            float daysRate = ((float) nowDays / (float) totalDays)*100;
            String strDaysRate = String.format("%d / %d", nowDays, totalDays);
            String strDaysRateFloat = String.format("%3.1f%%", daysRate);

            float validJangRate = ((float) valid_sum_read_su / (float) totalJang);
            String strValidJang = String.format("%d / %d", valid_sum_read_su, totalJang);
            String strTodayAvg = String.format("(일일 기대치 %3.1f)", (float) realWaesAvg);
            String strValidJangRateFloat = String.format("%3.1f%%", validJangRate * 100);



            float validReajJeolRate = ((float) valid_sum_reaj_su / (float) totalJeol);
            String strJeolSchedule = String.format("%d / %d ", valid_sum_reaj_su, totalJeol);
            String strValidReajJeolRateFloat = String.format("%3.1f%%", validReajJeolRate * 100);




            //  메인화면 업데이트
            TextView goal_period = (TextView) findViewById(R.id.goal_period);
            TextView date_cnt = (TextView) findViewById(R.id.date_cnt);
            TextView date_percent = (TextView) findViewById(R.id.date_percent);
            TextView graph_date = (TextView) findViewById(R.id.graph_date_2);

            TextView jang_cnt = (TextView) findViewById(R.id.jang_cnt);
            TextView jang_schedule = (TextView) findViewById(R.id.lblReadInfo);
            TextView jang_percent = (TextView) findViewById(R.id.jang_percent);
            TextView graph_jang = (TextView) findViewById(R.id.graph_jang_2);

            TextView jeol_cnt = (TextView) findViewById(R.id.jeol_cnt);
            TextView jeol_percent = (TextView) findViewById(R.id.jeol_percent);
            TextView graph_jeol = (TextView) findViewById(R.id.graph_jeol_2);


            goal_period.setText(String.format("%s %s", strPeriod, getReadCountText(Integer.parseInt(hope_read_su), 2)));
            ((TextView) findViewById(R.id.goal_period_small)).setText(String.format("%s %s", strPeriod, getReadCountText(Integer.parseInt(hope_read_su), 2)));
            date_cnt.setText(strDaysRate);
            date_percent.setText(strDaysRateFloat);
            jang_schedule.setText(strValidJang);
            jang_cnt.setText(strTodayAvg);
            jang_percent.setText(strValidJangRateFloat);
            jeol_cnt.setText(strJeolSchedule);
            jeol_percent.setText(strValidReajJeolRateFloat);



            // 그래프 내용
            ViewGroup.LayoutParams newLayoutParams;
            newLayoutParams = graph_date.getLayoutParams();
            // Each bar is the truncated percentage of a 210 dp track. For example 50% at density 2
            // gives 50 * 420 / 100 = 210 pixels.
            newLayoutParams.width = (int)daysRate * getPX(210) / 100;
            graph_date.setLayoutParams(newLayoutParams);

            newLayoutParams = graph_jang.getLayoutParams();
            newLayoutParams.width = (int)(validJangRate*100) * getPX(210) / 100;
            graph_jang.setLayoutParams(newLayoutParams);

            newLayoutParams = graph_jeol.getLayoutParams();
            newLayoutParams.width = (int)(validReajJeolRate*100) * getPX(210) / 100;
            graph_jeol.setLayoutParams(newLayoutParams);


            HashMap<String, Object> dict = new HashMap<String, Object>();
            // The returned map supplies the last book, its chapter and an extra chapter count,
            // which CC.get_sBibleNameJ turns into the book name text for the message.
            dict = CC.getDictLastRecordCode(RDT_NO);
            lastCode = (String) dict.get("unit_r1");
            Log.v("lastCode", lastCode + "------");
            // With no last record the message shows a fixed verse and the message button keeps
            // whatever listener it had before.
            if (lastCode.equals("") == false) {
                int jang = (int) dict.get("unit_r2");
                int plus_jangsu = (int) dict.get("plus_r2");
                String str_bnm = CC.get_sBibleNameJ(lastCode, jang, plus_jangsu);

                TextView cbnMessage = (TextView) findViewById(R.id.lblMessage);
                cbnMessage.setText(String.format("최근에 읽은 성경은 %s입니다.", str_bnm));
                Button cbnMessageBtn = (Button) findViewById(R.id.cbnMessageBtn);
                cbnMessageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToScroll(lastCode);
                        flag_toggle = false;
                        set_average();
                    }
                });
            } else {
                TextView cbnMessage = (TextView) findViewById(R.id.lblMessage);
                cbnMessage.setText("주의 말씀은 내 발에 등이요 내 길에 빛이니이다 _시119:105");
            }

            // Chapters read minus the daily average still needed; below -20 the schedule text is
            // yellow, from -20 up to 20 green, and above that teal.
            float gap = (float) valid_sum_read_su - realWaesAvg;

            Log.v("kkk", totalDays + "::" + nowDays);
            if (gap < -20) {
                jang_schedule.setTextColor(Color.argb(255, 255, 255, 0));

            } else if ((gap >= -20) && (gap < 20)) {
                jang_schedule.setTextColor(Color.argb(255, 0, 255, 0));
            }
            else {
                jang_schedule.setTextColor(Color.parseColor("#137889"));
            }

            // While the period is still running the hint gives the needed daily pace; once nowDays
            // reaches totalDays it reports the average actually read over the whole period
            // instead.
            if (totalDays > nowDays) {
                if (gap < -20) {
                   ((TextView) findViewById(R.id.lblMessagePlus)).setTextColor(0xFF00FFFF);
                } else if ((gap >= -20) && (gap < 20)) {
                    ((TextView) findViewById(R.id.lblMessagePlus)).setTextColor(0xFF888888);
                } else {
                    ((TextView) findViewById(R.id.lblMessagePlus)).setTextColor(Color.parseColor("#C0BEFE"));
                }

                // Below one chapter a day the integer part is 0, so a fixed one-chapter-a-day hint
                // is shown, e.g. 0.4 shows "1장씩만".
                if (realWaesAvgInt > 0) {
                    ((TextView) findViewById(R.id.lblMessagePlus)).setText(String.format("앞으로 매일 %d~%d장씩 읽으시면 됩니다. (%3.1f 장)", realWaesAvgInt, realWaesAvgInt + 1, (float) realWaesAvg));
                } else {
                    ((TextView) findViewById(R.id.lblMessagePlus)).setText(String.format("앞으로 하루에 1장씩만 읽으시면 됩니다. (%3.1f 장)", (float) realWaesAvg));
                }
            } else {
                ((TextView) findViewById(R.id.lblMessagePlus)).setTextColor(Color.parseColor("#A4A4A4"));
                // For example 1189 chapters over 365 days shows 3.3 chapters a day.
                float centerAvg = (float) valid_sum_read_su / (float) totalDays;
                ((TextView) findViewById(R.id.lblMessagePlus)).setText(String.format("기간종료, 하루평균 %3.1f장씩 읽으셨습니다.", (float) centerAvg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the goal label from the packed count: the hundreds are the 구약 passes and the
     * remainder the 신약 passes. For example 101 gives "신구약 1독", 201 gives "구약2+신약1독" with
     * newTagFlag 1 or "구2+신1독" otherwise, 200 gives "구약 2독" and 1 gives "신약 1독". A count of 0
     * falls through to "신약 0독".
     */
    public String getReadCountText(int readCount, int newTagFlag) {
        int gudoo, sindo;
        gudoo = (int) Math.floor(readCount / 100);
        sindo = (readCount % 100);
        String reCountTxt = "";
        if (gudoo > 0 && sindo > 0) {
            if (gudoo == sindo) {
                reCountTxt = String.format("► 신구약 %d독!", gudoo);
            } else if (newTagFlag == 1) {
                reCountTxt = String.format("► 구약%d+신약%d독!", gudoo, sindo);
            } else {
                reCountTxt = String.format("► 구%d+신%d독!", gudoo, sindo);
            }
        } else if (gudoo > 0) {
            reCountTxt = String.format("► 구약 %d독!", gudoo);
        } else {
            reCountTxt = String.format("► 신약 %d독!", sindo);
        }
        return reCountTxt;
    }

    /**
     * Finishes with the scale-down exit animation; the back key, the close broadcast and the
     * delayed jump all go through here.
     */
    public void closeThisActivity(View v) {
        finish();
        overridePendingTransition(0, R.anim.bible_scale_down);
    }

    @Override
    public void onBackPressed() {
        closeThisActivity(null);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registrations in onCreate so the local broadcast manager stops delivering
        // to this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver222);

        super.onDestroy();
    }

    /**
     * Passes the chapter-count map serialized as the "jangsu" extra; ChapterIndex answers under
     * request code 10 with the key to scroll to.
     */
    public void go_direct_chpter(View v) {
        Intent intent = new Intent(this, ChapterIndex.class);
        intent.putExtra("jangsu", ObjectSerializer.serialize(bible_info_su));
        startActivityForResult(intent, 10);
        overridePendingTransition(R.anim.fade_in, R.anim.hold);
    }

    public void go_setting(View v) {
        // Starting the timer defers the choice between the password screen and the settings screen
        // to its onFinish.
        timer_setCofig.start();
    }

    /**
     * Set from preferences on each refresh; true sends the settings button to the password setup
     * screen first.
     */
    private boolean pwd_flag = false;

    /**
     * Scrolls the list so that the book's L_layout row sits about 100 dp above the middle of the
     * screen. For example a 1920-pixel-tall screen at density 3 gives 960 - 300 = 660, so the
     * scroll target is the row top minus 660. An unknown key or missing row is caught and logged.
     */
    private void goToScroll(String go_chapt) {
        try {
            String ecode = bible_info_Ecode.get(go_chapt);

            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            int yMoveLimit = (displayMetrics.heightPixels) / 2 - getPX(100);

            String strId = String.format("L_layout_%s", ecode);
            String packageName = getPackageName();
            int resId = getResources().getIdentifier(strId, "id", packageName);
            Log.v("strId", "" + strId);
            int distance = ((RelativeLayout) findViewById(resId)).getTop();
            ((ScrollView) findViewById(R.id.scroll_layout)).smoothScrollTo(android.R.attr.x, distance - yMoveLimit);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.v("goToScroll", "::" + go_chapt);
    }

    public void actClick_set_average(View v) {
        set_average();
    }


    private void actionWriteLastJang_scrollPosition() {
        // This local shadows the lastCode field, so the startup scroll does not change the value
        // later used by onActivityResult.
        String lastCode = (String) CC.getDictLastRecordCode(RDT_NO).get("unit_r1");
        Log.v("actionWriteLastJang_scrollPosition", lastCode);
        if (lastCode.isEmpty() == false) {
            goToScroll(lastCode);
        }
    }


    /**
     * Switches to fullscreen and sets the outer layout's width to the given width plus 300 pixels.
     */
    private void set_LANDSCAPE_mode(int W) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.layout_outer)).getLayoutParams();
        params.width = W + 300;
        ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(params);
    }

}
