/*
 * Write-only cell filled through setters, with no getters. A blank cell keeps the Java field
 * defaults: day, month and year at 0, both flags false and weekday null.
 */
package mobi.lorbevik.battery.data;

/**
 * One cell of the month grid that CalendarUtil builds. A blank cell keeps the defaults.
 */
public class CalendarDay {
    private int day;
    private int month;
    private int year;
    private boolean currentMonth;
    private boolean today;
    private String weekday;

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }
}
