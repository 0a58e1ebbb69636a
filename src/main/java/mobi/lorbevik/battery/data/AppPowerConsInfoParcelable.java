/*
 * Copies an AppConsumeInfo's five values into final fields so they can travel in an Intent as a
 * Parcelable. The public constructor snapshots the source object. writeToParcel writes the fields,
 * and the private Parcel constructor, reached through CREATOR, reads them back.
 */
package mobi.lorbevik.battery.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An AppConsumeInfo carried to the detail screen as the "appinfo" extra.
 */
public class AppPowerConsInfoParcelable implements Parcelable {
    public final String packageName;
    public final String appName;
    public final int cpuTime;
    public final int runTime;
    public final int percent;

    public AppPowerConsInfoParcelable(AppConsumeInfo info) {
        // The percent is copied as it stands, so it must be set on the source before this snapshot
        // is taken; otherwise the copy carries 0.
        packageName = info.getPackageName();
        appName = info.getAppName();
        cpuTime = info.getCpuTime();
        runTime = info.getRunTime();
        percent = info.getPercent();
    }

    /**
     * Reads in exactly the order writeToParcel writes, two strings then three ints; changing one
     * order without the other shifts every later field.
     */
    private AppPowerConsInfoParcelable(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        cpuTime = in.readInt();
        runTime = in.readInt();
        percent = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeInt(cpuTime);
        dest.writeInt(runTime);
        dest.writeInt(percent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppPowerConsInfoParcelable> CREATOR = new Creator<AppPowerConsInfoParcelable>() {
        @Override
        public AppPowerConsInfoParcelable createFromParcel(Parcel in) {
            return new AppPowerConsInfoParcelable(in);
        }

        @Override
        public AppPowerConsInfoParcelable[] newArray(int size) {
            return new AppPowerConsInfoParcelable[size];
        }
    };
}
