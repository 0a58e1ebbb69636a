/*
 * Lists apps from the whitelist manager's cached result that are not in the user whitelist string
 * saved in preferences. onCreate wires back navigation, finds the views and loads the list once. A
 * missing or empty cache shows the empty layout. If filtering leaves nothing, the empty layout is
 * shown and an empty adapter is still attached. filterNotInWhitelist is static and takes a context
 * only to read preferences.
 */
package mobi.lorbevik.battery.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.adapter.WhiteListAdapter;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.data.ChargeRecord;
import mobi.lorbevik.battery.data.whitelist.WhiteListResult;
import mobi.lorbevik.battery.manager.WhitelistManager;
import mobi.lorbevik.battery.util.PrefsUtil;

public class WhiteListAddActivity extends ToolbarActivity {

    private Context context;
    private RelativeLayout emptyLayout;
    private RelativeLayout listLayout;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as this activity for the manager and preference calls.
        context=this;
        initBackButton();
        initViews();
        loadWhitelist();
        EventReporter.logEvent("WhitelistADDShowCount", null, null);
    }

    private void initBackButton() {
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return R.string.az;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_white_list_add;
    }

    private void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.l3);
        emptyLayout = (RelativeLayout) findViewById(R.id.l4);
        listLayout = (RelativeLayout) findViewById(R.id.l2);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadWhitelist() {
        WhiteListResult whiteListResult = WhitelistManager.getInstance(context).getCachedResult();
        List<ChargeRecord> datalist = new ArrayList<>();
        // A null result, a null app list and an empty app list all take the else branch, where no
        // adapter is set.
        if (whiteListResult != null && whiteListResult.getInstalledApps() != null && whiteListResult.getInstalledApps().size() != 0) {
            if (whiteListResult.getInstalledApps().size() > 0) {
                List<ChargeRecord> records = filterNotInWhitelist(whiteListResult.getInstalledApps(), context);
                if (records.size() > 0) {
                    datalist.addAll(records);
                }
            }

            // Reached with an adapter still attached afterwards, so an empty filtered list shows
            // the empty layout over an empty RecyclerView.
            if(datalist.size()==0){
                emptyLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
            }
            recyclerView.setAdapter
                    (new WhiteListAdapter(datalist, true, null));
        }else{
            emptyLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        }
    }

    // Returns the entries not yet in the saved user whitelist, each unchecked.
    public static List<ChargeRecord>filterNotInWhitelist(List<ChargeRecord> sourceList,Context context){
        // Comma-separated package names; an unset key reads as "".
        String saveWhiteList = PrefsUtil.getString(context, "pre_key_user_whitelist","");
        List<ChargeRecord> result = new ArrayList<>();
        if(sourceList!=null&&sourceList.size()>0){
            for(int i=0;i<sourceList.size();i++){
                ChargeRecord chargeRecord =sourceList.get(i);
                // Prefixing "," and matching ",name," finds whole entries only, and an entry
                // counts only when a comma follows it. For example, saved "com.a,com.ab," becomes
                // ",com.a,com.ab,", so "com.a" is excluded while "com.b" is kept.
                if(!("," + saveWhiteList).contains("," + chargeRecord.getPackageName() + ",")){
                    // The kept records are the caller's own objects, so their checked flag is
                    // reset in the source list too.
                    chargeRecord.setChecked(false);
                    result.add(chargeRecord);
                }
            }
        }
        return result;
    }

}
