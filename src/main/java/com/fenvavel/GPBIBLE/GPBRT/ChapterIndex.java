package com.fenvavel.GPBIBLE.GPBRT;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.fenvavel.GPBIBLE.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Book chooser of the reading table (GPBRT.List, request 10): the 66 books with their chapter
 * counts (extra "jangsu", an ObjectSerializer HashMap book key → count). A tap returns the book
 * key ("창", "삼상") as "go_chapt", and List scrolls to that book.
 */
public class ChapterIndex extends BaseActivity {

    HashMap<String, String> jangsu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapter_index);

        Object extra = ObjectSerializer.deserialize(getIntent().getStringExtra("jangsu"));
        jangsu = extra instanceof HashMap ? (HashMap<String, String>) extra : new HashMap<>();

        ArrayList<String> codes = new ArrayList<>();
        for (int bindx = 1; bindx < CC._arrBcode.length; bindx++) codes.add(CC._arrBcode[bindx]);

        GridView grid = findViewById(R.id.bookGridVw);
        grid.setAdapter(new BookAdapter(codes));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            result.putExtra("go_chapt", codes.get(position));
            setResult(RESULT_OK, result);
            closeThisActivity(null);
        });

        enableOrientationLayoutAdjustment();
    }

    /** The chapter count of a book from the extra, or the Bible's own count when it is missing. */
    private String chapterCount(int bindx) {
        String su = jangsu.get(CC._arrBcode[bindx]);
        return su != null ? su : Integer.toString(CC.get_iBjangSu_iBindx(bindx));
    }

    private class BookAdapter extends ArrayAdapter<String> {
        BookAdapter(ArrayList<String> codes) {
            super(ChapterIndex.this, 0, codes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(ChapterIndex.this);
            int bindx = position + 1;
            tv.setGravity(Gravity.CENTER);
            tv.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics()));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(Color.parseColor("#222222"));
            // Old Testament and New Testament books in two tints
            tv.setBackgroundColor(Color.parseColor(bindx < 40 ? "#EEF4F7" : "#F7F1E8"));
            tv.setText(String.format("%s\n%s%s", CC._arrBname[bindx], chapterCount(bindx), bindx == 19 ? "편" : "장"));
            return tv;
        }
    }

    @Override
    public void onBackPressed() {
        closeThisActivity(null);
    }

    public void closeThisActivity(View v) {
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }
}
