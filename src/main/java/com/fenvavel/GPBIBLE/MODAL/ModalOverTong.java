/*
 * Shows, edits and stores the list of reading-reminder alarms and keeps the device's alarm
 * notifications in step with it. The list is a serialized ArrayList of maps with "Time", "Week"
 * and "On" keys, saved in the "config_setting" preferences under "tong read time list". Adding or
 * editing opens ModalOverTongEdit under request code 1, and onActivityResult applies the returned
 * map or deletion. Each change rebuilds the list, sorts it by time, saves it with commit, calls
 * CC.settingAlarmNotifications and then reloads the ListView. A local broadcast can also close the
 * screen.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.fenvavel.GPBIBLE.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Activity that owns the alarm list screen; it reads and writes the shared CC preferences and
 * database helpers, which it creates if they are still null.
 */
public class ModalOverTong extends BaseActivity {
    /**
     * list_items_alarm is the adapter's backing list and is kept in the same order as the stored
     * list, so a row position is also an index into the stored list.
     */
    ArrayList<HashMap<String, String>> list_items_alarm; ListView listview_alarm; ListAdapterAlarm list_adapter_alarm;

    /**
     * Created in onCreate if still null; it supplies every color used on this screen.
     */
    AppColorClass appColorClass = null;

    /**
     * Prepares the shared state and views, loads the stored alarms into the list and registers the
     * local receiver, which onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_over_bible365);

        // sharedPreferences reset..
        if(CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting",0);
        }

        // bibleDBHelperSetting..
        CC.bibleDBHelperSetting(this);
        if(CC.dbHelper_MyBIBLE == null) {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        }
        if(CC.dbHelper_GPBRT_13 == null) {
            CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        }

        if(appColorClass == null) {
            appColorClass = new AppColorClass();
        }

        // status bar color
        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-3));
        setStatusBarColor(appColorClass.getColorOfTarget(-3));

        ((TextView)findViewById(R.id.titleTxt)).setText("성경통독");

        listview_alarm = (ListView) findViewById(R.id.listview_alarm);
        list_items_alarm = new ArrayList<>();
        // The adapter holds the same list object, so clearing or filling list_items_alarm and then
        // calling notifyDataSetChanged updates the rows.
        list_adapter_alarm = new ListAdapterAlarm(this, R.layout.list_item_alarm_gts, list_items_alarm);
        listview_alarm.setAdapter(list_adapter_alarm);

        // Reads the stored list under the same key that every save path in this class writes.
        listViewData_setting((ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(CC.config_setting.getString("tong read time list", null)));

        enableOrientationLayoutAdjustment();

        // color setting..
        initColor();

        // Register to receive broadcast messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));

        // Runs only on API 31 and above; results that come back under request code 3 are handled
        // in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            CC.showRequestAlarmPermissionDialog(ModalOverTong.this);
        }
    }


    /**
     * Status bar uses color target -32, while the header and footer use -3 to match the title
     * area.
     */
    private void initColor() {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(appColorClass.getColorOfTarget(-32));
        setStatusBarColor(appColorClass.getColorOfTarget(-32));

        ((RelativeLayout)findViewById(R.id._headVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));
        ((RelativeLayout)findViewById(R.id._footVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));
        ((TextView)findViewById(R.id.black_alpha_background)).setBackgroundColor(appColorClass.getAlphaOfBackground());

    }

    /**
     * Replaces the contents of list_items_alarm with the given maps and refreshes the rows; with
     * null input the list is left empty and a toast is shown instead.
     */
    public void listViewData_setting(ArrayList<HashMap<String, String>> aAlarmTime_list) {
        // Clearing comes first, so callers always pass a separate list; passing list_items_alarm
        // itself would empty the list before the copy.
        if(list_items_alarm != null) { list_items_alarm.clear(); }

        if(aAlarmTime_list != null) {
            int cnt = aAlarmTime_list.size();
            for(int i=0; i<cnt; i++) { HashMap<String, String> item_map = (HashMap<String, String>)aAlarmTime_list.get(i); list_items_alarm.add(item_map); }
            list_adapter_alarm.notifyDataSetChanged();
        } else
            CC.toastCenter(ModalOverTong.this, "listViewData_setting null..");
    }

    /**
     * Repeats the null checks from onCreate before super.onResume, so the preferences and database
     * helpers exist each time the screen comes back to the front.
     */
    @Override protected void onResume() {
        // sharedPreferences reset..
        if(CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting",0);
        }

        // bibleDBHelperSetting..
        CC.bibleDBHelperSetting(this);
        if(CC.dbHelper_MyBIBLE == null) {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        }
        if(CC.dbHelper_GPBRT_13 == null) {
            CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        }

        super.onResume();
    }

    /**
     * Starts a new alarm set to the current time rounded down to five minutes and opens the editor
     * for it.
     */
    public void actAdd(View v) {
        String sAlarmTime_now = get_sAlarmTime_now();
        HashMap<String, String> dAddAlarmTime = new HashMap<>();
        // Week 127 sets all seven day bits, which get_sAlarmWeek shows as every day, and the new
        // alarm starts switched on.
        dAddAlarmTime.put("Time", sAlarmTime_now); dAddAlarmTime.put("Week", "127"); dAddAlarmTime.put("On", "YES");
        // Index -1 tells onActivityResult that the returned map is a new entry and not a
        // replacement.
        goEdit(dAddAlarmTime, -1);
    }

    /**
     * Passes the map as a serialized string along with its index and uses request code 1, which
     * onActivityResult checks for.
     */
    private void goEdit(HashMap<String, String> dAlarmTime, int iIndex) {
        Intent idx = new Intent(getApplicationContext(), ModalOverTongEdit.class);
        idx.putExtra("dAlarmTime", ObjectSerializer.serialize(dAlarmTime));
        idx.putExtra("iIndex", iIndex);
        startActivityForResult(idx, 1);
    }

    /**
     * Example: at 09:37 the format gives "0937", parsed as 937, minus 937 % 5 = 2 gives "935";
     * leading zeros are lost, so midnight yields "0".
     */
    public String get_sAlarmTime_now() {
        SimpleDateFormat dateFormat_row = new SimpleDateFormat("HHmm");
        int iCurTime_row = Integer.parseInt(dateFormat_row.format(new Date()));
        iCurTime_row = iCurTime_row - (iCurTime_row % 5);

        return Integer.toString(iCurTime_row);
    }

    /**
     * Inserts the new alarm into the stored list by time, saves the result and reschedules
     * notifications.
     */
    private ArrayList<HashMap<String, String>> get_aAlarmTimes_after_add_alarmTime(HashMap<String, String> dAddAlarmTime) {
        int iAddAlarmTime = Integer.parseInt(dAddAlarmTime.get("Time"));

        ArrayList<HashMap<String, String>> aList_aAlarmTimes = (ArrayList<HashMap<String, String>>)ObjectSerializer.deserialize(CC.config_setting.getString("tong read time list", null));

        ArrayList<HashMap<String, String>> aAlarmTimes = new ArrayList<>();
        // iPrevTime starts at 0, so a new time that is below the first stored time goes in front.
        int iPrevTime = 0; int iCurTime = 0;
        boolean isAdd = false; int cnt = aList_aAlarmTimes != null ? aList_aAlarmTimes.size() : 0;
        if (cnt > 0) {
            for (int i=0; i<cnt; i++) {
                HashMap<String, String> rData = new HashMap<>(); rData = (HashMap<String, String>)aList_aAlarmTimes.get(i);
                iCurTime = Integer.parseInt(rData.get("Time"));

                // Example: stored 600 and 900, adding 730: at 600 the test fails, at 900 it holds
                // (730 >= 600 and 730 < 900), so the order becomes 600, 730, 900; an equal time
                // goes after the existing one.
                if(iAddAlarmTime >= iPrevTime && iAddAlarmTime < iCurTime && isAdd == false) {
                    aAlarmTimes.add(dAddAlarmTime);
                    isAdd = true;
                }

                aAlarmTimes.add(rData);
                iPrevTime = iCurTime;
            }
            // The new time was not below any stored time, so it goes at the end.
            if(isAdd == false) {
                aAlarmTimes.add(dAddAlarmTime);
            }
        } else aAlarmTimes.add(dAddAlarmTime);

        // The full sort runs anyway, so a stored list that is out of order still comes out in time
        // order.
        aAlarmTimes = get_sorted_aAlarmTimes(aAlarmTimes);

        // 알람 시간 등록
        SharedPreferences.Editor edit = CC.config_setting.edit();
        edit.putString("tong read time list", ObjectSerializer.serialize(aAlarmTimes));
        // *중요.
        edit.commit();

        // commit writes synchronously, so the new list is already saved when alarms are
        // rescheduled.
        CC.settingAlarmNotifications(ModalOverTong.this);

        return aAlarmTimes;
    }

    /**
     * Bubble sort by the numeric value of "Time" into a new list that holds the same map objects.
     */
    private ArrayList<HashMap<String, String>> get_sorted_aAlarmTimes(ArrayList<HashMap<String, String>> aAlarmTimes) {
        int cnt = aAlarmTimes.size();
        // With fewer than two entries the input list itself is returned.
        if (cnt >= 2) {
            ArrayList<HashMap<String, String>> qry_data = new ArrayList<>();

            for (int i=0; i<cnt; i++) { HashMap<String, String> rData = new HashMap<>(); rData = (HashMap<String, String>)aAlarmTimes.get(i); qry_data.add(rData); }

            //버블 정렬
            for (int i=0; i<cnt-1; i++) {
                for(int j=0; j<(cnt-1)-i; j++) {
                    HashMap<String, String> r1 = new HashMap<>();
                    HashMap<String, String> r2 = new HashMap<>();
                    r1 = qry_data.get(j);
                    int iTime_last = Integer.parseInt(r1.get("Time"));
                    r2 = qry_data.get(j + 1);
                    // Entries swap only when strictly greater, so alarms with equal times keep
                    // their relative order.
                    if(iTime_last > Integer.parseInt(r2.get("Time"))) {
                        qry_data.set(j, r2);
                        qry_data.set(j + 1, r1);
                    }
                }
            }

            return qry_data;
        } else return aAlarmTimes;

    }

    /**
     * Sorts the given list, saves it, reschedules notifications and returns the sorted list; the
     * update, delete and toggle paths all end here.
     */
    private ArrayList<HashMap<String, String>> get_resetted_aAlarmTimes(ArrayList<HashMap<String, String>> aAlarmTimes) {
        ArrayList<HashMap<String, String>> qry_data = new ArrayList<>();


        qry_data = get_sorted_aAlarmTimes(aAlarmTimes);


        // 알람 시간 등록
        SharedPreferences.Editor edit = CC.config_setting.edit();
        edit.putString("tong read time list", ObjectSerializer.serialize(qry_data));
        // *중요.
        edit.commit();

        CC.settingAlarmNotifications(ModalOverTong.this);

        return qry_data;
    }

    /**
     * Applies the result of the edit screen (request code 1) or rechecks alarm permission (request
     * code 3).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case (1) :
            {
                if (resultCode == RESULT_OK )
                {
                    // A missing "mode" extra counts as 1, the add or update path; 0 means delete.
                    int iMode = data.getIntExtra("mode", 1);


                    if(iMode == 0) {
                        // get return values..
                        int remove_idx = data.getIntExtra("iIndex", -1);Log.d("delete", "delete" + remove_idx);

                        // The removal index refers to the stored list, whose order matches the
                        // displayed rows; an index of -1 skips nothing and keeps every entry.
                        ArrayList<HashMap<String, String>> aList_aAlarmTimes = (ArrayList<HashMap<String, String>>)ObjectSerializer.deserialize(CC.config_setting.getString("tong read time list", null));
                        int cnt = aList_aAlarmTimes.size();
                        ArrayList<HashMap<String, String>> aAlarmTimes = new ArrayList<>();
                        if (cnt > 0) {
                            for (int i=0; i<cnt; i++) {
                                if(i!=remove_idx) {
                                    HashMap<String, String> rData = new HashMap<>(); rData = (HashMap<String, String>)aList_aAlarmTimes.get(i);
                                    aAlarmTimes.add(rData);
                                }
                            }
                        }

                        // alarm check..
                        aAlarmTimes = get_resetted_aAlarmTimes(aAlarmTimes);

                        // 삭제.
                        listViewData_setting(aAlarmTimes);

                        // The toast is shown only after the list has been saved and the rows
                        // reloaded.
                        CC.toastCenter(getApplicationContext(), "삭제되었습니다");
                    } else if(iMode == 1) {

                        // get return values..
                        int sIndex = data.getIntExtra("iIndex", -1);

                        HashMap<String, String> dAddAlarmTime = new HashMap<>();
                        dAddAlarmTime = (HashMap<String, String>) ObjectSerializer.deserialize(data.getStringExtra("dAlarmTime"));
                        Log.d("dAlarmTime", sIndex + dAddAlarmTime.get("Time"));

                        // -1 means the map came from actAdd, so it is inserted by time instead of
                        // replacing a row.
                        if(sIndex == -1) {
                            listViewData_setting(get_aAlarmTimes_after_add_alarmTime(dAddAlarmTime));

                            CC.toastCenter(getApplicationContext(), "알람 등록되었습니다");
                        } else {
                            // Builds a new list from the displayed rows with the edited map in
                            // place of row sIndex, then sorts and saves it.
                            ArrayList<HashMap<String, String>> aList_aAlarmTimes = list_items_alarm;
                            int cnt = aList_aAlarmTimes.size();
                            ArrayList<HashMap<String, String>> aAlarmTimes = new ArrayList<>();
                            if (cnt > 0) {
                                for (int i=0; i<cnt; i++) {
                                    if(i==sIndex) {
                                        HashMap<String, String> rData = new HashMap<>(); rData = dAddAlarmTime;
                                        aAlarmTimes.add(rData);
                                    } else aAlarmTimes.add(list_items_alarm.get(i));
                                }
                            }

                            // alarm check..
                            aAlarmTimes = get_resetted_aAlarmTimes(aAlarmTimes);

                            // The new time may move the edited alarm to another row, since the
                            // list is sorted again before it is shown.
                            listViewData_setting(aAlarmTimes);

                            CC.toastCenter(getApplicationContext(), "알람 수정되었습니다");
                        }

                        Log.d("cnt list_items_alarm 2", list_items_alarm.size()+"");

                    }

                }
            }
            break;
            // Reschedules notifications only if CC.hasAlarmPermission now reports that permission
            // is granted.
            case 3: {/*REQUEST_CODE_SCHEDULE_EXACT_ALARM*/
                if (requestCode == 3) { Log.i( "result", "REQUEST_CODE_SCHEDULE_EXACT_ALARM!");
                    if (CC.hasAlarmPermission(ModalOverTong.this)) {Log.i( "result", "true");
                        CC.settingAlarmNotifications(ModalOverTong.this);
                    }else Log.i( "result", "false");
                }
            }
            break;
        }
    }

    /**
     * Binds each map to a row showing time, days and an on/off switch; tapping a row opens it for
     * editing.
     */
    private class ListAdapterAlarm extends ArrayAdapter<HashMap<String, String>> {
        private ArrayList<HashMap<String, String>> items;

        public ListAdapterAlarm(Context context, int textViewResourceId, ArrayList<HashMap<String, String>> objects) {
            super(context, textViewResourceId, objects);

            this.items = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Only inflates when no recycled row is given; a recycled view is rebound below.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_alarm_gts, null);
            }

            // A null map leaves the row showing whatever it held before.
            HashMap<String, String> o = items.get(position);
            if (o != null) {
                final TextView tvAlarmTime = (TextView)v.findViewById(R.id.tvAlarmTime);
                final TextView tvAlarmWeek = (TextView)v.findViewById(R.id.tvAlarmWeek);
                final SwitchMaterial tbAlarmOn = (SwitchMaterial)v.findViewById(R.id.TogalarmOn);
                ViewHolder holder = new ViewHolder();
                holder.layout_listV = ((RelativeLayout)v.findViewById(R.id.layout_listV));

                ((RelativeLayout)v.findViewById(R.id.layout_listV)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the editor with this row's map and position, which comes back as
                        // iIndex.
                        goEdit(list_items_alarm.get(position), position);
                    }
                });
                if (tvAlarmTime != null) {
                    tvAlarmTime.setText(CC.get_sAlarmTime(o.get("Time")));
                }
                if(tvAlarmWeek != null){
                    tvAlarmWeek.setText(get_sAlarmWeek(o.get("Week")));
                }

                if (tbAlarmOn != null) {
                    // detach the listener so rebinding a recycled row does not toggle its previous item
                    tbAlarmOn.setOnCheckedChangeListener(null);
                    tbAlarmOn.setChecked(o.get("On").equals("YES") ? true : false);
                    // The position is stored on the switch so the shared listener knows which
                    // entry to change.
                    tbAlarmOn.setTag(position);
                    tbAlarmOn.setOnCheckedChangeListener(myToggleSwitchChangeListener);
                }
            }

            return v;
        }
    }

    class ViewHolder {
        RelativeLayout layout_listV;
    }

    /**
     * Turns the day bitmask into a label: 0 gives "-", 127, 62 and 65 give the named groups, and
     * other values list each day.
     */
    private String get_sAlarmWeek(String _iAlarmWeek) {
        String sAlarmWeek = "";
        int iAlarmWeek = Integer.parseInt(_iAlarmWeek);

        if (iAlarmWeek == 0) sAlarmWeek = "-";
        else if(iAlarmWeek == 127) sAlarmWeek = "매일"; /*1111111*/
        else if(iAlarmWeek == 62) sAlarmWeek = "주중"; /*0111110*/
        else if(iAlarmWeek == 65) sAlarmWeek = "주말"; /*1000001*/
        else {
            // Bits run from 0x01 for Sunday to 0x40 for Saturday; the days are added in that order
            // with commas between them, so 42 (0x02 + 0x08 + 0x20) gives "월,수,금".
            int AlarmDay;
            AlarmDay = 0x01;
            // Sunday is always first when present, so both branches of the test give no comma.
            if((iAlarmWeek & AlarmDay) == AlarmDay) {
                sAlarmWeek = String.format("%s%s일",
                        sAlarmWeek,
                        !sAlarmWeek.equals("") ? "" : "");
            }
            AlarmDay = 0x02;
            if((iAlarmWeek & AlarmDay) == AlarmDay) {
                sAlarmWeek = String.format("%s%s월",
                        sAlarmWeek,
                        !sAlarmWeek.equals("") ? "," : "");
            }
            AlarmDay = 0x04;
            if((iAlarmWeek & AlarmDay) == AlarmDay) {
                sAlarmWeek = String.format("%s%s화",
                        sAlarmWeek,
                        !sAlarmWeek.equals("") ? "," : "");
            }
            AlarmDay = 0x08;
            if((iAlarmWeek & AlarmDay) == AlarmDay) {
                sAlarmWeek = String.format("%s%s수",
                        sAlarmWeek,
                        !sAlarmWeek.equals("") ? "," : "");
            }
            AlarmDay = 0x10;
            if((iAlarmWeek & AlarmDay) == AlarmDay) {
                sAlarmWeek = String.format("%s%s목",
                        sAlarmWeek,
                        !sAlarmWeek.equals("") ? "," : "");
            }
            AlarmDay = 0x20;
            if((iAlarmWeek & AlarmDay) == AlarmDay) {
                sAlarmWeek = String.format("%s%s금",
                        sAlarmWeek,
                        !sAlarmWeek.equals("") ? "," : "");
            }
            AlarmDay = 0x40;
            if((iAlarmWeek & AlarmDay) == AlarmDay) {
                sAlarmWeek = String.format("%s%s토",
                        sAlarmWeek,
                        !sAlarmWeek.equals("") ? "," : "");
            }

        }

        return sAlarmWeek;
    }


    /**
     * Changes the "On" value of the switched row and saves the list, so the alarms are rescheduled
     * whenever a switch is flipped.
     */
    CompoundButton.OnCheckedChangeListener myToggleSwitchChangeListener = (buttonView, isChecked) -> {
        // The tag is the row position set in getView.
        int pos = (Integer) buttonView.getTag();

        // alarm check..
        ArrayList<HashMap<String, String>> aList_aAlarmTimes = list_items_alarm;
        int cnt = aList_aAlarmTimes.size();
        ArrayList<HashMap<String, String>> aAlarmTimes = new ArrayList<HashMap<String, String>>();
        if (cnt > 0) {
            for (int i=0; i<cnt; i++) {
                HashMap<String, String> rData = new HashMap<String, String>(); rData = aList_aAlarmTimes.get(i);
                // rData is the same map object held in list_items_alarm, so "On" is updated in
                // place; Time and Week are written back unchanged.
                if(i==pos) {
                    // Alarm Manager 변수 셋팅..
                    rData.put("Time", rData.get("Time"));
                    rData.put("Week", rData.get("Week"));
                    rData.put("On", isChecked ? "YES" : "NO");
                }
                aAlarmTimes.add(rData);
            }
        }
        // The rebuilt list is a separate object, so the clearing in listViewData_setting does not
        // empty it.
        listViewData_setting(get_resetted_aAlarmTimes(aAlarmTimes));
    };

    /**
     * Button version of the switch handler: it flips the button's checked state, then saves that
     * state as "On" for the row in the button's Integer tag.
     */
    public void update_alarmTime_on(View v) {
        Button button = (Button) v;
        // The button is toggled first, so the btn_isChecked call below reads its new state.
        CC.btn_setChecked(button, CC.btn_isChecked(ModalOverTong.this, button) ? false : true);
        int pos = (Integer) button.getTag();

        // alarm check..
        ArrayList<HashMap<String, String>> aList_aAlarmTimes = list_items_alarm;
        int cnt = aList_aAlarmTimes.size();
        ArrayList<HashMap<String, String>> aAlarmTimes = new ArrayList<>();
        if (cnt > 0) {
            for (int i=0; i<cnt; i++) {
                HashMap<String, String> rData = new HashMap<>(); rData = aList_aAlarmTimes.get(i);
                if(i==pos) {
                // Alarm Manager 변수 셋팅..
                rData.put("Time", rData.get("Time"));
                rData.put("Week", rData.get("Week"));
                rData.put("On", CC.btn_isChecked(ModalOverTong.this, button) ? "YES" : "NO");
                }
                aAlarmTimes.add(rData);
            }
        }
        listViewData_setting(get_resetted_aAlarmTimes(aAlarmTimes));
    }


    /**
     * Back goes through closeThisActivity so it plays the same exit animation.
     */
    @Override public void onBackPressed() {
        closeThisActivity(null);
    }

    /**
     * overridePendingTransition runs right after finish so the scale-down exit animation is used
     * for this close.
     */
    public void closeThisActivity(View v) {
        finish();
        overridePendingTransition(0, R.anim.bible_scale_down);
    }


    /**
     * Goes fullscreen and sets the outer layout's width to the given width plus 300.
     */
    private void set_LANDSCAPE_mode(int iWidth) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout.LayoutParams layP = (RelativeLayout.LayoutParams) ((RelativeLayout)findViewById(R.id.layout_outer)).getLayoutParams();
        layP.width = iWidth + 300;
        ((RelativeLayout)findViewById(R.id.layout_outer)).setLayoutParams(layP);
    }


    /**
     * Listens on "custom-event-name" and closes this screen when the message is
     * "gotoPage_fromOverHistoryCtrl"; other messages are only logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + msg);

            // A broadcast without a "message" extra gives null here, and calling equals on it
            // would throw.
            if(msg.equals("gotoPage_fromOverHistoryCtrl")) {
                finish();
            }
        }
    };

    @Override protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

}
