/*
 * Builds a card screen from the JSON string in the "s_card" extra. onCreate parses it once,
 * derives a title, body and book-name line from its fields, loads the image with Glide when an
 * image name is given, then applies colors. Verse topics get a fixed Korean title plus the book
 * name, and other topics use the JSON title. Back and closeAct both finish without a transition
 * animation.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a verse or message card: extra "s_card" is the card JSON of a push or alarm (title, body,
 * topic, and for the verse topics bible365 / todaybible also bname and imgname, the card image
 * on the push image host).
 */
public class ModalCard extends BaseActivity {
    private static final String kCardImageBase = "https://push.bibleapp.example/bible365/";

    AppColorClass appColorClass = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_card);

        // The shared prefs handle in CC is only created when it is still null, so an existing
        // handle is reused.
        if (CC.config_setting == null) CC.config_setting = getSharedPreferences("config_setting", 0);
        if (appColorClass == null) appColorClass = new AppColorClass();

        JSONObject card;
        try {
            // Any parse failure, including the NullPointerException caught alongside
            // JSONException, ends the screen before any view is filled.
            card = new JSONObject(getIntent().getStringExtra("s_card"));
        } catch (JSONException | NullPointerException e) {
            Log.e("ModalCard", "no card to show", e);
            finish();
            return;
        }

        // optString gives "" for an absent key, so a card without topic takes the non-verse path,
        // and one without bname shows no book name.
        String topic = card.optString("topic");
        String bname = card.optString("bname");
        boolean isVerse = topic.equals("bible365") || topic.equals("todaybible");
        String title = isVerse ? (topic.equals("bible365") ? "말씀365" : "오늘의말씀") : card.optString("title");
        // With topic bible365 and bname "X" the title becomes "말씀365 - X"; an empty bname leaves
        // it as "말씀365".
        if (isVerse && !bname.isEmpty()) title = String.format("%s - %s", title, bname);

        ((TextView) findViewById(R.id.cardTitle)).setText(title);
        ((TextView) findViewById(R.id.cardBody)).setText(card.optString("body"));
        ((TextView) findViewById(R.id.cardBname)).setText(isVerse ? bname : "");

        ImageView cardImage = findViewById(R.id.cardImage);
        String imgName = card.optString("imgname");
        // An absent or empty imgname hides the image view instead of loading the bare base
        // address.
        if (imgName.isEmpty()) cardImage.setVisibility(View.GONE);
        else Glide.with(this).load(kCardImageBase + imgName).into(cardImage);

        enableOrientationLayoutAdjustment();
        initColor();
    }

    private void initColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The same target color is set both on the window and through BaseActivity's
        // setStatusBarColor.
        window.setStatusBarColor(appColorClass.getColorOfTarget(-26));
        setStatusBarColor(appColorClass.getColorOfTarget(-26));
        findViewById(R.id.black_alpha_background).setBackgroundColor(appColorClass.getAlphaOfBackground());
    }

    @Override
    public void onBackPressed() {
        closeAct(null);
    }

    /**
     * Takes a View so it can serve as a click handler; back passes null. The 0,0 transition skips
     * the exit animation.
     */
    public void closeAct(View v) {
        finish();
        overridePendingTransition(0, 0);
    }
}
