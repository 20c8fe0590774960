/*
 * Shows one grid cell per chapter of the book named by the "bible_key" intent extra, lets the user
 * mark chapters, and stores the marked chapters as ranges in read_record for the reading table
 * given by "RDT_NO". onCreate loads the chapter count and the past read counts from read_unique,
 * builds rows of five cells (button, check image, label), and gives each chapter read before a
 * background that reflects how often it was read. Each tap updates arr_state and the views, and
 * turns the save button on whenever any chapter is selected. Saving goes through a one-millisecond
 * timer to clickCheckOKButton, which may ask how to treat gaps, and then to
 * actionClickCheckButton, which writes the records and closes the screen.
 */
package com.fenvavel.GPBIBLE.GPBRT;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.R;

import java.util.HashMap;
import java.util.Vector;

public class Update extends BaseActivity {

    /**
     * Book key from the intent; used for the title, the label suffix and as unit_r1 in every query
     * and insert.
     */
    private String getBkey;
    /**
     * Reading-table id from the intent; filters read_unique and is written into every read_record
     * row.
     */
    private String RDT_NO;
    /**
     * arr_label, arr_btn, arr_chk and arr_state are parallel arrays: index i is chapter i+1,
     * padded up to a whole row of five.
     */
    private TextView[] arr_label;
    private Button[] arr_btn;
    private ImageView[] arr_chk;
    /**
     * True means the chapter at that index is selected; the save-button state and every written
     * range come from this array.
     */
    private boolean[] arr_state;

    private String[] arr_bible_key;
    private HashMap<String, String> bible_info_name = new HashMap<String, String>();
    private HashMap<String, String> bible_info_su = new HashMap<String, String>();
    private HashMap<String, String> bible_info_Ecode = new HashMap<String, String>();
    /**
     * Real chapter count of the book, parsed in init_setting; loops that must skip the padding
     * cells stop here rather than at the array length.
     */
    private int cnt;

    /**
     * vec_readSu and vec_readJang are filled in step from the same cursor row, so index k of both
     * describes one chapter.
     */
    private Vector<String> vec_readSu;
    private Vector<String> vec_readJang;

    /**
     * Toggles on each select-all press; false means the next press selects everything.
     */
    private boolean flag_sltAll = false;
    /**
     * Mirrors the save button's enabled state and is checked again inside its click handler.
     */
    private boolean flag_sltSave = false;
    /**
     * Drawable for the check mark, picked in onCreate before print_jang reads it for every cell.
     */
    int chk_in_circle_img;

    boolean isHolsuOK;

    /**
     * Cells per row; print_row creates exactly five RelativeLayouts, so this value and that code
     * must change together.
     */
    private int SU_PER_ROW = 5;
    AppColorClass appColorClass = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // config
        if(CC.config_setting==null){
            // Config and both DB helpers are created lazily on CC only when still null, so an
            // instance made earlier is reused.
            CC.config_setting = getSharedPreferences("user_account", 0);
        }

        // dbHelper_GPBRT_13
        if (CC.dbHelper_GPBRT_13==null){
            CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        }
        if (CC.dbHelper_GPBRT_13_forSync==null){
            CC.dbHelper_GPBRT_13_forSync = new HelperGPBRT_13(this);
        }

        // Orientation is locked to portrait only below API 26.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must run first: cnt, getBkey and the read history used below are all set here.
        init_setting();

        isHolsuOK = (cnt % 2 != 0);

        // integer division: the partial last row is added via lastline_jang_su
        int loop = (int) Math.ceil(cnt / SU_PER_ROW);
        // Example: cnt = 23 gives loop = 4 full rows, lastline_jang_su = 3, and 25 cells, so the
        // last row holds chapters 21 to 23 plus two hidden cells.
        int lastline_jang_su = cnt % SU_PER_ROW;
        int create_btn_ea = (loop * SU_PER_ROW) + (lastline_jang_su==0?0:SU_PER_ROW);

        // make button
        arr_btn = new Button[create_btn_ea];
        arr_chk = new ImageView[create_btn_ea];
        // make label
        arr_label = new TextView[create_btn_ea];
        arr_state = new boolean[create_btn_ea];

        // One slot per column; print_row fills these again for each row.
        relativeLayout_items = new RelativeLayout[SU_PER_ROW];

        boolean isNewTestament = CC.isNewTestament(arr_bible_key, getBkey);
        chk_in_circle_img = (isNewTestament)?R.drawable.brt_in_cicle_n:R.drawable.brt_in_cicle_o;

        // The layout must exist before print_jang, because print_row looks up out_layout.
        setContentView(R.layout.update);

        ((TextView) findViewById(R.id.cknTitle)).setText(bible_info_name.get(getBkey));
        ((TextView)findViewById(R.id.cknEname)).setText(CC._arrEname[get_Eng_idx(getBkey)]);

        // Fills arr_btn, arr_chk and arr_label, which the history loop below needs.
        print_jang(loop, lastline_jang_su);

        Button selectAll = (Button) findViewById(R.id.selectAll);
        selectAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This is the padded length, so target_end_idx points past the last real chapter;
                // with 25 cells and 3 chapters in the last row it is 23.
                int cnt = arr_state.length;
                int target_end_idx = cnt - (SU_PER_ROW-lastline_jang_su);

                // 체크
                for (int i = 0; i < cnt; i++) {
                    // 빈 버튼은 스킵
                    if (lastline_jang_su > 0 && i >= target_end_idx) break;

                    Log.v("selectAll", ""+i);
                    // Because flag_sltAll flips only after the loop, one press either selects or
                    // clears every real chapter, whatever single taps did before.
                    if(flag_sltAll) {
                        arr_chk[i].setVisibility(View.INVISIBLE);
                        arr_label[i].setTextColor(Color.DKGRAY);
                        arr_state[i] = false;
                    }else{
                        arr_chk[i].setVisibility(View.VISIBLE);
                        arr_chk[i].setAlpha(1.0f);
                        arr_label[i].setVisibility(View.VISIBLE);
                        arr_label[i].setTextColor(Color.WHITE);
                        arr_state[i] = true;
                    }

                }

                flag_sltAll=!flag_sltAll;
                // After the flip, true means everything is now selected, so save is on; false
                // means all were cleared, so save is off.
                setEnabledOkBtn(flag_sltAll);
            }
        });

        Button selectSave = (Button) findViewById(R.id.selectSave);

        selectSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The enabled flag is checked here as well as on the button itself.
                if(flag_sltSave){
                    timer_SAVE.start();
                }
            }
        });


        // print checkState
        int jang_cnt = vec_readSu.size();

        // Each history row gives a chapter number (unit_r2, counted from 1) and how often it was
        // read; jang-1 turns it into the array index, and counts of 6 or more share one drawable.
        for(int k = 0; k < jang_cnt; k++){
            int jang = Integer.parseInt(vec_readJang.get(k));
            int su = Integer.parseInt(vec_readSu.get(k));

            if(isNewTestament){
                if(su==1) arr_btn[jang-1].setBackgroundResource(R.drawable.brt_chk_cicle_n1);
                else if(su==2) arr_btn[jang-1].setBackgroundResource(R.drawable.brt_chk_cicle_n2);
                else if(su==3) arr_btn[jang-1].setBackgroundResource(R.drawable.brt_chk_cicle_n3);
                else if(su==4) arr_btn[jang-1].setBackgroundResource(R.drawable.brt_chk_cicle_n4);
                else if(su==5) arr_btn[jang-1].setBackgroundResource(R.drawable.brt_chk_cicle_n5);
                else if(su>=6) arr_btn[jang-1].setBackgroundResource(R.drawable.brt_chk_cicle_n6);
            }else{
                if(su==1) arr_btn[jang-1].setBackgroundResource(R.drawable.brt_chk_cicle_o1);
                else if(su==2) arr_btn[jang-1].setBackgroundResource(R.drawable.brt_chk_cicle_o2);
                else if(su==3) arr_btn[jang-1].setBackgroundResource(R.drawable.brt_chk_cicle_o3);
                else if(su==4) arr_btn[jang-1].setBackgroundResource(R.drawable.brt_chk_cicle_o4);
                else if(su==5) arr_btn[jang-1].setBackgroundResource(R.drawable.brt_chk_cicle_o5);
                else if(su>=6) arr_btn[jang-1].setBackgroundResource(R.drawable.brt_chk_cicle_o6);
            }

        }

        // No chapter is selected yet, so this starts the save button disabled at 0.3 alpha.
        isCheckedOK();

        // color
        {
            if (appColorClass==null){
                appColorClass = new AppColorClass();
            }

            /////////////////////////////////////////
            int bg_color =appColorClass.getColorOfTarget(-28);
            /////////////////////////////////////////

            Window window = this.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status bar color set next to
            // take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(bg_color);

            setStatusBarColor(appColorClass.getColorOfTarget(-28));

            ((TextView)findViewById(R.id.black_alpha_background)).setBackgroundColor(appColorClass.getAlphaOfBackground());
        }

        // Paired with the unregister in onDestroy; the receiver closes this screen when it gets a
        // matching message.
        LocalBroadcastManager.getInstance(Update.this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));
    }

    /**
     * Inserts one read_record row for chapters unit_r2 to plus_r2 of book unit_r1, then passes the
     * same range to CC.calculateUniqueFromRecord.
     */
    private void insertReadRecord(String rdt_no, String unit_r1, int unit_r2, int plus_r2, SQLiteDatabase db){
        String insertQry;

        // Values go in as bind arguments, so book keys and ids are never spliced into the SQL
        // text.
        insertQry =
                "INSERT INTO `read_record` (`rdr_no`, `rdt_no`, `flag_sync_server`, `flag_deleted`, " +
                        "`unit_r1`, `unit_r2`, `plus_r2`, `jang_su`, `rd_date`, `rd_time`) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        // jang_su is the length of the range, counting both ends: 4 to 7 gives 7-4+1 = 4, and a
        // single chapter gives 1.
        Object[] bindArgs = {
                CC.getSEQwithKey(CC.strTodayDateTime()),
                String.valueOf(RDT_NO), // rdt_no
                "NO",
                "NO",
                String.valueOf(unit_r1),
                String.valueOf(unit_r2),
                String.valueOf(plus_r2),
                String.valueOf(plus_r2-unit_r2+1),
                CC.strTodayDate(),
                CC.strTodayTime()
        };

        Log.e("updateQry", insertQry);

        db.execSQL(insertQry, bindArgs);

        CC.calculateUniqueFromRecord(rdt_no, unit_r1, unit_r2, plus_r2);
    }

    /**
     * Checks whether the selected chapters have gaps; if so, it asks the user, otherwise it saves
     * them as they are.
     */
    private void clickCheckOKButton() {
        Log.v("clickCheckOKButton", "clickCheckOKButton");
        int min_selected = 0;
        int max_selected = 0;
        int logic_startJang=0;  //시작장 초기값은 0으로 세팅!!

        /** 선택된 장 사이에 빠진 장이 있는지 체크 */
        boolean is_unnatural = false;
        // min_selected is the first selected chapter and max_selected the latest one seen; a
        // chapter that does not follow the previous one sets is_unnatural.
        for(int i = 0; i < cnt; i++){
            if(arr_state[i]){
                // 장 번호는 1부터 시작
                int k = i+1;

                if(min_selected==0) min_selected=k;

                // Example: chapters 1 and 3 selected; at k = 3, max_selected is 1 and 3 != 2, so a
                // gap is found and the dialog offers "1~3장".
                if(max_selected>0 && k!=max_selected+1 && max_selected>=logic_startJang && logic_startJang>0){
                    is_unnatural = true;
                }

                if(logic_startJang==0) logic_startJang=k;


                max_selected=k;
            }
        }

        if(is_unnatural) {
            CC.toastCenter(Update.this, "중간에 체크 안 한 장이 있습니다.\n어떻게 할까요?");
            // Item 0 saves only the checked chapters, split at each gap; item 1 saves one range
            // from min to max; item 2 only closes the dialog.
            CharSequence[] items = { "체크한 장만 적용", String.format("%d~%d장 모두 적용", min_selected, max_selected), "취소"};

            AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(Update.this, R.style.AlertDialogTheme) );
            builder.setTitle("선 택");
            builder.setSingleChoiceItems( items, -1 , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    switch (item) {
                        case 0:
                            actionClickCheckButton(true);
                            break;
                        case 1:
                            actionClickCheckButton(false);
                            break;
                    }
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }else{
            // With no gap, the single run of selected chapters is saved.
            actionClickCheckButton(true);
        }
    }

    /**
     * With isWholeChecked true, writes one record per unbroken run of selected chapters; with
     * false, writes one record from the first to the last selected chapter.
     */
    private void actionClickCheckButton(boolean isWholeChecked){
        /******************************************
         *
         *  1. calculateUniqueFromRecord로 read_unique 데이터 변경
         * 2. insert read_record
         *
         *******************************************/
        SQLiteDatabase db = CC.dbHelper_GPBRT_13.getWritableDatabase();

        int logic_startJang=0;  //시작장 초기값은 0으로 세팅!!
        int prev_selected=0;

        // Trace for chapters 1, 2, 4 with isWholeChecked: at k = 4, prev_selected is 2 < 3, so 1~2
        // is written and the run starts again at 4; after the loop, 4~4 is written.
        for (int i = 0; i < cnt; i++) {
            if(arr_state[i]){
                // 장 번호는 1부터 시작
                int k = i+1;

                // When isWholeChecked is false, the reset below never happens, so logic_startJang
                // stays at the first selected chapter.
                logic_startJang=(logic_startJang==0)?k:logic_startJang;

                if(isWholeChecked && prev_selected>0 && prev_selected<k-1 && logic_startJang>0 && prev_selected>=logic_startJang){

                    insertReadRecord(RDT_NO, getBkey, logic_startJang, prev_selected, db);

                    logic_startJang = 0;
                }
                prev_selected=k;

                // Starts the next run at the current chapter right after a record was written.
                if(logic_startJang==0) logic_startJang=k;

            }
        }

        // Both branches write the last open range; in the spanning mode this is the only record,
        // from the first to the last selected chapter.
        if(isWholeChecked){
            if (logic_startJang>0 && prev_selected>0 && prev_selected>=logic_startJang){
                insertReadRecord(RDT_NO, getBkey, logic_startJang, prev_selected, db);
            }
        }else{
            if (logic_startJang>0 && prev_selected>0 && prev_selected>=logic_startJang){
                insertReadRecord(RDT_NO, getBkey, logic_startJang, prev_selected, db);
            }
        }


        // Called only after all inserts are done; the database is closed after it.
        CC.updateReadTable(RDT_NO);

        db.close();

        // Turns save off at once so the same selection cannot be written twice while the screen
        // closes.
        setEnabledOkBtn(false);

        // server sync
        if(CC.isSyncReady()){
            CC.syncQuicklyOnlyReadTable(this);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    closeThisActivity(null);
                }
            }, 200);
        }else{
            setResult(RESULT_OK, new Intent());
            closeThisActivity(null);
        }
    }
    
    
    // 저장버튼 활성화 여부 판단, ok버튼 활성화 여부 판단
    public void isCheckedOK(){
        // Save is on if at least one cell is selected; with nothing selected it stays off.
        boolean isOK = false;

        int cnt = arr_state.length;
        for(int i = 0; i < cnt; i++){
            if(arr_state[i]) {
                isOK = true;
                break;
            }
        }

        setEnabledOkBtn(isOK);
    }

    private void setEnabledOkBtn(boolean isOK){

        flag_sltSave = isOK;
        Button selectSave = (Button) findViewById(R.id.selectSave);

        // A disabled save button is shown at 30% alpha.
        selectSave.setAlpha(isOK?1.0f:0.3f);
        selectSave.setEnabled(isOK);

    }


    public void init_setting() {
        // Both extras are read as strings; getBkey is used as a map key and with equals later, so
        // it must be present.
        getBkey = getIntent().getStringExtra("bible_key");
        RDT_NO = getIntent().getStringExtra("RDT_NO");

        List list = new List();
        arr_bible_key = list.getArrayBibleKey();
        bible_info_name = list.getArrayBibleName();
        bible_info_su = list.getBibleInfoSu();
        bible_info_Ecode = list.getBibleInfoEcode();

        // Must find a numeric chapter count for getBkey; this parse is outside the try below, so
        // its failure is not caught there.
        cnt = Integer.parseInt(bible_info_su.get(getBkey));

        vec_readSu = new Vector<String>();
        vec_readJang = new Vector<String>();

        // One row per chapter of this book that was read in this reading table: read_su is the
        // count, unit_r2 the chapter.
        String query = "SELECT read_su, unit_r2 FROM `read_unique` WHERE `rdt_no`=? AND `unit_r1`=? ";

        try {
            // 최초이력 가져오기
            SQLiteDatabase db = CC.dbHelper_GPBRT_13.getWritableDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(RDT_NO), String.valueOf(getBkey)});
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and both vectors stay empty.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String readSu = cursor.getString(0);
                String readJang = cursor.getString(1);

                vec_readSu.addElement(readSu);
                vec_readJang.addElement(readJang);

                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws loop full rows, plus one more when there is a partial last row; only that extra last
     * row gets is_last_loop.
     */
    public void print_jang(int loop, int lastline_jang_su) {
        if (lastline_jang_su != 0) {
            loop = loop + 1;
        }

        for (int row = 0; row < loop; row++) {
            boolean is_last_loop = (row+1)==loop;
            print_row(row * SU_PER_ROW, lastline_jang_su, is_last_loop);
        }
    }

    /**
     * Rebuilt for every row by print_row; it holds the cells of the row being built.
     */
    RelativeLayout[] relativeLayout_items;

    /**
     * Builds one horizontal row of five equal-weight cells for indexes start_jang to start_jang+4,
     * each with a button, a check image and a label stacked in the centre.
     */
    public void print_row(int start_jang, int lastline_jang_su, boolean is_last_loop) {
        // out
        Log.v("print_row", "lastline_jang_su="+lastline_jang_su);

        LinearLayout out_layout = (LinearLayout) findViewById(R.id.out_layout);

        LinearLayout llt_layout = new LinearLayout(this);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llt_layout.setLayoutParams(param);
        llt_layout.setPadding(0, getPX(6), 0, 0);

        LinearLayout.LayoutParams param_child = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        // New RelativeLayouts are needed for each row, because a view can have only one parent.
        relativeLayout_items[0] = new RelativeLayout(this);
        relativeLayout_items[0].setLayoutParams(param_child);

        relativeLayout_items[1] = new RelativeLayout(this);
        relativeLayout_items[1].setLayoutParams(param_child);

        relativeLayout_items[2] = new RelativeLayout(this);
        relativeLayout_items[2].setLayoutParams(param_child);

        relativeLayout_items[3] = new RelativeLayout(this);
        relativeLayout_items[3].setLayoutParams(param_child);

        relativeLayout_items[4] = new RelativeLayout(this);
        relativeLayout_items[4].setLayoutParams(param_child);


        // The button and label are 44 dp square and the check image 34 dp (8.5*4 cast to int), all
        // centred in the cell.
        RelativeLayout.LayoutParams param_btn = new RelativeLayout.LayoutParams(getPX((int)(11*4)), getPX((int)(11*4)));
        param_btn.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams param_chk = new RelativeLayout.LayoutParams(getPX((int)(8.5*4)), getPX((int)(8.5*4)));
        param_chk.addRule(RelativeLayout.CENTER_IN_PARENT);

        int jang = start_jang;
        int latest = start_jang + SU_PER_ROW;

        int row_num = 0;
        for (; jang < latest; jang++) {
            // Column within the row; for index 22, row_num is 2.
            row_num = jang % SU_PER_ROW;

            // out
            relativeLayout_items[row_num].setLayoutParams(param_child);

            // button
            arr_btn[jang] = new Button(Update.this);
            arr_btn[jang].setLayoutParams(param_btn);
            arr_btn[jang].setBackgroundResource(R.drawable.brt_chk_cicle_0);

            arr_chk[jang] = new ImageView(Update.this);
            arr_chk[jang].setLayoutParams(param_chk);
            arr_chk[jang].setImageResource(chk_in_circle_img);
            arr_chk[jang].setVisibility(View.INVISIBLE);


            // label
            arr_label[jang] = new TextView(Update.this);
            arr_label[jang].setLayoutParams(param_btn);
            // Labels show the chapter number counting from 1; the book key "시" gets the suffix "편"
            // instead of "장".
            arr_label[jang].setText((jang + 1)+(getBkey.equals("시")?"편":"장"));
            arr_label[jang].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            arr_label[jang].setTextColor(Color.DKGRAY);
            arr_label[jang].setGravity(Gravity.CENTER);

            ////////////////////////////////////////////////
            // 빈 버튼 처리
            ////////////////////////////////////////////////
            if (is_last_loop && lastline_jang_su > 0) {
                if (row_num >= lastline_jang_su) {
                    arr_btn[jang].setVisibility(View.INVISIBLE);
                    arr_label[jang].setVisibility(View.INVISIBLE);
                }
            }

            // print
            Log.v("in for", jang+"::"+row_num);
            relativeLayout_items[row_num].addView(arr_btn[jang]);
            relativeLayout_items[row_num].addView(arr_chk[jang]);
            relativeLayout_items[row_num].addView(arr_label[jang]);
            llt_layout.addView(relativeLayout_items[row_num]);

            // A final copy of the index is needed for the listener; it later reads the arrays at
            // this index.
            final int clickIndex = jang;
            arr_btn[clickIndex].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A tap toggles this chapter, updates the save button, and then refreshes the
                    // shading of the chapters between the first and last selection.
                    if (arr_state[clickIndex]) {
                        // 선택 취소
                        // hide
                        arr_chk[clickIndex].setVisibility(View.INVISIBLE);
                        arr_label[clickIndex].setTextColor(Color.DKGRAY);
                        // set State
                        arr_state[clickIndex] = false;

                        isCheckedOK();
                    }else {
                        // 선택 처리
                        arr_chk[clickIndex].setVisibility(View.VISIBLE);
                        arr_chk[clickIndex].setAlpha(1.0f);
                        arr_label[clickIndex].setVisibility(View.VISIBLE);
                        arr_label[clickIndex].setTextColor(Color.WHITE);
                        arr_state[clickIndex] = true;

                        isCheckedOK();
                    }

                    check_between_btn_alpha();
                }
            });
        }

        // add row
        out_layout.addView(llt_layout);
    }

    @Override
    public void onBackPressed() {
        timer.start();
    }

    /**
     * Converts dp to px by the display density, cutting off the fraction: 44 dp at density 2.75
     * gives 121 px.
     */
    private int getPX(int dp) {
        final DisplayMetrics testmetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(testmetrics);
        float logicalDensity = testmetrics.density;
        int px = (int) (dp * logicalDensity);
        return px;
    }

    public void closeThisActivity(View v) {
        finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Shows which chapters a spanning save would cover: unselected chapters between the first and
     * last selected index get a faint check at alpha 0.1, and chapters outside that span lose
     * their check.
     */
    private void check_between_btn_alpha() {
        /** alpha 조절 */
        // ex) 1,3체크되ㄴ었을때 2도 같이 동작하게 함


        // 최소, 최대 구하기
        int min = -1;
        int max = -1;
        // Only real chapters (below cnt) are scanned, so hidden padding cells never become min or
        // max.
        for (int i = 0; i < cnt; i++) {
            if(arr_state[i]){
                if (min == -1) {
                    // 초기화되지 않았을때
                    min = i;
                    max = min;
                } else {
                    // 초기화 된 이후
                    max = i;
                }
            }
        }


        for (int i = 0; i < cnt; i++) {
            // With nothing selected, min and max stay -1, so no index falls in the span and every
            // check is hidden.
            if (i >= min && i <= max) {
                arr_chk[i].setVisibility(View.VISIBLE);


                if(arr_state[i]){
                    arr_label[i].setTextColor(Color.WHITE);

                    arr_chk[i].setAlpha(1.0f);
                } else {
                    arr_label[i].setTextColor(Color.DKGRAY);

                    arr_chk[i].setAlpha(0.1f);
                }

            } else {
                arr_chk[i].setVisibility(View.INVISIBLE);

                arr_label[i].setTextColor(Color.DKGRAY);
            }

        }
    }

    /**
     * Counts down for 1 ms, then runs clickCheckOKButton from onFinish on the thread's looper
     * rather than inside the click handler.
     */
    public CountDownTimer timer_SAVE = new CountDownTimer(1, 1) {
        public void onTick(long millisUntilFinished) { }

        public void onFinish() {
            Button selectSave = (Button) findViewById(R.id.selectSave);
            Log.v("timer_SAVE", "timer_SAVE::"+ String.format("%b", selectSave.isEnabled()));

            clickCheckOKButton();
        }
    };

    /**
     * Back press goes through this 1 ms timer, which then closes the screen with no transition.
     */
    public CountDownTimer timer = new CountDownTimer(1, 1) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            finish();
            closeThisActivity(null);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate before the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);

            // Only this exact message closes the screen; any other message is just logged.
            if (message.equals("gotoPage_fromOverHistoryCtrl")) {
                closeThisActivity(null);
            }
        }
    };

    /**
     * Returns the index in CC._arrBcode that equals bHan, searching from index 1; if no entry
     * matches it returns 0, which then picks CC._arrEname[0] for the title.
     */
    private int get_Eng_idx(String bHan){
        int idx = 0;

        int cnt = CC._arrBcode.length;
        for(int i=1; i<cnt; i++){
            if(CC._arrBcode[i].equals(bHan)){
                idx = i;
                break;
            }
        }

        return idx;
    }



}
