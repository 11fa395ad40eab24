/*
 * Shows the user's playlists in a swipe-menu list and lets the user open one or delete it. The
 * constructor inflates the layout, sets up the list's divider, swipe menu and loading text, and
 * then binds the adapter through updateUI. The view, its adapter and the user playlist manager all
 * share one list object, so a deletion made here changes the manager's data directly. Opening a
 * playlist does not happen here: a click stores the row index in static DataManager fields and
 * posts a message to the main handler.
 */
package com.braverex.musicstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.braverex.language.LanguageManager;
import com.braverex.manager.DataManager;
import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

import java.util.ArrayList;

/**
 * <p>
 * Lớp UserPlaylistView Class: hiển thị danh sách các playlist do người dùng tạo,
 * cho phép mở một playlist hoặc xoá nó bằng swipe menu.
 *
 */
@SuppressLint("ViewConstructor")
public class UserPlaylistView extends View {

    private UserPlaylistItemAdapter userPlaylistItemAdapter;
    private Context context;
    /**
     * The inflated layout that callers place on screen through getView. This object is a plain
     * View, which cannot hold children, so the layout is handed out separately.
     */
    private View view;
    /**
     * The same list object the user playlist manager returns, so removing an entry here also
     * removes it from the manager.
     */
    private ArrayList<UserPlaylistItem> userPlaylistItems;
    private SwipeMenuListView userPlaylistListView;
    /**
     * Remote folder sent with each delete request, alongside the file name built from the playlist
     * name.
     */
    private final String PATH_PLAYLIST = "C:\\AppServ\\www\\MZAStore\\UserPlaylist";

    private TextView loadDataText;
    private LanguageManager languageManager;
    /**
     * Instantiates a new UserPlaylistView.
     *
     * @param context: the context
     */
    public UserPlaylistView(Context context) {
        super(context);
        this.context = context;

        view = View.inflate(this.context, R.layout.album_view, null);
        userPlaylistListView = (SwipeMenuListView) view.findViewById(R.id.albumListView);
        loadDataText = (TextView) view.findViewById(R.id.loadDataText);
        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();


        InitActivity.DATA_MANAGER.setDividerListView(userPlaylistListView);

        loadDataText.setText(languageManager.getValueKey(R.string.load_music_playlist));

        userPlaylistListView.setMenuCreator(InitActivity.DATA_MANAGER.getCreator());

        // updateUI always shows the list and hides the message, so the empty case has to be
        // checked after it to swap them back.
        updateUI();
        if (userPlaylistItems.size() == 0){
            userPlaylistListView.setVisibility(GONE);
            loadDataText.setVisibility(VISIBLE);
        }

        userPlaylistListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                    DataManager.backActivity = 1;
                    // The clicked index is stored for the handler of SHOW_SONG_OF_PLAYLIST, so it
                    // must still match the manager's list order when that message is handled.
                    DataManager.positionPlaylist = i;
                    InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.SHOW_SONG_OF_PLAYLIST);
                }
            });

        userPlaylistListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Deletion is refused while exactly one playlist remains, so swiping the last
                // playlist does nothing.
                if (userPlaylistItems.size() != 1) {
                    // The remote file name is rebuilt the way writeXml names the file, for example
                    // Chill becomes Chill.xml.
                    String cmdText = userPlaylistItems.get(position).getListName() + ".xml";
                    InitActivity.REMOTE_MANAGER.remoteDeleteFile(cmdText, PATH_PLAYLIST);
                    // The entry is removed only after the delete request is sent. The adapter
                    // holds this same list, so notifying it is enough to drop the row.
                    userPlaylistItems.remove(position);
                    userPlaylistItemAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
    }

    /**
     * get View user created playlists
     *
     * @return view
     * @see View
     */
    public View getView() {
        return view;
    }

    /**
     * update View user created playlists
     *
     * @see View
     */
    public void updateUI() {
        userPlaylistListView.setVisibility(VISIBLE);
        loadDataText.setVisibility(GONE);
        // Each call builds a new adapter bound to the manager's current list object, replacing any
        // earlier adapter on the list view.
        userPlaylistItems = InitActivity.SYSTEM_MANAGER.getUserPlaylistManager().getUserPlaylistItems();
        userPlaylistItemAdapter = new UserPlaylistItemAdapter(getContext(), R.layout.album_item, userPlaylistItems);
        userPlaylistListView.setAdapter(userPlaylistItemAdapter);
    }
}
