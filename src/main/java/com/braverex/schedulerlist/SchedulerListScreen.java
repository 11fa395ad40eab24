/*
 * Shows the schedule manager's schedule list in a swipe-menu list, with a loading text in its
 * place while the list is empty. updateListScheduleUI swaps in the manager's current list and a
 * fresh adapter, so the click handlers index into whatever list was loaded last. Tapping a row
 * stores that item on ScheduleScreen.CLIENT_SCHEDULE_OBJECT, then messages the main and schedule
 * handlers to open editing. A swipe-menu action sends a remove request for that row's id to the
 * schedule service and leaves the local list as it is.
 */
package com.braverex.schedulerlist;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.braverex.language.LanguageManager;
import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.schedule.ScheduleScreen;

import java.util.ArrayList;

public class SchedulerListScreen extends Fragment {
    private SwipeMenuListView listViewSchedule;
    private ArrayList<ScheduleItem> scheduleItems;
    private ScheduleAdapter scheduleAdapter;
    private TextView loadDataText;
    private LanguageManager languageManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.scheduler_list_screen,
                container, false);

        listViewSchedule = (SwipeMenuListView) root
                .findViewById(R.id.listSchedule);
        loadDataText = (TextView) root.findViewById(R.id.loadDataText);
        // Placeholder list only; updateListScheduleUI replaces it with the manager's list before
        // anything reads it.
        scheduleItems = new ArrayList<>();
        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();

        InitActivity.DATA_MANAGER.setDividerListView(listViewSchedule);
        loadDataText.setText(languageManager.getValueKey
                (R.string.load_schedule_list));
        // updateListScheduleUI always shows the list and hides the text, so the emptiness check
        // below must run after it to decide which of the two stays visible.
        updateListScheduleUI();
        if (scheduleItems.size() > 0) {
            listViewSchedule.setVisibility(View.VISIBLE);
            loadDataText.setVisibility(View.GONE);
        } else {
            listViewSchedule.setVisibility(View.GONE);
            loadDataText.setVisibility(View.VISIBLE);
        }

        listViewSchedule
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The clicked item is stored on the shared schedule object before the
                        // handler messages, so whoever reacts to SHOW_EDIT_SCHEDULE_SCREEN can
                        // read it.
                        ScheduleScreen.CLIENT_SCHEDULE_OBJECT
                                .setScheduleEdit(scheduleItems.get(position));
                        InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.SHOW_EDIT_SCHEDULE_SCREEN);
                        InitActivity.DATA_MANAGER.sendMessageScheduleHandler(MessageManager.SHOW_EDIT_SCHEDULE_SCREEN);
                    }
                });

        listViewSchedule
                .setOnMenuItemClickListener(new SwipeMenuListView
                        .OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position,
                            SwipeMenu menu, int index) {
                        ScheduleItem tempItem = scheduleItems.get(position);
                        // Builds the remove request by string concatenation; for an id of 7 it
                        // yields <method method="removeschedule" id="7" />. The item is not
                        // removed from scheduleItems here; only the request is sent.
                        String xmlSend = "<method "
                                + "method=\"removeschedule\" "
                                + "id=\"" + tempItem.getId()
                                + "\" "
                                + "/>";

                        InitActivity.SYSTEM_MANAGER.getSystemService()
                                .getScheduleService().sendScheduleAction(xmlSend);
                        // Returning false lets the swipe list close the opened menu after the
                        // action runs.
                        return false;
                    }
                });
        return root;
    }

    /**
     * This function update UI list schedule.
     */
    public void updateListScheduleUI() {
        // Visibility is reset to the list before loading, whatever the list's size; callers that
        // need the empty-state text must check getScheduleItems afterwards, as onCreateView does.
        listViewSchedule.setVisibility(View.VISIBLE);
        loadDataText.setVisibility(View.GONE);
        scheduleItems = InitActivity.SYSTEM_MANAGER.
                getScheduleManager().getScheduleItems();
        scheduleAdapter = new ScheduleAdapter(getActivity(),
                R.layout.item_list_schedule, scheduleItems);

        listViewSchedule.setAdapter(scheduleAdapter);
        // The menu creator is set again on every refresh, so the rows keep their swipe actions
        // after a new adapter is attached.
        listViewSchedule.setMenuCreator(InitActivity.DATA_MANAGER.getCreator());
    }

    /**
     * Function return scheduleItems.
     *
     * @return ArrayList<ScheduleItem>.
     */
    public ArrayList<ScheduleItem> getScheduleItems() {
        return scheduleItems;
    }
}
