/*
 * Runs a foreground service that downloads and plays one MP3 file at a time with a MediaPlayer
 * kept on the application object, and mirrors its state in a custom notification and a media
 * session. Nearly all commands arrive as package-scoped broadcasts: the activity, the notification
 * buttons, media keys, audio-focus changes and call-state changes all feed mBroadcastReceiver,
 * which dispatches to the *_SERVICE methods. The usual path is an init broadcast, then
 * initAudio_SERVICE choosing between a cached file and asyncBibleAudioDown, then initPlayer
 * preparing asynchronously, then playOnPause_SERVICE starting playback and prefetching the next
 * file. Results go back to the activity as further broadcasts, plus one local broadcast when
 * preparation finishes. Shared state such as isPrepared, the page JSON and the
 * _iThisBindx/_iThisBjang pair lives on ApplicationClass, so this service and the activity must
 * agree on who writes it and when.
 */
package com.fenvavel.GPBIBLE;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.ETC.ApplicationClass;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceTongPlayer extends Service {
    /**
     * Version code read from the page info's "bible_ver_1" by each init or prefetch; later used as
     * the key for playback speed, for the album name in the media session and for the availability
     * and file-size checks.
     */
    String _sFB;
    /**
     * The page's "info" object, replaced each time initAudio_SERVICE or readyNextAudioFile_SERVICE
     * runs.
     */
    JSONObject dInfo;
    /**
     * Set in onCreate from the application context; every method reaches the shared player and
     * flags through it, so nothing here works before onCreate has run.
     */
    private ApplicationClass applicationClass;
    /**
     * Assigned on each getAudioFocus call; removeAudioFocus fetches its own manager instead of
     * using this field.
     */
    private AudioManager mAudioManager;
    /**
     * Created and activated in onCreate and released in onDestroy; playOnPause_SERVICE writes
     * track metadata into it.
     */
    private MediaSessionCompat mediaSessionCompat;
    private ComponentName mRemoteControlResponder;
    /**
     * Kept so onDestroy can unregister the call-state listener with LISTEN_NONE.
     */
    private TelephonyManager mTelephonyManager;
    /**
     * Album art for the media session; assigned only when onStartCommand handles "Action1", so it
     * stays null until then.
     */
    Bitmap tmpBitmap;
    /**
     * Partial wake lock created in onCreate; onDestroy releases it only if it is currently held.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Set when a call rings or is answered during playback, and cleared by the delayed toggle
     * posted once the line goes idle.
     */
    private boolean wasPlayingBeforeCalling = false; // 전화 수신 중 상태를 추적하기 위한 변수
    /**
     * Index pair captured when the init broadcast arrives (-1 before the first one) and copied
     * back to the application and preferences one second after playback starts, so the saved pair
     * belongs to the audio actually loaded even if the activity has moved on in between.
     */
    int playBindx = -1;
    int playBjang = -1;
    /**
     * Resume offset in milliseconds taken from the init broadcast; onPrepared consumes it and sets
     * it back to 0, so it applies to exactly one preparation.
     */
    private int pendingSeekTime = 0;
    /**
     * Turns media-session transport controls into the same package broadcasts the notification
     * buttons send, so mBroadcastReceiver is the single place that decides what play, pause, next
     * and previous do.
     */
    private MediaSessionCompat.Callback mediaSessionCompatCallBack = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            // Play and pause both send the toggle action; the receiver picks pause or play from
            // the player's state at the time it arrives.
            ServiceTongPlayer.this.sendBroadcast(new Intent("ACTION_NOTIBAR_PAUSEorPLAY").setPackage(ServiceTongPlayer.this.getPackageName()));
        }

        @Override
        public void onPause() {
            super.onPause();
            ServiceTongPlayer.this.sendBroadcast(new Intent("ACTION_NOTIBAR_PAUSEorPLAY").setPackage(ServiceTongPlayer.this.getPackageName()));
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            ServiceTongPlayer.this.sendBroadcast(new Intent("ACTION_NOTIBAR_NEXT_jang").setPackage(ServiceTongPlayer.this.getPackageName()));
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            ServiceTongPlayer.this.sendBroadcast(new Intent("ACTION_NOTIBAR_PREV_jang").setPackage(ServiceTongPlayer.this.getPackageName()));
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals((mediaButtonIntent.getAction()))) {
                KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                ServiceTongPlayer.this.sendBroadcast(new Intent("ACTION_NOTIBAR_PAUSEorPLAY").setPackage(ServiceTongPlayer.this.getPackageName()));
                                return true;
                            // Rewind and fast-forward are consumed with no action, so they do
                            // nothing to playback.
                            case KeyEvent.KEYCODE_MEDIA_REWIND:
                            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                return true; // onStop bypass
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                ServiceTongPlayer.this.sendBroadcast(new Intent("ACTION_NOTIBAR_NEXT_jang").setPackage(ServiceTongPlayer.this.getPackageName()));
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                ServiceTongPlayer.this.sendBroadcast(new Intent("ACTION_NOTIBAR_PREV_jang").setPackage(ServiceTongPlayer.this.getPackageName()));
                                return true;
                            // Other key codes return false, leaving them unhandled by this
                            // session.
                            default:
                                return false;
                        }
                    }
                }
            }
            // Intents that are not media buttons, missing key events and key-up events fall
            // through to the library default.
            return super.onMediaButtonEvent(mediaButtonIntent);
        }
    };
    /**
     * Central command dispatcher, registered in registerBiblePlayerBroadCastReceiver for the
     * actions listed there; as a receiver registered without a Handler, it runs on the main
     * thread.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Restores the shared preferences handle if it has been cleared, since
            // playOnPause_SERVICE writes the current index pair through CC.config_setting.
            if (CC.config_setting == null) {
                CC.config_setting =
                        ServiceTongPlayer.this.getSharedPreferences("config_setting", MODE_PRIVATE);
            }
            String action = intent.getAction();
            /*--- bible play 관련 */
            if (action.equals("ACTION_music_play")) {
                // A missing "mp_file" extra only shows a toast; this action does not start
                // playback in either case.
                String mp_file = intent.getStringExtra("mp_file");
                if (mp_file == null) {
                    CC.toastCenter(getApplicationContext(), "mp_file is null");
                }
            } else if (action.equals("ACTION_init_audio_tong")) {// Bible INIT 실행
                Log.v("mBroadcastReceiver", "ACTION_init_audio_tong");
                // Captures the target index pair now, before download or preparation, so the later
                // save in playOnPause_SERVICE records the pair this audio was loaded for.
                playBindx = applicationClass._iThisBindx;
                playBjang = applicationClass._iThisBjang;
                pendingSeekTime = intent.getIntExtra("seekTimeTo", 0);
                Log.i("mBroadcastReceiver", "받은 seekTimeTo: " + pendingSeekTime);
                // isRightAfter true makes onPrepared start playback on its own; false leaves the
                // prepared player waiting for a separate play request.
                boolean isRightAfter = intent.getBooleanExtra("isRightAfter", false);
                initAudio_SERVICE(isRightAfter);
            } else if (action.equals("ACTION_playOnPause_tong")) {// Play 실행
                Log.v("mBroadcastReceiver", "ACTION_playOnPause_tong");
                playOnPause_SERVICE();
            } else if (action.equals("ACTION_stopOnPlay_tong")) {// Play 멈춤
                Log.v("mBroadcastReceiver", "ACTION_stopOnPlay_tong");
                stopOnPlay_SERVICE();
            } else if (action.equals("ACTION_pauseOnPlay_SERVICE_tong")) {// Play 멈춤
                Log.v("mBroadcastReceiver", "ACTION_pauseOnPlay_SERVICE_tong");
                stopOnPlay_SERVICE();
            } else if (action.equals("ACTION_NOTIBAR_PAUSEorPLAY")) {
                if (applicationClass.isNowPlaying()) {
                    stopScrollNPlay_SERVICE();
                    sendBroadcast(new Intent("ACTION_pauseOnPlay_ACTIVITY_tong").setPackage(getPackageName())); // Activity 에 신호를 주어야 함
                } else {
                    playOnPause_SERVICE();
                }
            } else if (action.equals("ACTION_NOTIBAR_GPBIBLE_CLOSE")) {
                if (applicationClass.isNowPlaying()) {
                    stopScrollNPlay_SERVICE();
                    sendBroadcast(new Intent("ACTION_pauseOnPlay_ACTIVITY_tong").setPackage(getPackageName())); // Activity 에 신호를 주어야 함
                }
            } else if (action.equals("ACTION_NOTIBAR_PREV_15sec")) {
                prev15sec_SERVICE();
            } else if (action.equals("ACTION_NOTIBAR_NEXT_15sec")) {
                next15sec_SERVICE();
            } else if (action.equals("ACTION_NOTIBAR_NEXT_jang")) {
                ;
            } else if (action.equals("ACTION_NOTIBAR_PREV_jang")) {
                ;
            }

        }
    };
    private BroadcastReceiver plugStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("state", 0);
        }
    };
    /**
     * Records whether audio was playing when a call rang or was answered, and when the line
     * returns to idle sends one toggle broadcast after a one-second delay.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.v("PhoneStateListener", "CALL_STATE_RINGING service - CALL_STATE_RINGING");
                    if (applicationClass.isNowPlaying()) {
                        wasPlayingBeforeCalling = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.v("PhoneStateListener", "CALL_STATE_OFFHOOK service - CALL_STATE_OFFHOOK");
                    if (applicationClass.isNowPlaying()) {
                        wasPlayingBeforeCalling = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d("PhoneStateListener", "CALL_STATE_IDLE service - CALL_STATE_IDLE");
                    // The toggle acts on whatever state the player is in when it arrives, so it
                    // resumes a paused player and pauses one that is still playing.
                    if (wasPlayingBeforeCalling) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                wasPlayingBeforeCalling = false;
                                ServiceTongPlayer.this.sendBroadcast(new Intent("ACTION_NOTIBAR_PAUSEorPLAY").setPackage(ServiceTongPlayer.this.getPackageName()));
                            }
                        }, 1000);
                    }
                    break;
            }
        }
    };
    // 포커스를 잃으면 Broadcast Receiver 를 통해 pause 신호를 보낸다
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {

                // Only a full or transient loss of focus pauses, through the toggle broadcast and
                // only while playing; regaining focus resumes nothing, and a duckable loss only
                // shows a toast.
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            CC.toastCenter(ServiceTongPlayer.this, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            if (applicationClass.isNowPlaying()) {
                                sendBroadcast(new Intent("ACTION_NOTIBAR_PAUSEorPLAY").setPackage(ServiceTongPlayer.this.getPackageName()));
                            }
                            break;
                    }
                }
            };

    /**
     * Puts the service in the foreground at once with a placeholder notification, then sets up the
     * shared player, the receivers, the call listener, the wake lock and the media session that
     * later commands rely on.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ServiceTongPlayer", "onCreate() ");
        // 서비스 최초 생성 시, 여기서 startForeground()를 호출해야 합니다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = (NotificationManager)
                        this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Creates "channel2" only when it does not exist yet; every notification in this
                // class posts to it, so it must exist before the first startForeground on Android
                // 8 and later.
                if (notificationManager != null && notificationManager.getNotificationChannel("channel2") == null) {
                    NotificationChannel notificationChannel = new NotificationChannel("channel2", "1번채널",
                            NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.setDescription("1번채널입니다");
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 2. Notification 생성
        Notification notification = new NotificationCompat.Builder(this, "channel2")
                .setSmallIcon(R.drawable.ic_stat_bible)
                .setContentTitle("말씀듣기")
                .setContentText("음원 서비스 시작 중...")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build(); // 시작 중임을 알리는 공통 알림

        // 3. Foreground Service로 등록
        try {
            // ID 102 is shared by every startForeground call in this class, so each call replaces
            // the same notification instead of adding another.
            final int FOREGROUND_SERVICE_ID = 102; // ID (Noti 중복 방지)
            startForeground(FOREGROUND_SERVICE_ID, notification);
            // From Android 10 the media-playback foreground service type is passed explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(FOREGROUND_SERVICE_ID, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(FOREGROUND_SERVICE_ID, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //----------------------------------------------------------------------------------------
        applicationClass = (ApplicationClass) getApplicationContext();
        if (CC.config_setting == null) {
            CC.config_setting = this.getSharedPreferences("config_setting", MODE_PRIVATE);
        }
        // MediaPlayer 객체를 생성
        if (null == applicationClass.mMediaPlayer) {
            // Creates the shared player only when none exists; onDestroy releases it and sets it
            // to null, so a new service instance starts with a fresh player.
            applicationClass.mMediaPlayer = new MediaPlayer();
        }
        // Receivers are registered here, before any command broadcast can be handled, and
        // onDestroy unregisters both of them.
        registerBiblePlayerBroadCastReceiver();
        try {
            mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // Failures while getting the manager or registering the listener are caught and only
            // logged, so playback still works without call handling.
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MY_TAG");
        // 락스크린 관련
        try {
            // Builds the session with an immutable PendingIntent for ACTION_MEDIA_BUTTON, attaches
            // the callback above, and advertises play, pause, toggle, next and previous so headset
            // and lock-screen controls reach it.
            Intent startIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            PendingIntent startPI = PendingIntent.getBroadcast(getApplicationContext(), 0, startIntent, PendingIntent.FLAG_IMMUTABLE);
            mediaSessionCompat = new MediaSessionCompat(getApplicationContext(), "MEDIA", null, startPI);
            mediaSessionCompat.setCallback(mediaSessionCompatCallBack);
            mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            PlaybackStateCompat.Builder mStateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(
                            PlaybackStateCompat.ACTION_PLAY
                                    | PlaybackStateCompat.ACTION_PAUSE
                                    | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
            mediaSessionCompat.setPlaybackState(mStateBuilder.build());
            // The session stays active for the whole life of the service; any failure in this
            // block is logged and leaves the service running without it.
            mediaSessionCompat.setActive(true);
            //-----------------------------------------------------------------------------------
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // end onCreate()

    /**
     * Repeats startForeground on every start request so the service is in the foreground whichever
     * path started it; if that throws, the service stops itself and asks not to be restarted.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Log.d("ServiceTongPlayer", "onStartCommand - " + startId);
        // Notification 생성
        Notification notification = new NotificationCompat.Builder(this, "channel2")
                .setSmallIcon(R.drawable.ic_stat_bible)
                .setContentTitle("말씀듣기")
                .setContentText("음원 서비스 실행 중...")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();

        // Foreground Service로 등록
        try {
            final int FOREGROUND_SERVICE_ID = 102; // ID (Noti 중복 방지)
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                startForeground(FOREGROUND_SERVICE_ID, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(FOREGROUND_SERVICE_ID, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
            return START_NOT_STICKY;
        }
        // A null intent means the system restarted the service after a START_STICKY return; with
        // no playback request to act on, the service stops and asks not to be restarted again.
        if (intent == null) {
            Log.w("ServiceTongPlayer", "서비스가 강제 재시작되었으나 재생 정보가 없어 종료합니다.");
            stopSelf();
            return START_NOT_STICKY;
        }

        try {
            // "Action1" replaces the placeholder with the player notification (empty title) and
            // loads the launcher icon as album art; a null action throws inside the try, is only
            // logged, and the method still returns START_STICKY.
            if (intent.getAction().equals("Action1")) {
                Log.i("onStartCommand-Action1", "---서비스 스타트--- ");
                setNotificaationPlayerForeground("");
                tmpBitmap = ((BitmapDrawable) getDrawable(R.drawable.ic_launcher)).getBitmap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    /**
     * Registers one filter covering every command action on mBroadcastReceiver, and a second
     * receiver for headset plug broadcasts; all actions must also appear in the dispatcher's
     * branches to have any effect.
     */
    private void registerBiblePlayerBroadCastReceiver() {
        IntentFilter intentFilterTTS = new IntentFilter();
        intentFilterTTS.addAction("ACTION_init_audio_tong");       // 바이블 실행
        intentFilterTTS.addAction("ACTION_playOnPause_tong");      // Play
        intentFilterTTS.addAction("ACTION_stopOnPlay_tong");      // 멈춤 - Pause
        intentFilterTTS.addAction("ACTION_pauseOnPlay_SERVICE_tong");   // 서비스멈춤
        //
        intentFilterTTS.addAction("ACTION_NOTIBAR_PAUSEorPLAY");
        intentFilterTTS.addAction("ACTION_NOTIBAR_GPBIBLE_CLOSE");
        intentFilterTTS.addAction("ACTION_NOTIBAR_PREV_15sec");
        intentFilterTTS.addAction("ACTION_NOTIBAR_NEXT_15sec");
        //
        intentFilterTTS.addAction("ACTION_NOTIBAR_NEXT_jang");
        intentFilterTTS.addAction("ACTION_NOTIBAR_PREV_jang");
        // Not exported: RECEIVER_NOT_EXPORTED on API 33+ (core 1.6.0 has no ContextCompat.registerReceiver)
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(mBroadcastReceiver, intentFilterTTS,
                Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(mBroadcastReceiver, intentFilterTTS);
        //-----------------------------------------------------------------------------------
        // 아래는 헤드셋 사용을 위한 Audio Unplug Receiver
        IntentFilter broadcastFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        registerReceiver(plugStateChangeReceiver, broadcastFilter);
    }

    /**
     * Tears down in order: wake lock, shared player (set to null so the next service creates a
     * fresh one), media session, both receivers, call listener and audio focus; then clears
     * GpBibleMain.TFLAG and sends download indicator kind 1, the same end signal a finished
     * download sends.
     */
    @Override
    public void onDestroy() {
        Log.d("ServiceTongPlayer", "onDestroy");
        // 1. WakeLock 해제 (가장 먼저 수행)
        if (wakeLock != null && wakeLock.isHeld()) {
            Log.v("wakeLock", "release()");
            wakeLock.release();
        }
        // 2. MediaPlayer 자원 해제
        if (!applicationClass.isNullMediaPlayInstance()) {
            applicationClass.mMediaPlayer.reset();
            applicationClass.mMediaPlayer.release();
            applicationClass.mMediaPlayer = null;
        }
        // 3. MediaSession 해제
        if (mediaSessionCompat != null) {
            mediaSessionCompat.release();
        }
        // 4. 리시버 해제 (registerReceiver와 쌍을 이룸)
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (plugStateChangeReceiver != null) {
            unregisterReceiver(plugStateChangeReceiver);
        }
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // 5. 오디오 포커스 반납
        removeAudioFocus();
        GpBibleMain.TFLAG = false;
        Log.i("SERVICE TAG ", "==== 서비스 destroyed ===");
        on_downloading_broadcast(1);
        super.onDestroy();
    }

    /**
     * Binding is not supported: onBind returns null, so other components reach this service only
     * by starting it and sending broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("ServiceTongPlayer", "onBind");
        return null;
    }

    // ------------------------------------------------------
    // ------------ AudioPlayer 공통 부분 -------------- 여기서 부터
    // ------------------------------------------------------
    public void initPlayer(final String mp3FilePath, final boolean isRightAfter) {
        // Resets the shared player (stopping it first if playing) or creates one, sets the file as
        // data source, installs completion, prepared and error listeners, and prepares
        // asynchronously; playback starts only in onPrepared when isRightAfter is true, or later
        // through playOnPause_SERVICE.
        Log.d("initPlayer: mp3FilePath", mp3FilePath);
        try {
            if (applicationClass.isNowPlaying()) {
                applicationClass.mMediaPlayer.stop();
                applicationClass.mMediaPlayer.reset();
            }
            // reset returns the player to the idle state, which setDataSource requires; without it
            // a player reused from an earlier file would reject the new source.
            if (!applicationClass.isNullMediaPlayInstance()) {
                applicationClass.mMediaPlayer.reset();
            }
            if (applicationClass.isNullMediaPlayInstance()) {
                applicationClass.mMediaPlayer = new MediaPlayer();
            }
            try {
                applicationClass.mMediaPlayer.setDataSource(mp3FilePath);
                applicationClass.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // AUDIO COMPLETE 리스너
                        Log.d("state", "재생완료 : ");
                        // Only the current shared player triggers completion handling; a callback
                        // from a player that has since been replaced is ignored.
                        if (mp != null && applicationClass.mMediaPlayer != null) {
                            if (applicationClass.mMediaPlayer.equals(mp)) {
                                // 완료 이벤트가 짧은 시간 안에 두 번 처리되지 않도록 막는다
                                if (!applicationClass.next_jang_setted_in_several_seconds) {
                                    // The flag lives on the application and is cleared 3.5 s
                                    // later, so two completions inside that window run
                                    // onCompleteAction_SERVICE once and the second only shows a
                                    // toast.
                                    applicationClass.next_jang_setted_in_several_seconds = true;
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            applicationClass.next_jang_setted_in_several_seconds = false;
                                        }
                                    }, 3500);
                                    //---------------------------------------------------
                                    onCompleteAction_SERVICE();
                                    //---------------------------------------------------
                                } else {
                                    CC.toastCenter(ServiceTongPlayer.this, "방금\u0020'읽기표\u0020체크\u0020후\u0020다음장'\u0020버튼을\u0020클릭하셨습니다.");
                                }
                            }
                        }
                    }
                });
                // Cleared before prepareAsync so playOnPause_SERVICE cannot start a player that is
                // still preparing; in that window it re-runs initialisation instead.
                applicationClass.isPrepared = false;
                applicationClass.mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.i("setOnPreparedListener", "OK");
                        applicationClass.isPrepared = true;
                        // 파일 수정 시각을 현재로 갱신
                        File file = new File(mp3FilePath);
                        if (file.exists()) {
                            long current = System.currentTimeMillis();
                            file.setLastModified(current);
                        }
                        // Example: pendingSeekTime 90000 with a 60000 ms duration resets to 0 and
                        // playback starts at the beginning; 30000 seeks to 30 s and 30000 is
                        // reported. A duration of 0 or less skips the length check.
                        int seekToResult = ServiceTongPlayer.this.pendingSeekTime;
                        // 전체 길이보다 크면 0으로 리셋
                        if (seekToResult > 0) {
                            try {
                                int duration = mp.getDuration();
                                if (duration > 0 && seekToResult >= duration) {
                                    seekToResult = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (seekToResult > 0) {
                            try {
                                mp.seekTo(seekToResult);
                                Log.i("onPrepared", "이어듣기 실행: seekTo(" + seekToResult + "ms)");
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                seekToResult = 0; // 실패 시 0으로 리셋
                            }
                        }
                        pendingSeekTime = 0; // 한 번 실행 후 변수 초기화
                        //--------------------------------------------------- 액티비티에 준비 완료 알림
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(new Intent("custom-event-name")
                                        .putExtra("message", "postNotificationInitPlayerPreparedTong")
                                        .putExtra("seekTimeTo", seekToResult)
                                );
                        //---------------------------------------------------
                        if (isRightAfter) {
                            // Auto-start happens only after the activity has been sent the
                            // prepared message carrying the seek position actually applied, which
                            // is 0 after a reset or a failed seek.
                            playOnPause_SERVICE();
                        }
                        //--------------
                        Log.d("applicationClass.wasListening", String.format("%b", applicationClass.wasListening));
                    }
                });
                applicationClass.mMediaPlayer.prepareAsync();
                // --------------------------------------------
                applicationClass.mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    // On error the shared player is released and replaced with a fresh, unprepared
                    // player that has no listeners; returning false lets the framework also call
                    // the old player's completion listener, which then sees a different shared
                    // player and does nothing.
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        try {
                            applicationClass.mMediaPlayer.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        applicationClass.mMediaPlayer.reset();
                        applicationClass.mMediaPlayer.release();
                        applicationClass.mMediaPlayer = new MediaPlayer();
                        applicationClass.isPrepared = false;
                        return false;
                    }
                });
            } catch (IOException e) {
                // An IOException from setDataSource, for example for a missing file, is logged and
                // no preparation starts.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("aaaa", "this!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when a file finishes: tells the activity, rewinds a prepared player to 0, and clears
     * isPrepared so the next play request goes back through initAudio_SERVICE before the activity
     * is asked what comes next.
     */
    public void onCompleteAction_SERVICE() {
        sendBroadcast(new Intent("ACTION_onCompleteAction_ACTIVITY_tong").setPackage(getPackageName())); // Activity 에 신호를 주어야 함
        if (applicationClass.mMediaPlayer != null) {
            if (applicationClass.isPrepared) {
                applicationClass.mMediaPlayer.pause();
                applicationClass.mMediaPlayer.seekTo(0);
            } // 완료시는 처음 위치로 초기화
        }
        applicationClass.isPrepared = false;
        //
        // 재생 완료 후 다음장으로 넘어갈지 종료할지 Activity 에 확인 요청
        //
        sendBroadcast(new Intent("ACTION_check_N_Next_Or_Finish").setPackage(getPackageName())); // Activity 에 신호를 주어야 함
    } // end onCompleteAction_SERVICE()

    /**
     * Shows a toast and deletes the local file if present, so the next initialisation finds no
     * file and downloads it again.
     */
    private void downAgainAndPlay(String mp3FilePath) {
        CC.toastCenter(ServiceTongPlayer.this, "음원 재생 오류로 인해 음원 파일을 다시 준비합니다");
        File file = new File(mp3FilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Requests full focus for music playback, with the stream-based call below Android 8 and an
     * AudioFocusRequest from Android 8 on; the same listener receives changes in both cases.
     */
    public void getAudioFocus() {
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // 하단부에 버전에 의한 구분
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(mOnAudioFocusChangeListener)
                    .setAudioAttributes(playbackAttributes)
                    .build();

            mAudioManager.requestAudioFocus(focusRequest);
        }
    }

    /**
     * Gives focus back by listener; called from onDestroy so another app can play once this
     * service ends.
     */
    public void removeAudioFocus() {
        AudioManager myAudioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        myAudioMgr.abandonAudioFocus(mOnAudioFocusChangeListener);
    }

    /**
     * Decides how the current page's audio reaches the player: reads the version code and its
     * availability, reuses a local file that passes the size check, otherwise downloads it if the
     * network rules allow, or asks the activity for a holder view whose kind follows the
     * availability code. An empty file_name does nothing, and any exception, such as a missing
     * "info" object, is only logged.
     */
    public void initAudio_SERVICE(boolean isRightAfter) {// init 은 READY EVENT
        Log.v("initAudio_SERVICE", "initAudio_SERVICE()");
        //
        try {
            dInfo = applicationClass._dThisPageInfo.optJSONObject("info");
            _sFB = dInfo.optString("bible_ver_1");
            // Only codes 4 and 5 lead to playback; code 2 shows holder kind 4, code 3 shows kind
            // 5, and every other code shows kind 3.
            int isAvailable_code = CC.isAudioAvailable_forTong(_sFB);
            if (isAvailable_code == 4 || isAvailable_code == 5) {
                applicationClass.isPrepared = false;
                JSONObject dtl_audio = applicationClass._dThisPageInfo.optJSONObject("audio");
                String file_name = dtl_audio.optString("file_name");
                String sServerPath = dtl_audio.optString("file_path");
                // Server paths are rewritten to HTTPS before they are used.
                sServerPath = sServerPath.replace("http://", "https://");
                Log.i("sServerPath", sServerPath);
                if (!file_name.equals("")) {
                    String mp3LocalFilePath = CC.get_mp3_local_file_path(file_name, this);
                    Log.d("mp3LocalFilePath initAudio_SERVICE", mp3LocalFilePath);
                    // 파일 존재 체크
                    long filesize = 0;
                    boolean downLoadChoice = true;
                    File file = new File(mp3LocalFilePath);
                    if (file.exists()) {
                        filesize = file.length(); // 바이트 단위 파일용량
                        Log.e("file.length()", "" + file.length());
                        // An existing file is reused only when CC.is_filesize_correct accepts its
                        // byte length; otherwise it is downloaded again and overwritten.
                        if (CC.is_filesize_correct(this, _sFB, file_name, filesize)) {
                            downLoadChoice = false;
                        }
                    }
                    if (downLoadChoice) {
                        Log.d("compare", "Must Receive from Server!!! - Tong: initAudio_SERVICE()");
                        //
                        boolean setted_play_3g_lte = CC.DFTBis("setted play-3g-lte", true);
                        if (CC.isNetStateOn(getApplicationContext())) { // 현재 연결 상태 체크
                            // 3g/lte 허용 설정이거나 와이파이일 때만 다운로드
                            if ((setted_play_3g_lte) || (CC.getNetworkType(getApplicationContext()) == 1)) {
                                asyncBibleAudioDown(sServerPath, mp3LocalFilePath, false, isRightAfter);
                            } else if (setted_play_3g_lte) {
                                Log.d("play", "no - 네트웍 확인1");
                                doShowHolderVw_1st_SERVICE(1); // network error
                            } else {
                                Log.d("play", "no - 설정 확인1");
                                doShowHolderVw_1st_SERVICE(2); // 듣기설정에서 사용불가 상태 표시
                            }
                        } else {
                            Log.d("play", "no - 네트웍 불가..");
                            // With no connection at all, holder kind 1 is shown and nothing is
                            // downloaded.
                            doShowHolderVw_1st_SERVICE(1); // network error
                        }
                    } else {
                        // A cached file needs no network: the warning view is hidden and the
                        // player is prepared at once.
                        doHideHolder_WaningVw_SERVICE();
                        initPlayer(mp3LocalFilePath, isRightAfter);
                    }
                } // end : 파일 존재 체크
            } else if (isAvailable_code == 2) {
                Log.d("play", "이용권 확인(무료이용 권함)");
                doShowHolderVw_1st_SERVICE(4);
                CC.toastCenter(this, "이용권 확인(무료이용 권함)");
            } else if (isAvailable_code == 3) {
                Log.d("play", "이용권 확인(무료이용 마감)");
                doShowHolderVw_1st_SERVICE(5);
            } else {
                Log.d("play", "no - 서비스 안되는 역본..33");
                doShowHolderVw_1st_SERVICE(3); // 들을 수 없는 역본
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //
    }

    // 음원 파일을 내려받고, readyNext 가 아니면 받은 뒤 바로 재생을 준비한다
    public void asyncBibleAudioDown(final String mp3ServerFilePath, final String mp3LocalFilePath,
                                    final boolean readyNext, final boolean isRightAfter) {
        //---------------------------------------------------
        Observable.fromCallable(() -> {
            // Runs on an io thread: streams the URL into the local file in 1024-byte reads and
            // returns {Content-Length header, bytes written}; HttpURLConnection reports -1 as the
            // length when the server sends none.
            try {
                URL url = new URL(mp3ServerFilePath);
                HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
                conexion.setConnectTimeout(5000);
                conexion.setReadTimeout(5000);
                int lenghtOfFile = conexion.getContentLength();
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                File file = new File(mp3LocalFilePath);
                try (InputStream input = conexion.getInputStream();
                     FileOutputStream output = new FileOutputStream(file)) {
                    while ((count = input.read(data)) > 0) {
                        total += count;
                        output.write(data, 0, count);
                    }
                } finally {
                    conexion.disconnect();
                }
                Log.i("AsyncBibleAudioDown", "doInBackground() ");
                // Example: a 2,000,000-byte response read in full returns {2000000, 2000000} and
                // is accepted below; a stream cut at 1,500,000 returns {2000000, 1500000}, and a
                // foreground download then deletes the file.
                return new long[]{lenghtOfFile, total > 0 ? total : 0};
            } catch (SocketTimeoutException e) {
                // The network-error view is posted to the main looper because this runs on an io
                // thread. Prefetches skip the view, the alert and its delayed shutdown.
                Handler handler = new Handler(Looper.getMainLooper());
                if (!readyNext) handler.postDelayed(() -> doShowHolderVw_1st_SERVICE(1), 50);
                if (!readyNext) error_alert(2);
                e.printStackTrace();
                // Each failure is rethrown so the error consumer below runs, which clears the
                // downloading flag, deletes any partial file and sends indicator kind 1;
                // error_alert posts its delayed work to the main looper, so it can be called from
                // this io thread.
                throw new Exception("GO_CANCEL");
            } catch (ConnectTimeoutException e) {
                Handler handler = new Handler(Looper.getMainLooper());
                if (!readyNext) handler.postDelayed(() -> doShowHolderVw_1st_SERVICE(1), 50);
                if (!readyNext) error_alert(2);
                e.printStackTrace();
                throw new Exception("GO_CANCEL");
            } catch (Exception e) {
                Handler handler = new Handler(Looper.getMainLooper());
                if (!readyNext) handler.postDelayed(() -> doShowHolderVw_1st_SERVICE(1), 50);
                if (!readyNext) error_alert(2);
                e.printStackTrace();
                throw new Exception("GO_CANCEL");
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Marks a download in progress on the application before any bytes move; only
                    // foreground downloads send indicator kind 0 to the activity.
                    applicationClass.now_on_downloading = true;
                    Log.i("AsyncBibleAudioDown", "onPreExecute() ");
                    if (!readyNext) on_downloading_broadcast(0);
                })
                .doOnDispose(() -> {
                    System.out.println("Async Task was cancelled");
                })
                .subscribe(
                        result -> {
                            long lenghtOfFile = result[0];
                            long total = result[1];
                            System.out.println("Async Task Result: " + lenghtOfFile + "::" + total);
                            // 결과 처리
                            if (readyNext) {
                                // Prefetch results are not compared here; the file's size is
                                // checked later, when initAudio_SERVICE or the next prefetch finds
                                // it on disk.
                                applicationClass.now_on_downloading = false;
                            } else {
                                try {
                                    if (total > 0) { // 파일상태 체크
                                        // A length mismatch deletes the file, shows holder kind 1
                                        // and raises the failure alert; a match hides the warning
                                        // view and prepares the player from the new file.
                                        if (lenghtOfFile != total) { // 파일상태 체크
                                            // 파일 삭제
                                            File file33 = new File(mp3LocalFilePath);
                                            boolean delete_success = file33.delete();
                                            Log.v("delete_success", "" + delete_success);
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.postDelayed(() -> doShowHolderVw_1st_SERVICE(1), 50); // network error
                                            if (!readyNext)
                                                error_alert(2);
                                        } else {
                                            doHideHolder_WaningVw_SERVICE();
                                            initPlayer(mp3LocalFilePath, isRightAfter);
                                            applicationClass.now_on_downloading = false;
                                        }
                                    } else { // 파일용량 체크
                                        // Zero bytes written shows holder kind 3 instead of
                                        // preparing an empty file.
                                        doShowHolderVw_1st_SERVICE(3); // cannot open! 파일용량 체크
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } // end-catch
                            } // 결과 처리 end-not readyNext

                            // Indicator kind 1 is sent after every successful emission, prefetches
                            // included.
                            on_downloading_broadcast(1);
                        },
                        throwable -> {
                            System.err.println("Async Task Error: " + throwable.getMessage());
                            // Any failure, prefetch included, ends up here and removes whatever
                            // partial file was written, so a later size check never sees it.
                            applicationClass.now_on_downloading = false;
                            // 파일 삭제
                            File file33 = new File(mp3LocalFilePath);
                            boolean delete_success = file33.delete();
                            Log.v("delete_success 33", "" + delete_success);

                            on_downloading_broadcast(1);
                        },
                        () -> {
                            System.out.println("Async Task completed successfully");
                        }
                );
    } // end: asyncBibleAudioDown


    /**
     * Prefetches the file named by "next_file_name" and "next_file_path" in the same page JSON,
     * with the same availability, size and network checks as initAudio_SERVICE but without any UI:
     * readyNext is true, so failures skip the holder view and alert and nothing is prepared.
     * Called each time playOnPause_SERVICE starts a prepared player.
     */
    private void readyNextAudioFile_SERVICE() {
        // 다음장 음원 파일을 미리 내려받아 둔다
        try {
            int isAvailable_code;
            dInfo = applicationClass._dThisPageInfo.optJSONObject("info");
            _sFB = dInfo.optString("bible_ver_1");
            isAvailable_code = CC.isAudioAvailable_forTong(_sFB);
            if (isAvailable_code == 4 || isAvailable_code == 5) {
                JSONObject dtl_audio = applicationClass._dThisPageInfo.optJSONObject("audio");
                String file_name = dtl_audio.optString("next_file_name");
                String sServerPath_next = dtl_audio.optString("next_file_path");
                sServerPath_next = sServerPath_next.replace("http://", "https://");
                if (!file_name.equals("")) {
                    String mp3LocalFilePath_Next = CC.get_mp3_local_file_path(file_name, this);
                    Log.d("mp3LocalFilePath readyNextAudioFile_SERVICE", mp3LocalFilePath_Next + " :: " + file_name);
                    // 파일 존재 체크
                    long filesize = 0;
                    boolean downLoadChoice = true;
                    File file = new File(mp3LocalFilePath_Next);
                    if (file.exists()) {
                        filesize = file.length(); // 바이트 단위 파일용량
                        Log.e("file.length()", "" + file.length());
                        if (CC.is_filesize_correct(this, _sFB, file_name, filesize)) {
                            downLoadChoice = false;
                        }
                    }
                    if (downLoadChoice) {
                        Log.d("compare", "Must Receive from Server!!! - Tong:readyNextAudioFile_SERVICE()");
                        //
                        boolean canDownLoad = false;
                        boolean setted_play_3g_lte = CC.DFTBis("setted play-3g-lte", true);
                        if (CC.isNetStateOn(getApplicationContext())) { // 현재 연결 상태 체크
                            // 3g/lte 허용 설정이거나 와이파이일 때만 다운로드
                            if ((setted_play_3g_lte) || (CC.getNetworkType(getApplicationContext()) == 1)) {
                                canDownLoad = true;
                            } else if (setted_play_3g_lte) {
                                canDownLoad = true;
                            } else {
                                canDownLoad = false;
                            }
                        } // end : canDownLoad
                        if (canDownLoad) {
                            asyncBibleAudioDown(sServerPath_next, mp3LocalFilePath_Next, true, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------
    // ------------ AudioPlayer 공통 부분 -------------- 여기서 부터 -END-
    // ------------------------------------------------------
    public void playOnPause_SERVICE() {
        // Does nothing if there is no shared player or it is already playing. A prepared player
        // gets its speed and starts, followed by the seek-bar timer, session metadata,
        // notification, focus request and next-file prefetch; an unprepared one re-runs
        // initAudio_SERVICE with isRightAfter false, so the prepared player then waits for another
        // play request.
        Log.d("playOnPause_SERVICE", "playOnPause_SERVICE");
        if (applicationClass.mMediaPlayer != null) {
            if (!applicationClass.isNowPlaying()) {
                // Set before the prepared check, so it is true even when only re-initialisation
                // happens.
                applicationClass.wasListening = true;
                if (applicationClass.isPrepared) {
                    PlaybackParams myPlayBackParams = new PlaybackParams();
                    // Speed comes from CC.get_play_level for the current version; a failure to
                    // apply it is logged and does not stop playback from starting.
                    myPlayBackParams.setSpeed(CC.get_play_level(_sFB));
                    try {
                        applicationClass.mMediaPlayer.setPlaybackParams(myPlayBackParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Handler handler = new Handler();
                    // Copies the pair into the application so other screens see the audio that is
                    // playing, then saves it to config_setting with commit; the delay means a
                    // pause within that second still saves the pair.
                    handler.postDelayed(() -> {
                        applicationClass._iThisBindx = playBindx;
                        applicationClass._iThisBjang = playBjang;
                        // 재생을 시작했으므로 현재 장을 저장한다.
                        SharedPreferences.Editor editor = CC.config_setting.edit();
                        editor.putInt("this bible indx", playBindx);
                        editor.putInt("this bible jang", playBjang);
                        editor.commit();
                    }, 1000); // 재생 시작 1초 후에 저장
                    // --------------------------------------------------------------------------------------
                    applicationClass.mMediaPlayer.start();
                    // Sent after start so the activity's seek-bar timer begins with playback
                    // already running.
                    Intent intent = new Intent("ACTION_seekBarTimerStart_tong");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    // -----------------------------------------------------------------
                    try {
                        // Metadata uses tmpBitmap, which is null until onStartCommand loads it,
                        // and the version name from CC._dicBibleVers; on any failure the metadata
                        // is cleared rather than left showing an earlier track.
                        mediaSessionCompat.setMetadata(new MediaMetadataCompat.Builder()
                                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, (tmpBitmap))
                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "말씀듣기")
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, CC._dicBibleVers.get(_sFB))
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, getNoti_title())
                                .build());
                    } catch (Exception e) {
                        mediaSessionCompat.setMetadata(null);
                        e.printStackTrace();
                    }
                    //--
                    applicationClass.isOnListen = true;
                    // The notification reads isNowPlaying, so rebuilding it after start shows the
                    // pause icon.
                    setNotificaationPlayerForeground(getNoti_title());
                    // -----------------------------------------------------------------
                    getAudioFocus();
                    // Prefetch runs last, after focus is requested, so the next file downloads
                    // while this one plays.
                    readyNextAudioFile_SERVICE();
                } else {
                    Log.e("isPrepared", "not");
                    try {
                        // Refreshes the index pair from the application so the save after the next
                        // start records what the activity currently shows.
                        playBindx = applicationClass._iThisBindx;
                        playBjang = applicationClass._iThisBjang;
                        initAudio_SERVICE(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    } // end playOnPause_SERVICE

    /**
     * Builds the custom player notification and re-posts it as the foreground notification under
     * ID 102. Each button fires a package broadcast handled by mBroadcastReceiver; they all use
     * request code 0 but differ by action, so their PendingIntents stay distinct. The play/pause
     * icon reflects isNowPlaying at call time, so play and pause paths call this after the player
     * changes state.
     */
    private void setNotificaationPlayerForeground(String noti_txt) {
        RemoteViews view = new RemoteViews(getPackageName(),
                R.layout.noti_mediaplayer_tongread);
        view.setOnClickPendingIntent(R.id.play_pause, PendingIntent.getBroadcast(this, 0, new Intent("ACTION_NOTIBAR_PAUSEorPLAY").setPackage(getPackageName()), (int) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT)));
        view.setImageViewResource(R.id.play_pause, applicationClass.isNowPlaying() ? R.drawable.btn_bible_pause : R.drawable.btn_bible_play);
        view.setTextViewText(R.id.push_title, noti_txt);
        view.setOnClickPendingIntent(R.id.btn_noti_close, PendingIntent.getBroadcast(this, 0, new Intent("ACTION_NOTIBAR_GPBIBLE_CLOSE").setPackage(getPackageName()), (int) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT)));
        view.setOnClickPendingIntent(R.id.play_prev, PendingIntent.getBroadcast(this, 0, new Intent("ACTION_NOTIBAR_PREV_15sec").setPackage(getPackageName()), (int) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT)));
        view.setOnClickPendingIntent(R.id.play_next, PendingIntent.getBroadcast(this, 0, new Intent("ACTION_NOTIBAR_NEXT_15sec").setPackage(getPackageName()), (int) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT)));
        view.setOnClickPendingIntent(R.id.btn_next_jang, PendingIntent.getBroadcast(this, 0, new Intent("ACTION_NOTIBAR_NEXT_jang").setPackage(getPackageName()), (int) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT)));
        view.setOnClickPendingIntent(R.id.btn_prev_jang, PendingIntent.getBroadcast(this, 0, new Intent("ACTION_NOTIBAR_PREV_jang").setPackage(getPackageName()), (int) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT)));
        //
        Intent inten55 = new Intent(this, TongRead.class);
        // Tapping the notification body opens TongRead with FLAG_ACTIVITY_SINGLE_TOP, reusing an
        // instance already at the top instead of stacking a new one.
        inten55.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intentPendingOpen = PendingIntent.getActivity(this, 0, inten55,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification mNotification;
        // From Android 12 the custom view is set through the decorated style and FLAG_NO_CLEAR
        // blocks clearing it; earlier versions assign contentView directly on an ongoing
        // notification with a ticker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mNotification = new NotificationCompat.Builder(this, "channel2")
                    .setAutoCancel(false)
                    .setShowWhen(false)
                    .setSmallIcon(R.drawable.ic_stat_bible)
                    .setContentIntent(intentPendingOpen)
                    .setCustomContentView(view)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .build();
            mNotification.flags |= Notification.FLAG_NO_CLEAR;
        } else {
            mNotification = new NotificationCompat.Builder(this, "channel2")
                    .setTicker("말씀듣기 - "+noti_txt)
                    .setSmallIcon(R.drawable.ic_stat_bible)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(intentPendingOpen)
                    .build();
            mNotification.contentView = view;
        }

        // Foreground Service로 등록
        final int FOREGROUND_SERVICE_ID = 102; // ID (Noti 중복 방지)
        this.startForeground(FOREGROUND_SERVICE_ID, mNotification);
    } // END: setNotificaationPlayerForeground

    /**
     * Asks the activity to show holder kind wKind, then sends the close action, which this
     * service's receiver turns into a pause if anything is playing.
     */
    public void doShowHolderVw_1st_SERVICE(int wKind) {
        Intent intent = new Intent("ACTION_doShowHolderVw_1st");
        intent.putExtra("wKind", wKind);
        //
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        sendBroadcast(new Intent("ACTION_NOTIBAR_GPBIBLE_CLOSE").setPackage(getPackageName()));
    }

    /**
     * Asks the activity to hide the warning holder; sent just before a usable file is prepared.
     */
    public void doHideHolder_WaningVw_SERVICE() {
        Intent intent = new Intent("ACTION_doHideHolder_WaningVw");
        //
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Alias for stopOnPlay_SERVICE used by the toggle and close actions.
     */
    public void stopScrollNPlay_SERVICE() {
        Log.i("stopScrollNPlay_SERVICE", "stopScrollNPlay");
        stopOnPlay_SERVICE();
    }

    /**
     * Clears wasListening on every call but pauses only a player that is playing, then rebuilds
     * the notification to show the play icon; pausing keeps the prepared state and position.
     */
    public void stopOnPlay_SERVICE() { // pause() is better than stop()
        applicationClass.wasListening = false;
        Log.v("stopOnPlay_SERVICE", "stopOnPlay_SERVICE");
        if (applicationClass.mMediaPlayer != null && applicationClass.isNowPlaying()) {
            applicationClass.mMediaPlayer.pause();
            Log.v("pauseOnPlay_SERVICE", "pause()");
            setNotificaationPlayerForeground(getNoti_title());
        } else {
            Log.v("stopOnPlay_SERVICE", "stopOnPlay_SERVICE() not");
        }
    }

    /**
     * Same as stopOnPlay_SERVICE without the null and playing checks, so the shared player must
     * exist and be in a state where MediaPlayer.pause is allowed, or it throws.
     */
    public void stopOnPlay_SERVICE_for_not_isAutoNextPage() {
        applicationClass.wasListening = false;
        applicationClass.mMediaPlayer.pause();
        Log.v("pauseOnPlay_SERVICE", "pause()");
        setNotificaationPlayerForeground(getNoti_title());
    }

    public void pauseOrPlay() {
    }

    /**
     * Skips 15 s forward. Example: at 50000 ms of a 60000 ms file the target 65000 passes the end,
     * so playback pauses, the activity is notified 100 ms later and the position resets to 0; at
     * 10000 it seeks to 25000. Errors from a missing or unprepared player are logged.
     */
    public void next15sec_SERVICE() {
        try {
            int audio_currentTimeMs = applicationClass.mMediaPlayer.getCurrentPosition();
            audio_currentTimeMs += 15000; // 15s seconds
            if (audio_currentTimeMs > applicationClass.mMediaPlayer.getDuration()) {
                stopOnPlay_SERVICE();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(new Intent("ACTION_pauseOnPlay_ACTIVITY_tong"));
                    }
                }, 100);
                audio_currentTimeMs = 0;
            }
            applicationClass.mMediaPlayer.seekTo(audio_currentTimeMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //
    }

    /**
     * Skips 15 s back, clamped at zero: 10000 ms becomes 0 and 40000 becomes 25000.
     */
    public void prev15sec_SERVICE() {
        try {
            int audio_currentTimeMs = applicationClass.mMediaPlayer.getCurrentPosition();
            audio_currentTimeMs -= 15000; // 15s seconds
            if (audio_currentTimeMs < 0) {
                audio_currentTimeMs = 0;
            }
            applicationClass.mMediaPlayer.seekTo(audio_currentTimeMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the close action after 10 s and stopSelf after 12 s on the calling thread's
     * looper, so it must be called from a thread that has a Looper, such as the main thread.
     */
    public void call_error_TTS() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ServiceTongPlayer.this.sendBroadcast(new Intent("ACTION_NOTIBAR_GPBIBLE_CLOSE").setPackage(getPackageName()));
                }
            }, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ServiceTongPlayer.this.stopSelf();
                }
            }, 12000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only kinds 1 and 2 do anything: the activity receives a failure message with the kind, then
     * the close action follows after 10 s and stopSelf after 12 s. Both delays use the main
     * looper, which is why the download code can call this from its io thread.
     */
    public void error_alert(final int kind) {
        if ((kind == 1) ||
                (kind == 2)) {
            try {
                Intent intent = new Intent(
                        "ACTION_mp3_download_fail_message_Tong");
                intent.putExtra("kind", kind);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                // 10초 후 알림바 닫기
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ServiceTongPlayer.this.sendBroadcast(new Intent("ACTION_NOTIBAR_GPBIBLE_CLOSE").setPackage(getPackageName()));
                    }
                }, 10000); // end postDelayed

                // 12초 후 서비스 종료
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ServiceTongPlayer.this.stopSelf();
                    }
                }, 12000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the download indicator: kind 0 when a foreground download starts, kind 1 when any
     * download ends or fails and when the service is destroyed.
     */
    public void on_downloading_broadcast(int kind) {
        Intent intent = new Intent("ACTION_mp3_download_ing_indicator");
        intent.putExtra("kind", kind);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    //--------------------------------------------------------------------------------------------------------
    private String getNoti_title() {
        // Builds the notification and session title from the page JSON: the entry of
        // table.array_range_name at this.this_page minus 1, followed by a fixed suffix. Example:
        // this_page 3 picks index 2. A missing object or array leaves the range name empty, so the
        // title starts with " - ".
        String noti_txt = "";
        try {
            JSONArray array_range_name;
            String this_title = "";
            try {
                JSONObject dtl_table = applicationClass._dThisPageInfo.optJSONObject("table");
                JSONObject dtl_this = applicationClass._dThisPageInfo.optJSONObject("this");
                array_range_name = dtl_table.optJSONArray("array_range_name");
                this_title = array_range_name.optString(dtl_this.optInt("this_page") - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            noti_txt = String.format("%s - %s", this_title, "통독계획표로 읽기");
        } catch (Exception e) {
            noti_txt = "통독계획표로 읽기";
            e.printStackTrace();
        }
        return noti_txt;
    }

    private void alert_now_4G() {
    }
}
