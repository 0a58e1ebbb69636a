package com.elneren.maxlibrary.appprocess;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Models a /proc/*&#47;cgroup file.
 */
public final class Cgroup extends ProcFile {

    /**
     * The control groups for this process.
     */
    public final ArrayList<ControlGroup> controlGroups;

    /**
     * For example, pid 1234 reads "/proc/1234/cgroup".
     */
    public static Cgroup read(int pid) throws IOException {
        return new Cgroup(String.format("/proc/%d/cgroup", pid));
    }

    private Cgroup(String path) throws IOException {
        super(path);
        String[] lines = content.split("\n");
        controlGroups = new ArrayList();
        // Lines that ControlGroup cannot parse are skipped without notice, so the list can be
        // shorter than the file or empty.
        for (String l : lines) {
            try {
                controlGroups.add(new ControlGroup(l));
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Searches the current list of control groups for the first cgroup with the
     * given subsystem.
     *
     * @param subsystem the name of the subsystem to look for
     * @return a {@link ControlGroup} object or null
     * if no cgroup with the given subsystem is found.
     */
    public ControlGroup findControlGroup(String subsystem) {
        // Matches an exact comma-separated entry: "cpu" matches "cpu,cpuacct" but not "cpuacct".
        for (ControlGroup g : controlGroups) {
            String[] subsystems = g.subsystems.split(",");
            for (String sub : subsystems) {
                if (sub.equals(subsystem)) {
                    return g;
                }
            }
        }
        return null;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Written after the base fields, in the same order the Parcel constructor reads them.
        super.writeToParcel(out, flags);
        out.writeTypedList(this.controlGroups);
    }

    public static final Creator<Cgroup> CREATOR = new Creator<Cgroup>() {
        public Cgroup createFromParcel(Parcel source) {
            return new Cgroup(source);
        }

        public Cgroup[] newArray(int size) {
            return new Cgroup[size];
        }
    };

    private Cgroup(Parcel source) {
        super(source);
        this.controlGroups = source.createTypedArrayList(ControlGroup.CREATOR);
    }

    /**
     * One line of the cgroup file, "id:subsystems:path", e.g. "4:cpu,cpuacct:/apps". A line
     * without two ":" throws.
     */
    public static final class ControlGroup implements Parcelable {
        public final int id;
        public final String subsystems;
        public final String group;

        public ControlGroup(String line) {
            String[] fields = line.split(":", 3);
            id = Integer.parseInt(fields[0]);
            subsystems = fields[1];
            group = fields[2];
        }

        private ControlGroup(Parcel in) {
            id = in.readInt();
            subsystems = in.readString();
            group = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(id);
            out.writeString(subsystems);
            out.writeString(group);
        }

        public static final Creator<ControlGroup> CREATOR = new Creator<ControlGroup>() {
            public ControlGroup createFromParcel(Parcel source) {
                return new ControlGroup(source);
            }

            public ControlGroup[] newArray(int size) {
                return new ControlGroup[size];
            }
        };
    }

}
