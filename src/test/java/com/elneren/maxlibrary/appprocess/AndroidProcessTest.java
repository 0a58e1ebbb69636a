/*
 * Runs against the test process itself: it builds an AndroidProcess from its own pid and checks
 * that the parsed cmdline, stat and status agree. It also checks that Cgroup holds one control
 * group per content line and survives a Parcel round trip, and that AndroidProcessScanner leaves
 * this pid out of the app processes.
 */
package com.elneren.maxlibrary.appprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidProcessTest {

    @Test
    public void readsThisProcessFromProcAndKeepsItOutOfTheAppProcesses() throws Exception {
        int pid = (int) ProcessHandle.current().pid();
        AndroidProcess process = new AndroidProcess(pid);
        assertTrue(process.cmdline.contains(process.getStat().getName()));
        assertEquals(String.valueOf(pid), process.getStatus().getValue("Pid"));

        Cgroup cgroup = process.getCgroup();
        assertEquals(cgroup.content.split("\n").length, cgroup.controlGroups.size());
        Parcel parcel = Parcel.obtain();
        cgroup.writeToParcel(parcel, 0);
        // Rewinds to the start, or the read would begin after the written data.
        parcel.setDataPosition(0);
        Cgroup copy = Cgroup.CREATOR.createFromParcel(parcel);
        assertEquals(cgroup.controlGroups.get(0).group, copy.controlGroups.get(0).group);

        for (AndroidAppProcess app : AndroidProcessScanner.getRunningAppProcesses()) {
            assertTrue(app.pid != pid);
        }
    }
}
