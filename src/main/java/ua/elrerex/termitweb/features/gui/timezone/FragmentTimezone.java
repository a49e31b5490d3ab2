/*
 * Shows and edits a device's timezone schedules in two views: a main panel with name, serial,
 * current mode and a mode spinner, and a per-day list of schedule rows opened from ten day
 * buttons. onCreateView wires the views, shows a progress bar and asks MainActivity to load data;
 * setData later stores the STR_Timezone, fills the panel and unlocks writes. Opening a day copies
 * its string into the template slot, and the swipe menu and dialog rewrite that day through
 * TimezoneEditor and rebuild the list. Save sends the day and makes it the new template; Apply and
 * Save go out through UrlGetRequest or MainActivity.writeTCP, depending on the connection type.
 */
package ua.elrerex.termitweb.features.gui.timezone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.Support;
import ua.elrerex.termitweb.common.models.STR_Timezone;
import ua.elrerex.termitweb.common.network.web.UrlGetRequest;
import ua.elrerex.termitweb.features.custom.TimezoneCustomDialogViewNew;
import ua.elrerex.termitweb.features.gui.MainActivity;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Keeps one STR_Timezone as shared state: inList names the open day, the template slot inside
 * _Timezone keeps that day's string as it was when opened, and _EnableWriteData gates the Apply
 * and Save writes to the device.
 */
public class FragmentTimezone extends Fragment {

	// Define the layouts
	private ScrollView Timezone_SV;
	private LinearLayout LayoutInfo, LayoutDays, LayoutMain, LayoutDayDump;
	private LinearLayout SerialNumLayout;

	// Define the TextViews
	private TextView TV_DayName, TV_BoilerName, TV_Serial, TV_Mode;

	private Spinner SP_Mode;

	/**
	 * Built from timezone_mode_array; its positions are used directly as mode numbers by setData
	 * and the Apply handler.
	 */
	private ArrayAdapter<CharSequence> Mode_adapter;

	// Define the buttons
	private Button BTn_Apply, BTn_Save, BTn_AddTimezone;
	private Button BTn_Day1, BTn_Day2, BTn_Day3, BTn_Day_Monday, BTn_Day_Tuesday, BTn_Day_Wednesday;
	private Button BTn_Day_Thursday, BTn_Day_Friday, BTn_Day_Saturday, BTn_Day_Sunday;

	/**
	 * Backing list of Date_dump_adapter. showDayDump clears and refills it in place, so it must
	 * stay the same instance the adapter was built with or the list view stops updating.
	 */
	private ArrayList<String> _DumpList;
	private SwipeMenuListView LV_Dump;

	private ArrayAdapter<String> Date_dump_adapter;

	private ProgressBar mTimezoneProgressBar;

	private MainActivity _MA;
	/**
	 * Assigned only in setData, so every handler that reads it depends on setData having run
	 * first.
	 */
	private STR_Timezone _Timezone;
	private View v;

	private AlertDialog.Builder saveDialog;
	
	/**
	 * Day constant of the open per-day list, set by onDayClick and reset to 0 by showMainPanel.
	 * Delete, add, edit, save and discard all pick their day from it.
	 */
	private int inList = 0;
	
	/**
	 * Starts false and becomes true only at the end of setData, so Apply and Save ignore clicks
	 * until data has been loaded.
	 */
	private Boolean _EnableWriteData = false; 

	private EventBus eventBus = EventBus.getDefault();

	private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * The order matters: initView must look up every view before detectTypeConnect,
     * initPullRefresh, addListener and addSwipeMenuCreator use them. The progress bar shown before
     * the load request stays up until setData hides it.
     */
    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_timezone, null);
		_MA = (MainActivity) getActivity();
		_DumpList = new ArrayList<>();
        
        
		initView();
		detectTypeConnect();
		initPullRefresh();
		addListener();
		addSwipeMenuCreator();
		
		TimezoneProgressBarIsVisible(true);
		// Loading is handed to MainActivity; this fragment only reacts when setData is called with
		// the result.
		_MA.loadTimezone();
		

		return v;
	}

	/*############################*/
	/* FUNCTION */
	/*############################*/

	/**
	 * Вывод элементов управления
	 */
	private void initView() {

		TV_BoilerName = (TextView) v.findViewById(R.id.timezone_data_name_tv);
		SerialNumLayout = (LinearLayout) v.findViewById(R.id.timezone_data_serial_layout);
		TV_Serial = (TextView) v.findViewById(R.id.timezone_data_serial_tv);
		TV_Mode = (TextView) v.findViewById(R.id.timezone_data_mode_tv);
		SP_Mode = (Spinner) v.findViewById(R.id.timezone_mode_chooser_sp);
		Mode_adapter = ArrayAdapter.createFromResource(_MA, R.array.timezone_mode_array,
														android.R.layout.simple_spinner_item);
		Mode_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_Mode.setAdapter(Mode_adapter);

		BTn_Apply = (Button) v.findViewById(R.id.timezone_button_apply);
		BTn_Save = (Button) v.findViewById(R.id.timezone_button_save);
		BTn_AddTimezone = (Button) v.findViewById(R.id.timezone_button_add);
		BTn_Day1 = (Button) v.findViewById(R.id.timezone_button_day1);
		BTn_Day2 = (Button) v.findViewById(R.id.timezone_button_day2);
		BTn_Day3 = (Button) v.findViewById(R.id.timezone_button_day3);
		BTn_Day_Monday = (Button) v.findViewById(R.id.timezone_button_monday);
		BTn_Day_Tuesday = (Button) v.findViewById(R.id.timezone_button_tuesday);
		BTn_Day_Wednesday = (Button) v.findViewById(R.id.timezone_button_wednesday);
		BTn_Day_Thursday = (Button) v.findViewById(R.id.timezone_button_thursday);
		BTn_Day_Friday = (Button) v.findViewById(R.id.timezone_button_friday);
		BTn_Day_Saturday = (Button) v.findViewById(R.id.timezone_button_saturday);
		BTn_Day_Sunday = (Button) v.findViewById(R.id.timezone_button_sunday);

		LayoutInfo = (LinearLayout) v.findViewById(R.id.layout_info);
		LayoutDays = (LinearLayout) v.findViewById(R.id.layout_days);
		LayoutMain = (LinearLayout) v.findViewById(R.id.timezone_main_layout);
		LayoutDayDump = (LinearLayout) v.findViewById(R.id.timezone_day_dump_layout);
		TV_DayName = (TextView) v.findViewById(R.id.timezone_data_day_name_tv);
		Timezone_SV = (ScrollView) v.findViewById(R.id.timezone_main_scroll);
		LV_Dump = (SwipeMenuListView) v.findViewById(R.id.timezone_day_dump_listView);

        // Rows open their Edit/Delete menu only when swiped to the left.
        LV_Dump.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		// The adapter shows _DumpList directly, so any change to that list needs
		// notifyDataSetChanged to appear.
		Date_dump_adapter = new ArrayAdapter<>(_MA, R.layout.timezone_listviev, _DumpList);
		LV_Dump.setAdapter(Date_dump_adapter);
		
		 mPullToRefreshLayout = (PullToRefreshLayout)v.findViewById(R.id.ptr_timezone);
		 
		 mTimezoneProgressBar = (ProgressBar)v.findViewById(R.id.timezone_progress);

	}

	public int getInList(){
		return inList;
	}

	/**
	 * Returns from a day list to the main panel and clears inList, so no day counts as open
	 * afterwards.
	 */
	public void showMainPanel(){
			LayoutDayDump.setVisibility(LinearLayout.GONE);
			LayoutMain.setVisibility(LinearLayout.VISIBLE);
			Timezone_SV.setVisibility(ScrollView.VISIBLE);
			inList = 0;
	}

	/**
	 * Discards edits: writes the template back over the open day, undoing every add, edit and
	 * delete made since its day button was pressed. An inList that matches no case changes
	 * nothing.
	 */
	public void copyOldDump(){
		switch (inList){
			case Support.TIMEZONE_TIMEZONE_DAY_1: _Timezone.set_TZ_Day_1(_Timezone.get_TZ_Template()); break;
			case Support.TIMEZONE_TIMEZONE_DAY_2: _Timezone.set_TZ_Day_2(_Timezone.get_TZ_Template()); break;
			case Support.TIMEZONE_TIMEZONE_DAY_3: _Timezone.set_TZ_Day_3(_Timezone.get_TZ_Template()); break;
			case Support.TIMEZONE_TIMEZONE_DAY_MONDAY: _Timezone.set_TZ_Monday(_Timezone.get_TZ_Template()); break;
			case Support.TIMEZONE_TIMEZONE_DAY_TUESDAY: _Timezone.set_TZ_Tuesday(_Timezone.get_TZ_Template()); break;
			case Support.TIMEZONE_TIMEZONE_DAY_WEDNESDAY: _Timezone.set_TZ_Wednesday(_Timezone.get_TZ_Template()); break;
			case Support.TIMEZONE_TIMEZONE_DAY_THURSDAY: _Timezone.set_TZ_Thursday(_Timezone.get_TZ_Template()); break;
			case Support.TIMEZONE_TIMEZONE_DAY_FRIDAY: _Timezone.set_TZ_Friday(_Timezone.get_TZ_Template()); break;
			case Support.TIMEZONE_TIMEZONE_DAY_SATURDAY: _Timezone.set_TZ_Saturday(_Timezone.get_TZ_Template()); break;
			case Support.TIMEZONE_TIMEZONE_DAY_SUNDAY: _Timezone.set_TZ_Sunday(_Timezone.get_TZ_Template()); break;
		}
		System.out.println("DEBUG: Copy old dump");
	}

	/**
	 * Used when leaving a day list. If the day differs from its template, a dialog asks: Yes runs
	 * the Save handler and then returns, No restores the template and then returns, and cancelling
	 * leaves the list open. With no change it returns straight away.
	 */
	public synchronized void showSaveDialog(){
		if (isNeedToSave()){
			saveDialog = new AlertDialog.Builder(_MA);
			saveDialog.setTitle(_MA.getString(R.string.timezone_dialog_title_save));
			saveDialog
					.setMessage(_MA.getString(R.string.timezone_dialog_msg_save));
			saveDialog
					.setPositiveButton(_MA.getString(R.string.timezone_dialog_btn_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int arg1) {
									// performClick runs onSaveTimezoneClick, so this path gets the
									// same _EnableWriteData check and template update as the Save
									// button.
									BTn_Save.performClick();
									showMainPanel();
								}
							});
			saveDialog
					.setNegativeButton(_MA.getString(R.string.timezone_dialog_btn_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int arg1) {
									copyOldDump();
									showMainPanel();
								}
							});

			saveDialog.setCancelable(true);
			saveDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
								}
							});
			saveDialog.show();
		} else {
			showMainPanel();
		}
	}

	/**
	 * True when the open day's string differs from the copy taken when it was opened; for example,
	 * after one added row the two strings differ and the save dialog appears.
	 */
	private boolean isNeedToSave() {
		return !_Timezone.get_TZ_Template().equals(_Timezone.get_TZ_ByNumber(inList));
	}

	/**
	 * Обработчики событий
	 */
	private void addListener(){
		// All ten day buttons share one listener, which tells them apart by view id.
		BTn_Day1.setOnClickListener(onDayClick);
		BTn_Day2.setOnClickListener(onDayClick);
		BTn_Day3.setOnClickListener(onDayClick);
		BTn_Day_Monday.setOnClickListener(onDayClick);
		BTn_Day_Tuesday.setOnClickListener(onDayClick);
		BTn_Day_Wednesday.setOnClickListener(onDayClick);
		BTn_Day_Thursday.setOnClickListener(onDayClick);
		BTn_Day_Friday.setOnClickListener(onDayClick);
		BTn_Day_Saturday.setOnClickListener(onDayClick);
		BTn_Day_Sunday.setOnClickListener(onDayClick);
		BTn_Save.setOnClickListener(onSaveTimezoneClick);
		BTn_Apply.setOnClickListener(onApplyTimezoneClick);
		BTn_AddTimezone.setOnClickListener(onAddTimezoneClick);
		
	}

	/**
	 * Выставляет данные
	 * 
	 * @param Timezone
	 *            обьект с данными
	 */
	public void setData(STR_Timezone Timezone) {
		// Writes stay blocked while the views are refilled and are unlocked only after every field
		// is set.
		_EnableWriteData = false;
		_Timezone = Timezone;
		// Name and serial come from the device chosen in MainActivity, not from the timezone data.
		TV_BoilerName.setText(_MA.getChooseDevice().get_DeviceName());
		TV_Serial.setText(_MA.getChooseDevice().get_DeviceSerial());
		TV_Mode.setText(getModeString(_Timezone.get_TimezoneUse()));
		// The mode value is used as the spinner position, so the entries of timezone_mode_array
		// must follow mode order; Apply sends the position back as the mode.
		SP_Mode.setSelection(_Timezone.get_TimezoneUse());
		// Ends both loading indicators: the pull-to-refresh animation and the full-screen progress
		// bar.
		mPullToRefreshLayout.setRefreshComplete();
		TimezoneProgressBarIsVisible(false);
		_EnableWriteData = true;
	}

	/**
	 * Добавление SwipeMenuCreator в ListView
	 */
	private void addSwipeMenuCreator(){
		// Each row gets two items in a fixed order, Edit at index 0 and Delete at index 1; the
		// menu click handler below switches on that index.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "edit" item
				SwipeMenuItem editItem = new SwipeMenuItem(
						_MA);
				// set item background
				editItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0xF0,
						0x00)));
				// set item width
				editItem.setWidth(120);
				// set item title
				editItem.setTitle("Edit");
				// set item title fontsize
				editItem.setTitleSize(20);
				// set item title font color
				editItem.setTitleColor(Color.rgb(0xF9, 0x3F, 0x25));
				// add to menu
				menu.addMenuItem(editItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						_MA);
				// set item width
				deleteItem.setWidth(120);
				// set item title
				deleteItem.setTitle("Delete");
				deleteItem.setTitleSize(20);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item title color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		
		LV_Dump.setMenuCreator(creator);
		// Plain taps on a row do nothing; editing and deleting go only through the swipe menu.
		LV_Dump.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// index is the item's place in the menu built above, and position is the row in _DumpList.
		LV_Dump.setOnMenuItemClickListener((position, menu, index) -> {
			switch (index) {
			case 0:
				// edit
				setDialogTemperature(position);
				break;
			case 1:
				// delete
				deleteLineTimezone(position);
				break;
			}

			// false : close the menu; true : not close the menu
			return false;
		});
	}
	/**
	 * Узнает мод работы котла
	 * 
	 * @param data
	 *            данные с котла
	 * @return - текстовая строка
	 */
	private String getModeString(int data){
		// Mode values that match no case fall through and give an empty string.
		String Mode = "";
		switch(data){
			case Support.TIMEZONE_MODE_OFF: Mode = _MA.getString(R.string.timezone_mode_off); break;
			case Support.TIMEZONE_MODE_DAY_1:	Mode = _MA.getString(R.string.timezone_mode_day1); break;
			case Support.TIMEZONE_MODE_DAY_2: Mode = _MA.getString(R.string.timezone_mode_day2); break;
			case Support.TIMEZONE_MODE_DAY_3: Mode = _MA.getString(R.string.timezone_mode_day3); break;
			case Support.TIMEZONE_MODE_WEEK: Mode = _MA.getString(R.string.timezone_mode_week); break;
		}
		return Mode;
	}
	/**
	 * Меняет видимость ProgressBar
	 * 
	 * @param state - true (видимый)   false (не видимый)
	 */
	private void TimezoneProgressBarIsVisible(boolean state){
		// The progress bar and the pull-to-refresh layout are never shown together: one is visible
		// and the other GONE.
		if(state){
			mTimezoneProgressBar.setVisibility(android.widget.ProgressBar.VISIBLE);
			mPullToRefreshLayout.setVisibility(View.GONE);
		} else{
			mTimezoneProgressBar.setVisibility(android.widget.ProgressBar.GONE);
			mPullToRefreshLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Удаление строки из таблицы
	 * 
	 * @param Position
	 *            позиция курсора
	 */
	private void deleteLineTimezone(int Position){
		// Reads the row by fixed character positions: end hour at 8-9, end minute at 11-12, and
		// the temperature as the two characters before the last two. For an 18-character row,
		// length-4 = 14 and length-2 = 16, the same slot the edit dialog reads as 14-15.
		String line = Date_dump_adapter.getItem(Position);
		int Hour = Integer.parseInt(line.substring(8, 10));
		int Minute = Integer.parseInt(line.substring(11, 13));
		int Temperature = Integer.parseInt(line.substring(line.length() - 4,
				line.length() - 2));
		
		// The matching line is removed from the open day's string, the result is stored back, and
		// the list is rebuilt so that row positions match the new string.
		switch (inList) {
		case Support.TIMEZONE_TIMEZONE_DAY_1:
			_Timezone.set_TZ_Day_1(TimezoneEditor.deleteTimezoneLine(
					_Timezone.get_TZ_Day_1(), Hour, Minute, Temperature));
			showDayDump(Support.TIMEZONE_TIMEZONE_DAY_1);
			break;
		case Support.TIMEZONE_TIMEZONE_DAY_2:
			_Timezone.set_TZ_Day_2(TimezoneEditor.deleteTimezoneLine(
					_Timezone.get_TZ_Day_2(), Hour, Minute, Temperature));
			showDayDump(Support.TIMEZONE_TIMEZONE_DAY_2);
			break;
		case Support.TIMEZONE_TIMEZONE_DAY_3:
			_Timezone.set_TZ_Day_3(TimezoneEditor.deleteTimezoneLine(
					_Timezone.get_TZ_Day_3(), Hour, Minute, Temperature));
			showDayDump(Support.TIMEZONE_TIMEZONE_DAY_3);
			break;
		case Support.TIMEZONE_TIMEZONE_DAY_MONDAY:
			_Timezone.set_TZ_Monday(TimezoneEditor.deleteTimezoneLine(
					_Timezone.get_TZ_Monday(), Hour, Minute, Temperature));
			showDayDump(Support.TIMEZONE_TIMEZONE_DAY_MONDAY);
			break;
		case Support.TIMEZONE_TIMEZONE_DAY_TUESDAY:
			_Timezone.set_TZ_Tuesday(TimezoneEditor.deleteTimezoneLine(
					_Timezone.get_TZ_Tuesday(), Hour, Minute, Temperature));
			showDayDump(Support.TIMEZONE_TIMEZONE_DAY_TUESDAY);
			break;
		case Support.TIMEZONE_TIMEZONE_DAY_WEDNESDAY:
			_Timezone.set_TZ_Wednesday(TimezoneEditor.deleteTimezoneLine(
					_Timezone.get_TZ_Wednesday(), Hour, Minute, Temperature));
			showDayDump(Support.TIMEZONE_TIMEZONE_DAY_WEDNESDAY);
			break;
		case Support.TIMEZONE_TIMEZONE_DAY_THURSDAY:
			_Timezone.set_TZ_Thursday(TimezoneEditor.deleteTimezoneLine(
					_Timezone.get_TZ_Thursday(), Hour, Minute, Temperature));
			showDayDump(Support.TIMEZONE_TIMEZONE_DAY_THURSDAY);
			break;
		case Support.TIMEZONE_TIMEZONE_DAY_FRIDAY:
			_Timezone.set_TZ_Friday(TimezoneEditor.deleteTimezoneLine(
					_Timezone.get_TZ_Friday(), Hour, Minute, Temperature));
			showDayDump(Support.TIMEZONE_TIMEZONE_DAY_FRIDAY);
			break;
		case Support.TIMEZONE_TIMEZONE_DAY_SATURDAY:
			_Timezone.set_TZ_Saturday(TimezoneEditor.deleteTimezoneLine(
					_Timezone.get_TZ_Saturday(), Hour, Minute, Temperature));
			showDayDump(Support.TIMEZONE_TIMEZONE_DAY_SATURDAY);
			break;
		case Support.TIMEZONE_TIMEZONE_DAY_SUNDAY:
			_Timezone.set_TZ_Sunday(TimezoneEditor.deleteTimezoneLine(
					_Timezone.get_TZ_Sunday(), Hour, Minute, Temperature));
			showDayDump(Support.TIMEZONE_TIMEZONE_DAY_SUNDAY);
			break;
		}

	}

	/**
	 * Toggle Dialog Temperature
	 * 
	 * @param position
	 *            позиция курсора
	 */
	private void setDialogTemperature(int position) {
		// position -1 opens the dialog in add mode; any other value edits that row of the list.
		final int Position = position;
		final Dialog levelDialog;
		levelDialog = new Dialog(_MA);
			levelDialog.setContentView(R.layout.timezone_dialog_new);

        final TimezoneCustomDialogViewNew timezoneCustomDialogView = (TimezoneCustomDialogViewNew)levelDialog.findViewById(R.id.timezoneCustomDialogView);

        final TextView levelTempetaruteText = (TextView) levelDialog.findViewById(R.id.level_txt);
		final SeekBar levelTempetaruteSeek = (SeekBar) levelDialog.findViewById(R.id.timezone_action_data_SetTemperature);
		final Button okBtn = (Button) levelDialog.findViewById(R.id.level_ok);

        int HFrom, MFrom, HTo, MTo, curH, curM;

		// Add mode: the picker's bounds come from the last row, with its start as the lower limit
		// and its end as the upper one.
		if (position == -1) {
			levelDialog.setTitle(getString(R.string.timezone_dialog_title_add));
			// Reads the last row, so add mode expects the list to hold at least one row.
			String line = Date_dump_adapter.getItem(_DumpList.size() - 1);
			HFrom = Integer.parseInt(line.substring(0, 2));
			MFrom = Integer.parseInt(line.substring(3, 5));
			HTo =  Integer.parseInt(line.substring(8, 10));
			MTo = Integer.parseInt(line.substring(11, 13));
            // An end of 00:00 is read as the end of the day: a last row running 18:00 to 00:00
            // gives picker limits of 18:00 and 23:59.
            if (HTo == 0 && MTo == 0) {
                HTo = 23;
                MTo = 59;
            }
            timezoneCustomDialogView.setMinMaxTime(HFrom, MFrom, HTo, MTo);
		} else {
			String line = Date_dump_adapter.getItem(Position);
			levelDialog.setTitle(getString(R.string.timezone_dialog_title_edit));
            HFrom = Integer.parseInt(line.substring(0, 2));
            MFrom = Integer.parseInt(line.substring(3, 5));
            // curH and curM are this row's current end, passed so the picker starts on it.
            curH = Integer.parseInt(line.substring(8, 10));
            curM = Integer.parseInt(line.substring(11, 13));
            // The upper limit is the next row's end. On the last row getItem(Position + 1) throws,
            // the catch leaves 0 and 0, and the check below turns that into 23:59.
            HTo = 0;
            MTo = 0;
            try {
                String nextLine = Date_dump_adapter.getItem(Position + 1);
                HTo = Integer.parseInt(nextLine.substring(8, 10));
                MTo = Integer.parseInt(nextLine.substring(11, 13));
            } catch (Exception e){
            }
            if (HTo == 0 && MTo == 0) {
                HTo = 23;
                MTo = 59;
            }
            timezoneCustomDialogView.setMinMaxTime(HFrom, MFrom, HTo, MTo, curH, curM);

			// The SeekBar listener is attached further down, so the setProgress below does not
			// update the label; the label is set from the row text instead.
			levelTempetaruteText.setText(line.substring(14,16).concat("°C"));
			// SeekBar progress is degrees minus 20: a row showing 25°C gives progress 5.
			levelTempetaruteSeek.setProgress(Integer.parseInt(line.substring(14,16)) - 20);

		}

		// Range 0 to 60, which the listener shows as 20 to 80°C.
		levelTempetaruteSeek.setMax(60);
		levelTempetaruteSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progress = 0;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue,
					boolean fromUser) {
				// Shown degrees are progress plus 20; for example, progress 40 shows 60°C.
				progress = progresValue + 20;
				String new_temp = String.valueOf(progress).concat("°C");
				levelTempetaruteText
						.setText(new_temp);
			}
				});

        // On OK the open day is rewritten through TimezoneEditor, the list is rebuilt from the
        // result, and then the dialog closes.
        okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Position == -1) {
					// Passes the raw SeekBar progress (0 to 60), not the shown degrees; a label of
					// 25°C sends 5.
					int temperature = levelTempetaruteSeek.getProgress();
					switch (inList) {
					case Support.TIMEZONE_TIMEZONE_DAY_1:
						// In add mode only the picked end time and the temperature are passed;
						// addTimezoneLine receives no start time.
						_Timezone.set_TZ_Day_1(TimezoneEditor
								.addTimezoneLine(_Timezone.get_TZ_Day_1(), 
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(), temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_1);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_2:
						_Timezone.set_TZ_Day_2(TimezoneEditor
								.addTimezoneLine(_Timezone.get_TZ_Day_2(),
										timezoneCustomDialogView.getHourEnd(), timezoneCustomDialogView.getMinutesEnd(), temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_2);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_3:
						_Timezone.set_TZ_Day_3(TimezoneEditor
								.addTimezoneLine(_Timezone.get_TZ_Day_3(),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(),
										temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_3);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_MONDAY:
						_Timezone.set_TZ_Monday(TimezoneEditor
								.addTimezoneLine(_Timezone.get_TZ_Monday(),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(), temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_MONDAY);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_TUESDAY:
						_Timezone.set_TZ_Tuesday(TimezoneEditor
								.addTimezoneLine(_Timezone.get_TZ_Tuesday(),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(), 
										temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_TUESDAY);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_WEDNESDAY:
						_Timezone.set_TZ_Wednesday(TimezoneEditor
								.addTimezoneLine(_Timezone.get_TZ_Wednesday(),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(),
										temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_WEDNESDAY);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_THURSDAY:
						_Timezone.set_TZ_Thursday(TimezoneEditor
								.addTimezoneLine(_Timezone.get_TZ_Thursday(),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(), temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_THURSDAY);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_FRIDAY:
						_Timezone.set_TZ_Friday(TimezoneEditor
								.addTimezoneLine(_Timezone.get_TZ_Friday(),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(),
										temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_FRIDAY);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_SATURDAY:
						_Timezone.set_TZ_Saturday(TimezoneEditor
								.addTimezoneLine(_Timezone.get_TZ_Saturday(),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(),
										temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_SATURDAY);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_SUNDAY:
						_Timezone.set_TZ_Sunday(TimezoneEditor
								.addTimezoneLine(_Timezone.get_TZ_Sunday(),
										timezoneCustomDialogView.getHourEnd(), timezoneCustomDialogView.getMinutesEnd(), temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_SUNDAY);
						break;
					}
				} else {
					String line = Date_dump_adapter.getItem(Position);
					int temperature = levelTempetaruteSeek.getProgress() ;
					switch (inList) {
					case Support.TIMEZONE_TIMEZONE_DAY_1:
						System.out.println("DEBUG: Timezone1 = " + _Timezone.get_TZ_Day_1());
						System.out.println("DEBUG: line = " + line);
						System.out.println("DEBUG: Find Temp old = " + Integer.parseInt(line.substring(line.length() - 4,line.length() - 2)));
						System.out.println("DEBUG: Find Temp new = " + (temperature+20));
						// Arguments in order: the day string, the row's old end hour and minute,
						// the new end from the picker, the row's old temperature as written in the
						// row, and the new raw SeekBar progress.
						_Timezone.set_TZ_Day_1(TimezoneEditor
								.editTimezoneLine(_Timezone.get_TZ_Day_1(),
										Integer.parseInt(line.substring(line
												.length() - 10,
												line.length() - 8)),
										Integer.parseInt(line.substring(line
												.length() - 7,
												line.length() - 5)),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(),
										Integer.parseInt(line.substring(
												line.length() - 4,
												line.length() - 2)),
										temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_1);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_2:
						_Timezone.set_TZ_Day_2(TimezoneEditor
								.editTimezoneLine(_Timezone.get_TZ_Day_2(),
										Integer.parseInt(line.substring(line
												.length() - 10,
												line.length() - 8)),
										Integer.parseInt(line.substring(line
												.length() - 7,
												line.length() - 5)),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(),
										Integer.parseInt(line.substring(
												line.length() - 4,
												line.length() - 2)),
										temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_2);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_3:
						_Timezone.set_TZ_Day_3(TimezoneEditor
								.editTimezoneLine(_Timezone.get_TZ_Day_3(),
										Integer.parseInt(line.substring(line
												.length() - 10,
												line.length() - 8)),
										Integer.parseInt(line.substring(line
												.length() - 7,
												line.length() - 5)),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(),
										Integer.parseInt(line.substring(
												line.length() - 4,
												line.length() - 2)),
										temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_3);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_MONDAY:
						_Timezone.set_TZ_Monday(TimezoneEditor
								.editTimezoneLine(_Timezone.get_TZ_Monday(),
										Integer.parseInt(line.substring(line
												.length() - 10,
												line.length() - 8)),
										Integer.parseInt(line.substring(line
												.length() - 7,
												line.length() - 5)),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(),
										Integer.parseInt(line.substring(
												line.length() - 4,
												line.length() - 2)),
										temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_MONDAY);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_TUESDAY:
						_Timezone.set_TZ_Tuesday(TimezoneEditor
								.editTimezoneLine(_Timezone.get_TZ_Tuesday(),
										Integer.parseInt(line.substring(line
												.length() - 10,
												line.length() - 8)),
										Integer.parseInt(line.substring(line
												.length() - 7,
												line.length() - 5)),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(),
										Integer.parseInt(line.substring(
												line.length() - 4,
												line.length() - 2)),
										temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_TUESDAY);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_WEDNESDAY:
						_Timezone.set_TZ_Wednesday(TimezoneEditor
								.editTimezoneLine(_Timezone.get_TZ_Wednesday(),
										Integer.parseInt(line.substring(line
												.length() - 10,
												line.length() - 8)),
										Integer.parseInt(line.substring(line
												.length() - 7,
												line.length() - 5)),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(),
										Integer.parseInt(line.substring(
												line.length() - 4,
												line.length() - 2)),
										temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_WEDNESDAY);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_THURSDAY:
						_Timezone.set_TZ_Thursday(TimezoneEditor
								.editTimezoneLine(_Timezone.get_TZ_Thursday(),
										Integer.parseInt(line.substring(line
												.length() - 10,
												line.length() - 8)),
										Integer.parseInt(line.substring(line
												.length() - 7,
												line.length() - 5)),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(),
										Integer.parseInt(line.substring(
												line.length() - 4,
												line.length() - 2)),
										temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_THURSDAY);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_FRIDAY:
						_Timezone.set_TZ_Friday(TimezoneEditor
								.editTimezoneLine(_Timezone.get_TZ_Friday(),
										Integer.parseInt(line.substring(line
												.length() - 10,
												line.length() - 8)),
										Integer.parseInt(line.substring(line
												.length() - 7,
												line.length() - 5)),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(),
										Integer.parseInt(line.substring(
												line.length() - 4,
												line.length() - 2)),
										temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_FRIDAY);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_SATURDAY:
						_Timezone.set_TZ_Saturday(TimezoneEditor
								.editTimezoneLine(_Timezone.get_TZ_Saturday(),
										Integer.parseInt(line.substring(line
												.length() - 10,
												line.length() - 8)),
										Integer.parseInt(line.substring(line
												.length() - 7,
												line.length() - 5)),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(),
										Integer.parseInt(line.substring(
												line.length() - 4,
												line.length() - 2)),
										temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_SATURDAY);
						break;
					case Support.TIMEZONE_TIMEZONE_DAY_SUNDAY:
						_Timezone.set_TZ_Sunday(TimezoneEditor
								.editTimezoneLine(_Timezone.get_TZ_Sunday(),
										Integer.parseInt(line.substring(line
												.length() - 10,
												line.length() - 8)),
										Integer.parseInt(line.substring(line
												.length() - 7,
												line.length() - 5)),
										timezoneCustomDialogView.getHourEnd(),
										timezoneCustomDialogView.getMinutesEnd(),
										Integer.parseInt(line.substring(
												line.length() - 4,
												line.length() - 2)),
										temperature));
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_SUNDAY);
						break;
					}

				}
				// Closes the dialog after the list is rebuilt; only OK closes it through code.
				levelDialog.dismiss();
			}
		});
		

		levelDialog.show();

	}

	/**
	 * Настройка Pull to refresh
	 */
	private void initPullRefresh(){
		// Every child of the layout can start a pull. scrollDistance(.3f) sets how far the pull
		// must travel, as a fraction of the layout's height.
		ActionBarPullToRefresh.from( getActivity() ).allChildrenArePullable().listener(new OnRefreshListener() {
			@Override
			public void onRefreshStarted(View view) {
				System.out.println("DEBUG: Refresh fragment");
				MainActivity MA = (MainActivity)getActivity();
				// Forces a fresh load and switches to the progress bar; setData reverses both when
				// the data comes back.
				MA.timezoneForceLoad();
				TimezoneProgressBarIsVisible(true);
			}
		}).options( Options.create().scrollDistance(.3f).build() ).setup(mPullToRefreshLayout);
	}
	
	/*############################*/
	/* Button click event Listener */
	/*############################*/

	View.OnClickListener onApplyTimezoneClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            // Sends the spinner position as the active mode, then mirrors it in the local model
            // and in the mode label. Until data has been loaded the click does nothing.
            if(_EnableWriteData) {
                sendDataActiveTimezone(SP_Mode.getSelectedItemPosition());
                _Timezone.set_TimezoneUse(SP_Mode.getSelectedItemPosition());
                TV_Mode.setText(getModeString(_Timezone.get_TimezoneUse()));
                Toast.makeText(_MA, getString(R.string.timezone_toast_apply),
                        Toast.LENGTH_LONG).show();
            }
		}
	};

	View.OnClickListener onSaveTimezoneClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(_EnableWriteData) {
				// Sends the open day's current string, then makes it the new template, so
				// isNeedToSave reports no change until the next edit.
				sendDataSaveTimezone(_Timezone.get_TZ_ByNumber(inList));
				_Timezone.set_TZ_Template(_Timezone.get_TZ_ByNumber(inList));
                Toast.makeText(_MA, getString(R.string.timezone_toast_save),
                        Toast.LENGTH_LONG).show();
			}
		}
	};
	
	
	View.OnClickListener onAddTimezoneClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A day holds at most 12 rows here; a 13th add shows the full toast instead of the
			// dialog.
			if (_DumpList.size() < 12) {
				setDialogTemperature(-1);
			} else
				Toast.makeText(_MA, getString(R.string.timezone_toast_full),
						Toast.LENGTH_LONG).show();

		}
	};

	View.OnClickListener onDayClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Switches to the day list first. Each case then fills the list, copies that day into
			// the template before any edit, and records the day in inList.
			LayoutDayDump.setVisibility(LinearLayout.VISIBLE);
			LayoutMain.setVisibility(LinearLayout.GONE);
			Timezone_SV.setVisibility(ScrollView.GONE);

			switch (v.getId()) {

				case R.id.timezone_button_day1:
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_1);
						_Timezone.set_TZ_Template(_Timezone.get_TZ_Day_1());
						inList = Support.TIMEZONE_TIMEZONE_DAY_1;
						break;
				case R.id.timezone_button_day2:
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_2);
						_Timezone.set_TZ_Template(_Timezone.get_TZ_Day_2());
						inList = Support.TIMEZONE_TIMEZONE_DAY_2;
						break;
				case R.id.timezone_button_day3:
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_3);
						_Timezone.set_TZ_Template(_Timezone.get_TZ_Day_3());
						inList = Support.TIMEZONE_TIMEZONE_DAY_3;
						break;
				case R.id.timezone_button_monday:
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_MONDAY);
						_Timezone.set_TZ_Template(_Timezone.get_TZ_Monday());
						inList = Support.TIMEZONE_TIMEZONE_DAY_MONDAY;
						break;
				case R.id.timezone_button_tuesday:
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_TUESDAY);
						_Timezone.set_TZ_Template(_Timezone.get_TZ_Tuesday());
						inList = Support.TIMEZONE_TIMEZONE_DAY_TUESDAY;
						break;
				case R.id.timezone_button_wednesday:
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_WEDNESDAY);
						_Timezone.set_TZ_Template(_Timezone.get_TZ_Wednesday());
						inList = Support.TIMEZONE_TIMEZONE_DAY_WEDNESDAY;
						break;
				case R.id.timezone_button_thursday:
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_THURSDAY);
						_Timezone.set_TZ_Template(_Timezone.get_TZ_Thursday());
						inList = Support.TIMEZONE_TIMEZONE_DAY_THURSDAY;
						break;
				case R.id.timezone_button_friday:
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_FRIDAY);
						_Timezone.set_TZ_Template(_Timezone.get_TZ_Friday());
						inList = Support.TIMEZONE_TIMEZONE_DAY_FRIDAY;
						break;
				case R.id.timezone_button_saturday:
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_SATURDAY);
						_Timezone.set_TZ_Template(_Timezone.get_TZ_Saturday());
						inList = Support.TIMEZONE_TIMEZONE_DAY_SATURDAY;
						break;
				case R.id.timezone_button_sunday:
						showDayDump(Support.TIMEZONE_TIMEZONE_DAY_SUNDAY);
						_Timezone.set_TZ_Template(_Timezone.get_TZ_Sunday());
						inList = Support.TIMEZONE_TIMEZONE_DAY_SUNDAY;
						break;


			}
			System.out.println("DEBUG: inList = " + inList);
		}
	};

	

	/**
	 * Web: the mode is sent as a request parameter under the timezone-use type. Wi-Fi: a one-byte
	 * payload carrying the mode is written with command byte 25. Any other connection type sends
	 * nothing.
	 */
	private void sendDataActiveTimezone(int active) {
		switch (_MA.get_TypeConnect()) {
		case Support.APP_TYPE_CONNECT_WEB:
			new UrlGetRequest(_MA).execute(Support.GET_TYPEDATA_TIMEZONE_USE,
					String.valueOf(active));
			break;
		case Support.APP_TYPE_CONNECT_WIFI:
			// Byte.parseByte on the decimal text accepts only 0 to 127; a larger value would throw
			// NumberFormatException.
			byte data[] = { Byte.parseByte(String.valueOf(active)) };
			_MA.writeTCP((byte) 25, data);
			break;
		default:
			break;
		}
	}


	
	private void sendDataSaveTimezone(String DataTimezone){
		switch (_MA.get_TypeConnect()) {
		case Support.APP_TYPE_CONNECT_WEB:
			// Web: the request type is the day-type prefix followed by the day number in decimal,
			// and the day's string is the parameter.
			new UrlGetRequest(_MA).execute(Support.GET_TYPEDATA_TIMEZONE_DAY.concat(String.valueOf(inList)),DataTimezone);
			break;
		case Support.APP_TYPE_CONNECT_WIFI:
			// Wi-Fi: the day string is converted to its TCP hex form and then to bytes. The frame
			// is record count, day number, then the records, with the count being the byte length
			// divided by 5: 15 payload bytes give a count of 3 and a 17-byte frame.
			byte data2[] = Support.HexStringToByteArray(Support.convertTimezoneFromWebToTCP(DataTimezone));
			byte data[] = {Byte.parseByte(String.valueOf(data2.length / 5)), Byte.parseByte(String.valueOf(inList))};

			byte dataMain[] = new byte[data2.length + 2];
			System.arraycopy(data, 0, dataMain, 0, data.length);
			System.arraycopy(data2, 0, dataMain, 2, data2.length);

			// The whole frame goes out with command byte 27.
			_MA.writeTCP((byte) 27, dataMain);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rebuilds the list for one day from the current _Timezone, using a new TimezoneListCreator
	 * each time so recent edits show. The list is cleared and refilled in place and the adapter is
	 * then told to redraw. A dayNum that matches no case leaves the list empty and the title
	 * unchanged.
	 */
	private void showDayDump(int dayNum){
		TimezoneListCreator ListCreator = new TimezoneListCreator(_Timezone);
		_DumpList.clear();
		switch (dayNum) {
			case Support.TIMEZONE_TIMEZONE_DAY_1:
				TV_DayName.setText(_MA.getString(R.string.timezone_title_day_name) + getString(R.string.timezone_dump_day1));
				_DumpList.addAll(ListCreator.getListDumpDay(Support.TIMEZONE_TIMEZONE_DAY_1));
				break;
			case Support.TIMEZONE_TIMEZONE_DAY_2:
				TV_DayName.setText(_MA.getString(R.string.timezone_title_day_name) + getString(R.string.timezone_dump_day2));
				_DumpList.addAll(ListCreator.getListDumpDay(Support.TIMEZONE_TIMEZONE_DAY_2));
				break;
			case Support.TIMEZONE_TIMEZONE_DAY_3:
				TV_DayName.setText(_MA.getString(R.string.timezone_title_day_name) + getString(R.string.timezone_dump_day3));
				_DumpList.addAll(ListCreator.getListDumpDay(Support.TIMEZONE_TIMEZONE_DAY_3));
				break;
			case Support.TIMEZONE_TIMEZONE_DAY_MONDAY:
				TV_DayName.setText(_MA.getString(R.string.timezone_title_day_name) + getString(R.string.timezone_dump_monday));
				_DumpList.addAll(ListCreator.getListDumpDay(Support.TIMEZONE_TIMEZONE_DAY_MONDAY));
				break;
			case Support.TIMEZONE_TIMEZONE_DAY_TUESDAY:
				TV_DayName.setText(_MA.getString(R.string.timezone_title_day_name) + getString(R.string.timezone_dump_tuesday));
				_DumpList.addAll(ListCreator.getListDumpDay(Support.TIMEZONE_TIMEZONE_DAY_TUESDAY));
				break;
			case Support.TIMEZONE_TIMEZONE_DAY_WEDNESDAY:
				TV_DayName.setText(_MA.getString(R.string.timezone_title_day_name) + getString(R.string.timezone_dump_wednesday));
				_DumpList.addAll(ListCreator.getListDumpDay(Support.TIMEZONE_TIMEZONE_DAY_WEDNESDAY));
				break;
			case Support.TIMEZONE_TIMEZONE_DAY_THURSDAY:
				TV_DayName.setText(_MA.getString(R.string.timezone_title_day_name) + getString(R.string.timezone_dump_thursday));
				_DumpList.addAll(ListCreator.getListDumpDay(Support.TIMEZONE_TIMEZONE_DAY_THURSDAY));
				break;
			case Support.TIMEZONE_TIMEZONE_DAY_FRIDAY:
				TV_DayName.setText(_MA.getString(R.string.timezone_title_day_name) + getString(R.string.timezone_dump_friday));
				_DumpList.addAll(ListCreator.getListDumpDay(Support.TIMEZONE_TIMEZONE_DAY_FRIDAY));
				break;
			case Support.TIMEZONE_TIMEZONE_DAY_SATURDAY:
				TV_DayName.setText(_MA.getString(R.string.timezone_title_day_name) + getString(R.string.timezone_dump_saturday));
				_DumpList.addAll(ListCreator.getListDumpDay(Support.TIMEZONE_TIMEZONE_DAY_SATURDAY));
				break;
			case Support.TIMEZONE_TIMEZONE_DAY_SUNDAY:
				TV_DayName.setText(_MA.getString(R.string.timezone_title_day_name) + getString(R.string.timezone_dump_sunday));
				_DumpList.addAll(ListCreator.getListDumpDay(Support.TIMEZONE_TIMEZONE_DAY_SUNDAY));
				break;
		}
		Date_dump_adapter.notifyDataSetChanged();

	}

	
	/**
	 * Under Wi-Fi the serial row is hidden; every other connection type keeps it visible.
	 */
	private void detectTypeConnect(){
		switch(_MA.get_TypeConnect()){
			case Support.APP_TYPE_CONNECT_WIFI:
				SerialNumLayout.setVisibility(android.widget.LinearLayout.GONE);
				break;
			default:
				break;
		}
	}

}
