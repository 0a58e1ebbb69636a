/*
 * Base for the app's fragments. It logs creation and destruction under a shared tag and reports
 * each destruction to the stats helper when one is available. It also has helpers that start
 * activities and write debug logs tagged with the concrete subclass name.
 */
package mobi.lorbevik.battery.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.util.DebugLog;

public class BaseFragment extends Fragment {

    private static String TAG = "BaseFragment";

    private String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logInfo(TAG, getClass().getSimpleName() + " onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logInfo(TAG, getClass().getSimpleName() + " onDestroy()");



        // The helper is looked up through the hosting activity and may be null, in which case the
        // destruction is only logged.
        com.helper.stats.StatsHelper analytics = MyApp.getStatsHelper(getActivity());
        if(analytics != null){
            analytics.onFragmentDestroyed(this);
        }
    }

    /**
     * Builds the intent with the hosting activity as its context, so it needs the fragment to be
     * attached.
     */
    protected void launchActivity(Class c) {
        Intent intent = new Intent(getActivity(), c);
        startActivity(intent);
    }

    protected void launchActivityWithExtras(Class c, Bundle b) {
        Intent intent = new Intent(getActivity(), c);
        intent.putExtras(b);
        startActivity(intent);
    }


    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The tag is the runtime subclass name, so each fragment's debug lines can be filtered apart.
     */
    public void logMessage(String msg){
        DebugLog.logDebug(getClass().getSimpleName(),msg);
    }

}
