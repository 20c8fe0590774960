/*
 * Shows a modal dialog for one push notification whose payload arrives as a JSON string in the
 * "jsonObject" intent extra. onCreate parses it once into dInfo and branches on its "topic" to
 * fill the two title views and to hide or relabel the button rows. For the Bible-reading topics it
 * also stores book index, chapter and start verse in fields and writes a card image name back into
 * dInfo. The click handlers later read dInfo, sLink and those fields, so they depend on what
 * onCreate managed to parse. The navigation handlers start another activity, open the link or send
 * a "custom-event-name" local broadcast, then close the dialog after a 50 ms delay.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.GT_BaseActivity;
import com.fenvavel.GPBIBLE.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModalNotificationDialog extends BaseActivity {

    /**
     * Created lazily in onCreate and used for the status bar and backdrop colours, so it must
     * exist before initColor runs.
     */
    AppColorClass appColorClass = null;

    /**
     * Holds the parsed payload. It stays null when the extra is empty or is not valid JSON, and
     * go_to_card and go_to_jeol read it afterwards.
     */
    JSONObject dInfo;
    /**
     * Set only for the bible365 and todaybible topics; for other topics they keep their default 0,
     * which is what go_to_jeol would then broadcast.
     */
    int iBindx, iBjang, iBjeolS;

    /**
     * Set for the reading topics and for the fallback topic, and passed to
     * CC.judgeOpenWebPage4PushToPath by go_to_gposting.
     */
    String sLink;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modal_notification_dialog);
        // Creates the shared preferences and database helpers held in CC only when they are still
        // null, so instances from an earlier screen are reused and this dialog still has them if
        // it is the first screen to run.
        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", 0);
        }
        CC.bibleDBHelperSetting(this);
        if (CC.dbHelper_MyBIBLE == null) {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        }
        if (CC.dbHelper_GPBRT_13== null) {
            CC.dbHelper_GPBRT_13= new HelperGPBRT_13(this);
        }
        if (appColorClass == null) {
            appColorClass = new AppColorClass();
        }

        Window window = getWindow();
        // Colours the status bar both on the window and through BaseActivity's setter; initColor
        // later replaces the window colour with a different target.
        window.setStatusBarColor(appColorClass.getColorOfTarget(-2));
        setStatusBarColor(appColorClass.getColorOfTarget(-2));


        enableOrientationLayoutAdjustment();

        Intent intent = getIntent();
        // The extra may be absent, so the whole parsing block is guarded by CC.bNotNil and the
        // layout keeps its defaults when nothing arrives.
        String s_jsonObject = intent.getStringExtra("jsonObject");

        Log.d("_from_push", "aa:" + s_jsonObject);


        if (CC.bNotNil(s_jsonObject)) {
            try {
                dInfo = new JSONObject(s_jsonObject);
                String topic = dInfo.optString("topic");
                if (CC.bNotNil(topic)) {

                    // Both reading topics share one branch and differ only in the title prefix
                    // chosen below.
                    if (topic.equals("bible365") || topic.equals("todaybible")) {

                        int iUnitCode = dInfo.optInt("unit_code");
                        String sBname = dInfo.optString("bname");

                        HashMap<String, Integer> dictResult = new HashMap<>();

                        // The map must contain "iBindx" and "iBjang", because both are
                        // auto-unboxed into int fields on the next lines.
                        dictResult = CC.get_dictBindxAndBjang_iUcode(iUnitCode);

                        iBindx = dictResult.get("iBindx");
                        iBjang = dictResult.get("iBjang");

                        iBjeolS = dInfo.optInt("jeol_s");
                        int iBjeolE = dInfo.optInt("jeol_e");

                        // The prefix is picked by topic and then joined with the book name, so a
                        // book name "X" produces the prefix, " - ", then "X".
                        String s_title_1 = topic.equals("bible365") ? "말씀365" : "오늘의말씀";
                        s_title_1 = String.format("%s - %s", s_title_1, sBname);

                        String s_title_2 = CC.getPhrase250_iUcode(iUnitCode, iBjeolS, iBjeolE);

                        // The verse-range code is built from the unit code and the start and end
                        // verses, mapped to a card image name, and stored under "imgname" so
                        // go_to_card can hand it to ModalCard through dInfo.toString().
                        long iUcodeLL = CC.get_iUcodeLL_iUcode(iUnitCode, iBjeolS, iBjeolE);

                        String s_imgName = CC.getCardImgName_iUcodeLL(iUcodeLL);
                        dInfo.put("imgname", s_imgName);


                        TextView tv = (TextView) findViewById(R.id.title_1);
                        tv.setText(s_title_1);
                        tv = (TextView) findViewById(R.id.title_2);
                        tv.setText(s_title_2);


                        sLink = dInfo.optString("link");

                        RelativeLayout layoutV = (RelativeLayout) findViewById(R.id.layout_4);
                        // The link row is shown only when the payload carries a non-empty link.
                        layoutV.setVisibility(!CC.bNotNil(sLink) ? View.GONE : View.VISIBLE);

                    }
                    else if (topic.equals("thanks")) {

                        // For this topic the title and body come straight from the payload, both
                        // buttons get new labels, and the link row is hidden.
                        String s_title_1 = dInfo.optString("title");
                        String s_title_2 = dInfo.optString("body");

                        TextView tv = findViewById(R.id.title_1);
                        tv.setText(s_title_1);
                        tv = findViewById(R.id.title_2);
                        tv.setText(s_title_2);

                        tv = findViewById(R.id.mnTv1);
                        tv.setText("\u270d\ufe0e 한줄감사");
                        tv = findViewById(R.id.mnTv2);
                        tv.setText("감사챌린지");

                        RelativeLayout _rl = findViewById(R.id.layout_4);
                        _rl.setVisibility(View.GONE);

                    }
                    else if (topic.equals("gptong")) {

                        // Only the first button stays visible with a new label; layout_3 and
                        // layout_4 are both hidden.
                        String s_title_1 = dInfo.optString("title");
                        String s_title_2 = dInfo.optString("body");

                        TextView tv = findViewById(R.id.title_1);
                        tv.setText(s_title_1);
                        tv = findViewById(R.id.title_2);
                        tv.setText(s_title_2);

                        tv = findViewById(R.id.mnTv1);
                        tv.setText("MY에서 통독하기");

                        RelativeLayout _rl = findViewById(R.id.layout_3);
                        _rl.setVisibility(View.GONE);
                        _rl = findViewById(R.id.layout_4);
                        _rl.setVisibility(View.GONE);
                    }
                    else {
                        // Any other topic is filled in only when it carries a link; without one
                        // the dialog keeps the layout's default text and rows.
                        sLink = dInfo.optString("link");
                        if (CC.bNotNil(sLink)) {
                            String s_title_1 = dInfo.optString("title");
                            String s_title_2 = dInfo.optString("body");

                            TextView tv = findViewById(R.id.title_1);
                            tv.setText(s_title_1);
                            tv = findViewById(R.id.title_2);
                            tv.setText(s_title_2);

                            tv = findViewById(R.id.tv_gposting);
                            tv.setText("열기");

                            RelativeLayout _rl = findViewById(R.id.layout_2);
                            _rl.setVisibility(View.GONE);

                            _rl = findViewById(R.id.layout_3);
                            _rl.setVisibility(View.GONE);
                        }
                    }
                }
            }
            catch (JSONException e) {
                // If the JSON cannot be parsed, dInfo stays null; if a later put fails, the views
                // already set in that branch remain as they are.
                e.printStackTrace();
            }
        }


        // Runs after the content is filled, so it also applies when the payload was missing or
        // invalid.
        initColor();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }
    private void initColor() {
        Window window = getWindow();
        // 상태바 색상 변경
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect; this
        // colour target replaces the one set in onCreate.
        window.setStatusBarColor(appColorClass.getColorOfTarget(-26));

        TextView tv = (TextView)findViewById(R.id.black_alpha_background);
        tv.setBackgroundColor(appColorClass.getAlphaOfBackground());

    }



    @Override
    public void onBackPressed() {

        // Back goes through closeAct so the dialog also closes without an exit animation.
        closeAct(null);
    }

    public void closeAct(View v) {
        this.finish();
        // Passing 0 for both animations removes the transition when the dialog closes.
        this.overridePendingTransition(0, 0);
    }

    /**
     * Shows the status bar and pushes baseVw down by 53 dp converted to pixels.
     */
    private void set_PORTRAIT() {
        // Status Bar Show
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((RelativeLayout)findViewById(R.id.baseVw)).getLayoutParams();
        params.topMargin = getPX( 53 );
        ((RelativeLayout)findViewById(R.id.baseVw)).setLayoutParams(params);

    }
    /**
     * Hides the status bar as full screen and removes baseVw's top margin.
     */
    private void set_LANDSCAPE() {
        // Status Bar Hide
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((RelativeLayout)findViewById(R.id.baseVw)).getLayoutParams();
        params.topMargin = getPX( 0 );
        ((RelativeLayout)findViewById(R.id.baseVw)).setLayoutParams(params);

    }
    /**
     * Converts dp to pixels with the display density and truncates the result; for example, 53 at
     * density 2.75 gives 145.75, which becomes 145.
     */
    private int getPX(int pValue) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int) (pValue * displayMetrics.density);

    }


    public void actClick_GotoBtn(View view) {

        // Listeners registered for "custom-event-name" get the message "doActClick_GotoBtn".
        Intent goIntent = new Intent("custom-event-name").putExtra("message", "doActClick_GotoBtn");
        LocalBroadcastManager.getInstance(this).sendBroadcast(goIntent);

        // Finishing is posted 50 ms later on the main thread instead of running straight after the
        // broadcast is queued.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 50);

    }

    public void go_to_gposting(View view) {

        // CC decides how to open the link, and the dialog then closes the same delayed way.
        CC.judgeOpenWebPage4PushToPath(sLink, this);

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeAct(null);
            }
        }, 50);

    }

    public void go_to_card(View view) {
        // The topic from the payload picks the target: the thanks screen, a tab switch, or the
        // verse card.
        String topic = dInfo.optString("topic");

        if (topic.equals("thanks")) {
            CC.loggingEventID_withEventName("ClickMyThanks",
                    "한줄감사_바로가기", "Alarm", mFirebaseAnalytics);
            Intent view_intent;
            view_intent = new Intent(this, GT_BaseActivity.class);
            startActivity(view_intent);
            overridePendingTransition(0, 0);
        }
        else if (topic.equals("gptong")) {
            CC.loggingEventID_withEventName("ClickMyThanks",
                    "성경통독_바로가기", "Alarm", mFirebaseAnalytics);
            // For gptong, no activity is started; a broadcast asks its listeners to switch to tab
            // index 2.
            Intent goIntent = new Intent("custom-event-name").putExtra("message", "GO_TO_TAB");
            goIntent.putExtra("gTab", 2);
            LocalBroadcastManager.getInstance(this).sendBroadcast(goIntent);
        }
        else {

            // Every other topic opens ModalCard with the full payload, including the "imgname"
            // added in onCreate.
            Intent view_intent = new Intent(this, ModalCard.class);
            view_intent.putExtra("s_card", dInfo.toString());

            startActivity(view_intent);
            overridePendingTransition(0, 0);

        }

        // All three branches end by closing the dialog 50 ms later.
        Handler mHandler = new Handler();
        mHandler.postDelayed(() -> {
            closeAct(null);
        }, 50);


    }

    public void go_to_jeol(View view) {

        String topic = dInfo.optString("topic");

        if (topic.equals("thanks")) {
            CC.loggingEventID_withEventName("ClickChallenge",
                    "#감사챌린지_바로가기", "Alarm", mFirebaseAnalytics);
            Intent view_intent;
            view_intent = new Intent(this, GT_BaseActivity.class);
            // The "directGoTo" extra tells GT_BaseActivity to open its challenge view.
            view_intent.putExtra("directGoTo", "Challenge");
            startActivity(view_intent);
            overridePendingTransition(0, 0);
        }
        else {

            // Jumps to the passage using the fields set in onCreate; "from_card" is "bible365" for
            // every topic that reaches this branch, including todaybible.
            Intent goIntent = new Intent("custom-event-name").putExtra("message", "gotoPage_fromOverHistoryCtrl");
            goIntent.putExtra("iBindx", iBindx);
            goIntent.putExtra("iBjang", iBjang);
            goIntent.putExtra("iBjeol", iBjeolS);
            goIntent.putExtra("from_card", "bible365");
            LocalBroadcastManager.getInstance(this).sendBroadcast(goIntent);
        }


        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeAct(null);
            }
        }, 50);


    }

}
