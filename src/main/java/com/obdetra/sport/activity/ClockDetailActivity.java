/*
 * Lets the user edit one alarm's time, repeat cycle and remark, then returns the result to the
 * calling screen. onCreate fills three WheelViews (hours 1 to 12, minutes 0 to 59, AM/PM) and
 * selects the time passed in the intent. The wheel listeners record only the values the user
 * actually scrolls to. The repeat label changes through DATE_TYPE and WEEK_SELECTED broadcasts,
 * handled by the inner receiver that onCreate registers and onDestroy unregisters; that receiver
 * also updates mIndex and shared preferences. Save merges scrolled and passed values and works out
 * the alarm's day, while delete returns only a delete type.
 */
package com.obdetra.sport.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.dialog.ChooseDateTypeDialog;
import com.obdetra.sport.utils.DeviceUtil;
import com.obdetra.sport.utils.LogUtil;
import com.obdetra.sport.utils.StringUtil;
import com.obdetra.sport.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_clock_detail)
public class ClockDetailActivity extends TitleActivity implements View.OnClickListener {

    private final String TAG = ClockDetailActivity.class.getSimpleName();
    //选项 保存
    public static final int OPTION_TYPE_SAVE = 1;
    //选项 删除
    public static final int OPTION_TYPE_DELETE = 2;

    /**
     * Created and registered in registerBroadcastReceiver during onCreate; onDestroy unregisters
     * this same instance.
     */
    private DateTypeBroadcastReceiver dateTypeBroadcastReceiver;
    /**
     * 输入的备注
     */
    @ViewInject(R.id.remarks_editText)
    private EditText remarks_editText;
    /**
     * 点击保存
     */
    @ViewInject(R.id.save_text)
    private TextView save_text;
    /**
     * 删除闹钟
     */
    @ViewInject(R.id.delete_clock)
    private RelativeLayout delete_clock;
    /**
     * 显示周期
     */
    @ViewInject(R.id.type_selector_text)
    private TextView type_selector_text;
    /**
     * 周期选择区域
     */
    @ViewInject(R.id.type_selector_rr)
    private RelativeLayout type_selector_rr;
    /**
     * 时 分 传递过来的时间
     */
    private  String hasSetHours;
    private String hasSetMinutes;
    /**
     * Passed hour with one leading zero removed, e.g. "07" becomes "7", so it can be parsed to
     * pick the wheel position.
     */
    private String hasSetHours1;  // 转化的中间值
    /**
     * Passed minute with one leading zero removed, e.g. "05" becomes "5".
     */
    private String hasSetMinutes1;
    /**
     * 存放滑动后的值
     */
    private String hours;
    /**
     * Stays null until the minute wheel reports a selection; save then falls back to
     * hasSetMinutes, and hours works the same way with hasSetHours.
     */
    private String minutes;
    /**
     * 总的时间
     */
    private String seleted_date;
    /**
     * 对话框
     */
    private ChooseDateTypeDialog chooseDateTypeDialog;
    /**
     * 小时
     */
    @ViewInject(R.id.wv_hour)
    private WheelView wvHour;
    /**
     * 分钟
     */
    @ViewInject(R.id.wv_minute)
    private WheelView wvMinute;
    /**
     * 上午 下午 选择
     */
    @ViewInject(R.id.wv_am_or_pm)
    private WheelView wvAmOrPm;
    /**
     * 点击的位置
     */
    private int seletedPosition = -1;
    /**
     * 上午 下午
     */
    private String amOrPm;
    /**
     * 上午 下午 传递过来的值
     */
    private String hasSetAmOrPm;
    /**
     * 得到position
     */
    private int mIndex;

    /**
     * Built from the seven weekday preferences when WEEK_SELECTED arrives. weekDate1 keeps the
     * list without its last character and is sent on save when the shown label is shortened.
     */
    String weekDateText = null;
    private String weekDate1;


    /**
     * Repeat text passed in the intent. It is set only in onCreate, so the cycle dialog and the
     * save fallback both use the value the screen opened with, not a later broadcast choice.
     */
    private String repeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hour_seleted, minute_seleted, amOrPm and repeat are dereferenced below without a null
        // check, so the caller must pass all four extras.
        seletedPosition = getIntent().getIntExtra("positionSeleted", 0);
        hasSetHours = getIntent().getStringExtra("hour_seleted");
        hasSetMinutes = getIntent().getStringExtra("minute_seleted");
        hasSetAmOrPm = getIntent().getStringExtra("amOrPm");

        mIndex = getIntent().getIntExtra("index", -1);

        initTitleBar(this, R.string.title_clock_setting);

        List<String> hourList = new ArrayList<>();

        // Items are the hours 1 to 12 in order, so an hour's wheel index is the hour minus one.
        for(int i=1; i<=12; i++){
            hourList.add(StringUtil.supplementZero(i,2));
        }
        wvHour.setOffset(1);
        wvHour.setItems(hourList);
        // Only the first character is stripped when it is a zero: "09" gives "9" and index 8,
        // while "12" stays "12" and index 11.
        if(hasSetHours.startsWith("0")){
            hasSetHours1 = hasSetHours.substring(1,2);
        }else{
            hasSetHours1 = hasSetHours;
        }

        //设置默认选中的值
        wvHour.setSelection(Integer.parseInt(hasSetHours1)-1);
        // hours stays null until the user scrolls, which lets save tell an untouched wheel from a
        // chosen value.
        wvHour.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String hour) {
                super.onSelected(selectedIndex, hour);
                hours = hour;
            }
        });

        List<String> minuteList = new ArrayList<>();

        for(int i=0; i<=59; i++){
            minuteList.add(StringUtil.supplementZero(i,2));
        }
        wvMinute.setOffset(1);
        wvMinute.setItems(minuteList);
        if(hasSetMinutes.startsWith("0")){
            hasSetMinutes1 = hasSetMinutes.substring(1,2);
        }else{
            hasSetMinutes1 = hasSetMinutes;
        }
        // The minute list starts at 0, so the parsed minute is the index directly: "05" selects
        // index 5.
        wvMinute.setSelection(Integer.parseInt(hasSetMinutes1));
        wvMinute.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String minute) {
                super.onSelected(selectedIndex, minute);
                minutes = minute;
            }
        });

        List<String> amOrPmList = new ArrayList<>();
        // The wheel shows fixed "AM"/"PM" items, but the passed value and the saved result use the
        // localized morning/afternoon strings; save maps between the two.
        amOrPmList.add("AM");
        amOrPmList.add("PM");
        wvAmOrPm.setOffset(1);
        wvAmOrPm.setItems(amOrPmList);

        // Any passed value other than the morning string, the afternoon string included, selects
        // PM.
        if(hasSetAmOrPm.equals(getResources().getString(R.string.morning))){
            wvAmOrPm.setSelection(0);
        }else{
            wvAmOrPm.setSelection(1);
        }

        wvAmOrPm.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String amOrPmItem) {
                super.onSelected(selectedIndex, amOrPmItem);
                amOrPm = amOrPmItem;
            }
        });

        type_selector_rr.setOnClickListener(this);
        delete_clock.setOnClickListener(this);
        save_text.setOnClickListener(this);
        //注册接收周期选择的广播
        registerBroadcastReceiver();
        remarks_editText.setText(getIntent().getStringExtra("remark_content"));
        //显示闹钟周期
        repeat = getIntent().getStringExtra("repeat");
        LogUtil.d("vvvvv","type_selector_text=" + repeat  );
        //重复显示控制 根据语言
        if(!StringUtil.isZh(this)){
            String[] strTemp = repeat.split(",");
            if(strTemp.length > 3) {
                String sub = strTemp[0] + "," + strTemp[1] + "," + strTemp[2];
                String weekDate = sub.substring(0, sub.length()) + "...";
                type_selector_text.setText(weekDate);
            }else {
                type_selector_text.setText(repeat);
            }

        }else{
            type_selector_text.setText(repeat);
        }

    }
    //注册广播接收器
    private void registerBroadcastReceiver() {
        // Listens for DATE_TYPE (a preset cycle) and WEEK_SELECTED (a weekday set).
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DATE_TYPE");
        intentFilter.addAction("WEEK_SELECTED");
        // 注册接收
        dateTypeBroadcastReceiver = new DateTypeBroadcastReceiver();
        registerReceiver(dateTypeBroadcastReceiver, intentFilter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击保存
            case R.id.save_text:
                LogUtil.d("yyyee",type_selector_text.getText().toString().trim());
                // A custom label means the last weekday choice had no day checked. Save is refused
                // with a toast, and the screen stays open.
                if(getResources().getString(R.string.custom).equals(type_selector_text.getText().toString().trim())) {
                    Toast.makeText(this, getResources().getString(R.string.custom_clock), Toast.LENGTH_SHORT).show();
                }else {
                    // Each part comes from the wheel if it was scrolled, else from the passed
                    // value. Moving only the minutes to 40 with a passed hour of "07" gives
                    // "07:40".
                    if (hours != null && minutes != null) {
                        seleted_date = hours + ":" + minutes;
                    } else if (hours == null && minutes != null) {
                        seleted_date = hasSetHours + ":" + minutes;
                    } else if (hours != null && minutes == null) {
                        seleted_date = hours + ":" + hasSetMinutes;
                    } else {
                        seleted_date = hasSetHours + ":" + hasSetMinutes;
                    }
                    // An untouched AM/PM wheel keeps the passed string as it is; a scrolled one
                    // maps "AM" to morning and anything else to afternoon.
                    if (amOrPm == null) {
                        amOrPm = hasSetAmOrPm;
                    } else {
                        if (amOrPm.equals("AM")) {
                            amOrPm = getResources().getString(R.string.morning);
                        } else {
                            amOrPm = getResources().getString(R.string.afternoon);
                        }

                    }

                    Intent data = new Intent();

                    int dayOfMonth;
                    int dayHour;
                    String dayMinute;

                    // Must run before the lines below, which read calendar, currentHour and
                    // currentMinute as set by this call.
                    getCurrenTime();

                    dayOfMonth = calendar.get(Calendar.DATE);
                    String[] timeStr = seleted_date.trim().split(":");

                    // The wheel's 12 is taken as 0, so 12 AM is 0 and 12 PM is 12.
                    if (amOrPm.equals(getResources().getString(R.string.morning))) {
                        dayHour = Integer.parseInt(timeStr[0]) % 12;

                    } else {
                        dayHour = Integer.parseInt(timeStr[0]) % 12 + 12;
                    }
                    dayMinute = timeStr[1];

                    // If the alarm time is not later than now, day is the current day of month
                    // plus one; otherwise it is today's. At 14:30, 02:15 PM gives dayHour 14, the
                    // same hour, and 15 <= 30, so the day is plus one, while 03:00 PM keeps today.
                    // flagTrue is false in every branch.
                    if (dayHour < currentHour) {
                        dayOfMonth = dayOfMonth + 1;
                        data.putExtra("day", dayOfMonth);
                        data.putExtra("flagTrue", false);
                    } else if (dayHour == currentHour) {
                        if (Integer.parseInt(dayMinute) <= currentMinute) {
                            dayOfMonth = dayOfMonth + 1;
                            data.putExtra("day", dayOfMonth);
                            data.putExtra("flagTrue", false);
                        } else {
                            data.putExtra("day", dayOfMonth);
                            data.putExtra("flagTrue", false);
                        }
                    } else {
                        data.putExtra("day", dayOfMonth);
                        data.putExtra("flagTrue", false);
                    }
                    Log.v("wjw", "修改时hour=" + dayHour + "---min=" + dayMinute + "---currentHour=" + currentHour + "---currentMinute=" + currentMinute + "---mIndex=" + mIndex);

                    // mIndex is the passed index unless a broadcast replaced it with the dialog
                    // position, or with 3 for picked weekdays.
                    data.putExtra("index", mIndex);
                    data.putExtra("type", OPTION_TYPE_SAVE);
                    data.putExtra("seletedPosition", seletedPosition);
                    data.putExtra("seleteTime", seleted_date);
                    data.putExtra("seletedAmOrPm", amOrPm);
                    // Outside Chinese locales, a label shortened with "..." is replaced by the
                    // full day list. When this screen has not built one, the label was shortened
                    // from the passed repeat, which is that list.
                    if (!StringUtil.isZh(this)) {
                        if(type_selector_text.getText().toString().endsWith("...")) {
                            if(weekDate1 == null || "".equals(weekDate1)) {
                                weekDate1 = repeat;
                            }
                            data.putExtra("seletedDateType", weekDate1);
                        } else {
                            data.putExtra("seletedDateType", type_selector_text.getText().toString());
                        }

                    }else{
                        data.putExtra("seletedDateType", type_selector_text.getText().toString());
                    }

                    // An empty or all-space remark is sent as ""; otherwise the trimmed text is
                    // sent.
                    if ("".equals(remarks_editText.getText().toString().trim())) {
                        data.putExtra("clock_remarks", "");
                        LogUtil.d("remak", "-------");
                    } else {
                        data.putExtra("clock_remarks", remarks_editText.getText().toString().trim());
                        LogUtil.d("remak", "-------" + remarks_editText.getText().toString().trim());
                    }

                    // Save and delete both finish with RESULT_OK, so the caller tells them apart
                    // only by the type extra.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
            //删除闹钟
            case R.id.delete_clock:
                deleteFinish();
                break;
            case R.id.remarks_editText:
                break;
            // The dialog opens at position 0 for a one-time repeat, 1 for every day and 2 for
            // working days. Any other text, a day list included, opens it at 3.
            case R.id.type_selector_rr:
                //根据显示的内容 显示对应的选项位置
                if(repeat.equals(getResources().getString(R.string.single)) || repeat.equals(getResources().getString(R.string.ringing_only_once))) {
                    //显示对话框
                    chooseDateTypeDialog = new ChooseDateTypeDialog(ClockDetailActivity.this, 0, repeat);
                    chooseDateTypeDialog.show();
                } else if(repeat.equals(getResources().getString(R.string.every_day))){
                    chooseDateTypeDialog = new ChooseDateTypeDialog(ClockDetailActivity.this, 1, repeat);
                    chooseDateTypeDialog.show();
                } else if(repeat.equals(getResources().getString(R.string.working_day))){
                    chooseDateTypeDialog = new ChooseDateTypeDialog(ClockDetailActivity.this, 2, repeat);
                    chooseDateTypeDialog.show();
                } else {
                    chooseDateTypeDialog = new ChooseDateTypeDialog(ClockDetailActivity.this, 3, repeat);
                    chooseDateTypeDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set by getCurrenTime when save is tapped; calendar also supplies the day of month used for
     * the result.
     */
    private Calendar calendar;
    private int currentHour;
    private int currentMinute;
    public void getCurrenTime(){
        calendar= Calendar.getInstance();
        //获取当前时间
        currentHour=calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute=calendar.get(Calendar.MINUTE);
    }
    /**
     * 删除闹钟信息操作完成，返回 和删除
     */
    private void deleteFinish() {
        // A delete sends no time, index or position, only the type.
        Intent data = new Intent();
        data.putExtra("type", OPTION_TYPE_DELETE);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * 接收广播
     */
    class DateTypeBroadcastReceiver extends BroadcastReceiver {
        /**
         * A receiver registered on a Context runs on the main thread by default, so it can update
         * type_selector_text directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("DATE_TYPE".equals(action)) {
                // mIndex takes the dialog position as sent. Positions other than 0, 1 and 2 change
                // mIndex but leave the label and the WEEK_TYPE preference as they were.
                int selectedPosition = intent.getIntExtra("selectedPosition", 0);
                mIndex = selectedPosition;
                if (selectedPosition == 0) {
                    //存字符
                    type_selector_text.setText(getResources().getString(R.string.single));
                    DeviceUtil.setPreferences(ClockDetailActivity.this, "WEEK_TYPE", getResources().getString(R.string.single));
                } else if (selectedPosition == 1) {
                    type_selector_text.setText(getResources().getString(R.string.every_day));
                    DeviceUtil.setPreferences(ClockDetailActivity.this, "WEEK_TYPE", getResources().getString(R.string.every_day));
                } else if (selectedPosition == 2) {
                    type_selector_text.setText(getResources().getString(R.string.working_day));
                    DeviceUtil.setPreferences(ClockDetailActivity.this, "WEEK_TYPE", getResources().getString(R.string.working_day));
                }
            } else if ("WEEK_SELECTED".equals(action)) {
                // Weekday choice: the seven day flags are read from preferences, where "1" marks a
                // checked day, and the day labels are appended in day1 to day7 order.
                mIndex = 3;
                String dayChecked1 = DeviceUtil.getPreferences(ClockDetailActivity.this, "day1_checkBox", null);
                String dayChecked2 = DeviceUtil.getPreferences(ClockDetailActivity.this, "day2_checkBox", null);
                String dayChecked3 = DeviceUtil.getPreferences(ClockDetailActivity.this, "day3_checkBox", null);
                String dayChecked4 = DeviceUtil.getPreferences(ClockDetailActivity.this, "day4_checkBox", null);
                String dayChecked5 = DeviceUtil.getPreferences(ClockDetailActivity.this, "day5_checkBox", null);
                String dayChecked6 = DeviceUtil.getPreferences(ClockDetailActivity.this, "day6_checkBox", null);
                String dayChecked7 = DeviceUtil.getPreferences(ClockDetailActivity.this, "day7_checkBox", null);

                weekDateText = "";
                if ("1".equals(dayChecked1)) {
                    weekDateText += getResources().getString(R.string.day1);
                }
                if ("1".equals(dayChecked2)) {
                    weekDateText += getResources().getString(R.string.day2);
                }
                if ("1".equals(dayChecked3)) {
                    weekDateText += getResources().getString(R.string.day3);
                }
                if ("1".equals(dayChecked4)) {
                    weekDateText += getResources().getString(R.string.day4);
                }
                if ("1".equals(dayChecked5)) {
                    weekDateText += getResources().getString(R.string.day5);
                }
                if ("1".equals(dayChecked6)) {
                    weekDateText += getResources().getString(R.string.day6);
                }
                if ("1".equals(dayChecked7)) {
                    weekDateText += getResources().getString(R.string.day7);
                }
                if(weekDateText!=null&&weekDateText.length()>0){
                    // Drops the last character of the joined labels, then stores the result under
                    // both WEEK_DATE and WEEK_TYPE.
                    String weekDate = weekDateText.substring(0,weekDateText.length()-1);
                    weekDate1 = weekDate;
                    DeviceUtil.setPreferences(ClockDetailActivity.this, "WEEK_DATE", weekDate1);
                    if (!StringUtil.isZh(ClockDetailActivity.this)) {
                        //语言不是中文截取
                        String[] strTemp = weekDate.split(",");
                        // Uses the same three-item truncation as onCreate, while weekDate1 keeps
                        // the full list for save.
                        if(strTemp.length > 3) {
                            String sub = strTemp[0] + "," + strTemp[1] + "," + strTemp[2];
                            String shortWeekDate = sub.substring(0, sub.length()) + "...";
                            type_selector_text.setText(shortWeekDate);
                        } else {
                            type_selector_text.setText(weekDate);
                        }
                    }else{
                        type_selector_text.setText(weekDate);
                    }
                    LogUtil.d("vvvvv123","type_selector_text=" + weekDate  );
                    DeviceUtil.setPreferences(ClockDetailActivity.this, "WEEK_TYPE", weekDate);
                }else{
                    // With no day checked, the label becomes the custom string, which makes save
                    // refuse the alarm.
                    type_selector_text.setText(getResources().getString(R.string.custom));
                    DeviceUtil.setPreferences(ClockDetailActivity.this, "WEEK_TYPE", getResources().getString(R.string.custom));
                }

            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(dateTypeBroadcastReceiver);
    }
}
