/*
 * Represents a /proc file as a File whose text is read once, in the constructor, into content;
 * subclasses parse that string instead of rereading the file. length reports the size of that
 * cached text. Parceling writes the path and then the content, and the Parcel constructor reads
 * them back in the same order.
 */
package com.elneren.maxlibrary.appprocess;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Base class for files in the linux /proc filesystem.
 * These files are not actually on disk, they are in memory.
 */
public class ProcFile extends File implements Parcelable {

    public final String content;

    /**
     * Joins lines with "\n" and no trailing newline, so "a\nb\n" becomes "a\nb". Read errors
     * propagate to the caller, and the reader is closed in finally whether or not reading
     * succeeds.
     */
    protected static String readFile(String path) throws IOException {
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            String sep = "";
            while (line != null) {
                sb.append(sep).append(line);
                sep = "\n";
                line = reader.readLine();
            }
            return sb.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    protected ProcFile(String path) throws IOException {
        super(path);
        content = readFile(path);
    }

    /**
     * /proc entries report a size of 0 on disk, so length is taken from the cached text instead.
     */
    @Override
    public long length() {
        return content.length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getAbsolutePath());
        out.writeString(content);
    }

    public static final Creator<ProcFile> CREATOR = new Creator<ProcFile>() {

        @Override
        public ProcFile createFromParcel(Parcel source) {
            return new ProcFile(source);
        }

        @Override
        public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }

    };

    /**
     * The read order must match writeToParcel: path first, then content.
     */
    protected ProcFile(Parcel source) {
        super(source.readString());
        this.content = source.readString();
    }

}
