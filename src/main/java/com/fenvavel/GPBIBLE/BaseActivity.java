/*
 * On API 35 and above, lets the window draw behind the system bars and paints tagged background
 * views in the content root where the bars sit, sized from the current system-bar insets.
 * setContentView posts an insets listener on the content view. Each insets pass creates any
 * missing bar background, resizes the tagged views, and pads or offsets the first untagged child
 * by the insets. The views are looked up by tag every time, and the two background fields only
 * mirror the last view found. In landscape, the view with id layout_outer is also limited to the
 * screen's short side plus 300 and centred, and subclasses can opt in to re-applying this on each
 * orientation change.
 */
package com.fenvavel.GPBIBLE;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.fenvavel.GPBIBLE.ETC.ScreenUtils;

abstract public class BaseActivity extends AppCompatActivity {

    /**
     * Tags used to find the bar background views inside the content root on every pass, so
     * existing views are reused instead of being added again.
     */
    private static final String STATUS_BAR_TAG = "status_bar_bg";
    private static final String NAV_BAR_TAG = "nav_bar_bg";

    /**
     * Set in onCreate and setContentView on API 35 and above. The colour setters read it to choose
     * between the tagged background views and the window's own bar colours.
     */
    public boolean isEdgeToEdgeEnabled = false;
    private boolean systemBarsCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android API 35 (Android 15)부터 엣지투엣지 적용
        if (Build.VERSION.SDK_INT >= 35) {  // VANILLA_ICE_CREAM = API 35
            // Applied before any content is set, so the window already lays out behind the bars
            // when setContentView runs.
            setupEdgeToEdge();
            isEdgeToEdgeEnabled = true;
        }

        // 가로 모드에서는 레이아웃 너비를 짧은 변 + 300으로 제한
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setLayoutWidth(ScreenUtils.getShortSide(this) + 300);

    }

    /**
     * Extends the decor under the status and navigation bars and makes both bars transparent, so
     * only the background views added later give them colour.
     */
    private void setupEdgeToEdge() {
        // Uses the framework call on API 30 and above and the compat helper below it. Because
        // onCreate only calls this on API 35 and above, the first branch is the one reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
        } else {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }

        // 시스템 바는 투명하게 하고 배경 View로 색을 칠함
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        if (Build.VERSION.SDK_INT >= 35) {
            isEdgeToEdgeEnabled = true;
        }

        // View가 붙은 뒤에 insets 처리를 하도록 post
        if (isEdgeToEdgeEnabled) {
            // Each setContentView call posts a new listener, and setOnApplyWindowInsetsListener
            // replaces the one already on the content view rather than adding a second.
            new Handler(Looper.getMainLooper()).post(() -> {
                setupWindowInsets();
            });
        }
    }

    /**
     * Attaches the listener that runs on every insets dispatch, then requests a dispatch so the
     * first pass happens without waiting for a system change.
     */
    private void setupWindowInsets() {
        View contentView = findViewById(android.R.id.content);
        if (contentView == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, windowInsets) -> {
            // Only system bar insets are read, so display cutout and keyboard insets play no part
            // in the sizes below.
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            // TAG를 사용해서 기존 View 재참조하기
            ViewGroup parent = (ViewGroup) v;
            View existingStatusBg = parent.findViewWithTag(STATUS_BAR_TAG);
            View existingNavBg = parent.findViewWithTag(NAV_BAR_TAG);

            // Safely create whichever system bar background is missing
            if (existingStatusBg == null || existingNavBg == null) {
                // Creation is tried when either view is missing, and createSystemBarBackgrounds
                // re-checks each tag so an existing view is not duplicated. A bar with a zero
                // inset never gets a view, so with a zero bottom inset this branch runs on every
                // pass and the padding is applied twice.
                createSystemBarBackgrounds(insets);
                systemBarsCreated = true;
            }
            // Update existing backgrounds by TAG
            updateSystemBarSizes(insets);

            // The insets are returned unconsumed, so the content root's children still receive
            // them.
            return windowInsets;
        });

        // Force insets application
        contentView.requestApplyInsets();
    }

    private void createSystemBarBackgrounds(Insets insets) {
        ViewGroup rootLayout = findViewById(android.R.id.content);

        // A view is made only for a bar with a nonzero inset and no tagged view yet. For example,
        // a top inset of 0 leaves the status bar without a background.
        if (insets.top > 0 && rootLayout.findViewWithTag(STATUS_BAR_TAG) == null) {
            statusBarBackground = new View(this);
            statusBarBackground.setTag(STATUS_BAR_TAG);  // TAG 설정
            statusBarBackground.setBackgroundColor(getDefaultStatusBarColor());

            // FrameLayout params match the content root, so the gravity pins the view to the top
            // edge at the inset's height.
            FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, insets.top);
            statusParams.gravity = android.view.Gravity.TOP;
            // Index 0 makes this the first child drawn, behind the content. setStatusBarColor
            // later brings it to the front.
            rootLayout.addView(statusBarBackground, 0, statusParams);
        }

        if (insets.bottom > 0 && rootLayout.findViewWithTag(NAV_BAR_TAG) == null) {
            navigationBarBackground = new View(this);
            navigationBarBackground.setTag(NAV_BAR_TAG);  // TAG 설정
            navigationBarBackground.setBackgroundColor(getDefaultNavigationBarColor());
            // An elevation of 1000 draws the navigation background above siblings with lower
            // elevation, keeping it over content that reaches the bottom edge.
            navigationBarBackground.setElevation(1000);

            FrameLayout.LayoutParams navParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, insets.bottom);
            navParams.gravity = android.view.Gravity.BOTTOM;
            rootLayout.addView(navigationBarBackground, navParams);
        }

        applyContentPadding(insets);
    }

    /**
     * Resizes whichever tagged views exist to the current top and bottom insets, for example when
     * rotation changes the navigation bar height, then refreshes the content padding.
     */
    private void updateSystemBarSizes(Insets insets) {
        ViewGroup rootLayout = findViewById(android.R.id.content);

        // TAG를 사용해서 기존 View 재참조하기
        View statusBg = rootLayout.findViewWithTag(STATUS_BAR_TAG);
        View navBg = rootLayout.findViewWithTag(NAV_BAR_TAG);

        if (statusBg != null) {
            ViewGroup.LayoutParams params = statusBg.getLayoutParams();
            // setLayoutParams is what requests a new layout. Changing the height field alone would
            // not be laid out again.
            params.height = insets.top;
            statusBg.setLayoutParams(params);
            statusBarBackground = statusBg;  // 참조 업데이트
        }

        if (navBg != null) {
            ViewGroup.LayoutParams params = navBg.getLayoutParams();
            params.height = insets.bottom;
            navBg.setLayoutParams(params);
            navigationBarBackground = navBg;  // 참조 업데이트
        }

        applyContentPadding(insets);
    }

    /**
     * Insets the first child of the content root that is not a bar background, normally the
     * inflated layout, by all four system bar edges.
     */
    private void applyContentPadding(Insets insets) {
        ViewGroup rootLayout = findViewById(android.R.id.content);

        // 시스템 바 배경 View들을 제외한 첫 번째 자식에 패딩 적용
        View targetView = null;
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View child = rootLayout.getChildAt(i);
            Object tag = child.getTag();
            // An untagged child, or one with any other tag, qualifies. This keeps the status
            // background at index 0 from being chosen.
            if (tag == null || (!STATUS_BAR_TAG.equals(tag) && !NAV_BAR_TAG.equals(tag))) {
                targetView = child;
                break;
            }
        }

        if (targetView == null) return;

        // A ViewGroup gets padding, which replaces any padding its layout declared. Any other view
        // gets margins, and the cast expects MarginLayoutParams, as FrameLayout children have.
        if (targetView instanceof ViewGroup) {
            ((ViewGroup) targetView).setPadding(
                    insets.left,
                    insets.top,
                    insets.right,
                    insets.bottom
            );
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
            if(params != null) {
                params.setMargins(insets.left, insets.top, insets.right, insets.bottom);
                targetView.setLayoutParams(params);
            }
        }
    }

    /**
     * Hold the last background views found by tag and are refreshed on each update. All lookups go
     * through the tags, not through these fields.
     */
    public View statusBarBackground;
    private View navigationBarBackground;
    /**
     * With edge-to-edge the colour goes to the tagged status background, otherwise to the window's
     * status bar.
     */
    public void setStatusBarColor(int color) {
        if (isEdgeToEdgeEnabled) {
            ViewGroup rootLayout = findViewById(android.R.id.content);
            View statusBg = rootLayout.findViewWithTag(STATUS_BAR_TAG);  // TAG로 검색하기

            if (statusBg != null) {
                statusBg.setBackgroundColor(color);
                statusBg.bringToFront();  // 최상단 보장하기
                statusBarBackground = statusBg;  // 참조 업데이트
            } else {
                Log.w("BaseActivity", "Status bar background not found by TAG! Delaying...");
                // 아직 생성되지 않았으면 잠시 후 다시 시도
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    ViewGroup delayedRootLayout = findViewById(android.R.id.content);
                    View delayedStatusBg = delayedRootLayout.findViewWithTag(STATUS_BAR_TAG);
                    if (delayedStatusBg != null) {
                        delayedStatusBg.setBackgroundColor(color);
                        delayedStatusBg.bringToFront();
                        statusBarBackground = delayedStatusBg;
                    }
                }, 100);
            }
        } else {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * There is no retry here. If the navigation background does not exist yet, for example because
     * the bottom inset is zero, the call does nothing.
     */
    public void setNavigationBarColor(int color) {
        if (isEdgeToEdgeEnabled) {
            ViewGroup rootLayout = findViewById(android.R.id.content);
            View navBg = rootLayout.findViewWithTag(NAV_BAR_TAG);  // TAG로 검색하기

            if (navBg != null) {
                navBg.setBackgroundColor(color);
                navBg.bringToFront();  // 최상단 보장하기
                navigationBarBackground = navBg;  // 참조 업데이트
            }
        } else {
            getWindow().setNavigationBarColor(color);
        }
    }

    // 기본 색상 반환
    protected int getDefaultStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * Colour given to a navigation background when it is first created. Subclasses override this
     * together with getDefaultStatusBarColor.
     */
    protected int getDefaultNavigationBarColor() {
        return Color.WHITE;
    }


    /**
     * Stays false until a subclass calls enableOrientationLayoutAdjustment. While it is false,
     * adjustLayoutForOrientation returns at once and only onCreate's initial landscape width
     * applies.
     */
    private boolean enableOrientationLayoutAdjustment = false;

    /**
     * 가로/세로 모드 레이아웃 조정을 활성화합니다.
     * 이 메서드를 호출하면 orientation 변화 시 자동으로 화면 너비가 조정됩니다.
     */
    protected void enableOrientationLayoutAdjustment() {
        enableOrientationLayoutAdjustment = true;
        // Applies the current orientation straight away, so the width is right without waiting for
        // a configuration change.
        applyInitialOrientation();
    }

    private void applyInitialOrientation() {
        // View가 inflate된 후 적용되도록 post
        new Handler(Looper.getMainLooper()).post(() -> {
            Configuration config = getResources().getConfiguration();
            adjustLayoutForOrientation(config);
        });
    }

    /**
     * 레이아웃 조정이 활성화된 경우에만 orientation에 맞게 너비를 조정합니다.
     */
    private void adjustLayoutForOrientation(Configuration newConfig) {
        if (!enableOrientationLayoutAdjustment) {
            return;
        }

        // Portrait restores full width and clears the fullscreen flag when not edge-to-edge. Any
        // other orientation caps the width at the short side plus 300; for example, a short side
        // of 1080 gives 1380.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 세로 모드: edge to edge가 아니면 전체화면 해제
                if (!isEdgeToEdgeEnabled) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            setLayoutWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // COMPACT 크기에서는 FLAG_FULLSCREEN 적용
            if (CC.computeWindowSizeClasses(this).equals(CC.WindowSizeClass.COMPACT)) {
                // Edge to edge 사용 시에는 FLAG_FULLSCREEN을 쓰지 않음
                if (!isEdgeToEdgeEnabled) {
                    // Hides the status bar only without edge-to-edge, which means below API 35,
                    // and only for a compact window size class.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }

            setLayoutWidth(ScreenUtils.getShortSide(this) + 300);
        }
    }

    /**
     * orientation 변화 핸들러 - 항상 활성화
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called only for changes the manifest lets the activity handle itself. Other changes
        // recreate the activity, so onCreate runs again instead.
        super.onConfigurationChanged(newConfig);

        // 화면 방향 변화에 따른 처리
        handleOrientationChange(newConfig);

        // Edge-to-Edge 재적용
        if (isEdgeToEdgeEnabled) {
            View contentView = findViewById(android.R.id.content);
            if (contentView != null) {
                // Requests a new insets pass so the bar backgrounds and padding follow the bar
                // sizes of the new orientation.
                contentView.requestApplyInsets();
            }
        }

        // 선택적 레이아웃 조정 적용하기
        new Handler(Looper.getMainLooper()).post(() -> {
            // Runs after this callback returns, and does nothing unless adjustment was enabled.
            adjustLayoutForOrientation(newConfig);
        });
    }

    /**
     * 레이아웃 width 설정 - 안전성 개선된 버전
     */
    private void setLayoutWidth(int width) {
        // Acts only on the view with id layout_outer. A layout without it is left unchanged and a
        // warning is logged.
        View layoutOuter = findViewById(R.id.layout_outer);

        // null 체크
        if (layoutOuter == null) {
            Log.w("BaseActivity", "layout_outer not found");
            return;
        }

        try {
            ViewGroup.LayoutParams lp = layoutOuter.getLayoutParams();
            if (lp == null) {
                Log.w("BaseActivity", "LayoutParams is null");
                return;
            }

            // width is a pixel size or MATCH_PARENT, and centring is decided from that same value.
            lp.width = width;

            // 안전한 중앙 정렬 처리 - LayoutParams 타입 체크
            applyCenterAlignmentSafely(layoutOuter, lp, width);

            layoutOuter.setLayoutParams(lp);
            Log.d("Layout", "Layout width set to: " + width);

        } catch (Exception e) {
            Log.e("Layout", "Error in setLayoutWidth: " + e.getMessage());

            // fallback: 기본 width만 설정한다
            try {
                // If the first attempt threw, this repeats only the width change, without the
                // centring.
                ViewGroup.LayoutParams lp = layoutOuter.getLayoutParams();
                if (lp != null) {
                    lp.width = width;
                    layoutOuter.setLayoutParams(lp);
                }
            } catch (Exception fallbackException) {
                Log.e("Layout", "Fallback also failed: " + fallbackException.getMessage());
            }
        }
    }

    /**
     * 안전한 중앙 정렬 처리 - ClassCastException 방지한다
     */
    private void applyCenterAlignmentSafely(View view, ViewGroup.LayoutParams lp, int width) {
        String lpClassName = lp.getClass().getSimpleName();
        Log.d("Layout", "Applying alignment for: " + lpClassName);

        try {
            // In a RelativeLayout, the view is centred horizontally while it is narrower than its
            // parent, and the rule is removed again for MATCH_PARENT.
            if (lp instanceof android.widget.RelativeLayout.LayoutParams) {
                android.widget.RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) lp;
                if (width != ViewGroup.LayoutParams.MATCH_PARENT) {
                    rlp.addRule(android.widget.RelativeLayout.CENTER_HORIZONTAL);
                } else {
                    rlp.removeRule(android.widget.RelativeLayout.CENTER_HORIZONTAL);
                }
            } else if (lp instanceof androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) {
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams clp =
                        (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) lp;
                // In a ConstraintLayout, both horizontal edges are tied to the parent so the view
                // centres. For MATCH_PARENT the existing constraints are left as they are.
                if (width != ViewGroup.LayoutParams.MATCH_PARENT) {
                    clp.startToStart = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID;
                    clp.endToEnd = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID;
                }
            } else {
                // 다른 LayoutParams 타입인 경우 - 로그만 남긴다
                Log.d("Layout", "Unsupported layout type for center alignment: " + lpClassName);
            }

        } catch (ClassCastException ce) {
            Log.w("Layout", "ClassCastException for " + lpClassName + ": " + ce.getMessage());
        }
    }

    /**
     * 화면 방향 변화 처리...
     * 필요한 경우 override 하기...
     */
    protected void handleOrientationChange(Configuration newConfig) {
        // The default hook only logs. It runs on every handled configuration change, before insets
        // are requested and the width is re-applied.
        Log.v("BaseActivity", "handleOrientationChange called");
    }
}
