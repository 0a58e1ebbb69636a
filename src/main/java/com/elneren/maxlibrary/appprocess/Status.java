package com.elneren.maxlibrary.appprocess;

import android.os.Parcel;

import java.io.IOException;

/**
 * Models a /proc/*&#47;status file.
 */
public final class Status extends ProcFile {

    public static Status read(int pid) throws IOException {
        return new Status(String.format("/proc/%d/status", pid));
    }

    private Status(String path) throws IOException {
        super(path);
    }

    /**
     * Get the raw value for the field with the given name as a string.
     *
     * @param name the name of the field to get
     * @return string or null if the field is not found
     */
    public String getValue(String name) {
        // Takes the first line that starts with exactly name + ":" and returns the trimmed text
        // after it.
        for (String line : content.split("\n")) {
            if (line.startsWith(name + ":")) {
                return line.split(name + ":")[1].trim();
            }
        }
        return null;
    }

    /**
     * Returns the value of the Uid field.
     *
     * @return the parsed value of this field as an integer. -1 is returned on
     * error.
     */
    public int getUid() {
        int result = -1;
        try {
            // The Uid line holds several ids separated by whitespace, and only the first is used.
            // For example, "Uid:\t10123\t10123\t10123\t10123" gives 10123. A missing field or any
            // parse failure gives -1.
            result = Integer.parseInt(this.getValue("Uid").split("\\s+")[0]);
        } catch (Exception ignore) {
        }
        return result;
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {

        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    private Status(Parcel in) {
        super(in);
    }
}
