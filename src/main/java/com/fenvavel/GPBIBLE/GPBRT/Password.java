/*
 * A four-digit passcode screen whose behaviour depends on the mode string passed in the launching
 * intent. Digit taps build the typed code, and the four indicator dots and the delete button are
 * redrawn after each change. At four digits the code is either checked against the one stored in
 * the "user_account" preferences or, when changing the code, taken twice and saved if both entries
 * match. A correct code opens the reading list after a one-second timer, closes this screen, opens
 * the settings screen, or soft-deletes one reading table, depending on the mode. In compact
 * windows the panel width is also adjusted on rotation.
 */
package com.fenvavel.GPBIBLE.GPBRT;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.R;

/**
 * Digit and delete buttons call the public actionClick_ methods, which is why they take a View.
 */
public class Password extends BaseActivity {


    TextView lblSubtitle;
    private SharedPreferences settings;

    /**
     * Mode from the intent; the code compares it with ENTER_PASS,
     * ENTER_PASS_RETURNED_TO_FOREGROUND, SETUP_PASS, DELETE_TABLE and MODIFY_PASS.
     */
    String kindOfPassView;
    String click_rdt_no;
    /**
     * Digits typed so far, kept between 0 and 4 characters by actionClick_Number.
     */
    String enteringPassCode;
    /**
     * Stored passcode, or an empty string when none has been saved yet.
     */
    String settedPassCode;
    /**
     * Last accepted code; in MODIFY_PASS it holds the first entry until the second one confirms
     * it.
     */
    String entredPassCode;

    ImageView cycle1st,cycle2nd,cycle3rd,cycle4th;

    public static Activity PwdActivity;

    /**
     * Read before any resize below, so portrait mode can restore the layout's own width.
     */
    int layoutOuterInitialWidth;

    /**
     * A 1 ms timer used by onBackPressed to finish the screen right after its toast is queued.
     */
    public CountDownTimer timer = new CountDownTimer(1, 1) {
        //CountDownTimer(총 타이머 시간 (밀리세컨드), 타이머 설정 시간 간격)

        @Override
        public void onTick(long millisUntilFinished) {
            // onTick메소드는 특별한 로직이 필요없다면 구현할 필요가 없다.
        }

        @Override
        public void onFinish() {
            finish();
        }
    };

    /**
     * Waits one second so the loading toast shows, then opens List with request code 1, which
     * onActivityResult handles.
     */
    public CountDownTimer timer_finish = new CountDownTimer(1000, 1) {
        //CountDownTimer(총 타이머 시간 (밀리세컨드), 타이머 설정 시간 간격)

        @Override
        public void onTick(long millisUntilFinished) {
            // onTick메소드는 특별한 로직이 필요없다면 구현할 필요가 없다.

        }

        @Override
        public void onFinish() {
            Intent intent = new Intent (getApplicationContext(), List.class);
            intent.putExtra("param_From_pwdActivity", "ENTER_PASS");
            startActivityForResult(intent, 1);

        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.password);

        layoutOuterInitialWidth = ((RelativeLayout)findViewById(R.id.layout_outer)).getLayoutParams().width;



        // Static handle to the latest Password instance. Each onCreate replaces it and its
        // onDestroy clears it.
        PwdActivity = this;

        lblSubtitle = (TextView)findViewById(R.id.lblSubtitle);

        kindOfPassView = getIntent().getStringExtra("param_kindOfPassView");
        click_rdt_no = getIntent().getStringExtra("click_rdt_no");

        enteringPassCode = "";
        entredPassCode = "";


        settings = Password.this.getSharedPreferences("user_account", Context.MODE_PRIVATE);
        // A missing key yields "", which drives both the default-code hint below and the
        // acceptance of "0000" in actionClick_Number.
        settedPassCode = settings.getString("pass code", "");


        // These four modes verify against the stored code; MODIFY_PASS asks for a new code
        // instead.
        if(kindOfPassView.equals("ENTER_PASS")|| kindOfPassView.equals("ENTER_PASS_RETURNED_TO_FOREGROUND") || kindOfPassView.equals("SETUP_PASS") || kindOfPassView.equals("DELETE_TABLE")){


            if(settedPassCode.equals("")) {
                lblSubtitle.setText("암호를 입력해 주세요.\n(초기 암호는 '0000'입니다.)");
            } else {
                lblSubtitle.setText("암호를 입력해 주세요.");
            }
            lblSubtitle.setTextColor(Color.GRAY);


        } else if(kindOfPassView.equals("MODIFY_PASS")){
            lblSubtitle.setText("새 암호를 입력해 주세요.");
            lblSubtitle.setTextColor(Color.GRAY);
        }

        //WindowSizeClass앱의 가로 공간에 따라 정의되는 등급
        // COMPACT필수: 소형 페인 및 오버레이의 경우와 같이 가로 디스플레이 공간이 가장 제한적입니다.
        // MEDIUM 선택사항: 폴더 두 개, 펼쳐진 스마트폰, 소형 태블릿의 경우와 같이 디스플레이 폭이 더 넓습니다.
        // EXPANDED선택사항: 대형 태블릿, 데스크톱과 같이 디스플레이 공간이 넓습니다.

        if(CC.computeWindowSizeClasses(Password.this).equals(CC.WindowSizeClass.COMPACT)) {

            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){

                // The display height in pixels is used as the base width; set_LANDSCAPE_mode adds
                // 300, so a height of 1080 gives a width of 1380.
                int width_LANDSCAPE = getApplicationContext().getResources().getDisplayMetrics().heightPixels;

                set_LANDSCAPE_mode(width_LANDSCAPE) ;


            }

        } else {

            // Medium and expanded windows fix the panel at 350 dp, converted to pixels by
            // CC.getPX.
            RelativeLayout.LayoutParams set_layout_ = (RelativeLayout.LayoutParams) ((RelativeLayout)findViewById(R.id.layout_outer)).getLayoutParams();
            set_layout_.width = CC.getPX( 350 , Password.this);
            ((RelativeLayout)findViewById(R.id.layout_outer)).setLayoutParams(set_layout_);

        }





    }


    /**
     * The caller has already cleared enteringPassCode, so turnIcon empties all dots and disables
     * delete for the confirming entry.
     */
    public void actionWhenModifyFirst(){
        lblSubtitle.setText("새 암호를 한번 더 입력해 주세요.");
        turnIcon();
    }

    /**
     * Saves the confirmed code; commit writes synchronously before the screen finishes.
     */
    public void actionWhenModifyTRUE(){
        Toast.makeText(this.getApplicationContext(), "암호가 변경되었습니다.", Toast.LENGTH_SHORT).show();

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("pass code", entredPassCode);
        editor.commit();

        finish();
    }

    /**
     * Both codes were cleared by the caller, so the user must enter the new code twice again.
     */
    public void actionWhenModifyFALSE(){
        entredPassCode = "";
        lblSubtitle.setText("잘못 입력하셨습니다.\n두번 모두 똑같이 입력해 주세요.");
        lblSubtitle.setTextColor(Color.RED);
        turnIcon();
    }

    /**
     * Runs after a correct code and picks the follow-up action by mode; an unmatched mode does
     * nothing.
     */
    public void actionWhenTRUE(){

        if(kindOfPassView.equals("ENTER_PASS")){

            Toast.makeText(this.getApplicationContext(), "성경읽기표 로딩 중....", Toast.LENGTH_SHORT).show();

            timer_finish.start();

        } else if (kindOfPassView.equals("ENTER_PASS_RETURNED_TO_FOREGROUND")){

            onSuccess();

        } else if(kindOfPassView.equals("SETUP_PASS")) {

            Toast.makeText(this.getApplicationContext(), "환경설정 로딩 중....", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent (getApplicationContext(), SetConfig.class);
            intent.putExtra("param_From_pwdActivity", "SETUP_PASS");
            // The screen is not finished here, so it stays beneath SetConfig in the back stack.
            startActivity(intent);

        }
        else if(kindOfPassView.equals("DELETE_TABLE")) {

            // For one rdt_no, rows in read_tables and read_record are only flagged deleted and
            // marked unsynced, while read_unique rows are removed outright.
            SQLiteDatabase writableDatabase = CC.dbHelper_GPBRT_13.getWritableDatabase();
            writableDatabase.execSQL("UPDATE `read_tables` SET `flag_sync_server` = 'NO', `flag_deleted` = 'YES' WHERE rdt_no=?", new Object[]{click_rdt_no});
            writableDatabase.execSQL("DELETE FROM read_unique WHERE rdt_no=?", new Object[]{click_rdt_no});
            writableDatabase.execSQL("UPDATE `read_record` SET `flag_sync_server` = 'NO', `flag_deleted` = 'YES' WHERE rdt_no=?", new Object[]{click_rdt_no});
            writableDatabase.close();

            Toast.makeText(this.getApplicationContext(), "삭제 되었습니다! ^^", Toast.LENGTH_SHORT).show();

            //RESULT_OK ==> Activity.RESULT_OK 결과 값이 성공임을 의미합니다. // RESULT_CANCELED
            setResult(RESULT_OK, new Intent());
            // The caller receives RESULT_OK with an empty intent.
            finish();





        }




    }

    /**
     * The stored code is untouched; only the typed digits are cleared so the user can retry.
     */
    public void actionWhenFALSE(){
        lblSubtitle.setText("암호가 다릅니다.\n다시 입력해 주세요.");
        enteringPassCode = "";
        lblSubtitle.setTextColor(Color.RED);
        turnIcon();
    }


    /**
     * Request code 1 is the List launch from timer_finish. When List returns RESULT_OK, the task
     * goes to the back, this screen finishes and the process is killed, closing the app.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode => AppCompatActivity.RESULT_OK 결과 값이 성공임을 의미합니다.
        // RESULT_CANCELED

        if (requestCode == 1 && resultCode == RESULT_OK){
            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    /**
     * Each digit button carries its digit as the view tag; the length guard stops appending past
     * four characters.
     */
    public void actionClick_Number(View view) {


        if(enteringPassCode.length() < 4) {
            String self_str = (String) view.getTag();
            enteringPassCode = String.format("%s%s", enteringPassCode, self_str);
        }

        turnIcon();

        // Example: stored "1234" and typed "1234" gives actionWhenTRUE. With no stored code only
        // "0000" passes, and once a code is stored, "0000" fails like any other mismatch.
        if(enteringPassCode.length() >= 4) {

            if(kindOfPassView.equals("ENTER_PASS") || kindOfPassView.equals("ENTER_PASS_RETURNED_TO_FOREGROUND") || kindOfPassView.equals("SETUP_PASS") || kindOfPassView.equals("DELETE_TABLE") ){
                if (!enteringPassCode.equals(settedPassCode)) {

                    // The default "0000" is accepted only while no code has been saved.
                    if (settedPassCode.equals("") && enteringPassCode.equals("0000")){

                        entredPassCode = enteringPassCode;

                        actionWhenTRUE();
                    } else {

                        actionWhenFALSE();
                    }

                } else {

                    entredPassCode = enteringPassCode;

                    actionWhenTRUE();

                }

            } else if(kindOfPassView.equals("MODIFY_PASS")) {

                // An empty entredPassCode marks the first of the two MODIFY_PASS entries.
                if(entredPassCode.equals("")){

                    entredPassCode = enteringPassCode;
                    enteringPassCode = "";

                    actionWhenModifyFirst();

                } else {
                    if(enteringPassCode.equals(entredPassCode)){
                        actionWhenModifyTRUE();
                    } else {
                        enteringPassCode = "";
                        entredPassCode = "";
                        actionWhenModifyFALSE();
                    }
                }
            }

        }

    }



    /**
     * Removes the last typed digit; on an empty code nothing changes and only the dots are
     * redrawn.
     */
    public void actionClick_Delete(View view) {
        int current_length = enteringPassCode.length();
        if(current_length >= 2)
            enteringPassCode = enteringPassCode.substring(0, current_length - 1) ;
        else if (current_length == 1)
            enteringPassCode = "" ;

        turnIcon();
    }

    /**
     * Fills as many dots as there are typed digits and disables delete only when none are typed.
     */
    private void turnIcon(){
        int current_length = enteringPassCode.length();

        switch (current_length){

            case 1:
                ((ImageView)findViewById(R.id.cycle1st)).setImageResource(R.drawable.brt_pw_ic_writen);
                ((ImageView)findViewById(R.id.cycle2nd)).setImageResource(R.drawable.brt_pw_ic_space);
                ((ImageView)findViewById(R.id.cycle3rd)).setImageResource(R.drawable.brt_pw_ic_space);
                ((ImageView)findViewById(R.id.cycle4th)).setImageResource(R.drawable.brt_pw_ic_space);

                deleteBtnSetEnabled(true);
                break;
            case 2:
                ((ImageView)findViewById(R.id.cycle1st)).setImageResource(R.drawable.brt_pw_ic_writen);
                ((ImageView)findViewById(R.id.cycle2nd)).setImageResource(R.drawable.brt_pw_ic_writen);
                ((ImageView)findViewById(R.id.cycle3rd)).setImageResource(R.drawable.brt_pw_ic_space);
                ((ImageView)findViewById(R.id.cycle4th)).setImageResource(R.drawable.brt_pw_ic_space);

                deleteBtnSetEnabled(true);
                break;

            case 3:
                ((ImageView)findViewById(R.id.cycle1st)).setImageResource(R.drawable.brt_pw_ic_writen);
                ((ImageView)findViewById(R.id.cycle2nd)).setImageResource(R.drawable.brt_pw_ic_writen);
                ((ImageView)findViewById(R.id.cycle3rd)).setImageResource(R.drawable.brt_pw_ic_writen);
                ((ImageView)findViewById(R.id.cycle4th)).setImageResource(R.drawable.brt_pw_ic_space);

                deleteBtnSetEnabled(true);
                break;

            case 4:

                ((ImageView)findViewById(R.id.cycle1st)).setImageResource(R.drawable.brt_pw_ic_writen);
                ((ImageView)findViewById(R.id.cycle2nd)).setImageResource(R.drawable.brt_pw_ic_writen);
                ((ImageView)findViewById(R.id.cycle3rd)).setImageResource(R.drawable.brt_pw_ic_writen);
                ((ImageView)findViewById(R.id.cycle4th)).setImageResource(R.drawable.brt_pw_ic_writen);

                deleteBtnSetEnabled(true);
                break;

            case 0:
                ((ImageView)findViewById(R.id.cycle1st)).setImageResource(R.drawable.brt_pw_ic_space);
                ((ImageView)findViewById(R.id.cycle2nd)).setImageResource(R.drawable.brt_pw_ic_space);
                ((ImageView)findViewById(R.id.cycle3rd)).setImageResource(R.drawable.brt_pw_ic_space);
                ((ImageView)findViewById(R.id.cycle4th)).setImageResource(R.drawable.brt_pw_ic_space);

                deleteBtnSetEnabled(false);
                break;


        }
    }

    /**
     * A disabled delete button is also dimmed to 30% opacity.
     */
    private void deleteBtnSetEnabled(boolean param) {

        ((Button)findViewById(R.id.btn_del)).setEnabled(param);
        ((Button)findViewById(R.id.btn_del)).setAlpha(param == true ? 1.0f : 0.3f);

    }

    @Override
    // Activity로 부터 상속받은 함수를 override 한것........실수방지 위해 @Override를 붙여 준다.
    public void onBackPressed() {

        // In the entry modes, back exits the whole app by killing the process instead of returning
        // to the screen beneath. In DELETE_TABLE no branch matches and super is not called, so
        // back is ignored.
        if(kindOfPassView.equals("ENTER_PASS") || kindOfPassView.equals("ENTER_PASS_RETURNED_TO_FOREGROUND"))
        {
            Toast.makeText(this.getApplicationContext(), "종료 중....", Toast.LENGTH_SHORT).show();

            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());

        }
        else if(kindOfPassView.equals("SETUP_PASS"))
        {

            Toast.makeText(this.getApplicationContext(), "성경읽기표 로딩 중....", Toast.LENGTH_SHORT).show();

            timer.start();
        }
        else if(kindOfPassView.equals("MODIFY_PASS"))
        {

            Toast.makeText(this.getApplicationContext(), "환경설정 로딩 중....", Toast.LENGTH_SHORT).show();

            timer.start();
        }
    }

    /**
     * Used when the app returns to the foreground; finishing uncovers the activity beneath.
     */
    private void onSuccess() {
        Password.this.finish();
    }

    /**
     * Close button handler; it finishes in every mode without setting a result.
     */
    public void closeThisActivity(View view) {

        Password.this.finish();
    }

    /**
     * Clears the static handle only if it still points here, so a newer instance's handle survives
     * an older instance's destruction.
     */
    @Override
    protected void onDestroy() {
        if (PwdActivity == this) {
            PwdActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);



        // Posted to the main looper, so it runs after the current configuration callback returns.
        Handler handler_onConfigurationChanged = new Handler(Looper.getMainLooper());
        handler_onConfigurationChanged.post(()-> {

            // Only compact windows are adjusted: portrait leaves fullscreen and restores the
            // initial width, and landscape reapplies the widened layout.
            if (CC.computeWindowSizeClasses(Password.this).equals(CC.WindowSizeClass.COMPACT)) {

                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    RelativeLayout.LayoutParams set_layout_outer_portrait = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.layout_outer)).getLayoutParams();
                    set_layout_outer_portrait.width = layoutOuterInitialWidth;
                    ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(set_layout_outer_portrait);

                } else {

                    int width_layout_outer = getApplicationContext().getResources().getDisplayMetrics().heightPixels;

                    set_LANDSCAPE_mode(width_layout_outer);
                }

            }
        });


    }

    /**
     * Switches to fullscreen and sets the panel width to the given pixels plus 300, for example
     * 1080 + 300 = 1380.
     */
    private void set_LANDSCAPE_mode(int width_LANDSCAPE) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout.LayoutParams set_layout_outer_size = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.layout_outer)).getLayoutParams();
        set_layout_outer_size.width = width_LANDSCAPE + 300 ;
        ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(set_layout_outer_size);
    }




}
