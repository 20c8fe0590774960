/*
 * Lists, adds, edits, deletes and toggles the 말씀365 alarms, which are kept as one serialized list
 * in settings. onCreate fills the adapter from the saved list. Add and row taps send one
 * serialized alarm map and its index (-1 for new) to ModalOverBible365Edit, and onActivityResult
 * merges the returned map or deletion into a freshly read saved list. Every change goes through
 * get_resetted_aAlarmTimes, which sorts, saves and reschedules, and then listViewData_setting
 * refills the adapter's list. A local broadcast carrying "gotoPage_fromOverHistoryCtrl" closes the
 * screen, and its receiver is registered from onCreate to onDestroy.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.fenvavel.GPBIBLE.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The verse-of-the-day (말씀365) alarms: the list kept in prefs "alarm time list" (ObjectSerializer
 * ArrayList of maps Name, Time (HHmm without leading zero), Week (Sun=1 … Sat=64), Message ("" =
 * a random verse) and On "YES"/"NO"), sorted by time. Rows open ModalOverBible365Edit for result;
 * each change is saved and the alarms are set again with CC.settingAlarmNotifications.
 */
public class ModalOverBible365 extends BaseActivity {
    private static final String kListKey = "alarm time list";

    /**
     * This same ArrayList object is handed to the adapter, so it is refilled in place by
     * listViewData_setting and never reassigned.
     */
    ArrayList<HashMap<String, String>> list_items_alarm;
    ListView listview_alarm;
    ListAdapterAlarm list_adapter_alarm;

    AppColorClass appColorClass = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_over_bible365);

        dbSetting();
        if (appColorClass == null) appColorClass = new AppColorClass();

        ((TextView) findViewById(R.id.titleTxt)).setText("말씀365");

        listview_alarm = (ListView) findViewById(R.id.listview_alarm);
        list_items_alarm = new ArrayList<>();
        list_adapter_alarm = new ListAdapterAlarm(this, R.layout.list_item_alarm_gts, list_items_alarm);
        listview_alarm.setAdapter(list_adapter_alarm);

        listViewData_setting(get_aAlarmTimes_saved());

        enableOrientationLayoutAdjustment();
        initColor();

        // Paired with the unregister call in onDestroy; removing either side would leave the
        // receiver registered past this activity or never registered.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));

        // exact alarms need the user's permission from Android 12 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) CC.showRequestAlarmPermissionDialog(this);
    }

    /**
     * Runs in onCreate and again on every onResume, before super.onResume.
     */
    private void dbSetting() {
        CC.bibleDBHelperSetting(this);
    }

    private void initColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(appColorClass.getColorOfTarget(-32));
        setStatusBarColor(appColorClass.getColorOfTarget(-32));

        ((RelativeLayout) findViewById(R.id._headVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));
        ((RelativeLayout) findViewById(R.id._footVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));
        ((TextView) findViewById(R.id.black_alpha_background)).setBackgroundColor(appColorClass.getAlphaOfBackground());
    }

    @Override
    protected void onResume() {
        dbSetting();
        super.onResume();
    }

    /** The saved alarms; an empty list when none were saved yet. */
    private ArrayList<HashMap<String, String>> get_aAlarmTimes_saved() {
        // A null result becomes a new empty list, so callers can add and remove without null
        // checks.
        ArrayList<HashMap<String, String>> saved = (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(CC.config_setting.getString(kListKey, null));
        return saved != null ? saved : new ArrayList<>();
    }

    /** Refills the adapter's own list (the adapter holds the same ArrayList). */
    public void listViewData_setting(ArrayList<HashMap<String, String>> aAlarmTimes) {
        // The adapter reads this same object, so it is cleared and refilled rather than replaced.
        list_items_alarm.clear();
        list_items_alarm.addAll(aAlarmTimes);
        list_adapter_alarm.notifyDataSetChanged();
    }

    /** A new alarm: now (rounded down to 5 minutes), every day, on, with a random verse. */
    public void actAdd(View v) {
        HashMap<String, String> dAlarmTime = new HashMap<>();
        dAlarmTime.put("Name", "말씀365");
        dAlarmTime.put("Time", get_sAlarmTime_now());
        // 127 sets all seven day bits (1+2+4+…+64), which get_sAlarmWeek shows as 매일.
        dAlarmTime.put("Week", "127");
        dAlarmTime.put("Message", "");
        dAlarmTime.put("On", "YES");
        // Index -1 marks a new alarm; onActivityResult appends the result when the returned index
        // is out of range.
        goEdit(dAlarmTime, -1);
    }

    private void goEdit(HashMap<String, String> dAlarmTime, int iIndex) {
        Intent intent = new Intent(getApplicationContext(), ModalOverBible365Edit.class);
        intent.putExtra("dAlarmTime", ObjectSerializer.serialize(dAlarmTime));
        intent.putExtra("iIndex", iIndex);
        startActivityForResult(intent, 1);
    }

    /** The current time rounded down to 5 minutes as HHmm without leading zero: 09:07 → "905". */
    public String get_sAlarmTime_now() {
        // HHmm parsed as a number drops the leading zero: 09:07 gives 907.
        int iNow = Integer.parseInt(new SimpleDateFormat("HHmm", Locale.US).format(new Date()));
        // The hours part is a multiple of 100 and so of 5, so % 5 only trims minutes: 907 % 5 = 2
        // gives 905, and 2359 gives 2355.
        return Integer.toString(iNow - iNow % 5);
    }

    /** Sorts by time (as numbers: "905" before "1000"), saves and sets the alarms again. */
    private ArrayList<HashMap<String, String>> get_resetted_aAlarmTimes(ArrayList<HashMap<String, String>> aAlarmTimes) {
        ArrayList<HashMap<String, String>> sorted = new ArrayList<>(aAlarmTimes);
        // Comparing strings would put "1000" before "905". parseInt needs every Time to be a digit
        // string, or it throws NumberFormatException.
        Collections.sort(sorted, (a, b) -> Integer.compare(Integer.parseInt(a.get("Time")), Integer.parseInt(b.get("Time"))));

        // commit() writes synchronously, so the sorted list is stored before the alarms are set
        // again.
        CC.config_setting.edit().putString(kListKey, ObjectSerializer.serialize(sorted)).commit();
        CC.settingAlarmNotifications(this);
        return sorted;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the edit screen. Result mode 0 means delete, and any other mode (default 1)
        // means store the returned map.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            int iMode = data.getIntExtra("mode", 1);
            int iIndex = data.getIntExtra("iIndex", -1);
            // Works on a fresh copy read from settings rather than the adapter list, so every
            // change starts from the stored list.
            ArrayList<HashMap<String, String>> aAlarmTimes = get_aAlarmTimes_saved();
            if (iMode == 0) {
                // An out-of-range index removes nothing but still saves, reschedules and shows the
                // delete toast.
                if (iIndex >= 0 && iIndex < aAlarmTimes.size()) aAlarmTimes.remove(iIndex);
                listViewData_setting(get_resetted_aAlarmTimes(aAlarmTimes));
                CC.toastCenter(getApplicationContext(), "삭제되었습니다");
            } else {
                HashMap<String, String> dAlarmTime = (HashMap<String, String>) ObjectSerializer.deserialize(data.getStringExtra("dAlarmTime"));
                // A result without a readable map changes nothing and shows no toast.
                if (dAlarmTime == null) return;
                // Indexes are positions in the adapter list, which is filled from the same sorted
                // saved list, so both orders match.
                if (iIndex >= 0 && iIndex < aAlarmTimes.size()) {
                    aAlarmTimes.set(iIndex, dAlarmTime);
                    CC.toastCenter(getApplicationContext(), "알람 수정되었습니다");
                } else {
                    aAlarmTimes.add(dAlarmTime);
                    CC.toastCenter(getApplicationContext(), "알람 등록되었습니다");
                }
                listViewData_setting(get_resetted_aAlarmTimes(aAlarmTimes));
            }
        } else if (requestCode == 3) {
            // back from the exact-alarm permission screen
            if (CC.hasAlarmPermission(this)) CC.settingAlarmNotifications(this);
        }
    }

    private class ListAdapterAlarm extends ArrayAdapter<HashMap<String, String>> {
        private final ArrayList<HashMap<String, String>> items;

        ListAdapterAlarm(Context context, int resource, ArrayList<HashMap<String, String>> objects) {
            super(context, resource, objects);
            items = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Rows are recycled: a reused convertView has every field and listener set again
            // below.
            if (v == null) v = LayoutInflater.from(getContext()).inflate(R.layout.list_item_alarm_gts, parent, false);

            HashMap<String, String> o = items.get(position);
            TextView tvAlarmTime = v.findViewById(R.id.tvAlarmTime);
            TextView tvAlarmWeek = v.findViewById(R.id.tvAlarmWeek);
            SwitchMaterial tbAlarmOn = v.findViewById(R.id.TogalarmOn);

            // The listener reads list_items_alarm when the row is clicked, so after a refill it
            // opens the alarm now at that position.
            v.findViewById(R.id.layout_listV).setOnClickListener(view -> goEdit(list_items_alarm.get(position), position));
            tvAlarmTime.setText(CC.get_sAlarmTime(o.get("Time")));
            String sName = o.get("Name");
            String sWeek = get_sAlarmWeek(o.get("Week"));
            // An empty or missing Name shows only the days text; otherwise the name and days are
            // joined with " · ".
            tvAlarmWeek.setText(sName == null || sName.isEmpty() ? sWeek : sName + " · " + sWeek);

            // the listener is taken off first, so binding a recycled row does not toggle an alarm
            tbAlarmOn.setOnCheckedChangeListener(null);
            tbAlarmOn.setChecked("YES".equals(o.get("On")));
            // The tag gives the shared listener the row position, its only way to know which alarm
            // was toggled.
            tbAlarmOn.setTag(position);
            tbAlarmOn.setOnCheckedChangeListener(myToggleSwitchChangeListener);
            return v;
        }
    }

    /** The row's switch (tag = row position) turns that alarm on or off. */
    CompoundButton.OnCheckedChangeListener myToggleSwitchChangeListener = (buttonView, isChecked) -> {
        int pos = (Integer) buttonView.getTag();
        // Both the list and the alarm map are copied, so the adapter's list and maps change only
        // through the save and refill below.
        ArrayList<HashMap<String, String>> aAlarmTimes = new ArrayList<>(list_items_alarm);
        if (pos < 0 || pos >= aAlarmTimes.size()) return;
        HashMap<String, String> dAlarmTime = new HashMap<>(aAlarmTimes.get(pos));
        dAlarmTime.put("On", isChecked ? "YES" : "NO");
        aAlarmTimes.set(pos, dAlarmTime);
        listViewData_setting(get_resetted_aAlarmTimes(aAlarmTimes));
    };

    /** "Week" as text: 매일, 주중, 주말, or the days joined with commas ("월,수"). */
    private String get_sAlarmWeek(String sWeek) {
        // Bits run from Sunday at bit 0 to Saturday at bit 6. 62 is 2+4+8+16+32, Monday to Friday,
        // and 65 is 1+64, Sunday and Saturday. 0 means no day.
        int iWeek = Integer.parseInt(sWeek);
        if (iWeek == 0) return "-";
        if (iWeek == 127) return "매일";
        if (iWeek == 62) return "주중";
        if (iWeek == 65) return "주말";
        String[] days = {"일", "월", "화", "수", "목", "금", "토"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // Days are appended in week order starting from Sunday, so 10 = 2+8 gives "월,수".
            if ((iWeek & (1 << i)) != 0) sb.append(sb.length() > 0 ? "," : "").append(days[i]);
        }
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        closeThisActivity(null);
    }

    public void closeThisActivity(View v) {
        finish();
        // Exits with the scale-down animation and no enter animation for the screen below.
        overridePendingTransition(0, R.anim.bible_scale_down);
    }

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other message leaves the screen open.
            if ("gotoPage_fromOverHistoryCtrl".equals(intent.getStringExtra("message"))) finish();
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
