/*
 * Shows and saves a weekly backup schedule: a time of day, a set of weekdays, which media folders
 * to include and whether cellular data may be used. The init step binds the views, restores state
 * from PreferencesManager, then attaches the listeners. Each edit marks a pending action on the
 * host activity, and the back key asks before leaving while that flag is set. Saving needs storage
 * permission; it then schedules one wake-up alarm per selected weekday through AlarmManager and
 * stores the time and the day list. Days are kept as Calendar weekday numbers in the alarms list,
 * which is shared by the toggle, restore and save paths.
 */
package it.fenbezo.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import it.fenbezo.R;
import it.fenbezo.activities.BaseActivity;
import it.fenbezo.commons.Constants;
import it.fenbezo.dialogs.interfaces.DialogInterfaceCustom;
import it.fenbezo.managers.FileManager;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.receiver.BackupReceiver;
import it.fenbezo.utiles.Mlog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class BackupFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    public static final String FRAGMENT_TAG = "backupfragment";
    /**
     * Host activity captured in onAttach; it holds the pending-action flag and the title and
     * drawer state used by this screen.
     */
    private BaseActivity mainActivity;

    private TextView
            tuesday,
            wednesday,
            thursday,
            friday, monday,
            saturday,
            sunday,
            other_folder;

    /**
     * Permission checked before saving and requested through EasyPermissions if it is missing.
     */
    private String[] perms = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Selected weekdays as Calendar DAY_OF_WEEK numbers (Sunday 1 to Saturday 7), without
     * duplicates, in the order they were picked or restored.
     */
    private List<Integer> alarms;
    private AlarmManager alarmManager;
    private final String BACKUP_ALARM_TRIGGER = "backup_trigger";
    private static final String ACTION_TRIGGER = "backup_trigger";

    private static final String BACKUP_HOUR = "backup_hour";
    private static final String BACKUP_MINUTES = "backup_minute";
    private static final String BACKUP_ARRAY_ALARM = "backup_array_alarm";

    private static final int CODE_REQUEST_WRITE_EXTERNAL_STORAGE = 1000;

    private TextView hours, minutes;
    private ImageView hourUp, hourDown, minuteUp, minuteDown;
    /**
     * Hour and minute shown in the pickers, kept in 0..23 and 0..59 by the tick methods and read
     * by setAlarm and setPrefTimeAlarm.
     */
    private int counterHour = 0;
    private int counterMinute = 0;
    private int TIME24H = 24;
    private int TIME12H = 12;

    /**
     * The _CAL values equal the java.util.Calendar weekday constants, so they can be passed
     * straight to DAY_OF_WEEK and used as PendingIntent request codes.
     */
    private static final String MONDAY = "MONDAY";
    private static final int MONDAY_CAL = 2;
    private static final String TUESDAY = "TUESDAY";
    private static final int TUESDAY_CAL = 3;
    private static final String WEDNESDAY = "WEDNESDAY";
    private static final int WEDNESDAY_CAL = 4;
    private static final String THURSDAY = "THURSDAY";
    private static final int THURSDAY_CAL = 5;
    private static final String FRIDAY = "FRIDAY";
    private static final int FRIDAY_CAL = 6;
    private static final String SATURDAY = "SATURDAY";
    private static final int SATURDAY_CAL = 7;
    private static final String SUNDAY = "SUNDAY";
    private static final int SUNDAY_CAL = 1;

    private PreferencesManager preferenceManager;

    private Switch
            documentsSwitch,
            photoSwitch,
            downloadsSwitch,
            videoSwitch,
            musicSwitch;

    private RadioGroup network;
    private RadioButton wifi, wifi3g;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backup, null);
        // Needed so onCreateOptionsMenu is called and the save action appears.
        setHasOptionsMenu(true);
        init(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with a ClassCastException if the fragment is attached to an activity that
        // is not a BaseActivity.
        mainActivity = (BaseActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title and the drawer highlight are restored after returning
        // from another screen.
        mainActivity.setCustomTitle(getResources().getString(R.string.section_backup));
        mainActivity.setDrawerItemSelected(R.id.nav_backup);
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    private void init(View v){

        // A new list on each view creation; getArrayFromPreference refills it from storage at the
        // end of init.
        alarms = new ArrayList<>();

        hourUp = (ImageView) v.findViewById(R.id.btn_hour_up);
        hourDown = (ImageView) v.findViewById(R.id.btn_hour_down);
        minuteUp = (ImageView) v.findViewById(R.id.btn_minute_up);
        minuteDown = (ImageView) v.findViewById(R.id.btn_minute_down);

        hours = (TextView) v.findViewById(R.id.hours);
        minutes = (TextView) v.findViewById(R.id.minutes);

        monday = (TextView) v.findViewById(R.id.tv_monday);
        tuesday = (TextView) v.findViewById(R.id.tv_tuesday);
        wednesday = (TextView) v.findViewById(R.id.tv_wednesday);
        thursday = (TextView) v.findViewById(R.id.tv_thursday);
        friday = (TextView) v.findViewById(R.id.tv_friday);
        saturday = (TextView) v.findViewById(R.id.tv_saturday);
        sunday = (TextView) v.findViewById(R.id.tv_sunday);

        documentsSwitch = (Switch) v.findViewById(R.id.switch_documents);
        photoSwitch = (Switch) v.findViewById(R.id.switch_images);
        downloadsSwitch = (Switch) v.findViewById(R.id.switch_downloads);
        videoSwitch = (Switch) v.findViewById(R.id.switch_video);
        musicSwitch = (Switch) v.findViewById(R.id.switch_music);

        network = (RadioGroup) v.findViewById(R.id.rg_network);
        wifi3g = (RadioButton) v.findViewById(R.id.cellular);
        wifi = (RadioButton) v.findViewById(R.id.wifi);

        other_folder = (TextView) v.findViewById(R.id.other_folder);

        LinearLayout documentsContainer = (LinearLayout) v.findViewById(R.id.ll_container_documents);

        preferenceManager = new PreferencesManager(getActivity());
        alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        // The switches are restored before their listeners are attached, so restoring does not
        // mark a pending action or write the preferences back.
        documentsSwitch.setChecked(preferenceManager.getBooleanPreference("backupDocuments", false));
        downloadsSwitch.setChecked(preferenceManager.getBooleanPreference("backupDownloads", false));
        musicSwitch.setChecked(preferenceManager.getBooleanPreference("backupMusic", false));
        videoSwitch.setChecked(preferenceManager.getBooleanPreference("backupVideo", false));
        photoSwitch.setChecked(preferenceManager.getBooleanPreference("backupPhotos", false));

        // Environment.DIRECTORY_DOCUMENTS only exists from KitKat, so the documents row is always
        // hidden on older versions. On newer versions it is hidden, and its stored flag cleared,
        // when FileManager reports that the folder is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(!FileManager.isFolderExists(Environment.DIRECTORY_DOCUMENTS) )
            {
                documentsContainer.setVisibility(View.GONE);
                // The listener is not attached yet, so unchecking here does not set a pending
                // action; the preference is cleared on the next line instead.
                documentsSwitch.setChecked(false);
                preferenceManager.setBooleanPreference("backupDocuments", false);
            }
        }
        else
        {
            documentsContainer.setVisibility(View.GONE);
        }

        hourUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks unsaved changes; the back-key handler below reads this flag to decide
                // whether to ask before leaving.
                mainActivity.setPendingAction(true);
                tickHourUp();
            }
        });

        hourDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.setPendingAction(true);
                tickHourDown();
            }
        });

        minuteUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.setPendingAction(true);
                tickMinutesUp();
            }
        });

        minuteDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.setPendingAction(true);
                tickMinutesDown();
            }
        });

        monday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monday.setTag(MONDAY);
                // The day's Calendar constant is passed as both the day and the lessDay argument;
                // setSelectedWeekDay uses only the first.
                setSelectedWeekDay(monday, MONDAY_CAL, MONDAY_CAL);
            }
        });

        tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuesday.setTag(TUESDAY);
                setSelectedWeekDay(tuesday, TUESDAY_CAL, TUESDAY_CAL);
            }
        });

        wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wednesday.setTag(WEDNESDAY);
                setSelectedWeekDay(wednesday, WEDNESDAY_CAL, WEDNESDAY_CAL);
            }
        });

        thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thursday.setTag(THURSDAY);
                setSelectedWeekDay(thursday, THURSDAY_CAL, THURSDAY_CAL);
            }
        });

        friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friday.setTag(FRIDAY);
                setSelectedWeekDay(friday, FRIDAY_CAL, FRIDAY_CAL);
            }
        });

        saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saturday.setTag(SATURDAY);
                setSelectedWeekDay(saturday, SATURDAY_CAL, SATURDAY_CAL);
            }
        });

        sunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sunday.setTag(SUNDAY);
                setSelectedWeekDay(sunday, SUNDAY_CAL, SUNDAY_CAL);
            }
        });

        // Each media switch mirrors its checked state into its own boolean key and marks the
        // screen as changed.
        documentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mainActivity.setPendingAction(true);
                if(isChecked)
                    preferenceManager.setBooleanPreference("backupDocuments", true);
                else
                    preferenceManager.setBooleanPreference("backupDocuments", false);
            }
        });

        photoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mainActivity.setPendingAction(true);
                if(isChecked)
                    preferenceManager.setBooleanPreference("backupPhotos", true);
                else
                    preferenceManager.setBooleanPreference("backupPhotos", false);
            }
        });

        downloadsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mainActivity.setPendingAction(true);
                if(isChecked)
                    preferenceManager.setBooleanPreference("backupDownloads", true);
                else
                    preferenceManager.setBooleanPreference("backupDownloads", false);
            }
        });

        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mainActivity.setPendingAction(true);
                if(isChecked)
                    preferenceManager.setBooleanPreference("backupMusic", true);
                else
                    preferenceManager.setBooleanPreference("backupMusic", false);
            }
        });

        videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mainActivity.setPendingAction(true);
                if(isChecked)
                    preferenceManager.setBooleanPreference("backupVideo", true);
                else
                    preferenceManager.setBooleanPreference("backupVideo", false);
            }
        });

        /*****************************************************************/
        /********************RADIO BUTTON NETWORK SETTINGS****************/
        /*****************************************************************/

        boolean preferenceWifiAllowed = preferenceManager.getBooleanPreference(Constants.allowWifi, true);
        // Wi-Fi defaults to allowed and cellular to not allowed when nothing has been stored.
        boolean preference3gAllowed = preferenceManager.getBooleanPreference("allow3G", false);

        preferenceManager.setBooleanPreference(Constants.allowWifi, preferenceWifiAllowed);
        // If at least one mode is stored as allowed, the buttons reflect the stored flags;
        // otherwise Wi-Fi is checked and stored. The network listeners are attached only
        // afterwards, so these setChecked calls write nothing through them.
        if(preference3gAllowed || preferenceWifiAllowed) {
            wifi.setChecked(preferenceWifiAllowed);
            wifi3g.setChecked(preference3gAllowed);
        }else{
            wifi.setChecked(true);
            preferenceManager.setBooleanPreference(Constants.allowWifi, true);
        }

        wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a check event writes; when the other button is unchecked its false event is
                // ignored, so each choice stores exactly one allowed mode.
                if(isChecked) {
                    preferenceManager.setBooleanPreference(Constants.allowWifi, true);
                    preferenceManager.setBooleanPreference("allow3G", false);
                }
            }
        });

        wifi3g.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    preferenceManager.setBooleanPreference("allow3G", true);
                    preferenceManager.setBooleanPreference(Constants.allowWifi, false);
                }

            }
        });

        // The root view must be focusable and focused to receive key events, otherwise the
        // back-key listener never fires.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener(){

            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ){

                // Reacts on key release only, so a single back press is handled once, not on both
                // down and up.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    Mlog.d(Constants.debugTag, "back button pressed...");
                    if(mainActivity.getPendingAction()) {
                        // With unsaved edits the press is consumed and a dialog is shown; the
                        // positive button clears the flag before calling onBackPressed, so the
                        // second back press passes through, while the negative button keeps the
                        // user on the screen.
                        showAlertDialogPendingActions(getActivity(), new DialogInterfaceCustom() {
                            @Override
                            public void onClickPositiveButton() {
                                mainActivity.setPendingAction(false);
                                mainActivity.onBackPressed();
                            }

                            @Override
                            public void onClickNegativeButton() {

                            }
                        });
                        return true;
                    }
                }
                // No unsaved edits, or another key: the event is not consumed and normal back
                // handling runs.
                return false;
            }
        } );

        // The day list is restored before the time; it also colors the saved days so the
        // color-based toggle works on the first tap.
        getArrayFromPreference();
        initTime();

    }

    /**
     * Uses the stored backup time when both hour and minute are stored, otherwise the current
     * clock time, and shows it in the two pickers.
     */
    private void initTime() {
        boolean isSet = isPrefAlarmSetted();
        if(!isSet) {
            counterHour = getCurrentlHour();
            counterMinute = getCurrentMinutes();
        }
        else
        {
            counterHour = getPreflHour();
            counterMinute = getPrefMinutes();
        }
        doSetTime(counterHour, BACKUP_HOUR);
        doSetTime(counterMinute, BACKUP_MINUTES);
    }

    /**
     * Formats the value with two digits (7 becomes "07") and writes it to the hour or minute field
     * chosen by the key; any other key leaves both fields unchanged.
     */
    private void doSetTime(int value, String key) {

        DecimalFormat df = new DecimalFormat("00");
        String formatted = df.format(value);
        switch (key){
            case BACKUP_HOUR:
                hours.setText(formatted);
                break;
            case BACKUP_MINUTES:
                minutes.setText(formatted);
                break;
        }
    }

    /**
     * Wraps around the 24-hour clock: from 23 the next step is 0.
     */
    private void tickHourUp() {
        if(counterHour < TIME24H-1)
            counterHour++;
        else
            counterHour = 0;

        DecimalFormat df = new DecimalFormat("00");
        String formatted = df.format(counterHour);
        hours.setText(formatted);
    }

    /**
     * Wraps downward: from 0 the next step is 23.
     */
    private void tickHourDown() {
        if(counterHour > 0)
            counterHour--;
        else
            counterHour = TIME24H-1;

        DecimalFormat df = new DecimalFormat("00");
        String formatted = df.format(counterHour);
        hours.setText(formatted);
    }

    /**
     * Minutes wrap from 59 to 0, and tickMinutesDown wraps from 0 to 59; both redisplay the value
     * with two digits.
     */
    private void tickMinutesUp() {
        if(counterMinute < 59)
            counterMinute++;
        else
            counterMinute = 0;

        String formatted = new DecimalFormat("00").format(counterMinute);
        minutes.setText(formatted);
    }

    private void tickMinutesDown() {
        if(counterMinute > 0)
            counterMinute--;
        else
            counterMinute = 59;

        String formatted = new DecimalFormat("00").format(counterMinute);
        minutes.setText(formatted);
    }

    /**
     * Toggles a weekday using the label's text color as its state: gray becomes the highlight
     * color and the day is added, the highlight color turns back to gray and the day is removed.
     * For Monday shown gray, the label turns highlighted and 2 is added to alarms unless it is
     * already there. A label with any other color is left unchanged.
     */
    private void setSelectedWeekDay(TextView textView, int day, int lessDay) {

        mainActivity.setPendingAction(true);

        if(textView.getCurrentTextColor() == ContextCompat.getColor(getActivity(), R.color.darkGray)) {
            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.redVodafone));
            if(!isalarmExists(day))
                alarms.add(day);
        }
        else if(textView.getCurrentTextColor() == ContextCompat.getColor(getActivity(), R.color.redVodafone)) {
            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkGray));
            if(isalarmExists(day))
                alarms.remove(getalarmIndex(day));
        }

    }

    /**
     * Colors one weekday label as selected when restoring it from storage; numbers outside 1..7
     * change nothing.
     */
    private void initWeekDays(int day)
    {

        switch (day)
            {
                case SUNDAY_CAL:
                    sunday.setTextColor(ContextCompat.getColor(getActivity(), R.color.redVodafone));
                    break;
                case MONDAY_CAL:
                    monday.setTextColor(ContextCompat.getColor(getActivity(), R.color.redVodafone));
                    break;
                case TUESDAY_CAL:
                    tuesday.setTextColor(ContextCompat.getColor(getActivity(), R.color.redVodafone));
                    break;
                case WEDNESDAY_CAL:
                    wednesday.setTextColor(ContextCompat.getColor(getActivity(), R.color.redVodafone));
                    break;
                case THURSDAY_CAL:
                    thursday.setTextColor(ContextCompat.getColor(getActivity(), R.color.redVodafone));
                    break;
                case FRIDAY_CAL:
                    friday.setTextColor(ContextCompat.getColor(getActivity(), R.color.redVodafone));
                    break;
                case SATURDAY_CAL:
                    saturday.setTextColor(ContextCompat.getColor(getActivity(), R.color.redVodafone));
                    break;
            }

    }

    /**
     * Schedules one weekly wake-up alarm for the given Calendar weekday at the picked hour and
     * minute, with seconds and milliseconds zeroed. The calendar starts from now, and DAY_OF_WEEK
     * moves it to that weekday within the calendar's current week; nextTime moves a time already
     * gone by to the next week. Numbers outside 1..7 schedule nothing.
     */
    private void setAlarm(int day)
    {
        Calendar calendar = Calendar.getInstance();
        Log.d ("test","hour: "+counterHour);
        Log.d ("test","minute: "+counterMinute);
        calendar.set(Calendar.HOUR_OF_DAY, counterHour);
        calendar.set(Calendar.MINUTE, counterMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        switch (day)
        {
            case SUNDAY_CAL:
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                // RTC_WAKEUP sets an alarm on wall-clock time that wakes the device, repeated every
                // week; setting it again with the same PendingIntent replaces the earlier alarm for
                // that day.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(calendar), AlarmManager.INTERVAL_DAY * 7, pIntent(getActivity(), SUNDAY_CAL));
                break;
            case MONDAY_CAL:

                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(calendar), AlarmManager.INTERVAL_DAY * 7, pIntent(getActivity(), MONDAY_CAL));
                break;
            case TUESDAY_CAL:

                calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(calendar), AlarmManager.INTERVAL_DAY * 7, pIntent(getActivity(), TUESDAY_CAL));
                break;
            case WEDNESDAY_CAL:

                calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(calendar), AlarmManager.INTERVAL_DAY * 7, pIntent(getActivity(), WEDNESDAY_CAL));
                break;
            case THURSDAY_CAL:
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(calendar), AlarmManager.INTERVAL_DAY * 7, pIntent(getActivity(), THURSDAY_CAL));
                break;
            case FRIDAY_CAL:
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(calendar), AlarmManager.INTERVAL_DAY * 7, pIntent(getActivity(), FRIDAY_CAL));
                break;
            case SATURDAY_CAL:
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(calendar), AlarmManager.INTERVAL_DAY * 7, pIntent(getActivity(), SATURDAY_CAL));
                break;
        }

    }

    /**
     * L'istante del calendario, una settimana dopo se è già passato.
     */
    private static long nextTime(Calendar calendar) {
        if (calendar.before(Calendar.getInstance()))
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * The day is both the request code and an extra, so each weekday gets its own PendingIntent
     * and saving the same day again updates it rather than adding a second one. The explicit
     * BackupReceiver class makes the broadcast go only to that receiver.
     */
    public static PendingIntent pIntent(Context context, int day) {
        Intent intent = new Intent(ACTION_TRIGGER);
        intent.setClass(context, BackupReceiver.class);
        intent.putExtra("pendingIntentID", day);
        return PendingIntent.getBroadcast(context, day, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Linear scan of at most seven entries; it compares int values, so Integer identity does not
     * matter.
     */
    private boolean isalarmExists(int day) {

        for(int i = 0; i < alarms.size(); i++) {
            if(alarms.get(i).intValue() == day)
                return true;
        }
        return false;
    }

    /**
     * Returns the position of the day in alarms, or -1 when it is absent.
     */
    private int getalarmIndex(int day) {

        for(int i = 0; i < alarms.size(); i++) {
            if(alarms.get(i).intValue() == day)
                return i;
        }
        return -1;
    }

    private int getCurrentlHour()
    {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    private int getCurrentMinutes()
    {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.MINUTE);
    }

    private int getPreflHour()
    {
        return preferenceManager.getIntPreference(BACKUP_HOUR);
    }

    private int getPrefMinutes()
    {
        return preferenceManager.getIntPreference(BACKUP_MINUTES);
    }

    /**
     * Treats a stored value of -1 for either hour or minute as no backup time saved; both must be
     * present for the stored time to be used.
     */
    private boolean isPrefAlarmSetted()
    {
        return preferenceManager.getIntPreference(BACKUP_HOUR) != -1 && preferenceManager.getIntPreference(BACKUP_MINUTES) != -1;
    }

    /**
     * Called only from doSave, so the time is stored only when at least one day is scheduled.
     */
    private void setPrefTimeAlarm(){
        preferenceManager.setIntPreference(BACKUP_HOUR, counterHour);
        preferenceManager.setIntPreference(BACKUP_MINUTES, counterMinute);
    }

    /**
     * Serializes the days as comma-terminated numbers, for example [2, 4] becomes "2,4,", and an
     * empty list becomes an empty string.
     */
    private void setArrayAlarmToPreference()
    {
        StringBuilder buffer = new StringBuilder();
        for(int i = 0; i < alarms.size(); i++){
            buffer.append(alarms.get(i));
            buffer.append(",");
        }
        preferenceManager.setStringPreference(BACKUP_ARRAY_ALARM, buffer.toString());
    }

    /**
     * Rebuilds alarms from the stored string and colors each saved day. For "2,4," the split drops
     * the trailing empty token and gives ["2", "4"], so Monday and Wednesday are restored. A null
     * or empty string leaves the list empty, and a non-numeric token makes parseInt throw.
     */
    private void getArrayFromPreference()
    {
        // Clearing first keeps repeated calls from duplicating days.
        if(alarms.size() > 0)
            alarms.clear();

        String prefString = preferenceManager.getStringPreference(BACKUP_ARRAY_ALARM);
        if(prefString != null && !prefString.equals("")) {
            String[] tokens = prefString.split(",");
            if(tokens.length > 0) {
                for (int i = 0; i < tokens.length; i++) {
                    if (tokens[i] != null && !tokens[i].equalsIgnoreCase("")){
                        initWeekDays(Integer.parseInt(tokens[i]));
                        alarms.add(Integer.parseInt(tokens[i]));
                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_label, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                // Saving waits for the storage permission; if it is missing, the request result
                // comes back through onRequestPermissionsResult and onPermissionsGranted, which
                // then calls doSave.
                if (EasyPermissions.hasPermissions(getActivity(), perms))
                    doSave();
                else
                    EasyPermissions.requestPermissions(this, getString(R.string.rationale_write_external_storage),
                            CODE_REQUEST_WRITE_EXTERNAL_STORAGE, perms);
                // The save item is consumed here whether it saved at once or only asked for
                // permission.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clears the pending flag, cancels the alarm of each day no longer selected, schedules an alarm
     * for each selected day, then stores the day list, and the time when at least one day is
     * selected. With no day selected no alarm is left and the empty list is stored.
     */
    private void doSave(){

        mainActivity.setPendingAction(false);
        Log.d("test","size alarms : "+alarms.size());
        for(int day = SUNDAY_CAL; day <= SATURDAY_CAL; day++)
            if(!isalarmExists(day))
                alarmManager.cancel(pIntent(getActivity(), day));
        for(int i = 0; i < alarms.size(); i++) {

            setAlarm(alarms.get(i).intValue());
            Toast.makeText(getActivity(), "Impostazioni backup salvate " , Toast.LENGTH_SHORT).show();
        }
        if(alarms.size() > 0)
            setPrefTimeAlarm();
        setArrayAlarmToPreference();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the request made from the save action leads to a save; other request codes are
        // ignored.
        if (requestCode == CODE_REQUEST_WRITE_EXTERNAL_STORAGE)
            doSave();
    }

    /**
     * On denial nothing is saved, and the pending-action flag stays set.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
