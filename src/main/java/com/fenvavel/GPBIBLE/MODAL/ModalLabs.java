/*
 * Runs a developer settings screen whose values live in the shared preferences held in
 * CC.config_setting. onCreate reads the stored values into five switches, three segmented mode
 * selectors and four version text fields, and only then attaches the listeners. Switch toggles and
 * segment taps are written back at once, either directly to the preferences or through CC setters.
 * Text fields save when the user presses Done or focus leaves the field. Some actions also send a
 * local broadcast with the action "custom-event-name" and a "message" extra, so other screens can
 * react.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.R;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.ETC.LoginSocial;
import com.google.android.material.switchmaterial.SwitchMaterial;

public class ModalLabs extends BaseActivity {

    /**
     * These fields are kept because segment taps later enable or disable the matching version
     * fields. Store mode controls two fields, while Oridic and Tong control one each.
     */
    private EditText etStoreAppVer;
    private EditText etStoreVer;
    private EditText etOridicAppVer;
    private EditText etTongAppVer;

    /**
     * Created in onCreate if it is still null, and used only for the header and status bar
     * colours.
     */
    AppColorClass appColorClass = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modal_labs);

        // This must run before any CC.DFT* read or listener write, because the listeners call
        // CC.config_setting.edit() directly and would fail on null.
        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", MODE_PRIVATE);
        }
        if (appColorClass == null) {
            appColorClass = new AppColorClass();
        }

        // Set the status bar color
        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-3));
        setStatusBarColor(appColorClass.getColorOfTarget(-3));

        // Set the background color for the header view
        RelativeLayout _headVw = findViewById(R.id._headVw);
        _headVw.setBackgroundColor(appColorClass.getColorOfTarget(-3));

        etStoreAppVer = findViewById(R.id.et_store_app_ver);
        etStoreVer = findViewById(R.id.et_store_ver);
        etOridicAppVer = findViewById(R.id.et_oridic_app_ver);
        etTongAppVer = findViewById(R.id.et_tong_app_ver);

        // Stored values are applied before any listener is attached. setChecked fires an attached
        // OnCheckedChangeListener, so the reverse order would rewrite each preference and send the
        // copy-paste broadcast during start-up.
        initControlsWithSettedValues();
        set_switchListener();
        set_editTextListener();
    }

    private void initControlsWithSettedValues() {
        // Initialize Use Copy-Paste
        boolean isUseCopyPaste = CC.DFTBis("setted use-copy-paste", true);
        SwitchMaterial switchUseCopyPaste = findViewById(R.id.switchUseCopyPaste);
        switchUseCopyPaste.setChecked(isUseCopyPaste);

        // Initialize Rightly Copy
        boolean isRightlyCopy = CC.DFTBis("setted rightly-copy", false);
        SwitchMaterial switchRightlyCopy = findViewById(R.id.switchRightlyCopy);
        switchRightlyCopy.setChecked(isRightlyCopy);
        // Rightly-copy can only be changed while use-copy-paste is on. The switch listener keeps
        // this link in sync when use-copy-paste is toggled later.
        switchRightlyCopy.setEnabled(isUseCopyPaste); // Enable based on Use Copy-Paste

        // Initialize Store Development Mode
        int storeDevMode = CC.DFTInt("is develope mode for Store", 0);
        set_segment_dev_mode(R.id.layout_segment_store, storeDevMode);
        etStoreAppVer.setText(CC.DFTStr("app version for Store develop", "11.0"));
        etStoreVer.setText(CC.DFTStr("store version for develop", "4.0"));
        // The stored mode defaults to 0, so the version fields start disabled until a non-zero
        // mode is saved.
        updateEditState(etStoreAppVer, storeDevMode);
        updateEditState(etStoreVer, storeDevMode);

        // Initialize Oridic Development Mode
        int oridicDevMode = CC.DFTInt("is develope mode for Oridic", 0);
        set_segment_dev_mode(R.id.layout_segment_oridic, oridicDevMode);
        etOridicAppVer.setText(CC.DFTStr("app version for Oridic develop", "11.0"));
        updateEditState(etOridicAppVer, oridicDevMode);

        // Initialize Tong Development Mode
        int tongDevMode = CC.DFTInt("is develope mode for Tong", 0);
        set_segment_dev_mode(R.id.layout_segment_tong, tongDevMode);
        etTongAppVer.setText(CC.DFTStr("app version for Tong develop", "11.0"));
        updateEditState(etTongAppVer, tongDevMode);

        // Initialize Bible Recite
        boolean isDevModeForRecite = CC.DFTBis("is develope mode for Recite", false);
        SwitchMaterial switchBibleRecite = findViewById(R.id.switchBibleRecite);
        switchBibleRecite.setChecked(isDevModeForRecite);

        // Initialize Webbook In Text
        boolean isDevModeForWebbook = CC.DFTBis("is develope mode for Webbook", false);
        SwitchMaterial switchWebbookInText = findViewById(R.id.switchWebbookInText);
        switchWebbookInText.setChecked(isDevModeForWebbook);

        // Initialize Word Prayer
        boolean isDevModeForPrayer = CC.DFTBis("is develope mode for Prayer", false);
        SwitchMaterial switchWordPrayer = findViewById(R.id.switchWordPrayer);
        switchWordPrayer.setChecked(isDevModeForPrayer);
    }

    /**
     * Any non-zero mode makes the field editable. For example, mode 2 gives enabled with alpha
     * 1.0, and mode 0 gives disabled, unfocusable and faded to alpha 0.3. Focusability is cleared
     * as well as enabled, so a disabled field cannot take the keyboard.
     */
    private void updateEditState(EditText editText, int devMode) {
        boolean enabled = devMode != 0;
        editText.setEnabled(enabled);
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
        editText.setAlpha(enabled ? 1.0f : 0.3f);
    }

    private void set_switchListener() {
        // One listener serves all five switches and branches on the view id; an id that matches no
        // branch is ignored. Only the two copy switches write preferences here, and the other
        // three pass the new state to CC.
        CompoundButton.OnCheckedChangeListener switchListener = (buttonView, isChecked) -> {
            int id = buttonView.getId();
            if (id == R.id.switchUseCopyPaste) {
                CC.config_setting.edit().putBoolean("setted use-copy-paste", isChecked).apply();
                findViewById(R.id.switchRightlyCopy).setEnabled(isChecked);
                // Only the use-copy-paste change is broadcast, with message
                // "postNotificationChangeUseCopyPaste", so listeners can pick up the new setting.
                LocalBroadcastManager.getInstance(ModalLabs.this).sendBroadcast(
                        new Intent("custom-event-name").putExtra("message", "postNotificationChangeUseCopyPaste")
                );
            } else if (id == R.id.switchRightlyCopy) {
                CC.config_setting.edit().putBoolean("setted rightly-copy", isChecked).apply();
            } else if (id == R.id.switchBibleRecite) {
                CC.setDevelopeModeForRecite(ModalLabs.this, isChecked);
            } else if (id == R.id.switchWebbookInText) {
                CC.setDevelopeModeForWebbook(ModalLabs.this, isChecked);
            } else if (id == R.id.switchWordPrayer) {
                CC.setDevelopeModeForPrayer(ModalLabs.this, isChecked);
            }
        };

        ((SwitchMaterial) findViewById(R.id.switchUseCopyPaste)).setOnCheckedChangeListener(switchListener);
        ((SwitchMaterial) findViewById(R.id.switchRightlyCopy)).setOnCheckedChangeListener(switchListener);
        ((SwitchMaterial) findViewById(R.id.switchBibleRecite)).setOnCheckedChangeListener(switchListener);
        ((SwitchMaterial) findViewById(R.id.switchWebbookInText)).setOnCheckedChangeListener(switchListener);
        ((SwitchMaterial) findViewById(R.id.switchWordPrayer)).setOnCheckedChangeListener(switchListener);
    }

    private void set_editTextListener() {
        setTextWatcher(R.id.et_store_app_ver, "app version for Store develop");
        setTextWatcher(R.id.et_store_ver, "store version for develop");
        setTextWatcher(R.id.et_oridic_app_ver, "app version for Oridic develop");
        setTextWatcher(R.id.et_tong_app_ver, "app version for Tong develop");
    }

    /**
     * No per-keystroke saving is installed. The value persists only on the Done action or when
     * focus leaves, so text typed and then abandoned without either event is not saved.
     */
    private void setTextWatcher(int editTextId, String key) {
        EditText editText = findViewById(editTextId);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveStringPref(key, v.getText().toString());
                // Clearing focus also fires the focus listener below, so the same text may be
                // written a second time.
                v.clearFocus();
                hideKeyboard(v);
                // Returning true consumes Done. Other actions return false and keep their default
                // handling.
                return true;
            }
            return false;
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                saveStringPref(key, ((EditText) v).getText().toString());
            }
        });
    }

    private void saveStringPref(String key, String value) {
        // apply() commits in memory at once and writes to disk in the background.
        CC.config_setting.edit().putString(key, value).apply();
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void actClick_segment_dev_mode(View sender) {
        // Each segment button must carry a numeric string tag, or parseInt throws.
        int selectedIdx = Integer.parseInt((String) sender.getTag());
        CC.DevelopeMode devMode = CC.DevelopeMode.OnDistribute;

        // An index outside the enum falls back to OnDistribute for the saved mode. The raw index
        // is still what drives the field state and the highlight below.
        if (selectedIdx >= 0 && selectedIdx < CC.DevelopeMode.values().length) {
            devMode = CC.DevelopeMode.values()[selectedIdx];
        }

        // The tapped button's parent layout tells which of the three groups was used. A parent
        // matching none of them is only repainted.
        int parentId = ((View) sender.getParent()).getId();
        if (parentId == R.id.layout_segment_store) {
            CC.setDevelopeModeForStore(this, devMode);
            updateEditState(etStoreAppVer, selectedIdx);
            updateEditState(etStoreVer, selectedIdx);
        } else if (parentId == R.id.layout_segment_oridic) {
            CC.setDevelopeModeForOridic(this, devMode);
            updateEditState(etOridicAppVer, selectedIdx);
        } else if (parentId == R.id.layout_segment_tong) {
            CC.setDevelopeModeForTong(this, devMode);
            updateEditState(etTongAppVer, selectedIdx);
        }

        // The tapped group is repainted after saving so its highlight matches the new selection.
        set_segment_dev_mode(parentId, selectedIdx);
    }

    /**
     * Each TextView child picks its background by name from its tag and the selection. With selIdx
     * 1, the child tagged 1 gets "segmented_mynote_round_1_on" and white text, and the child
     * tagged 0 gets "segmented_mynote_round_0_off" and grey text. If no drawable has that name,
     * getIdentifier returns 0 and setBackgroundResource(0) clears the background. Children that
     * are not TextViews are skipped.
     */
    private void set_segment_dev_mode(int layoutId, int selIdx) {
        LinearLayout segmentLayout = findViewById(layoutId);
        for (int i = 0; i < segmentLayout.getChildCount(); i++) {
            View child = segmentLayout.getChildAt(i);
            if (child instanceof TextView) {
                TextView btnMode = (TextView) child;
                int devModeIdx = Integer.parseInt((String) btnMode.getTag());
                String resourceName = String.format("segmented_mynote_round_%d_%s", devModeIdx, devModeIdx == selIdx ? "on" : "off");
                int resourceId = getResources().getIdentifier(resourceName, "drawable", getPackageName());

                btnMode.setBackgroundResource(resourceId);
                btnMode.setTextColor(devModeIdx == selIdx ? Color.WHITE : Color.parseColor("#4C4C4C"));
            }
        }
    }

    public void goSetupHome(View sender) {
        // Closes only this screen, going back to whatever started it.
        finish();
    }

    public void actClick_close(View sender) {
        // The "BR_SetupCloseAll" message is sent before finishing, so other setup screens
        // listening for it can close too.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("custom-event-name").putExtra("message", "BR_SetupCloseAll")
        );
        finish();
    }

    public void go_kakao_login(View sender) {
        // Opens LoginSocial on top of this screen without finishing it, so back returns here.
        Intent ent = new Intent(this, LoginSocial.class);
        startActivity(ent);
    }
}
