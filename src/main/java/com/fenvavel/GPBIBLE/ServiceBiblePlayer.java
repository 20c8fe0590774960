/*
 * Runs audio playback as a foreground service that is driven by action-string broadcasts. For the
 * current playBindx/playBjang pair it resolves a local mp3 path. If that file is absent or its
 * size check fails, it first downloads the file over HTTP through RxJava. It then prepares the
 * MediaPlayer shared through ApplicationClass asynchronously. When preparation finishes it applies
 * a pending resume offset and may start playing; when a file completes, settings pick the next
 * pair and the cycle re-enters initAudio_SERVICE. Playback state is mirrored to a
 * MediaSessionCompat and a media-style notification, while ApplicationClass fields such as
 * mMediaPlayer, isPrepared, wasListening and _iThisBindx/_iThisBjang carry state shared with the
 * rest of the app.
 */
package com.fenvavel.GPBIBLE;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.ETC.ApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;

public class ServiceBiblePlayer extends Service {
  /**
   * Kept so onDestroy can unregister mPhoneStateListener; it stays null if the system-service
   * lookup in onCreate throws, and onDestroy checks for that.
   */
  private TelephonyManager mTelephonyManager;
  /**
   * Created in onCreate as a partial wake lock; onDestroy releases it only when isHeld() reports
   * true, so an unheld lock is never released.
   */
  PowerManager.WakeLock wakeLock;
  private ApplicationClass applicationClass;
  /**
   * Set by the ringing and off-hook cases and cleared only inside the delayed idle runnable, so
   * each call produces at most one resume broadcast.
   */
  private boolean wasPlayingBeforeCalling = false; // 전화 걸려오기 전에 재생 중이었는지 확인

  /**
   * Static so other classes can test it without a service reference; onCreate sets it true and
   * onDestroy sets it false.
   */
  public static boolean isRunningServicePlayer = false;
  /**
   * The pair the service is about to load, -1 until first set. It is filled from
   * applicationClass._iThisBindx/_iThisBjang on ACTION_init_audio and in playOnPause_SERVICE's
   * reload branch, and is set directly by onCompleteAction_SERVICE, playNextJang and playPrevJang;
   * the reverse copy into ApplicationClass happens one second after playback starts.
   */
  int playBindx = -1;
  int playBjang = -1;

  private AudioManager mAudioManager;

  /**
   * Filled from the launcher drawable on an "Action1" start and put into the media-session
   * metadata as album art; it is null until such a start has run.
   */
  Bitmap tmpBitmap;

  /**
   * Created lazily on the first "Action1" start, used only by call_error_TTS, and stopped and shut
   * down in onDestroy.
   */
  TextToSpeech textToSpeech = null;

  /**
   * Empty until get_sFB fills it, after which it is cached for the life of the service. Methods
   * that read the field directly rely on an earlier get_sFB call; initAudio_SERVICE makes that
   * call on its first step.
   */
  String _sFB="";

  /**
   * Read once in onPrepared and then reset to 0, so a later prepare without a fresh
   * ACTION_init_audio starts from the beginning.
   */
  private int pendingSeekTime = 0; // 이어듣기 seek 위치를 prepared까지 보관

  private MediaSessionCompat mediaSessionCompat;
  /**
   * Receives media-button and transport-control events from the session. Play and pause both send
   * the same toggle broadcast, so mBroadcastReceiver decides from isNowPlaying() whether to pause
   * or start, while skip events move the pair directly.
   */
  private MediaSessionCompat.Callback mediaSessionCompatCallBack = new MediaSessionCompat.Callback() {
    @Override
    public void onPlay() {
      super.onPlay();
      sendBroadcast(new Intent("ACTION_NOTIBAR_PAUSEorPLAY").setPackage(getPackageName()));
    }

    @Override
    public void onPause() {
      super.onPause();
      sendBroadcast(new Intent("ACTION_NOTIBAR_PAUSEorPLAY").setPackage(getPackageName()));
    }

    @Override
    public void onSkipToNext() {
      super.onSkipToNext();
      playNextJang();
    }

    @Override
    public void onSkipToPrevious() {
      super.onSkipToPrevious();
      playPrevJang();
    }

    @Override
    public void onStop() {
      super.onStop();
    }
  };

  /**
   * Sets up everything the receivers and playback methods need before any command arrives: the
   * shared preferences, the shared MediaPlayer, the broadcast receivers, the call-state listener,
   * the wake lock object and the active media session.
   */
  @Override
  public void onCreate(){
    super.onCreate();

    Log.d("ServiceBiblePlayer", "onCreate() ");
    isRunningServicePlayer = true;

    applicationClass = (ApplicationClass) getApplicationContext();
    // 환경설정 객체화
    if(CC.config_setting == null)
      CC.config_setting = getSharedPreferences("config_setting", MODE_PRIVATE);

    // MediaPlayer init
    if ( applicationClass.mMediaPlayer == null )
    {
      applicationClass.mMediaPlayer = new MediaPlayer();
    }

    // Registered here so that broadcasts sent by the activity, notification and widget reach this
    // instance as soon as it exists.
    registerBiblePlayerBroadCastReceiver();



    // Any failure here is only logged: calls then go unmonitored, but the rest of onCreate still
    // runs.
    try {
      mTelephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
      mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // play 중에도 sleep 모드 안되게 할 것
    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
    // Only the lock object is created here; the MediaPlayer itself is given PARTIAL_WAKE_LOCK
    // through setWakeMode in initPlayer.
    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MY_TAG");


    // Both flags route hardware media buttons and transport controls to
    // mediaSessionCompatCallBack. A failure anywhere in this block is logged and leaves
    // mediaSessionCompat null or partly set up, which updatePlaybackState and the notification
    // code check before use.
    try {
      mediaSessionCompat = new MediaSessionCompat(this, "ServiceBiblePlayer");
      mediaSessionCompat.setCallback(mediaSessionCompatCallBack);
      mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
          | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
      mediaSessionCompat.setActive(true);

      // 초기 상태를 NONE으로 설정 (MediaMetadata가 없는 상태)
      updatePlaybackState(PlaybackStateCompat.STATE_NONE);

      // MediaSession을 활성화 상태로 유지
      mediaSessionCompat.setActive(true);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d("ServiceBiblePlayer", "onStartCommand - " + startId);

    try {
      if(intent.getAction().equals("Action1")){
        Log.i("onStartCommand-Action1", "---서비스 스타트--- ");

        // Called first so the service enters the foreground with an empty title before playback
        // exists; playOnPause_SERVICE and the stop methods later rebuild it with a title.
        setNotificaationPlayerForeground("");

        if (textToSpeech == null) {
          // The pitch of 0.7 and rate of 1.2 are applied only when Korean language data is
          // present; on a missing or unsupported language, or a failed init, the engine keeps its
          // defaults.
          textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
              if (status == TextToSpeech.SUCCESS) {
                try {
                  int result = textToSpeech.setLanguage(Locale.KOREA);
                  if (result == TextToSpeech.LANG_MISSING_DATA
                      || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                  } else  {
                    textToSpeech.setPitch(0.7f); // 음높이 조정
                    textToSpeech.setSpeechRate(1.2f); // 스피디하게
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
          });
        }


        // --- 앨범 아트용 Bitmap 얻기 ---
        tmpBitmap = ((BitmapDrawable) getDrawable(
                R.drawable.ic_launcher)).getBitmap();

      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // With START_STICKY the system may recreate the service and call this method with a null
    // intent, which lands in the catch above.
    return START_STICKY; // 서비스 비정상 종료 시 on stand by. 꼭 필요!!!
  }

  private void registerBiblePlayerBroadCastReceiver(){
    // Each action added here must also be matched in mBroadcastReceiver.onReceive; the
    // headset-plug action goes to a separate receiver.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("ACTION_init_audio");
    intentFilter.addAction("ACTION_playOnPause");
    intentFilter.addAction("ACTION_stopOnPlay");
    intentFilter.addAction("ACTION_pauseOnPlay_SERVICE");
    intentFilter.addAction("ACTION_NOTIBAR_PAUSEorPLAY");
    intentFilter.addAction("ACTION_appWidget_PAUSEorPLAY");
    intentFilter.addAction("ACTION_NOTIBAR_GPBIBLE_CLOSE");
    intentFilter.addAction("ACTION_NOTIBAR_PREV_15sec");
    intentFilter.addAction("ACTION_NOTIBAR_NEXT_15sec");
    intentFilter.addAction("ACTION_NOTIBAR_NEXT_jang");
    intentFilter.addAction("ACTION_NOTIBAR_PREV_jang");

    // Not exported: RECEIVER_NOT_EXPORTED on API 33+ (core 1.6.0 has no ContextCompat.registerReceiver)
    if (Build.VERSION.SDK_INT >= 33) registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    else registerReceiver(mBroadcastReceiver, intentFilter);

    // 헤드셋 분리 broadcast 모니터링
    registerReceiver(plugStateChangeReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
  }

  @Override
  public void onDestroy() {
    Log.d("ServiceBiblePlayer", "onDestroy");

    isRunningServicePlayer = false;

    if (mTelephonyManager != null) mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

    if(wakeLock != null) {
      if (wakeLock.isHeld()) {
        Log.v("wakeLock", "release()");
        wakeLock.release();
      }
    }

    // The shared player is released and nulled, so the next onCreate or initPlayer builds a fresh
    // one instead of touching a released instance.
    if (!applicationClass.isNullMediaPlayInstance()) {
      applicationClass.mMediaPlayer.reset();
      applicationClass.mMediaPlayer.release();
      applicationClass.mMediaPlayer = null;
    }

    if (mediaSessionCompat != null) {
      mediaSessionCompat.setActive(false);
      mediaSessionCompat.release();
      mediaSessionCompat = null;
    }

    if (mBroadcastReceiver != null) unregisterReceiver(mBroadcastReceiver);
    if (plugStateChangeReceiver != null) unregisterReceiver(plugStateChangeReceiver);
    removeAudioFocus();

    GpBibleMain.TFLAG = false;


    Log.i("SERVICE TAG ", "==== 서비스 destroyed ===");

    // 작동중인 TTS 강제 제거
    if (textToSpeech != null) {
      textToSpeech.stop();
      textToSpeech.shutdown();
      textToSpeech = null;
    }

    // Sends the same kind 1 that every download-ending path sends, so listeners see an end state
    // even if a download was still running when the service was destroyed.
    on_downloading_broadcast(1);

    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    Log.d("ServiceBiblePlayer", "onBind");
    return null;
  }

  /**
   * Loads mp3FilePath into the shared player and returns before it is ready: the listeners
   * installed here do the rest when prepareAsync finishes. If isRightAfter is true, playback
   * starts as soon as the file is prepared; otherwise only the wasListening path in onPrepared may
   * start it.
   */
  public void initPlayer(final String mp3FilePath, final boolean isRightAfter) {
    Log.d("initPlayer: mp3FilePath", mp3FilePath);

    try {
      // Audio가 동작 중 이거나 새로운 Audio File의 load 완료인 경우
      if (applicationClass.isNowPlaying()) {
        applicationClass.mMediaPlayer.stop();
        applicationClass.mMediaPlayer.reset();
      }

      if( applicationClass.isNullMediaPlayInstance() == false )
        applicationClass.mMediaPlayer.reset();

      // MediaPlayer init
      if ( applicationClass.isNullMediaPlayInstance() )
        applicationClass.mMediaPlayer = new MediaPlayer();


      try {
        // Keeps the CPU awake while this player plays, using the platform's partial wake lock.
        applicationClass.mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        // An unreadable path throws IOException, which is caught below; prepareAsync is then never
        // reached and no listener fires.
        applicationClass.mMediaPlayer.setDataSource(mp3FilePath);

        applicationClass.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {


            Log.d("state","재생완료 : ");

            // The equals check ignores callbacks from a player that has since been replaced in
            // applicationClass.mMediaPlayer.
            if (
                (mp != null) &&
                    (applicationClass.mMediaPlayer != null) &&
                    ( applicationClass.mMediaPlayer.equals(mp) )
            ) {

              // Debounce: the first completion sets the flag and clears it one second later, so a
              // second completion inside that second only shows a toast. Because the flag lives in
              // ApplicationClass, anything else that sets it also suppresses this handler while it
              // stays true.
              if( ! applicationClass.next_jang_setted_in_several_seconds ) {
                applicationClass.next_jang_setted_in_several_seconds = true;

                new Handler().postDelayed( () -> applicationClass.next_jang_setted_in_several_seconds = false, 1000  );


                //오디오가 끝나면 처리할 것들 && 읽기표에 체크하기 + 자동다음장으로 넘어가게 하기
                onCompleteAction_SERVICE();
              } else
                CC.toastCenter(ServiceBiblePlayer.this, "방금 '읽기표 체크 후 다음장' 버튼을 클릭하셨습니다.");

            }
          }
        });

        // Cleared before prepareAsync so that playOnPause_SERVICE does not start a player that is
        // still preparing; it falls back to initAudio_SERVICE instead.
        applicationClass.isPrepared = false;
        applicationClass.mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          @Override
          public void onPrepared(MediaPlayer mp) {
            Log.i("setOnPreparedListener", "OK");
            applicationClass.isPrepared = true;
            // The pair is read from playBindx/playBjang when preparation finishes, not when
            // initPlayer was called; if those fields changed meanwhile, the newer values are
            // recorded.
            applicationClass.preparedBindx = playBindx;
            applicationClass.preparedBjang = playBjang;

            // 재생 준비(preparation)가 된 파일은 파일 시간을 현재 시간으로 변경한다.
            File file = new File(mp3FilePath);

            if (file.exists()) {
              Long currentTime = System.currentTimeMillis();
              file.setLastModified(currentTime);
            }

            // 이어듣기 - prepared 완료 후 seekTo 실행
            final int seekTime = pendingSeekTime;
            // Clamps the resume offset. For example, pendingSeekTime 300000 with a duration of
            // 240000 becomes 0. A duration of 0 or less, meaning unknown, leaves the offset as it
            // is.
            int safeSeek = seekTime;
            try {
              int duration = mp.getDuration();
              if (duration > 0 && safeSeek >= duration) safeSeek = 0;
            } catch (Exception e) {
              e.printStackTrace();
            }
            // Only positive offsets seek. If seekTo throws, safeSeek drops to 0, so the broadcast
            // below reports the position actually used.
            if (safeSeek > 0) {
              try {
                mp.seekTo(safeSeek);
                Log.i("onPrepared", "이어듣기 실행: seekTo(" + safeSeek + "ms)");
              } catch (IllegalStateException e) {
                e.printStackTrace();
                safeSeek = 0;
              }
            }
            // Consumed here so that the offset applies to one prepare only.
            pendingSeekTime = 0;
            // prepared 완료 알림 + 적용된 seekTo 위치 전달
            final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            localBroadcastManager.sendBroadcast(
                new Intent("custom-event-name")
                    .putExtra("message", "postNotificationInitPlayerPrepared")
                    .putExtra("seekTimeTo", safeSeek)
            );

            // isPrepared is already true at this point, so playOnPause_SERVICE takes its playing
            // branch rather than reloading.
            if (isRightAfter) {
              playOnPause_SERVICE();
            } // end of if


            Log.d( "applicationClass.wasListening" , String.format("%b", applicationClass.wasListening));

            // Auto-resume check for continuous listening. Because && binds tighter than ||, the
            // first test is true for values below 1 or above 4, which always resume. Values 1 to 3
            // resume only inside a time window after the stored end time, and value 4 resumes
            // unless playBjang is 1 or less.
            if ( applicationClass.wasListening ) {
              boolean is = true;

              // 설정과 상태를 대조하여  is = true or false를 결정
              int useTime = CC.DFTInt("setted bg-play-sleep-time", 1);

              if ( (useTime < 1) || (useTime > 3) && (useTime != 4) )
                is = true;
              else {
                if ( useTime != 4 ) {
                  long funcCheckSetting_millis = 0; // 30분, 60분, 120분

                  try {
                    double numTimes = 0d;
                    if (useTime == 1)
                      numTimes = 2d;
                    else if (useTime == 2)
                      numTimes = 1d;
                    else if (useTime == 3)
                      numTimes = 0.5d;

                    // Window length in milliseconds. For example, useTime 1 gives 2 × 3,600,000 =
                    // 7,200,000, and useTime 3 gives 1,800,000.
                    funcCheckSetting_millis = (long)(numTimes * 60 * 60 * 1000);

                  } catch ( Exception e) {
                    e.printStackTrace();
                  }

                  // The default is 0 when nothing is stored, so endTime plus the window is always
                  // in the past and is ends up false. For example, with useTime 2 and a current
                  // time 3,700,000 ms after endTime, 3,600,000 ≤ 3,700,000 also gives false.
                  long endTime = CC.config_setting.getLong("bg-play-to value(date)", 0);

                  if( (endTime + funcCheckSetting_millis) <= System.currentTimeMillis() ) is = false;
                } else if ( playBjang <= 1 )
                  is = false;

              } //end of if

              Log.i("is-------", String.format("%b", is));

              if ( is ) {
                // After one second it copies the loaded pair into ApplicationClass and asks the
                // receiver to play. If isRightAfter already started playback, the later
                // playOnPause_SERVICE returns early because isNowPlaying() reports true.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    applicationClass._iThisBindx = playBindx;
                    applicationClass._iThisBjang = playBjang;
                    sendBroadcast(new Intent("ACTION_playOnPause").setPackage(getPackageName()));
                  }
                }, 1000);
              } else {
                Log.v("initPlayer", "is is false!!");
              }
            }
            // end of if - if(applicationClass.wasListening)
          }
        });
        // Returns immediately; onPrepared or onError fires later.
        applicationClass.mMediaPlayer.prepareAsync();
        Log.d("prepareAsync()", "prepareAsync()!! - Bible Service");

        applicationClass.mMediaPlayer
            .setOnErrorListener( new MediaPlayer.OnErrorListener(){
              @Override
              public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                try {
                  applicationClass.mMediaPlayer.stop();
                } catch (IllegalStateException e) {
                  e.printStackTrace();
                }
                applicationClass.mMediaPlayer.reset();
                applicationClass.mMediaPlayer.release();
                applicationClass.mMediaPlayer = new MediaPlayer();
                applicationClass.isPrepared = false;

                new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    // Set before the retry so that onPrepared for the re-downloaded file goes
                    // through the auto-resume path.
                    applicationClass.wasListening = true;
                    // The delete must happen before initAudio_SERVICE runs, or the existence and
                    // size checks would accept the faulty file again.
                    downAgainAndPlay(mp3FilePath);
                    initAudio_SERVICE(isRightAfter);
                    return;
                  }
                }, 500);

                return false;
              }
            });
      }
      catch (IOException e) {
        e.printStackTrace();
      } catch ( Exception e ) {
        e.printStackTrace();
        Log.e("aaaa", "this!!");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs once per finished file, guarded by the debounce in the completion listener. It rewinds
   * the player and marks the session paused, then, if listening continues and the auto-next
   * setting is on, it may record the finished pair, picks the next pair and loads it with
   * isRightAfter false. Playback then restarts through the wasListening path in onPrepared.
   */
  public void onCompleteAction_SERVICE() {
    // 액티비티에 재생 완료 알림
    sendBroadcast(new Intent("ACTION_onCompleteAction_ACTIVITY").setPackage(getPackageName()));

    // pause and seekTo throw IllegalStateException in unprepared states, so both are skipped
    // unless the player is marked prepared.
    if (applicationClass.mMediaPlayer != null && applicationClass.isPrepared) {
      applicationClass.mMediaPlayer.pause();
      applicationClass.mMediaPlayer.seekTo(0);
    }

    // Bible Audio가 재생이 끝났을 때 서비스에서 처리할 코딩
    updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);

    // 현재 들음 상태이면? 다음 장으로 넘어가도록 한다.
    if(applicationClass.wasListening) {

      if (CC.DFTBis("setted auto-next-page", true)) {

        // 자동으로 다음 장 넘어가기 옵션인 경우
        boolean isAutoChkRmark = CC.DFTBis("setted auto-check-brt", true);
        int sleepType = CC.DFTInt("setted bg-play-sleep-time", 1);
        int loop_kind = CC.DFTInt("setted bg-play-loop-kind", 0);

        // The finished pair is recorded only in sequential mode (loop_kind 0) or when the sleep
        // setting is 4; the repeat modes skip the record otherwise.
        if (isAutoChkRmark && ((loop_kind == 0) || (sleepType == 4)))
        {
          // 듣기표 체크
          applicationClass.plusRecordOneJang_bCode(CC._arrBcode[ applicationClass._iThisBindx ],
              applicationClass._iThisBjang );

          // 네트워크에 저장하기 - 듣기표 체크
          CC.syncQuicklyOnlyReadTable(this);
        }

        int nextBindx = 0;
        int nextBjang = 0;
        // With sleepType 4 every loop_kind falls through to sequential order. loop_kind 1 replays
        // the same pair. loop_kind 2 cycles within the same _iThisBindx: for example, at jang 5 of
        // a count of 5 it goes to 1, otherwise to jang plus 1.
        if(  (loop_kind == 1) && (sleepType < 4) ) {
          // 현재 장 반복 재생
          CC.toastCenter(this, String.format("'%s%d%s' 반복 재생 중입니다."
              ,CC._arrBname[applicationClass._iThisBindx], applicationClass._iThisBjang , applicationClass._iThisBindx==19?"편":"장" ));
          nextBindx = applicationClass._iThisBindx;
          nextBjang = applicationClass._iThisBjang;
        } else if ((loop_kind == 2) && (sleepType < 4)) {
          // 현재 편 반복 재생
          CC.toastCenter(this, String.format("'%s' 반복 재생 중입니다." ,CC._arrBname[applicationClass._iThisBindx]));
          nextBindx = applicationClass._iThisBindx;
          nextBjang = (applicationClass._iThisBjang < CC.get_iBjangSu_iBindx(applicationClass._iThisBindx))? applicationClass._iThisBjang +1 : 1;
        } else {
          // Sequential order: at the last jang it moves to the next index with jang 1, and index
          // 66 wraps to 1; otherwise the jang increases by 1.
          if( applicationClass._iThisBjang >= CC.get_iBjangSu_iBindx(applicationClass._iThisBindx) ) {
            nextBindx = applicationClass._iThisBindx + 1;
            nextBindx = (nextBindx  > 66 )? 1 : nextBindx;
            nextBjang = 1;
          } else {
            nextBindx = applicationClass._iThisBindx;
            nextBjang = applicationClass._iThisBjang + 1;
          }
        } // end of if

        // Only the pending pair changes here; applicationClass._iThisBindx/_iThisBjang follow one
        // second after playOnPause_SERVICE starts the new file.
        playBindx = nextBindx;
        playBjang = nextBjang;

        initAudio_SERVICE(false);

      } else {// 자동으로 다음장으로 넘어가기 옵션이 아닌 경우
        // Stops advancing: this clears wasListening so later completions do nothing beyond the
        // rewind.
        stopOnPlay_SERVICE_for_not_isAutoNextPage();
      }
    } // end of if(applicationClass.wasListening)
  } // end of onCompleteAction_SERVICE()

  /**
   * Only shows a toast and deletes the file; the caller's following initAudio_SERVICE call
   * performs the new download.
   */
  private void downAgainAndPlay( String mp3FilePath  ){
    CC.toastCenter(this, "음원 재생 오류로 인해 음원 파일을 다시 준비합니다");
    File file = new File(mp3FilePath);
    if (file.exists()) file.delete();
  }

  //  영구적으로 오디오 포커스를 얻은 후 리스너를 설정해주는 메소드입니다.
  public void getAudioFocus () {
    // Requests permanent focus each time playback starts, using the older stream-based call below
    // API 26 and an AudioFocusRequest from API 26 on. In both cases mOnAudioFocusChangeListener
    // receives the loss events.
    mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    // since API 26
    if (Build.VERSION.SDK_INT < 26) {
      mAudioManager.requestAudioFocus(
          mOnAudioFocusChangeListener,
          AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN);
    } else {
      AudioAttributes audioAttributes = new AudioAttributes.Builder()
          .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
          .build();

      AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
          .setOnAudioFocusChangeListener(mOnAudioFocusChangeListener)
          .setAudioAttributes(audioAttributes)
          .build();

      mAudioManager.requestAudioFocus(audioFocusRequest);
    }
  }

  //  오디오 포커스를 해제하는 메소드입니다.
  public void removeAudioFocus () {
    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mOnAudioFocusChangeListener);
  }

  /**
   * Decides how to get audio for playBindx/playBjang. If the availability code is 4 or 5 and a
   * file name exists, a missing or wrongly sized local file is downloaded, when the network and
   * settings allow, and a good file goes straight to initPlayer. Codes 2 and 3 and any other value
   * show holder kinds 4, 5 and 3 with a toast.
   */
  public void initAudio_SERVICE(final boolean isRightAfter) {
    Log.v("initAudio_SERVICE", "initAudio_SERVICE()");

    try {
      // get_sFB is called first so that _sFB is filled before the direct reads of the field below.
      int avail = CC.isAudioAvailable(get_sFB());
      Log.v("initAudio_SERVICE", "avail=" + avail);

      if ((avail == 4) || (avail == 5)) {

        // Cleared even when a download comes first, so play requests during the download reload
        // rather than start a stale player.
        applicationClass.isPrepared = false;

        String iUcode = "" + CC.get_iUcode_iBindx(playBindx, playBjang);
        String audio_file_name = CC.get_audio_file_name_iUcode(iUcode, _sFB );

        // An empty file name ends the method with no message and no state change other than
        // isPrepared.
        if (!audio_file_name.equals("")) {
          String mp3LocalFilePath = CC.get_mp3_local_file_path(audio_file_name, this);
          Log.d("mp3LocalFilePath " + "initAudio_SERVICE", mp3LocalFilePath);
          File f = new File(mp3LocalFilePath);

          // must becomes true when the file is absent or its length fails the recorded-size check;
          // both cases lead to a fresh download.
          boolean must = false;
          // 1. 파일이 존재하는지 확인
          if (f.exists() == false) must = true;

          // 2. 파일 사이즈가 일치(최신)하는지 검사
          if (must == false) {
            long audioFileSize = f.length();
            Log.e("file.length()", "" + f.length());
            if (CC.is_filesize_correct(this, _sFB, audio_file_name, audioFileSize))
              must = false;
            else {
              Log.e("is_filesize_correct", "false");
              must = true;
            }
          }


          // 3. 서버로 부터 파일을 내려받아야 하는 경우인 경우
          if (must) {
            Log.d("compare", "Must Receive from Server!!! - Bible" + ":" + "initAudio_SERVICE()");

            String mp3ServerFilePath = CC.get_mp3_server_path_audio_ver(_sFB, audio_file_name);

            // The default is true. Downloading needs a connection and either this setting on or a
            // Wi-Fi connection. With the setting off and a non-Wi-Fi connection, holder kind 2 is
            // shown; with no connection, kind 1 is shown.
            boolean play3gLte = CC.DFTBis("setted play-3g-lte", true);

            if (CC.isNetStateOn(getApplicationContext())) {

              if( (play3gLte == true) ||
                  ( CC.getNetworkType(getApplicationContext()) ==
                    ConnectivityManager.TYPE_WIFI)
              ) {
                // 파일 내려 받기 실행
                asyncBibleAudioDown(mp3ServerFilePath, mp3LocalFilePath, false, isRightAfter, audio_file_name);
              } else if (play3gLte)  {
                Log.d("play", "no - 네트웍 확인1");
                doShowHolderVw_1st_SERVICE(1);
              } else {
                Log.d("play","no - 설정 확인1" );
                doShowHolderVw_1st_SERVICE(2);
              }
            } else {
              Log.d("play", "no - 네트웍 불가..");
              doShowHolderVw_1st_SERVICE(1);
            }
          } else {
            // 2. 파일이 존재하고 사이즈도 제대로 일치함
            // 로컬 파일을 실행한다.
            doHideHolder_WaningVw_SERVICE();

            // The file is complete, so the warning view is hidden and the player is prepared
            // straight away.
            initPlayer(mp3LocalFilePath, isRightAfter);
          } // end of if - if(must) {
        } // end of if - if (!audio_file_name.equals("")) {

      } else if (avail == 2) {
        Log.d("play", "이용권 확인(무료이용 권함)");
        doShowHolderVw_1st_SERVICE(4);
        CC.toastCenter(this, "현재 선택된 성경역본의 음원 이용권한이 없습니다. 현재 무료체험은 가능한 상태입니다."  );

      } else if (avail == 3) {
        Log.d("play", "이용권 확인(무료이용 마감)");
        doShowHolderVw_1st_SERVICE(5);
        CC.toastCenter(this, "현재 선택된 성경역본의 음원 이용권한이 없습니다. [하늘소리>스토어]에서 이용 가능한 역본 확인해보세요."  );
      } else {
        Log.d("play", "no - 서비스 안되는 역본..33");
        doShowHolderVw_1st_SERVICE(3);
        CC.toastCenter(this, "현재 선택된 성경역본은 음원 서비스가 제공되지 않습니다."  );
      } // end of if - if ((avail == 4) || (avail == 5)) {
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Downloads mp3ServerFilePath into mp3LocalFilePath on an io thread and handles the result on
   * the main thread. If readyNext is true, the file is only prefetched. Otherwise the byte count
   * is checked against the content length, and a match starts initPlayer with isRightAfter. On
   * failure the file is deleted, a warning holder is shown, and, when readyNext is false,
   * error_alert(2) later stops the service.
   */
  public void asyncBibleAudioDown(final String mp3ServerFilePath, final String mp3LocalFilePath,
                                  final boolean readyNext, final boolean isRightAfter, final String tAudioFileName) {

    io.reactivex.Observable.fromCallable(() -> {
      try {
        URL url = null;
        url = new URL( mp3ServerFilePath );
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // Timeout 설정
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);

        // getContentLength returns -1 when the server sends no length, which never equals the byte
        // count, so such a download is treated as incomplete.
        long totalSize = conn.getContentLength();
        long downBytes = 0;

        byte[] buffer = new byte[1024];
        int len1 = 0;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
          is = conn.getInputStream();
          File file = new File( mp3LocalFilePath );
          fos = new FileOutputStream(file);

          // Copies 1024 bytes at a time until read returns end of stream; downBytes counts what
          // was actually written.
          while ( ( len1 = is.read(buffer)) > 0 ) {
            fos.write(buffer, 0, len1);
            downBytes += len1;
          }
        } finally {
          if (is != null) try { is.close(); } catch (IOException ignored) {}
          if (fos != null) try { fos.close(); } catch (IOException ignored) {}
          conn.disconnect();
        }

        // 읽은 파일 사이즈가 0보다 큰 경우에 정상이고
        // 0인 경우는 파일이 없는 경우에 해당한다.

        Log.i("AsyncBibleAudioDown", "doInBackground() ");

        return new long[]{ totalSize, downBytes};

      } catch (java.net.SocketTimeoutException e) {
        // The holder broadcast is posted to the main looper because this code runs on the io
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            doShowHolderVw_1st_SERVICE(1);
          }
        }, 50);

        if (readyNext == false) {
          error_alert(2);
        } // end of if - if (readyNext == false) {

        e.printStackTrace();
        // Rethrowing turns every failure into the error consumer below, which deletes the partial
        // file and clears the download flag.
        throw new Exception("GO_CANCEL");

      } catch (ConnectTimeoutException e) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            doShowHolderVw_1st_SERVICE(1);
          }
        }, 50);

        if (readyNext == false) {
          error_alert(2);
        } // end of if - if (readyNext == false) {

        e.printStackTrace();
        throw new Exception("GO_CANCEL");

      } catch (Exception e) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            doShowHolderVw_1st_SERVICE(1);
          }
        }, 50);

        if (readyNext == false) {
          error_alert(2);
        } // end of if - if (readyNext == false) {

        e.printStackTrace();

        throw new Exception("GO_CANCEL");
      }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(disposable -> {
          applicationClass.now_on_downloading = true;
          Log.i("AsyncBibleAudioDown", "onPreExecute() ");
          if (!readyNext) on_downloading_broadcast(0);
        })
        .doOnDispose(() -> System.out.println("Async Task was cancelled"))
        .subscribe(
            result -> {
              long totalSize = result[0];
              long downBytes = result[1];

              System.out.println("Async Task Result: " + totalSize + "::" + downBytes);

              // 파일 다 받은 후 처리

              if (readyNext) {
                // 다음 거 준비만
                applicationClass.now_on_downloading = false;
                on_downloading_broadcast(1);
                return;
              }

              try {
                // Zero bytes received shows holder kind 3 and raises no error_alert, so the
                // service keeps running.
                if (downBytes > 0) {
                  // Incomplete transfer: for example, a content length of 1,048,576 with 1,000,000
                  // bytes received deletes the file, shows holder kind 1 and, when not
                  // prefetching, schedules the service shutdown.
                  if (totalSize != downBytes) {
                    File file = new File(mp3LocalFilePath);
                    boolean delete_success = file.delete();
                    Log.v("delete_success", "" + delete_success);

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        doShowHolderVw_1st_SERVICE(1);
                      }
                    }, 50);

                    if (readyNext == false) {
                      error_alert(2);
                    } // end of if - if (readyNext == false) {

                  } else {
                    doHideHolder_WaningVw_SERVICE();

                    // When the recorded size differs from the downloaded length, the record is
                    // updated first; if that update fails, only a toast is shown and nothing is
                    // prepared.
                    if (!CC.is_filesize_correct(this, _sFB, tAudioFileName, totalSize)) {
                      if (CC.audio_filesize_db_update(this, _sFB, tAudioFileName, totalSize)) {

                        // 로컬 파일을 실행한다.
                        initPlayer(mp3LocalFilePath, isRightAfter);

                        applicationClass.now_on_downloading = false;

                      } else {
                        CC.toastCenter(this, "음원 파일크기 정보 업데이트에 실패했습니다. 음원을 삭제 후 다시 다운로드 해주세요.");
                      }
                    } else {
                      initPlayer(mp3LocalFilePath, isRightAfter);

                      applicationClass.now_on_downloading = false;
                    }
                  }
                } else {
                  doShowHolderVw_1st_SERVICE(3);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }

              // Reached on every non-prefetch result path, so the flag and the end indicator are
              // always reset even after the branches above set them.
              applicationClass.now_on_downloading = false;
              on_downloading_broadcast(1);
            },
            error -> {
              System.err.println("Async Task Error: " + error.getMessage());

              applicationClass.now_on_downloading = false;

              Log.v("delete_success 33", "" + new File(mp3LocalFilePath).delete());

              on_downloading_broadcast(1);
            },
            () -> System.out.println("Async Task completed successfully")
        );
  }

  /**
   * Prefetches the file for the pair that sequential order puts after
   * applicationClass._iThisBindx/_iThisBjang. It downloads only when the availability code is 4 or
   * 5 and the file is missing or wrongly sized, and only when the network and settings allow.
   * Otherwise it does nothing, and it raises no alerts because readyNext is true.
   */
  private void readyNextAudioFile_SERVICE() {
    int nextBindx = 0;
    int nextBjang = 0;

    // Same sequential rule as onCompleteAction_SERVICE: past the last jang it moves to the next
    // index, wrapping from 66 to 1.
    if( applicationClass._iThisBjang >= CC.get_iBjangSu_iBindx(applicationClass._iThisBindx) ) {
      nextBindx = applicationClass._iThisBindx + 1;
      nextBindx = (nextBindx  > 66 )? 1 : nextBindx;
      nextBjang = 1;
    } else {
      nextBindx = applicationClass._iThisBindx;
      nextBjang = applicationClass._iThisBjang + 1;
    } // end of if

    String iUcode = "" + CC.get_iUcode_iBindx(nextBindx, nextBjang);
    String audio_file_name = CC.get_audio_file_name_iUcode(iUcode, get_sFB());

    try {
      int avail = CC.isAudioAvailable(_sFB);

      if ((avail == 4) || (avail == 5)) {

        if (!audio_file_name.equals("")) {
          String mp3LocalFilePath = CC.get_mp3_local_file_path(audio_file_name, this);
          Log.d("mp3LocalFilePath " + "readyNextAudioFile_SERVICE", mp3LocalFilePath);

          File f = new File(mp3LocalFilePath);

          boolean must = false;
          // 1. 파일이 존재하는지 확인
          if (f.exists() == false) must = true;

          // 2. 파일 사이즈가 일치(최신)하는지 검사
          if (must == false) {
            long audioFileSize = f.length();
            Log.e("file.length()", "" + f.length());
            if (CC.is_filesize_correct(this, _sFB, audio_file_name, audioFileSize))
              must = false;
            else
              must = true;
          }

          if (must) {
            Log.d("compare", "Must Receive from Server!!! - Bible" + ":" + "readyNextAudioFile_SERVICE()");

            String mp3ServerFilePath = CC.get_mp3_server_path_audio_ver(_sFB, audio_file_name);

            boolean play3gLte = CC.DFTBis("setted play-3g-lte", true);

            if ( (CC.isNetStateOn(getApplicationContext())) &&
                ((play3gLte == true) ||
                     (CC.getNetworkType(getApplicationContext()) ==
                          ConnectivityManager.TYPE_WIFI))
            ) {
              // 파일 내려 받기 실행
              asyncBibleAudioDown(mp3ServerFilePath, mp3LocalFilePath, true, false, audio_file_name);
            }
          } // end of if - if (must)
        } // end of if - if (!audio_file_name.equals(""))
      } // end of if - if ((avail == 4) || (avail == 5))
    } catch (Exception e) {
      e.printStackTrace();
    }
  }// end of readyNextAudioFile_SERVICE();


  /**
   * Starts playback only when the player exists, is not already playing, is prepared, and its file
   * passes the size check. A failed size check speaks an error and later stops the service. An
   * unprepared player is reloaded from the ApplicationClass pair with isRightAfter false.
   */
  public void playOnPause_SERVICE() {
    Log.d("playOnPause_SERVICE","playOnPause_SERVICE");

    if (applicationClass.mMediaPlayer == null) return;
    if (applicationClass.isNowPlaying()) return;

    // 재생 준비까지 된 경우만 재생한다.
    if (applicationClass.isPrepared) {

      // 파일 사이즈 검사 후 아닌 경우 오류 안내
      boolean is_filesize_correct = check_mp3_filesize();
      if (is_filesize_correct ) {
        PlaybackParams myParams = new PlaybackParams();
        // A failure to apply the speed is only logged, and playback still starts.
        myParams.setSpeed(CC.get_play_level(_sFB));
        try {
          applicationClass.mMediaPlayer.setPlaybackParams(myParams);
        }
        catch ( Exception e ) {
          e.printStackTrace();
        }

        // The ApplicationClass pair and the saved preferences are updated one second after start,
        // not immediately; commit writes synchronously on this thread.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            applicationClass._iThisBindx = playBindx;
            applicationClass._iThisBjang = playBjang;

            SharedPreferences.Editor editor = CC.config_setting.edit();
            editor.putInt("this bible indx", playBindx);
            editor.putInt("this bible jang", playBjang);
            editor.commit();
          }
        }, 1000 );

        applicationClass.mMediaPlayer.start();
        updatePlaybackState( PlaybackStateCompat.STATE_PLAYING );

        // Setting this makes the next completion advance, or repeat, automatically.
        applicationClass.wasListening = true;
        sendBroadcast( new Intent("ACTION_playOnPause_WIDGET").setPackage(getPackageName()) );

        if (mediaSessionCompat != null) {
          try {
            // MediaMetadata 설정
            String title = "";
            // The title format depends on CC.is_korean for the current _sFB; the Korean form adds
            // the "편" or "장" suffix.
            if (CC.is_korean(_sFB))
              title = String.format("%s %d%s", CC._arrBname[playBindx], playBjang, ((playBindx == 19) ? "편" : "장"));
            else
              title = String.format("%s %d", CC.get_sEname_iBindx(playBindx), playBjang);

            // 전체 재생 시간 정보를 가져옴
            long durationMs = -1; // 기본값
            if (applicationClass.mMediaPlayer != null) {
              try {
                durationMs = applicationClass.mMediaPlayer.getDuration();
              } catch (Exception ignored) {}
            }

            // MediaMetadata를 빌더를 사용하여 설정합니다.
            android.support.v4.media.MediaMetadataCompat.Builder metadataBuilder = new android.support.v4.media.MediaMetadataCompat.Builder()
                    .putBitmap(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM_ART, tmpBitmap) // 앨범 아트 (필요 시)
                    .putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ARTIST, "하늘소리") // 아티스트
                    .putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM, CC._dicBibleVers.get(_sFB)) // 앨범
                    .putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE, title); // 곡/장 제목

            if (durationMs > 0) {
              metadataBuilder.putLong(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DURATION, durationMs);
            }

            mediaSessionCompat.setMetadata(metadataBuilder.build());

          } catch (Exception e) {
            e.printStackTrace();
            // 오류 발생 시 MediaMetadata를 null로 설정하여 초기화
            if (mediaSessionCompat != null) {
              mediaSessionCompat.setMetadata(null);
            }
          }
        }
        updatePlaybackState( PlaybackStateCompat.STATE_PLAYING );

        // 재생 시작시 seekbar  시간 움직이기 위해
        sendBroadcast( new Intent("ACTION_seekBarTimerStart").setPackage(getPackageName()) );
        applicationClass.isOnListen = true;

        String title = "";
        try {
          title = String.format("%s %d%s"
              , CC._arrBname[applicationClass._iThisBindx]
              , applicationClass._iThisBjang
              , applicationClass._iThisBindx==19?"편":"장" );
        } catch ( Exception e ) {
          e.printStackTrace();
        }
        // Rebuilt after start() so that the notification shows the pause action, because
        // setNotificaationPlayerForeground checks isNowPlaying() when it builds the notification.
        setNotificaationPlayerForeground(title);

        getAudioFocus();

        // 다음 플레이 파일이 없다면 다음 파일을 다운 받아 둔다.
        readyNextAudioFile_SERVICE();
      } else {
        // Clearing wasListening prevents any completion from advancing; call_error_TTS then closes
        // and stops the service after its delays.
        applicationClass.wasListening = false;

        call_error_TTS();
      } // end of is_filesize_correct
    } else {
      Log.e("isPrepared", "not");
      try {
        // Reloads the pair last stored in ApplicationClass. With isRightAfter false, playback
        // after the reload starts only through the wasListening path in onPrepared.
        playBindx = applicationClass._iThisBindx;
        playBjang = applicationClass._iThisBjang;
        this.initAudio_SERVICE(false);
      } catch (Exception e1) {
        e1.printStackTrace();
      } // end of catch
    } // end of  - if (applicationClass.isPrepared)
  }

  /**
   * Draws the launcher icon centred on a 512 × 512 dark canvas, scaled to fit a 312-pixel box with
   * its aspect ratio kept. For example, a 192 × 144 icon gives scaleX 1.625 and scaleY 2.17, so
   * the scale is 1.625, the drawn size is 312 × 234, and the offsets are left 100 and top 139.
   */
  private Bitmap getFitAlbumArtBitmap() {
    try {
      Drawable drawable = getResources().getDrawable(R.drawable.ic_launcher);

      // 512x512 Bitmap 생성
      Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);

      // 배경색 설정 (선택사항)
      canvas.drawColor(0xFF202020); // 어두운 회색 배경

      // 아이콘을 적절한 크기로 조정 (312px 크기)
      int iconSize = 312; // 512의 61% 크기로 설정
      int originalWidth = drawable.getIntrinsicWidth();
      int originalHeight = drawable.getIntrinsicHeight();

      // 비율을 유지하면서 크기 조정
      float scaleX = (float) iconSize / originalWidth;
      float scaleY = (float) iconSize / originalHeight;
      // Taking the smaller factor makes the longer side exactly 312 pixels and keeps the other
      // side within the box.
      float scale = Math.min(scaleX, scaleY);

      int scaledWidth = (int) (originalWidth * scale);
      int scaledHeight = (int) (originalHeight * scale);

      // 중앙 정렬을 위한 오프셋 계산
      int left = (512 - scaledWidth) / 2;
      int top = (512 - scaledHeight) / 2;

      // 드로어블을 캔버스 중앙에 그리기
      drawable.setBounds(left, top, left + scaledWidth, top + scaledHeight);
      drawable.draw(canvas);

      return bitmap;
    } catch (Exception e) {
      return null; // 예외 발생시 Large icon 없이 진행 (여전히 Content intent는 유효)
    }
  }

  /**
   * Builds the media notification and passes it to startForeground, which creates it the first
   * time and replaces it on later calls. The play/pause action is chosen from isNowPlaying() at
   * build time, so callers rebuild the notification after each state change.
   */
  private void setNotificaationPlayerForeground( String title ) {
    // --- Pending Intents 생성 ---
    Intent notificationIntent; // 현재 인텐트 (Content Intent용)
    PendingIntent pIntent; // 일반 Broadcast PendingIntent
    PendingIntent iPrevJang, iNextJang, iClose; // 액션별 PendingIntent

    // From API 31 on, the platform requires every PendingIntent to declare its mutability, hence
    // FLAG_IMMUTABLE there.
    int flagUpdateCurrent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        : PendingIntent.FLAG_UPDATE_CURRENT;

    // All four use request code 0 but differ by action, so the platform keeps them as separate
    // PendingIntents rather than overwriting one another.
    pIntent = PendingIntent.getBroadcast(this, 0, new Intent("ACTION_NOTIBAR_PAUSEorPLAY").setPackage(getPackageName()), flagUpdateCurrent);
    iPrevJang = PendingIntent.getBroadcast(this, 0, new Intent("ACTION_NOTIBAR_PREV_jang").setPackage(getPackageName()), flagUpdateCurrent);
    iNextJang = PendingIntent.getBroadcast(this, 0, new Intent("ACTION_NOTIBAR_NEXT_jang").setPackage(getPackageName()), flagUpdateCurrent);
    iClose = PendingIntent.getBroadcast(this, 0, new Intent("ACTION_NOTIBAR_GPBIBLE_CLOSE").setPackage(getPackageName()), flagUpdateCurrent);

    // --- Notification Content Intent 설정 ---

    // GpBibleMain을 실행하는 명시적 인텐트 생성
    notificationIntent = new Intent(this, GpBibleMain.class).setPackage(getPackageName());
    // 인텐트 플래그를 설정하여 기존 액티비티 복귀
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // PendingIntent 생성
    PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntent, flagUpdateCurrent);


// --- Large Icon Bitmap 생성 (사용자 정의 패딩) ---
    android.graphics.Bitmap largeIconBitmap = getFitAlbumArtBitmap();


    // --- Notification 빌더 설정 ---
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel2");

    // Uses the channel id "channel2", which must already be registered on API 26 and above for the
    // notification to be shown.
    builder.setContentTitle(title)
        .setContentText("하늘소리 듣기")
        .setSmallIcon(R.drawable.ic_stat_bible)
        .setContentIntent(pi) // 앱 시작 pending intent (노티피케이션 탭 시 실행)
        .setOngoing(true) // 사용자가 스와이프해서 닫을 수 없도록 설정
        .setAutoCancel(false) // 사용자가 탭해도 닫히지 않도록 설정
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC); // 잠금 화면에서도 상세 정보 표시

// Large Icon 설정 시도
    if (largeIconBitmap != null) {
      builder.setLargeIcon(largeIconBitmap);
    } // 실패 시에는 setLargeIcon이 호출되지 않아 Large icon 없이 진행


    // NotificationCompat 액션 추가
    builder.addAction(new NotificationCompat.Action(
        android.R.drawable.ic_media_previous, // 시스템 이전 아이콘 사용
        "이전 장",
        iPrevJang));

    if(applicationClass.isNowPlaying()) {
      builder.addAction(new NotificationCompat.Action(
          android.R.drawable.ic_media_pause, // 시스템 일시정지 아이콘 사용
          "일시정지",
          pIntent));
    } else {
      builder.addAction(new NotificationCompat.Action(
          android.R.drawable.ic_media_play, // 시스템 재생 아이콘 사용
          "재생",
          pIntent));
    }

    builder.addAction(new NotificationCompat.Action(
        android.R.drawable.ic_media_next, // 시스템 다음 아이콘 사용
        "다음 장",
        iNextJang));

    builder.addAction(new NotificationCompat.Action(
        android.R.drawable.ic_menu_close_clear_cancel, // 시스템 닫기 아이콘 사용
        "닫기",
        iClose));


    androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
    if (mediaSessionCompat != null) {
      // MediaSessionCompat 객체를 MediaStyle에 연결하여 미디어 세션 정보를 제공합니다.
      mediaStyle.setMediaSession(mediaSessionCompat.getSessionToken());
    }

    // 컴팩트 뷰에는 인덱스 0, 1, 2 액션(이전, 재생/일시정지, 다음)만 보이도록 설정합니다.
    // 전달하는 인덱스가 builder.addAction() 메소드의 순서와 일치해야 합니다.
    mediaStyle.setShowActionsInCompactView(0, 1, 2);


    // 닫기 버튼 표시 설정
    mediaStyle.setShowCancelButton(true);
    // The MediaStyle cancel button sends the same close broadcast as the "닫기" action.
    mediaStyle.setCancelButtonIntent(iClose);

    // 빌더에 MediaStyle 적용
    builder.setStyle(mediaStyle);



    // 빌드
    Notification notification = builder.build();
    // FLAG_NO_CLEAR keeps "clear all" from removing the notification, in addition to setOngoing.
    notification.flags = notification.flags | Notification.FLAG_NO_CLEAR; // 추가적으로 NO_CLEAR 플래그 보장

    // 서비스 시작
    startForeground(101, notification);
  }


  /**
   * Every warning view shown this way also sends the close broadcast, which mBroadcastReceiver
   * handles by pausing if audio is playing.
   */
  public void doShowHolderVw_1st_SERVICE( int wKind ) {
    Intent accept = new Intent("ACTION_doShowHolderVw_1st");
    accept.putExtra("wKind", wKind).setPackage(getPackageName());
    sendBroadcast(accept);

    sendBroadcast(new Intent("ACTION_NOTIBAR_GPBIBLE_CLOSE").setPackage(getPackageName()));
  }

  public void doHideHolder_WaningVw_SERVICE() {
    sendBroadcast(new Intent("ACTION_doHideHolder_WaningVw").setPackage(getPackageName()));
  }

  /**
   * Delegates directly to stopOnPlay_SERVICE; both notification and widget toggles reach the pause
   * through this method.
   */
  public void stopScrollNPlay_SERVICE(){
    Log.i("stopScrollNPlay_SERVICE", "stopScrollNPlay");
    stopOnPlay_SERVICE();
  }

  public void pauseOrPlay() {
  }



  /**
   * Pauses rather than stops, so the player stays prepared and the next play resumes from the same
   * position. wasListening is cleared first so that no completion advances, and the notification
   * is rebuilt only if something was actually paused.
   */
  public void stopOnPlay_SERVICE() {

    applicationClass.wasListening = false;

    Log.v("stopOnPlay_SERVICE", "stopOnPlay_SERVICE");

    if (applicationClass.mMediaPlayer == null) {
      Log.v("stopOnPlay_SERVICE", "stopOnPlay_SERVICE() not");
      applicationClass.isOnListen = false; // 서비스 실행 여부
      return;
    }


    if (applicationClass.isNowPlaying()) {
      applicationClass.mMediaPlayer.pause();
      updatePlaybackState( PlaybackStateCompat.STATE_PAUSED );
      Log.v("pauseOnPlay_SERVICE", "pause()");

      String title = "";
      try {
        title = String.format( "%s %d%s"
            , CC._arrBname[applicationClass._iThisBindx]
            , applicationClass._iThisBjang
            , (applicationClass._iThisBindx==19?"편":"장"));
      } catch ( Exception e ) {
        e.printStackTrace();
      }

      setNotificaationPlayerForeground(title);
    } else {
      Log.v("stopOnPlay_SERVICE", "stopOnPlay_SERVICE() not");
    }

    applicationClass.isOnListen = false; // 서비스 실행 여부
  }

  /**
   * Used by onCompleteAction_SERVICE when auto-next is off. Unlike stopOnPlay_SERVICE, it pauses
   * and rebuilds the notification without checking isNowPlaying() or the player for null.
   */
  public void stopOnPlay_SERVICE_for_not_isAutoNextPage() {
    applicationClass.wasListening = false;

    applicationClass.mMediaPlayer.pause();
    updatePlaybackState( PlaybackStateCompat.STATE_PAUSED );
    Log.v("pauseOnPlay_SERVICE", "pause()");

    String title = "";
    try {
      title = String.format( "%s %d%s"
          , CC._arrBname[applicationClass._iThisBindx]
          , applicationClass._iThisBjang
          , (applicationClass._iThisBindx==19?"편":"장"));
    } catch ( Exception e ) {
      e.printStackTrace();
    }
    setNotificaationPlayerForeground(title);



    applicationClass.isOnListen = false; // 서비스 실행 여부
  }

  /**
   * Seeks forward 15 s. For example, at 230,000 ms with a duration of 240,000, the target of
   * 245,000 is past the end, so it pauses, tells the activity after 100 ms, and seeks to 0.
   * Exceptions from a null or unprepared player are only logged.
   */
  public void next15sec_SERVICE() {



    int currentPosition = 0;
    try {
      // 미디어스캔 또는 다음파일로 자동 이동 시 에러 발생
      currentPosition = applicationClass.mMediaPlayer.getCurrentPosition();
      currentPosition += 1000 * 15; // 15초 증가

      if (currentPosition > applicationClass.mMediaPlayer.getDuration()) {
        // 마지막 위치가 되었으므로 pause & seek 첫 위치로 초기화
        stopOnPlay_SERVICE();

        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            sendBroadcast(new Intent("ACTION_pauseOnPlay_ACTIVITY").setPackage(getPackageName()));
          }
        }, 100);

        currentPosition = 0;

      }

      applicationClass.mMediaPlayer.seekTo(currentPosition);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Seeks back 15 s, clamped at zero; for example, 9,000 ms becomes -6,000 and then 0.
   */
  public void prev15sec_SERVICE() {



    int currentPosition = 0;
    try {
      // 미디어스캔 또는 다음파일로 자동 이동 시 에러 발생
      currentPosition = applicationClass.mMediaPlayer.getCurrentPosition();
      currentPosition -= 1000 * 15; // 15초 감소

      if(currentPosition < 0) currentPosition = 0; // 앞의 음수초 방지

      applicationClass.mMediaPlayer.seekTo(currentPosition);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Checks the local file for playBindx/playBjang; it returns false when the file is missing,
   * otherwise the result of the recorded-size comparison.
   */
  public boolean check_mp3_filesize() {
    String iUcode = "" + CC.get_iUcode_iBindx(playBindx, playBjang);

    String audio_file_name = CC.get_audio_file_name_iUcode(iUcode, get_sFB() );

    String mp3FilePath = CC.get_mp3_local_file_path(audio_file_name, this);

    File mp3File = new File(mp3FilePath);
    boolean exist = mp3File.exists();

    if (exist) {
      long audioFileSize = mp3File.length();
      return CC.is_filesize_correct(this, _sFB, audio_file_name, audioFileSize);
    } else
      return false;
  } // end of check_mp3_filesize()

  /**
   * Notifies the activity with kind 0, speaks the message, sends the close broadcast after 10 s
   * and stops the service after 12 s. If textToSpeech is still null, the speak call throws, the
   * catch logs it, and neither delayed step is scheduled.
   */
  public void call_error_TTS() {
    try {

      // 리스너를 통해 메인액티비티에 토스트

      Intent accept = new Intent("ACTION_mp3_download_fail_message");
      accept.putExtra("kind", 0).setPackage(getPackageName());
      sendBroadcast(accept);

      String msg = "성경음원이 정상적으로 다운로드 되지 않았습니다. 안정적인 와이파이 혹은 엘티이/파이브쥐 환경에서 다시 시도해주세요.";
      // QUEUE_FLUSH drops anything already queued, so only this message is spoken.
      textToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, null, null);

      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          sendBroadcast(new Intent("ACTION_NOTIBAR_GPBIBLE_CLOSE").setPackage(getPackageName()));
        }
      }, 10000);


      new Handler( Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          stopSelf();
        }
      }, 12000);

    } catch ( Exception e ) {
      e.printStackTrace();
    }
  }

  /**
   * Only kinds 1 and 2 have any effect. The failure broadcast goes out immediately, the close
   * broadcast after 1 s and stopSelf after 1.5 s. The handlers are bound to the main looper, so
   * the download code may call this from its io thread.
   */
  public void error_alert( int kind ){

    if( (kind == 1) || (kind == 2) ) {
      try {
        Intent accept = new Intent("ACTION_mp3_download_fail_message");
        accept.putExtra("kind", kind).setPackage(getPackageName());

        sendBroadcast(accept);

        new Handler(Looper.getMainLooper()).postDelayed(() -> sendBroadcast(new Intent("ACTION_NOTIBAR_GPBIBLE_CLOSE").setPackage(getPackageName())), 1000);

        new Handler(Looper.getMainLooper()).postDelayed(() -> stopSelf(), 1500);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void notificationCustom(Context context) {
  }


  /**
   * Callers send 0 when a user-visible download starts and 1 whenever any download ends or the
   * service is destroyed.
   */
  public void on_downloading_broadcast( int kind ) {
    Intent accept = new Intent("ACTION_mp3_download_ing_indicator");
    accept.putExtra("kind", kind).setPackage(getPackageName());
    sendBroadcast(accept);

  }// end of on_downloading_broadcast( int kind )

  /**
   * The first entry of the selected list is cached once; later changes to that list do not affect
   * this service instance.
   */
  private String get_sFB() {
    if ( _sFB.equals("") ) {
      _sFB = CC.get_selectedVersions_fromSelectedVers().get(0);
    }

    return _sFB;
  }

  private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (CC.config_setting == null)
        CC.config_setting = getSharedPreferences("config_setting", MODE_PRIVATE);

      String action = intent.getAction();
      if (action.equals("ACTION_music_play")) {
        if (intent.getStringExtra("mp_file") == null) { // 노티 토스트 먹일때는 null 처리
          CC.toastCenter(getApplicationContext(), "mp_file is null");
        }
      } else if (action.equals("ACTION_init_audio")) {

        Log.v("mBroadcastReceiver","ACTION_init_audio" + applicationClass._iThisBindx + ":" + applicationClass._iThisBjang );

        // The sender must set applicationClass._iThisBindx/_iThisBjang before broadcasting,
        // because the pair to load is read from there rather than from the intent.
        playBindx = applicationClass._iThisBindx;
        playBjang = applicationClass._iThisBjang;

        // Defaults to 0 when the extra is absent, which onPrepared treats as no seek.
        pendingSeekTime = intent.getIntExtra("seekTimeTo", 0); // 이어듣기 seek 위치
        Log.i("mBroadcastReceiver", "받은 seekTimeTo: " + pendingSeekTime);

        boolean isRightAfter = intent.getBooleanExtra("isRightAfter", false);
        initAudio_SERVICE( isRightAfter );

      } else if (action.equals("ACTION_playOnPause")) {
        Log.v("mBroadcastReceiver","ACTION_playOnPause");
        playOnPause_SERVICE();
      } else if (action.equals("ACTION_stopOnPlay")) {
        Log.v("mBroadcastReceiver","ACTION_stopOnPlay");
        stopOnPlay_SERVICE();
      } else if (action.equals("ACTION_pauseOnPlay_SERVICE")) {
        Log.v("mBroadcastReceiver","ACTION_pauseOnPlay_SERVICE");
        stopOnPlay_SERVICE();
      } else if( action.equals( "ACTION_NOTIBAR_PAUSEorPLAY")) {
        Log.v("ServiceBiblePlayer", "ACTION_NOTIBAR_PAUSEorPLAY");

        if( applicationClass.isNowPlaying() ) {
          Log.v("ServiceBiblePlayer", "applicationClass.isNowPlaying()");
          stopScrollNPlay_SERVICE();

          sendBroadcast(new Intent("ACTION_pauseOnPlay_ACTIVITY").setPackage(getPackageName()));
        }
        else {
          Log.v("ServiceBiblePlayer", "not !! - applicationClass.isNowPlaying()");
          playOnPause_SERVICE();
        }
      } else if( action.equals( "ACTION_appWidget_PAUSEorPLAY")) {
        Log.v("ServiceBiblePlayer", "ACTION_appWidget_PAUSEorPLAY");

        if( applicationClass.isNowPlaying() ) {

          Log.v("ServiceBiblePlayer", "applicationClass.isNowPlaying()");

          sendBroadcast(new Intent("ACTION_pauseOnPlay_ACTIVITY").setPackage(getPackageName()));

          stopScrollNPlay_SERVICE();
        }
        else {
          Log.v("ServiceBiblePlayer", "not !! - applicationClass.isNowPlaying()");
          playOnPause_SERVICE();
        }
      } else if( action.equals( "ACTION_NOTIBAR_GPBIBLE_CLOSE")) {
        if( applicationClass.isNowPlaying() == true ) {


          sendBroadcast(new Intent("ACTION_pauseOnPlay_ACTIVITY").setPackage(getPackageName()));
          stopScrollNPlay_SERVICE();
        }
      } else if (action.equals ("ACTION_NOTIBAR_PREV_15sec"))
        prev15sec_SERVICE();
      else if (action.equals("ACTION_NOTIBAR_NEXT_15sec"))
        next15sec_SERVICE();
      else if (action.equals("ACTION_NOTIBAR_NEXT_jang")) {
        playNextJang();
      }
      else if (action.equals("ACTION_NOTIBAR_PREV_jang")) {
        playPrevJang();
      }

    } // end of onReceive
  }; // end of mBroadcastReceiver

  /**
   * Any loss of focus, transient or permanent, sends the toggle broadcast, which pauses only
   * because isNowPlaying() was true when checked. Focus gain and can-duck losses are ignored, so
   * playback never resumes on its own here.
   */
  private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
    @Override
    public void onAudioFocusChange(int focusChange) {
      // 포커스 손실 시 재생 중이면 일시정지 요청
      if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
          || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
        if (applicationClass.isNowPlaying()) {
          sendBroadcast(
            new Intent("ACTION_NOTIBAR_PAUSEorPLAY")
                .setPackage(getPackageName())
          );
        }
      }
    }
  };

  private final BroadcastReceiver plugStateChangeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      intent.getIntExtra("state", 0);
    }
  };

  /**
   * Records whether audio was playing when a call starts ringing or goes off-hook, and on return
   * to idle sends one toggle broadcast after one second. Because it is a toggle, it resumes only
   * if playback was paused during the call, for example by the focus listener.
   */
  private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
      super.onCallStateChanged(state, phoneNumber);

      switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:
          // 아무런 동작이 없을 경우
          Log.d("PhoneStateListener", "CALL_STATE_IDLE service - CALL_STATE_IDLE");

          //전화가 걸려오기전에 play중이었으면 다시 플레이한다.



          if (wasPlayingBeforeCalling) {
            // 일정 시간(1초) 후에 play 눌러주기
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                wasPlayingBeforeCalling = false; // 한 번만 재생을 재개하기 위해
                sendBroadcast(new Intent("ACTION_NOTIBAR_PAUSEorPLAY").setPackage(getPackageName()));
              }
            }, 1000); // 1000은 1초를 의미합니다.
          }
          break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
          // 전화걸거나 전화 받을 경우 - 통화상태로 진입
          // play 중이었으면 그 상태만 기록한다.

          Log.v("PhoneStateListener", "CALL_STATE_OFFHOOK service - CALL_STATE_OFFHOOK");
          if (applicationClass.isNowPlaying()) {
            wasPlayingBeforeCalling = true;
          }

          break;
        case TelephonyManager.CALL_STATE_RINGING:
          //전화가 걸려올 경우

          Log.v("PhoneStateListener", "CALL_STATE_RINGING service - CALL_STATE_RINGING");
          if (applicationClass.isNowPlaying()) {
            wasPlayingBeforeCalling = true;
          }

          break;
      }
    }
  };

  /**
   * Moves to the next pair in sequential order, wrapping index 66 to 1, and writes it to
   * ApplicationClass and the pending fields at once. The session is then marked buffering and the
   * new file loaded with isRightAfter false, so playback restarts only through the wasListening
   * path in onPrepared.
   */
  private void playNextJang() {
    int nextBindx, nextBjang;
    if (applicationClass._iThisBjang >= CC.get_iBjangSu_iBindx(applicationClass._iThisBindx)) {
      nextBindx = applicationClass._iThisBindx + 1;
      nextBindx = (nextBindx > 66) ? 1 : nextBindx;
      nextBjang = 1;
    } else {
      nextBindx = applicationClass._iThisBindx;
      nextBjang = applicationClass._iThisBjang + 1;
    }

    // Unlike the completion path, the ApplicationClass pair is updated immediately so that the UI
    // broadcast below sees the new values.
    applicationClass._iThisBindx = nextBindx;
    applicationClass._iThisBjang = nextBjang;
    playBindx = nextBindx;
    playBjang = nextBjang;

    // 재생 상태를 버퍼링으로 갱신
    updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);

    initAudio_SERVICE(false);

    // 트랙 변경 브로드캐스트로 UI 업데이트 요청
    Intent intent = new Intent("ACTION_TRACK_CHANGED_BY_SERVICE");
    intent.setPackage(getPackageName());
    sendBroadcast(intent);

  }

  /**
   * At jang 1 it moves to the last jang of the previous index, wrapping index 1 to 66 and taking
   * that index's count as the jang; otherwise the jang decreases by 1.
   */
  private void playPrevJang() {
    int nextBindx, nextBjang;
    if (applicationClass._iThisBjang == 1) {
      nextBindx = applicationClass._iThisBindx - 1;
      nextBindx = (nextBindx <= 0) ? 66 : nextBindx;
      nextBjang = CC.get_iBjangSu_iBindx(nextBindx);
    } else {
      nextBindx = applicationClass._iThisBindx;
      nextBjang = applicationClass._iThisBjang - 1;
    }

    applicationClass._iThisBindx = nextBindx;
    applicationClass._iThisBjang = nextBjang;
    playBindx = nextBindx;
    playBjang = nextBjang;

    // 재생 상태를 버퍼링으로 갱신
    updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
    initAudio_SERVICE(false);

    // 트랙 변경 브로드캐스트로 UI 업데이트 요청
    Intent intent = new Intent("ACTION_TRACK_CHANGED_BY_SERVICE");
    intent.setPackage(getPackageName());
    sendBroadcast(intent);
  }

  /**
   * Publishes state to the session together with the player's current position, which falls back
   * to 0 when there is no player or getCurrentPosition throws; the speed is always reported as 1.
   */
  private void updatePlaybackState(int state) {
    if (mediaSessionCompat == null) return;

    long currentPosMs = 0L;
    if (applicationClass.mMediaPlayer != null) {
      try {
        currentPosMs = applicationClass.mMediaPlayer.getCurrentPosition();
      } catch (Exception ignored) {}
    }

    long supported =
        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
            PlaybackStateCompat.ACTION_PLAY_PAUSE;

    // PLAYING adds ACTION_PAUSE and every other state adds ACTION_PLAY, so external controllers
    // offer the button that matches the current state.
    if (state == PlaybackStateCompat.STATE_PLAYING) {
      supported |= PlaybackStateCompat.ACTION_PAUSE;
    } else {
      supported |= PlaybackStateCompat.ACTION_PLAY;
    }

    PlaybackStateCompat.Builder b = new PlaybackStateCompat.Builder()
        .setActions(supported)
        .setState(state, currentPosMs, 1f);

    mediaSessionCompat.setPlaybackState(b.build());
  }

  private void alert_now_4G() {
    // no code now
  }
}
