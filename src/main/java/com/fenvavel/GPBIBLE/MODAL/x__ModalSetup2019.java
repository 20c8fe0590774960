/*
 * Runs a settings screen. onCreate prepares shared state held on CC, builds a WebView preview from
 * an HTML template, and copies each stored setting into its switch, segment or stepper. Only then
 * does it attach the shared switch listener, so that setting checked states does not fire it.
 * Layout-bound handlers take a View whose String tag carries the chosen index or step. They commit
 * the new value through the CC.config_setting editor, redraw the matching control and, for many
 * settings, send a local "custom-event-setup" broadcast whose "message" extra names the change.
 * The template page reports its load through a JavaScript bridge, which re-sends the preview
 * values on the UI thread. Login, logout and full restore go through dialogs and the Login
 * activity, and two local receivers drive a progress dialog or close the screen.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.GPBRT.Login;
import com.fenvavel.GPBIBLE.GpBibleMain;
import com.fenvavel.GPBIBLE.R;
import com.fenvavel.GPBIBLE.TempLogin;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Each public act*, setBackColor and go_* method takes a View and reads its tag as a String. The
 * layout can therefore bind them as click handlers, while initControlsWithSettedValues reuses some
 * of them by passing a bare View whose tag holds the stored value.
 */
public class x__ModalSetup2019 extends Activity {
    /**
     * The preview WebView is assigned in createWKWebView. Every change_* method that calls loadUrl
     * on it depends on that assignment having run first.
     */
    WebView _bodyVw;
    /**
     * Supplies colors, the font face and the night-theme flag. It is created in onCreate before
     * the first color lookup and is then read by the color, background and preview methods.
     */
    AppColorClass appColorClass = null;
    //---------------------------------------------------------------------------------------
    Button[] btn_backcolor = new Button[6];
    /**
     * Assigned as the last step of onCreate. The alarm, store and full-restore handlers pass it
     * along when they log their click events.
     */
    private FirebaseAnalytics				mFirebaseAnalytics;

    /**
     * The order of steps matters. The preferences and database helpers on CC are filled only when
     * still null. appColorClass must exist before the status bar color is read. The WebView must
     * exist before the controls are filled. The switch listener is attached after the controls get
     * their stored state. mDlg is created before the sync-progress receiver that shows it is
     * registered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_setup_2019);
        //---------------------------------------------------------------------------------------
        if( CC.config_setting == null ) CC.config_setting = getSharedPreferences("config_setting", 0);
        //---------------------------------------------------------------------------------------
        CC.bibleDBHelperSetting( this );
        //---------------------------------------------------------------------------------------
        if( CC.dbHelper_MyBIBLE == null ) CC.dbHelper_MyBIBLE = new HelperMyBIBLE( this );
        // Like the helpers above, this one is created only when the static field on CC is still
        // null, so repeated openings of this screen reuse one instance.
        if( CC.dbHelper_GPBRT_13 == null ) CC.dbHelper_GPBRT_13 = new HelperGPBRT_13( this );
        // Must exist before the next step, because the status bar color comes from it. The color
        // set here from target -3 is later overwritten by initColor with target -32.
        if( appColorClass == null ) appColorClass = new AppColorClass();
        //---------------------------------------------------------------------------------------
        getWindow().setStatusBarColor( appColorClass.getColorOfTarget( -3 ) );
        //---------------------------------------------------------------------------------------
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) set_LANDSCAPE_mode( getApplicationContext().getResources().getDisplayMetrics().heightPixels );
        //---------------------------------------------------------------------------------------
        createWKWebView();
        //---------------------------------------------------------------------------------------
        this.initControlsWithSettedValues();
        //---------------------------------------------------------------------------------------
        set_switchListener();
        //---------------------------------------------------------------------------------------
        initColor();
        //---------------------------------------------------------------------------------------
        (( TextView)findViewById( R.id.lbFenvavelUserID )).setText( CC.getLoganUserId() );
        //---------------------------------------------------------------------------------------
        if( CC.bNotNil( getIntent().getStringExtra( "go_listen_section" ) ) && getIntent().getStringExtra( "go_listen_section" ).equals( "yes" ) ) {
            // Runs only when the intent extra "go_listen_section" is exactly "yes". The 300 ms
            // delay lets the first layout pass finish, because getTop reads 0 before the anchor
            // view has been laid out.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                  // getTop is measured from the anchor's parent, and the next call uses it
                  // directly as the scroll offset inside the scroll view's content.
                  int y = ((TextView) findViewById( R.id.y_pointer_listen_set )).getTop();
                  Log.v( "y", "" + y );
                  ((ScrollView) findViewById( R.id.scroll_setup2019 )).smoothScrollTo( android.R.attr.x,  y );
              }
            }, 300 );
        }
        //---------------------------------------------------------------------------------------
        mDlg = new ProgressDialog( new android.view.ContextThemeWrapper( this, R.style.AlertDialogTheme ) );
        //---------------------------------------------------------------------------------------
        LocalBroadcastManager.getInstance( this ).registerReceiver( mMessageReceiver, new IntentFilter( "custom-event-name" ) );
        // Both receivers are registered on the app's LocalBroadcastManager and removed in
        // onDestroy. The "custom-event-name" receiver closes this screen, and the "sync_progress"
        // receiver drives mDlg, which must already exist at this point.
        LocalBroadcastManager.getInstance( this ).registerReceiver( mSyncProgressReceiver, new IntentFilter( "sync_progress" ) );
        //---------------------------------------------------------------------------------------
        if( CC.getLoganUserId().equals( "sampleuser" ) || CC.getLoganUserId().equals( "eeeeee" ) ) {
            ( (Button) findViewById( R.id.btn_temp_Login ) ).setVisibility( View.VISIBLE );
        } else {
            ( (Button) findViewById( R.id.btn_temp_Login ) ).setVisibility( View.GONE );
        }
        //---------------------------------------------------------------------------------------
        mFirebaseAnalytics = FirebaseAnalytics.getInstance( this );
    }
    /**
     * Android calls this instead of recreating the activity only when the manifest declares that
     * it handles orientation changes. Portrait drops fullscreen and sets the preview to 180 dp.
     * Landscape goes fullscreen and widens the outer layout.
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
        if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
            ViewGroup.LayoutParams lp = ( (android.webkit.WebView) findViewById( R.id._bodyVw ) ).getLayoutParams();
            // getPX converts 180 dp to pixels for the current density; for example, density 2.75
            // gives 495 px.
            lp.height = getPX( 180 );
            (( android.webkit.WebView)findViewById( R.id._bodyVw) ).setLayoutParams( lp );
        } else {
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
            // Here the width comes from the outer layout's current width, whereas onCreate passes
            // the display height. Both values go through set_LANDSCAPE_mode, which adds 300 px.
            set_LANDSCAPE_mode( ((RelativeLayout) findViewById( R.id.layout_outer ) ).getWidth() );
        }
    }
    /**
     * Makes the window fullscreen, sets the outer RelativeLayout to the given width plus 300 px,
     * and shrinks the preview to 80 dp. For example, onCreate on a display whose heightPixels is
     * 1080 gives an outer width of 1380 px.
     */
    private void set_LANDSCAPE_mode( int iWidth ) {
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        //---------------------------------------------------------------------------------------
        RelativeLayout.LayoutParams lp = ( RelativeLayout.LayoutParams )((RelativeLayout) findViewById( R.id.layout_outer ) ).getLayoutParams();
        // The extra 300 is in raw pixels, not dp, so its on-screen size changes with display
        // density.
        lp.width = iWidth + 300;
        ((RelativeLayout) findViewById( R.id.layout_outer ) ).setLayoutParams( lp );

        //---------------------------------------------------------------------------------------
        ViewGroup.LayoutParams lp2 = ( (android.webkit.WebView) findViewById( R.id._bodyVw ) ).getLayoutParams();
        lp2.height = getPX( 80 );
        (( android.webkit.WebView)findViewById( R.id._bodyVw) ).setLayoutParams( lp2 );
    }
    /**
     * Copies stored settings into the controls. The keys and fallback values used here must match
     * those in the matching handlers, or the screen shows a value different from the one a handler
     * later reads or writes. Segment methods receive the stored index directly, and an index
     * outside a control's range leaves every piece drawn in its off state.
     */
    private void initControlsWithSettedValues() {
        // A throwaway view that only carries a String tag, so the tag-reading setBackColor handler
        // can be reused with the stored value.
        View v = new View( this );
        //---------------------------------------------------------------------------------------
        int iColorSet = CC.DFTInt( "setted color-set", 1 );
        // The stored color set is not a segment position. AppColorClass maps it to the index of
        // the matching color-theme button before the segment is drawn.
        int iIndex = appColorClass.get_iIndex_forColorSet( iColorSet );
        v.setTag( "" + iIndex );
        set_segment_color_theme( iIndex );
        //---------------------------------------------------------------------------------------
        v.setTag( "" + CC.DFTInt( "setted back-color", 0 ) );     // setBackColor
        // Going through setBackColor also commits the back color again. Through change_back_color
        // it also sends postNotificationChangeBackColor every time this screen opens.
        setBackColor( v );
        //---------------------------------------------------------------------------------------
        disabledSegctrlBackColor( appColorClass.isNightTheme() );
        //---------------------------------------------------------------------------------------
        boolean bJesusRedWord = CC.DFTBis( "setted jesus-red-word", true );
        (( SwitchMaterial )findViewById( R.id.switchJesusRedWord )).setChecked( bJesusRedWord );
        //---------------------------------------------------------------------------------------
        int iFontSize = CC.DFTInt( "setted font-size", 20 );
        (( TextView )findViewById( R.id.txtFontSize )).setText( String.format("%d", iFontSize ) );
        //---------------------------------------------------------------------------------------
        float fLineHeight = CC.config_setting.getFloat( "setted line-height", 1.5F );
        (( TextView )findViewById( R.id.txtLineHeight )).setText( String.format("%1.2f배", fLineHeight ) );
        //---------------------------------------------------------------------------------------
        float fJeolHeight = CC.config_setting.getFloat( "setted jeol-height", 0.3F );
        (( TextView )findViewById( R.id.txtJeolHeight )).setText( String.format("%1.1f배", fJeolHeight ) );
        //---------------------------------------------------------------------------------------
        int iKorFont = CC.DFTInt( "setted font-family", 0 );
        // Each set_segment_* call only redraws a segmented control by name lookups. None of them
        // writes preferences or sends a broadcast.
        set_segment_kor_font( iKorFont );
        //---------------------------------------------------------------------------------------
        int iKorWeight = CC.DFTInt( "setted font-weight", 1 );
        set_segment_kor_weight( iKorWeight );
        //---------------------------------------------------------------------------------------
        int iEngFont = CC.DFTInt( "setted font-english", 3 );
        set_segment_eng_font( iEngFont );
        //---------------------------------------------------------------------------------------
        boolean bOnePhrase = CC.DFTBis( "setted one-phrase", false );
        (( SwitchMaterial )findViewById( R.id.switchOnePhrase )).setChecked( bOnePhrase );
        //---------------------------------------------------------------------------------------
        boolean bShowStitle = CC.DFTBis( "setted show-stitle", false );
        (( SwitchMaterial )findViewById( R.id.switchShowStitle )).setChecked( bShowStitle );
        //---------------------------------------------------------------------------------------

        //---------------------------------------------------------------------------------------
        CC.btn_setChecked( ( Button ) findViewById( R.id.switchOnSync ), CC.isLogan() );
        //---------------------------------------------------------------------------------------
        float fMyAppVer = Float.parseFloat( CC.sAppVer() );
            // The update label compares the two versions. With an app version of 4.3 and a stored
            // present_version of 4.5, the label offers the 4.50 update. If present_version is
            // absent, the fallback 4.5 is used. CC.sAppVer must return a plain decimal such as
            // 4.3, or Float.parseFloat throws NumberFormatException.
            float fAnAppVer = CC.config_setting.getFloat( "present_version", 4.5F );
        (( TextView)findViewById( R.id.appVer )).setText( String.format("ver %1.2f", fMyAppVer ) );
        (( TextView)findViewById( R.id._lblAppUpdate )).setText( fAnAppVer > fMyAppVer ? String.format("업데이트(v%1.2f) 가능함", fAnAppVer ) : "최신버전입니다" );
        (( TextView)findViewById( R.id.modelOS )).setText( String.format("%s (%s)", android.os.Build.MODEL, android.os.Build.VERSION.RELEASE ) );
        //---------------------------------------------------------------------------------------
        boolean bTransBaptism = CC.DFTBis( "setted trans-baptism", false );
        (( SwitchMaterial )findViewById( R.id.switchTransBaptism )).setChecked( bTransBaptism );
        //---------------------------------------------------------------------------------------
        boolean bTransTheLord = CC.DFTBis( "setted trans-theLORD", false );
        (( SwitchMaterial )findViewById( R.id.switchTransTheLORD )).setChecked( bTransTheLord );
        //---------------------------------------------------------------------------------------
        int iNotAutoLock = CC.DFTInt( "setted not-auto-lock", 1 ); // (0,1,2,3,)
        // Four-piece segment: stored values 0 to 3 select auto_lock_btn_0 to auto_lock_btn_3, and
        // the fallback 1 selects the second piece.
        set_segment_auto_lock( iNotAutoLock );
        //---------------------------------------------------------------------------------------
        int iJeolType = CC.DFTInt( "setted copy-paste-type", 3 ); // (0,1,2,3,)
        // Four-piece segment over jeol_type_btn_0 to 3, with fallback 3 selecting the last piece.
        set_segment_jeol_type( iJeolType );
        //---------------------------------------------------------------------------------------
        int iJeolPosition = CC.DFTInt( "setted copy-code-locate", 2 ); // (0,1,2,3,)
        // Four-piece segment over jeol_position_btn_0 to 3, with fallback 2.
        set_segment_jeol_position( iJeolPosition );
        //---------------------------------------------------------------------------------------
        boolean bIsFixedVersion = CC.get_isFixedVersion();
        (( SwitchMaterial )findViewById( R.id.switchFixedVersion )).setChecked( bIsFixedVersion );
        //---------------------------------------------------------------------------------------
        boolean bIsSaveFilter = CC.get_isSaveFilter();
        (( SwitchMaterial )findViewById( R.id.switchSaveFilter )).setChecked( bIsSaveFilter );
        //---------------------------------------------------------------------------------------
        int iHistoryDelete = CC.DFTInt( "setted history-auto-delete", 1 ); // (0,1,2,3,)
        // Four-piece segment over history_delete_btn_0 to 3, with fallback 1.
        set_segment_history_delete( iHistoryDelete );
        //---------------------------------------------------------------------------------------
        int iRecomContents = CC.DFTInt( "setted show-recom-contents", 0 ); // (0,1,2,)
        // Three-piece segment over recom_contents_btn_0 to 2, with fallback 0.
        set_segment_recom_contents( iRecomContents );
        //---------------------------------------------------------------------------------------
        int iAllNoteOpen = CC.DFTInt( "setted all-note-open", 1 ); // (0,1,2,)
        // Three-piece segment with fallback 1. The same key is read again by the clean-page switch
        // to decide which toast to show.
        set_segment_note_spread( iAllNoteOpen );
        //---------------------------------------------------------------------------------------
        boolean bNoteAutoInsert = CC.DFTBis( "setted note-auto-insert", true );
        (( SwitchMaterial )findViewById( R.id.switchMynoteAutoInsert )).setChecked( bNoteAutoInsert );
        //---------------------------------------------------------------------------------------
        boolean bShowBookmark = CC.DFTBis( "setted show-bookmark", false );
        (( SwitchMaterial )findViewById( R.id.switchShowBookmark )).setChecked( ! bShowBookmark );
        //---------------------------------------------------------------------------------------
        boolean isCleanPage = CC.get_isCleanPage( this );
        (( SwitchMaterial )findViewById( R.id.switchCleanPage )).setChecked( isCleanPage );
        //---------------------------------------------------------------------------------------
        int iLineClamp = CC.DFTInt( "setted line-clamp", 5 );
        (( TextView)findViewById( R.id.txtPreviewMaxLines )).setText( String.format("%d줄", iLineClamp ) );
        //---------------------------------------------------------------------------------------
        int iShowPhrase = CC.DFTInt( "setted show-phrase-in-editor", 1 ); // (0,1,2,)
        // Three-piece segment over show_phrase_btn_0 to 2, with fallback 1.
        set_segment_show_phrase( iShowPhrase );
        //---------------------------------------------------------------------------------------
        boolean bFixHeader = CC.DFTBis( "setted fix-header", false );
        (( SwitchMaterial )findViewById( R.id.switchFixHeader )).setChecked( bFixHeader );
        //---------------------------------------------------------------------------------------
        boolean bShowBtnBookClip = CC.DFTBis( "setted show-bookclip-button", true );
        (( SwitchMaterial )findViewById( R.id.switchShowBookClipBtn )).setChecked( bShowBtnBookClip );
        //---------------------------------------------------------------------------------------
        boolean bShowBtnPlusNote = CC.DFTBis( "setted show-plusnote-button", true );
        (( SwitchMaterial )findViewById( R.id.switchShowPlusNoteBtn )).setChecked( bShowBtnPlusNote );
        //---------------------------------------------------------------------------------------
        boolean bShowBtnBookmark = CC.DFTBis( "setted show-bookmark-button", false );
        (( SwitchMaterial )findViewById( R.id.switchShowBookmarkBtn )).setChecked( bShowBtnBookmark );
        //---------------------------------------------------------------------------------------
        boolean bShowBtnOpenMythanks = CC.DFTBis( "setted show-open-mythanks-button", true );
        (( SwitchMaterial )findViewById( R.id.switchShowOpenGPMTSBtn )).setChecked( bShowBtnOpenMythanks );
        //---------------------------------------------------------------------------------------
        boolean bPlayOn3gLte = CC.DFTBis( "setted play-3g-lte", true );
        (( SwitchMaterial )findViewById( R.id.switchPlay3GLTE )).setChecked( bPlayOn3gLte );
        //---------------------------------------------------------------------------------------
        boolean bAutoNextPage = CC.DFTBis( "setted auto-next-page", true );
        (( SwitchMaterial )findViewById( R.id.switchAutoNextPage )).setChecked( bAutoNextPage );
        //---------------------------------------------------------------------------------------
        int iBgPlaySleepTimeSet = CC.DFTInt( "setted bg-play-sleep-time", 1 ) ;
        View vvv = new View( this );
        vvv.setTag( "" + iBgPlaySleepTimeSet );
        // Reuses the sleep-time handler, which also commits the value. A stored value of 4
        // additionally forces loop kind 0 and commits it, so the loop-kind read just below sees 0
        // in that case.
        actChange_BgPlaySleepTimeSet( vvv );
        //---------------------------------------------------------------------------------------
        int iLoopKindSet = CC.DFTInt( "setted bg-play-loop-kind", 0 );
        // Three-piece segment over repeat_set_btn_0 to 2.
        set_segment_repeat_set( iLoopKindSet );
        //---------------------------------------------------------------------------------------
        boolean bAutoCheckBRT = CC.DFTBis( "setted auto-check-brt", true );
        (( SwitchMaterial )findViewById( R.id.switchAutoCheckBRT )).setChecked( bAutoCheckBRT );
        //---------------------------------------------------------------------------------------
        int iCheckingOpenModeInThanks = CC.DFTInt( "was checking open mode", 0 ); // (0, 1, 2 )
        set_segment_checking_open_mode_in_thanks( iCheckingOpenModeInThanks );
        // The segment first shows the stored mode. This call then repeats that when logged in, or
        // replaces it with piece 2 and shows the blocking button when logged out.
        setting_CheckingOpenModeInThanks();
        //---------------------------------------------------------------------------------------
    }
    /**
     * What is shown depends on CC.isLogan. When it returns true, the stored mode 0 to 2 is drawn
     * and the blocking button is hidden. Otherwise piece 2 is drawn and a button covers the
     * control. The stored value is never changed here. This method is also rerun after login and
     * logout through delayed handlers.
     */
    void setting_CheckingOpenModeInThanks() {
        if( CC.isLogan() ) {
            int iCheckingOpenModeInThanks = CC.DFTInt( "was checking open mode", 0 ); // (0, 1, 2 )
            set_segment_checking_open_mode_in_thanks( iCheckingOpenModeInThanks ); // (0, 1, 2 )
            ( (Button) findViewById( R.id.disable_mythanks_open ) ) .setVisibility( View.GONE );
        } else {
            // Only the display is forced. "was checking open mode" keeps its stored value for the
            // next login.
            set_segment_checking_open_mode_in_thanks( 2 );
            ( (Button) findViewById( R.id.disable_mythanks_open ) ) .setVisibility( View.VISIBLE );
        }
    }
    /**
     * One shared listener serves all eighteen switches and dispatches by view id. It is attached
     * after initControlsWithSettedValues, so the setChecked calls made there do not fire it.
     */
    private void set_switchListener() {
        ((SwitchMaterial) findViewById( R.id.switchJesusRedWord )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchOnePhrase )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchShowStitle )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchTransBaptism )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchTransTheLORD )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchMynoteAutoInsert )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchShowBookmark )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchCleanPage )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchFixHeader )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchShowBookClipBtn )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchShowPlusNoteBtn )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchShowBookmarkBtn )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchShowOpenGPMTSBtn )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchPlay3GLTE )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchAutoNextPage )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchAutoCheckBRT )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchSaveFilter )).setOnCheckedChangeListener( setupSwitchChangeListener );
        ((SwitchMaterial) findViewById( R.id.switchFixedVersion )).setOnCheckedChangeListener( setupSwitchChangeListener );
    }
    /**
     * Each case writes one key and commits synchronously, then may refresh the preview and send a
     * "custom-event-setup" broadcast whose message names the change. The note auto-insert, 3G/LTE
     * play, auto-check, save-filter and fixed-version switches only store their value.
     */
    CompoundButton.OnCheckedChangeListener setupSwitchChangeListener = (buttonView, isChecked) -> {
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        // The editor and intent are built before the switch for every case, including the cases
        // that never use them.
        android.content.Intent intent = new android.content.Intent( "custom-event-setup" );
        switch( buttonView.getId() ) {
            case R.id.switchJesusRedWord:
                edtConfig_setting.putBoolean( "setted jesus-red-word", isChecked );
                edtConfig_setting.commit();
                // The preview is recolored at once, because the red-word flag is one of the three
                // arguments change_color_set_page sends to the page.
                change_color_set_page();
                intent.putExtra("message", "postNotificationChangeJesusRedWord");
                LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
                break;
            case R.id.switchOnePhrase:
                edtConfig_setting.putBoolean( "setted one-phrase", isChecked );
                edtConfig_setting.commit();
                // The sample passage is rebuilt, because load_ExPhrase reads this flag to choose
                // between one column and two columns.
                change_reopen_page();
                intent.putExtra("message", "postNotificationChangeOnePhrase");
                LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
                break;
            case R.id.switchShowStitle:
                edtConfig_setting.putBoolean( "setted show-stitle", isChecked );
                edtConfig_setting.commit();
                // load_ExPhrase reads this flag to decide how subtitles and their markers are
                // placed, so the passage is rebuilt.
                change_reopen_page();
                intent.putExtra("message", "postNotificationChangeShowStitle");
                LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
                break;
            case R.id.switchTransBaptism:
                edtConfig_setting.putBoolean( "setted trans-baptism", isChecked );
                edtConfig_setting.commit();
                // Rebuilds the sample passage through load_ExPhrase, like the one-phrase and
                // subtitle switches.
                change_reopen_page();
                intent.putExtra("message", "postNotificationChangeTransBaptism");
                LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
                break;
            case R.id.switchTransTheLORD:
                edtConfig_setting.putBoolean( "setted trans-theLORD", isChecked );
                edtConfig_setting.commit();
                change_reopen_page();
                intent.putExtra("message", "postNotificationChangeTransTheLORD");
                LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
                break;
            case R.id.switchMynoteAutoInsert:
                edtConfig_setting.putBoolean( "setted note-auto-insert", isChecked );
                edtConfig_setting.commit();
                break;
            case R.id.switchShowBookmark:
                // Stored inverted: turning the switch on writes false to "setted show-bookmark".
                // This matches the negation used when initControlsWithSettedValues set the switch.
                edtConfig_setting.putBoolean( "setted show-bookmark", !isChecked );
                edtConfig_setting.commit();
                intent.putExtra("message", "postNotificationChangeShowBookmark");
                LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
                break;
            case R.id.switchCleanPage:
                // The clean-page flag is stored through CC.set_isCleanPage and not through
                // edtConfig_setting, so nothing is committed on the editor in this case.
                CC.set_isCleanPage( isChecked, this );
                if( ! isChecked ) {
                    int iNoteSpread = CC.DFTInt( "setted all-note-open", 1 ); // (0,1,2,)
                    boolean bShowBookmark = CC.DFTBis( "setted show-bookmark", false );
                    // When clean page is turned off, one centered toast is shown. It is the
                    // combined message when note spread is 0 and the bookmark flag is false, or a
                    // single-reason message when only one of the two holds. Nothing is shown when
                    // neither holds.
                    if( iNoteSpread == 0 && !bShowBookmark)
                        CC.toastCenter( this, "본문만 보기는 해제되었습니다.\n-\n현재 '노트 모두 숨김' 설정 중입니다.\n-\n현재 '북마크 감추기' 설정 중입니다." );
                    else if( iNoteSpread == 0 )
                        CC.toastCenter( this, "본문만 보기는 해제되었습니다.\n-\n현재 '노트 모두 숨김' 설정 중입니다." );
                    else if( !bShowBookmark )
                        CC.toastCenter( this, "본문만 보기는 해제되었습니다.\n-\n현재 '북마크 감추기' 설정 중입니다." );
                }
                break;
            case R.id.switchFixHeader:
                edtConfig_setting.putBoolean( "setted fix-header", isChecked );
                edtConfig_setting.commit();
                intent.putExtra("message", "postNotificationChangeFixHeader");
                LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
                break;
            case R.id.switchShowBookClipBtn:
                edtConfig_setting.putBoolean( "setted show-bookclip-button", isChecked );
                edtConfig_setting.commit();
                intent.putExtra("message", "postNotificationChangeShowBookClipBtn");
                LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
                break;
            case R.id.switchShowPlusNoteBtn:
                edtConfig_setting.putBoolean( "setted show-plusnote-button", isChecked );
                edtConfig_setting.commit();
                intent.putExtra("message", "postNotificationChangeShowPlusNoteBtn");
                LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
                break;
            case R.id.switchShowBookmarkBtn:
                edtConfig_setting.putBoolean( "setted show-bookmark-button", isChecked );
                edtConfig_setting.commit();
                intent.putExtra("message", "postNotificationChangeShowBookmarkBtn");
                LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
                break;
            case R.id.switchShowOpenGPMTSBtn:
                edtConfig_setting.putBoolean( "setted show-open-mythanks-button", isChecked );
                edtConfig_setting.commit();
                intent.putExtra("message", "postNotificationChangeShowOpenGPMTSBtn");
                LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
                break;
            case R.id.switchPlay3GLTE:
                edtConfig_setting.putBoolean( "setted play-3g-lte", isChecked );
                edtConfig_setting.commit();
                break;
            case R.id.switchAutoNextPage:
                edtConfig_setting.putBoolean( "setted auto-next-page", isChecked );
                edtConfig_setting.commit();
                // Turning auto next page on restores the play time and repeat groups and,
                // depending on "setted bg-play-to", the auto-check switch. Turning it off dims the
                // play time, repeat and auto-check controls to 30% and shows the blocking button over
                // each.
                if( isChecked ) {
                    (( LinearLayout )findViewById( R.id.layout_playtime )).setAlpha( 1.0f );
                    (( Button )findViewById( R.id.disable_playtime_set_btn)).setVisibility( View.GONE );
                    (( LinearLayout )findViewById( R.id.layout_repeat )).setAlpha( 1.0f );
                    (( Button )findViewById( R.id.disable_repeat_set_btn)).setVisibility( View.GONE );
                    // This reads "setted bg-play-to", a key different from "setted
                    // bg-play-loop-kind". Values 0 or 1 re-enable the auto-check switch; for
                    // example, 2 leaves it at 30% with its blocking button visible.
                    int loopKindSet = CC.DFTInt( "setted bg-play-to", 1 );
                    ((SwitchMaterial)findViewById( R.id.switchAutoCheckBRT)).setAlpha( loopKindSet == 0 || loopKindSet == 1 ? 1.0f : 0.3f);
                    (( Button )findViewById( R.id.disable_switchAutoCheckBRT)).setVisibility( loopKindSet == 0 || loopKindSet == 1 ? View.GONE : View.VISIBLE );
                } else {
                    (( LinearLayout )findViewById( R.id.layout_playtime )).setAlpha( 0.3f );
                    (( Button )findViewById( R.id.disable_playtime_set_btn)).setVisibility( View.VISIBLE );

                    (( LinearLayout )findViewById( R.id.layout_repeat )).setAlpha( 0.3f );
                    (( Button )findViewById( R.id.disable_repeat_set_btn)).setVisibility( View.VISIBLE );

                    ((SwitchMaterial)findViewById( R.id.switchAutoCheckBRT)).setAlpha( 0.3f );
                    (( Button )findViewById( R.id.disable_switchAutoCheckBRT)).setVisibility( View.VISIBLE );
                }
                break;
            case R.id.switchAutoCheckBRT:
                edtConfig_setting.putBoolean( "setted auto-check-brt", isChecked );
                edtConfig_setting.commit();
                break;
            case R.id.switchSaveFilter:
                edtConfig_setting.putBoolean( "setted save-filter", isChecked );
                edtConfig_setting.commit();
                break;
            case R.id.switchFixedVersion:
                edtConfig_setting.putBoolean( "setted fixed-version", isChecked );
                edtConfig_setting.commit();
                break;
            default:
                break;
        }
    };
    /**
     * JavaScript is enabled because the preview applies every setting through javascript: URLs.
     * Text zoom is fixed at 100 percent so the system font scale does not change the previewed
     * font size.
     */
    private void createWKWebView() {
        ( _bodyVw = ( WebView ) findViewById( R.id._bodyVw) ).getSettings().setJavaScriptEnabled( true );
        _bodyVw.getSettings().setTextZoom( 100 );

        // Registered before the first load, so the template script can find
        // GPBIBLE_Setup_interface when it reports that it has loaded.
        _bodyVw.addJavascriptInterface( new JavascriptInterfaceGPBIBLE( this ), "GPBIBLE_Setup_interface" );
        // The custom client only logs page start and finish and refuses navigation, so the preview
        // stays on the template.
        _bodyVw.setWebViewClient( new WebViewCient_setup() );
        //---------------------------------------------------------------------------------------
        load_TemplatePage();
    }

    private class JavascriptInterfaceGPBIBLE {
        Context mContext;
        private JavascriptInterfaceGPBIBLE( Context c ) {
            mContext = c;
        }
        @android.webkit.JavascriptInterface
        public void AN_loaded_ThisPage() {
            Log.v( "setup AN_loaded_ThisPage", "call" );
            x__ModalSetup2019.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs after every template load, including the reloads triggered by the font
                    // handlers. Font size is sent first, then spacing, font family and colors.
                    x__ModalSetup2019.this.initSettedValues1();
                    x__ModalSetup2019.this.initSettedValues2();
                }
            });
        }
    }
    private class WebViewCient_setup extends WebViewClient {

        @Override
        public void onPageStarted( WebView view, String url, Bitmap favicon ) {
            Log.v( "", "start" );
            super.onPageStarted( view, url, favicon );
        }

        @Override
        public void onPageFinished( WebView view, String url ) {
            Log.v( "", "finish" );
            super.onPageFinished( view, url );
        }

        @Override
        public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request ) {
            // Returning true cancels the navigation, so links inside the template never leave the
            // preview page. The String overload covers API levels where only that variant is
            // called.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
            return true;
        }
    }

    /**
     * The template HTML is used as a format string whose %s receives appColorClass.getFontFace(),
     * so any literal percent sign in the template must be written as %%. The base URL lets
     * relative references in the page resolve to the app's drawable resources.
     */
    private void load_TemplatePage() {
        Log.v( "load_TemplatePage1", appColorClass.getFontFace() );
        _bodyVw.loadDataWithBaseURL("file:///android_res/drawable/", String.format( GpBibleMain.getTemplateHtml( this, "BibleTemplate_forSetup.html"), appColorClass.getFontFace() ), "text/html", "UTF-8", null );
        // Formats the template a second time only to write the full page to the log.
        Log.v( "load_TemplatePage2", String.format( GpBibleMain.getTemplateHtml( this, "BibleTemplate_forSetup.html"), appColorClass.getFontFace() ) );
    }
    /**
     * Font size is split from the other values so load_ExPhrase can reapply the second group
     * without resending the size.
     */
    private void initSettedValues1() {
        change_font_size();
    }
    private void initSettedValues2() {
        change_line_height();
        change_jeol_height();
        change_font_family();
        change_color_set_page();
    }
    private void change_font_size() {
        int iFontSize = CC.DFTInt( "setted font-size", 20 );
        // The stored size goes into the call as an integer; with the fallback 20 the URL is
        // javascript:set_font_size( 20 ).
        _bodyVw.loadUrl( String.format( "javascript:set_font_size( %d )", iFontSize ) );
    }
    private void change_line_height() {
        float fLineHeight = CC.config_setting.getFloat( "setted line-height", 1.5F );
        // Locale.US keeps a dot as the decimal separator. Under a comma locale, 1.5 would become
        // "1,50" and split into two JavaScript arguments.
        _bodyVw.loadUrl( String.format( Locale.US, "javascript:set_line_height( %1.2f )", fLineHeight ) );
    }
    private void change_jeol_height() {
        float fJeolHeight = CC.config_setting.getFloat( "setted jeol-height", 0.3F );
        // With the fallback 0.3 the call sends 0.30, using the same locale rule as the line
        // height.
        _bodyVw.loadUrl( String.format( Locale.US, "javascript:set_jeol_height( %1.2f )", fJeolHeight ) );
    }
    private void change_color_set_page() {
        boolean bJesusRedWord = CC.DFTBis( "setted jesus-red-word", true );
        Log.d( "dd", "" + appColorClass.isNightTheme() );
        // The color set is read from the static AppColorClass.iPresentColorSet, so it reflects
        // set_iPresentColorSet immediately. For example, red words on, color set 2 and day theme
        // send javascript:change_color_set_page( true, 2, false ).
        _bodyVw.loadUrl(String.format("javascript:change_color_set_page( %s, %d, %s )", bJesusRedWord ? "true" : "false", AppColorClass.iPresentColorSet, appColorClass.isNightTheme() == false ? "false" : "true"));
    }
    /**
     * Recolors the native views first, then sends the new colors to the preview page.
     */
    private void change_color_theme() {
        initColor();
        change_color_set_page();
    }
    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be added for setStatusBarColor to take effect. The
     * header and footer share target -3. change_back_color then sets the preview background and
     * broadcasts, and the overlay view gets the alpha color from AppColorClass.
     */
    private void initColor() {
        Window window;
        ( window = getWindow() ).addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
        window.setStatusBarColor( appColorClass.getColorOfTarget( -32 ) );

        (( RelativeLayout)findViewById( R.id._headVw) ).setBackgroundColor( appColorClass.getColorOfTarget( -3 ) );
        (( RelativeLayout)findViewById( R.id._footVw) ).setBackgroundColor( appColorClass.getColorOfTarget( -3 ) );
        Log.d( "initColor", "" + appColorClass.getColorOfTarget( -3 ) );
        //---------------------------------------------------------------------------------------
        change_back_color();
        //---------------------------------------------------------------------------------------
        ( ( TextView ) findViewById( R.id.black_alpha_background ) ).setBackgroundColor( appColorClass.getAlphaOfBackground() );
    }

    /**
     * Called by the one-phrase, subtitle and two translation switches, which change the passage
     * content rather than only its style.
     */
    private void change_reopen_page() {
        load_ExPhrase();
    }
    /**
     * Builds five style values for each column: family, weight, alternate family, letter spacing
     * and text alignment. "rv" feeds the first column and "nt" the second. When CC.is_korean
     * returns true for a column's code, the font-family and font-weight settings apply; otherwise
     * the font-english setting applies.
     */
    private void change_font_family() {
        String sFamilyRV = "";
        String sWeightRV = "";
        String sFontFamilyAlternateRV = "";
        String sLetterSpacingRV = "";
        String sTextAlignRV = "";
        String sFamilyNT = "";
        String sWeightNT = "";
        String sFontFamilyAlternateNT = "";
        String sLetterSpacingNT = "";
        String sTextAlignNT = "";
        if( CC.is_korean( "rv" ) ){
            int iFontFamily = CC.DFTInt( "setted font-family", 0 );
            int iFontWeight = CC.DFTInt( "setted font-weight", 1 );
            Log.d( "change_font_family()", iFontFamily + "::" + iFontWeight );
            switch (iFontFamily) {
                case 0 :
                    sFamilyRV = "NotoSerif";
                    sFontFamilyAlternateRV = "NotoSans";
                    // Weight mapping: 0 gives 300, 1 gives 400, and any other value gives 500. For
                    // example, family 0 with weight 2 yields NotoSerif, 500, alternate NotoSans,
                    // -.025em and justify.
                    sWeightRV = ( ( iFontWeight == 0 ) ? "300" : ( ( iFontWeight == 1 ) ? "400" : "500" ) );
                    sLetterSpacingRV = "-.025em";
                    sTextAlignRV = "justify";
                    break;
                case 1 :
                    // The chained assignment puts the same name into both the family and the
                    // alternate family.
                    sFamilyRV = ( sFontFamilyAlternateRV = "NotoSerif" );
                    sWeightRV = ( ( iFontWeight == 0 ) ? "300" : ( ( iFontWeight == 1 ) ? "400" : "500" ) );
                    sLetterSpacingRV = "-.025em";
                    sTextAlignRV = "justify";
                    break;
                case 2 :
                    sFamilyRV = ( sFontFamilyAlternateRV = "NotoSans" );
                    sWeightRV = ( ( iFontWeight == 0 ) ? "300" : ( ( iFontWeight == 1 ) ? "400" : "500" ) );
                    sLetterSpacingRV = "-.025em";
                    sTextAlignRV = "justify";
                    break;
                case 3 :
                default :
                    // Case 3 and any value outside 0 to 3 share this branch, so an unknown stored
                    // family falls back to -apple-system with zero letter spacing.
                    sFamilyRV = ( sFontFamilyAlternateRV = "-apple-system" );
                    sWeightRV = ( ( iFontWeight == 0 ) ? "300" : ( ( iFontWeight == 1 ) ? "400" : "500" ) );
                    sLetterSpacingRV = "0";
                    sTextAlignRV = "justify";
                    break;
            }
        } else {
            // In this branch the font-weight setting is ignored. Every English choice uses weight
            // normal, zero letter spacing and left alignment.
            int iEngFont = CC.DFTInt( "setted font-english", 3 );
            switch (iEngFont) {
                case 0 :
                    sFamilyRV = ( sFontFamilyAlternateRV = "Georgia" );
                    sWeightRV = "normal";
                    sLetterSpacingRV = "0";
                    sTextAlignRV = "left";
                    break;
                case 1 :
                    sFamilyRV = ( sFontFamilyAlternateRV = "GurmukhiMN" );
                    sWeightRV = "normal";
                    sLetterSpacingRV = "0";
                    sTextAlignRV = "left";
                    break;
                case 2 :
                    sFamilyRV = ( sFontFamilyAlternateRV = "HelveticaNeue" );
                    sWeightRV = "normal";
                    sLetterSpacingRV = "0";
                    sTextAlignRV = "left";
                    break;
                case 3 :
                default :
                    sFamilyRV = ( sFontFamilyAlternateRV = "-apple-system" );
                    sWeightRV = "normal";
                    sLetterSpacingRV = "0";
                    sTextAlignRV = "left";
                    break;
            }
        }

        // The same rules are applied separately to the second column, so each column can use a
        // different font set depending on CC.is_korean.
        if( CC.is_korean( "nt" ) ) {
            int iFontFamily = CC.DFTInt( "setted font-family", 0 );
            int iFontWeight = CC.DFTInt( "setted font-weight", 1 );
            switch (iFontFamily) {
                case 0 :
                    sFamilyNT = "NotoSerif";
                    sFontFamilyAlternateNT = "NotoSans";
                    sWeightNT = ( ( iFontWeight == 0 ) ? "300" : ( ( iFontWeight == 1 ) ? "400" : "500" ) );
                    sLetterSpacingNT = "-.025em";
                    sTextAlignNT = "justify";
                    break;
                case 1 :
                    sFamilyNT = ( sFontFamilyAlternateNT = "NotoSerif" );
                    sWeightNT = ( ( iFontWeight == 0 ) ? "300" : ( ( iFontWeight == 1 ) ? "400" : "500" ) );
                    sLetterSpacingNT = "-.025em";
                    sTextAlignNT = "justify";
                    break;
                case 2 :
                    sFamilyNT = ( sFontFamilyAlternateNT = "NotoSans" );
                    sWeightNT = ( ( iFontWeight == 0 ) ? "300" : ( ( iFontWeight == 1 ) ? "400" : "500" ) );
                    sLetterSpacingNT = "-.025em";
                    sTextAlignNT = "justify";
                    break;
                case 3 :
                default :
                    sFamilyNT = ( sFontFamilyAlternateNT = "-apple-system" );
                    sWeightNT = ( ( iFontWeight == 0 ) ? "300" : ( ( iFontWeight == 1 ) ? "400" : "500" ) );
                    sLetterSpacingNT = "0";
                    sTextAlignNT = "justify";
                    break;
            }
        } else {
            int iEngFont = CC.DFTInt( "setted font-english", 3 );
            switch (iEngFont) {
                case 0 :
                    sFamilyNT = ( sFontFamilyAlternateNT = "Georgia" );
                    sWeightNT = "normal";
                    sLetterSpacingNT = "0";
                    sTextAlignNT = "left";
                    break;
                case 1 :
                    sFamilyNT = ( sFontFamilyAlternateNT = "GurmukhiMN" );
                    sWeightNT = "normal";
                    sLetterSpacingNT = "0";
                    sTextAlignNT = "left";
                    break;
                case 2 :
                    sFamilyNT = ( sFontFamilyAlternateNT = "HelveticaNeue" );
                    sWeightNT = "normal";
                    sLetterSpacingNT = "0";
                    sTextAlignNT = "left";
                    break;
                case 3 :
                default :
                    sFamilyNT = ( sFontFamilyAlternateNT = "-apple-system" );
                    sWeightNT = "normal";
                    sLetterSpacingNT = "0";
                    sTextAlignNT = "left";
                    break;
            }
        }
        // The ten values go in a fixed order, five for the first column and then five for the
        // second, and each is wrapped in single quotes inside the call to set_font_family.
        _bodyVw.loadUrl( String.format( "javascript:set_font_family( '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s' )", sFamilyRV, sWeightRV, sFontFamilyAlternateRV, sLetterSpacingRV, sTextAlignRV, sFamilyNT, sWeightNT, sFontFamilyAlternateNT, sLetterSpacingNT, sTextAlignNT ) );
    }
    /**
     * Builds the HTML for a fixed sample passage and replaces the preview content with it. For
     * each verse, a ◎ marker at the start of the content shows where the subtitle belongs. That
     * marker is either moved into a title row, replaced inline by the subtitle, or removed,
     * depending on the subtitle and one-phrase settings.
     */
    private void load_ExPhrase() {
        String strDivClass = "";
        String strHtml = "";

        boolean bOnePhrase = CC.DFTBis( "setted one-phrase", false );
        boolean bShowStitle = CC.DFTBis( "setted show-stitle", false );
        ArrayList< HashMap< String, String >> arrayPhrase = new ArrayList<HashMap<String, String>>();
        // The fixed arguments request the same sample passage for "rv" and "nt" every time. The
        // ArrayList created above is immediately replaced by this result.
        arrayPhrase = CC.getArrayPhrase( "rv", "nt", 40, 16, 1, 12 );
        int iPhrase = arrayPhrase.size();
        for( int i = 0; i < iPhrase; i++ ) {
            HashMap< String, String > mPhrase = arrayPhrase.get( i );

            // Integer.parseInt throws if "unit_jeol" is missing or not numeric. The number is
            // reused for element ids and the click callback.
            int iUnitJeol = Integer.parseInt( mPhrase.get( "unit_jeol" ) );
            String sUnitJeol = String.format("%d", iUnitJeol );
            String strStitleF = mPhrase.get( "stitle_f" );
            String strContentF = mPhrase.get( "phrase_f" );
            String strStitleS = mPhrase.get( "stitle_s" );
            String strContentS = mPhrase.get( "phrase_s" );

            if( bShowStitle ) {
                if( bOnePhrase ) {
                    // One-column case. A non-empty subtitle either gets its own title row when the
                    // content starts with the marker, or replaces the marker inline followed by a
                    // spacer span. String.replace swaps every marker, not only the first.
                    if( strStitleF.equals( "" ) == false ) {
                        if( strContentF.startsWith( "◎" ) ) {
                            strHtml += String.format( "\n<ul class='ul_title'><li class='li_title_first'>%s</li></ul>", strStitleF );
                            strContentF = strContentF.replace( "◎", "" );
                        } else {
                            strContentF = strContentF.replace( "◎", String.format( "%s<span class='spc'> </span>", strStitleF ) );
                    }}
                } else {
                    // The title row is built when at least one side has a subtitle. Its cells
                    // follow which side's content starts with the marker.
                    if( strStitleF.equals( "" ) == false || strStitleS.equals( "" ) == false ) {
                        // In compare mode the title row has two cells. A side whose text does not
                        // start with the marker gets &nbsp; in its cell, and its subtitle is
                        // placed inline instead.
                        if( strContentF.startsWith( "◎" ) && strContentS.startsWith( "◎" ) ) {
                            strHtml += String.format( "\n<ul class='ul_title'><li class='li_title_first'>%s</li><li class='li_title_space'></li><li class='li_title_second'>%s</li></ul>", strStitleF, strStitleS );
                            strContentF = strContentF.replace( "◎", "" );
                            strContentS = strContentS.replace( "◎", "" );
                        } else if( strContentF.startsWith( "◎" ) && strContentS.startsWith( "◎" ) == false ) {
                            // Example: the left side starts with the marker and the right does
                            // not. The row shows the left subtitle and an &nbsp; cell, the left
                            // marker is removed, and the right marker becomes the right subtitle
                            // inline.
                            strHtml += String.format( "\n<ul class='ul_title'><li class='li_title_first'>%s</li><li class='li_title_space'></li><li class='li_title_second'>&nbsp;</li></ul>", strStitleF );
                            strContentF = strContentF.replace( "◎", "" );
                            strContentS = strContentS.replace( "◎", String.format( "%s<span class='spc'> </span>", strStitleS ) );
                        } else if( strContentF.startsWith( "◎" ) == false && strContentS.startsWith( "◎" ) ) {
                            strHtml += String.format( "\n<ul class='ul_title'><li class='li_title_first'>&nbsp;</li><li class='li_title_space'></li><li class='li_title_second'>%s</li></ul>", strStitleS );
                            strContentF = strContentF.replace( "◎", String.format( "%s<span class='spc'> </span>", strStitleF ) );
                            strContentS = strContentS.replace( "◎", "" );
                        } else {
                            strContentF = strContentF.replace( "◎", String.format( "%s<span class='spc'> </span>", strStitleF ) );
                            strContentS = strContentS.replace( "◎", String.format( "%s<span class='spc'> </span>", strStitleS ) );
                }}}}
            else {
                // With subtitles hidden, every marker is removed from both sides.
                strContentF = strContentF.replace( "◎", "" );
                strContentS = strContentS.replace( "◎", "" );
            }
            // Content left empty after marker handling is replaced by a small placeholder. The
            // second side is filled only in two-column mode.
            if( strContentF.equals( "" ) ) strContentF = "<small>(없음)</small>";
            if( bOnePhrase == false && strContentS.isEmpty() ) strContentS = "<small>(없음)</small>";

            if( bOnePhrase ) {
                // Each verse becomes a ul with id ul plus its number that calls
                // act_click_jeol(this, number). For example, verse 3 gives ul3 with boxes fb3 and,
                // in two-column mode, sb3.
                strHtml += String.format("\n<ul id='ul%d' onclick='act_click_jeol(this,%d);' class='ul_line'>", iUnitJeol, iUnitJeol );
                strHtml += String.format("<li class='li_first'><div class='f_idx'>%d</div><div id='fb%d' class='f_box'>%s</div></li>", iUnitJeol, iUnitJeol, strContentF );
                strHtml += "</ul>";
            } else {
                strHtml += String.format("\n<ul id='ul%d' onclick='act_click_jeol(this,%d);' class='ul_line'>", iUnitJeol, iUnitJeol );
                strHtml += String.format("<li class='li_first'><div class='f_idx'>%d</div><div id='fb%d' class='f_box'>%s</div></li>", iUnitJeol, iUnitJeol, strContentF );
                strHtml += "<li class='li_space'></li>";
                strHtml += String.format("<li class='li_second'><div class='s_idx'>%d</div><div id='sb%d' class='s_box'>%s</div></li>", iUnitJeol, iUnitJeol, strContentS );
                strHtml += "</ul>";
            }
        }
        // The class name tells the page whether to lay the verses out as one continuous column or
        // as a two-column comparison.
        String strClass = bOnePhrase ? "dv_continue" : "dv_compare";

        // The page decodes the HTML with atob and then decodeURIComponent(escape(...)), the usual
        // idiom for turning base64 of UTF-8 bytes into text. CC.getJsSafeStr must therefore
        // produce such a string, while the class name is inserted in single quotes as is.
        _bodyVw.loadUrl( String.format( "javascript:set_load_this_page( '%s', decodeURIComponent(escape(atob('%s'))) )", strClass, CC.getJsSafeStr(strHtml) ) );
        // After the content is replaced, line height, verse spacing, fonts and colors are sent
        // again. Font size is not resent.
        initSettedValues2();
    }
    /**
     * The tag is the segment position 0 to 3, which AppColorClass maps to a color set. This
     * updates the present color set, dims the background-color row under night theme, recolors the
     * screen and preview, and broadcasts postNotificationChangeColorTheme.
     */
    public void actClick_segment_color_theme(View v) {
        int iTag = Integer.valueOf( ( String ) v.getTag() );
        set_segment_color_theme( iTag );

        int iiColorSet = appColorClass.get_iColorSet_forIndex( iTag );
        Log.i( "actClick_segment_color_theme", "" + iiColorSet );
        Log.d( "actClick_segment_color_theme", "" + AppColorClass.iPresentColorSet );
        appColorClass.set_iPresentColorSet( iiColorSet );
        Log.v( "actClick_segment_color_theme", "" + AppColorClass.iPresentColorSet );

        disabledSegctrlBackColor( appColorClass.isNightTheme() );
        change_color_theme();

        android.content.Intent intent = new android.content.Intent( "custom-event-setup" );
        intent.putExtra( "message", "postNotificationChangeColorTheme" );
        LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );

    }
    /**
     * Segment drawing pattern shared by the set_segment_* methods: for each piece, look up the
     * button id and background drawable by name with getIdentifier. The selected piece gets the on
     * drawable and white text, the others the off drawable and #4C4C4C text. getIdentifier returns
     * 0 for unknown names, so every button id from 0 to 3 must exist in the layout.
     */
    private void set_segment_color_theme( int iIndex ) {
        for( int i = 0; i <= 3; i++ ) {
            int iResBtnId = getResources().getIdentifier( String.format("color_theme_btn_%d", i ), "id", getPackageName() );
            int iResBg = getResources().getIdentifier( String.format("segmented_setup_4pieces_round_%d_%s", i, (i == iIndex) ? "on" : "off" ), "drawable", getPackageName() );
            (( TextView)findViewById( iResBtnId)).setBackgroundResource(  iResBg );
            (( TextView)findViewById( iResBtnId)).setTextColor( i == iIndex ? Color.WHITE : Color.parseColor("#4C4C4C") );;
        }
    }
    /**
     * Stores the family, reloads the whole template so the font face is substituted again and
     * AN_loaded_ThisPage reapplies every value, then broadcasts postNotificationChangeFontFamily.
     */
    public void actClick_segment_kor_font(View v) {
        int iTag = Integer.valueOf( ( String ) v.getTag() );
        set_segment_kor_font( iTag );
        //---------------------------------------------------------------------------------------
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        edtConfig_setting.putInt( "setted font-family", iTag );
        edtConfig_setting.commit();
        //---------------------------------------------------------------------------------------
        load_TemplatePage();
        //---------------------------------------------------------------------------------------
        android.content.Intent intent = new android.content.Intent( "custom-event-setup" );
        intent.putExtra( "message", "postNotificationChangeFontFamily" );
        LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
    }
    /**
     * Four pieces over kor_font_btn_0 to kor_font_btn_3.
     */
    private void set_segment_kor_font( int iIndex ) {
        for( int i = 0; i <= 3; i++ ) {
            int iResBtnId = getResources().getIdentifier( String.format("kor_font_btn_%d", i ), "id", getPackageName() );
            int iResBg = getResources().getIdentifier( String.format("segmented_setup_4pieces_round_%d_%s", i, i == iIndex ? "on" : "off" ), "drawable", getPackageName() );
            (( TextView)findViewById( iResBtnId)).setBackgroundResource( iResBg );
            (( TextView)findViewById( iResBtnId)).setTextColor( i == iIndex ? Color.WHITE : Color.parseColor("#4C4C4C") );;
        }
    }
    /**
     * Weight follows the same store, reload and broadcast path as family and reuses the
     * postNotificationChangeFontFamily message.
     */
    public void actClick_segment_kor_weight(View v) {
        int iTag = Integer.valueOf( ( String ) v.getTag() );
        set_segment_kor_weight( iTag );
        //---------------------------------------------------------------------------------------
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        edtConfig_setting.putInt( "setted font-weight", iTag );
        edtConfig_setting.commit();
        //---------------------------------------------------------------------------------------
        load_TemplatePage();
        //---------------------------------------------------------------------------------------
        android.content.Intent intent = new android.content.Intent( "custom-event-setup" );
        intent.putExtra( "message", "postNotificationChangeFontFamily" );
        LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
    }
    /**
     * Three-piece control that uses the segmented_mynote_round drawables instead of the four-piece
     * set.
     */
    private void set_segment_kor_weight( int iIndex ) {
        for( int i = 0; i <= 2; i++ ) {
            int iResBtnId = getResources().getIdentifier( String.format("kor_weight_btn_%d", i ), "id", getPackageName() );
            int iResBg = getResources().getIdentifier( String.format("segmented_mynote_round_%d_%s", i, i == iIndex ? "on" : "off" ), "drawable", getPackageName() );
            (( TextView)findViewById( iResBtnId)).setBackgroundResource( iResBg );
            (( TextView)findViewById( iResBtnId)).setTextColor( i == iIndex ? Color.WHITE : Color.parseColor("#4C4C4C") );;
        }
    }
    /**
     * English font changes reload the template as well, because either column may be using the
     * English font rules.
     */
    public void actClick_segment_eng_font(View v) {
        int iTag = Integer.valueOf( ( String ) v.getTag() );
        set_segment_eng_font( iTag );
        //---------------------------------------------------------------------------------------
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        edtConfig_setting.putInt( "setted font-english", iTag );
        edtConfig_setting.commit();
        //---------------------------------------------------------------------------------------
        load_TemplatePage();
        //---------------------------------------------------------------------------------------
        android.content.Intent intent = new android.content.Intent( "custom-event-setup" );
        intent.putExtra( "message", "postNotificationChangeFontFamily" );
        LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
    }
    private void set_segment_eng_font( int iIndex ) {
        for( int i = 0; i <= 3; i++ ) {
            int iResBtnId = getResources().getIdentifier( String.format("eng_font_btn_%d", i ), "id", getPackageName() );
            int iResBg = getResources().getIdentifier( String.format("segmented_setup_4pieces_round_%d_%s", i, i == iIndex ? "on" : "off" ), "drawable", getPackageName() );
            (( TextView)findViewById( iResBtnId)).setBackgroundResource( iResBg );
            (( TextView)findViewById( iResBtnId)).setTextColor( i == iIndex ? Color.WHITE : Color.parseColor("#4C4C4C") );;
        }
    }
    /**
     * Commits the auto-lock choice and broadcasts postNotificationChangeNotAutoLock. The preview
     * is not touched.
     */
    public void actClick_segment_auto_lock(View v) {
        int iTag = Integer.valueOf( ( String ) v.getTag() );
        set_segment_auto_lock( iTag );
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        edtConfig_setting.putInt( "setted not-auto-lock", iTag );
        edtConfig_setting.commit();
        android.content.Intent intent = new android.content.Intent( "custom-event-setup" );
        intent.putExtra( "message", "postNotificationChangeNotAutoLock" );
        LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
    }
    private void set_segment_auto_lock( int iIndex ) {
        for( int i = 0; i <= 3; i++ ) {
            int iResBtnId = getResources().getIdentifier( String.format("auto_lock_btn_%d", i ), "id", getPackageName() );
            int iResBg = getResources().getIdentifier( String.format("segmented_setup_4pieces_round_%d_%s", i, i == iIndex ? "on" : "off" ), "drawable", getPackageName() );
            (( TextView)findViewById( iResBtnId)).setBackgroundResource( iResBg );
            (( TextView)findViewById( iResBtnId)).setTextColor( i == iIndex ? Color.WHITE : Color.parseColor("#4C4C4C") );;
        }
    }
    /**
     * Only stored; no broadcast is sent and the preview is unchanged.
     */
    public void actClick_segment_jeol_type(View v) {
        int iTag = Integer.valueOf( ( String ) v.getTag() );
        set_segment_jeol_type( iTag );
        //---------------------------------------------------------------------------------------
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        edtConfig_setting.putInt( "setted copy-paste-type", iTag );
        edtConfig_setting.commit();
        //---------------------------------------------------------------------------------------
    }
    private void set_segment_jeol_type( int iIndex ) {
        for( int i = 0; i <= 3; i++ ) {
            int iResBtnId = getResources().getIdentifier( String.format("jeol_type_btn_%d", i ), "id", getPackageName() );
            int iResBg = getResources().getIdentifier( String.format("segmented_setup_4pieces_round_%d_%s", i, i == iIndex ? "on" : "off" ), "drawable", getPackageName() );
            (( TextView)findViewById( iResBtnId)).setBackgroundResource( iResBg );
            (( TextView)findViewById( iResBtnId)).setTextColor( i == iIndex ? Color.WHITE : Color.parseColor("#4C4C4C") );;
        }
    }
    /**
     * Only stored, like the copy-paste type.
     */
    public void actClick_segment_jeol_position(View v) {
        int iTag = Integer.valueOf( ( String ) v.getTag() );
        set_segment_jeol_position( iTag );
        //---------------------------------------------------------------------------------------
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        edtConfig_setting.putInt( "setted copy-code-locate", iTag );
        edtConfig_setting.commit();
        //---------------------------------------------------------------------------------------
    }
    private void set_segment_jeol_position( int iIndex ) {
        for( int i = 0; i <= 3; i++ ) {
            int iResBtnId = getResources().getIdentifier( String.format("jeol_position_btn_%d", i ), "id", getPackageName() );
            int iResBg = getResources().getIdentifier( String.format("segmented_setup_4pieces_round_%d_%s", i, i == iIndex ? "on" : "off" ), "drawable", getPackageName() );
            (( TextView)findViewById( iResBtnId)).setBackgroundResource( iResBg );
            (( TextView)findViewById( iResBtnId)).setTextColor( i == iIndex ? Color.WHITE : Color.parseColor("#4C4C4C") );;
        }
    }
    /**
     * Only stored, like the copy-paste type.
     */
    public void actClick_segment_history_delete(View v) {
        int iTag = Integer.valueOf( ( String ) v.getTag() );
        set_segment_history_delete( iTag );
        //---------------------------------------------------------------------------------------
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        edtConfig_setting.putInt( "setted history-auto-delete", iTag );
        edtConfig_setting.commit();
        //---------------------------------------------------------------------------------------
    }
    private void set_segment_history_delete( int iIndex ) {
        for( int i = 0; i <= 3; i++ ) {
            int iResBtnId = getResources().getIdentifier( String.format("history_delete_btn_%d", i ), "id", getPackageName() );
            int iResBg = getResources().getIdentifier( String.format("segmented_setup_4pieces_round_%d_%s", i, i == iIndex ? "on" : "off" ), "drawable", getPackageName() );
            (( TextView)findViewById( iResBtnId)).setBackgroundResource( iResBg );
            (( TextView)findViewById( iResBtnId)).setTextColor( i == iIndex ? Color.WHITE : Color.parseColor("#4C4C4C") );;
        }
    }
    /**
     * Stores loop kind 0 to 2. The auto-check switch is at full opacity and unblocked only for 0;
     * otherwise it is dimmed with its blocking button shown. The sleep-time handler calls this
     * with tag "0".
     */
    public void actChange_BgPlayLoopKindSet(View v) {
        int iTag = Integer.valueOf( ( String ) v.getTag() );
        set_segment_repeat_set( iTag );
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        edtConfig_setting.putInt( "setted bg-play-loop-kind", iTag );
        edtConfig_setting.commit();
        ((SwitchMaterial)findViewById( R.id.switchAutoCheckBRT)).setAlpha( iTag == 0 ? 1.0f : 0.3f);
        (( Button )findViewById( R.id.disable_switchAutoCheckBRT)).setVisibility( iTag == 0 ? View.GONE : View.VISIBLE );
    }
    /**
     * Three-piece control over repeat_set_btn_0 to 2 using the mynote drawables.
     */
    private void set_segment_repeat_set( int iIndex ) {
        for( int i = 0; i <= 2; i++ ) {
            int iResBtnId = getResources().getIdentifier( String.format( "repeat_set_btn_%d", i ), "id", getPackageName() );
            int iResBg = getResources().getIdentifier( String.format( "segmented_mynote_round_%d_%s", i, (i == iIndex) ? "on" : "off" ), "drawable", getPackageName() );
            (( TextView)findViewById( iResBtnId)).setBackgroundResource(  iResBg );
            (( TextView)findViewById( iResBtnId)).setTextColor( i == iIndex ? Color.WHITE : Color.parseColor("#4C4C4C") );
        }
    }
    /**
     * Three-piece control over mythanks_open_btn_0 to 2.
     */
    private void set_segment_checking_open_mode_in_thanks( int iIndex ) {
        for( int i = 0; i <= 2; i++ ) {
            int iResBtnId = getResources().getIdentifier( String.format( "mythanks_open_btn_%d", i ), "id", getPackageName() );
            int iResBg = getResources().getIdentifier( String.format( "segmented_mynote_round_%d_%s", i, ( i == iIndex ) ? "on" : "off" ), "drawable", getPackageName() );
            (( TextView)findViewById( iResBtnId)).setBackgroundResource(  iResBg );
            (( TextView)findViewById( iResBtnId)).setTextColor( i == iIndex ? Color.WHITE : Color.parseColor("#4C4C4C") );
        }
    }
    /**
     * Stores the mode without checking login. When logged out, setting_CheckingOpenModeInThanks
     * keeps the control covered by its blocking button.
     */
    public void actChange_checking_open_mode_in_thanks( View v ) {
        int iTag = Integer.valueOf( ( String ) v.getTag() );
        set_segment_checking_open_mode_in_thanks( iTag );
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        edtConfig_setting.putInt( "was checking open mode", iTag );
        edtConfig_setting.commit();
    }
    /**
     * Handles sleep-time values 0 to 4. Value 4 shows the repeat blocking button, forces loop kind
     * 0 with a commit, and re-enables auto-check. Any other value hides the repeat blocking
     * button. initControlsWithSettedValues also calls this with the stored value.
     */
    public void actChange_BgPlaySleepTimeSet(View v) {
        int iTag = Integer.valueOf( ( String ) v.getTag() );
        set_segment_sleeptime_set( iTag );
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        edtConfig_setting.putInt( "setted bg-play-sleep-time", iTag );
        edtConfig_setting.commit();
        if( iTag == 4 ) {
            (( Button )findViewById( R.id.disable_repeat_set_btn )).setVisibility( View.VISIBLE );
            // A bare view tagged "0" reuses the loop-kind handler, which redraws, commits 0 and
            // unblocks auto-check.
            View vv = new View( this ); vv.setTag( "0" );
            actChange_BgPlayLoopKindSet( vv );
            ((SwitchMaterial)findViewById( R.id.switchAutoCheckBRT)).setAlpha( 1.0f );
            (( Button )findViewById( R.id.disable_switchAutoCheckBRT)).setVisibility( View.GONE );
        } else {
            (( Button )findViewById( R.id.disable_repeat_set_btn )).setVisibility( View.GONE );
        }
    }
    /**
     * Five buttons are drawn with four-piece drawables. Pieces 0 to 2 use their own shapes, 3
     * reuses the middle shape 2, and 4 uses end shape 3. For example, selecting 3 gives button 3
     * the drawable segmented_setup_4pieces_round_2_on.
     */
    private void set_segment_sleeptime_set( int iIndex ) {
        for( int i = 0; i <= 4; i++ ) {
            int iResBtnId = getResources().getIdentifier( String.format("playtime_set_btn_%d", i ), "id", getPackageName() );
            int iResBg = 0;
            switch( i ) {
                case 0:case 1:case 2:
                    iResBg = getResources().getIdentifier( String.format("segmented_setup_4pieces_round_%d_%s", i, i == iIndex ? "on" : "off" ), "drawable", getPackageName() );
                    break;
                case 3:
                    iResBg = getResources().getIdentifier( String.format("segmented_setup_4pieces_round_%d_%s", 2, i == iIndex ? "on" : "off" ), "drawable", getPackageName() );
                    break;
                case 4:
                    iResBg = getResources().getIdentifier( String.format("segmented_setup_4pieces_round_%d_%s", 3, i == iIndex ? "on" : "off" ), "drawable", getPackageName() );
                    break;
            }
            (( TextView)findViewById( iResBtnId)).setBackgroundResource(  iResBg );
            (( TextView)findViewById( iResBtnId)).setTextColor( i == iIndex ? Color.WHITE : Color.parseColor("#4C4C4C") );
        }
    }
    /**
     * Commits the choice and broadcasts postNotificationChangeShowRecomContents.
     */
    public void actClick_segment_recom_contents(View v) {
        int iTag = Integer.valueOf( ( String ) v.getTag() );
        set_segment_recom_contents( iTag );
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        edtConfig_setting.putInt( "setted show-recom-contents", iTag );
        edtConfig_setting.commit();
        android.content.Intent intent = new android.content.Intent( "custom-event-setup" );
        intent.putExtra( "message", "postNotificationChangeShowRecomContents" );
        LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
    }
    private void set_segment_recom_contents( int iIndex ) {
        for( int i = 0; i <= 2; i++ ) {
            int iResBtnId = getResources().getIdentifier( String.format("recom_contents_btn_%d", i ), "id", getPackageName() );
            int iResBg = getResources().getIdentifier( String.format("segmented_mynote_round_%d_%s", i, i == iIndex ? "on" : "off" ), "drawable", getPackageName() );
            (( TextView)findViewById( iResBtnId)).setBackgroundResource(  iResBg );
            (( TextView)findViewById( iResBtnId)).setTextColor( i == iIndex ? Color.WHITE : Color.parseColor("#4C4C4C") );
        }
    }
    /**
     * Only stored, without a broadcast.
     */
    public void actClick_segment_show_phrase(View v) {
        int iTag = Integer.valueOf( ( String ) v.getTag() );
        set_segment_show_phrase( iTag );
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        edtConfig_setting.putInt( "setted show-phrase-in-editor", iTag );
        edtConfig_setting.commit();
    }
    private void set_segment_show_phrase( int iIndex ) {
        for( int i = 0; i <= 2; i++ ) {
            int iResBtnId = getResources().getIdentifier( String.format("show_phrase_btn_%d", i ), "id", getPackageName() );
            int iResBg = getResources().getIdentifier( String.format("segmented_mynote_round_%d_%s", i, ( i == iIndex ? "on" : "off" ) ), "drawable", getPackageName() );
            (( TextView)findViewById( iResBtnId)).setBackgroundResource(  iResBg );
            (( TextView)findViewById( iResBtnId)).setTextColor( i == iIndex ? Color.WHITE : Color.parseColor("#4C4C4C") );
        }
    }
    /**
     * Commits and broadcasts postNotificationChangeAllNoteOpen. A stored 0 is also what the
     * clean-page switch checks before showing its toast.
     */
    public void actClick_segment_note_spread(View v) {
        int iTag = Integer.valueOf( ( String ) v.getTag() );
        set_segment_note_spread( iTag );
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        edtConfig_setting.putInt( "setted all-note-open", iTag );
        edtConfig_setting.commit();
        android.content.Intent intent = new android.content.Intent( "custom-event-setup" );
        intent.putExtra( "message", "postNotificationChangeAllNoteOpen" );
        LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
    }
    private void set_segment_note_spread( int iIndex ) {
        for( int i = 0; i <= 2; i++ ) {
            int iResBtnId = getResources().getIdentifier( String.format("note_spread_btn_%d", i ), "id", getPackageName() );
            int iResBg = getResources().getIdentifier( String.format("segmented_mynote_round_%d_%s", i, i == iIndex ? "on" : "off" ), "drawable", getPackageName() );
            (( TextView)findViewById( iResBtnId)).setBackgroundResource(  iResBg );
            (( TextView)findViewById( iResBtnId)).setTextColor( i == iIndex ? Color.WHITE : Color.parseColor("#4C4C4C") );
        }
    }
    //---- section ( 배경색 ) ----------------------------------------------------------------------------
    public void setBackColor( View v ) {
        // The tag must be a numeric string, normally 0 to 5, or Integer.parseInt throws. The
        // method redraws the six buttons, commits the value, then applies it and broadcasts
        // through change_back_color.
        int iBackColor = Integer.parseInt( ( String ) v.getTag() );
        setBackColorView( iBackColor );
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        edtConfig_setting.putInt( "setted back-color", iBackColor );
        edtConfig_setting.commit();

        change_back_color();
    }
    public void setBackColorView( int iColor ) {
        for( int i = 0; i <= 5; i++ ) {
            // The btn_backcolor array is refilled on every call from ids btn_backcolor0 to 5, and
            // the selected index gets its backcolor on drawable.
            int id = getResources().getIdentifier( String.format("btn_backcolor%d", i ), "id", getPackageName() );
            btn_backcolor[i] = ( Button )findViewById( id );
            int iBg = getResources().getIdentifier( String.format("backcolor_%d_%s", i, i == iColor ? "on" : "off" ), "drawable", getPackageName() );
            btn_backcolor[i].setBackgroundResource(  iBg );
    }}
    /**
     * Under night theme the preview background uses page ground 9 whatever back color is stored.
     * Otherwise it uses the stored index, with fallback 0.
     */
    public void change_back_color() {
        if( appColorClass.isNightTheme() ) {
            (( WebView )findViewById( R.id._bodyVw )).setBackgroundColor( appColorClass.getColorOfPageGround( 9 ) );
        } else {
            int iBackColor = CC.DFTInt( "setted back-color", 0 );
            Log.i( "iBackColor", "" + iBackColor );
            (( WebView )findViewById( R.id._bodyVw )).setBackgroundColor( appColorClass.getColorOfPageGround( iBackColor ) );
        }
        android.content.Intent intent = new android.content.Intent( "custom-event-setup" );
        intent.putExtra( "message", "postNotificationChangeBackColor" );
        // Broadcast on every call, so opening the screen, changing the theme and picking a color
        // all send postNotificationChangeBackColor.
        LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
    }
    //---- section ( 알람 ) ----------------------------------------------------------------------------
    public void actOpen_AlarmSetup(View v) {
        // The click is logged to Firebase Analytics before ModalOverAlarm opens.
        CC.loggingEventID_withEventName( "ClickAlarmSetupBtn", "알림설정뷰_열기", "Setup", mFirebaseAnalytics );
        startActivity( new Intent ( this, ModalOverAlarm.class ) );
    }
    //--------------------------------------------------------------------------------------------
    public void actChange_stepper(View v) {
        // Tag meanings: 1 and 2 step font size, 3 and 4 line height, 8 and 9 verse spacing, 5 and
        // 6 preview lines. A null view gives tag 0, which matches no branch and changes nothing.
        int iTag = 0; if( v != null ) iTag = Integer.parseInt( ( String ) v.getTag() );
        //-------------------------------------------------------------------------------------------------------------
        if( iTag == 1 || iTag == 2 ) {
            int iFontSize = 0; int iRetValue = 0;
            // The current value is read from the label, so the label must hold a plain integer, as
            // written by initControlsWithSettedValues and by this method.
            iFontSize = Integer.parseInt( (( TextView )findViewById( R.id.txtFontSize )).getText().toString() );
            iRetValue = iFontSize;
            if( iTag == 1 ) {
                // Example: 20 minus gives 19. At 10 the value stays 10, so the minus button below
                // is drawn off and disabled.
                if( iFontSize > 10 ) { iRetValue = iFontSize -1; (( TextView )findViewById( R.id.txtFontSize )).setText( iRetValue + "" ); }
            } else if( iTag == 2 ) {
                if( iFontSize < 30 ) { iRetValue = iFontSize +1; (( TextView )findViewById( R.id.txtFontSize )).setText( iRetValue + "" ); }
            }
            //-------------------------------------------------------------------------------------------------------------
            if( iRetValue == 10 ) { (( Button )findViewById( R.id.btnFontSizeMinus )).setBackgroundResource( R.drawable.setup_minus_off ); (( Button )findViewById( R.id.btnFontSizeMinus )).setEnabled( false ); } else { (( Button )findViewById( R.id.btnFontSizeMinus )).setBackgroundResource( R.drawable.setup_minus_on ); (( Button )findViewById( R.id.btnFontSizeMinus )).setEnabled( true ); }
            // The plus button is disabled only at 30. Stepping back from either limit re-enables
            // the other button.
            if( iRetValue == 30 ) { (( Button )findViewById( R.id.btnFontSizePlus )).setBackgroundResource( R.drawable.setup_plus_off ); (( Button )findViewById( R.id.btnFontSizePlus )).setEnabled( false ); } else { (( Button )findViewById( R.id.btnFontSizePlus )).setBackgroundResource( R.drawable.setup_plus_on ); (( Button )findViewById( R.id.btnFontSizePlus )).setEnabled( true ); }
            //-------------------------------------------------------------------------------------------------------------
            SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
            // After committing, the preview is updated and postNotificationChangeFontSize is
            // broadcast.
            edtConfig_setting.putInt( "setted font-size", iRetValue );
            edtConfig_setting.commit();
            //-------------------------------------------------------------------------------------------------------------
            change_font_size();
            //-------------------------------------------------------------------------------------------------------------
            android.content.Intent intent = new android.content.Intent( "custom-event-setup" );
            intent.putExtra( "message", "postNotificationChangeFontSize" );
            LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
            //-------------------------------------------------------------------------------------------------------------
        }
        //-------------------------------------------------------------------------------------------------------------
        if( iTag == 3 || iTag == 4 ) {
            float fLineHeight = 0.0f; float fRetValue = 0.0f;
            fLineHeight = CC.config_setting.getFloat( "setted line-height", 1.5F );
            // The label is a two-decimal number plus a one-character suffix, and its first four
            // characters are parsed. If parsing fails, the stored value read just above is used
            // instead.
            try { fLineHeight = Float.parseFloat( (( TextView )findViewById( R.id.txtLineHeight )).getText().toString().substring(0, 4) ); } catch (NumberFormatException e) { e.printStackTrace(); }
            if( iTag == 3 ) {
                // The step is 0.05 within 1.1 to 2.3; for example, 1.50 minus becomes 1.45 and the
                // label shows 1.45.
                if( fLineHeight > 1.1f ) { fRetValue = fLineHeight -0.05f; (( TextView )findViewById( R.id.txtLineHeight )).setText( String.format("%1.2f배", fRetValue ) ); }
            } else if( iTag == 4 ) {
                if( fLineHeight < 2.3f ) { fRetValue = fLineHeight +0.05f; (( TextView )findViewById( R.id.txtLineHeight )).setText( String.format("%1.2f배", fRetValue ) ); }
            }
            //-------------------------------------------------------------------------------------------------------------
            if( fRetValue == 1.1f ) { (( Button )findViewById( R.id.btnLineHeightMinus )).setBackgroundResource( R.drawable.setup_minus_off ); (( Button )findViewById( R.id.btnLineHeightMinus )).setEnabled( false ); } else { (( Button )findViewById( R.id.btnLineHeightMinus )).setBackgroundResource( R.drawable.setup_minus_on ); (( Button )findViewById( R.id.btnLineHeightMinus )).setEnabled( true ); }
            if( fRetValue >= 2.3f ) { (( Button )findViewById( R.id.btnLineHeightPlus )).setBackgroundResource( R.drawable.setup_plus_off ); (( Button )findViewById( R.id.btnLineHeightPlus )).setEnabled( false ); } else { (( Button )findViewById( R.id.btnLineHeightPlus )).setBackgroundResource( R.drawable.setup_plus_on ); (( Button )findViewById( R.id.btnLineHeightPlus )).setEnabled( true ); }
            //-------------------------------------------------------------------------------------------------------------
            SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
            // The new line height is committed as a float before the preview is updated.
            edtConfig_setting.putFloat( "setted line-height", fRetValue );
            edtConfig_setting.commit();
            //-------------------------------------------------------------------------------------------------------------
            change_line_height(); 	// this page
            //-------------------------------------------------------------------------------------------------------------
            android.content.Intent intent = new android.content.Intent( "custom-event-setup" );
            // Line height and verse spacing both broadcast postNotificationChangeFontFamily; no
            // separate message exists for them.
            intent.putExtra( "message", "postNotificationChangeFontFamily" );
            LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
            //-------------------------------------------------------------------------------------------------------------
        }
        //-------------------------------------------------------------------------------------------------------------
        if( iTag == 8 || iTag == 9 ) {
            float fJeolHeight = 0.0f; float fRetValue = 0.0f;
            fJeolHeight = CC.config_setting.getFloat( "setted jeol-height", 0.3F );
            // Here only the first three characters are parsed; for example, a label starting 0.3
            // gives 0.3.
            try { fJeolHeight = Float.parseFloat( (( TextView )findViewById( R.id.txtJeolHeight )).getText().toString().substring(0, 3) ); } catch (NumberFormatException e) { e.printStackTrace(); }
            if( iTag == 8 ) {
                // The step is 0.1 within 0.0 to 1.0; for example, 0.3 minus gives 0.2, shown with
                // one decimal.
                if( fJeolHeight > 0.0f ) { fRetValue = fJeolHeight -0.10f; (( TextView )findViewById( R.id.txtJeolHeight )).setText( String.format("%1.1f배", fRetValue ) ); }
            } else if( iTag == 9 ) {
                if( fJeolHeight < 1.0f ) { fRetValue = fJeolHeight +0.10f; (( TextView )findViewById( R.id.txtJeolHeight )).setText( String.format("%1.1f배", fRetValue ) ); }
            }
            //-------------------------------------------------------------------------------------------------------------
            if( fRetValue == 0.0f ) { (( Button )findViewById( R.id.btnJeolHeightMinus )).setBackgroundResource( R.drawable.setup_minus_off ); (( Button )findViewById( R.id.btnJeolHeightMinus )).setEnabled( false ); } else { (( Button )findViewById( R.id.btnJeolHeightMinus )).setBackgroundResource( R.drawable.setup_minus_on ); (( Button )findViewById( R.id.btnJeolHeightMinus )).setEnabled( true ); }
            if( fRetValue == 1.0f ) { (( Button )findViewById( R.id.btnJeolHeightPlus )).setBackgroundResource( R.drawable.setup_plus_off ); (( Button )findViewById( R.id.btnJeolHeightPlus )).setEnabled( false ); } else { (( Button )findViewById( R.id.btnJeolHeightPlus )).setBackgroundResource( R.drawable.setup_plus_on ); (( Button )findViewById( R.id.btnJeolHeightPlus )).setEnabled( true ); }
            //-------------------------------------------------------------------------------------------------------------
            SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
            edtConfig_setting.putFloat( "setted jeol-height", fRetValue );
            edtConfig_setting.commit();
            //-------------------------------------------------------------------------------------------------------------
            change_jeol_height(); 	// this page
            //-------------------------------------------------------------------------------------------------------------
            android.content.Intent intent = new android.content.Intent( "custom-event-setup" );
            intent.putExtra( "message", "postNotificationChangeFontFamily" );
            LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
            //-------------------------------------------------------------------------------------------------------------
        }
        //-------------------------------------------------------------------------------------------------------------
        // TxtPreviewMaxLines
        //-------------------------------------------------------------------------------------------------------------
        if( iTag == 5 || iTag == 6 ) {
            String sString = (( TextView )findViewById( R.id.txtPreviewMaxLines )).getText().toString();
            // The label is a number plus a one-character suffix. Dropping the last character and
            // parsing the rest turns a 5 label into 5.
            int iPreviewMaxLines = Integer.parseInt( sString.substring( 0, sString.length() -1 ) );
            int iRetValue = 0;
            if( iTag == 5 ) {
                // The step is one line within 2 to 10; for example, 5 minus becomes 4.
                if( iPreviewMaxLines > 2 ) { iRetValue = iPreviewMaxLines -1; (( TextView )findViewById( R.id.txtPreviewMaxLines )).setText( iRetValue + "줄" ); }
            } else if( iTag == 6 ) {
                if( iPreviewMaxLines < 10 ) { iRetValue = iPreviewMaxLines +1; (( TextView )findViewById( R.id.txtPreviewMaxLines )).setText( iRetValue + "줄" ); }
            }
            //-------------------------------------------------------------------------------------------------------------
            if( iRetValue == 2 ) { (( Button )findViewById( R.id.btnPreviewMaxLinesMinus )).setBackgroundResource( R.drawable.setup_minus_off ); (( Button )findViewById( R.id.btnPreviewMaxLinesMinus )).setEnabled( false ); } else { (( Button )findViewById( R.id.btnPreviewMaxLinesMinus )).setBackgroundResource( R.drawable.setup_minus_on ); (( Button )findViewById( R.id.btnPreviewMaxLinesMinus )).setEnabled( true ); }
            if( iRetValue == 10 ) { (( Button )findViewById( R.id.btnPreviewMaxLinesPlus )).setBackgroundResource( R.drawable.setup_plus_off ); (( Button )findViewById( R.id.btnPreviewMaxLinesPlus )).setEnabled( false ); } else { (( Button )findViewById( R.id.btnPreviewMaxLinesPlus )).setBackgroundResource( R.drawable.setup_plus_on ); (( Button )findViewById( R.id.btnPreviewMaxLinesPlus )).setEnabled( true ); }
            //-------------------------------------------------------------------------------------------------------------
            SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
            // Stored under "setted line-clamp" and broadcast as postNotificationChangeLineClamp.
            // The preview page is not called.
            edtConfig_setting.putInt( "setted line-clamp", iRetValue );
            edtConfig_setting.commit();
            //-------------------------------------------------------------------------------------------------------------
            android.content.Intent intent = new android.content.Intent( "custom-event-setup" );
            intent.putExtra( "message", "postNotificationChangeLineClamp" );
            LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
            //-------------------------------------------------------------------------------------------------------------
        }
        //-------------------------------------------------------------------------------------------------------------
    }
    /**
     * When true, dims the background-color row to 30% and shows the button that covers it.
     * onCreate and the color-theme handler pass the night-theme flag.
     */
    private void disabledSegctrlBackColor( boolean bDisabled ) {
        (( LinearLayout )findViewById( R.id.layout_backcolor )).setAlpha( bDisabled ? 0.3f : 1.0f );
        (( Button )findViewById( R.id.disable_btn_backcolor )).setVisibility( bDisabled ? View.VISIBLE : View.GONE );
    }
    @SuppressWarnings( "UnusedParameters" )
    public void actClick_setup(View v) { finish(); }
    /**
     * Request code 77 comes from actChangeLoginForSync. On RESULT_OK with loginSuccess true, sync
     * is marked on, the user id is shown and the full-restore label turns red. After 500 ms, the
     * thanks open-mode control is re-evaluated for the logged-in state.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, android.content.Intent data ) {
        //---------------------------------------------------------------------------------------
        if( requestCode == 77 ) {
            if( resultCode == Activity.RESULT_OK ) {
                boolean _bLoginSuccess = data.getBooleanExtra( "loginSuccess", false );
                if( _bLoginSuccess ) {
                    CC.btn_setChecked( ( Button ) findViewById( R.id.switchOnSync ), true );
                    (( TextView )findViewById( R.id.lbFenvavelUserID )).setText( CC.getLoganUserId() );
                    //---------------------------------------------------------------------------
                    ((TextView)findViewById( R.id.btnSyncToGetAll )).setTextColor ( Color.parseColor( "#FF2600" )  );
                    //---------------------------------------------------------------------------------------
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setting_CheckingOpenModeInThanks();
        }}, 500 );
    }}}}
    /**
     * Branches on CC.btn_isChecked. When not checked, it opens Login for result 77. When checked,
     * it asks for confirmation before logging out.
     */
    public void actChangeLoginForSync(View v) {
        if( CC.btn_isChecked( this, ( Button ) findViewById( R.id.switchOnSync ) ) == false ) {
            //--------------------------------------------------------------------------------------------------------------------
            CC.btn_setChecked( ( Button ) findViewById( R.id.switchOnSync ), false );
            //--------------------------------------------------------------------------------------------------------------------
            startActivityForResult( new android.content.Intent(getApplicationContext(), Login.class), 77 );
            // Fades the login screen in over this one, which stays in place.
            overridePendingTransition( R.anim.fade_in, R.anim.hold );
            //--------------------------------------------------------------------------------------------------------------------
        } else {
            //--------------------------------------------------------------------------------------------------------------------
            new android.app.AlertDialog.Builder( new android.view.ContextThemeWrapper( this, R.style.AlertDialogTheme ) )
                    .setTitle( "주 의" )
                    .setMessage( "로그아웃과 동시에 모든 내역을 초기화합니다.\n\n하지만 지금까지 서버에 백업된 데이터는 나중에 복원할 수 있습니다." )
                    .setPositiveButton("로그아웃+전환", new android.content.DialogInterface.OnClickListener() {
                        public void onClick( android.content.DialogInterface dialog, int whichButton ) {
                            // CC.setLogout runs first, then the sync switch, user id and
                            // full-restore label are reset. 1500 ms later the thanks control is
                            // re-evaluated, which in the logged-out state forces piece 2 and the
                            // blocking button.
                            CC.setLogout( x__ModalSetup2019.this );
                            //---------------------------------------------------------------------------
                            CC.btn_setChecked( ( Button ) findViewById( R.id.switchOnSync ), false );
                            //---------------------------------------------------------------------------
                            (( TextView)findViewById( R.id.lbFenvavelUserID )).setText( "" );
                            //---------------------------------------------------------------------------
                            (( TextView )findViewById( R.id.btnSyncToGetAll )).setTextColor ( Color.parseColor( "#919191" )  );
                            //---------------------------------------------------------------------------------------
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setting_CheckingOpenModeInThanks();
                            }}, 1500 );
                    }})
                    .setNegativeButton("취소", new android.content.DialogInterface.OnClickListener() {
                        public void onClick( android.content.DialogInterface dialog, int whichButton ) {
                            // Cancel restores the checked switch and the user id only while
                            // CC.isLogan still returns true.
                            if( CC.isLogan() ) {
                                CC.btn_setChecked( ( Button )findViewById( R.id.switchOnSync ), true );
                                (( TextView )findViewById( R.id.lbFenvavelUserID )).setText( CC.getLoganUserId() );
                    }}}).show();
        }}
    //--------------------------------------------------------------------------------------------------------
    // [ 전체복원 ]
    //--------------------------------------------------------------------------------------------------------
    public void actClickSyncToGetAll(View v) {
        // The click is logged even when not logged in. The confirmation dialog appears only for a
        // logged-in user, and confirming runs syncToGetAll.
        CC.loggingEventID_withEventName( "ClickSyncToGetAll", "전체복원 시행", "Setup", mFirebaseAnalytics );
        if( CC.isLogan() ) {
            new android.app.AlertDialog.Builder( new android.view.ContextThemeWrapper( this, R.style.AlertDialogTheme ) )
                    .setTitle( "안내" )
                    .setMessage( "데이터 양 또는 네트워크의 속도에 따라\n1분이상 걸릴 수 있습니다." )
                    .setPositiveButton("확인", new android.content.DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int whichButton ) {
                            syncToGetAll();
                    }})
                    .setNegativeButton("취소", null)
                    .show();
            }
            //--------------------------------------------------------------------------------------------------------
        }
            //--------------------------------------------------------------------------------------------------------
    private void syncToGetAll() {
        //--------------------------------------------------------------------------------------------------------
        SharedPreferences.Editor edtConfig_setting = CC.config_setting.edit();
        // The same fixed timestamp string is written to all five "last checked time" keys (bmk,
        // mnt, mts, rdt, rdr) and committed together.
        edtConfig_setting.putString( "last checked time(bmk)", "2012-01-01 00:00:00" );
        edtConfig_setting.putString( "last checked time(mnt)", "2012-01-01 00:00:00" );
        edtConfig_setting.putString( "last checked time(mts)", "2012-01-01 00:00:00" );
        edtConfig_setting.putString( "last checked time(rdt)", "2012-01-01 00:00:00" );
        edtConfig_setting.putString( "last checked time(rdr)", "2012-01-01 00:00:00" );
        edtConfig_setting.commit();
        //--------------------------------------------------------------------------------------------------------
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
        }}, 100 );
        //---------------------------------------------------------------------------------------
    }
    //--------------------------------------------------------------------------------------------------------
    private ProgressDialog mDlg;
    /**
     * Drives mDlg from "sync_progress" broadcasts. "start" shows a spinner that cannot be
     * cancelled, "counting" adds "cnt" to the running total and updates the percentage, and
     * "finish" dismisses the dialog if it is showing. Other messages are ignored.
     */
    private BroadcastReceiver mSyncProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, android.content.Intent intent ) {
            String sMessage = intent.getStringExtra( "message" );
            Log.v("mSyncProgressReceiver", sMessage );
            // A switch on a null String throws NullPointerException, so the message is checked
            // with CC.bNotNil before dispatch.
            if( CC.bNotNil( sMessage ) ) {
                switch( sMessage ) {
                    case "start":
                        mDlg.setProgressStyle( ProgressDialog.STYLE_SPINNER );
                        mDlg.setMessage( "동기화 서버에 접속 중입니다..." );
                        mDlg.setCancelable(false);
                        mDlg.show();
                        break;
                    case "counting":
                        //--------------------------------------------------------------------
                        int iCount = intent.getIntExtra( "cnt", 0 );
                        //--------------------------------------------------------------------
                        CC._iCountingForSyncSetup += iCount;
                        //--------------------------------------------------------------------
                        float fPercent = ( (float)CC._iCountingForSyncSetup / CC._iCountAllForSync );
                            // Example: 30 counted of 120 gives 0.25, shown as 25.00 percent; %%
                            // prints a literal percent sign. The division is in float, so a zero
                            // total produces Infinity or NaN in the text rather than an exception.
                            String sMsg = String.format("[%1.2f%% 완료]\n\n동기화 중입니다..", fPercent * 100.0f );
                            mDlg.setMessage( sMsg);
                        //--------------------------------------------------------------------
                        break;
                    case "finish":
                        if( mDlg.isShowing() ) {
                            mDlg.dismiss();
                        }
                        break;
                }
            }
        }
    };
    /**
     * Closes this screen when the message is "gotoPage_fromOverHistoryCtrl"; any other message is
     * only logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            //-----------------------------------------------------------------------------------------------------
            String sMessage = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + sMessage);
            //-----------------------------------------------------------------------------------------------------
            if( sMessage.equals( "gotoPage_fromOverHistoryCtrl" ) ) {
                finish();
            }
            //-----------------------------------------------------------------------------------------------------
        }
    };
    /**
     * Recolors the full-restore label on every resume, red when logged in and gray otherwise. This
     * also covers returning from the Login screen.
     */
    @Override
    protected void onResume() {
                    (( TextView )findViewById( R.id.btnSyncToGetAll )).setTextColor ( Color.parseColor( CC.isLogan() ? "#FF2600" : "#919191" )  );
        super.onResume();
    }
    //--------------------------------------------------------------------------------------------------------
    public void go_store( View v ) {
        //-----------------------------------------------------------------------------------------------------
        CC.loggingEventID_withEventName( "ClickStoreBtn", "역본스토어뷰_열기", "Setup", mFirebaseAnalytics );
        //-----------------------------------------------------------------------------------------------------
    }
    private int getPX( int dp ) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( metrics );
        // The cast truncates toward zero; for example, 80 dp at density 2.75 gives 220 px.
        int px = (int) (dp * metrics.density);
        return px;
    }
    /**
     * Unregisters both local receivers before teardown. It dismisses a still-visible progress
     * dialog so its window is not left attached to the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        //---------------------------------------------------------------------------------------
        LocalBroadcastManager.getInstance( this ).unregisterReceiver( mMessageReceiver );
        LocalBroadcastManager.getInstance( this ).unregisterReceiver( mSyncProgressReceiver );
        if( mDlg.isShowing() ) mDlg.dismiss();
        //---------------------------------------------------------------------------------------
        super.onDestroy();
    }

    /**
     * Opens TempLogin. onCreate shows this button only for two specific user ids returned by
     * CC.getLoganUserId.
     */
    public void go_to_temp_login( View v ) {
        //--------------------------------------------------------------------------------------------------------------------
        startActivity( new android.content.Intent( this, TempLogin.class ) );
        //--------------------------------------------------------------------------------------------------------------------
    }

}
