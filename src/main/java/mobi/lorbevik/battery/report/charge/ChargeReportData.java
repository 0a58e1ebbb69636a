/*
 * Holds one charge session, built by the caller before ChargeReporter.report and rebuilt by
 * ChargeReporter.loadRecords on read. The field order matches both the constructor's parameters
 * and the table's columns, so loadRecords can map column indexes straight onto the parameters.
 */
package mobi.lorbevik.battery.report.charge;

/**
 * One finished charge session as BatteryChargeManager reports it on unplug. type is 1 for a full
 * charge from 20% or below that finished its trickle, 2 for a gain of 20 points or more, 3 for a
 * session of 9 hours or more.
 */
public class ChargeReportData {
    public final int year;
    public final int month;
    public final int day;
    public final int type;
    public final String startTime;
    public final String endTime;
    public final int plugged;
    public final int startLevel;
    public final String endTimeLabel;
    public final int endLevel;

    /**
     * Every value is kept as given; nothing is checked or derived.
     */
    public ChargeReportData(int year, int month, int day, int type, String startTime, String endTime,
                            int plugged, int startLevel, String endTimeLabel, int endLevel) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.plugged = plugged;
        this.startLevel = startLevel;
        this.endTimeLabel = endTimeLabel;
        this.endLevel = endLevel;
    }
}
