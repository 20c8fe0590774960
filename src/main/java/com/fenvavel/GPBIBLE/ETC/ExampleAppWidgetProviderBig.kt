/*
 * Drives a home-screen widget that shows a card image for a Bible verse. Both the system's
 * periodic onUpdate and a broadcast carrying a verse code, JSON payload and alarm time end in
 * updateWidgetLogic. When no code arrives, the newest currently open todaybible or bible365 row of
 * the mynews table supplies the code and JSON. The code selects an image name, which Glide
 * downloads into every widget instance, while tapping the card opens GpBibleMain with the JSON and
 * alarm time as extras.
 */
package com.fenvavel.GPBIBLE.ETC

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.widget.RemoteViews
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import com.bumptech.glide.request.transition.Transition
import com.fenvavel.GPBIBLE.CC
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE
import com.fenvavel.GPBIBLE.GpBibleMain
import com.fenvavel.GPBIBLE.R
import org.json.JSONObject

class ExampleAppWidgetProviderBig : AppWidgetProvider() {
    /**
     * Passes -1 and an empty string as sentinels, so the verse always comes from the database
     * here.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.v("WidgetBig", "onUpdate: 정기 업데이트 시작 (DB 조회)")
        updateWidgetLogic(context, appWidgetManager, appWidgetIds, -1L, "", -1L)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Calling super first still lets the standard widget broadcasts reach onUpdate and the
        // other callbacks before the custom actions are checked.
        super.onReceive(context, intent)
        // Either of the two action strings triggers the same refresh; any other action is ignored
        // after super handles it.
        if (intent.action == "com.fenvavel.GPBIBLE.APPWIDGET_UPDATE_bCARD" || intent.action == "com.fenvavel.APPWIDGET_UPDATE_bCARD") {
            Log.v("WidgetBig", "onReceive: 이벤트 수신 (${intent.action})")

            // A missing extra yields -1, which makes updateWidgetLogic fall back to the database
            // just like onUpdate.
            val iUcodeLL = intent.getLongExtra("iUcodeLL", -1L)
            val jsonObject = intent.getStringExtra("jsonObject") ?: ""
            val localAlarmTime = intent.getLongExtra("localAlarmTime", -1L)

            val appWidgetManager = AppWidgetManager.getInstance(context)
            // Refreshes every placed instance of this provider, not only one id.
            val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, ExampleAppWidgetProviderBig::class.java))

            updateWidgetLogic(context, appWidgetManager, appWidgetIds, iUcodeLL, jsonObject, localAlarmTime)
        }
    }

    /**
     * Resolves the verse code and JSON, then builds one shared click intent and a Glide load for
     * each id in appWidgetIds.
     */
    private fun updateWidgetLogic(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        targetUcodeLL: Long,
        targetJson: String,
        localAlarmTime: Long
    ) {
        var finalUcodeLL = targetUcodeLL
        var finalJson = targetJson

        // -1 means no verse was passed in: fall back to the latest one stored in the DB
        if (finalUcodeLL == -1L) {
            val latestInfo = getLatestNewsInfoFromDB(context)
            if (latestInfo.length() > 0) {
                finalUcodeLL = CC.get_iUcodeLL_iUcode(
                    latestInfo.optInt("unit_code"),
                    latestInfo.optInt("jeol_s"),
                    latestInfo.optInt("jeol_e")
                )
                // Replacing the JSON keeps the click payload consistent with the card; when a code
                // was passed in, the caller's JSON is used unchanged, even if empty.
                finalJson = latestInfo.toString()
            }
        }

        // Still -1 when the query found no open row or failed, so no widget is touched.
        if (finalUcodeLL == -1L) {
            Log.e("WidgetBig", "유효한 말씀 데이터가 없어 업데이트를 중단합니다.")
            return
        }

        val imgName = CC.getCardImgName_iUcodeLL(finalUcodeLL)
        val imageUrl = "https://push.cardhost.example/bible365/$imgName"
        Log.d("WidgetBig", "Loading Image: $imageUrl")

        val clickIntent = Intent(context, GpBibleMain::class.java).apply {
            putExtra("from_push", "yes")
            putExtra("jsonObject", finalJson)
            putExtra("localAlarmTime", localAlarmTime)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means each call reuses one PendingIntent and
        // overwrites its extras with the latest JSON. Android 12 and later require an explicit
        // mutability flag.
        val clickPendingIntent = PendingIntent.getActivity(
            context, 0, clickIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT
        )

        for (i in appWidgetIds.indices) {
            val currentAppWidgetId = appWidgetIds[i]
            // Each widget id gets its own RemoteViews, because the Glide target writes its bitmap
            // into that object for that id.
            val views = RemoteViews(context.packageName, R.layout.example_appwidget)
            views.setOnClickPendingIntent(R.id.wg_cardImgVw, clickPendingIntent)

            val appWidgetTarget = object : AppWidgetTarget(context.applicationContext, R.id.wg_cardImgVw, views, currentAppWidgetId) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    super.onResourceReady(resource, transition)
                }
            }

            // Converts 16dp to pixels, e.g. density 2.0 gives 32 px for RoundedCorners.
            val cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16f,
                context.resources.displayMetrics
            ).toInt()

            // The load is asynchronous; the target pushes the placeholder, the image or the error
            // drawable into the views as each becomes ready.
            Glide.with(context.applicationContext)
                .asBitmap()
                .load(imageUrl)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(cornerRadius)))
                .override(800, 564)
                .placeholder(R.drawable.card_widget_sample)
                .error(R.drawable.card_widget_sample)
                .into(appWidgetTarget)

            // Publishes the layout and click handler at once, without waiting for the image.
            appWidgetManager.updateAppWidget(currentAppWidgetId, views)
        }
    }

    /**
     * Returns an empty JSONObject when no row matches or an exception occurs, which callers test
     * through length().
     */
    private fun getLatestNewsInfoFromDB(context: Context): JSONObject {
        val result = JSONObject()
        try {
            // Creates the shared helper on first use and keeps it in CC for later calls.
            if (CC.dbHelper_MyBIBLE == null) {
                CC.dbHelper_MyBIBLE = HelperMyBIBLE(context)
            }
            val db = CC.dbHelper_MyBIBLE!!.readableDatabase
            val nowStr = CC.strTodayDateTime()
            // Selects rows whose open window contains the current time, keeping only the one
            // opened most recently.
            val query = "SELECT * FROM `mynews` WHERE `open_time`<='$nowStr' AND `close_time`>'$nowStr' AND (`topic`='todaybible' OR `topic`='bible365') ORDER BY `open_time` DESC LIMIT 1"
            val cs = db.rawQuery(query, null)
            if (cs.moveToFirst()) {
                result.put("no", cs.getString(cs.getColumnIndexOrThrow("no")))
                result.put("topic", cs.getString(cs.getColumnIndexOrThrow("topic")))
                result.put("title", cs.getString(cs.getColumnIndexOrThrow("subject")))
                result.put("body", cs.getString(cs.getColumnIndexOrThrow("explain")))
                result.put("link", cs.getString(cs.getColumnIndexOrThrow("url")))
                result.put("bname", cs.getString(cs.getColumnIndexOrThrow("bname")))
                result.put("unit_code", cs.getLong(cs.getColumnIndexOrThrow("unit_code")))
                result.put("jeol_s", cs.getInt(cs.getColumnIndexOrThrow("jeol_s")))
                result.put("jeol_e", cs.getInt(cs.getColumnIndexOrThrow("jeol_e")))
            }
            cs.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("WidgetBig", "DB 조회 실패: ${e.message}")
        }
        return result
    }
}
