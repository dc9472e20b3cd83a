/*
 * Shows the small choice dialogs of a booking form and writes the chosen value as text into a
 * TextView the caller passes in. The date picker is the only instance method. The constructor
 * stores the activity and a starting text, parseInitDate turns that text into a Calendar that
 * seeds the DatePicker, and the positive button writes the picked date back as yyyy-MM-dd. The
 * half-day, service-type and ride/drive pickers are static and need only an activity; the last two
 * share showItems. Cancelling any dialog leaves the TextView unchanged.
 */
package com.lannenex.dianchebao.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lannenex.dianchebao.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 预约表单用的选择对话框：日期、上午/下午、保养类型、试乘/试驾，选择结果写入传入的TextView
 */
public class DateTimePickDialogUtil {

    /**
     * Used only to read the starting text; the output is built separately with String.format in
     * the same shape.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /** 保养类型 */
    private static final String[] BOOK_TYPES = {"首次保养", "常规保养", "维修"};

    /** 预约试驾类型 */
    private static final String[] BOOK_DRIVES = {"试乘", "试驾"};

    private Activity mActivity;

    /**
     * May be null or any text; only a value that strictly parses as yyyy-MM-dd moves the starting
     * date away from today.
     */
    private String mInitText;

    /**
     * @param initText 初始日期(yyyy-MM-dd)，不是日期时从今天开始
     */
    public DateTimePickDialogUtil(Activity activity, String initText) {
        mActivity = activity;
        mInitText = initText;
    }

    /**
     * 弹出日期选择框，确定后把yyyy-MM-dd格式的日期写入textView
     */
    public void dateTimePicKDialog(final TextView textView) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.common_datetime, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
        Calendar calendar = parseInitDate();
        // DatePicker months are zero-based like Calendar.MONTH, so the value passes through
        // unchanged. No change listener is set because the picker is read only when the user
        // confirms.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);

        new AlertDialog.Builder(mActivity)
                .setTitle("选择日期")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // Reads the picker when the button is pressed. The %02d padding turns month
                    // index 2 and day 5 into "-03-05", and Locale.US keeps the digits ASCII.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 月份从0开始
                        textView.setText(String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
                                datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 解析初始日期，解析失败用今天
     */
    private Calendar parseInitDate() {
        // Starts from the current time, so a null or unparsable text leaves today's date in place.
        Calendar calendar = Calendar.getInstance();
        if (mInitText != null) {
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
            // With strict parsing, out-of-range fields such as month 13 or day 32 fail instead of
            // rolling over into the next month or year.
            format.setLenient(false);
            try {
                // Surrounding spaces are trimmed. parse(String) reads from the start and does not
                // require the whole text, so anything after a valid date is ignored.
                calendar.setTime(format.parse(mInitText.trim()));
            } catch (ParseException e) {
                // A failure is only logged; the calendar keeps today's date and the dialog still
                // opens.
                LogUtil.debug("DateTimePickDialogUtil, not a date: " + mInitText);
            }
        }
        return calendar;
    }

    /**
     * 弹出上午/下午选择框，点击后写入textView并关闭
     */
    public static void timePicKDialog(Activity activity, final TextView textView) {
        View view = activity.getLayoutInflater().inflate(R.layout.common_time, null);
        // The dialog is built with create() rather than show() so that the click listener below
        // can refer to it and dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("选择时间段")
                .setView(view)
                .create();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any clicked view other than the am view writes the afternoon text. Only the am
                // and pm views get this listener.
                textView.setText(v.getId() == R.id.am ? "上午" : "下午");
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.am).setOnClickListener(listener);
        view.findViewById(R.id.pm).setOnClickListener(listener);
        dialog.show();
    }

    /**
     * 弹出保养类型选择框
     */
    public static void booktypePicKDialog(Activity activity, TextView textView) {
        showItems(activity, "选择保养类型", BOOK_TYPES, textView);
    }

    /**
     * 弹出试乘/试驾选择框
     */
    public static void bookDrivePicKDialog(Activity activity, TextView textView) {
        showItems(activity, "选择预约类型", BOOK_DRIVES, textView);
    }

    private static void showItems(Activity activity, String title, final String[] items,
                                  final TextView textView) {
        // With setItems, a tap closes the dialog by itself, and which is the tapped entry's index
        // in items, e.g. 1 writes the second label.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textView.setText(items[which]);
                    }
                })
                .show();
    }
}
