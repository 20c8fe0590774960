/*
 * Keeps a list of daily alarm entries that is stored as one serialized string under "mythanks time
 * list" in the shared "config_setting" preferences. Each entry is a map whose "Time" is an HHmm
 * value written as a plain integer string, whose "Week" is a seven-bit weekday mask and whose "On"
 * is "YES" or "NO". Tapping a row or adding a new entry opens ModalOverGTSEdit for result. Every
 * change, whether from a returned edit, a delete or a switch toggle, goes through the same steps:
 * sort by time, commit to preferences, call CC.settingAlarmNotifications, then refill the
 * adapter's backing list. A local broadcast can close the screen from outside.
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
import com.fenvavel.GPBIBLE.R;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ModalOverGTS extends BaseActivity
{
    /**
     * Created lazily in onCreate and then used by every color lookup, so onCreate must run before
     * initColor.
     */
    AppColorClass appColorClass = null;
    /**
     * Registered in onCreate and unregistered in onDestroy. Only the
     * "gotoPage_fromOverHistoryCtrl" message closes this screen; any other message is just logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);

            if (message.equals("gotoPage_fromOverHistoryCtrl"))
            {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modal_over_bible365);

        // These shared static fields live in CC. Each is created only when still null, so an
        // existing instance is reused. onResume repeats the same checks.
        if (CC.config_setting == null)
        {
            CC.config_setting = getSharedPreferences("config_setting", 0);
        }

        CC.bibleDBHelperSetting(this);

        if (CC.dbHelper_MyBIBLE == null)
        {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        }

        if (CC.dbHelper_GPBRT_13 == null)
        {
            CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        }

        if (appColorClass == null)
        {
            appColorClass = new AppColorClass();
        }
        // initColor runs later and sets the status bar again with target -32, so the color that
        // remains is that one, not -3.
        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-3));
        setStatusBarColor(appColorClass.getColorOfTarget(-3));

        boolean from_GT_BaseActivity = getIntent().getBooleanExtra("from_GT_BaseActivity", false);

        ((TextView) findViewById(R.id.htitle)).setText((from_GT_BaseActivity) ? "취소" : "알람설정");
        ((TextView) findViewById(R.id.titleTxt)).setText("한줄감사");

        listview_alarm = (ListView) findViewById(R.id.listview_alarm);

        // This list is the adapter's backing list. listViewData_setting clears and refills this
        // same object, so the reference must never be replaced or the adapter would stop seeing
        // changes.
        list_items_alarm = new ArrayList<HashMap<String, String>>();
        list_adapter_alarm = new ListAdapterAlarm(this, R.layout.list_item_alarm_gts, list_items_alarm);
        listview_alarm.setAdapter(list_adapter_alarm);

        // Loads the persisted entries into the list. If deserializing gives null,
        // listViewData_setting leaves the list empty and shows a toast.
        listViewData_setting((ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(CC.config_setting.getString("mythanks time list", null)));

        enableOrientationLayoutAdjustment();
        initColor();


        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));


        // The alarm-permission dialog is shown only on Android 12 (API level S) and later. Request
        // code 3 in onActivityResult checks the permission again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            CC.showRequestAlarmPermissionDialog(this);
        }
    }

    private void initColor()
    {
        Window window = getWindow();
        // This flag is needed for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(appColorClass.getColorOfTarget(-32));
        setStatusBarColor(appColorClass.getColorOfTarget(-32));

        ((RelativeLayout) findViewById(R.id._headVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));

        ((RelativeLayout) findViewById(R.id._footVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));


        // A TextView is used as a dimming layer, painted with the alpha color from AppColorClass.
        TextView black_alpha_background = (TextView) findViewById(R.id.black_alpha_background);
        black_alpha_background.setBackgroundColor(appColorClass.getAlphaOfBackground());
    }

    ListView listview_alarm;
    ListAdapterAlarm list_adapter_alarm;
    /**
     * Holds only the row container. A new instance is made on each getView call and is not stored
     * in the view's tag.
     */
    class ViewHolder
    {
        RelativeLayout layout_listV;
    }
    ArrayList<HashMap<String, String>> list_items_alarm;
    private class ListAdapterAlarm extends ArrayAdapter<HashMap<String, String>>
    {
        /**
         * This is the same list object as list_items_alarm, so a position reads the same entry
         * through either reference.
         */
        private ArrayList<HashMap<String, String>> items;

        public ListAdapterAlarm(Context context, int textViewResourceId, ArrayList<HashMap<String, String>> items)
        {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        /**
         * Reuses convertView when given one. Because rows are recycled, the click listener, the
         * switch state and the switch tag are all bound again on every call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View v = convertView;

            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_alarm_gts, null);
            }

            HashMap<String, String> o = items.get(position);
            if (o != null)
            {
                TextView iTimeTextView = (TextView) v.findViewById(R.id.tvAlarmTime);
                TextView sTitleTextView = (TextView) v.findViewById(R.id.tvAlarmWeek);
                SwitchMaterial tbtnOnOff = (SwitchMaterial) v.findViewById(R.id.TogalarmOn);


                ViewHolder viewHolder = new ViewHolder();
                viewHolder.layout_listV = (RelativeLayout) v.findViewById(R.id.layout_listV);

                viewHolder.layout_listV.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Reads the entry when the row is tapped, not when it was bound, so the
                        // current data at that position is passed to the editor.
                        HashMap<String, String> dAlarmTime = list_items_alarm.get(position);
                        goEdit(dAlarmTime, position);
                    }
                });

                if (iTimeTextView != null)
                {
                    iTimeTextView.setText(CC.get_sAlarmTime(o.get("Time")));
                }

                if (sTitleTextView != null)
                {
                    sTitleTextView.setText(get_sAlarmWeek(o.get("Week")));
                }

                if (tbtnOnOff != null)
                {
                    // setChecked would fire the listener left over from this row's earlier
                    // binding. Detaching it first stops a recycled row from saving a toggle for
                    // the wrong position.
                    tbtnOnOff.setOnCheckedChangeListener(null);
                    tbtnOnOff.setChecked(o.get("On").equals("YES"));
                    // myToggleSwitchChangeListener reads this boxed position back to find which
                    // entry to change.
                    tbtnOnOff.setTag(position);
                    tbtnOnOff.setOnCheckedChangeListener(myToggleSwitchChangeListener);
                }
            }

            return v;
        }
    }

    /**
     * Builds a fresh list that holds the same map objects and sets "On" on the entry at the tagged
     * index. The whole list is then sorted, persisted and rescheduled.
     */
    CompoundButton.OnCheckedChangeListener myToggleSwitchChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            String on = (isChecked) ? "YES" : "NO";
            int index = (int) buttonView.getTag();

            int cnt = list_items_alarm.size();
            ArrayList<HashMap<String, String>> new_aAlarmTime = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> new_dAlarmTime = new HashMap<String, String>();
            if (cnt > 0)
            {
                for (int i = 0; i < cnt; i++)
                {
                    HashMap<String, String> old_dAlarmTime = list_items_alarm.get(i);

                    if (i == index)
                    {
                        // the stored entry is updated in place
                        new_dAlarmTime = old_dAlarmTime;
                        // "Time" and "Week" are written back unchanged; only "On" really changes.
                        new_dAlarmTime.put("Time", old_dAlarmTime.get("Time"));
                        new_dAlarmTime.put("Week", old_dAlarmTime.get("Week"));
                        new_dAlarmTime.put("On", on);

                        new_aAlarmTime.add(new_dAlarmTime);
                    }
                    else
                    {
                        new_aAlarmTime.add(old_dAlarmTime);
                    }
                }
            }

            // The argument is a new list, not list_items_alarm itself. This matters because
            // listViewData_setting clears list_items_alarm before copying from its argument.
            listViewData_setting(get_resetted_aAlarmTimes(new_aAlarmTime));
        }
    };


    /**
     * Replaces the contents of the backing list with the entries of aAlarmTime and then notifies
     * the adapter. Passing list_items_alarm itself would empty it, because clear runs before the
     * copy.
     */
    public void listViewData_setting(ArrayList<HashMap<String, String>> aAlarmTime)
    {
        if (list_items_alarm != null)
        {
            list_items_alarm.clear();
        }

        if (aAlarmTime != null)
        {
            for (int i = 0; i < aAlarmTime.size(); i++)
            {
                HashMap<String, String> dAlarmTime = aAlarmTime.get(i);
                list_items_alarm.add(dAlarmTime);
            }

            list_adapter_alarm.notifyDataSetChanged();
        }
        else
        {
            // The list has already been cleared at this point, so a null input leaves the screen
            // with no rows.
            CC.toastCenter(this, "listViewData_setting null..");
        }
    }

    @Override
    protected void onResume()
    {
        if (CC.config_setting == null)
        {
            CC.config_setting = getSharedPreferences("config_setting", 0);
        }

        CC.bibleDBHelperSetting(this);

        if (CC.dbHelper_MyBIBLE == null)
        {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        }

        if (CC.dbHelper_GPBRT_13 == null)
        {
            CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        }

        // The shared helpers are ensured before super.onResume runs.
        super.onResume();
    }

    /**
     * A new entry starts at the current time rounded down to five minutes, with Week 127 (all
     * seven day bits set) and On "YES". Index -1 tells onActivityResult that this is an addition.
     */
    public void actAdd(View v)
    {
        String sAlarmTime = get_sAlarmTime_now();

        HashMap<String, String> dAlarmTime = new HashMap<String, String>();
        dAlarmTime.put("Time", sAlarmTime);
        dAlarmTime.put("Week", "127");
        dAlarmTime.put("On", "YES");

        goEdit(dAlarmTime, -1);
    }

    /**
     * The map goes to the editor as a serialized string extra. The index is -1 for a new entry or
     * the row position for an edit. Request code 1 is handled in onActivityResult.
     */
    private void goEdit(HashMap<String, String> dAlarmTime, int iIndex)
    {
        Intent intent = new Intent(getApplicationContext(), ModalOverGTSEdit.class);
        intent.putExtra("dAlarmTime", ObjectSerializer.serialize(dAlarmTime));
        intent.putExtra("iIndex", iIndex);

        startActivityForResult(intent, 1);
    }

    public String get_sAlarmTime_now()
    {
        // Because 100 is divisible by 5, subtracting the whole value mod 5 rounds only the
        // minutes. For example, 14:37 gives 1437, which becomes 1435, and 08:03 gives "0803",
        // which becomes 803 and then 800. Leading zeros are lost, so midnight becomes "0".
        SimpleDateFormat format = new SimpleDateFormat("HHmm");
        Date date = new Date();
        int cuurent_time_value = Integer.parseInt(format.format(date)); // String 값 조작을 위해 int로

        int cuurent_time_value_REST = cuurent_time_value % 5;
        int _cuurent_time_value = cuurent_time_value - cuurent_time_value_REST;

        return Integer.toString(_cuurent_time_value);
    }

    /**
     * Reads the list from preferences rather than from the adapter. It inserts the new entry
     * before the first stored entry with a larger time, sorts, commits, reschedules and returns
     * the result. For example, stored 600,900 plus 730 gives 600,730,900. Adding 900 when 900
     * already exists puts the new entry after the old one.
     */
    private ArrayList<HashMap<String, String>> get_aAlarmTimes_after_add_alarmTime(HashMap<String, String> dAddAlarmTime)
    {
        int newTime = Integer.parseInt(dAddAlarmTime.get("Time"));

        ArrayList<HashMap<String, String>> aAlarmTime_new = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> dAlarmTime_newest = new HashMap<String, String>();
        int cnt = 0;

        ArrayList<HashMap<String, String>> aAlarmTime_old = new ArrayList<HashMap<String, String>>();
        aAlarmTime_old = (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(CC.config_setting.getString("mythanks time list", null));

        ArrayList<HashMap<String, String>> aAlarmTime_old_sorted = new ArrayList<HashMap<String, String>>();
        cnt = (aAlarmTime_old != null) ? aAlarmTime_old.size() : 0;
        if (cnt > 0)
        {
            int oldTime_prev = 0;
            int oldTime_current = 0;
            int i = 0;
            boolean isAdded = false;
            for (i = 0; i < cnt; i++)
            {
                HashMap<String, String> dAlarmTime_old = new HashMap<String, String>();
                dAlarmTime_old = aAlarmTime_old.get(i);

                oldTime_current = Integer.parseInt(dAlarmTime_old.get("Time"));

                // The entry goes in once, in the first gap where prev <= newTime < current.
                // oldTime_prev starts at 0, so a time smaller than the first stored one goes in
                // front.
                if (newTime >= oldTime_prev && newTime < oldTime_current && isAdded == false)
                {
                    isAdded = true;

                    aAlarmTime_old_sorted.add(dAddAlarmTime);
                }

                aAlarmTime_old_sorted.add(dAlarmTime_old);

                oldTime_prev = oldTime_current;
            }

            // No gap matched, so the new time is at least as large as every stored time and is
            // appended.
            if (isAdded == false)
            {
                aAlarmTime_old_sorted.add(dAddAlarmTime);
            }
        }
        else
        {
            aAlarmTime_old_sorted.add(dAddAlarmTime);
        }

        ArrayList<HashMap<String, String>> aAlarmTime_old_sorted_2 = new ArrayList<HashMap<String, String>>();
        // Sorting again keeps the output ordered even if the stored list was not ordered, because
        // the gap insertion above assumes that it was.
        aAlarmTime_old_sorted_2 = get_sorted_aAlarmTimes(aAlarmTime_old_sorted);

        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putString("mythanks time list", ObjectSerializer.serialize(aAlarmTime_old_sorted_2));
        // commit writes synchronously, so the preference is saved before the notification setup
        // call below runs.
        editor.commit();

        CC.settingAlarmNotifications(this);

        return aAlarmTime_old_sorted_2;
    }

    /**
     * Bubble sort in ascending order of the integer value of "Time", so 905 comes before 1000.
     * Swaps happen only when left is strictly greater, so equal times keep their order. With fewer
     * than two entries the same list object is returned; otherwise a new list holding the same
     * maps is returned.
     */
    private ArrayList<HashMap<String, String>> get_sorted_aAlarmTimes(ArrayList<HashMap<String, String>> aAlarmTimes)
    {
        int cnt = aAlarmTimes.size();

        if (cnt >= 2)
        {
            ArrayList<HashMap<String, String>> aAlarmTimes_ = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < cnt; i++)
            {
                aAlarmTimes_.add(aAlarmTimes.get(i));
            }

            // bubble sort by "Time"
            for (int i = 0; i < cnt - 1; i++)
            {
                // After pass i the largest i+1 times are already at the end, so the inner bound
                // shrinks by one each pass.
                for (int ii = 0; ii < (cnt - 1) - i; ii++)
                {
                    HashMap<String, String> dAlarmTime_left = new HashMap<String, String>();
                    HashMap<String, String> dAlarmTime_right = new HashMap<String, String>();

                    dAlarmTime_left = aAlarmTimes_.get(ii);
                    int leftTime = Integer.parseInt(dAlarmTime_left.get("Time"));

                    dAlarmTime_right = aAlarmTimes_.get(ii + 1);
                    int rightTime = Integer.parseInt(dAlarmTime_right.get("Time"));

                    if (leftTime > rightTime)
                    {
                        aAlarmTimes_.set(ii, dAlarmTime_right);
                        aAlarmTimes_.set(ii + 1, dAlarmTime_left);
                    }
                }
            }

            aAlarmTimes = aAlarmTimes_;
        }

        return aAlarmTimes;
    }

    /**
     * Shared last step for toggles, deletes and edits: sort, commit to preferences, reschedule the
     * notifications, and return the sorted list for display.
     */
    private ArrayList<HashMap<String, String>> get_resetted_aAlarmTimes(ArrayList<HashMap<String, String>> aAlarmTimes)
    {
        ArrayList<HashMap<String, String>> aAlarmTimes_new = new ArrayList<HashMap<String, String>>();
        aAlarmTimes_new = get_sorted_aAlarmTimes(aAlarmTimes);


        SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putString("mythanks time list", ObjectSerializer.serialize(aAlarmTimes_new));
        editor.commit();

        CC.settingAlarmNotifications(this);
        return aAlarmTimes_new;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 1:
            {
                if (resultCode == RESULT_OK)
                {
                    // When the "mode" extra is missing, the result is treated as an edit or
                    // addition.
                    int mode = data.getIntExtra("mode", 1); // 0 : delete, 1 : edit

                    if (mode == 0)
                    {
                        // delete
                        int index = data.getIntExtra("iIndex", -1);
                        Log.d("delete", "delete" + index);
                        // The default index of -1 matches no position, so a delete result without
                        // "iIndex" keeps every entry.
                        int cnt = 0;

                        ArrayList<HashMap<String, String>> oldTimes = new ArrayList<HashMap<String, String>>();
                        // Positions are taken from the persisted list. The displayed list is
                        // always refilled from what was persisted after sorting, so a row position
                        // points to the same entry in both.
                        oldTimes = (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(CC.config_setting.getString("mythanks time list", null));

                        ArrayList<HashMap<String, String>> newTimes = new ArrayList<HashMap<String, String>>();
                        cnt = oldTimes.size();
                        if (cnt > 0)
                        {
                            for (int i = 0; i < cnt; i++)
                            {
                                // Copies every entry except the one at the deleted position; the
                                // rest keep their order.
                                if (i != index)
                                {
                                    HashMap<String, String> oldTimes_element = oldTimes.get(i);
                                    newTimes.add(oldTimes_element);
                                }
                            }
                        }

                        listViewData_setting(get_resetted_aAlarmTimes(newTimes));
                        CC.toastCenter(getApplicationContext(), "삭제되었습니다");
                    }
                    else if (mode == 1)
                    {
                        // add new or edit

                        int index = data.getIntExtra("iIndex", -1);
                        HashMap<String, String> dAlarmTime = new HashMap<String, String>();
                        // The edited entry comes back as a serialized map and is a separate object
                        // from the one that was sent.
                        dAlarmTime = (HashMap<String, String>) ObjectSerializer.deserialize(data.getStringExtra("dAlarmTime"));

                        Log.d("dAlarmTime", index + dAlarmTime.get("Time"));
                        // -1 means the editor was opened from actAdd, so the entry is inserted
                        // into the persisted list.
                        if (index == -1)
                        {
                            listViewData_setting(get_aAlarmTimes_after_add_alarmTime(dAlarmTime));

                            CC.toastCenter(getApplicationContext(), "알람 등록되었습니다");
                        }
                        else
                        {
                            // Swaps in the returned map at the edited position and keeps the other
                            // entries as they are. Sorting afterwards moves the entry if its time
                            // was changed.
                            ArrayList<HashMap<String, String>> new_aAlarmTime = new ArrayList<HashMap<String, String>>();
                            HashMap<String, String> new_dAlarmTime = new HashMap<String, String>();
                            int cnt = list_items_alarm.size();
                            if (cnt > 0)
                            {
                                for (int i = 0; i < cnt; i++)
                                {
                                    if (i == index)
                                    {
                                        new_dAlarmTime = dAlarmTime;
                                        new_aAlarmTime.add(dAlarmTime);
                                    }
                                    else
                                    {
                                        HashMap<String, String> old_dAlarmTime = list_items_alarm.get(i);
                                        new_aAlarmTime.add(old_dAlarmTime);
                                    }
                                }
                            }

                            listViewData_setting(get_resetted_aAlarmTimes(new_aAlarmTime));

                            CC.toastCenter(getApplicationContext(), "알람 수정되었습니다");
                        }

                        Log.d("cnt list_items_alarm 2", "" + list_items_alarm.size());
                    }
                }
            }
            break;
            // After the permission flow, notifications are set up again only if CC reports that
            // the alarm permission is granted.
            case 3:
            {
                Log.i("result", "REQUEST_CODE_SCHEDULE_EXACT_ALARM!");
                if (CC.hasAlarmPermission(this))
                {
                    Log.i("result", "true");
                    CC.settingAlarmNotifications(this);
                }
                else
                {
                    Log.i("result", "false");
                }

            }
            break;
        }


    }


    /**
     * Turns the Week mask into a label. 0, 127 (all days), 62 (bits 2 through 32) and 65 (bits 1
     * and 64) each get a fixed label. Any other value lists each set day in order, Sunday first,
     * joined by commas. For example, 10 is 2+8, which gives "월,수".
     */
    private String get_sAlarmWeek(String _iAlarmWeek)
    {
        String result = "";

        int iAlarmWeek = Integer.parseInt(_iAlarmWeek);
        if (iAlarmWeek == 0)
        {
            result = "-";
        }
        else if (iAlarmWeek == 127)
        {
            result = "매일";
        }
        else if (iAlarmWeek == 62)
        {
            result = "주중";
        }
        else if (iAlarmWeek == 65)
        {
            result = "주말";
        }
        else
        {
            // Sunday is checked first, when result is always empty, so both branches of the
            // separator choice give "".
            if ((iAlarmWeek & 1) == 1) // Sun
                result = String.format("%s%s일", result, (result.equals("")) ? "" : "");
            if ((iAlarmWeek & 2) == 2) // Mon
                result = String.format("%s%s월", result, (result.equals("")) ? "" : ",");
            if ((iAlarmWeek & 4) == 4) // Tue
                result = String.format("%s%s화", result, (result.equals("")) ? "" : ",");
            if ((iAlarmWeek & 8) == 8) // Wed
                result = String.format("%s%s수", result, (result.equals("")) ? "" : ",");
            if ((iAlarmWeek & 16) == 16) // Thu
                result = String.format("%s%s목", result, (result.equals("")) ? "" : ",");
            if ((iAlarmWeek & 32) == 32) // Fri
                result = String.format("%s%s금", result, (result.equals("")) ? "" : ",");
            if ((iAlarmWeek & 64) == 64) // Sat
                result = String.format("%s%s토", result, (result.equals("")) ? "" : ",");
        }

        return result;
    }

    /**
     * Button-based version of the switch toggle. It flips the checked state through
     * CC.btn_setChecked, then reads it back to set "On". The button's tag must hold the Integer
     * row position.
     */
    public void update_alarmTime_on(View v)
    {
        Button tbtnOnOff = (Button) v;
        CC.btn_setChecked(tbtnOnOff, !CC.btn_isChecked(this, tbtnOnOff));

        int index = (int) tbtnOnOff.getTag();

        int cnt = list_items_alarm.size();
        ArrayList<HashMap<String, String>> new_aAlarmTime = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> new_dAlarmTime = new HashMap<String, String>();
        if (cnt > 0)
        {
            for (int i = 0; i < cnt; i++)
            {
                HashMap<String, String> old_dAlarmTime = list_items_alarm.get(i);

                if (i == index)
                {
                    // the stored entry is updated in place
                    new_dAlarmTime = old_dAlarmTime;
                    new_dAlarmTime.put("Time", old_dAlarmTime.get("Time"));
                    new_dAlarmTime.put("Week", old_dAlarmTime.get("Week"));
                    // The state is read back after the flip above, so "On" records the new state.
                    new_dAlarmTime.put("On", CC.btn_isChecked(this, tbtnOnOff) ? "YES" : "NO");

                    new_aAlarmTime.add(new_dAlarmTime);
                }
                else
                {
                    new_aAlarmTime.add(old_dAlarmTime);
                }
            }
        }

        // new_aAlarmTime is a fresh list, so listViewData_setting can safely clear the backing
        // list first.
        listViewData_setting(get_resetted_aAlarmTimes(new_aAlarmTime));
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through the same close path as the close control, so the same exit animation
        // plays.
        closeThisActivity(null);
    }

    public void closeThisActivity(View v)
    {
        finish();
        // Called right after finish so that no enter animation plays and the bible_scale_down
        // animation is used as this screen's exit.
        overridePendingTransition(0, R.anim.bible_scale_down);
    }

    private void set_LANDSCAPE_mode(int bible_sub_bar_width)
    {
        // The fullscreen flag hides the status bar. The outer layout is then widened to the given
        // width plus 300 pixels.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //상태바 전체 적용
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.layout_outer)).getLayoutParams();
        params.width = bible_sub_bar_width + 300;
        ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(params);
    }

    @Override
    protected void onDestroy()
    {
        // Matches the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        super.onDestroy();
    }
}
