package com.fenvavel.GPBIBLE.ETC;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.R;

/**
 * How to use the home-screen audio widget (MusicWidgetProvider). The widget opens it when it is
 * tapped and once when the first widget is added, as a new task.
 */
public class MusicWidgetInfo extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_widget_guide);

        ((TextView) findViewById(R.id.guideTxt)).setText(
                "• 앱을 열지 않고 홈 화면에서 성경 음원을 들을 수 있습니다.\n"
                + "• 재생 버튼을 누르면 마지막으로 읽던 장부터 들려 드립니다.\n"
                + "• 이전·다음 버튼으로 장을 옮기고, 위젯에 지금 읽는 구절이 나타납니다.\n"
                + "• 로그인하고 선택한 역본의 음원 이용권이 있어야 들을 수 있습니다.\n"
                + "• 음원은 처음 들을 때 내려받으며, 모바일 데이터 사용은 듣기 설정에서 정합니다.");

        enableOrientationLayoutAdjustment();
    }

    @Override
    public void onBackPressed() {
        closeThisActivity(null);
    }

    public void closeThisActivity(View v) {
        finish();
        overridePendingTransition(0, 0);
    }
}
