package com.google.android.gms.fc.core.util.io.output;

/** A Writer into a StringBuilder (commons-io's). */
public class StringBuilderWriter extends org.apache.commons.io.output.StringBuilderWriter {
    public StringBuilderWriter() {
    }

    public StringBuilderWriter(int capacity) {
        super(capacity);
    }
}
