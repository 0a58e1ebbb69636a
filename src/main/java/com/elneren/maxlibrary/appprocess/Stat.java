package com.elneren.maxlibrary.appprocess;

import android.os.Parcel;

import java.io.IOException;

/**
 * Models a /proc/*&#47;stat file: "pid (name) state ...".
 */
public final class Stat extends ProcFile {

    public static Stat read(int pid) throws IOException {
        return new Stat(String.format("/proc/%d/stat", pid));
    }

    private Stat(String path) throws IOException {
        super(path);
    }

    /**
     * The process name between the first "(" and the last ")"; the name itself may hold either.
     */
    public String getName() {
        return content.substring(content.indexOf('(') + 1, content.lastIndexOf(')'));
    }

    public static final Creator<Stat> CREATOR = new Creator<Stat>() {

        @Override
        public Stat createFromParcel(Parcel source) {
            return new Stat(source);
        }

        @Override
        public Stat[] newArray(int size) {
            return new Stat[size];
        }
    };

    private Stat(Parcel in) {
        super(in);
    }
}
