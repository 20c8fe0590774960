/*
 * Settings screen for playback, note and scroll options, shown as switches and segmented button
 * rows. onCreate loads each stored value into its control, then attaches the switch listener, so
 * switch changes made during loading write nothing. After that, every tap saves its value to the
 * "config_setting" preferences and redraws the matching row. The auto-next-page switch, the
 * sleep-time row and the loop-kind row dim one another: a control is shown at alpha 0.3 with an
 * overlay button made visible over it, and this logic is repeated in the listener, the loader and
 * both segment handlers.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.R;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Activity holding the settings controls. Its public handlers take a single View, the form Android
 * needs for android:onClick handlers. Each one reads the chosen index from the view's tag, which
 * must be a numeric String, or the cast or Integer.valueOf throws.
 */
public class ModalSetup2021_sub3 extends BaseActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created in onCreate before the status bar is coloured; initColor dereferences it, so
     * initColor must run after that creation.
     */
    AppColorClass appColorClass = null;

    /**
     * One listener shared by seven switches, chosen by view id. Each case commits the checked
     * state synchronously under its own key; a switch id not listed here saves nothing.
     */
    CompoundButton.OnCheckedChangeListener setupSwitchChangeListener = (buttonView, isChecked) -> {
        SharedPreferences.Editor editor = CC.config_setting.edit();
        // 스위치 타입들
        switch (buttonView.getId()){
            case R.id.switchPlay3GLTE : {
                editor.putBoolean("setted play-3g-lte", isChecked);
                editor.commit();
            } break;
            case R.id.switchAutoNextPage : {
                editor.putBoolean("setted auto-next-page", isChecked);
                editor.commit();

                // When enabled, the playtime row is always active. The repeat row is active unless
                // the sleep-time index is 4, and the auto-check switch is active when the loop
                // kind is 0 or the sleep time is 4. For example, sleep 1 and loop 2 gives the
                // repeat row 1.0 and the auto-check switch 0.3 with its overlay shown.
                if(isChecked){
                    ((LinearLayout)findViewById(R.id.layout_playtime)).setAlpha((float) 1.0);
                    ((Button)findViewById(R.id.disable_playtime_set_btn)).setVisibility( View.GONE );

                    int _sleepTimeIdx = CC.DFTInt("setted bg-play-sleep-time", 1);
                    ((LinearLayout)findViewById(R.id.layout_repeat)).setAlpha((float)(_sleepTimeIdx == 4 ? 0.3 : 1.0) );
                    ((Button)findViewById(R.id.disable_repeat_set_btn)).setVisibility( _sleepTimeIdx == 4 ? View.VISIBLE : View.GONE );

                    int _repeatIdx = CC.DFTInt("setted bg-play-loop-kind", 0);
                    ((SwitchMaterial)findViewById(R.id.switchAutoCheckBRT)).setAlpha((float)((_repeatIdx == 0 || _sleepTimeIdx == 4) ? 1.0 : 0.3 ));
                    ((Button)findViewById(R.id.disable_switchAutoCheckBRT)).setVisibility( (_repeatIdx == 0 || _sleepTimeIdx == 4) ? View.GONE : View.VISIBLE );
                } else {
                    ((LinearLayout)findViewById(R.id.layout_playtime)).setAlpha((float) 0.3);
                    ((Button)findViewById(R.id.disable_playtime_set_btn)).setVisibility( View.VISIBLE );

                    ((LinearLayout)findViewById(R.id.layout_repeat)).setAlpha((float) 0.3);
                    ((Button)findViewById(R.id.disable_repeat_set_btn)).setVisibility( View.VISIBLE );

                    ((SwitchMaterial)findViewById(R.id.switchAutoCheckBRT)).setAlpha((float) 0.3);
                    ((Button)findViewById(R.id.disable_switchAutoCheckBRT)).setVisibility( View.VISIBLE );

                    // Turning auto-next-page off also resets the loop kind to 0, both on screen
                    // and in preferences (asynchronously, via apply). Switching back on then finds
                    // loop kind 0 and leaves the auto-check switch enabled.
                    set_segment_repeat_set(0);
                    CC.config_setting.edit().putInt("setted bg-play-loop-kind", 0).apply();
                }
            } break;
            case R.id.switchAutoCheckBRT : {
                editor.putBoolean("setted auto-check-brt", isChecked);
                editor.commit();
            } break;
            case R.id.switchPlayerAutoHide : {
                editor.putBoolean("setted player-auto-hide", isChecked);
                editor.commit();
            } break;
            case R.id.switchGotoMoimAfter : {
                editor.putBoolean("setted goto moim after Tong", isChecked);
                editor.commit();
            } break;
            case R.id.switchOpenAndRightPlay : {
                editor.putBoolean("setted open and right play Tong", isChecked);
                editor.commit();
            } break;
            case R.id.switchNextAndAutoPlay : {
                editor.putBoolean("setted auto-play, already too", isChecked);
                editor.commit();
            } break;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById call below.
        setContentView(R.layout.modal_setup_2021_sub3);

        // Mode 0 is MODE_PRIVATE. The shared field is filled only when it is still null, so an
        // existing preferences object is kept.
        if( CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", 0);
        }

        CC.bibleDBHelperSetting(ModalSetup2021_sub3.this);

        // Each helper is built only when its static field is null, so instances already created
        // are reused.
        if(CC.dbHelper_MyBIBLE == null) {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        }
        if(CC.dbHelper_GPBRT_13 == null) {
            CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        }

        if( appColorClass == null ) appColorClass = new AppColorClass();
        // initColor later sets the status bar again with target -32, so that later value is the
        // one left showing.
        getWindow().setStatusBarColor( appColorClass.getColorOfTarget(-3) );
        setStatusBarColor( appColorClass.getColorOfTarget(-3) );

        /** LAYOUT CONTROLS MODE **/
        enableOrientationLayoutAdjustment();

        // Order matters: loading calls setChecked, and the listener is attached only afterwards,
        // so loading does not re-run the switch cases or the auto-next-page reset.
        initControlsWithSettedValues();
        set_switchListener();
        initColor();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Makes the window full screen and widens the outer layout to the given width plus 300 pixels;
     * for example, 1920 becomes 2220.
     */
    private void set_LANDSCAPE_mode(int _screenWidth){
        // 전체 화면
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout.LayoutParams _outerParams = (RelativeLayout.LayoutParams)(((RelativeLayout)findViewById(R.id.layout_outer))).getLayoutParams();
        _outerParams.width = _screenWidth + 300;
        (((RelativeLayout)findViewById(R.id.layout_outer))).setLayoutParams( _outerParams );
    }

    /**
     * Pushes each stored setting into its control. The auto-next-page dimming block below must
     * match the listener's auto-next-page case.
     */
    private void initControlsWithSettedValues(){
        View _v = new View( ModalSetup2021_sub3.this );

        boolean _3gLTESw = CC.DFTBis("setted play-3g-lte", true);
        ((SwitchMaterial)findViewById(R.id.switchPlay3GLTE)).setChecked(_3gLTESw);

        boolean _autoNextPageSw = CC.DFTBis("setted auto-next-page", true);
        ((SwitchMaterial)findViewById(R.id.switchAutoNextPage)).setChecked(_autoNextPageSw);

        int _bgPlaySleepTime = CC.DFTInt("setted bg-play-sleep-time", 1);

        // A detached View tagged with the stored index is passed to the tap handler, so loading
        // goes through the same path as a tap. That path highlights the segment, commits the index
        // again and sets the repeat overlay; an index of 4 also commits loop kind 0.
        _v = new View( ModalSetup2021_sub3.this );
        _v.setTag( _bgPlaySleepTime + "" );
        actChange_BgPlaySleepTimeSet( _v );

        // This read comes after the sleep-time handler, which commits loop kind 0 when the
        // sleep-time index is 4.
        int _bgPlayLoopKind = CC.DFTInt("setted bg-play-loop-kind", 0);
        set_segment_repeat_set( _bgPlayLoopKind );

        // The same rules as the listener's auto-next-page case, applied to the loaded values. If
        // sleep is 4 the repeat row is dimmed, and the auto-check switch stays active when the
        // loop kind is 0 or the sleep time is 4.
        if(_autoNextPageSw){
            ((LinearLayout)findViewById(R.id.layout_playtime)).setAlpha((float) 1.0);
            ((Button)findViewById(R.id.disable_playtime_set_btn)).setVisibility( View.GONE );

            ((LinearLayout)findViewById(R.id.layout_repeat)).setAlpha((float)(_bgPlaySleepTime == 4 ? 0.3 : 1.0) );
            ((Button)findViewById(R.id.disable_repeat_set_btn)).setVisibility( _bgPlaySleepTime == 4 ? View.VISIBLE : View.GONE );

            ((SwitchMaterial)findViewById(R.id.switchAutoCheckBRT)).setAlpha((float)((_bgPlayLoopKind == 0 || _bgPlaySleepTime == 4) ? 1.0 : 0.3 ));
            ((Button)findViewById(R.id.disable_switchAutoCheckBRT)).setVisibility( (_bgPlayLoopKind == 0 || _bgPlaySleepTime == 4) ? View.GONE : View.VISIBLE );
        } else {
            ((LinearLayout)findViewById(R.id.layout_playtime)).setAlpha((float) 0.3);
            ((Button)findViewById(R.id.disable_playtime_set_btn)).setVisibility( View.VISIBLE );

            ((LinearLayout)findViewById(R.id.layout_repeat)).setAlpha((float) 0.3);
            ((Button)findViewById(R.id.disable_repeat_set_btn)).setVisibility( View.VISIBLE );

            ((SwitchMaterial)findViewById(R.id.switchAutoCheckBRT)).setAlpha((float) 0.3);
            ((Button)findViewById(R.id.disable_switchAutoCheckBRT)).setVisibility( View.VISIBLE );
        }

        // The checked state is separate from the alpha set above; a dimmed switch still shows its
        // stored value.
        boolean _autoCheckBRTSw = CC.DFTBis("setted auto-check-brt", true);
        ((SwitchMaterial)findViewById(R.id.switchAutoCheckBRT)).setChecked(_autoCheckBRTSw);

        boolean _playerAutoHideSw = CC.DFTBis("setted player-auto-hide", false);
        ((SwitchMaterial)findViewById(R.id.switchPlayerAutoHide)).setChecked(_playerAutoHideSw);

        boolean _gotoMoimAfterSw = CC.DFTBis("setted goto moim after Tong", true);
        ((SwitchMaterial)findViewById(R.id.switchGotoMoimAfter)).setChecked(_gotoMoimAfterSw);

        boolean _openAndRightPlaySw = CC.DFTBis("setted open and right play Tong", true);
        ((SwitchMaterial)findViewById(R.id.switchOpenAndRightPlay)).setChecked(_openAndRightPlaySw);

        boolean _nextAndAutoPlaySw = CC.DFTBis("setted auto-play, already too", true);
        ((SwitchMaterial)findViewById(R.id.switchNextAndAutoPlay)).setChecked(_nextAndAutoPlaySw);

        int _allNoteOpenForDan = CC.DFTInt("setted all-note-open for Tong", 0);
        set_segment_all_note_open_for_Tong( _allNoteOpenForDan );

        // 저장된 초 값을 세그먼트 인덱스로 변환 (최대 4)
        int _ps = CC.DFTInt("setted prev-second", 15);
        // Converts stored seconds to a segment index, the reverse of actChange_PrevSecondSet. For
        // example, 15 gives 2 and 20 gives 3. 30 gives 5, which is clamped to 4. 5 gives 0.
        int _prevSecond = (_ps / 5) - 1;
        if( _prevSecond > 4 ) _prevSecond = 4;
        set_segment_prev_second( _prevSecond );

        // The same conversion for next-second; the second argument 5 maps to index 0.
        int _ns = CC.DFTInt("setted next-second", 5);
        int _nextSecond = (_ns / 5) - 1;
        if( _nextSecond > 4 ) _nextSecond = 4;
        set_segment_next_second( _nextSecond );

        int _autoScrollMode = CC.DFTInt("setted auto-scroll-mode", 1);
        set_segment_auto_scroll_mode( _autoScrollMode );
    }

    /**
     * Attaches the shared listener to the seven switches its switch cases handle; this must run
     * after initControlsWithSettedValues.
     */
    private void set_switchListener(){
        ((SwitchMaterial)findViewById(R.id.switchPlay3GLTE)).setOnCheckedChangeListener( setupSwitchChangeListener);
        ((SwitchMaterial)findViewById(R.id.switchAutoNextPage)).setOnCheckedChangeListener( setupSwitchChangeListener);
        ((SwitchMaterial)findViewById(R.id.switchAutoCheckBRT)).setOnCheckedChangeListener( setupSwitchChangeListener);
        ((SwitchMaterial)findViewById(R.id.switchPlayerAutoHide)).setOnCheckedChangeListener( setupSwitchChangeListener);
        ((SwitchMaterial)findViewById(R.id.switchGotoMoimAfter)).setOnCheckedChangeListener( setupSwitchChangeListener);
        ((SwitchMaterial)findViewById(R.id.switchOpenAndRightPlay)).setOnCheckedChangeListener( setupSwitchChangeListener);
        ((SwitchMaterial)findViewById(R.id.switchNextAndAutoPlay)).setOnCheckedChangeListener( setupSwitchChangeListener);
    }

    /**
     * Colours the status bar, the header and the translucent background overlay from
     * appColorClass.
     */
    private void initColor(){
        /** mark. set status bar and header background colors **/
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor( appColorClass.getColorOfTarget(-32) );
        setStatusBarColor( appColorClass.getColorOfTarget(-32) );

        ((RelativeLayout)findViewById(R.id._headVw)).setBackgroundColor( appColorClass.getColorOfTarget( -3) );
        ((TextView)findViewById( R.id.black_alpha_background ) ).setBackgroundColor( appColorClass.getAlphaOfBackground() );
    }

    /**
     * Highlights and commits the chosen loop kind. The auto-check switch is enabled only for index
     * 0 and is otherwise dimmed with its overlay shown.
     */
    public void actChange_BgPlayLoopKindSet(View v){
        int _selectedIdx = Integer.valueOf( (String)v.getTag() );
        set_segment_repeat_set( _selectedIdx );
        final SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted bg-play-loop-kind", _selectedIdx );
        editor.commit();

        ((SwitchMaterial)findViewById(R.id.switchAutoCheckBRT)).setAlpha((float)( _selectedIdx == 0 ? 1.0 : 0.3 ));
        ((Button)findViewById(R.id.disable_switchAutoCheckBRT)).setVisibility( _selectedIdx == 0 ? View.GONE : View.VISIBLE );
    }

    /**
     * Redraws the three repeat buttons, whose view and drawable ids are resolved by name at
     * runtime. The selected one gets the "_on" drawable and white text; the others get "_off" and
     * gray #4C4C4C. An index outside 0–2 leaves all three off.
     */
    private void set_segment_repeat_set(int _idx){
        for(int i=0; i<=2; i++){
            int _viewIdentifier = getResources().getIdentifier(String.format("repeat_set_btn_%d", i), "id", getPackageName());
            int _drawIdentifier = getResources().getIdentifier(String.format("segmented_mynote_round_%d_%s", i, i == _idx ? "on" : "off"), "drawable", getPackageName());
            ((TextView)findViewById(_viewIdentifier)).setBackgroundResource( _drawIdentifier );
            ((TextView)findViewById(_viewIdentifier)).setTextColor( i == _idx ? Color.WHITE : Color.parseColor("#4C4C4C") );
        }
    }

    /**
     * Highlights and commits the chosen sleep-time index. Index 4 shows the repeat overlay, forces
     * loop kind 0 and re-enables the auto-check switch; any other index hides the repeat overlay.
     */
    public void actChange_BgPlaySleepTimeSet(View v){
        int _selectedIdx = Integer.valueOf((String)v.getTag());
        set_segment_sleeptime_set( _selectedIdx );
        final SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted bg-play-sleep-time", _selectedIdx );
        editor.commit();

        if( _selectedIdx == 4 ) {
            ((Button) findViewById(R.id.disable_repeat_set_btn)).setVisibility(View.VISIBLE);

            // Reuses the loop-kind handler with tag "0", so the reset is both drawn and committed.
            View _v = new View( ModalSetup2021_sub3.this );
            _v.setTag( "0" );
            actChange_BgPlayLoopKindSet( _v );

            ((SwitchMaterial) findViewById(R.id.switchAutoCheckBRT)).setAlpha((float) 1.0);
            ((Button) findViewById(R.id.disable_switchAutoCheckBRT)).setVisibility(View.GONE);
        } else {
            ((Button)findViewById(R.id.disable_repeat_set_btn)).setVisibility( View.GONE );
        }
    }

    /**
     * Five buttons share four drawable shapes. Buttons 0–2 use shapes 0–2, button 3 reuses shape 2
     * and button 4 uses shape 3. For example, index 3 gives button 3 round_2_on, and every other
     * button gets its shape's "_off" form.
     */
    private void set_segment_sleeptime_set(int _idx){
        for(int i=0; i<=4; i++){
            int _viewIdentifier = getResources().getIdentifier(String.format("playtime_set_btn_%d", i), "id", getPackageName());
            int _drawIdentifier = 0;
            switch (i){
                case 0 : case 1 : case 2 :{
                    _drawIdentifier = getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s", i, i == _idx ? "on" : "off"), "drawable", getPackageName());
                } break;
                case 3 : {
                    _drawIdentifier = getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s", 2, i == _idx ? "on" : "off"), "drawable", getPackageName());
                } break;
                case 4 : {
                    _drawIdentifier = getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s", 3, i == _idx ? "on" : "off"), "drawable", getPackageName());
                } break;
            }

            ((TextView)findViewById(_viewIdentifier)).setBackgroundResource( _drawIdentifier );
            ((TextView)findViewById(_viewIdentifier)).setTextColor( i == _idx ? Color.WHITE : Color.parseColor("#4C4C4C") );
        }
    }

    /**
     * Highlights and commits the chosen index under "setted all-note-open for Tong".
     */
    public void actClick_segment_all_note_open_for_Tong(View v){
        int _selectedIdx = Integer.valueOf((String)v.getTag());
        set_segment_all_note_open_for_Tong( _selectedIdx );
        final SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted all-note-open for Tong", _selectedIdx );
        editor.commit();
    }


    /**
     * Three buttons, drawn with the same round drawables as the repeat row; an index outside 0–2
     * leaves all three off.
     */
    private void set_segment_all_note_open_for_Tong(int _idx){
        for(int i=0; i<=2; i++){
            int _viewIdentifier = getResources().getIdentifier(String.format("note_spread_tong_btn_%d", i), "id", getPackageName());
            int _drawIdentifier = getResources().getIdentifier(String.format("segmented_mynote_round_%d_%s", i, i == _idx ? "on" : "off"), "drawable", getPackageName());
            ((TextView)findViewById(_viewIdentifier)).setBackgroundResource( _drawIdentifier );
            ((TextView)findViewById(_viewIdentifier)).setTextColor( i == _idx ? Color.WHITE : Color.parseColor("#4C4C4C") );
        }
    }

    /**
     * Uses the same five-button to four-shape mapping as set_segment_sleeptime_set, for the
     * prev_second_btn_ views.
     */
    private void set_segment_prev_second(int _idx){
        for(int i=0; i<=4; i++){
            int _viewIdentifier = getResources().getIdentifier(String.format("prev_second_btn_%d", i), "id", getPackageName());
            int _drawIdentifier = 0;
            switch (i){
                case 0 : case 1 : case 2 :{
                    _drawIdentifier = getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s", i, i == _idx ? "on" : "off"), "drawable", getPackageName());
                } break;
                case 3 : {
                    _drawIdentifier = getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s", 2, i == _idx ? "on" : "off"), "drawable", getPackageName());
                } break;
                case 4 : {
                    _drawIdentifier = getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s", 3, i == _idx ? "on" : "off"), "drawable", getPackageName());
                } break;
            }

            ((TextView)findViewById(_viewIdentifier)).setBackgroundResource( _drawIdentifier );
            ((TextView)findViewById(_viewIdentifier)).setTextColor( i == _idx ? Color.WHITE : Color.parseColor("#4C4C4C") );
        }
    }

    public void actChange_PrevSecondSet( View v ){
        int _selectedIdx = Integer.valueOf( (String)v.getTag() );
        // Index to seconds: 0→5, 1→10, 2→15, 3→20. Index 4 gives 25, which is raised to 30, so the
        // stored values are 5, 10, 15, 20 and 30. initControlsWithSettedValues turns these back
        // into the same indices.
        int _selectedSec = (_selectedIdx + 1) * 5;
        if( _selectedSec > 20 ) _selectedSec = 30;
        set_segment_prev_second( _selectedIdx );
        CC.config_setting.edit().putInt("setted prev-second", _selectedSec ).commit();
        // Logs the index and seconds at verbose level.
        Log.v("actChange_PrevSecondSet", _selectedIdx +"::" + _selectedSec);
    }

    /**
     * Uses the same five-button to four-shape mapping, for the next_second_btn_ views.
     */
    private void set_segment_next_second(int _idx){
        for(int i=0; i<=4; i++){
            int _viewIdentifier = getResources().getIdentifier(String.format("next_second_btn_%d", i), "id", getPackageName());
            int _drawIdentifier = 0;
            switch (i){
                case 0 : case 1 : case 2 :{
                    _drawIdentifier = getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s", i, i == _idx ? "on" : "off"), "drawable", getPackageName());
                } break;
                case 3 : {
                    _drawIdentifier = getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s", 2, i == _idx ? "on" : "off"), "drawable", getPackageName());
                } break;
                case 4 : {
                    _drawIdentifier = getResources().getIdentifier(String.format("segmented_setup_4pieces_round_%d_%s", 3, i == _idx ? "on" : "off"), "drawable", getPackageName());
                } break;
            }

            ((TextView)findViewById(_viewIdentifier)).setBackgroundResource( _drawIdentifier );
            ((TextView)findViewById(_viewIdentifier)).setTextColor( i == _idx ? Color.WHITE : Color.parseColor("#4C4C4C") );
        }
    }

    public void actChange_NextSecondSet( View v ){
        int _selectedIdx = Integer.valueOf( (String)v.getTag() );
        // Uses the same mapping as previous-second: 0→5 up to 3→20, and index 4 is stored as 30
        // rather than 25.
        int _selectedSec = (_selectedIdx + 1) * 5;
        if( _selectedSec > 20 ) _selectedSec = 30;
        set_segment_next_second( _selectedIdx );
        CC.config_setting.edit().putInt("setted next-second", _selectedSec ).commit();
        Log.v("actChange_NextSecondSet", _selectedIdx +"::" + _selectedSec);
    }

    /**
     * Two buttons using the two-piece round drawables; the selected one is white "_on" and an
     * index outside 0–1 leaves both off.
     */
    private void set_segment_auto_scroll_mode(int _idx){
        for(int i=0; i<=1; i++){
            int _viewIdentifier = getResources().getIdentifier(String.format("autoscroll_mode_btn_%d", i), "id", getPackageName());
            int _drawIdentifier = getResources().getIdentifier(String.format("segmented_setup_2pieces_round_%d_%s", i, i == _idx ? "on" : "off"), "drawable", getPackageName());
            ((TextView)findViewById(_viewIdentifier)).setBackgroundResource( _drawIdentifier );
            ((TextView)findViewById(_viewIdentifier)).setTextColor( i == _idx ? Color.WHITE : Color.parseColor("#4C4C4C") );
        }
    }

    public void actChange_AutoScrollMode( View v ){
        int _selectedIdx = Integer.valueOf( (String)v.getTag() );
        set_segment_auto_scroll_mode( _selectedIdx );
        final SharedPreferences.Editor editor = CC.config_setting.edit();
        editor.putInt("setted auto-scroll-mode", _selectedIdx );
        // Unlike the other handlers, this one writes with apply, which saves asynchronously
        // instead of blocking like commit.
        editor.apply();
    }

    /**
     * Closes only this screen.
     */
    public void goSetupHome(View v){
        finish();
    }

    public void actClick_setup(View v) {
        // Sends an in-process local broadcast with action "custom-event-name" and message
        // "BR_SetupCloseAll" before finishing. Only receivers registered with
        // LocalBroadcastManager for that action receive it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("custom-event-name").putExtra("message", "BR_SetupCloseAll"));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Converts dp to pixels using the display density and truncates the result; for example, 10 dp
     * at density 2.75 gives 27.5, stored as 27.
     */
    private int getPX(int _dp){
        DisplayMetrics _displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( _displayMetrics );
        return (int)(_dp * _displayMetrics.density);
    }

    /** mark. 시스템 **/
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
