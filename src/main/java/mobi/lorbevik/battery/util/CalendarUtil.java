/*
 * Builds a 42-cell (6 rows × 7 columns) month grid of CalendarDay objects for a given year and
 * month. Trailing days of the previous month fill the first row, leading days of the next month
 * fill the end, and today's cell is flagged. Today's date is captured once, at construction, by
 * initToday. getDays also records the year and month it built, which getYearMonth reports.
 * Weekdays come from counting days since the start of 1900, and leap years follow the Gregorian
 * rule throughout.
 */
package mobi.lorbevik.battery.util;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import mobi.lorbevik.battery.data.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarUtil {
    /**
     * Index 0 is Sunday through 6 Saturday, matching the value getFirstWeekday returns.
     */
    private static final String[] WEEKDAY_NAMES = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
    /**
     * Scratch reference to the cell most recently built by getDays.
     */
    private CalendarDay selectedDay;

    private int displayYear;

    private int displayMonth;


    /**
     * getDays clears and refills this same list and returns it, so a list returned earlier changes
     * on the next call.
     */
    private List<CalendarDay> days = new ArrayList<CalendarDay>();

    private Context context;

    /** "今天"的年份 */
    private int todayYear;
    /** "今天"的月分 */
    private int todayMonth;
    /** "今天"的天 */
    private int todayDay;

    int clickedYear = 0;
    int clickedMonth = 0;
    boolean isClicked = false;

    /**
     * Indexed by month - 1; getDaysInMonth picks the leap table when the year needs it.
     */
    int[] DAYS_PER_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    int[] DAYS_PER_MONTH_LEAP = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};


    public CalendarUtil(Context context) {
        super();
        this.context = context;
        initToday();
    }


    public int getTodayDay() {
        return todayDay;
    }

    /**
     * 获取当前显示的年份与月份
     */
    public Point getYearMonth() {
        return new Point(displayYear, displayMonth);
    }

    // 生成某年某月的 6 行 × 7 列日期网格
    public List<CalendarDay> getDays(int year, int month) {
        days.clear();

        int preMonthRelativeDays;
        // January takes December of year-1.
        if (month == 1) {
            preMonthRelativeDays = getDaysInMonth(year - 1, 12);
        } else {
            preMonthRelativeDays = getDaysInMonth(year, (month - 1));
        }
        displayYear = year;
        displayMonth = month;
        int daysInThisMonth = getDaysInMonth(year, month);
        int firstDayWeekday = getFirstWeekday(year, month);
        int startDay = 0;

        //当月第一天是第一行第一天 0 代表月初第一天是周日，如果为6，说明是周6
        if (firstDayWeekday == 0) {
            // A month starting on Sunday produces a full week of previous-month days (31-day
            // previous month: days 25 to 31). That row is removed below and replaced by a blank
            // row at the end.
            startDay = (preMonthRelativeDays - 7) + 1;
        } else {
            // Produces firstDayWeekday leading cells; e.g. a month starting on Friday (5) after a
            // 29-day month starts at 29 - 5 + 1 = 25, giving days 25 to 29.
            startDay = (preMonthRelativeDays - firstDayWeekday) + 1;
        }
        // Trailing cells fill the grid to 42. Friday example with 31 days: 42 - 31 - 5 = 6. Sunday
        // start, 30 days, 7 leading cells: 42 - 30 - 7 = 5, and after the leading row is dropped,
        // 30 + 5 + 7 blanks = 42.
        int lastDay = 42 - daysInThisMonth - (preMonthRelativeDays - startDay + 1);

        boolean startType = false;
        int weekdayIndex = 0;
        // 上个月这一周的日期
        for (int i = startDay; i <= preMonthRelativeDays; i++) {
            selectedDay = new CalendarDay();
            selectedDay.setDay(i);
            selectedDay.setCurrentMonth(false);
            selectedDay.setYear(month == 1 ? year - 1 : year);
            selectedDay.setMonth(month == 1 ? 12 : month - 1);
            // Leading cells always start the first column, so their weekday index counts up from 0
            // (Sunday).
            selectedDay.setWeekday(WEEKDAY_NAMES[weekdayIndex]);
            days.add(selectedDay);
            ++weekdayIndex;
        }


        // 上个月占满一整行时去掉，并在末尾补一行空白
        if (days.size() == 7) {
            startType = true;
            days.clear();
        }
        int weekday = 0;
        // 这个月的所有日期
        for (int i = 1; i <= daysInThisMonth; i++) {
            selectedDay = new CalendarDay();
            selectedDay.setDay(i);
            selectedDay.setCurrentMonth(true);
            selectedDay.setYear(year);
            selectedDay.setMonth(month);
            // Wraps after Saturday back to Sunday.
            if (firstDayWeekday >= 7) {
                firstDayWeekday = 0;
            }
            selectedDay.setWeekday(WEEKDAY_NAMES[firstDayWeekday]);
            if (year == todayYear && month == todayMonth && i == todayDay) {
                selectedDay.setToday(true);
            }
            days.add(selectedDay);
            // Keeps the last day's weekday so the increment below gives the weekday of the first
            // next-month cell.
            weekday = firstDayWeekday;
            ++firstDayWeekday;
        }


        //最后一周的下一个月的日期
        ++weekday;
        for (int i = 1; i <= lastDay; i++) {
            selectedDay = new CalendarDay();
            selectedDay.setDay(i);
            selectedDay.setCurrentMonth(false);
            selectedDay.setYear(month == 12 ? year + 1 : year);
            selectedDay.setMonth(month == 12 ? 1 : month + 1);
            if (weekday >= 7) {
                weekday = 0;
            }
            selectedDay.setWeekday(WEEKDAY_NAMES[weekday]);
            days.add(selectedDay);
            ++weekday;
        }

        if (startType) {
            for (int i = 1; i <= 7; i++) {
                // Blank padding cells carry only CalendarDay's default field values.
                days.add(new CalendarDay());
            }
        }

        return days;
    }

    //获取某年某月的 日期
    public int getDaysInMonth(int year, int monthOfYear) {
        // Returns 0 for any month outside 1 to 12. Leap means divisible by 4 but not by 100, or
        // divisible by 400: 1900 gives February 28 days, 2000 gives 29.
        int days = 0;
        if (((year % 4 == 0) && !(year % 100 == 0)) || (year % 400 == 0)) {
            if (monthOfYear > 0 && monthOfYear <= 12) {
                days = DAYS_PER_MONTH_LEAP[monthOfYear - 1];
            }
        } else {
            if (monthOfYear > 0 && monthOfYear <= 12) {
                days = DAYS_PER_MONTH[monthOfYear - 1];
            }
        }
        return days;
    }


    public void initToday() {
        Date date = new Date();
        // Locale.US keeps the digits ASCII so parseInt accepts them; the date follows the default
        // time zone. Single-letter M and d give unpadded month and day numbers.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d", Locale.US);
        String dateString = dateFormat.format(date);
        todayYear = Integer.parseInt(dateString.split("-")[0]);
        todayMonth = Integer.parseInt(dateString.split("-")[1]);
        todayDay = Integer.parseInt(dateString.split("-")[2]);
        displayYear = todayYear;
        displayMonth = todayMonth;
    }



    /*
     * 计算 某年某月 第一天是星期几
     * @param year
     * @param month
     * @return
     */
    public int getFirstWeekday(int year, int month) {
        // Counts whole years from 1900, then whole months of the target year, then adds 1 for the
        // month's first day. Because January 1, 1900 was a Monday, a count of 1 gives 1 % 7 = 1 =
        // Monday, consistent with 0 = Sunday.
        int days = 0;
        int monthDay[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int monthLeapDay[] = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        for (int i = 1900; i < year; i++) {
            if (((i % 4 == 0) && !(i % 100 == 0)) || (i % 400 == 0)) {
                days += 366;
            } else {
                days += 365;
            }
        }
        if (((year % 4 == 0) && !(year % 100 == 0)) || (year % 400 == 0)) {
            for (int i = 0; i < month - 1; i++) {
                days += monthLeapDay[i];
            }
        } else {
            for (int i = 0; i < month - 1; i++) {
                days += monthDay[i];
            }
        }
        days += 1;
        int weekday = days % 7;
        Log.d(getClass().getName(), "从1990到现在有" + days + "天");
        Log.d(getClass().getName(), year + "年" + month + "月1日是星期" + weekday);
        return weekday;
    }

    public String getCurrentTimeText() {
        // Two-digit year, 24-hour clock, default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

}
