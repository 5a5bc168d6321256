/*
 * Keeps a list of at most ten alarm clocks, stores it as JSON in preferences under "clocks", shows
 * it in a list, and writes each alarm through CommandManager.setClock to a device slot whose index
 * is the alarm's list position. On start the list is read and updateUI recomputes every alarm's
 * countdown text. Tapping a row opens ClockDetailActivity, whose result either edits the alarm at
 * the returned position (type 1) or removes the tapped row (type 2). The countdown helpers share
 * fields: getCurrenTime must refresh the current time, and seleteTime, seletedAmOrPm,
 * seletedDateType and po must name the alarm first, because the helpers read them and write the
 * text into clocks[po].
 */
package com.obdetra.sport.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.adapter.ClockSettingAdapter;
import com.obdetra.sport.bean.Clock;
import com.obdetra.sport.bean.bluetoothdevice.CommandManager;
import com.obdetra.sport.utils.DeviceUtil;
import com.obdetra.sport.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_title_list)
public class ClockSettingActivity extends TitleActivity implements View.OnClickListener {
	private final String TAG = "ClockSettingActivity";
	/**
	 * Request code for ClockDetailActivity; onActivityResult acts only when it matches and the
	 * result is RESULT_OK.
	 */
	private static final int REQUEST_CLOCK = 5;

	@ViewInject(R.id.add_colck_text)
	private TextView add_colck_text;
	@ViewInject(R.id.lv_content)
	private ListView lvContent;
	ClockSettingAdapter adapter;

	/**
	 * Row last opened in the detail screen, -1 until a row is tapped; a type-2 result removes this
	 * index.
	 */
	private int deletePosition = -1;
	/**
	 * Null until readClock finds stored JSON or initMenu creates an empty list. The adapter is
	 * built on this list, and each change is followed by notifyDataSetChanged.
	 */
	private List<Clock> clocks = null;
	/**
	 * 24-hour time last computed for an edited alarm; the off and clear commands pass whatever
	 * these hold at that moment.
	 */
	int sendHour;
	int sendMinute;
	String byteDateType;
	/**
	 * Index of the alarm whose description the countdown helpers write, set by updateUI's loop and
	 * by onActivityResult.
	 */
	private int po;

	private Gson gson;
	private CommandManager manager;
	private Calendar calendar;
	/**
	 * Filled by getCurrenTime from the calendar, in 24-hour form.
	 */
	private int currentHour;
	private int currentMinute;

	/**
	 * Day of month, used to tell whether a single alarm's stored day has passed.
	 */
	private int mToday;
	private String seleteTime;
	private String seletedAmOrPm;
	private String remark;
	private String seletedDateType;
	/**
	 * 24-hour alarm time parsed by getCountTime; later steps compare the current time with these.
	 */
	private int hours;
	private int minutes;
	/**
	 * Result of getCountTime: hours and minutes left until the alarm.
	 */
	private int lastHours;
	private int lastMinutes;
	/**
	 * Holds Calendar's raw DAY_OF_WEEK (Sunday 1) after onCreate, but each countdown path converts
	 * it to Monday 1 through Sunday 7 before use.
	 */
	private int mWeekday;
	String weekDay;
	
	private ClockSettingAdapter.MyClickListener mListener = new ClockSettingAdapter.MyClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			// The on or off state is read from the switch inside the row view the adapter passes
			// in.
			boolean checked = ((Switch) v.findViewById(R.id.switch1)).isChecked();
			if (checked) {
				// Refreshes every alarm's description first, which may switch off a single alarm
				// whose time has passed; this row is then forced on.
				updateUI();
				clocks.get(position).setSwitch(true);
				adapter.notifyDataSetChanged();
				// The second argument is 1 to enable and 0 to switch off or remove everywhere in
				// this class. sendClock sends this clock's own hour and minute.
				sendClock(position);
			} else {
				// Switching off sends 0 to this row's slot with the all-ones day string.
				clocks.get(position).setSwitch(false);
				adapter.notifyDataSetChanged();
				manager.setClock(position, 0, sendHour, sendMinute, "11111111");
			}
			// Saved in both branches so the stored switch state follows the row.
			saveClock();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar(this, R.string.title_clock_setting);
		// Sets calendar, which is null until this call, so it must come before the weekday read.
		getCurrenTime();
		mWeekday = calendar.get(Calendar.DAY_OF_WEEK);
		manager = CommandManager.getInstance(this);
		add_colck_text.setOnClickListener(this);
		gson = new Gson();
		// Leaves clocks null when nothing is stored; that case gets an empty list from initMenu.
		readClock();
		if (clocks == null) {
			initMenu();
		} else {
			// Descriptions are recomputed, and saved, before the adapter first shows them.
			updateUI();
			adapter = new ClockSettingAdapter(getBaseContext(), clocks,mListener);
			lvContent.setAdapter(adapter);
		}
		new IntentFilter().addAction("DELETE_COLOCK_POSITION");
	}

	/**
	 * Recomputes the switch state and countdown description of each stored alarm from the current
	 * time, choosing the rule by the alarm's type: 0 single, 1 every day, 2 workdays, 3 chosen
	 * weekdays.
	 */
	private void updateUI(){
		for (int i = 0; i < clocks.size(); i++) {
			// getCountTime and containsToday read these fields and the current time, so they are
			// loaded for each clock before the switch. The descriptions below go to clocks[po].
			po = i;
			seleteTime = clocks.get(i).getTime();
			seletedAmOrPm = clocks.get(i).getAmOrPm();
			seletedDateType = clocks.get(i).getRepeat();
			// Refreshed per alarm so each countdown uses the current minute.
			getCurrenTime();
			Clock clock = clocks.get(i);
			// Converts the stored time to a 24-hour hour: "07" afternoon gives 19, "12" morning
			// gives 0 and "12" afternoon gives 12.
			String[] split = clock.getTime().split(":");
			int ho = 0;
			if (getResources().getString(R.string.afternoon).equals(clock.getAmOrPm())) {
				ho = Integer.valueOf(split[0]) % 12 + 12;
			} else {
				ho = Integer.valueOf(split[0]) % 12;
			}
			switch (clock.getType()) {
			// -----------------------------------单次---------------------------------------------------
			case 0:
				// Only the day of month is compared, and the time only on the stored day.
				if (mToday > clock.getDay()) {// 天数大于记录的天数，那么当前时间已经大于设置时间，不闹铃
					// A single alarm whose day or time has passed is switched off and marked with
					// flagTrue.
					clock.setSwitch(false);//关闭开关
					clock.setFlagTrue(true);
				} else if (mToday == clock.getDay()) {
					if (ho < currentHour) {
						clock.setSwitch(false);//关闭开关
						clock.setFlagTrue(true);
					} else if (ho == currentHour) {
						if (Integer.valueOf(split[1]) <= currentMinute) {
							clock.setSwitch(false);//关闭开关
							clock.setFlagTrue(true);
						}
					}
				}
				// getCountTime reads seleteTime and seletedAmOrPm loaded above for this alarm.
				getCountTime();
				clocks.get(i).setDescribe(lastHours + getResources().getString(R.string.unit_hour) + lastMinutes
						+ getResources().getString(R.string.how_bell));
				break;
			// ----------------------------------每天-------------------------------------------------
			case 1:
				getCountTime();
				clocks.get(i).setDescribe(lastHours + getResources().getString(R.string.unit_hour) + lastMinutes
						+ getResources().getString(R.string.how_bell));
				break;
			// ----------------------------------工作日--------------------------------------------------
			case 2:
				Log.d("txb", "工作日里面的mWeekday="+mWeekday);

				getCountTime();
				clocks.get(i).setDescribe(lastHours + getResources().getString(R.string.unit_hour) + lastMinutes
						+ getResources().getString(R.string.how_bell));

				// Calendar numbers Sunday 1 and Monday 2; this maps them to Monday 1 through
				// Sunday 7.
				mWeekday = calendar.get(Calendar.DAY_OF_WEEK);
				if (mWeekday == Calendar.SUNDAY) {
					mWeekday = 7;
				}else{
					mWeekday = mWeekday-1;
				}
				 
				// ---------------------------------当前的时间的时的判断
				if (currentHour > ho) {// 当前时间大于设置的时间，从下一个开始计数

					// Once the time has passed, Friday (5) and Saturday (6) get whole days added on
					// top of getCountTime's hours, so the count reaches Monday; before it, Saturday
					// and Sunday (7) do. Other weekdays keep getCountTime's text.
					// On Saturday at 22:00 with 07:00 set, this gives 9 h plus "1" day.
					if (mWeekday == 5 || mWeekday == 6) {
						// These descriptions go to clocks[po], which is clocks[i] here.
						clocks.get(po).setDescribe((7 - mWeekday) + getResources().getString(R.string.days) + lastHours
								+ getResources().getString(R.string.unit_hour) + lastMinutes
								+ getResources().getString(R.string.how_bell));
					}else if (mWeekday == 7) {
						// On Sunday after the time, the next workday is Monday, within
						// getCountTime's hours, so no days are added.
						clocks.get(po).setDescribe(lastHours + getResources().getString(R.string.unit_hour)
								+ lastMinutes + getResources().getString(R.string.how_bell));
					} 

				} else if (currentHour == ho) {// 时相等再判断分钟
					// minutes was set by getCountTime for this same alarm, so the comparison uses
					// its minute.
					if (currentMinute >= minutes) {// 大于设置的分钟，从下一个开始计数

						if (mWeekday == 5 || mWeekday == 6) {
							clocks.get(po).setDescribe((7 - mWeekday) + getResources().getString(R.string.days) + lastHours
									+ getResources().getString(R.string.unit_hour) + lastMinutes
									+ getResources().getString(R.string.how_bell));
						} else if (mWeekday == 7) {
							clocks.get(po).setDescribe(lastHours + getResources().getString(R.string.unit_hour)
									+ lastMinutes + getResources().getString(R.string.how_bell));
						} 


					} else {
						
						// Before today's time on a weekend, whole days are added: Saturday at
						// 06:00 with 07:00 set gives "2" days and 1 h, which lands on Monday
						// 07:00.
						if (mWeekday == 6) {
							clocks.get(po).setDescribe("2" + getResources().getString(R.string.days) + lastHours
									+ getResources().getString(R.string.unit_hour) + lastMinutes
									+ getResources().getString(R.string.how_bell));
						}else if (mWeekday == 7) {
							clocks.get(po).setDescribe("1" + getResources().getString(R.string.days) + lastHours
									+ getResources().getString(R.string.unit_hour) + lastMinutes
									+ getResources().getString(R.string.how_bell));
						} 

					}
					
					
				} else {

					// The set hour is still ahead, so the same weekend day counts as in the branch
					// above.
					if (mWeekday == 6) {
						clocks.get(po).setDescribe("2" + getResources().getString(R.string.days) + lastHours
								+ getResources().getString(R.string.unit_hour) + lastMinutes
								+ getResources().getString(R.string.how_bell));
					}else if (mWeekday == 7) {
						clocks.get(po).setDescribe("1" + getResources().getString(R.string.days) + lastHours
								+ getResources().getString(R.string.unit_hour) + lastMinutes
								+ getResources().getString(R.string.how_bell));
					} 

				}

				break;
			// ---------------------------------每周--------------------------------------------------------
			case 3:
				// The repeat text is a comma-separated list of day names; names equal to week_day1
				// through week_day7 become "1" through "7", and any other text stays as it is.
				String[] strings = seletedDateType.split(",");
				for (int j = 0; j < strings.length; j++) {
					if (strings[j].equals(getResources().getString(R.string.week_day1))) {
						strings[j] = "1";
					}else if (strings[j].equals(getResources().getString(R.string.week_day2))) {
						strings[j] = "2";
					}else if (strings[j].equals(getResources().getString(R.string.week_day3))) {
						strings[j] = "3";
					}else if (strings[j].equals(getResources().getString(R.string.week_day4))) {
						strings[j] = "4";
					}else if (strings[j].equals(getResources().getString(R.string.week_day5))) {
						strings[j] = "5";
					}else if (strings[j].equals(getResources().getString(R.string.week_day6))) {
						strings[j] = "6";
					}else if (strings[j].equals(getResources().getString(R.string.week_day7))) {
						strings[j] = "7";
					}
				}
				List<String> asList = Arrays.asList(strings);
				
				Log.d("txb", "新的strings集合="+asList.toString());
				
				// 24-hour form of the alarm time, as containsToday compares it with currentHour.
				int hour = Integer.valueOf(seleteTime.trim().split(":")[0]) % 12;
				if (getResources().getString(R.string.afternoon).equals(seletedAmOrPm)) {
					hour = hour + 12;
				}
				
				// Writes the description into clocks[po], which equals clocks[i] here.
				containsToday(asList, hour, Integer.valueOf(seleteTime.trim().split(":")[1]));
				
				break;
			default:
				break;
			}
			// Saves after each alarm, so the stored JSON follows every change made in this loop.
			saveClock();
		}
	}
	
	/**
	 * Empty or missing JSON leaves clocks as it was, null on a first start.
	 */
	private void readClock() {
		String json = DeviceUtil.getPreferences(getBaseContext(), "clocks", null);
		if (TextUtils.isEmpty(json)) {
			return;
		}
		// The TypeToken gives Gson the generic List<Clock> type, so elements are built as Clock
		// objects.
		clocks = gson.fromJson(json, new TypeToken<List<Clock>>() {
		}.getType());
		Log.v("txb", "Oncrate方法里面初始化="+json);
	}

	private void saveClock() {
		// An empty list is stored as "", which readClock treats as nothing stored.
		if (clocks == null || clocks.size() <= 0) {
			DeviceUtil.setPreferences(getBaseContext(), "clocks", "");
		} else {
			DeviceUtil.setPreferences(getBaseContext(), "clocks", gson.toJson(clocks));
		}

	}

	/**
	 * Gives a fresh start an empty list bound to the adapter, so later additions show up.
	 */
	private void initMenu() {
		clocks = new ArrayList<Clock>();
		adapter = new ClockSettingAdapter(getBaseContext(), clocks, mListener);
		lvContent.setAdapter(adapter);
	}

	/**
	 * Bound by xUtils as the list's item click handler.
	 */
	@Event(type = AdapterView.OnItemClickListener.class, value = R.id.lv_content)
	private void onDetailItemClick(AdapterView<?> parent, View view, int position, long id) {
		deletePosition = position;
		Intent intent = new Intent(this, ClockDetailActivity.class);
		intent.putExtra("positionSeleted", position);
		// The stored time has the form "hh:mm"; the extras pass the row's fields to the detail
		// screen under the keys it reads.
		String[] split = clocks.get(position).getTime().split(":");
		intent.putExtra("hour_seleted", split[0].trim());
		intent.putExtra("minute_seleted", split[1].trim());
		intent.putExtra("amOrPm", clocks.get(position).getAmOrPm());
		intent.putExtra("remark_content", clocks.get(position).getRemark());
		intent.putExtra("repeat", clocks.get(position).getRepeat());
		intent.putExtra("index", clocks.get(position).getType());
		startActivityForResult(intent, REQUEST_CLOCK);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CLOCK && resultCode == RESULT_OK) {
			// A missing type extra counts as an edit; missing position defaults to 0.
			int type = data.getIntExtra("type", 1);
			po = data.getIntExtra("seletedPosition", 0);
			if (type == 1) {
				seleteTime = data.getStringExtra("seleteTime");
				seletedAmOrPm = data.getStringExtra("seletedAmOrPm");
				seletedDateType = data.getStringExtra("seletedDateType");
				remark = data.getStringExtra("clock_remarks");
				Log.v("txb", "seletedDateType="+seletedDateType);
				// Missing extras give day -1 and type -2.
				clocks.get(po).setDay(data.getIntExtra("day", -1));
				clocks.get(po).setFlagTrue(data.getBooleanExtra("flagTrue", true));
				clocks.get(po).setType(data.getIntExtra("index", -2));
				
				// Computed from the returned time before it is copied into the clock, since
				// getCountTime reads the fields just set.
				getCountTime();
				clocks.get(po).setDescribe(lastHours + getResources().getString(R.string.unit_hour) + lastMinutes + getResources().getString(R.string.how_bell));
				
				String remark = data.getStringExtra("clock_remarks");
				
				clocks.get(po).setTime(seleteTime);
				clocks.get(po).setAmOrPm(seletedAmOrPm);
				clocks.get(po).setSwitch(true);
				clocks.get(po).setRepeat(seletedDateType);
				clocks.get(po).setRemark(remark);
				Log.v("txb", "修改后的数据clocks="+clocks.get(po).toString());
				saveClock();
				adapter.notifyDataSetChanged();
				// Hours with a leading zero take the second digit; others go through % 12, so "12"
				// gives 0 and "11" gives 11.
				String hour = seleteTime.trim().split(":")[0];
				String minute = seleteTime.trim().split(":")[1];
				if (hour.startsWith("0")) {
					String hour_substring = hour.substring(1, 2);
					int hour_parseInt = Integer.parseInt(hour_substring);
					sendHour = hour_parseInt;
				} else {
					int parseInt = Integer.parseInt(hour);
					sendHour = parseInt % 12;
				}
				if (minute.startsWith("0")) {
					String minute_substring = minute.substring(1, 2);
					int minute_parseInt = Integer.parseInt(minute_substring);
					sendMinute = minute_parseInt;
				} else {
					int parseInt = Integer.parseInt(minute);
					sendMinute = parseInt;
				}
				// Any value other than the morning string counts as afternoon. A 12 is taken as
				// 0 above, so 12 AM is sent as 0 and 12 PM as 12.
				if (!seletedAmOrPm.equals(getResources().getString(R.string.morning))) {
					sendHour = sendHour + 12;
					if (sendHour == 24) {
						sendHour = 0;
					}
				}
				// Builds the device's day string from the repeat text and the alarm's day; may be
				// null when the text matches no known repeat type.
				byteDateType = setByteDateType(seletedDateType, clocks.get(po).getDay());
				LogUtil.i(TAG, "po=" + po + "；" + " sendHour=" + sendHour + "  sendMinute=" + sendMinute + "  byteDateType="
						+ byteDateType);
				// Enables slot po with the computed time and days.
				manager.setClock(po, 1, sendHour, sendMinute, byteDateType);
			} else if (type == 2) {
				// Removes the row recorded by onDetailItemClick, not po. The device's slots follow
				// the list's indices.
				clocks.remove(deletePosition);
				adapter.notifyDataSetChanged();
				// The clocks after it move up one slot, and the old last slot is cleared.
				for (int i = deletePosition; i < clocks.size(); i++) {
					sendClock(i);
				}
				manager.setClock(clocks.size(), 0, sendHour, sendMinute, "11111111");
				saveClock();
			}
			
			//设置闹铃提示信息
			int index = data.getIntExtra("index", -2);
			if (index == 2) {
				getCountTime();
				// Converts to Monday 1 through Sunday 7, matching the workday checks below.
				mWeekday = calendar.get(Calendar.DAY_OF_WEEK);
				if (mWeekday == Calendar.SUNDAY) {
					mWeekday = 7;
				} else {
					mWeekday = mWeekday - 1;
				}
				 
				// ---------------------------------当前的时间的时的判断
				if (currentHour > hours) {// 当前时间大于设置的时间，从下一个开始计数

					if (mWeekday == 5 || mWeekday == 6) {
						clocks.get(po).setDescribe((7 - mWeekday) + getResources().getString(R.string.days) + lastHours
								+ getResources().getString(R.string.unit_hour) + lastMinutes
								+ getResources().getString(R.string.how_bell));
					} else if (mWeekday == 7) {
						clocks.get(po).setDescribe(lastHours + getResources().getString(R.string.unit_hour)
								+ lastMinutes + getResources().getString(R.string.how_bell));
					}

				} else if (currentHour == hours) {// 时相等再判断分钟
					if (currentMinute >= minutes) {// 大于设置的分钟，从下一个开始计数

						if (mWeekday == 5 || mWeekday == 6) {
							clocks.get(po).setDescribe((7 - mWeekday) + getResources().getString(R.string.days) + lastHours
									+ getResources().getString(R.string.unit_hour) + lastMinutes
									+ getResources().getString(R.string.how_bell));
						} else if (mWeekday == 7) {
							clocks.get(po).setDescribe(lastHours + getResources().getString(R.string.unit_hour)
									+ lastMinutes + getResources().getString(R.string.how_bell));
						}

					} else {

						if (mWeekday == 6) {
							clocks.get(po).setDescribe("2" + getResources().getString(R.string.days) + lastHours
									+ getResources().getString(R.string.unit_hour) + lastMinutes
									+ getResources().getString(R.string.how_bell));
						} else if (mWeekday == 7) {
							clocks.get(po).setDescribe("1" + getResources().getString(R.string.days) + lastHours
									+ getResources().getString(R.string.unit_hour) + lastMinutes
									+ getResources().getString(R.string.how_bell));
						}

					}

				} else {

					if (mWeekday == 6) {
						clocks.get(po).setDescribe("2" + getResources().getString(R.string.days) + lastHours
								+ getResources().getString(R.string.unit_hour) + lastMinutes
								+ getResources().getString(R.string.how_bell));
					} else if (mWeekday == 7) {
						clocks.get(po).setDescribe("1" + getResources().getString(R.string.days) + lastHours
								+ getResources().getString(R.string.unit_hour) + lastMinutes
								+ getResources().getString(R.string.how_bell));
					}

				}

			}
			
			if (index == 3) {
				// Same day-name conversion as in updateUI, on the returned repeat text.
				String[] strings = seletedDateType.split(",");
				for (int j = 0; j < strings.length; j++) {
					if (strings[j].equals(getResources().getString(R.string.week_day1))) {
						strings[j] = "1";
					} else if (strings[j].equals(getResources().getString(R.string.week_day2))) {
						strings[j] = "2";
					} else if (strings[j].equals(getResources().getString(R.string.week_day3))) {
						strings[j] = "3";
					} else if (strings[j].equals(getResources().getString(R.string.week_day4))) {
						strings[j] = "4";
					} else if (strings[j].equals(getResources().getString(R.string.week_day5))) {
						strings[j] = "5";
					} else if (strings[j].equals(getResources().getString(R.string.week_day6))) {
						strings[j] = "6";
					} else if (strings[j].equals(getResources().getString(R.string.week_day7))) {
						strings[j] = "7";
					}
				}
				List<String> asList = Arrays.asList(strings);
				Log.d("txb", "新的strings集合=" + asList.toString());
				int hour = Integer.valueOf(seleteTime.trim().split(":")[0]) % 12;
				if (getResources().getString(R.string.afternoon).equals(seletedAmOrPm)) {
					hour = hour + 12;
				}

				containsToday(asList, hour, Integer.valueOf(seleteTime.trim().split(":")[1]));

			}
			
		}
	}

	/**
	 * 根据设置的星期集合和时间，计算下一次闹铃的提示信息
	 * @param mArrays 设置的星期集合
	 * @param hour 设置的小时
	 * @param minute 设置的分钟
	 */
	private void containsToday(List<String> mArrays,int hour,int minute) {
		
		Log.v("txb", "设置的时间hour================="+hour+"设置的minute="+minute);
		
		// Converts Calendar's day to Monday 1 through Sunday 7, the numbering the list entries
		// use.
		mWeekday = calendar.get(Calendar.DAY_OF_WEEK);
		if (mWeekday == Calendar.SUNDAY) {
			mWeekday = 7;
		} else {
			mWeekday = mWeekday - 1;
		}

		Log.v("txb", "mWeekday==mWeekday============mWeekday===" + mWeekday);
		Log.v("txb", "mArrays.contains(mWeekday)===" + mArrays.contains(Integer.valueOf(mWeekday)));

		// The list holds strings, so today's number is compared as a String.
		if (mArrays.contains(String.valueOf(mWeekday))) {
			// 包含当前的天
			Log.v("txb", "当前的小时currentHour==" + currentHour + ",设置的hour==" + hour);
			Log.v("txb", "当前的分钟currentMinute==" + currentMinute + ",设置的minute==" + minute);
			// Today is a chosen day and its time is still ahead, so the countdown targets today.
			if (currentHour < hour || (currentHour == hour && currentMinute < minute)) {
				// 说明还未闹铃这天的时间
				getCountTime2(mWeekday, hour, minute);
			} else {
				// Takes the first listed day after today, so the list must be in ascending order;
				// if none follows, the first entry, next week, is used. Example: days 1,3,5,
				// Friday (5) 20:00, alarm 07:00 gives day 1, 2 days and 11 h.
				boolean flag = true;
				for (int i = 0; i < mArrays.size(); i++) {
					// A name that was not converted to a number makes Integer.valueOf throw
					// NumberFormatException.
					int day = Integer.valueOf(mArrays.get(i));
					if (day > mWeekday) {
						flag = false;
						getCountTime2(day, hour, minute);
						break;
					}
				}
				if (flag) {
					int day = Integer.valueOf(mArrays.get(0));
					getCountTime2(day, hour, minute);
				}
			}

		} else {
			// 不包含当前的天数,-----------判断集合中大于当前的天，是哪一个，取下一个；如果大于集合中的所有值得天，取其中第一个计算天数
			boolean flag = true;
			// Today is not chosen, so the next chosen day is picked the same way, wrapping to the
			// first entry.
			for (int i = 0; i < mArrays.size(); i++) {
				int day = Integer.valueOf(mArrays.get(i));
				if (day > mWeekday) {
					flag = false;
					getCountTime2(day, hour, minute);
					break;
				}
			}
			if (flag) {
				int day = Integer.valueOf(mArrays.get(0));
				getCountTime2(day, hour, minute);
			}
		}

	}

	/**
	 * 计算出天数
	 * 
	 * @param mWeekday
	 * @param targetDay
	 * @return
	 */
	private int countDay(int mWeekday,int targetDay) {
		Log.v("txb", "当前天systemDay==" + mWeekday + ",设置天tagDay===" + targetDay);
		// Counts whole days strictly between the current weekday and the target, both numbered 1
		// (Monday) to 7 (Sunday) by the callers. From 6 to 5 gives 1 + 4 = 5, from 2 to 5 gives 2,
		// and the same day, a week on, gives 6.
		int daySize=0;
		if (targetDay<mWeekday) {
			int daysBefore=targetDay-1;
			// Adds the days after the current one up to Sunday, 7 - mWeekday of them.
			for (int i = mWeekday+1; i < 8; i++) {
				daySize++;
			}
			daySize = daySize+daysBefore;
		}else if(targetDay==mWeekday){
			daySize=6;
		}else{
			daySize = targetDay-mWeekday-1;
		}
		return daySize;
	}

	/**
	 * 
	 * 那个当天的计算hours,minutes
	 * 
	 * @param targetDay
	 *            设置的星期日期
	 * @param hour
	 *            设置的小时
	 * @param minute
	 *            设置的分钟
	 */
	private void getCountTime2(int targetDay,int hour,int minute) {
		// Refreshes the current time; mWeekday must already be in Monday-first form, as
		// containsToday leaves it.
		getCurrenTime();
		int countDay = countDay(mWeekday, targetDay);

		Log.v("txb", "设置的时刻hour====="+hour+",设置的分钟minute==="+minute);
		Log.v("txb", "设置星期几today====="+targetDay+",当天星期几mWeekday==="+mWeekday);
		Log.v("txb", "当前小时====="+currentHour+",当前分钟==="+currentMinute);
		Log.v("txb", "天数totalDay="+countDay);
		// Time left in today: at 22:40 this gives 1 h 20 min; at 22:00 it gives 2 h 0 min.
		int moreHour = 24 - currentHour;
		Log.v("txb", "当前天剩余小时====="+moreHour);
		int moreMinute = 0;
		if (currentMinute>0) {
			moreMinute = 60-currentMinute;
			moreHour = moreHour - 1; 
		}
		Log.v("txb", "当前天剩余分钟====="+moreMinute+",当天剩余小时moreHour==="+moreHour);
		int totalHour=0;
		int totalMinute=0;
		// When the alarm rings later today, the description is the time left until it. Once
		// today's time has passed, a week's days are counted instead (countDay gives 6).
		if (mWeekday==targetDay && (currentHour < hour || (currentHour == hour && currentMinute < minute))) {
			// Example: 06:15 with 07:40 set gives 85 minutes, so 1 h 25 min.
			int left = (hour - currentHour) * 60 + minute - currentMinute;
			totalHour = left / 60;
			totalMinute = left % 60;
			clocks.get(po).setDescribe(totalHour + getResources().getString(R.string.unit_hour) + totalMinute
					+ getResources().getString(R.string.how_bell));
		}else{
			// Time left today plus the alarm's time tomorrow: 22:40 with 07:10 set gives 7 + 1 h
			// and 10 + 20 min, 8 h 30 min.
			totalHour = hour + moreHour;
			totalMinute = minute + moreMinute;
			Log.v("txb", "总小时===="+totalHour+",总分钟===="+totalMinute);
			// Carries a full hour out of the minutes.
			if (totalMinute >= 60) {
				totalHour = totalHour + 1;
				totalMinute = totalMinute - 60;
			}
			// Only more than 24 hours moves into the day count; exactly 24 stays as hours.
			if (totalHour > 24) {
				totalHour = totalHour - 24;
				countDay = countDay + 1;
			}
			// With no whole days the day part is left out of the text.
			if (countDay==0) {
				clocks.get(po).setDescribe(totalHour + getResources().getString(R.string.unit_hour) + totalMinute
						+ getResources().getString(R.string.how_bell));
			}else{
				Log.v("txb", "totalDay===="+countDay);
				clocks.get(po).setDescribe(countDay + getResources().getString(R.string.days) + totalHour
						+ getResources().getString(R.string.unit_hour) + totalMinute
						+ getResources().getString(R.string.how_bell));
			}
			Log.v("txb", "总天数===="+countDay+"，总小时===="+totalHour+",总分钟===="+totalMinute);
		}
	}

	/**
	 * Sets lastHours/lastMinutes to the time until the next occurrence of seleteTime, with 12
	 * taken as 0 and afternoon adding 12. At 22:40, an alarm of 07:10 morning gives 8 h 30 min.
	 */
	private void getCountTime() {
		getCurrenTime();
		// seleteTime must be "hh:mm" with a two-digit hour, since the hour is cut from the first
		// two characters and the minute from the fourth on.
		String hourString = seleteTime.substring(0, 2);
		String minuteString = seleteTime.substring(3);
		hours = Integer.parseInt(hourString) % 12;
		minutes = Integer.parseInt(minuteString);
		if (getResources().getString(R.string.afternoon).equals(seletedAmOrPm)) {
			hours = hours + 12;
			if (currentHour > hours) {// 当前时间大于设置的时间
				// Borrows an hour when the current minute is past the alarm minute: 22:40 with
				// 19:10 set gives 23 - 22 + 19 = 20 h and 60 - 40 + 10 = 30 min.
				if (currentMinute > minutes) {
					int hour = 23 - currentHour + hours;// 23=24-1,减去1是因为多加了一个小时，多了小时减1，多了分钟减1
					int minute = 60 - currentMinute + minutes;
					lastHours = hour;
					lastMinutes = minute;
				} else {
					// Example: 22:05 with 19:10 set gives 21 h 5 min.
					int hour = 24 - currentHour + hours;
					int minute = minutes - currentMinute;// 分钟是一小时来算，因此，多的分钟直接减去当前多出的分钟
					lastHours = hour;
					lastMinutes = minute;
				}
			} else if (currentHour == hours) {// 时相等再判断分钟
				// The same hour with the minute still ahead leaves 0 h and the minute difference.
				if (currentMinute < minutes) {
					lastHours = currentHour - hours;
					lastMinutes = minutes - currentMinute;
				} else {
					// The same hour after the minute runs to tomorrow: 19:30 with 19:10 set gives
					// 23 h 40 min.
					int hour = 23 - currentHour + hours;// 23=24-1,减去1是因为多加了一个小时，多了小时减1，多了分钟减1
					int minute = 60 - currentMinute + minutes;
					lastHours = hour;
					lastMinutes = minute;
				}
			} else {// 当前时间小于设置的时间
				if (currentMinute < minutes) {
					int hour = hours - currentHour;
					int minute = minutes - currentMinute;// 分钟是一小时来算，因此，多的分钟直接减去当前多出的分钟
					lastHours = hour;
					lastMinutes = minute;
				} else {
					// Borrows an hour: 16:50 with 18:10 set gives 1 h 20 min.
					int hour = hours - currentHour - 1;
					int minute = 60 - currentMinute + minutes;
					lastHours = hour;
					lastMinutes = minute;
				}
			}

		} else {
			// Same arithmetic as the afternoon branch, on the morning hour without the added 12.
			if (currentHour > hours) {// 当前时间大于设置的时间
				if (currentMinute > minutes) {
					int hour = 23 - currentHour + hours;// 23=24-1,减去1是因为多加了一个小时，多了小时减1，多了分钟减1
					int minute = 60 - currentMinute + minutes;
					lastHours = hour;
					lastMinutes = minute;
				} else {
					int hour = 24 - currentHour + hours;
					int minute = minutes - currentMinute;// 分钟是一小时来算，因此，多的分钟直接减去当前多出的分钟
					lastHours = hour;
					lastMinutes = minute;
				}
			} else if (currentHour == hours) {// 时相等再判断分钟
				if (currentMinute < minutes) {
					lastHours = currentHour - hours;
					lastMinutes = minutes - currentMinute;
				} else {
					int hour = 23 - currentHour + hours;// 23=24-1,减去1是因为多加了一个小时，多了小时减1，多了分钟减1
					int minute = 60 - currentMinute + minutes;
					lastHours = hour;
					lastMinutes = minute;
				}
			} else {// 当前时间小于设置的时间
				if (currentMinute < minutes) {
					int hour = hours - currentHour;
					int minute = minutes - currentMinute;// 分钟是一小时来算，因此，多的分钟直接减去当前多出的分钟
					lastHours = hour;
					lastMinutes = minute;
				} else {
					int hour = hours - currentHour - 1;
					int minute = 60 - currentMinute + minutes;
					lastHours = hour;
					lastMinutes = minute;
				}
			}
		}
	}

	/**
	 * 把重复类型转换成发送给设备的星期位串，无法识别时返回null
	 * 
	 * @param seletedDateType
	 * @param day the day of month a single alarm rings on: today, or tomorrow once its time passed
	 * @return
	 */
	private String setByteDateType(String seletedDateType, int day) {
		// Results have eight characters: a leading 0 for single and 1 for weekly, then Sunday,
		// Saturday, Friday through Monday, as the single and weekly branches build them.
		String byteDateType = null;
		if (seletedDateType.equals(getResources().getString(R.string.working_day))) {
			byteDateType = "10011111";
		} else if (seletedDateType.equals(getResources().getString(R.string.every_day))) {
			byteDateType = "11111111";
		} else if (seletedDateType.equals(getResources().getString(R.string.single))) {
			// Calendar's weekday, Sunday 1 to Saturday 7; a stored day other than today's day of
			// month moves it one on, so Saturday 7 becomes Sunday 1.
			int weekDay = getCurrentWeekDay();
			if (day != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
				weekDay = weekDay % 7 + 1;
			}
			String one = "0";
			String two = "0";
			String three = "0";
			String four = "0";
			String five = "0";
			String six = "0";
			String seven = "0";
			switch (weekDay) {
			case 2:
				two = "1";
				break;
			case 3:
				three = "1";
				break;
			case 4:
				four = "1";
				break;
			case 5:
				five = "1";
				break;
			case 6:
				six = "1";
				break;
			case 7:
				seven = "1";
				break;
			case 1:
				one = "1";
				break;
			default:
				break;
			}

			// Example: a single alarm for Monday (2) gives "00000001".
			byteDateType = "0" + one + seven + six + five + four + three + two;
		} else if (seletedDateType.contains(getResources().getString(R.string.week))
				|| seletedDateType.contains("Monday") || seletedDateType.contains("Tuesday")
				|| seletedDateType.contains("Wednesday") || seletedDateType.contains("Thursday")
				|| seletedDateType.contains("Friday") || seletedDateType.contains("Saturday")
				|| seletedDateType.contains("Sunday")) {
			String one = "0";
			String two = "0";
			String three = "0";
			String four = "0";
			String five = "0";
			String six = "0";
			String seven = "0";
			String[] bits = new String[] { one, two, three, four, five, six, seven };
			String[] weekDayNames = new String[] { getResources().getString(R.string.week_day1),
					getResources().getString(R.string.week_day2), getResources().getString(R.string.week_day3),
					getResources().getString(R.string.week_day4), getResources().getString(R.string.week_day5),
					getResources().getString(R.string.week_day6), getResources().getString(R.string.week_day7) };
			// A single day name sets one bit; week_day1 through week_day7 are the names
			// containsToday numbers 1 to 7.
			if (!seletedDateType.contains(",")) {
				for (int i = 0; i < weekDayNames.length; i++) {
					if (seletedDateType.equals(weekDayNames[i])) {
						bits[i] = "1";
					}
				}
				byteDateType = "1" + bits[6] + bits[5] + bits[4] + bits[3] + bits[2] + bits[1]
						+ bits[0];
			} else {
				String[] selectedDays = seletedDateType.split(",");
				String one1 = "0";
				String two1 = "0";
				String three1 = "0";
				String four1 = "0";
				String five1 = "0";
				String six1 = "0";
				String seven1 = "0";
				String[] selectedBits = new String[] { one1, two1, three1, four1, five1, six1, seven1 };
				// Each name in the comma list that matches a known day name sets its bit; unknown
				// names are skipped.
				for (int i = 0; i < weekDayNames.length; i++) {
					for (int j = 0; j < selectedDays.length; j++) {
						if (selectedDays[j].equals(weekDayNames[i])) {
							selectedBits[i] = "1";
						}
					}
				}
				byteDateType = "1" + selectedBits[6] + selectedBits[5] + selectedBits[4] + selectedBits[3] + selectedBits[2] + selectedBits[1]
						+ selectedBits[0];
			}
		}
		return byteDateType;
	}

	/**
	 * Returns Calendar's numbering, Sunday 1 through Saturday 7.
	 */
	public int getCurrentWeekDay() {
		Date time = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Writes clocks[i] to the device's slot i: its own time and repeat when switched on, else off.
	 */
	private void sendClock(int i) {
		Clock clock = clocks.get(i);
		String[] split = clock.getTime().trim().split(":");
		// 12 becomes 0 before any afternoon 12 is added, so the hour stays within 0 to 23 with no
		// wrap needed.
		int hour = Integer.parseInt(split[0]) % 12;
		if (!getResources().getString(R.string.morning).equals(clock.getAmOrPm())) {
			hour = hour + 12;
		}
		manager.setClock(i, clock.isSwitch() ? 1 : 0, hour, Integer.parseInt(split[1]),
				clock.isSwitch() ? setByteDateType(clock.getRepeat(), clock.getDay()) : "11111111");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_colck_text:
			// Adds only while at most nine alarms exist, so the list reaches at most ten.
			if (clocks.size() <= 9) {
				// New alarms are 09:00 morning, every day.
				int h = 9;
				int m = 0;
				Clock clock = new Clock();
				clock.setTime("09:00");
				clock.setAmOrPm(getResources().getString(R.string.morning));
				clock.setRepeat(getResources().getString(R.string.every_day));
				clock.setType(1);
				getCurrenTime();
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				Log.v("txb", "currentHour=="+currentHour+"-----h="+h);
				// The stored day is today if 09:00 is still ahead, else tomorrow's day of month.
				if (h < currentHour) {
					clock.setDay(day+1);
					clock.setFlagTrue(false);
				} else if (h == currentHour) {
					if (currentMinute >= m) {
						clock.setDay(day+1);
						clock.setFlagTrue(false);
					} else {
						clock.setDay(day);
						clock.setFlagTrue(false);
					}
				}else{
					clock.setDay(day);
					clock.setFlagTrue(false);
				}
				// ------------------------------------描述
				if (currentHour>=h) {
					currentHour = (23-currentHour)+h;
					currentMinute = 60-currentMinute;
				}else{
					currentHour=(8-currentHour);
					currentMinute=60-currentMinute;
				}
				clock.setDescribe(currentHour + getResources().getString(R.string.unit_hour) + currentMinute
						+ getResources().getString(R.string.how_bell));
				clock.setSwitch(true);
				// Appended at the end, so the new alarm's slot index is the old list size.
				clocks.add(clock);
				adapter.notifyDataSetChanged();
				Log.v("txb", "新默认tostring="+clock.toString());
				saveClock();
			} else {
				// Shown when ten alarms already exist.
				Toast.makeText(this, getResources().getString(R.string.up_to_ten_alarm_clocks), Toast.LENGTH_SHORT)
						.show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Must run before any countdown step, since they read calendar, currentHour, currentMinute and
	 * mToday set here.
	 */
	public void getCurrenTime() {
		// 创建日历对象
		calendar = Calendar.getInstance();
		// 获得当前小时
		currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		// 获得当前分钟
		currentMinute = calendar.get(Calendar.MINUTE);
		mToday = calendar.get(Calendar.DAY_OF_MONTH);
	}

}
