/*
 * Creates or edits one playback schedule. When created, it fills its form from the shared static
 * CLIENT_SCHEDULE_OBJECT. The user then toggles zones, a repeat mode, weekdays and music items. On
 * save it writes the chosen values back into that object, turns them into one addschedule or
 * editschedule XML element, sends it over the sync session and closes. Zone rows come from the
 * music manager and are rebuilt when the registered handler receives UPDATE_LIST_ZONE. For a
 * playlist schedule, saving may first write a new user playlist file and queue it for upload.
 */
package com.braverex.schedule;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braverex.data.MusicItem;
import com.braverex.language.LanguageManager;
import com.braverex.manager.DataManager;
import com.braverex.manager.MessageManager;
import com.braverex.manager.PathManager;
import com.braverex.musicstore.UserPlaylistItem;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.nowplaying.NowPlayingInfoScreen;
import com.braverex.schedulerlist.ScheduleItem;
import com.braverex.zonesetting.ZoneItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Repeat, zone, day and music choices are read at save time from the flags and item lists kept
 * here. Time, date and name are read straight from the widgets.
 */
public class ScheduleScreen extends AppCompatActivity {

    /**
     * Values for scheduleType. It stays TYPE_RECORD unless loadListMusic finds a "Playlist/" sound
     * path, in which case saving goes through createNewPlaylist first.
     */
    public static final int TYPE_RECORD = 1;
    public static final int TYPE_PLAYLIST = 2;
    public static ScheduleSync scheduleSync = new ScheduleSync();
    /**
     * Shared state for the schedule being edited. updateSchedule reads it in onCreate to prefill
     * the form. The save handler overwrites its time, date, recurrence, zones, option, name and,
     * for playlists, sound path before building the XML. Its type decides between add and edit.
     */
    public static final ClientScheduleObject CLIENT_SCHEDULE_OBJECT = new ClientScheduleObject();

    private LinearLayout linearListView;
    private LinearLayout linearMusicListView;
    private ListView listMusicSchedule;
    private ListView listZoneSchedule;
    private ImageButton saveSchedule;
    private RadioButton dailyRadioButton;
    private RadioButton weeklyRadioButton;
    private RadioButton monthlyRadioButton;
    private RadioButton yearlyRadioButton;
    /**
     * One flag per repeat option, mirroring which option currently shows the selected icon. Each
     * click handler clears the other three, so at most one is true after any click.
     */
    private boolean isCheckDaily;
    private boolean isCheckWeekly;
    private boolean isCheckMonthly;
    private boolean isCheckYearly;

    private RelativeLayout timeLayout;
    /**
     * Numeric repeat code saved as the recurrent attribute. It is parsed from the ScheduleItem
     * string constants, and any value of 0 or less is saved as NO_REPEAT.
     */
    private int indexRecurrent;
    private EditText scheduleName;
    private TimePicker timeSchedule;
    private DatePicker dateSchedule;

    /**
     * Weekday toggles in Monday-to-Sunday order; their codes make up the option attribute.
     */
    private ArrayList<DayButton> dayButtons;

    private TextView timeTextView;
    private TextView repeatTextView;
    private TextView musicTextView;
    private TextView zoneTextView;

    private LanguageManager languageManager;


    /**
     * One row per zone. The isSelected flags here, not the list view, decide the zones attribute.
     */
    private ArrayList<RoomItem> roomItems;
    private RoomItemAdapter roomItemAdapter;

    /**
     * Rows of the music list. Only the selected ones go into a rewritten playlist.
     */
    private ArrayList<MusicItemSchedule> musicItemSchedules;
    private MusicItemScheduleAdapter musicItemScheduleAdapter;

    private int scheduleType;

    /**
     * Set only from a "Playlist/<name>" sound path; createNewPlaylist appends the schedule id to
     * it.
     */
    private String playlistName;

    /**
     * True when the playlist named in the sound path was not found and now-playing items were
     * listed instead. This forces createNewPlaylist to write a file on save.
     */
    private boolean isNewPlaylist;

    /**
     * Kept so that onDestroy can tell whether the registered handler is still this screen's.
     */
    private Handler messageHandler;

    /**
     * Binds views, resets the repeat state and builds the day buttons. It then runs updateListZone
     * before updateSchedule, registers the handler, wires the listeners and finally requests the
     * zone list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_screen);
        overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_left);

        listMusicSchedule = (ListView) findViewById(R.id.listMusicSchedule);
        saveSchedule = (ImageButton) findViewById(R.id.saveSchedule);
        listZoneSchedule = (ListView) findViewById(R.id.listZoneSchedule);
        linearListView = (LinearLayout) findViewById(R.id.linearListView);
        linearMusicListView = (LinearLayout) findViewById(R.id.linearMusicListView);


        dailyRadioButton = (RadioButton) findViewById(R.id.dailyRadioButton);
        weeklyRadioButton = (RadioButton) findViewById(R.id.weeklyRadioButton);
        monthlyRadioButton = (RadioButton) findViewById(R.id.monthlyRadioButton);
        yearlyRadioButton = (RadioButton) findViewById(R.id.yearlyRadioButton);
        timeLayout = (RelativeLayout) findViewById(R.id.timeLayout);
        scheduleName = (EditText) findViewById(R.id.scheduleName);
        timeSchedule = (TimePicker) findViewById(R.id.timeSchedule);
        dateSchedule = (DatePicker) findViewById(R.id.dateSchedule);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        repeatTextView = (TextView) findViewById(R.id.repeatTextView);
        musicTextView = (TextView) findViewById(R.id.musicTextView);
        zoneTextView = (TextView) findViewById(R.id.zoneTextView);


        roomItems = new ArrayList<>();
        // Leaves only the spinner part of the date picker visible.
        dateSchedule.setCalendarViewShown(false);


        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();
        // Defaults that updateSchedule may overwrite from the stored schedule.
        indexRecurrent = 0;
        scheduleType = TYPE_RECORD;

        isNewPlaylist = false;

        timeTextView.setText(languageManager.getValueKey(R.string.time_schedule));
        repeatTextView.setText(languageManager.getValueKey(R.string.repeat_schedule));
        musicTextView.setText(languageManager.getValueKey(R.string.music_schedule));
        zoneTextView.setText(languageManager.getValueKey(R.string.zone_schedule));

        // All four options start with the unchecked icon and false flags; checkUpdateRecurrent
        // later marks the stored one.
        dailyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
        weeklyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
        monthlyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
        yearlyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
        isCheckDaily = false;
        isCheckWeekly = false;
        isCheckMonthly = false;
        isCheckYearly = false;
        timeLayout.setVisibility(View.GONE);

        dayButtons = new ArrayList<DayButton>();
        TextView mondayTextView = (TextView)findViewById(R.id.mondayTextView);
        // Each DayButton carries the code written into the option attribute, Monday "2" through
        // Sunday "8", so picking Monday and Friday gives "2,6".
        dayButtons.add(new DayButton(mondayTextView,false,"2",languageManager.getValueKey(R.string.schedule_monday)));
        TextView tuesdayTextView = (TextView)findViewById(R.id.tuesdayTextView);
        dayButtons.add(new DayButton(tuesdayTextView,false,"3",languageManager.getValueKey(R.string.schedule_tuesday)));
        TextView wednesdayTextView = (TextView)findViewById(R.id.wednesdayTextView);
        dayButtons.add(new DayButton(wednesdayTextView,false,"4",languageManager.getValueKey(R.string.schedule_webnesday)));
        TextView thursdayTextView = (TextView)findViewById(R.id.thursdayTextView);
        dayButtons.add(new DayButton(thursdayTextView,false,"5",languageManager.getValueKey(R.string.schedule_thursday)));
        TextView fridayTextView = (TextView)findViewById(R.id.fridayTextView);
        dayButtons.add(new DayButton(fridayTextView,false,"6",languageManager.getValueKey(R.string.schedule_friday)));
        TextView saturdayTextView = (TextView)findViewById(R.id.saturdayTextView);
        dayButtons.add(new DayButton(saturdayTextView,false,"7",languageManager.getValueKey(R.string.schedule_saturday)));
        TextView sundayTextView = (TextView)findViewById(R.id.sundayTextView);
        dayButtons.add(new DayButton(sundayTextView,false,"8",languageManager.getValueKey(R.string.schedule_sunday)));


        musicItemSchedules = new ArrayList<>();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Order matters. updateListZone creates roomItemAdapter, and updateZonePlay inside
        // updateSchedule calls notifyDataSetChanged on it; with stored zones and the calls
        // swapped, that adapter would still be null. Because roomItems starts empty here, the
        // first selection comes only from updateSchedule.
        updateListZone();
        updateSchedule();
        // Handler messages UPDATE_LIST_ZONE rebuild the zone list. The remoteGetListZone call at
        // the end of onCreate requests that data. onDestroy clears the registration.
        messageHandler = getMessageHandler();
        InitActivity.SYSTEM_MANAGER.getHandlerManager().setScheduleHandler(messageHandler);
        setTitle(InitActivity.SYSTEM_MANAGER.getLanguageManager().getValueKey(R.string.schedule));

        // Tapping a zone flips its selection and redraws the list. getZonesValue reads the state
        // back from RoomItem on save.
        listZoneSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (roomItems.get(position).isSelected()){
                    roomItems.get(position).setIsSelected(false);
                }else {
                    roomItems.get(position).setIsSelected(true);
                }
                roomItemAdapter.notifyDataSetChanged();
            }
        });

        // The four repeat listeners share one pattern. Tapping the selected option clears it and
        // sets indexRecurrent to NO_REPEAT. Tapping another option selects it, resets the other
        // three icons and flags, and stores its code.
        dailyRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheckDaily) {
                    dailyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    isCheckDaily = false;
                    indexRecurrent = Integer.parseInt(ScheduleItem.NO_REPEAT);                }else {
                    timeLayout.setVisibility(View.GONE);
                    dailyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_select_on_repeat"));
                    weeklyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    monthlyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    yearlyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    isCheckWeekly = false;
                    isCheckMonthly = false;
                    isCheckYearly = false;
                    isCheckDaily = true;
                    indexRecurrent = Integer.parseInt(ScheduleItem.DAILY);
                }
            }
        });

        weeklyRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheckWeekly){
                    timeLayout.setVisibility(View.GONE);
                    weeklyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    isCheckWeekly = false;
                    indexRecurrent = Integer.parseInt(ScheduleItem.NO_REPEAT);
                }else {
                    // Weekly is the only mode whose selection shows timeLayout. The daily, monthly
                    // and yearly selections hide it.
                    timeLayout.setVisibility(View.VISIBLE);
                    weeklyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_select_on_repeat"));
                    dailyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    monthlyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    yearlyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    isCheckDaily = false;
                    isCheckMonthly = false;
                    isCheckYearly = false;
                    isCheckWeekly = true;
                    indexRecurrent = Integer.parseInt(ScheduleItem.WEEKLY);
                }

            }
        });



        monthlyRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheckMonthly){
                    monthlyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    isCheckMonthly = false;
                    indexRecurrent = Integer.parseInt(ScheduleItem.NO_REPEAT);
                }else {
                    timeLayout.setVisibility(View.GONE);
                    monthlyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_select_on_repeat"));
                    weeklyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    dailyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    yearlyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    isCheckWeekly = false;
                    isCheckDaily = false;
                    isCheckYearly = false;
                    isCheckMonthly = true;
                    indexRecurrent = Integer.parseInt(ScheduleItem.MONTHLY);
                }

            }
        });

        yearlyRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheckYearly){
                    yearlyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    isCheckYearly = false;
                    indexRecurrent = Integer.parseInt(ScheduleItem.NO_REPEAT);
                }else {
                    timeLayout.setVisibility(View.GONE);
                    yearlyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_select_on_repeat"));
                    weeklyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    monthlyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    dailyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
                    isCheckWeekly = false;
                    isCheckMonthly = false;
                    isCheckDaily = false;
                    isCheckYearly = true;
                    indexRecurrent = Integer.parseInt(ScheduleItem.YEARLY);
                }
            }
        });

        // Same toggle as for zones. These flags decide the playlist contents and, through
        // isChangePlaylist, whether a new playlist file is written.
        listMusicSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (musicItemSchedules.get(position).isSelected()){
                    musicItemSchedules.get(position).setIsSelected(false);
                }else {
                    musicItemSchedules.get(position).setIsSelected(true);
                }
                    musicItemScheduleAdapter.notifyDataSetChanged();
            }
        });

        // createNewPlaylist runs first because it may replace the sound path that the XML sends.
        // The form values are then copied into CLIENT_SCHEDULE_OBJECT, a daily schedule's date may
        // be moved forward, and the element is sent.
        saveSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // scheduleType is TYPE_PLAYLIST only when loadListMusic parsed a "Playlist/" path.
                if (scheduleType == TYPE_PLAYLIST){
                    createNewPlaylist();
                }

                // Minutes are padded but hours are not: 9 h 5 min gives "9:05" and 14 h 30 min
                // gives "14:30".
                CLIENT_SCHEDULE_OBJECT.setTime(timeSchedule.getCurrentHour()+":"+analysisNumber(timeSchedule.getCurrentMinute()));
                // DatePicker months are 0-based, hence the +1. Day 5 of month index 2 in 2024
                // gives "05-03-2024"; padding changes nothing for four-digit years.
                CLIENT_SCHEDULE_OBJECT.setDate(analysisNumber(dateSchedule.getDayOfMonth())+"-"+analysisNumber(dateSchedule.getMonth()+1)+"-"+analysisNumber(dateSchedule.getYear()));
                // indexRecurrent is still 0 if no repeat option was chosen or restored. That
                // value, and any negative one, saves as NO_REPEAT.
                if (indexRecurrent <= 0){
                CLIENT_SCHEDULE_OBJECT.setRecurrent(ScheduleItem.NO_REPEAT);
                }else {
                    CLIENT_SCHEDULE_OBJECT.setRecurrent(String.valueOf(indexRecurrent));
                }
                CLIENT_SCHEDULE_OBJECT.setZones(getZonesValue());
                CLIENT_SCHEDULE_OBJECT.setOption(getOptionValue());

                // An empty name field falls back to the hint, which is the same text
                // updateSchedule gives new schedules.
                if (scheduleName.getText().toString().equals("")){
                    CLIENT_SCHEDULE_OBJECT.setName(scheduleName.getHint().toString());
                }else {
                    CLIENT_SCHEDULE_OBJECT.setName(scheduleName.getText().toString());
                }
                String xmlSend ;
                // ADD_TYPE marks a new schedule. Any other type edits the existing id.
                if (CLIENT_SCHEDULE_OBJECT.getType() == ClientScheduleObject.ADD_TYPE){
                    xmlSend = "<method method=\"addschedule\" ";
                }else {
                    xmlSend = "<method method=\"editschedule\" ";
                }

                Calendar calendar = Calendar.getInstance();
                // Only daily schedules are adjusted. A date of today with an earlier time, or any
                // past date, is moved to the next day on which that time can still occur. Days are
                // compared through dd-MM-yyyy and times through HH:mm.
                if (CLIENT_SCHEDULE_OBJECT.getRecurrent().equals(ScheduleItem.DAILY)){
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    try {
                        Date date = dateFormat.parse(CLIENT_SCHEDULE_OBJECT.getDate());
                        Date currentDate = dateFormat.parse(CLIENT_SCHEDULE_OBJECT.getDateCurrent());

                        // Same day with the time already passed: picking 05-03-2024 at 8:00 when
                        // the current time is 9:30 gives 06-03-2024. A time equal to or after the
                        // current time leaves the date as picked.
                        if (date.compareTo(currentDate) == 0){
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                            Date scheduleTime = simpleDateFormat.parse(CLIENT_SCHEDULE_OBJECT.getTime());
                            Date currentTime = simpleDateFormat.parse(CLIENT_SCHEDULE_OBJECT.getTimeCurrent());
                            if (scheduleTime.compareTo(currentTime) < 0){
                                calendar.setTime(date);
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                                CLIENT_SCHEDULE_OBJECT.setDate(dateFormat.format(calendar.getTime()));
                            }
                            
                        }else if (date.compareTo(currentDate) < 0){
                            // For a past date, the new date comes from the device calendar (now,
                            // or now plus one day), not from the picked date. With 01-03-2024
                            // picked on 05-03-2024 at 9:30, a time of 8:00 gives 06-03-2024 and a
                            // time of 11:00 gives 05-03-2024.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                            Date scheduleTime = simpleDateFormat.parse(CLIENT_SCHEDULE_OBJECT.getTime());
                            Date currentTime = simpleDateFormat.parse(CLIENT_SCHEDULE_OBJECT.getTimeCurrent());
                            if (scheduleTime.compareTo(currentTime) < 0){
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                                CLIENT_SCHEDULE_OBJECT.setDate(dateFormat.format(calendar.getTime()));
                            }else {
                                CLIENT_SCHEDULE_OBJECT.setDate(analysisNumber(calendar.get(Calendar.DAY_OF_MONTH))+"-"+
                                        analysisNumber(calendar.get(Calendar.MONTH)+1)+"-"+analysisNumber(calendar.get(Calendar.YEAR)));
                            }
                        }

                    } catch (ParseException e) {
                        // If either value fails to parse, the date stays as picked and the
                        // schedule is still sent.
                        e.printStackTrace();
                    }

                }

                // The name and the path (which holds a record or playlist name) are HTML-encoded.
                // The other values are ids, times, dates and codes, put into the attributes as they
                // are. A saved schedule is always sent with active="1".
                xmlSend += "id=\""+ CLIENT_SCHEDULE_OBJECT.getId()+"\" "+
                        "name=\""+ TextUtils.htmlEncode(CLIENT_SCHEDULE_OBJECT.getName())+"\" "+
                        "path=\""+ TextUtils.htmlEncode(CLIENT_SCHEDULE_OBJECT.getSoundPath()) +"\" "+
                        "time=\"" + CLIENT_SCHEDULE_OBJECT.getTime() +"\" "+
                        "date=\"" +CLIENT_SCHEDULE_OBJECT.getDate()+"\" "+
                        "recurrent=\"" +CLIENT_SCHEDULE_OBJECT.getRecurrent()+"\" "+
                        "option=\""+ CLIENT_SCHEDULE_OBJECT.getOption()+"\" "+
                        "zones=\"" +CLIENT_SCHEDULE_OBJECT.getZones()+"\" "+
                        "active=\""+ (1)+"\"/>";



                Log.e("xmlSend", xmlSend);
                // Zones and option go out as empty strings when nothing is selected. The flag is
                // set and the screen closes right after the write; no reply is awaited here.
                InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionServer().writeText(xmlSend);
                DataManager.iSaveRecord = true;
                finish();
            }

        });

        InitActivity.REMOTE_MANAGER.remoteGetListZone();
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, closes the screen and sets
     * DataManager.backActivity to 1.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        DataManager.backActivity = 1;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // A newer schedule screen may already have registered its own handler.
        if (InitActivity.SYSTEM_MANAGER.getHandlerManager().getScheduleHandler() == messageHandler) {
            InitActivity.SYSTEM_MANAGER.getHandlerManager().setScheduleHandler(null);
        }
        super.onDestroy();
    }

    /**
     * Overloads Activity.setTitle(CharSequence). A String argument, as in onCreate, picks this
     * version, which shows the title in white through an HTML font tag.
     */
    private void setTitle (String title) {
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>"+title+"</font>"));
    }

    /**
     * Fills roomItems with one RoomItem per zone known to the music manager, replacing the earlier
     * entries; the zones selected so far stay selected. A new adapter is then attached.
     */
    private void updateListZone () {
        ArrayList <ZoneItem> zoneItems = InitActivity.SYSTEM_MANAGER.getSystemService().getMusicManager().getZoneItems();
        // Read before clearing so that a rebuild keeps the user's choices. On the first call from
        // onCreate the list is empty, so this yields "".
        String selectedZones = getZonesValue();
        roomItems.clear();
        for (int i=0;i < zoneItems.size();i++){
            roomItems.add(new RoomItem(R.drawable.icon_check_off_schedule, R.drawable.icon_check_on_schedule,zoneItems.get(i)));
        }
        roomItemAdapter = new RoomItemAdapter(this,R.layout.room_item_schedule,roomItems);
        listZoneSchedule.setAdapter(roomItemAdapter);
        updateZonePlay(selectedZones);
        setHeightListView(linearListView,zoneItems);
    }

    /**
     * Fixes the container at the full display width and one check-icon height per zone; for
     * example, 4 zones with a 96-pixel icon give 384 pixels.
     */
    private void setHeightListView (LinearLayout linearLayout,ArrayList <ZoneItem> zoneItems) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        BitmapDrawable bd = (BitmapDrawable)getResources().getDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_schedule"));
        int height = zoneItems.size()*bd.getBitmap().getHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        linearLayout.setLayoutParams(params);

    }

    /**
     * Same sizing for the music list, one icon height per row. An empty list gives height 0.
     */
    private void setHeightMusicListView (LinearLayout linearLayout,ArrayList <MusicItemSchedule> musicItemSchedules) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        BitmapDrawable bd = (BitmapDrawable)getResources().getDrawable(InitActivity.THEME_MANAGER.getUI("icon_check_off_schedule"));
        int height = musicItemSchedules.size()*bd.getBitmap().getHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        linearLayout.setLayoutParams(params);

    }

    /**
     * Pads one-digit values with a leading zero: 7 gives "07", 12 gives "12" and 2024 stays
     * "2024".
     */
    private static String analysisNumber (int number) {
        return number >= 10 ? (String.valueOf(number)) : "0" + (String.valueOf(number));
    }

    /**
     * The Handler is built on the thread running onCreate, so its callback runs on the UI thread
     * and may touch views. Returning false lets the Handler's own handleMessage run afterwards.
     */
    private Handler getMessageHandler() {
        return (new Handler (new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MessageManager.UPDATE_LIST_ZONE:
                        updateListZone();
                        break;
                    default:
                        break;
                }
                return false;
            }
        }));
    }

    /**
     * Writes a playlist only when at least one listed item is unselected or the playlist is new.
     * For example, playlistName "Evening" and id 12 give the list name "Evening12" and the sound
     * path "Playlist/Evening12". The upload under PLAYLIST_USER_PATH is queued only when writeXml
     * returns true.
     */
    private void createNewPlaylist(){
       if (isChangePlaylist()||isNewPlaylist){
           Log.e("createNewPlaylist", "createNewPlaylist");
           String name = playlistName + CLIENT_SCHEDULE_OBJECT.getId();
           CLIENT_SCHEDULE_OBJECT.setSoundPath("Playlist/"+name);
           UserPlaylistItem userPlaylistItem = new UserPlaylistItem(name,getMusicItems());
           Log.e("sizeMusicItem",""+getMusicItems().size());

           if (userPlaylistItem.writeXml()){
               InitActivity.SYSTEM_MANAGER.getThreadManager().addPathUpload(PathManager.PLAYLIST_USER_PATH+ "/"+userPlaylistItem.getListName() + ".xml");
           }
       }


    }

    /**
     * Collects the selected rows' items, keeping list order.
     */
    private ArrayList<MusicItem> getMusicItems(){
        ArrayList<MusicItem> musicItems = new ArrayList<>();
        for (int i = 0; i < musicItemSchedules.size();i++){
            if (musicItemSchedules.get(i).isSelected()){
                musicItems.add(musicItemSchedules.get(i).getMusicItem());
            }
        }
        return musicItems;
    }

    /**
     * Returns true as soon as any row is unselected. An empty or all-selected list returns false,
     * so an untouched existing playlist is kept as it is.
     */
    private boolean isChangePlaylist(){
        for (int i = 0; i < musicItemSchedules.size();i++){
            if (!musicItemSchedules.get(i).isSelected()) return true;
        }
        return false;
    }



    /**
     * A new schedule (ADD_TYPE) takes its name from the hint. An existing one shows its stored
     * name, and the cursor is moved to the end once the text is laid out. The stored month is
     * 1-based and DatePicker is 0-based, hence the -1.
     */
    private void updateSchedule () {

        if (CLIENT_SCHEDULE_OBJECT.getType() == ClientScheduleObject.ADD_TYPE) {
            CLIENT_SCHEDULE_OBJECT.setName(scheduleName.getHint().toString());
        }else {
            scheduleName.setText(CLIENT_SCHEDULE_OBJECT.getName());
            scheduleName.post(new Runnable() {
                @Override
                public void run() {
                    scheduleName.setSelection(scheduleName.getText().length());
                }
            });
            CLIENT_SCHEDULE_OBJECT.setName(scheduleName.getText().toString());
        }
        timeSchedule.setCurrentHour(CLIENT_SCHEDULE_OBJECT.getHour());
        timeSchedule.setCurrentMinute(CLIENT_SCHEDULE_OBJECT.getMinute());
        dateSchedule.init(CLIENT_SCHEDULE_OBJECT.getYear(), CLIENT_SCHEDULE_OBJECT.getMonth()-1, CLIENT_SCHEDULE_OBJECT.getDay(), null);
        // updateRecurrent and updateZonePlay only set selections and never clear them, so they
        // depend on the reset state prepared earlier in onCreate.
        updateRecurrent(CLIENT_SCHEDULE_OBJECT.getRecurrent(),CLIENT_SCHEDULE_OBJECT.getOption());
        updateZonePlay(CLIENT_SCHEDULE_OBJECT.getZones());
        // Besides filling the music list, this decides scheduleType and playlistName from the
        // sound path.
        loadListMusic(CLIENT_SCHEDULE_OBJECT.getSoundPath());
    }

    /**
     * Parses a "Record/<name>" or "Playlist/<name>" sound path using only the first two slash
     * parts. With fewer than two parts nothing is loaded and no adapter is attached; with an
     * unknown first part the adapter gets an empty list. Rows are appended, so the list is
     * expected to start empty.
     */
    private void loadListMusic (String keyPlay) {
        Log.e("KEY_PLAY", keyPlay);
        String[] keys = keyPlay.split("/");
        if (keys.length >= 2){
            if (keys[0].equals("Record")) {
                scheduleType = TYPE_RECORD;
                // A record becomes a single row.
                MusicItem musicItem = new MusicItem(keys[1],3);
                musicItemSchedules.add(new MusicItemSchedule(musicItem));
            } else  if (keys[0].equals("Playlist")) {
                scheduleType = TYPE_PLAYLIST;
                playlistName = keys[1];
                // Looks up the stored user playlist by name; each of its items becomes one row.
                UserPlaylistItem userPlaylistItem = InitActivity.SYSTEM_MANAGER.getUserPlaylistManager().getUserPlaylistByName(keys[1]);
                if (userPlaylistItem != null){
                    for (int i = 0; i < userPlaylistItem.getMusicItemList().size(); i++){
                        MusicItem musicItem = userPlaylistItem.getMusicItemList().get(i);
                        musicItemSchedules.add(new MusicItemSchedule(musicItem));
                    }
                }
                else {
                    // No stored playlist with this name: use the now-playing items and save them as a new playlist
                    for (int i =0; i< NowPlayingInfoScreen.musicItemNowPlayings.size();i++){
                        MusicItem musicItem = NowPlayingInfoScreen.musicItemNowPlayings.get(i).getMusicItem();
                        musicItemSchedules.add(new MusicItemSchedule(musicItem));
                    }
                    isNewPlaylist = true;
                }
            }
            // A new adapter is attached and the container sized so that all rows fit.
            musicItemScheduleAdapter = new MusicItemScheduleAdapter(this, R.layout.music_item_schedule,musicItemSchedules);
            listMusicSchedule.setAdapter(musicItemScheduleAdapter);
            setHeightMusicListView(linearMusicListView,musicItemSchedules);
        }
    }

    /**
     * Joins the codes of selected day buttons with commas in Monday-to-Sunday order: Monday and
     * Wednesday give "2,4", and no selection gives "".
     */
    private String getOptionValue (){
    String value = "";
    ArrayList<String>strings = new ArrayList<>();
        for (int i =0; i< dayButtons.size(); i++){
            if (dayButtons.get(i).isSelected()){
                strings.add(dayButtons.get(i).getValue());
            }
        }
        if (strings.size() == 1) {
            value = strings.get(0);
        }else  if (strings.size() > 1){
            StringBuffer buffer = new StringBuffer();
            buffer.append(strings.get(0));
            for (int i = 1; i < strings.size(); i++){
                buffer.append(","+strings.get(i));
            }
            value = buffer.toString();
        }
    return value;
    }

    /**
     * Same join over the selected zones, using each zone's device zone ID; zones 1 and 3 give
     * "1,3".
     */
    private String getZonesValue () {
        String value = "";
        ArrayList<String>strings = new ArrayList<>();
        for (int i =0; i< roomItems.size(); i++){
            if (roomItems.get(i).isSelected()){
                strings.add(roomItems.get(i).getZoneItem().getDeviceItem().getZoneID()+"");
            }
        }
        if (strings.size() == 1) {
            value = strings.get(0);
        }else  if (strings.size() > 1){
            StringBuffer buffer = new StringBuffer();
            buffer.append(strings.get(0));
            for (int i = 1; i < strings.size(); i++){
                buffer.append(","+strings.get(i));
            }
            value = buffer.toString();
        }
        return value;

    }

    /**
     * Accepts only the codes "0" to "4", compared as strings; anything else, or "", leaves
     * indexRecurrent at its default. A match marks the option through checkUpdateRecurrent. Only
     * WEEKLY also shows timeLayout and restores the weekdays from option.
     */
    private void updateRecurrent(String reccurent,String option){
        if (!reccurent.equals("")){
            for (int i = 0; i < 5; i++){
                if (reccurent.equals(String.valueOf(i))){
                    checkUpdateRecurrent(reccurent);
                    indexRecurrent = i;
                    if (reccurent.equals(ScheduleItem.WEEKLY)){
                        timeLayout.setVisibility(View.VISIBLE);
                        updateDayButtons(option);
                    }
                }
            }
        }
    }

    /**
     * Selects every day whose code appears in option, so "2,6" selects Monday and Friday.
     * Substring matching suffices because each code is a single digit. Days are never deselected
     * here.
     */
    private void updateDayButtons(String option){
        if (!option.equals("")){
            for (int i =0; i< dayButtons.size(); i++){
                if (option.contains(dayButtons.get(i).getValue())){
                    dayButtons.get(i).setIsSelected(true);
                }
            }
        }
    }

    /**
     * Only ever sets selection. With "" nothing changes and the adapter is not refreshed;
     * otherwise roomItemAdapter must already exist.
     */
    private void updateZonePlay(String zones){
        if (!zones.equals("")){
            for (int i = 0; i< roomItems.size();i++){
                // A room is marked when its zone ID is one of the comma-separated stored zones.
                if (Arrays.asList(zones.split(",")).contains(roomItems.get(i).getZoneItem().getDeviceItem().getZoneID()+"")){
                    roomItems.get(i).setIsSelected(true);
                }
            }
            roomItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the flag and the selected icon of the stored repeat option. String case labels need the
     * ScheduleItem values to be compile-time constants. A code matching no case leaves all four
     * options unselected.
     */
    private void checkUpdateRecurrent (String index) {
        switch (index){
            case ScheduleItem.DAILY:
                isCheckDaily = true;
                dailyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_select_on_repeat"));
                break;
            case ScheduleItem.WEEKLY:
                isCheckWeekly = true;
                weeklyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_select_on_repeat"));
                break;
            case ScheduleItem.MONTHLY:
                isCheckMonthly = true;
                monthlyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_select_on_repeat"));
                break;
            case ScheduleItem.YEARLY:
                isCheckYearly =true;
                yearlyRadioButton.setButtonDrawable(InitActivity.THEME_MANAGER.getUI("icon_select_on_repeat"));
                break;
            default:
        }
    }
}
