package com.fenvavel.GPBIBLE;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reading screen and the hub of the app: it shows the current chapter (prefs "this bible indx"
 * and "this bible jang") in the selected versions, and moves between chapters.
 */
public class GpBibleMain extends BaseActivity {

    /** The player services clear it when they stop. */
    public static boolean TFLAG = false;

    int _iBindx = 1;
    int _iBjang = 1;

    TextView titleLbl;
    LinearLayout verseListVw;

    /** The text of an HTML template kept in assets/; callers fill its format arguments. */
    public static String getTemplateHtml(Context ctx, String name) {
        try (InputStream is = ctx.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int read;
            while ((read = is.read(buff)) != -1) out.write(buff, 0, read);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_bible_main);
        CC.bibleDBHelperSetting(this);

        titleLbl = findViewById(R.id.titleLbl);
        verseListVw = findViewById(R.id.verseListVw);
        findViewById(R.id.prevJangBt).setOnClickListener(v -> moveJang(-1));
        findViewById(R.id.nextJangBt).setOnClickListener(v -> moveJang(1));

        gotoPage(CC.DFTInt("this bible indx", 1), CC.DFTInt("this bible jang", 1), 1);
    }

    /** Shows chapter bjang of book bindx and keeps it as the current position. */
    void gotoPage(int bindx, int bjang, int bjeol) {
        _iBindx = bindx;
        _iBjang = bjang;
        CC.config_setting.edit().putInt("this bible indx", bindx).putInt("this bible jang", bjang).commit();
        loadPage();
    }

    void moveJang(int step) {
        int bindx = _iBindx, bjang = _iBjang + step;
        if (bjang < 1) {
            bindx = bindx == 1 ? 66 : bindx - 1;
            bjang = CC.get_iBjangSu_iBindx(bindx);
        } else if (bjang > CC.get_iBjangSu_iBindx(bindx)) {
            bindx = bindx == 66 ? 1 : bindx + 1;
            bjang = 1;
        }
        gotoPage(bindx, bjang, 1);
    }

    void loadPage() {
        ArrayList<String> vers = CC.get_selectedVersions_fromSelectedVers();
        String verS = CC.DFTBis("is second bible", false) ? vers.get(1) : "";
        titleLbl.setText(CC._arrBname[_iBindx] + " " + _iBjang + (_iBindx == 19 ? "편" : "장"));

        verseListVw.removeAllViews();
        for (HashMap<String, String> row : CC.getArrayPhrase(vers.get(0), verS, _iBindx, _iBjang, 1, 999)) {
            TextView tv = new TextView(this);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, CC.DFTInt("setted font-size", 20));
            tv.setPadding(0, 0, 0, 12);
            String html = "<b>" + row.get("unit_jeol") + "</b> " + row.get("phrase_f");
            if (!row.get("phrase_s").isEmpty()) html += "<br>" + row.get("phrase_s");
            tv.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
            verseListVw.addView(tv);
        }
        if (verseListVw.getChildCount() == 0) {
            TextView tv = new TextView(this);
            tv.setText("이 장의 본문이 없습니다.");
            verseListVw.addView(tv);
        }
        findViewById(R.id.scrollVw).scrollTo(0, 0);
    }
}
