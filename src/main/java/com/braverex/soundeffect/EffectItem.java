/*
 * Holds an effect's display name and a selected flag, which starts false; the adapter picks each
 * row's background from that flag.
 */
package com.braverex.soundeffect;

public class EffectItem {

    private String effectName;
    private boolean isSelected;

    public EffectItem(String effectName) {
        this.effectName = effectName;
        this.isSelected = false;
    }

    public String getEffectName() {
        return effectName;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

}
