/*
 * Runs a home-screen audio player for Bible chapters. Its buttons send broadcasts back to this
 * provider, which starts ServiceBiblePlayer or signals the app through package-scoped broadcasts,
 * moves the current book and chapter held on ApplicationClass, and redraws every instance. Login
 * state and CC.isAudioAvailable decide whether a guidance panel linking to Login or StoreWeb
 * covers the player. While a chapter plays, a coroutine polls the player every 100 ms against
 * verse start times from audio_startpoint. It shows the current verse and stores it under
 * "now_phrase" and "chk_ucode", so later redraws can restore it. That loop is held in the
 * file-level timerJob: each start cancels the previous job first, and the stop actions cancel it.
 */
package com.fenvavel.GPBIBLE.ETC

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import com.fenvavel.GPBIBLE.CC
import com.fenvavel.GPBIBLE.GPBRT.Login
import com.fenvavel.GPBIBLE.GT_BaseActivity
import com.fenvavel.GPBIBLE.MODAL.StoreWeb
import com.fenvavel.GPBIBLE.R
import com.fenvavel.GPBIBLE.ServiceBiblePlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * File-private and shared across the process; null while no job is held.
 * Top-level rather than a field because the system creates a new receiver object for each
 * broadcast. Only a file-level slot lets a later broadcast cancel the loop an earlier one started.
 */
private var timerJob: Job? = null

@Suppress("DEPRECATION")
class MusicWidgetProvider : AppWidgetProvider() {
    /**
     * Filled lazily from the application context in onUpdate and onReceive. The helper methods
     * below read it without checking, so they need one of those two to have run on this instance
     * first.
     */
    lateinit var applicationClass: ApplicationClass
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {

        if (!::applicationClass.isInitialized)
            applicationClass = context.applicationContext as ApplicationClass

        Log.d("MusicWidgetProvider", "onUpdate called with appWidgetIds: ${appWidgetIds.joinToString()}")

        // Update each widget
        val sUname = String.format("%s %d%s", CC._arrBname[applicationClass._iThisBindx], applicationClass._iThisBjang, if (applicationClass._iThisBindx == 19) "편" else "장")
        for (appWidgetId in appWidgetIds) {
            // An empty phrase clears the verse line, and a null play state leaves the button icon
            // at the layout's default.
            updateWidget(context, appWidgetManager, appWidgetId, "", sUname)
        }
    }

    /**
     * Builds a full RemoteViews on every call. Because updateAppWidget replaces the instance's
     * whole view, any text or icon left null here shows the layout's default, not what was on
     * screen before.
     */
    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, phrase: String? = null, sUname: String? = null, isPlaying: Boolean? = null) {
        if (CC.config_setting == null)
            // When preferences are not loaded yet, they are read through the static
            // GT_BaseActivity.WebViewClient_MTS.mContext rather than the given context, so that
            // static must already be set.
            CC.config_setting = GT_BaseActivity.WebViewClient_MTS.mContext.getSharedPreferences("config_setting", Context.MODE_PRIVATE)

        val views = RemoteViews(context.packageName, R.layout.audio_widget_layout)

        val previousIntent = Intent(context, MusicWidgetProvider::class.java).apply {
            action = "W_ACTION_PREVIOUS"
        }
        // Each control sends an explicit broadcast back to this provider, and onReceive dispatches
        // on the action string; request codes 0, 1 and 2 keep the three PendingIntents apart.
        val previousPendingIntent = PendingIntent.getBroadcast(context, 0, previousIntent, PendingIntent.FLAG_IMMUTABLE  or  PendingIntent.FLAG_UPDATE_CURRENT)
        views.setOnClickPendingIntent(R.id.widget_prev, previousPendingIntent)

        val playPauseIntent = Intent(context, MusicWidgetProvider::class.java).apply {
            action = "W_ACTION_PLAY_PAUSE"
        }
        val playPausePendingIntent = PendingIntent.getBroadcast(context, 1, playPauseIntent,PendingIntent.FLAG_IMMUTABLE  or  PendingIntent.FLAG_UPDATE_CURRENT)
        views.setOnClickPendingIntent(R.id.widget_play_pause, playPausePendingIntent)

        val nextIntent = Intent(context, MusicWidgetProvider::class.java).apply {
            action = "W_ACTION_NEXT"
        }
        val nextPendingIntent = PendingIntent.getBroadcast(context, 2, nextIntent,PendingIntent.FLAG_IMMUTABLE  or  PendingIntent.FLAG_UPDATE_CURRENT)
        views.setOnClickPendingIntent(R.id.widget_next, nextPendingIntent)


        // Intent to launch MusicWidgetInfo when widget is tapped
        val infoIntent = Intent(context, MusicWidgetInfo::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        val infoPendingIntent = PendingIntent.getActivity(context, 0, infoIntent,android.app.PendingIntent.FLAG_IMMUTABLE or android.app.PendingIntent.FLAG_UPDATE_CURRENT)
        // When not logged in, the guidance panel is shown and its button opens Login; the audio
        // check below is skipped.
        if(CC.isLogan().not()){
            views.setViewVisibility(R.id.layout_guidance, View.VISIBLE)
            views.setOnClickPendingIntent(R.id.widget_info_guidance, infoPendingIntent)
            views.setTextViewText(R.id.tv_guidance, "성경음원 위젯 사용을 위해서는 \n예시앱 로그인이 필요합니다.")
            views.setTextViewText(R.id.btn_guidance, "로그인 바로가기")
            val intentBtnGuide = Intent(context, Login::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            views.setOnClickPendingIntent(R.id.btn_guidance, PendingIntent.getActivity(context, 0, intentBtnGuide,android.app.PendingIntent.FLAG_IMMUTABLE or android.app.PendingIntent.FLAG_UPDATE_CURRENT))
        }else {
            val isAVui: Int =
                CC.isAudioAvailable(CC.get_sFB())
            // Only the results 4 and 5 hide the panel and let the player area open
            // MusicWidgetInfo. Any other value shows the panel with a button to StoreWeb.
            if (isAVui == 4 || isAVui == 5) {
                views.setViewVisibility(R.id.layout_guidance, View.GONE)
                views.setOnClickPendingIntent(R.id.widget_info, infoPendingIntent)
            } else {
                views.setViewVisibility(R.id.layout_guidance, View.VISIBLE)
                views.setOnClickPendingIntent(R.id.widget_info_guidance, infoPendingIntent)
                views.setTextViewText(
                    R.id.tv_guidance,
                    "현재 선택된 역본(${CC._dicBibleVers.get(CC.get_sFB())})의\n 성경음원 듣기 권한이 없습니다."
                )
                views.setTextViewText(R.id.btn_guidance, "내 역본/음원\n확인하기")
                val intentBtnGuide = Intent(context, StoreWeb::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                views.setOnClickPendingIntent(
                    R.id.btn_guidance,
                    PendingIntent.getActivity(
                        context,
                        0,
                        intentBtnGuide,
                        android.app.PendingIntent.FLAG_IMMUTABLE or android.app.PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
            }
        }

        // Optionally update the TextView or ImageView with track information
        if(phrase != null)
            views.setTextViewText(R.id.tv_phrase, phrase)
        if(sUname != null)
            // " 0장" is what the label format yields for an empty book name and chapter 0 ("%s
            // %d%s" with "", 0, "장"), and it is shown as blank.
            views.setTextViewText(R.id.tv_jang_info, if(sUname==" 0장") "" else sUname)
        if(isPlaying != null)
            views.setImageViewResource(R.id.widget_play_pause, if (isPlaying) R.drawable.btn_bible_pause else R.drawable.btn_bible_play)

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    override fun onReceive(mContext: Context, intent: Intent) {
        super.onReceive(mContext, intent)

        Log.d("MusicWidgetProvider", "onReceive called with action: ${intent.action}")

        if (CC.config_setting == null)
            CC.config_setting = mContext.getSharedPreferences("config_setting", Context.MODE_PRIVATE)

        var action = intent.action
        Log.d("MusicWidgetProvider", "1:${ServiceBiblePlayer.isRunningServicePlayer}")
        // A new provider object serves each broadcast, so the application reference is filled here
        // before any branch uses it.
        if(::applicationClass.isInitialized == false)
            applicationClass = mContext.applicationContext as ApplicationClass
        when (action) {
            "W_ACTION_PLAY_PAUSE" -> {
                // Starts the player service only when it is not running. From Android O on, a
                // notification channel must exist and startForegroundService is required.
                if(ServiceBiblePlayer.isRunningServicePlayer.not()){
                    if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
                        // 채널 생성
                        val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // createNotificationChannel with an existing id does not create a
                        // duplicate, so repeating this on each press is harmless.
                        val channelId = "channel2"

                        val channel = NotificationChannel(channelId, "1번채널", NotificationManager.IMPORTANCE_LOW).apply {
                            description = "1번채널입니다"
                            lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                        }
                        notificationManager.createNotificationChannel(channel)

                        val serviceIntent = Intent(mContext, ServiceBiblePlayer::class.java)
                        serviceIntent.action = "Action1"
                        mContext.startForegroundService(serviceIntent)
                    }else {
                        val serviceIntent = Intent(mContext, ServiceBiblePlayer::class.java)
                        serviceIntent.action = "Action1"
                        mContext.startService(serviceIntent)
                    }
                }

                // Not prepared: after 100 ms on the main looper, the saved book and chapter are
                // reloaded (default 1 and 1), audio init is broadcast, and verse polling starts.
                // The widget shows the playing state right away.
                if(applicationClass.isPrepared.not()){

                    Log.d("W_ACTION_PLAY_PAUSE", "!applicationClass.isPrepared")
                    // The delayed block writes through this captured instance, whose
                    // applicationClass was set above.
                    val provider = this
                    Handler().postDelayed({
                        val this_bindx = CC.DFTInt("this bible indx", 1)
                        val this_bjang = CC.DFTInt("this bible jang", 1)
                        provider.applicationClass._iThisBindx = this_bindx
                        provider.applicationClass._iThisBjang = this_bjang
                        val intent22 = Intent("ACTION_init_audio").putExtra("isRightAfter", true)
                        mContext.sendBroadcast(intent22.setPackage(mContext.packageName))

                        provider.mp3_jeolStartTimerInit()
                    }, 100L)

                    setUnamePlayPause(true, true)
                    CC.saveWidgetPlayState(mContext, true)
                } else {
                    // Prepared: a toggle broadcast goes to the app, polling restarts, and the
                    // saved play state comes from isNowPlaying.
                    val intent22 = Intent("ACTION_appWidget_PAUSEorPLAY")
                    mContext.sendBroadcast(intent22.setPackage(mContext.packageName))

                    mp3_jeolStartTimerInit()
                    CC.saveWidgetPlayState(mContext, applicationClass.isNowPlaying())
                    setUnamePlayPause22(true)
                }
                // Records when play/pause was last pressed, in epoch milliseconds.
                CC.config_setting.edit().putLong("bg-play-to value(date)", System.currentTimeMillis()).apply()
                Log.d("MusicWidgetProvider", "3:${ServiceBiblePlayer.isRunningServicePlayer}")
            }
            "W_ACTION_NEXT" -> {
                mContext.sendBroadcast(Intent("ACTION_WIDGET_jang_MOVE").setPackage(mContext.packageName))
                //직전, 다음 장 인덱커 중 현재 인덱커 값 변경
                val newInfo = getNextInfo()
                applicationClass._iThisBindx = newInfo[0]
                applicationClass._iThisBjang = newInfo[1]
                val intent22 = Intent("ACTION_init_audio").putExtra("isRightAfter", true)
                mContext.sendBroadcast(intent22.setPackage(mContext.packageName))
                mp3_jeolStartTimerInit()
                clearNowPhrase()
                CC.saveWidgetPlayState(mContext, true)
                setUnamePlayPause(true, true, true)
            }
            "W_ACTION_PREVIOUS" -> {
                mContext.sendBroadcast(Intent("ACTION_WIDGET_jang_MOVE").setPackage(mContext.packageName))
                //직전, 다음 장 인덱커 중 현재 인덱커 값 변경
                val prevInfo = getPrevInfo()
                applicationClass._iThisBindx = prevInfo[0]
                applicationClass._iThisBjang = prevInfo[1]
                val intent22 = Intent("ACTION_init_audio").putExtra("isRightAfter", true)
                mContext.sendBroadcast(intent22.setPackage(mContext.packageName))
                mp3_jeolStartTimerInit()
                clearNowPhrase()
                CC.saveWidgetPlayState(mContext, true)
                setUnamePlayPause(true, true, true)
                Log.v("W_ACTION_PREVIOUS", "${applicationClass._iThisBindx}  :: ${applicationClass._iThisBjang}")
            }
            "ACTION_NOTIBAR_GPBIBLE_CLOSE" -> {
                Log.d("MusicWidgetProvider", "ACTION_NOTIBAR_GPBIBLE_CLOSE:")
                // Stops polling, clears the verse, and stops the service. isPrepared is set to
                // false, so the next play press goes through the full init path.
                mp3_jeolStartTimerCancel()
                clearNowPhrase()
                try {
                    mContext.stopService(Intent(mContext, ServiceBiblePlayer::class.java))
                    setUnamePlayPause(false, true)
                } catch (e: Exception) {e.printStackTrace()}
                applicationClass.isPrepared = false
            }
            "ACTION_playOnPause_WIDGET" -> {
                Log.d("MusicWidgetProvider", ":ACTION_playOnPause_WIDGET")
                // Waits one second on the main thread, then redraws with the stored verse restored
                // if it still matches.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(1000)
                    setUnamePlayPause22(true)
                }
            }
            "ACTION_pauseOnPlay_WIDGET" -> {
                Log.d("MusicWidgetProvider", ":ACTION_pauseOnPlay_WIDGET")
                // Pausing ends polling so the verse stops changing, and the icon switches to play.
                mp3_jeolStartTimerCancel()
                setUnamePlayPause22(false)
            }
            "ACTION_WIDGET_INIT" -> {
                Log.d("MusicWidgetProvider", "ACTION_WIDGET_INIT:")
                // Same teardown as the notification close action, ending with the player marked as
                // not prepared.
                mp3_jeolStartTimerCancel()
                clearNowPhrase()
                try {
                    mContext.stopService(Intent(mContext, ServiceBiblePlayer::class.java))
                    setUnamePlayPause(false, true, true)
                } catch (e: Exception) {e.printStackTrace()}
                applicationClass.isPrepared = false
            }
            "ACTION_seekBarTimerStart" -> {
                Log.d("MusicWidgetProvider", "ACTION_seekBarTimerStart")
                mp3_jeolStartTimerInit()
            }
            "ACTION_onCompleteAction_ACTIVITY" -> {
                Log.d("MusicWidgetProvider", "ACTION_onCompleteAction_ACTIVITY:")
                mp3_jeolStartTimerCancel()
                clearNowPhrase()
            }
            "ACTION_FOR_WIDGET_CHECK" -> {
                Log.d("MusicWidgetProvider", "ACTION_FOR_WIDGET_CHECK:")
                // Redraws every instance with the current label and a blank verse; the play icon
                // is left at the layout default.
                val sUname = String.format("%s %d%s", CC._arrBname[applicationClass._iThisBindx], applicationClass._iThisBjang, if (applicationClass._iThisBindx == 19) "편" else "장")
                val appWidgetManager = AppWidgetManager.getInstance(applicationClass)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(applicationClass, MusicWidgetProvider::class.java))
                appWidgetIds.forEach { appWidgetId ->
                    updateWidget(mContext, appWidgetManager, appWidgetId, "", sUname)
                }
            }
        }
        Log.d("MusicWidgetProvider", "2:${ServiceBiblePlayer.isRunningServicePlayer}")
    }

    /**
     * Redraws every instance with an empty verse, the current label, and the given play icon.
     */
    fun setUnamePlayPause(isPlaying: Boolean, setBlank: Boolean, isPrevNext: Boolean? = null){
        Log.i("setUnamePlayPause", "${isPlaying}")

        val sUname = String.format("%s %d%s", CC._arrBname[applicationClass._iThisBindx], applicationClass._iThisBjang, if (applicationClass._iThisBindx == 19) "편" else "장")
        val appWidgetManager = AppWidgetManager.getInstance(applicationClass)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(applicationClass, MusicWidgetProvider::class.java))
        appWidgetIds.forEach { appWidgetId ->
            updateWidget(applicationClass, appWidgetManager, appWidgetId, "", sUname, isPlaying)
        }
    }

    /**
     * Like setUnamePlayPause, but it restores the last stored verse, and only when it was saved
     * for the current chapter while the selected version is "rv".
     */
    fun setUnamePlayPause22(isPlaying: Boolean){
        Log.i("setUnamePlayPause", "${isPlaying}")

        val sUname = String.format("%s %d%s", CC._arrBname[applicationClass._iThisBindx], applicationClass._iThisBjang, if (applicationClass._iThisBindx == 19) "편" else "장")
        val appWidgetManager = AppWidgetManager.getInstance(applicationClass)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(applicationClass, MusicWidgetProvider::class.java))


        var nowPlayPhrase = CC.config_setting.getString("now_phrase", "111")!!
        // A missing or empty chk_ucode counts as 0; any other value is parsed with toInt, which
        // throws on non-digits.
        var nowChkUcode = if(CC.config_setting.getString("chk_ucode", "") == "") 0 else CC.config_setting.getString("chk_ucode", "")!!.toInt()
        val this_ucode = CC.get_iUcode_iBindx_iBjang(applicationClass._iThisBindx, applicationClass._iThisBjang)
        // 저장된 구절은 같은 장이고 "rv" 역본일 때만 표시
        if(this_ucode != nowChkUcode)
            nowPlayPhrase = ""
        if(CC.get_sFB() != "rv")
            nowPlayPhrase = ""
        Log.i("setUnamePlayPause22", "${this_ucode}::${nowChkUcode}")

        appWidgetIds.forEach { appWidgetId ->
            updateWidget(applicationClass, appWidgetManager, appWidgetId, nowPlayPhrase, sUname, isPlaying)
        }
    }

    fun clearNowPhrase(){
        val appWidgetManager = AppWidgetManager.getInstance(applicationClass)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(applicationClass, MusicWidgetProvider::class.java))
        appWidgetIds.forEach { appWidgetId ->
            updateWidget(applicationClass, appWidgetManager, appWidgetId, "")
        }
    }

    /**
     * Example: chapter 3 of a 50-chapter book gives [same book, 4]. At chapter 50 it gives [next
     * book, 1]. Past book 66 it wraps to [1, 1].
     */
    fun getNextInfo() : ArrayList<Int> {
        val bindx: Int
        val bjang: Int

        if((applicationClass._iThisBjang < CC.get_iBjangSu_iBindx(applicationClass._iThisBindx).toInt())){
            bindx = applicationClass._iThisBindx
            bjang = applicationClass._iThisBjang+1
        }else{
            val indx = (applicationClass._iThisBindx+1)
            bindx = if(indx > 66) 1 else indx
            bjang = 1
        }

        return arrayListOf(bindx, bjang)
    }
    /**
     * Example: chapter 4 gives [same book, 3]. Chapter 1 of book 1 wraps to book 66 and its last
     * chapter, from CC.get_iBjangSu_iBindx.
     */
    fun getPrevInfo() : ArrayList<Int> {
        val bindx: Int
        val bjang: Int

        if((applicationClass._iThisBjang != 1)){
            bindx = applicationClass._iThisBindx
            bjang = applicationClass._iThisBjang-1
        }else{
            val indx = (applicationClass._iThisBindx-1)
            bindx = if(indx <= 0) 66 else indx
            bjang = CC.get_iBjangSu_iBindx(bindx).toInt()
        }

        return arrayListOf(bindx, bjang)
    }

    override fun onEnabled(context: Context) {
        // Called when the first app widget is created
        Log.d("MusicWidgetProvider", "onEnabled called")

        if (CC.config_setting == null)
            CC.config_setting = GT_BaseActivity.WebViewClient_MTS.mContext.getSharedPreferences("config_setting", Context.MODE_PRIVATE)

        // The flag is persisted, so MusicWidgetInfo opens only the first time a widget is ever
        // added, not on each later onEnabled.
        if(CC.config_setting.getBoolean("first_widget_added", false) == false){
            CC.config_setting.edit().putBoolean("first_widget_added", true).apply()
            // Launch MusicWidgetInfo the first time a widget is added
            val launchIntent = Intent(context, MusicWidgetInfo::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(launchIntent)
        }
    }

    override fun onDisabled(context: Context) {
        // Called when the last app widget is deleted
        Log.d("MusicWidgetProvider", "onDisabled called")
        // When the last instance is removed, the polling loop is cancelled so it does not keep
        // running with no widget to update.
        mp3_jeolStartTimerCancel()
    }
    /**
     * True only when the service is not listed as running and no running process has the package
     * name.
     */
    fun isAppCompletelyTerminated(context: Context, serviceClass: Class<*>): Boolean {
        val isServiceRunning = isServiceRunning(context, serviceClass)
        val isAppProcessRunning = isAppCompletelyClosed(context)
        return !isServiceRunning && isAppProcessRunning
    }

    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val services = activityManager.getRunningServices(Integer.MAX_VALUE)
        return services.any { it.service.className == serviceClass.name }
    }

    fun isAppCompletelyClosed(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list is treated as closed.
        val runningAppProcesses = activityManager.runningAppProcesses ?: return true
        return runningAppProcesses.none { it.processName == context.packageName }
    }

    fun isMediaPlayerPrepared(mediaPlayer: MediaPlayer): Boolean {
        return try {
            // Attempt to call an operation that requires the player to be prepared, such as setting volume
            mediaPlayer.setVolume(1f, 1f)
            true
        } catch (e: IllegalStateException) {
            // If not prepared, an IllegalStateException will occur
            false
        }
    }

    /**
     * Always reads the "rv" text for one verse of the current chapter and takes the first row's
     * "phrase_f" with its HTML flattened.
     */
    fun getPhraseFromDB(jeol: Int) : String {
        return CC.flattenAllHTML((CC.getArrayPhrase("rv", applicationClass._iThisBindx, applicationClass._iThisBjang, jeol, jeol)[0] as HashMap<String, String>).get("phrase_f"), false, 0)
    }

    /**
     * Verse start times in seconds, kept as strings; index i is verse i+1. Refilled on each
     * mp3_jeolStartTimerInit.
     */
    var chkMp3 = ArrayList<String>()
    /**
     * Returns -1 when no player is ready. Example: start times ["0","4.5","9.2"] and a position of
     * 4520 ms match verse 2, since 4500 lies within 4420 to 4620. At 6000 ms nothing matches, so a
     * verse is reported only near its start, and the first match wins.
     */
    private fun isThisJeol_playNow(): Int {
        if(applicationClass.isNullMediaPlayInstance() || applicationClass.isPrepared.not()){
            return -1
        }
        else {
            val seekPosition = applicationClass.mMediaPlayer.currentPosition
            // 재생 위치가 절 시작 시점의 ±100ms 안이면 그 절 번호
            chkMp3.forEachIndexed { index, elem ->
                if (seekPosition-100 < elem.toDouble() * 1000  &&  elem.toDouble() * 1000 < seekPosition+100) {
                    return index+1
                }
            }
            return -1
        }
    }

    /**
     * Order: load the current chapter's start times, cancel any running loop, then launch the new
     * one on the IO dispatcher.
     */
    private fun mp3_jeolStartTimerInit() {
        val returnMap = getJeolStartTimeInfo()
        chkMp3 = returnMap[0] as ArrayList<String>
        val chkUcode = returnMap[1].toString()

        mp3_jeolStartTimerCancel()

        if (CC.config_setting == null)
            CC.config_setting = GT_BaseActivity.WebViewClient_MTS.mContext.getSharedPreferences("config_setting", Context.MODE_PRIVATE)

        timerJob = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                // While nothing is prepared the loop keeps waiting rather than ending.
                if(applicationClass.isNullMediaPlayInstance() == false &&  applicationClass.isPrepared){
                    // Only the "rv" version has phrase sync; any other version clears the phrase
                    // and ends the loop here.
                    if(CC.get_sFB() != "rv"){
                        mp3_jeolStartTimerCancel()
                        clearNowPhrase()
                        return@launch
                    }

                    // The match window is 200 ms wide and the loop polls every 100 ms, so one
                    // verse start is usually matched once or twice. Each match rewrites the stored
                    // verse and the widget.
                    val isThisJeol = isThisJeol_playNow()
                    if(isThisJeol != -1) {

                        val appWidgetManager = AppWidgetManager.getInstance(applicationClass)
                        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(applicationClass, MusicWidgetProvider::class.java))
                        val jeolPhrase = getPhraseFromDB(isThisJeol)
                        // Example: verse 3 is shown as "<text>  [3절]".
                        val jeolPhrase_print = "$jeolPhrase " + " [$isThisJeol"+"절]"
                        // The verse is stored with its chapter's ucode so setUnamePlayPause22
                        // restores it only for the same chapter.
                        CC.config_setting.edit().putString("now_phrase", jeolPhrase_print).putString("chk_ucode", chkUcode).apply()
                        appWidgetIds.forEach { appWidgetId ->
                            updateWidget(applicationClass, appWidgetManager, appWidgetId, jeolPhrase_print, null, null)
                        }
                        Log.v("MusicWidgetProvider", jeolPhrase_print)
                    }
                }
                delay(100)
            }
        }
    }

    private fun mp3_jeolStartTimerCancel() {
        // Cancellation takes effect at the loop's next isActive check or delay.
        timerJob?.cancel()
        timerJob = null
    }

    /**
     * Returns [start times ordered by unit_jeol, current chapter ucode]. It always uses the "rv"
     * audio file name, whatever version is selected.
     */
    private fun getJeolStartTimeInfo(): ArrayList<Any> {
        CC.bibleDBHelperSetting(applicationClass)
        val chkMp3 = ArrayList<String>()

        val this_ucode = CC.get_iUcode_iBindx_iBjang(applicationClass._iThisBindx, applicationClass._iThisBjang)
        val audio_f_name: String? = CC.get_audio_file_name_iUcode(this_ucode, "rv")
        val database = CC.dbHelper_GPBIBLE.readableDatabase
        // The file name is bound as a query argument; a null name becomes the text "null" and
        // matches no rows.
        val cursorMp3: Cursor = database.rawQuery("SELECT `stime` FROM `audio_startpoint` WHERE `f_name`=? ORDER BY `unit_jeol` ASC", arrayOf(audio_f_name.toString()))
        if (cursorMp3.count > 0) {
            cursorMp3.moveToFirst()
            while (!cursorMp3.isAfterLast) {
                chkMp3.add(cursorMp3.getString(cursorMp3.getColumnIndex("stime")))
                cursorMp3.moveToNext()
            }
        }
        cursorMp3.close()

        return arrayListOf(chkMp3, this_ucode)
    }
}
