/*
 * Side navigation pane that fills a list with menu entries from MenuAdapter and moves its title
 * below the status bar. It does this by setting the title's top margin to the platform's status
 * bar height.
 */
package mobi.lorbevik.battery.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.adapter.MenuAdapter;

public class NavigationFragment extends Fragment {

    MenuAdapter adapter;
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dj, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.uo);
        // The adapter is built with the hosting activity as its context, so this runs only after
        // the fragment is attached.
        adapter = new MenuAdapter(getActivity());
        listView.setAdapter(adapter);

        // Push the title below the status bar
        RelativeLayout titleLayout= (RelativeLayout) view.findViewById(R.id.um);
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no "status_bar_height" dimen, so
        // statusBarHeight stays 0 and no extra margin is added.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // The cast relies on the title's parent giving it margin-capable layout params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();

        // Only the top margin carries a value; the other margins are reset to 0. Setting the
        // params back makes the change take effect.
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        titleLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
