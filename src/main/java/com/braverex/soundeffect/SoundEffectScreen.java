package com.braverex.soundeffect;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.braverex.language.LanguageManager;
import com.braverex.manager.DataManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

import java.util.ArrayList;

/**
 * Sound effect screen (menu position 5): the list of effects with the current one marked, five
 * band sliders for the custom effect, and a button that opens the balance dialog.
 */
public class SoundEffectScreen extends Fragment {

    /**
     * Written by the remote session when sound-effect-info arrives, possibly before this screen
     * was ever shown, so it is created here and never null.
     */
    public static SoundEffectSync soundEffectSync = new SoundEffectSync();

    private static final int[] BAND_SEEKBAR_IDS = {R.id.band1SeekBar, R.id.band2SeekBar,
            R.id.band3SeekBar, R.id.band4SeekBar, R.id.band5SeekBar};

    private ListView effectListView;
    private LinearLayout customEffectLayout;
    private SeekBar[] bandSeekBars;
    private Button balanceButton;
    private EffectItemAdapter effectItemAdapter;
    private ArrayList<EffectItem> effectItems;
    private LanguageManager languageManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sound_effect_screen, container, false);

        effectListView = (ListView) view.findViewById(R.id.effectListView);
        customEffectLayout = (LinearLayout) view.findViewById(R.id.customEffectLayout);
        balanceButton = (Button) view.findViewById(R.id.balanceButton);

        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();
        balanceButton.setText(languageManager.getValueKey(R.string.balance));

        // The list index is the effect number sent to the player; custom is the last one, 10.
        effectItems = InitActivity.DATA_MANAGER.getEffectItems();
        effectItemAdapter = new EffectItemAdapter(getActivity(), R.layout.sound_effect_item, effectItems);
        effectListView.setAdapter(effectItemAdapter);
        InitActivity.DATA_MANAGER.setDividerListView(effectListView);

        effectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The player is told first, then the local copy is set, so the list marks the new
                // effect at once without waiting for the reply.
                InitActivity.REMOTE_MANAGER.remoteSoundEffectSelected(position);
                soundEffectSync.setSoundEffectValue(position);
                updateUI();
            }
        });

        bandSeekBars = new SeekBar[BAND_SEEKBAR_IDS.length];
        for (int i = 0; i < BAND_SEEKBAR_IDS.length; i++) {
            bandSeekBars[i] = (SeekBar) view.findViewById(BAND_SEEKBAR_IDS[i]);
            // Set before updateUI fills in band values, so a value outside 0..MAX_PROGRESS is
            // clamped by the SeekBar.
            bandSeekBars[i].setMax(DataManager.MAX_PROGRESS);
            // Bands are numbered from 1 on the wire, as in the sound-effect-info reply.
            final int band = i + 1;
            bandSeekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Only a finished drag is sent, one message per release; band 1 to 5 is stored
                    // at index 0 to 4.
                    soundEffectSync.getSoundEffectArray()[band - 1] = seekBar.getProgress();
                    InitActivity.REMOTE_MANAGER.remoteCustomizeSoundEffect(band, seekBar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });
        }

        balanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DialogBalance.class));
            }
        });

        // Shows the last known state at once, which is the initial SoundEffectSync if no reply has
        // come yet.
        updateUI();

        // The reply arrives as GET_SOUND_EFFECT_INFO, which calls updateUI again.
        InitActivity.REMOTE_MANAGER.remoteGetSoundEffectInfo();
        return view;
    }

    /**
     * Marks the current effect from soundEffectSync and shows the band sliders, with their
     * values, only while the custom effect is the current one. Does nothing before the view
     * exists.
     */
    public void updateUI() {
        // The adapter is set only in onCreateView, so a reply that arrives before the view exists
        // is ignored here; the next onCreateView reads soundEffectSync again.
        if (effectItemAdapter == null) {
            return;
        }
        int currentEffect = soundEffectSync.getSoundEffectValue();
        // An effect number outside the list leaves no item marked.
        for (int i = 0; i < effectItems.size(); i++) {
            effectItems.get(i).setIsSelected(i == currentEffect);
        }
        effectItemAdapter.notifyDataSetChanged();

        if (currentEffect == DataManager.POSITION_CUSTOM_EFFECT) {
            int[] bandValues = soundEffectSync.getSoundEffectArray();
            for (int i = 0; i < bandSeekBars.length; i++) {
                // The band array must hold at least as many values as there are sliders, five.
                bandSeekBars[i].setProgress(bandValues[i]);
            }
            customEffectLayout.setVisibility(View.VISIBLE);
        } else {
            customEffectLayout.setVisibility(View.GONE);
        }
    }
}
