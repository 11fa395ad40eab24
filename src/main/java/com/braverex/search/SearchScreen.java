/*
 * Lists the stored songs whose names contain the search keyword passed in the launching intent,
 * compared without accents or case, and lets the user select several of them. Each tap flips a
 * result's selected flag and adds it to or removes it from searchMusicItemSelected, which stays in
 * step with those flags. The add and play buttons are dimmed and unclickable whenever that list is
 * empty. Either button sends the selected music items to the remote manager, clears every
 * selection and opens the now-playing screen.
 */
package com.braverex.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braverex.data.MusicItem;
import com.braverex.language.LanguageManager;
import com.braverex.manager.DataManager;
import com.braverex.musicstore.MusicItemStore;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.nowplaying.NowPlayingInfoScreen;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class SearchScreen extends AppCompatActivity {
    private ListView allSongResult;
    private ArrayList<MusicItemStore> musicItemStores;
    private Bundle content;
    private Intent receive;
    private String keySearch;
    private SearchItemAdapter searchMusicItemAdapter;
    private ArrayList<SearchItem> searchMusicItems;
    /**
     * Selected results in the order they were tapped; every entry has its flag set, and the
     * buttons read this list rather than scanning all results.
     */
    private ArrayList<SearchItem> searchMusicItemSelected;
    private ImageButton addSongNowPlayingButtonResult;
    private ImageButton playMusicButtonResult;
    private TextView resultTextView;
    private LanguageManager languageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_music_screen);
        // Slides this screen in from the left on entry; onRestart uses the right-hand animations
        // when the user comes back to it.
        overridePendingTransition(R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_left);
        allSongResult = (ListView) findViewById(R.id.allSongListViewResult);
        addSongNowPlayingButtonResult = (ImageButton) findViewById(R.id.addSongNowPlayingButtonResult);
        playMusicButtonResult = (ImageButton) findViewById(R.id.playMusicButtonResult);
        resultTextView = (TextView) findViewById(R.id.resultTextView);
        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();

        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>"
                + languageManager.getValueKey(R.string.result_search) + "</font>"));

        receive = getIntent();
        // The launching intent must carry a bundle under "key send" holding a non-null keyword
        // under "key value", because removeAccent cannot normalize null.
        content = receive.getBundleExtra("key send");
        keySearch = content.getString("key value");
        searchMusicItemSelected = new ArrayList<>();
        resultSearch(keySearch);
        // resultSearch has already shown the list, so only the empty case needs switching to the
        // no-result text.
        if (searchMusicItems.size() == 0) {
            resultTextView.setVisibility(View.VISIBLE);
            allSongResult.setVisibility(View.GONE);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        InitActivity.DATA_MANAGER.setDividerListView(allSongResult);

        allSongResult
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        SearchItem searchMusicItem = searchMusicItems
                                .get(position);
                        // SearchItem does not override equals, so remove drops this exact object;
                        // the flag and the list change together to keep them in step.
                        if (searchMusicItem.isSelected()) {
                            searchMusicItem.setIsSelected(false);
                            searchMusicItemSelected
                                    .remove(searchMusicItem);
                        } else {
                            searchMusicItem.setIsSelected(true);
                            searchMusicItemSelected
                                    .add(searchMusicItem);
                        }
                        // Button state follows the selection size: one or more selected enables
                        // both buttons, zero dims and disables both.
                        if (searchMusicItemSelected.size() > 0) {
                            addSongNowPlayingButtonResult.getBackground().setAlpha(DataManager.ENABLE_ALPHA_COLOR);
                            addSongNowPlayingButtonResult.setClickable(true);
                            playMusicButtonResult.getBackground().setAlpha(DataManager.ENABLE_ALPHA_COLOR);
                            playMusicButtonResult.setClickable(true);
                        } else {
                            addSongNowPlayingButtonResult.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
                            addSongNowPlayingButtonResult.setClickable(false);
                            playMusicButtonResult.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
                            playMusicButtonResult.setClickable(false);
                        }
                        // Redraws the rows so the tapped one picks up the selected or normal
                        // styling from the adapter.
                        searchMusicItemAdapter
                                .notifyDataSetChanged();
                    }
                });

        addSongNowPlayingButtonResult
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The music items are collected, in tap order, before the selection is
                        // cleared below.
                        InitActivity.REMOTE_MANAGER.remoteAddSongToNowPlaying(
                                getMusicItemSelected(searchMusicItemSelected));
                        addSongNowPlayingButtonResult.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
                        addSongNowPlayingButtonResult.setClickable(false);
                        playMusicButtonResult.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
                        playMusicButtonResult.setClickable(false);
                        // Flags are reset by walking the selection before clear(), since after
                        // clearing there is no list left to reach the selected items; the redraw
                        // then shows every row unselected.
                        for (int i = 0; i < searchMusicItemSelected.size(); i++) {
                            searchMusicItemSelected.get(i)
                                    .setIsSelected(false);
                        }
                        searchMusicItemAdapter
                                .notifyDataSetChanged();
                        searchMusicItemSelected.clear();
                        Intent showNowPlaying = new Intent(SearchScreen.this, NowPlayingInfoScreen.class);
                        startActivity(showNowPlaying);
                    }
                });

        playMusicButtonResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitActivity.REMOTE_MANAGER.remotePlayListSongSelected(
                        getMusicItemSelected(searchMusicItemSelected));
                addSongNowPlayingButtonResult.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
                addSongNowPlayingButtonResult.setClickable(false);
                playMusicButtonResult.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
                playMusicButtonResult.setClickable(false);
                for (int i = 0; i < searchMusicItemSelected.size(); i++) {
                    searchMusicItemSelected.get(i)
                            .setIsSelected(false);
                }
                searchMusicItemAdapter
                        .notifyDataSetChanged();
                searchMusicItemSelected.clear();
                Intent showNowPlaying = new Intent(SearchScreen.this, NowPlayingInfoScreen.class);
                startActivity(showNowPlaying);
            }
        });
        // Nothing is selected yet when the screen opens, so both buttons start dimmed and
        // unclickable.
        addSongNowPlayingButtonResult.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
        addSongNowPlayingButtonResult.setClickable(false);
        playMusicButtonResult.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
        playMusicButtonResult.setClickable(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        overridePendingTransition(R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right);
    }

    /**
     * Function return ArrayList<SearchItem> searchMusicItems.
     *
     * @param keyword String value key search.
     * @return ArrayList<SearchItem>
     */
    public ArrayList<SearchItem> searchMusicItems(String keyword) {
        // Scans every stored item and keeps those whose accent-stripped, lower-cased name contains
        // the accent-stripped keyword. For the keyword "CAFE", a song named "Café Latte" matches
        // because both sides become "cafe". An empty keyword matches every song, since every
        // string contains the empty string.
        ArrayList<SearchItem> searchMusicItems = new ArrayList<SearchItem>();
        musicItemStores = InitActivity.SYSTEM_MANAGER
                .getMusicManager().getMusicItemStore();
        for (int i = 0; i < musicItemStores.size(); i++) {
            MusicItemStore tempMusicItemStore = musicItemStores.get(i);
            if (removeAccent(tempMusicItemStore.getMusicItem().getName())
                    .contains(removeAccent(keyword))) {
                SearchItem searchMusicItem = new SearchItem(
                        tempMusicItemStore);
                searchMusicItems.add(searchMusicItem);
            }
        }
        return searchMusicItems;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, including the home-as-up arrow, is handled as back, and
        // DataManager.backActivity is set to 1 afterwards.
        onBackPressed();
        DataManager.backActivity = 1;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Function show result search.
     *
     * @param keyword String value key search.
     */
    public void resultSearch(String keyword) {
        // Resets to the list view before searching, then attaches a new adapter over the fresh
        // results; the item click handler reads searchMusicItems, so it indexes these same
        // results.
        resultTextView.setVisibility(View.GONE);
        allSongResult.setVisibility(View.VISIBLE);
        searchMusicItems = searchMusicItems(keyword);
        searchMusicItemAdapter = new SearchItemAdapter(
                SearchScreen.this, R.layout.all_song_view_item,
                searchMusicItems);
        allSongResult.setAdapter(searchMusicItemAdapter);

    }

    /**
     * Maps each selected result to its underlying music item, keeping selection order; an empty
     * selection gives an empty list.
     */
    private ArrayList<MusicItem> getMusicItemSelected(
            ArrayList<SearchItem> searchMusicItems) {
        ArrayList<MusicItem> musicItems = new ArrayList<>();
        for (int i = 0; i < searchMusicItems.size(); i++) {
            musicItems.add(searchMusicItems.get(i)
                    .getMusicItemStore().getMusicItem());
        }

        return musicItems;
    }

    /**
     * NFD splits an accented letter into its base letter plus combining marks, the pattern deletes
     * those marks, and the result is lower-cased, so "Écoute" becomes "ecoute".
     */
    private String removeAccent(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("").toLowerCase();
    }

}
