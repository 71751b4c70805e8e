/*
 * Stores the checked state as the vibrate setting each time the box changes.
 */
package com.taldelor.qihoo.layout;

import android.widget.CompoundButton;

final class SettingCheckListener implements CompoundButton.OnCheckedChangeListener {
    private Setting setting;
    
    SettingCheckListener(Setting setting) {
        super();
        this.setting = setting;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        this.setting.settingsStore.setVibrateEnabled(isChecked);
    }
}
