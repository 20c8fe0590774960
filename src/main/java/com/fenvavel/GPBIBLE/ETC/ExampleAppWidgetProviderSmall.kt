/*
 * Shows a cached card image on a small home-screen widget, and a tap on it opens GpBibleMain with
 * the card's JSON as an extra. The card is picked in one of two ways. A custom broadcast supplies
 * an id and JSON, which are saved to preferences and replayed on later system updates. When
 * nothing is saved, the latest open row of the local mynews table is used instead. The image lives
 * in the cache directory as "card_<name>"; if it is missing or empty, it is downloaded on an IO
 * thread into a temp file, and the widget is redrawn on the main thread only when the whole body
 * arrived.
 */
package com.fenvavel.GPBIBLE.ETC

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews

import com.fenvavel.GPBIBLE.CC
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE
import com.fenvavel.GPBIBLE.GpBibleMain
import com.fenvavel.GPBIBLE.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implementation of App Widget functionality.
 */

class ExampleAppWidgetProviderSmall : AppWidgetProvider() {

    /**
     * Decodes the cached card file at "<cache>/card_<name>". Returns null when the file is
     * missing, has zero length, or opening or decoding it throws. BitmapFactory.decodeStream can
     * also return null for bytes that are not an image, so a present file does not guarantee a
     * bitmap.
     */
    internal fun get_2nd_CardImage(sImageName: String, context: Context): Bitmap? {
        val sLocalImagePath = String.format("%s/card_%s", CC.get_cache_path(context), sImageName)
        Log.v("sLocalImagePath", sLocalImagePath)
        val saved_json_file = File(sLocalImagePath)
        if (saved_json_file.exists()) {
            if (saved_json_file.length() > 0) {
                try {
                    Log.v("saved_json_file", saved_json_file.toString())
                    // use closes the stream even when decoding throws, so the file handle is never
                    // leaked into the catch path.
                    val myBitmap = FileInputStream(saved_json_file).use { BitmapFactory.decodeStream(it) }

                    return myBitmap

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        return null
    }


    /**
     * app 이 처음으로 추가될때 호출됨.. 그러므로 resource가 공유된다거나.. 할때는 첫번째 한번만 초기화 해주면 됨...
     *
     *
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
    }

    /**
     *  app을 제거했을때 호출됨, 마지막 위젯을 제거했을때 유용하게 resource 정리를 할 수있을 것임
     *
     *
     */
    override fun onDisabled(context: Context) {
        super.onDisabled(context)
    }

    /**
     * 위젯의 사이즈가 변했을때 호출됨..
     *
     *
     */
    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager
                                           , appWidgetId: Int, newOptions: Bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    /**
     * onUpdate
     * 이것이 가장 중요 할 것같다.. 요게 자주 호출되면서 remoteview를 갱신하겠져..
     *
     *
     *
     *
     *
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.v("onUpdate", "called by updatePeriodMillis")
        // Preferences are held in a shared static on CC, so each entry point loads them only when
        // nothing in the process has done so yet.
        if (CC.config_setting == null)
            CC.config_setting = context.getSharedPreferences("config_setting", 0)
        // -1 means no card was ever pushed; onReceive writes this key together with "jsonObject".
        val iUcodeLL = CC.config_setting.getLong("iUcodeLL", -1)
        val sJsonObject = CC.config_setting.getString("jsonObject", "")

        // A stored id redraws that same card; passing -1 as the alarm time keeps the database
        // lookup in the six-argument onUpdate from running.
        if (iUcodeLL != -1L) {
            Log.v("onUpdate", "Restoring last update")
            onUpdate(context, appWidgetManager, appWidgetIds, iUcodeLL, sJsonObject ?: "", -1L)
        } else {
            // With nothing stored, a periodic redraw runs only while the flag is clear. If
            // onReceive set the flag, this call just clears it, so exactly one system update is
            // skipped after a broadcast.
            if (isTriggeredByEvent == false) {
                Log.v("onUpdate", "Periodic update")
                // Both -1 values make the six-argument onUpdate fetch the latest news row itself.
                onUpdate(context, appWidgetManager, appWidgetIds, -1, "", -1)
            }
            else
                isTriggeredByEvent = false
        }
    }

    /**
     * Same path rule as get_2nd_CardImage, but nothing is decoded. The file is returned only if it
     * exists and is non-empty, and null tells onUpdate to download it.
     */
    private fun get_2nd_CardImage_File(sImageName: String, context: Context): File? {
        val sLocalImagePath = String.format("%s/card_%s", CC.get_cache_path(context), sImageName)
        val saved_json_file = File(sLocalImagePath)
        if (saved_json_file.exists()) {
            if (saved_json_file.length() > 0) {
                return saved_json_file
            }
        }

        return null
    }


    /**
     * 백업에서 위젯이 복원되었을때 호출
     * @param context
     * @param oldWidgetIds
     * @param newWidgetIds
     */
    override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
    }

    /**
     * 위젯 인스탄스가 삭제 되었을때 호출됨.
     * APPWIDGET_DELETED 랑 동일..
     *
     * @param context
     * @param appWidgetIds
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super handles the standard widget broadcasts; only the custom card action is handled
        // below.
        super.onReceive(context, intent)
        Log.v("onReceive", intent.getAction().toString())

        if (CC.config_setting == null)
            CC.config_setting = context.getSharedPreferences("config_setting", 0)
        when (intent.action) {
            "com.fenvavel.APPWIDGET_UPDATE_bCARD"-> {
                // Missing extras fall back to -1 and "", which the six-argument onUpdate treats as
                // "look up the latest news".
                val iUcodeLL = intent.getLongExtra("iUcodeLL", -1)
                val jsonObject = intent.getStringExtra("jsonObject") ?: ""
                val localAlarmTime = intent.getLongExtra("localAlarmTime", -1)

                // Persisting the pair lets later system onUpdate calls, which carry no extras,
                // redraw the same card.
                val editor = CC.config_setting.edit()
                editor.putLong("iUcodeLL", iUcodeLL)
                editor.putString("jsonObject", jsonObject)
                editor.apply()
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val thisWidget = ComponentName(context, ExampleAppWidgetProviderSmall::class.java)
                // Every placed instance of this provider is redrawn, not only one id.
                val appWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(thisWidget)
                isTriggeredByEvent = true;
                onUpdate(context, appWidgetManager!!, appWidgetIds, iUcodeLL, jsonObject, localAlarmTime)
            }
        }
    }

    fun onUpdate(
        mContext: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray, _iUcodeLL: Long, _jsonObject: String, _localAlarmTime: Long
    ) {
        val localAlarmTime = _localAlarmTime

        if (CC.config_setting == null)
            CC.config_setting = mContext.getSharedPreferences("config_setting", 0)
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (appWidgetId in appWidgetIds) {
            Log.v("onUpdate", "onUpdate!!!!")
            var iUcodeLL = _iUcodeLL
            var jsonObject = _jsonObject
            // The database is consulted only when both the id and the alarm time are -1. An id of
            // -1 with a real alarm time is passed through unchanged.
            if (iUcodeLL == -1L && localAlarmTime == -1L) {
                val dInfo = get_latest_news_Info(mContext)
                Log.i("dInfo", dInfo.toString())
                // optInt yields 0 for a missing key, so when no row matched (empty JSON) the id is
                // built from 0, 0, 0.
                iUcodeLL = CC.get_iUcodeLL_iUcode(dInfo.optInt("unit_code"), dInfo.optInt("jeol_s"), dInfo.optInt("jeol_e"))
                jsonObject = dInfo.toString()
            }

            // push alarm 클릭 이벤트
            val intent_push = PendingIntent.getActivity(mContext, 0,
                Intent(mContext, GpBibleMain::class.java).putExtra("from_push", "yes").putExtra("jsonObject", jsonObject).putExtra("localAlarmTime", localAlarmTime).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                ), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            // The click intent above uses request code 0 with FLAG_UPDATE_CURRENT, so all
            // instances and calls share one PendingIntent whose extras are replaced by the latest
            // call's.
            val sImageName = CC.getCardImgName_iUcodeLL(iUcodeLL)
            Log.d("sImageName", sImageName)

            // A missing or empty cached file takes the download path; otherwise the widget is
            // drawn at once in the else branch.
            if (get_2nd_CardImage_File(sImageName!!, mContext) == null) {
                val sLocalImagePath = String.format("%s/card_%s", CC.get_cache_path(mContext), sImageName)
                val localfile = File(sLocalImagePath)
                // Removes a zero-length leftover before the download.
                localfile.delete()

                // fromCallable runs only on subscribe and emits [expected length, bytes read]. The
                // subscriber draws only when the two are equal.
                val observe: Observable<LongArray> = Observable.fromCallable {
                    // Each download writes its own temporary file, which replaces the cached file
                    // only once complete.
                    var tmpfile: File? = null
                    try {
                        val url = String.format("%s%s", "https://push.bibleapp.example/bible365/", sImageName)
                        val conn = URL(url).openConnection() as HttpURLConnection
                        conn.requestMethod = "GET"
                        // Connect and read each give up after 5 seconds, and either timeout lands
                        // in the catch below.
                        conn.connectTimeout = 5000
                        conn.readTimeout = 5000
                        // Returns -1 when the server sends no length; the byte count then stands
                        // in for it.
                        val fileSize: Long = conn.contentLength.toLong()
                        val buffer = ByteArray(1024)
                        var len: Int
                        var totalRead: Long = 0
                        // The temp file is created in the cache file's own directory, so renameTo
                        // moves it within one directory.
                        val tmp = File.createTempFile("card_", ".tmp", localfile.parentFile)
                        tmpfile = tmp

                        try {
                            conn.inputStream.use { inputStream ->
                                FileOutputStream(tmp).use { fos ->
                                    // Read from the input stream and write to the file.
                                    len = inputStream.read(buffer)
                                    // read returns -1 at end of stream, which ends the loop.
                                    while (len > 0) {
                                        fos.write(buffer, 0, len)
                                        totalRead += len.toLong()
                                        len = inputStream.read(buffer)
                                    }
                                }
                            }
                        } finally {
                            // disconnect runs after both streams have been closed by use, whether
                            // the copy finished or threw.
                            conn.disconnect()
                        }
                        // Example: a header of 2048 with 2048 bytes read renames the temp file
                        // into place. With 1500 read, the temp file is deleted and [2048, 1500]
                        // skips the redraw. With no header and 900 read, the result is [900, 900].
                        val expected: Long = if (fileSize < 0) totalRead else fileSize
                        if (expected == totalRead) tmp.renameTo(localfile) else tmp.delete()
                        longArrayOf(expected, totalRead)

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        // A partial download is removed so it is never taken as the cached image.
                        tmpfile?.delete()
                        // The two values differ on purpose, so a failed download never passes the
                        // equality check in the subscriber.
                        longArrayOf(1L, 2L)
                    }
                }
                observe.subscribeOn(Schedulers.io()) // `Schedulers.io()`를 사용하여 디스크 또는 네트워크 I/O에 대한 작업을 수행할 수 있습니다.
                    .observeOn(AndroidSchedulers.mainThread()) // Android에서 UI thread에 대한 기본값은 `AndroidSchedulers.mainThread()` 입니다.
                    .subscribe({result ->
                        if (result[0] == result[1]) {
                            // Each subscription captures its own appWidgetId, so each download
                            // redraws only the instance that started it.
                            val views: RemoteViews = RemoteViews(
                                    mContext.getPackageName(),
                                    R.layout.appwidget_provider_layout_small
                            )
                            val bt: Bitmap = get_2nd_CardImage(sImageName, mContext)!!
                            views.setImageViewBitmap(R.id.wg_cardImgVw, getRoundedBitmap(bt))
                            views.setOnClickPendingIntent(R.id.wg_cardImgVw, intent_push)
                            appWidgetManager.updateAppWidget(appWidgetId, views)
                        }
                        System.out.println("Result: ${result[1]}")
                        },
                        {
                        }
                    )

            }
            else {
                // Get the layout for the App Widget and attach an on-click listener
                val views: RemoteViews = RemoteViews(
                        mContext.getPackageName(),
                        R.layout.appwidget_provider_layout_small
                )
                // The cached branch draws synchronously, using the same layout and click intent as
                // the download branch.
                val bt: Bitmap = get_2nd_CardImage(sImageName, mContext)!!
                // push alarm event
                views.setImageViewBitmap(R.id.wg_cardImgVw, getRoundedBitmap(bt))
                views.setOnClickPendingIntent(R.id.wg_cardImgVw, intent_push)

                // Tell the AppWidgetManager to perform an update on the current app widget
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }
    }

    /**
     * Returns the newest row whose open_time <= now < close_time, restricted to two topics, as
     * JSON. The keys are renamed: subject becomes title, explain becomes body, url becomes link.
     * Returns an empty object when nothing matches.
     */
    private fun get_latest_news_Info(mContext: Context): JSONObject {


        // define date from custom class CC
        val langStr = CC.strTodayDateTime()

        // The database helper is shared through CC and created only when missing.
        if (CC.dbHelper_MyBIBLE == null)
            CC.dbHelper_MyBIBLE = HelperMyBIBLE(mContext)

        val ldb = CC.dbHelper_MyBIBLE.readableDatabase

        val news = JSONArray()
        var Qry =
            String.format(
                "SELECT * FROM `mynews` WHERE `open_time`<='%s' AND `close_time`>'%s' AND (`topic`='todaybible' OR `topic`='bible365') ORDER BY `open_time` DESC LIMIT 1",
                langStr, langStr
            )
        Log.i("Qry", Qry)
        val c = ldb.rawQuery(Qry, null)

        Log.d("c.getCount()", "" + c.count)
        val news_info = JSONObject()
        // With no matching row the empty JSONObject is returned, and callers read 0 from optInt.
        if (c.count > 0) {
            c.moveToFirst()

            // A missing column makes getColumnIndex return -1 and the getter throw. That is caught
            // here, leaving only the keys already put.
            try {
                news_info.put(
                    "no",
                    c.getString(c.getColumnIndex("no"))
                )
                news_info.put(
                    "topic",
                    c.getString(c.getColumnIndex("topic"))
                )
                news_info.put(
                    "title",
                    c.getString(c.getColumnIndex("subject"))
                )
                news_info.put(
                    "body",
                    c.getString(c.getColumnIndex("explain"))
                )
                news_info.put(
                    "link",
                    c.getString(c.getColumnIndex("url"))
                )
                news_info.put(
                    "bname",
                    c.getString(c.getColumnIndex("bname"))
                )
                news_info.put(
                    "unit_code",
                    c.getLong(c.getColumnIndex("unit_code"))
                )
                news_info.put(
                    "jeol_s",
                    c.getInt(c.getColumnIndex("jeol_s"))
                )
                news_info.put(
                    "jeol_e",
                    c.getInt(c.getColumnIndex("jeol_e"))
                )

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // The cursor is closed on both paths, so the count-zero case does not leak it.
        c.close()

        return news_info
    }

    /**
     * Paints the original through a clamped shader onto a transparent ARGB_8888 bitmap of the same
     * size. Only the 20-pixel-radius rounded rectangle is filled, so the four corners stay
     * transparent.
     */
    fun getRoundedBitmap(original: Bitmap): Bitmap {
        val width = original.width
        val height = original.height
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        paint.setAntiAlias(true)

        val bitmapShader = BitmapShader(
            original,
            Shader.TileMode.CLAMP,
            Shader.TileMode.CLAMP
        )
        paint.setShader(bitmapShader)

        canvas.drawRoundRect(
            RectF(0F, 0F, width.toFloat(), height.toFloat()),
            20F,
            20F,
            paint
        )

        return output
    }

    /**
     * Lives in the companion so the flag survives between provider instances in one process;
     * onReceive sets it and the three-argument onUpdate clears it.
     */
    companion object {
        private var isTriggeredByEvent = false
    }
}
