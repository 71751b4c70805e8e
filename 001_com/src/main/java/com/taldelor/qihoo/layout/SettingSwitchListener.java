/*
 * Stores the checked state as the sound setting each time the switch changes.
 */
package com.taldelor.qihoo.layout;

import android.widget.CompoundButton;

final class SettingSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private Setting setting;
    
    SettingSwitchListener(Setting setting) {
        super();
        this.setting = setting;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        this.setting.settingsStore.setSoundEnabled(isChecked);
    }
}
