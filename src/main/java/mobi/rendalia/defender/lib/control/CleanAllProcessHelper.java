/*
 * Kills background processes when the screen turns off and reports results when it turns on,
 * acting as both a battery listener and a screen listener. On screen off it starts an AsyncTask
 * that asks ActivityManager to kill each running process not caught by a name-based exclusion
 * list, and records how many processes it saw. On screen on it compares that count with the
 * current process count and passes the difference and its ratio to the optional listeners. The
 * battery enable flag gates only the screen-on report, not the cleaning.
 */
package mobi.rendalia.defender.lib.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import mobi.rendalia.defender.lib.utils.DefenderLog;

public class CleanAllProcessHelper implements BatteryInfoObserver.BatteryChangedListener,ScreenObserver.ScreenStateListener{
    private Context mContext;
    private ICleanAllProcessListener processNumListener;
    private IGetCleanRatioListener ratioListener;
    /**
     * Both managers stay null if the lookup throws in the constructor.
     */
    ActivityManager activityManager = null;
    PackageManager packageManager = null;
    private int killNum = 0;
    /**
     * Starts true, so reports are sent until a battery event says otherwise.
     */
    private boolean mEnable = true;
    public CleanAllProcessHelper(Context context){
        mContext = context;
        try {
            activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            packageManager = mContext.getApplicationContext().getPackageManager();
        }catch (Exception e){

        }

    }

    @Override
    public void batteryChanged(int scale, int level) {

    }

    @Override
    public void batteryEnable(boolean enable) {
        mEnable = enable;

    }

    public interface  ICleanAllProcessListener{
        void updateKillNum(int killNum);
    }
    public interface  IGetCleanRatioListener{
        void sendClearRatio(double clearRatio);
    }
    public void setCleanAllProcessListener(ICleanAllProcessListener listener){
        this.processNumListener = listener;
    }
    public void setGetClearRatioListener(IGetCleanRatioListener listener){
        this.ratioListener = listener;
    }
    public void cleanAllProcess(){
        TaskClean clean = new TaskClean();
        clean.execute();
    }
    /**
     * killNum is reset before the background run and set after it, both on the main thread. A
     * screen-on arriving before onPostExecute sees 0 and reports nothing.
     */
    private class TaskClean extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            killNum = 0;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            List<ActivityManager.RunningAppProcessInfo> list = activityManager
                    .getRunningAppProcesses();
            // A null list is treated as zero processes, so killNum becomes 0 and the next
            // screen-on reports nothing.
            if(list == null){
                list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
            }
            DefenderLog.d("size:"+list.size());
            for (final ActivityManager.RunningAppProcessInfo info : list) {
                killBackgroundProcesses(info.processName);
            }
            // Returns the number of processes seen, including excluded ones, not the number
            // actually killed.
            return  list.size();
        }

        @Override
        protected void onPostExecute(Integer integer) {

            killNum = integer;
        }
    }
    public void killBackgroundProcesses(String processName) {

        try {
            // Subprocess names such as pkg:remote are cut at the first colon, since
            // killBackgroundProcesses takes a package name.
            if (processName.indexOf(":") != -1){

                processName =  processName.split(":")[0];
            }
            // System, telephony and vendor processes are left running
            if (processName.contains("system") || processName.contains("incallui")
                    || processName.contains("android") || processName.contains("redbend")
                    || processName.contains("sec") || processName.contains("qualcomm") || processName.contains("mobi.wifi.lite")) {
            } else {
                activityManager.killBackgroundProcesses(processName);
                DefenderLog.d("packageName:"+processName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScreenOn() {
        if (mEnable) {
            List<ActivityManager.RunningAppProcessInfo> list = activityManager
                    .getRunningAppProcesses();
            if (list == null) {
                DefenderLog.d("getRunningAppProcesses fail:");
                list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
            }
            DefenderLog.d("当前运行进程数:" + list.size());
            if (processNumListener != null && killNum != 0) {
                // With 40 processes before cleaning and 28 now, this reports 12 and a ratio of 12
                // / 40 = 0.3. abs keeps the value positive if the count grew.
                processNumListener.updateKillNum(Math.abs(killNum - list.size()));
            }
            if (ratioListener != null && killNum != 0) {
                ratioListener.sendClearRatio((double) Math.abs(killNum - list.size()) / killNum);
            }
            DefenderLog.d("sssss+" + Math.abs(killNum - list.size()));
        }
    }

    /**
     * Each screen-off runs a fresh TaskClean, regardless of mEnable.
     */
    @Override
    public void onScreenOff() {
        cleanAllProcess();
    }

    @Override
    public void onUserPresent() {

    }

}
