/*
 * Settings screen for reading tables stored in the read_tables, read_record and read_unique SQLite
 * tables. It shows the selected table's start date, goal date and reading goal, lists every
 * non-deleted table, and lists the newest records of the selected table so they can be cancelled.
 * onResume reads the selected table number and calls init_setting, which fills the header, builds
 * the date dialog, loads book names and then builds both lists. Date, goal, add, delete and cancel
 * actions write to the database and then rebuild the screen through onResume or listViewLoad. The
 * goal is one integer whose hundreds part is the 구약 count and whose remainder is the 신약 count:
 * getReadCountText decodes it into old_hope_su and new_hope_su, and setReadCount encodes them
 * back.
 */
package com.fenvavel.GPBIBLE.GPBRT;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements OnDateSetListener so the single date dialog built in init_setting reports both start
 * and goal date picks to onDateSet, which uses the mode field to tell them apart.
 */
public class SetConfig extends BaseActivity implements OnDateSetListener {

    protected static final int DIALOG_PROGRESS_UPLOAD = 1;
    protected static final int DIALOG_PROGRESS_DOWNLOAD = 2;

    private TextView text_start_date;
    private TextView text_end_date;

    private TextView txtReadCount;


    private DatePickerDialog dateDialog;
    /**
     * Either "start" or "end", set by the tapped date text just before the shared dialog is shown.
     * onDateSet reads it to choose which column and text view to update.
     */
    private String mode;
    String param_From_pwdActivity;
    /**
     * arr_rdt_no and arr_is_read_su run parallel to the rows of the table list and are rebuilt by
     * listViewLoad, so a clicked position maps to its table number and to whether it has records.
     */
    private ArrayList<String> arr_rdt_no = null;
    private ArrayList<Boolean> arr_is_read_su = null;
    /**
     * arr_rdr_no and arr_cancel_title_txt run parallel to the rows of the cancel list, giving the
     * record number and title for a clicked position.
     */
    private ArrayList<String> arr_rdr_no = null;
    private ArrayList<String> arr_cancel_title_txt = null;

    private String click_rdt_no;
    private String click_rdr_no;

    /**
     * Refreshed on every onResume. The header, the date and goal updates and the cancel list are
     * all scoped to this table number.
     */
    private String selected_RDT_NO;

    /**
     * old_hope_su and new_hope_su are both the picker indexes (0 for none, up to 5) and the two
     * parts of the stored goal, so a picker index is the count itself.
     */
    private int old_hope_su = 0;
    private int new_hope_su = 0;

    /**
     * Maps a record's unit_r1 code to the display name used in cancel-list titles. It is filled in
     * init_setting before the cancel list is built.
     */
    private HashMap<String, String> bible_info_name = new HashMap<String,String>();

    private int chk_cancel_flag_int = 0;

    ProgressDialog mProgress = null;
    /**
     * Number of newest records the cancel list shows. Each press of the more button adds 10, and
     * reloads within this activity instance keep the larger value.
     */
    int CANCEL_LIMIT_SU = 10;

    SwitchMaterial toggle_config_start;

    AppColorClass appColorClass = null;
    int value;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_config);
        // The shared preferences and both database helpers are created only when still null, so
        // instances set up elsewhere are reused rather than replaced.
        if (CC.config_setting == null) CC.config_setting = getSharedPreferences("user_account", Activity.MODE_PRIVATE);
        if (CC.dbHelper_GPBRT_13 == null) CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        if (CC.dbHelper_GPBRT_13_forSync == null) CC.dbHelper_GPBRT_13_forSync = new HelperGPBRT_13(this);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-gpbrtSetConfig"));

        if (CANCEL_LIMIT_SU == 10) {
            // After one second the scroll view is returned to its top, after the lists have been
            // filled and measured.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 걍 아무거나 시작하고... 스크롤맨 위로 보내버린다ㅎㅎ
                    ((ScrollView)findViewById(R.id.scv)).scrollTo(0, 0);
                }
            }, 1000);
        }

        if (appColorClass == null) {
            appColorClass = new AppColorClass();
        }
        // Appcolor 처리 =====================================================================================================================================
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(appColorClass.getColorOfTarget(-30));
        setStatusBarColor(appColorClass.getColorOfTarget(-30));
        TextView title_row = findViewById(R.id.black_alpha_background);
        title_row.setBackgroundColor(appColorClass.getAlphaOfBackground());

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver222,
                new IntentFilter("custom-event-name"));

        enableOrientationLayoutAdjustment();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume. Several handlers call onResume() directly after a change, so
        // this together with init_setting is the common path that rebuilds the whole screen.
        selected_RDT_NO = CC.getNowReadTable(this);
        Log.i("selected_RDT_NO", selected_RDT_NO + "::" + CC.getNowReadTable(this));

        init_setting();

        param_From_pwdActivity = getIntent().getStringExtra("param_From_pwdActivity");
        // When this screen was opened from the password screen, that screen is finished here so
        // back navigation does not return to it. Later resumes find it already destroyed.
        if(param_From_pwdActivity != null && Password.PwdActivity != null){
            ((Password) Password.PwdActivity).finish();
            Log.i("구분 ", "222 " + getIntent().getStringExtra("param_From_pwdActivity"));
        }
    }

    public void init_setting() {
        text_start_date = (TextView)findViewById(R.id.tv_start_date);
        text_end_date = (TextView)findViewById(R.id.tv_end_date);
        txtReadCount = (TextView)findViewById(R.id.txt_count);

        // Only when the selected table's row exists are the header, the date dialog, the book
        // names and both lists built. With no matching row they are left as they were.
        SQLiteDatabase db = CC.dbHelper_GPBRT_13.getWritableDatabase();
        Cursor cursor = db.rawQuery(String.format("SELECT hope_start_date, hope_last_date,hope_read_su FROM read_tables WHERE rdt_no='%s'",selected_RDT_NO), null);
        Log.i("jesus", cursor.getCount()+"");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            text_start_date.setText(cursor.getString(0));
            text_end_date.setText(cursor.getString(1));
            // Key 1 also seeds old_hope_su and new_hope_su from the stored goal, so the goal
            // pickers open with the current values preselected.
            txtReadCount.setText(getReadCountText(Integer.parseInt(cursor.getString(2)),1));
            cursor.close();

            Calendar cal = Calendar.getInstance();

            // Created once with today's date. Each date tap moves it to the date shown in the
            // tapped text before showing it.
            dateDialog = new DatePickerDialog(new ContextThemeWrapper(SetConfig.this,R.style.AlertDialogTheme),this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            // 성경책 이름 가져오기
            List list = new List();
            // Loaded before listViewLoad_chkCancel, because that method builds record titles by
            // looking up book names in this map.
            bible_info_name = list.getArrayBibleName();

            // 취소확인 읽기표 만들기
            listViewLoad_chkCancel();

            // 읽기표 리스트 로딩
            listViewLoad();
        }
        db.close();

        toggle_config_start = findViewById(R.id.toggle_pwd_config_start);
        // The initial state is read through CC.DFTBis for the same key that the click handler
        // below writes.
        toggle_config_start.setChecked(CC.DFTBis("toggle_config_flag",false));


        text_start_date.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mode = "start";
                // The date texts are held as year-month-day joined by hyphens, so splitting gives
                // year, month and day in that order.
                String values[] = ((String) text_start_date.getText()).split("-");

                Log.i("values", values[0] + ":" + values[1] + ":" + values[2]);

                // DatePicker months are zero-based, so a month part of "03" is passed as 2.
                // onDateSet adds the one back.
                dateDialog.updateDate(Integer.parseInt(values[0]), Integer.parseInt(values[1]) - 1, Integer.parseInt(values[2]));
                dateDialog.show();
            }
        });

        text_end_date.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mode = "end";
                String values[] = ((String) text_end_date.getText()).split("-");

                Log.i("values", values[0] + ":" + values[1] + ":" + values[2]);

                dateDialog.updateDate(Integer.parseInt(values[0]), Integer.parseInt(values[1]) - 1, Integer.parseInt(values[2]));
                dateDialog.show();
            }
        });
        txtReadCount.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setChoice_old_new();
            }
        });

        Button btn_newAdd = (Button) findViewById(R.id.btn_newAdd);
        btn_newAdd.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { newAddConfirm(); } });

        toggle_config_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the flag synchronously, so the stored value already matches the
                // switch when the handler returns.
                SharedPreferences.Editor editor = CC.config_setting.edit();
                editor.putBoolean("toggle_config_flag", toggle_config_start.isChecked());
                editor.commit();
            }
        });
        RelativeLayout ll_modify_passwd_  = (RelativeLayout) findViewById(R.id.ll_modify_passwd);
        ll_modify_passwd_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the password screen in its modify mode with a fade-in transition.
                Intent intent = new Intent(getApplicationContext(), Password.class);
                intent.putExtra("param_kindOfPassView", "MODIFY_PASS");
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.hold);
            }
        });

    }
    public void setLogin() {
        CC._LOGIN_(this);
    }


    /**
     * Rebuilds the list of all non-deleted tables and its click handling. Each row shows the
     * table's dates, its goal text and a progress text computed from the valid sums against the
     * goal.
     */
    public void listViewLoad() {
        SQLiteDatabase db = CC.dbHelper_GPBRT_13.getWritableDatabase();
        ListView listView = (ListView)findViewById(R.id.list_table);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                Log.i("Click", Integer.toString(position) + " : " + arr_rdt_no.get(position));

                click_rdt_no = arr_rdt_no.get(position);

                // The currently selected table cannot be deleted. A different table must be made
                // the default first.
                if (click_rdt_no.equals(selected_RDT_NO)) {
                    CC.callAlertDialog(SetConfig.this, "확 인", "기본읽기표는 삭제가 불가합니다");
                }
                else {

                    // The delete label depends on whether the row has records. The same flag later
                    // decides between direct deletion and the password step.
                    final CharSequence[] op = {
                            "기본 읽기표로 지정",
                            (arr_is_read_su.get(position)) ? "모두 삭제(기록포함)": "삭제",
                            "취소"};

                    new AlertDialog.Builder(new ContextThemeWrapper(SetConfig.this, R.style.AlertDialogTheme)).setTitle("선 택").setItems(op, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int index) {

                            if (index == 0) {
                                // Switches the default table and rebuilds the screen through
                                // onResume, so the header and both lists follow the new table.
                                globalVarChangeAndOnResume(click_rdt_no);

                                Toast.makeText(SetConfig.this, "기본읽기표로 지정 되었습니다.", Toast.LENGTH_SHORT).show();

                                dialog.cancel();

                            }
                            else if(index == 1){

                                // A table with records is deleted only after the password screen.
                                // It is started with request code 51, and onActivityResult reloads
                                // the list when it returns RESULT_OK.
                                if (arr_is_read_su.get(position)) {

                                    // 읽은 기록 있는경우 비밀번호 치게해서 삭제처리 진행
                                    Intent intent = new Intent(getApplicationContext(), Password.class);
                                    intent.putExtra("param_kindOfPassView","DELETE_TABLE");
                                    intent.putExtra("click_rdt_no", "" + click_rdt_no);
                                    startActivityForResult(intent, 51);

                                    overridePendingTransition(R.anim.fade_in, R.anim.hold);
                                }
                                else {
                                    SQLiteDatabase db = CC.dbHelper_GPBRT_13.getWritableDatabase();

                                    // Table and record rows are only flagged as deleted and
                                    // unsynced, while read_unique rows for the table are removed
                                    // outright.
                                    db.execSQL(String.format("UPDATE `read_tables` SET `flag_sync_server` = 'NO', `flag_deleted` = 'YES' WHERE rdt_no='%s'", click_rdt_no));
                                    db.execSQL(String.format("DELETE FROM read_unique WHERE rdt_no='%s'", click_rdt_no));
                                    db.execSQL(String.format("UPDATE `read_record` SET `flag_sync_server` = 'NO', `flag_deleted` = 'YES' WHERE rdt_no='%s'", click_rdt_no));

                                    db.close();

                                    Toast.makeText(SetConfig.this, "삭제 되었습니다", Toast.LENGTH_SHORT).show();
                                    CC.reset_readingContinueButton(SetConfig.this);

                                    dialog.cancel();

                                    // Rebuilds the header and both lists so the removed table
                                    // disappears from the list.
                                    onResume();
                                }
                                dialog.cancel();

                            } else if(index == 2) {
                                dialog.cancel();
                            }

                        }

                    }).create().show();
                }
            }
        });

        final ReadTableAdapter listAdapter;
        ArrayList<ReadTable> items;

        items = new ArrayList<ReadTable>();

        // Both parallel arrays are recreated here so their indexes match the new adapter's
        // positions.
        arr_rdt_no = new ArrayList<String>();
        arr_is_read_su = new ArrayList<Boolean>();

        // Tables are listed in descending rdt_no order, and rows flagged as deleted are left out.
        Cursor cursor = db.rawQuery("SELECT " +
                " `rdt_no`, `hope_start_date`, `hope_last_date`, `hope_read_su`," +
                " `one_read_su`, `valid_sum_read_su`, `total_read_su`," +
                " `one_reaj_su`, `valid_sum_reaj_su`, `total_reaj_su`" +
                " FROM `read_tables` WHERE `flag_deleted` = 'NO' " +
                " ORDER BY `rdt_no` DESC", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            String rdt_no = cursor.getString(cursor.getColumnIndex("rdt_no"));
            String hope_start_date = cursor.getString(cursor.getColumnIndex("hope_start_date"));
            String hope_last_date = cursor.getString(cursor.getColumnIndex("hope_last_date"));
            String read_su = cursor.getString(cursor.getColumnIndex("hope_read_su"));

            int sum_read_su = cursor.getInt(cursor.getColumnIndex("valid_sum_read_su"));
            int sum_reaj_su = cursor.getInt(cursor.getColumnIndex("valid_sum_reaj_su"));

            int read_su_new = Integer.parseInt(read_su);

            // The goal is split like in getReadCountText. For example, 203 gives max_read_su 2 and
            // max_reaj_su 3.
            int max_read_su = (int)Math.floor(read_su_new/100);
            int max_reaj_su = read_su_new%100;

            // The two parts are weighted and summed. For 203: 2*929 + 3*260 = 2638 for the first
            // measure and 2*23146 + 3*7959 = 70169 for the second.
            long max_valid_read_su = max_read_su*929 + max_reaj_su*260;
            long max_valid_reaj_su = max_read_su*23146 + max_reaj_su*7959;

            // Only the selected table is marked as current. It gets the check icon and its own
            // status word in the progress text.
            Boolean is_reading = selected_RDT_NO.equals(rdt_no);

            String toDay = (is_reading) ? "읽는 중" : "읽었음";

            // 읽은 분량 표기
            String str_avr = "";
            // Reaching the full weighted total shows the completed counts. A zero sum shows the
            // no-record label, and anything in between shows the sums with percentages.
            if (sum_read_su >= max_valid_read_su) {
                str_avr = String.format("총 구약 %d독, 신약 %d독 읽었음", max_read_su, max_reaj_su);
            }
            else if (sum_read_su == 0) {
                str_avr = "기록 없음";
            }
            else {
                // With goal 203 and a sum of 1319, the first percentage is 1319/2638*100 = 50.0%.
                str_avr = String.format("%d장(%3.1f%%), %d절(%3.1f%%) %s", sum_read_su, (float)sum_read_su/max_valid_read_su*100, sum_reaj_su, (float)sum_reaj_su/max_valid_reaj_su*100, toDay);
            }

            String str_read_su = getReadCountText(Integer.parseInt(read_su),2);

            items.add(new ReadTable(hope_start_date,hope_last_date,str_read_su, str_avr, is_reading));

            arr_rdt_no.add(rdt_no);
            // A row counts as having records unless its text is the no-record label, so a zero sum
            // is the only case marked false.
            arr_is_read_su.add(str_avr.equals("기록 없음") ? false : true);

            cursor.moveToNext();
        }
        listAdapter = new ReadTableAdapter(SetConfig.this, R.layout.list_item_gpbrt_setconfig, items);
        listView.setAdapter(listAdapter);

        // 리스트 높이 설정 ===
        ListAdapter listAdapter_ = listView.getAdapter();

        // Each row is measured unconstrained and the heights are summed. The list height is then
        // fixed so it holds all its rows at once.
        int totalHeight = 0;
        for (int i=0; i<listAdapter_.getCount(); i++) {
            View listItem = listAdapter_.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, three rows of 100 px with a 2
        // px divider give 300 + 2*2 = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter_.getCount() - 1));
        listView.setLayoutParams(params);

        cursor.close();
        db.close();

    }


    /**
     * Rebuilds the list of the selected table's newest records, up to CANCEL_LIMIT_SU of them,
     * along with the cancel handling, the empty label and the more button.
     */
    public void listViewLoad_chkCancel() {

        SQLiteDatabase db = CC.dbHelper_GPBRT_13.getWritableDatabase();

        ListView listView = (ListView)findViewById(R.id.list_table_chk_cancel);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                Log.i("Click", Integer.toString(position) + " : " + arr_rdr_no.get(position));

                // Kept in a field so the confirmation handler, which runs later, still knows which
                // record was clicked.
                click_rdr_no = arr_rdr_no.get(position);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(SetConfig.this, R.style.AlertDialogTheme));
                builder.setTitle("확 인");
                builder.setMessage(String.format("%s\n\n기록을 취소할까요?",
                        arr_cancel_title_txt.get(position)));

                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SQLiteDatabase db = CC.dbHelper_GPBRT_13.getWritableDatabase();

                        // Fetches the clicked record's book code and chapter range so the
                        // per-chapter counts it added can be taken back.
                        String qry2 = String.format("SELECT unit_r1, unit_r2, plus_r2 FROM read_record WHERE rdt_no='%s' AND rdr_no='%s'", selected_RDT_NO, click_rdr_no);
                        Cursor cursor2 = db.rawQuery(qry2, null);

                        Log.i("qry----------------", cursor2.getCount() + ":" + qry2);

                        if (cursor2.getCount() > 0) {
                            cursor2.moveToFirst();
                            while (!cursor2.isAfterLast()) {
                                String unit_r1 = cursor2.getString(0);
                                int unit_r2 = cursor2.getInt(1);
                                int plus_r2 = cursor2.getInt(2);

                                Log.i("qry----------------","1111");
                                // Visits every chapter of the record's range. A record covering
                                // chapters 3 to 5 looks up read_unique three times, with k = 3, 4
                                // and 5.
                                for (int k = unit_r2; k <= plus_r2; k++) {
                                    Log.i("qry----------------","2");
                                    Cursor cursor_ = db.rawQuery(String.format("SELECT rdu_no, read_su FROM read_unique WHERE rdt_no='%s' AND unit_r1='%s' AND unit_r2='%d'", selected_RDT_NO, unit_r1, k), null);
                                    cursor_.moveToFirst();
                                    while (!cursor_.isAfterLast()) {
                                        Log.i("qry----------------","3");
                                        int rdu_no = cursor_.getInt(0);
                                        int read_su = cursor_.getInt(1);
                                        // Each matching count goes down by one. A count of 2
                                        // becomes 1, while a count of 1 reaches 0 and the row is
                                        // deleted instead of stored as zero.
                                        read_su--;

                                        if (read_su > 0) {
                                            Log.i("qry----------------","4");
                                            db.execSQL(String.format("UPDATE read_unique SET read_su = %d WHERE rdu_no = %d", read_su, rdu_no));
                                        } else {
                                            Log.i("qry----------------","5");
                                            db.execSQL(String.format("DELETE FROM read_unique WHERE rdu_no = %d", rdu_no));
                                        }
                                        cursor_.moveToNext();
                                    }
                                    cursor_.close();
                                }
                                cursor2.moveToNext();
                                Log.i("qry----------------", String.format("UPDATE read_record SET `flag_sync_server` = 'NO', `flag_deleted` = 'YES' WHERE rdt_no='%s' AND rdr_no='%s'", selected_RDT_NO, click_rdr_no));
                                // The record itself is kept but flagged as deleted and unsynced,
                                // which also removes it from this list's query.
                                db.execSQL(String.format("UPDATE read_record SET `flag_sync_server` = 'NO', `flag_deleted` = 'YES' WHERE rdt_no='%s' AND rdr_no='%s'", selected_RDT_NO, click_rdr_no));
                            }
                        }
                        cursor2.close();

                        CC.updateReadTable(selected_RDT_NO);

                        db.close();
                        // Rebuilds the whole screen, so the table list's progress text and the
                        // cancel list reflect the reduced counts.
                        onResume();

                        chk_cancel_flag_int = 1;
                        Toast.makeText(SetConfig.this, "취소되었습니다", Toast.LENGTH_SHORT).show();
                    }
                });

                builder.setNegativeButton("아니오", null);
                builder.show();
            }
        });

        final ChkCancelTableAdapter listAdapter;
        ArrayList<ChkCancelTable> items;

        items = new ArrayList<ChkCancelTable>();

        arr_rdr_no = new ArrayList<String>();
        arr_cancel_title_txt = new ArrayList<String>();

        // The limit is appended to the query string, so the list grows as CANCEL_LIMIT_SU is
        // raised. Rows come newest first by rdr_no.
        String str_qry_CANCEL_LIMIT = String.format("SELECT rdr_no, unit_r1, unit_r2, plus_r2, jang_su, rd_date, rd_time, rdt_no FROM read_record WHERE rdt_no='%s' AND flag_deleted = 'NO'  ORDER BY rdr_no DESC LIMIT " + CANCEL_LIMIT_SU, selected_RDT_NO);
        Cursor cursor = db.rawQuery(str_qry_CANCEL_LIMIT, null);
        cursor.moveToFirst();

        Log.i("kkkkkkkkk",str_qry_CANCEL_LIMIT);

        // Display numbers start at 1 for the newest record shown.
        int listNo = 1;
        while (!cursor.isAfterLast()) {
            String rdr_no = cursor.getString(0);
            String unit_r1 = cursor.getString(1);
            int unit_r2 = cursor.getInt(2);
            int plus_r2 = cursor.getInt(3);
            int jang_su = cursor.getInt(4);
            String rd_date = cursor.getString(5);
            String rd_time = cursor.getString(6);
            String strTitle = "";
            // A range is shown as "from~to" chapters. A single-chapter record, where unit_r2 is
            // not below plus_r2, shows just one number.
            if (unit_r2 < plus_r2) {
                strTitle = String.format("%s %d~%d장", bible_info_name.get(unit_r1), unit_r2, plus_r2);
            }
            else {
                strTitle = String.format("%s %d장", bible_info_name.get(unit_r1), unit_r2);
            }
            Log.i("------------", strTitle +" :: " + rdr_no +" :: " + cursor.getString(cursor.getColumnIndex("rdt_no")) + " :: " + selected_RDT_NO);
            // The time label is relative for today and yesterday and a plain date for older
            // records.
            String strDateTime = snsCalculateDate(rd_date, rd_time);
            String strList_ = String.valueOf(listNo);
            items.add(new ChkCancelTable(strTitle, strDateTime, strList_));

            arr_rdr_no.add(rdr_no);
            arr_cancel_title_txt.add(strTitle);

            cursor.moveToNext();
            listNo++;
        }

        // The number of rows shown. When it is zero, the no-records label is made visible instead.
        int total_list_su = cursor.getCount();
        if(total_list_su == 0) ((TextView) findViewById(R.id.tv_cancel_no_exist)).setVisibility(View.VISIBLE);
        else ((TextView) findViewById(R.id.tv_cancel_no_exist)).setVisibility(View.GONE);

        String str_qry_= String.format("SELECT rdr_no, unit_r1, unit_r2, plus_r2, jang_su, rd_date, rd_time, rdt_no FROM read_record WHERE rdt_no='%s' AND flag_deleted = 'NO'", selected_RDT_NO);
        try {
            Cursor cursor_list = db.rawQuery(str_qry_, null);
            int total_list_su_ = cursor_list.getCount();
            cursor_list.close();
            Log.v("total_list_su",total_list_su_ + "::" + total_list_su);

            // The more button and its separator line appear only while records remain hidden. For
            // example, with 25 records and a limit of 10 the button shows, and after two presses
            // (limit 30) all 25 show and it hides.
            if (total_list_su_ > total_list_su) {
                // 기록이 남아있는 경우에만 10개 더 보기 버튼 노출한다.
                ((Button) findViewById(R.id.btn_cancel_more)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.btn_cancel_more_seprate_line)).setVisibility(View.VISIBLE);
            }
            else {
                ((Button) findViewById(R.id.btn_cancel_more)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.btn_cancel_more_seprate_line)).setVisibility(View.GONE);
            }
        }
        catch (Exception e){

            e.printStackTrace();
        }

        listAdapter = new ChkCancelTableAdapter(SetConfig.this, R.layout.list_item_gpbrt_chk_cancel, items);
        listView.setAdapter(listAdapter);

        // 리스트 높이 설정 ===
        ListAdapter listAdapter_ = listView.getAdapter();

        Log.v("listAdapter.getCount()",listAdapter_.getCount() + "");

        // The height is fixed as in listViewLoad: the measured rows plus one divider between each
        // pair.
        int totalHeight = 0;
        for (int i=0; i<listAdapter_.getCount(); i++) {
            View listItem = listAdapter_.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = (listView.getDividerHeight() * (listAdapter_.getCount() - 1)) + totalHeight;
        listView.setLayoutParams(params);
        Log.i("height", "height=" + Integer.toString(totalHeight) + " param.height=" + params.height);

        cursor.close();
        db.close();

    }

    /**
     * After confirmation, inserts an empty table with a generated key, today's start date,
     * CC.strLastDate as the goal date and goal 101, then makes it the default table.
     */
    public void newAddConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(SetConfig.this, R.style.AlertDialogTheme));
        builder.setTitle("확 인");
        builder.setMessage("새로운 빈 읽기표를 만들까요?");

        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SQLiteDatabase db = CC.dbHelper_GPBRT_13.getReadableDatabase();

                String now_time = CC.strTodayDateTime();
                String temp_RDT_NO = CC.getSEQwithKey(now_time);

                // Goal 101 decodes to a 구약 count of 1 and a 신약 count of 1, so getReadCountText
                // shows it in the combined equal-count form.
                String add_table_qry = String.format("INSERT INTO `read_tables` (`rdt_no`, `flag_sync_server`, `flag_deleted`, `hope_start_date`, `hope_last_date`, `hope_read_su`) VALUES ('%s', '%s', '%s', '%s', '%s', %d)","" + temp_RDT_NO, "NO", "NO", CC.strTodayDate(), CC.strLastDate(), 101);
                db.execSQL(add_table_qry);

                db.close();

                // Switching to the new key and calling onResume makes the new, empty table the one
                // shown in the header and the cancel list.
                globalVarChangeAndOnResume(temp_RDT_NO);

                Toast.makeText(SetConfig.this, "새 읽기표가 추가 되었습니다", Toast.LENGTH_SHORT).show();

            }
        });

        builder.setNegativeButton("아니오", null);
        builder.show();
    }

    /**
     * Returns today and a year-end date as year-month-day strings.
     */
    public String[] getDate() {
        String[] str_date;
        Date date = new Date();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(date);
        String[] today_new = today.split("-");

        int month = Integer.parseInt(today_new[1]);
        int year = Integer.parseInt(today_new[0]);

        str_date = new String[2];
        str_date[0] = today;

        // In December the end date moves to the next year's year-end. In any other month it is the
        // current year's.
        if(month == 12) str_date[1] = Integer.toString(year + 1) + "-12-31";
        else str_date[1] = today_new[0] + "-12-31";

        return str_date;
    }

    /**
     * Validates the picked date against the other end of the range. It stores it only when the
     * start stays strictly before the goal date, then refreshes the table list.
     */
    public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
        // Adds one to the zero-based month and pads month and day to two digits, matching the form
        // the date texts are split on.
        String str = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
        Log.i("str", str);

        SQLiteDatabase db = CC.dbHelper_GPBRT_13.getWritableDatabase();
        String qry = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        if (mode == "start") {

            Date d1 = sdf.parse((String)text_end_date.getText(), new ParsePosition(0));
            Date d2 = sdf.parse(str, new ParsePosition(0));

            // A start date later than the goal date, or equal to it, is rejected with a centered
            // message. The database is closed before the early return.
            if(d1.before(d2)){
                CC.toastCenter(this,"시작일이 목표일보다 더 이후의 날짜입니다.\n정확한 날짜를 지정해주세요.");

                db.close();
                return;
            }
            else if(d1.equals(d2)){
                CC.toastCenter(this,"목표일과 시작일이 같습니다.\n정확한 날짜를 지정해주세요.");

                db.close();
                return;
            }
            else{
                Toast.makeText(this, "저장 되었습니다", Toast.LENGTH_SHORT).show();
            }

            // The changed row is also flagged as unsynced, and the header text is updated in place
            // without a full reload.
            qry = String.format("UPDATE read_tables SET `flag_sync_server` = 'NO', hope_start_date='%s' WHERE rdt_no='%s'", str, selected_RDT_NO);
            text_start_date.setText(str);

        } else if (mode == "end") {
            Date d1 = sdf.parse((String)text_start_date.getText(), new ParsePosition(0));
            Date d2 = sdf.parse(str, new ParsePosition(0));

            // The goal date is checked the same way from the other side: it must fall strictly
            // after the start date.
            if(d1.after(d2)){
                CC.toastCenter(this,"시작일이 목표일보다 더 이후의 날짜입니다.\n정확한 날짜를 지정해주세요.");
                db.close();
                return;
            }
            else if(d1.equals(d2)){
                CC.toastCenter(this,"목표일과 시작일이 같습니다.\n정확한 날짜를 지정해주세요.");
                db.close();
                return;
            }
            else{
                Toast.makeText(this, "저장 되었습니다", Toast.LENGTH_SHORT).show();
            }

            qry = String.format("UPDATE read_tables SET `flag_sync_server` = 'NO', hope_last_date='%s' WHERE rdt_no='%s'", str, selected_RDT_NO);
            text_end_date.setText(str);
        }

        db.execSQL(qry);
        db.close();
        // Rebuilds the table list so the row for the selected table shows the new dates and their
        // colouring.
        listViewLoad();
    }
    /**
     * Single-choice picker for the 구약 count, opened with the current count selected. The chosen
     * index is the new count.
     */
    public void selectReadCount_old(){
        final CharSequence[] op = { "구약선택안함", "구약 1독", "구약 2독", "구약 3독", "구약 4독", "구약 5독" };
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(SetConfig.this, R.style.AlertDialogTheme));
        builder.setTitle("선 택");

        builder.setSingleChoiceItems(op, old_hope_su, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Only the 구약 part changes. setReadCount combines it with the 신약 count still held
                // from the last decode.
                old_hope_su = item;
                setReadCount("OLD");
                dialog.cancel();
            }
        });
        builder.create().show();
    }
    public void selectReadCount_new() {
        final CharSequence[] op = { "신약선택안함", "신약 1독", "신약 2독", "신약 3독", "신약 4독", "신약 5독" };
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(SetConfig.this, R.style.AlertDialogTheme));
        builder.setTitle("선 택");

        builder.setSingleChoiceItems(op, new_hope_su, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                new_hope_su = item;
                setReadCount("NEW");
                dialog.cancel();
            }
        });
        builder.create().show();
    }
    /**
     * Two-button dialog that leads to one of the two count pickers. Each picker saves its choice
     * on its own.
     */
    public void setChoice_old_new() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(SetConfig.this, R.style.AlertDialogTheme));
        builder.setTitle("선 택");
        builder.setMessage("신약 또는 구약을 먼저 선택 후 각각의 목표를 정해주세요");

        builder.setPositiveButton("구약", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectReadCount_old();
            }
        });

        builder.setNegativeButton("신약", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectReadCount_new();
            }
        });
        builder.show();
    }

    /**
     * Saves the combined goal, unless both parts are zero. option names the picker that made the
     * change, so that picker can be reopened.
     */
    private void setReadCount(String option) {
        // A goal with both counts zero is refused. The confirm button reopens the picker that was
        // just used, so the user must pick again.
        if(new_hope_su == 0 && old_hope_su == 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(SetConfig.this, R.style.AlertDialogTheme));
            builder.setTitle("확 인");
            builder.setMessage("구약과 신약 모두 선택안함을 선택하셨습니다. 둘 중의 하나는 반드시 목표 분량을 설정해주셔야 이용이 가능하오니 선택부탁드립니다.");
            builder.setPositiveButton("확 인", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(option.equals("NEW")) {
                        selectReadCount_new();
                    }
                    else {
                        selectReadCount_old();
                    }

                }

            });

            builder.show();
        }
        else {
            // For example, a stored 203 with the 신약 picker set to 1 gives 2*100 + 1 = 201.
            int hope_read_su = old_hope_su * 100 + new_hope_su;

            if (hope_read_su == 0) hope_read_su = 101;

            SQLiteDatabase db = CC.dbHelper_GPBRT_13.getWritableDatabase();
            String qry = String.format("UPDATE read_tables SET `flag_sync_server` = 'NO', hope_read_su=%d WHERE rdt_no='%s'", hope_read_su, selected_RDT_NO);
            db.execSQL(qry);

            // The table list is rebuilt so the selected row shows the new goal text and progress
            // percentages.
            listViewLoad();
            db.close();
            Toast.makeText(SetConfig.this, "저장되었습니다", Toast.LENGTH_SHORT).show();

            txtReadCount.setText(getReadCountText(hope_read_su,1));
        }
    }
    /**
     * Decodes a stored goal into display text: the hundreds are the 구약 count and the remainder is
     * the 신약 count. Key 1 marks the header's goal, key 2 a list row.
     */
    public String getReadCountText(int hope_read_su, int key) {

        int hope_read_su_1 = (int)Math.floor(hope_read_su/100);
        int hope_read_su_2 = hope_read_su % 100;

        String sentence = "";

        // As a side effect, this fills the picker selections from the decoded goal, but only for
        // the selected table's goal (key 1). List rows (key 2) leave the selections alone.
        if(key == 1) {
            old_hope_su = hope_read_su_1;
            new_hope_su = hope_read_su_2;
        }

        // Both parts set and equal gives one combined count. For example, 101 gives the combined
        // form with count 1, 203 names both counts, and 200 names only the 구약 count.
        if(hope_read_su_1 > 0) {
            if(hope_read_su_2 > 0){
                if(hope_read_su_1 == hope_read_su_2) {
                    sentence = String.format("신구약 %d독", hope_read_su_1);
                }
                else {
                    sentence = String.format("구약 %d독 + 신약 %d독", hope_read_su_1, hope_read_su_2);
                }
            }
            else{
                sentence = String.format("구약 %d독", hope_read_su_1);
            }
        } else {
            // With a hundreds part of 0, only the 신약 count is shown. For example, 5 gives a 신약
            // count of 5.
            sentence = String.format("신약 %d독", hope_read_su_2);
        }

        return sentence;
    }

    /**
     * Hands the new table number to CC.turningReadTable and then rebuilds through onResume, which
     * re-reads the selected table.
     */
    public void globalVarChangeAndOnResume(String selected_rdt_no){
        CC.turningReadTable(this, selected_rdt_no);

        onResume();
    }

    /**
     * Back does not finish directly. It starts the one-millisecond timer, whose onFinish closes
     * the screen without a transition animation.
     */
    @Override
    public void onBackPressed() {
        timer.start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 51 is the password step for deleting a table with records. Only an OK result
        // reloads the table list.
        if(requestCode == 51){
            if(resultCode == RESULT_OK){

                listViewLoad();
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Both receivers registered in onCreate are removed here, before the base class is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver222);

        super.onDestroy();
    }

    // Our handler for received Intents.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);

            // A reload message runs CC.read_tables_setting_check with an open database, closes
            // that database one second later, and rebuilds the screen at once through onResume.
            if (message.equals("reload_gpbrtSetConfig")) {
                SQLiteDatabase db  = CC.dbHelper_GPBRT_13.getWritableDatabase();
                CC.read_tables_setting_check(SetConfig.this, db);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        db.close();
                    }
                }, 1000);

                onResume();
            }
        }
    };

    // Our handler for received Intents.
    private BroadcastReceiver mMessageReceiver222 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);

            // The close message finishes this screen the same way the back button does.
            if (message.equals("gotoPage_fromOverHistoryCtrl")) {
                closeThisActivity(null);
            }

        }
    };

    /**
     * A one-millisecond countdown. Its onTick does nothing, so starting it only delays the close
     * until onFinish.
     */
    public CountDownTimer timer = new CountDownTimer(1, 1) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

            closeThisActivity(null);

        }
    };

    /**
     * Finishes the activity with no exit animation. The View parameter is not used, so callers
     * pass null.
     */
    public void closeThisActivity(View v) {

        this.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Turns a record's date and time into a label. Today gives minutes or hours ago, yesterday
     * gives a morning, noon or afternoon hour, this year gives month and day, and older dates add
     * the year. Anything else returns "none".
     */
    private String snsCalculateDate(String rd_date, String rd_time){

        String myLocalFormatData = "yyyy-MM-dd";
        SimpleDateFormat dataOnlySdf = new SimpleDateFormat(myLocalFormatData, Locale.getDefault());

        String myLocalFormatDataTime = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdfwithTime = new SimpleDateFormat(myLocalFormatDataTime, Locale.getDefault());

        SimpleDateFormat format2 = new SimpleDateFormat("yyyy" , Locale.getDefault());

        SimpleDateFormat newForm = new SimpleDateFormat("M월 d일", Locale.getDefault());
        SimpleDateFormat newForm2 = new SimpleDateFormat("yyyy년 M월 d일", Locale.getDefault());

        Date time = new Date();
        String time2 = dataOnlySdf.format(time);


        Calendar cal = new GregorianCalendar(Locale.KOREA);
        String yester_date0;

        Date dates = null;
        Date date = null;
        try {
            // Today is formatted and parsed back with the date-only pattern, so its time is
            // midnight and it compares equal to a record dated today.
            dates = dataOnlySdf.parse(time2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            date = dataOnlySdf.parse(rd_date);

            if(dates.compareTo(date)==0){
                Log.v("snsCalculateDate", "equal");

                String opt = rd_time.split(":")[0];
                int am_pm = Integer.valueOf(opt);

                Date startDate = sdfwithTime.parse(rd_date + " " + rd_time);
                // date 에 작성된 날짜의 밀리세컨트
                long date_ = startDate.getTime();
                // 현재의 밀리세컨트
                long now = System.currentTimeMillis();

                // The elapsed milliseconds are cut down to whole hours, minutes and seconds. For
                // example, 2 h 30 min gives interval 2 and "2시간 전", and 45 min gives interval 0
                // and "45분 전".
                long interval = (now - date_) / 1000 / 60 / 60; // 1시간
                long interval_m = (now - date_) / 1000 /60; // 1분
                long interval_s = (now - date_) / 1000;
                Log.v("interval_hour",interval + "::" + (now - date_) + "::" + interval_s);
                if (interval == 0) {

                    // Under one minute gives the "just now" label instead of a minute count.
                    if(interval_m == 0) return "방금 전";
                    else return String.format("%d분 전", (int)interval_m);

                }
                else if (interval > 0) {

                    return String.format("%d시간 전", interval);

                }
            }
            else if(dates.compareTo(date) > 0){
                Log.v("snsCalculateDate", "before");
                // Yesterday is today minus one day in the calendar, formatted and parsed with the
                // date-only pattern so it compares by date alone.
                cal.setTime(new Date());
                cal.add(Calendar.DAY_OF_YEAR, -1);
                yester_date0 = dataOnlySdf.format(cal.getTime());
                Log.v("yester_date0", yester_date0);

                Date yester_date = dataOnlySdf.parse(yester_date0);

                if(date.compareTo(yester_date)==0){
                    Log.v("chk_date", "어제");

                    String opt = rd_time.split(":")[0];
                    int am_pm = Integer.valueOf(opt);

                    // The hour field picks the label. For example, "09" gives 오전 9, "12" gives 정오,
                    // and "15" gives 오후 3.
                    if (am_pm < 12) {
                        opt = String.format("어제 오전 %d시", am_pm);
                    }
                    else if (am_pm == 12) {
                        opt = "어제 정오";

                    }
                    else if (am_pm > 12) {
                        opt = String.format("어제 오후 %d시", am_pm - 12);
                    }

                    return opt;

                }
                else {
                    // Both years come from parsing with the year-only pattern, which reads the
                    // leading year of rd_date. Equal years drop the year from the label.
                    String today = format2.format(new Date());
                    Date this_year = format2.parse(today);
                    Date compare_year = format2.parse(rd_date);

                    if (this_year.compareTo(compare_year) == 0) {
                        Log.v("this_year", "yes!");
                        String newstr = newForm.format(date);
                        return newstr;
                    }
                    else {
                        Log.v("this_year", "no!");
                        String newstr = newForm2.format(date);
                        return newstr;
                    }
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached when the record date is after today, when the same-day interval is negative, or
        // after a parse failure.
        return "none";
    }

    /**
     * Row data for the table list: the two dates, the goal text, the progress text and whether it
     * is the selected table.
     */
    class ReadTable {
        private String s_date;
        private String e_date;
        private String read_su;
        private String comment;
        private boolean nowOK;

        public ReadTable(String _s_date, String _e_date, String _read_su,
                           String _comment, boolean _nowOK) {
            s_date = _s_date;
            e_date = _e_date;
            read_su = _read_su;
            comment = _comment;
            nowOK = _nowOK;
        }

        public String get_s_date() {
            return s_date;
        }

        public String get_e_date() {
            return e_date;
        }

        public String get_read_su() {
            return read_su;
        }

        public String get_comment() {
            return comment;
        }

        public boolean get_nowOK() {
            return nowOK;
        }
    }

    /**
     * Fills list_item_gpbrt_setconfig rows from ReadTable items. It reuses convertView when one is
     * given and inflates a new row otherwise.
     */
    private class ReadTableAdapter extends ArrayAdapter<ReadTable> {

        private ArrayList<ReadTable> items;

        public ReadTableAdapter(Context context, int textViewResourceId,
                                 ArrayList<ReadTable> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_gpbrt_setconfig, null);
            }

            ReadTable content = items.get(position);

            if (content != null) {
                TextView s_date = (TextView) v.findViewById(R.id.s_date);
                TextView e_date = (TextView) v.findViewById(R.id.e_date);
                TextView read_su = (TextView) v.findViewById(R.id.read_su);
                TextView average_txt = (TextView) v.findViewById(R.id.average_txt);
                ImageView imageView = (ImageView) v.findViewById(R.id.btnNow);
                RelativeLayout layoutRow = (RelativeLayout) v.findViewById(R.id.layout_row);

                if (s_date != null) {
                    s_date.setText(content.get_s_date());
                }

                if (e_date != null) {
                    e_date.setText(content.get_e_date());

                }

                if (read_su != null) {
                    read_su.setText(content.get_read_su());
                }

                if (average_txt != null) {
                    average_txt.setText(content.get_comment());
                }

                // The selected table gets the check icon and a light-blue row background.
                if (imageView != null) {
                    if (content.get_nowOK()) {
                        imageView.setImageResource(R.drawable.brt_ic_check);
                        layoutRow.setBackgroundColor(Color.argb(255, 207, 234, 240));
                    }
                }

                // 엔드데이가 아직 오지 않았으면 글씨 파란색으로 변경한다
                Date strDate_date = null;
                // The goal date is taken as its last second, so a table whose goal date is today
                // still counts as not yet ended.
                String strDate = String.format("%s 23:59:59", content.get_e_date());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    strDate_date = format.parse(strDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                long now = System.currentTimeMillis();

                // A goal date still in the future colours both date texts and the goal text blue.
                if (strDate_date.getTime() > now) {
                    s_date.setTextColor(Color.parseColor("#3E95BA"));
                    e_date.setTextColor(Color.parseColor("#3E95BA"));
                    read_su.setTextColor(Color.parseColor("#3E95BA"));
                }

            }
            return v;
        }

    }


    /**
     * Row data for the cancel list: the record's title, its relative time label and its display
     * number.
     */
    class ChkCancelTable {
        private String title_txt;
        private String datetime_txt;
        private String tv_lblNo;

        public ChkCancelTable(String _title_txt, String _datetime_txt, String _tv_lblNo) {
            title_txt = _title_txt;
            datetime_txt = _datetime_txt;
            tv_lblNo = _tv_lblNo;
        }

        public String get_title_txt() {
            return title_txt;
        }

        public String get_datetime_txt() {
            return datetime_txt;
        }
        public String get_tv_lblNo() {
            return tv_lblNo;
        }
    }


    /**
     * Fills list_item_gpbrt_chk_cancel rows from ChkCancelTable items, reusing convertView when
     * one is given.
     */
    private class ChkCancelTableAdapter extends ArrayAdapter<ChkCancelTable> {

        private ArrayList<ChkCancelTable> items;

        public ChkCancelTableAdapter(Context context, int textViewResourceId,
                                ArrayList<ChkCancelTable> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_gpbrt_chk_cancel, null);
            }

            ChkCancelTable content = items.get(position);

            if (content != null) {
                TextView title_txt = (TextView) v.findViewById(R.id.tv_title);
                TextView datetime_txt = (TextView) v.findViewById(R.id.tv_datetime);
                TextView tv_lblNo = (TextView) v.findViewById(R.id.tv_lblNo);

                if (title_txt != null) {
                    title_txt.setText(content.get_title_txt());
                }
                if (datetime_txt != null) {
                    datetime_txt.setText(content.get_datetime_txt());
                }
                if (tv_lblNo != null) {
                    tv_lblNo.setText(content.get_tv_lblNo());
                }
            }
            return v;
        }
    }

    /**
     * Shows ten more records by raising the limit and rebuilding the cancel list. It relies on
     * bible_info_name already being loaded by init_setting.
     */
    public void cancel_list_10more(View v) {
        CANCEL_LIMIT_SU += 10;
        listViewLoad_chkCancel();
    }

    /**
     * Switches the window to fullscreen and sets the outer layout 300 px wider than the given
     * device width.
     */
    private void set_LANDSCAPE_mode(int deviceWide){

        getWindow().setFlags
                (WindowManager.LayoutParams.FLAG_FULLSCREEN
                        , WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
        // 가로 모드에서 바깥 레이아웃 너비를 넓힌다
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)((RelativeLayout)findViewById(R.id.layout_outer)).getLayoutParams();
        // For example, a device width of 1920 gives an outer layout width of 2220.
        lp.width = deviceWide + 300;

        RelativeLayout rv = (RelativeLayout)findViewById(R.id.layout_outer);
        rv.setLayoutParams(lp);
    }

    public void dateCheck() {

    }

}
