/*
 * Form to create, edit or just view a schedule. An intent extra "data" holding a ScheduleModel
 * means edit mode, and "isHistory" with that extra makes the form read-only. The date and time
 * pickers both write into the shared calendar and refresh scheduleTimeMillis. saveSchedule checks
 * the inputs, makes sure the reminder moment is not in the past, and fills the model. It then
 * saves through the presenter, registers the alarm and returns the model as the activity result.
 */
package com.teltedor.measure.view.schedule;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.model.ScheduleModel;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.KeyboardUtils;
import com.teltedor.measure.widget.FormatPicker;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 新建/编辑量房行程
 */

public class NewScheduleActivity extends BaseActivity implements View.OnClickListener
{
    private EditText nameEdit;
    private EditText addressEdit;
    private EditText remarkEdit;
    private TextView timeTextView;
    private TextView dateTextView;
    private TextView remindTextView;

    private Calendar calendar;
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;
    private FormatPicker remindPicker;
    /**
     * Milliseconds of the chosen date and time. For a new schedule it stays 0 until a picker
     * fires. Picking only a date keeps the current clock time, because calendar starts at now.
     */
    private long scheduleTimeMillis;
    /**
     * Null for a new schedule. saveSchedule creates it on first save, so a later save in the same
     * screen would treat it as an edit.
     */
    private ScheduleModel schedule;

    private SchedulePresenter presenter;
    private boolean isHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_schedule);
        Intent intent = getIntent();
        Serializable s = intent.getSerializableExtra("data");
        // Only takes effect when a schedule is passed as well, since the history branch sits
        // inside the non-null case.
        isHistory = intent.getBooleanExtra("isHistory", false);
        if (s!=null){
            // Throws ClassCastException if the extra is some other Serializable.
            schedule = (ScheduleModel) s;
        }
        // schedule and isHistory must be set before this call, because initViews picks the title
        // and fills the fields from them.
        initViews();
        presenter = new SchedulePresenter(this, new SchedulePresenter.SchedulePresenterCallback()
        {
            @Override
            public void showMessage(String msg)
            {
                showToast(msg);
            }
        });
    }

    private void initViews()
    {
        TextView rightTextView = (TextView) findViewById(R.id.tv_right);
        rightTextView.setOnClickListener(this);
        rightTextView.setVisibility(View.VISIBLE);

        findViewById(R.id.iv_back).setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.et_name);
        addressEdit = (EditText) findViewById(R.id.et_address);
        timeTextView = (TextView) findViewById(R.id.tv_time);
        timeTextView.setOnClickListener(this);
        dateTextView = (TextView) findViewById(R.id.tv_date);
        dateTextView.setOnClickListener(this);
        remindTextView = (TextView) findViewById(R.id.tv_remind);
        remindTextView.setOnClickListener(this);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        calendar = Calendar.getInstance();

        if (schedule == null)
        {
            ((TextView) findViewById(R.id.tv_title)).setText("新建行程");
            rightTextView.setText("添加");
        } else
        {
            if (isHistory){
                ((TextView)findViewById(R.id.tv_title)).setText("查看行程");
                // The right button shows no text in history mode, and onClick ignores every view
                // except back.
                rightTextView.setText("");
                nameEdit.setEnabled(false);
                addressEdit.setEnabled(false);
                remarkEdit.setEnabled(false);

            }else {
                ((TextView) findViewById(R.id.tv_title)).setText("编辑行程");
                rightTextView.setText("修改");
            }
            nameEdit.setText(schedule.client_name);
            addressEdit.setText(schedule.client_address);
            // schedule_time holds seconds as a string, so it is multiplied by 1000 here.
            Date date = new Date(Long.parseLong(schedule.schedule_time) * 1000);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String dateStr = format.format(date);
            // Splits the "yyyy-MM-dd HH:mm" string at the space into its date and time parts.
            dateTextView.setText(dateStr.substring(0, dateStr.indexOf(" ")));
            timeTextView.setText(dateStr.substring(dateStr.indexOf(" ") + 1));
            remarkEdit.setText(schedule.remark);
            remindTextView.setText(ScheduleModel.RemindType.getTypeStr(schedule.remind_type));
            // Seeds the calendar with the stored time, so changing only the date or only the time
            // keeps the other part.
            scheduleTimeMillis = Long.parseLong(schedule.schedule_time) * 1000;
            calendar.setTimeInMillis(scheduleTimeMillis);
        }
    }

    @Override
    public void onClick(View view)
    {
        if (isHistory&&view.getId()!=R.id.iv_back)return;
        switch (view.getId())
        {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_date:
                KeyboardUtils.hideKeyboard(this);
                showDatePicker();
                break;
            case R.id.tv_time:
                KeyboardUtils.hideKeyboard(this);
                showTimePicker();
                break;
            case R.id.tv_remind:
                KeyboardUtils.hideKeyboard(this);
                showRemindPicker();
                break;
            case R.id.tv_right:
                saveSchedule();
                break;
            default:
                break;
        }
    }

    private void showRemindPicker()
    {
        // The picker is built once and reused, and it writes the chosen label into remindTextView.
        if (remindPicker == null)
        {
            remindPicker = new FormatPicker(this, (ViewGroup) findViewById(R.id.ll_content));
            String[] segments = getResources().getStringArray(R.array.schedule_remind_segment);
            List<String> temp = Arrays.asList(segments);
            remindPicker.setData(temp, remindTextView, "提醒类型");
        }
        remindPicker.show();
    }

    private void showDatePicker()
    {
        if (datePickerDialog == null)
        {
            // Built once, and it opens on today's date even when an existing schedule is being
            // edited.
            datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
                {
                    // The month is zero-based, hence the +1; month 0 with day 5 in 2024 shows
                    // "2024-1-5" with no padding. calendar.set keeps the hour and minute already
                    // in calendar.
                    dateTextView.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    calendar.set(year, month, dayOfMonth);
                    scheduleTimeMillis = calendar.getTime().getTime();
                    datePickerDialog.dismiss();
                }
            }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }
        datePickerDialog.show();
    }

    private void showTimePicker()
    {
        if (timePickerDialog == null)
        {
            timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
            {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute)
                {
                    // Pads only the minute, so 9 and 5 show as "9:05".
                    String minuteStr = minute < 10 ? "0" + minute : minute + "";
                    timeTextView.setText(hour + ":" + minuteStr);

                    // Seconds and milliseconds keep whatever calendar already held; they are
                    // dropped later when the value is divided by 1000.
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    scheduleTimeMillis = calendar.getTime().getTime();
                    timePickerDialog.dismiss();
                }
            }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
        }
        timePickerDialog.show();
    }

    private void saveSchedule()
    {
        String name = nameEdit.getText().toString();
        String address = addressEdit.getText().toString();
        String remindType = remindTextView.getText().toString();
        // Name, address, time text and reminder label must all be non-empty. The date is checked
        // against its placeholder next.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(timeTextView.getText().toString()) && !TextUtils.isEmpty(remindType))
        {
            // These literal strings count as "not yet chosen"; any other text is accepted.
            if (dateTextView.getText().toString().equals("日期") || timeTextView.getText().toString().equals("时间"))
            {
                showToast("请选择日期时间");
            } else
            {
                // Seconds throughout. For example, schedule 10000 with a 3600 reminder gives alarm
                // 6400, which must not be earlier than now.
                long scheduleTime = scheduleTimeMillis / 1000;
                long remindTime = ScheduleModel.RemindType.getTypeTimeMills(remindType);
                long alarmTime = scheduleTime - remindTime;
                if (alarmTime < System.currentTimeMillis() / 1000)
                {
                    showToast("请确保行程日期和提醒时间有效");
                    return;
                }
                boolean isNewSchedule = false;
                // Only a new schedule gets an id, del_flag 0, the user id and a creation time; an
                // edited schedule keeps its own.
                if (schedule == null)
                {
                    isNewSchedule = true;
                    schedule = new ScheduleModel();
                    schedule.no = IdGenerator.randomUuid();
                    schedule.del_flag = 0;
                    UserManager manager = new UserManager(FWApplication.getInstance());
                    schedule.user_id = manager.getUserId();
                    schedule.create_time = String.valueOf(System.currentTimeMillis() / 1000);
                }
                // Every save resets yun_flag to 0 and rewrites the editable fields and
                // modify_time.
                schedule.yun_flag = 0;
                schedule.client_name = name;
                schedule.client_address = address;
                schedule.schedule_time = String.valueOf(scheduleTimeMillis / 1000);
                schedule.remind_type = ScheduleModel.RemindType.getTypeValue(remindType);
                schedule.remark = remarkEdit.getText().toString();
                schedule.modify_time = String.valueOf(System.currentTimeMillis() / 1000);
                // Saves first, then registers the alarm for the same object, then returns it to
                // the caller with RESULT_OK.
                presenter.save(schedule, isNewSchedule);
                syncSchedule();
                Intent data = new Intent();
                data.putExtra("data", schedule);
                setResult(RESULT_OK, data);

                if (isNewSchedule) {
                    EventTracker.getInstance(FWApplication.getInstance()).trackEvent("lfxc_new");
                }

                postEvent(14);
                finish();
            }
        } else
        {
            showToast("请确保信息填写完整");
        }
    }

    private void syncSchedule()
    {
        ScheduleAlarmHelper.getInstance(this).scheduleAlarm(schedule);
    }

    @Override
    public boolean isSwipeBackEnabled()
    {
        // Swipe-back is turned off for this screen.
        return false;
    }
}
