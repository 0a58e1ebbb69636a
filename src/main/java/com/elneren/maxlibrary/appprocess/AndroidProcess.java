package com.elneren.maxlibrary.appprocess;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;

/**
 * pid and command line are read once at construction, while getCgroup, getStat and getStatus read
 * /proc again on every call.
 */
public class AndroidProcess implements Parcelable {

    /**
     * The id of this process.
     */
    public final int pid;

    /**
     * The command line executed by this process.
     */
    public final String cmdline;

    /**
     * cmdline arguments are NUL-separated, and trim also strips trailing NULs. An unreadable or
     * empty cmdline falls back to the stat name, and only that fallback's IOException propagates.
     */
    static String readCmdline(int pid) throws IOException {
        String cmdline = null;
        try {
            cmdline = ProcFile.readFile(String.format("/proc/%d/cmdline", pid)).trim();
        } catch (IOException e) {
        }
        if (TextUtils.isEmpty(cmdline)) {
            cmdline = Stat.read(pid).getName();
        }
        return cmdline;
    }

    /**
     * Constructs an instance from the given pid.
     *
     * @param pid an integer, the process id
     * @throws IOException if the process corresponding to the given pid does not
     * exist.
     */
    public AndroidProcess(int pid) throws IOException {
        this.pid = pid;
        this.cmdline = readCmdline(pid);
    }

    /**
     * Reads the control groups this process belongs to.
     *
     * @return a {@link Cgroup} object
     * @throws IOException
     */
    public Cgroup getCgroup() throws IOException {
        return Cgroup.read(pid);
    }

    /**
     * Reads the stat file for this process.
     *
     * @return a {@link Stat} object
     * @throws IOException
     */
    public Stat getStat() throws IOException {
        return Stat.read(pid);
    }

    /**
     * Reads the status file for this process.
     *
     * @return a {@link Status} object
     * @throws IOException
     */
    public Status getStatus() throws IOException {
        return Status.read(pid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order, cmdline then pid, must match the order the Parcel constructor reads in.
        out.writeString(cmdline);
        out.writeInt(pid);
    }

    public static final Parcelable.Creator<AndroidProcess> CREATOR = new Parcelable.Creator<AndroidProcess>() {

        @Override
        public AndroidProcess createFromParcel(Parcel source) {
            return new AndroidProcess(source);
        }

        @Override
        public AndroidProcess[] newArray(int size) {
            return new AndroidProcess[size];
        }

    };

    protected AndroidProcess(Parcel source) {
        this.cmdline = source.readString();
        this.pid = source.readInt();
    }

}
