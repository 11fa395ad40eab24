/*
 * Holds the latest sound-effect state: a main value and a per-effect array, which the session
 * thread fills from sound-effect-info responses.
 */
package com.braverex.soundeffect;

import com.braverex.manager.DataManager;

public class SoundEffectSync {

    private int[] soundEffectArray;
    private int soundEffectValue;

    public SoundEffectSync() {
        // The session thread fills these five slots from 1-based item indices, so index 1 lands in
        // slot 0.
        soundEffectArray = new int[5];
        for (int i = 0; i < 5; i++) {
            soundEffectArray[i] = DataManager.DEFAULT_PROGRESS;
        }
        soundEffectValue = 0;
    }

    public int[] getSoundEffectArray() {
        return soundEffectArray;
    }

    public void setSoundEffectArray(int[] soundEffectArray) {
        this.soundEffectArray = soundEffectArray;
    }

    public int getSoundEffectValue() {
        return soundEffectValue;
    }

    public void setSoundEffectValue(int soundEffectValue) {
        this.soundEffectValue = soundEffectValue;
    }
}
