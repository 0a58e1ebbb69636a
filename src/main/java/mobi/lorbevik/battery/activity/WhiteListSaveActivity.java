/*
 * Shows the saved app list in two sections, selected apps and then unselected ones, each under a
 * header row. On first run it seeds the list through the manager and sets a preference flag. Later
 * runs classify the stored whitelisted apps. The add button opens WhiteListAddActivity with
 * request code 110, and any result for that code rebuilds the list. The adapter's
 * EmptyStateListener switches to the empty layout when its list runs out.
 */
package mobi.lorbevik.battery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.adapter.WhiteListAdapter;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.data.ChargeRecord;
import mobi.lorbevik.battery.data.whitelist.WhiteListSnapshot;
import mobi.lorbevik.battery.manager.WhitelistManager;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.PrefsUtil;

public class WhiteListSaveActivity extends ToolbarActivity {

    private Context context;
    private RecyclerView recyclerView;
    private RelativeLayout listLayout;
    private RelativeLayout emptyLayout;
    private Handler handler;
    private ImageView headerImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate on the main thread, so posted runnables run on the UI thread.
        handler=new Handler();
        context=this;
        initHeaderAndActions();
        findViews();
        EventReporter.logEvent("WhitelistShowCount", null, null);
        // Zero delay still defers loading to a later message of the main looper, after onCreate
        // has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               loadWhitelistData();
            }
        },0);
    }

    private void initHeaderAndActions(){
        headerImage = (ImageView)findViewById(R.id.le);
        // The header image and add button are null-checked, while the list views found in
        // findViews are used without a check.
        if (headerImage != null) {
            headerImage.setImageResource(R.mipmap.dc);
        }

        View addButton = findViewById(R.id.ld);
        if (addButton != null){
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.logInfo("WhiteListSaveActivity","click");
                    Intent intent =new Intent(WhiteListSaveActivity.this,WhiteListAddActivity.class);
                    // The request code must match the check in onActivityResult.
                    startActivityForResult(intent,110);
                }
            });
        }

        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return R.string.hu;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_white_list_save;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadWhitelistData(){
        WhiteListSnapshot result =null;
        // The first run seeds the whitelist, later runs classify the saved one.
        if(!PrefsUtil.getBoolean(this,"pref_key_has_init_whitelist",false)){
            result = WhitelistManager.resetWhitelist(this);
            PrefsUtil.putBoolean(this,"pref_key_has_init_whitelist",true);
        }else
           result= WhitelistManager.classifyApps(WhitelistManager.getWhitelistedApps(context),context);

        List<ChargeRecord> datalist = new ArrayList<>();
        // A null result or either null list leaves the screen as the layout first drew it, with no
        // adapter set.
        if(result !=null && result.getUnselectedApps()!=null && result.getSelectedApps()!=null){
            if(result.getSelectedApps().size()!=0||result.getUnselectedApps().size()!=0){
                if(result.getSelectedApps().size()>0){
                    // Header rows are ChargeRecords built with an empty string and told apart only
                    // by item type 1 or 2. For example, 3 selected and 2 unselected apps give 7
                    // rows: header, 3 apps, header, 2 apps.
                    ChargeRecord headerRecord = new ChargeRecord(WhiteListSaveActivity.this,"");
                    headerRecord.setItemType(1);
                    datalist.add(headerRecord);
                    datalist.addAll(result.getSelectedApps());
                }

                if(result.getUnselectedApps().size()>0){
                    ChargeRecord headerRecord = new ChargeRecord(WhiteListSaveActivity.this,"");
                    headerRecord.setItemType(2);
                    datalist.add(headerRecord);
                    datalist.addAll(result.getUnselectedApps());
                }

                if(datalist.size()==0){
                    emptyLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }else{
                    // Set explicitly because a reload after returning from the add screen may
                    // follow an earlier empty state.
                    emptyLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Each load attaches a new adapter, which replaces the previous one and its scroll
                // position.
                recyclerView.setAdapter
                        (new WhiteListAdapter(datalist, false, new WhiteListAdapter.EmptyStateListener() {
                            @Override
                            public void onEmpty() {
                                // Hides only listLayout and leaves the RecyclerView's own
                                // visibility as it was.
                                emptyLayout.setVisibility(View.VISIBLE);
                                listLayout.setVisibility(View.GONE);
                            }
                        }));

            }
        }
    }

    private void findViews(){
        listLayout = (RelativeLayout) findViewById(R.id.l8);
        emptyLayout = (RelativeLayout) findViewById(R.id.l4);
        recyclerView = (RecyclerView) findViewById(R.id.l3);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so leaving the add screen by back navigation also reloads the
        // list.
        if(requestCode==110)
              loadWhitelistData();
    }
}
