/*
 * Shows a card with three shortcuts to other functions, drawn at random from a list that depends
 * on the fragment tag, and opens the chosen function when its icon is tapped. onCreateView picks
 * the layout by tag. onViewCreated binds the three icon and label pairs, then populateItems builds
 * the list, draws three distinct entries, logs a show event for each and fills the views. A tapped
 * icon goes through onClick to handleItemClick with the item stored for that slot. The "main" tag
 * selects "Main…" event names and source value 3; every other tag uses "Result…" names and source
 * 8.
 */
package mobi.lorbevik.battery.fragment.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.util.ActivityLauncher;
import mobi.lorbevik.battery.util.DebugLog;

import org.norralor.notiaggregatelib.NotiAggregate;

public class CardFunctionsSelectorFragment extends CardFragment implements View.OnClickListener {
    private final String logTag = "CardFunctionsSelectorFragment";

    private List<FunctionItem> items = new ArrayList<>();

    private FunctionItem firstItem, secondItem, thirdItem;
    private ImageView iconFirst, iconSecond, iconThird;
    private TextView labelFirst, labelSecond, labelThird;


    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup rootView) {
        // A tag not matched below, including a null tag, keeps this b8 view. The "main" and
        // "powersave" branches inflate the same b8 layout again.
        View contentView = inflater.inflate(R.layout.b8, rootView, false);

        DebugLog.logInfo(logTag, "onCreateCardView ... tag " + getTag());
        if ("main".equals(getTag())) {
            contentView = inflater.inflate(R.layout.b8, rootView, false);
        } else if ("powersave".equals(getTag())) {
            contentView = inflater.inflate(R.layout.b8, rootView, false);
        } else if ("security".equals(getTag())) {
            // The four tags that use b9 call applyCardStyle; the b8 tags do not.
            contentView = inflater.inflate(R.layout.b9, rootView, false);
            applyCardStyle();
        } else if ("junkclean".equals(getTag())) {
            contentView = inflater.inflate(R.layout.b9, rootView, false);
            applyCardStyle();
        } else if ("phoneboost".equals(getTag())) {
            contentView = inflater.inflate(R.layout.b9, rootView, false);
            applyCardStyle();
        } else if ("cpucool".equals(getTag())) {
            contentView = inflater.inflate(R.layout.b9, rootView, false);
            applyCardStyle();
        }

        return contentView;
    }

    /**
     * Must run after bindViews, because it writes into the bound icon and label views.
     * Precondition: the tag is one of the six listed. For any other tag the list stays empty, and
     * nextInt(0) throws IllegalArgumentException.
     */
    private void populateItems() {
        // Each tag's list leaves out one type. That type matches the tag: 2 for security, 0 for
        // junkclean, 4 for phoneboost, 1 for cpucool and 5 for powersave. The "main" list also
        // leaves out 5.
        if ("main".equals(getTag())) {
            //创建items列表
            items.add(new FunctionItem(0, 6));
            items.add(new FunctionItem(1, 6));
            // Type 3 is added only while NotiAggregate.isOpen returns true, so each list holds
            // four or five entries. Both sizes leave enough for the three draws below.
            if (NotiAggregate.isOpen(MyApp.getAppContext())) {
                items.add(new FunctionItem(3, 6));
            }
            items.add(new FunctionItem(2, 6));
            items.add(new FunctionItem(4, 6));
        } else if ("powersave".equals(getTag())) {
            //创建items列表
            items.add(new FunctionItem(0, 6));
            items.add(new FunctionItem(1, 6));
            if (NotiAggregate.isOpen(MyApp.getAppContext())) {
                items.add(new FunctionItem(3, 6));
            }
            items.add(new FunctionItem(2, 6));
            items.add(new FunctionItem(4, 6));
        } else if ("security".equals(getTag())) {
            //创建items列表
            items.add(new FunctionItem(0, 7));
            items.add(new FunctionItem(1, 7));
            if (NotiAggregate.isOpen(MyApp.getAppContext())) {
                items.add(new FunctionItem(3, 7));
            }
            items.add(new FunctionItem(4, 7));
            items.add(new FunctionItem(5, 7));
        } else if ("junkclean".equals(getTag())) {
            //创建items列表
            items.add(new FunctionItem(1, 7));
            if (NotiAggregate.isOpen(MyApp.getAppContext())) {
                items.add(new FunctionItem(3, 7));
            }
            items.add(new FunctionItem(2, 7));
            items.add(new FunctionItem(4, 7));
            items.add(new FunctionItem(5, 7));
        } else if ("phoneboost".equals(getTag())) {
            //创建items列表
            items.add(new FunctionItem(0, 7));
            items.add(new FunctionItem(1, 7));
            if (NotiAggregate.isOpen(MyApp.getAppContext())) {
                items.add(new FunctionItem(3, 7));
            }
            items.add(new FunctionItem(2, 7));
            items.add(new FunctionItem(5, 7));
        } else if ("cpucool".equals(getTag())) {
            //创建items列表
            items.add(new FunctionItem(0, 7));
            if (NotiAggregate.isOpen(MyApp.getAppContext())) {
                items.add(new FunctionItem(3, 7));
            }
            items.add(new FunctionItem(2, 7));
            items.add(new FunctionItem(4, 7));
            items.add(new FunctionItem(5, 7));
        }

        // Draws without replacement. With five entries, nextInt(5) might give 2, taking index 2
        // and leaving four. Then nextInt(4) picks from the remaining four and nextInt(3) from
        // three, so the three slots always show different types.
        Random random = new Random();

        //随机选取第一个Item
        firstItem = items.get(random.nextInt(items.size()));
        // FunctionItem does not override equals, so remove(Object) drops exactly this instance.
        // Each type appears at most once per list.
        items.remove(firstItem);

        //随机选取第二个Item
        secondItem = items.get(random.nextInt(items.size()));
        items.remove(secondItem);

        //随机选取第三个Item
        thirdItem = items.get(random.nextInt(items.size()));
        // The third pick is not removed; clearing empties the field instead. A later call on the
        // same instance then starts from an empty list rather than adding to leftovers.
        items.clear();

        // Logs one show event per slot each time the card is filled.
        logShowEvent(firstItem.functionType);
        logShowEvent(secondItem.functionType);
        logShowEvent(thirdItem.functionType);

        iconFirst.setImageResource(firstItem.iconRes);
        labelFirst.setText(firstItem.titleRes);

        iconSecond.setImageResource(secondItem.iconRes);
        labelSecond.setText(secondItem.titleRes);

        iconThird.setImageResource(thirdItem.iconRes);
        labelThird.setText(thirdItem.titleRes);
    }

    /**
     * Maps a type code to a show event name, with the prefix chosen by tag. Type 5 differs in
     * wording, "PowerSave" on main and "Optimize" elsewhere. Unknown types log nothing.
     */
    private void logShowEvent(int functionType) {
        switch (functionType) {
            case 0:
                EventReporter.logEvent("main".equals(getTag()) ? "MainMoreFunctionCleanJunkShow" : "ResultMoreFunctionCleanJunkShow", null, null);
                break;

            case 1:
                EventReporter.logEvent("main".equals(getTag()) ? "MainMoreFunctionCPUCoolerShow" : "ResultMoreFunctionCPUCoolShow", null, null);
                break;

            case 2:
                EventReporter.logEvent("main".equals(getTag()) ? "MainMoreFunctionSecurityShow" : "ResultMoreFunctionSecurityShow", null, null);
                break;

            case 3:
                EventReporter.logEvent("main".equals(getTag()) ? "MainMoreFunctionNotiCleanShow" : "ResultMoreFunctionNotiCleanShow", null, null);
                break;

            case 4:
                EventReporter.logEvent("main".equals(getTag()) ? "MainMoreFunctionPhoneBoostShow" : "ResultMoreFunctionPhoneBoostShow", null, null);
                break;

            case 5:
                EventReporter.logEvent("main".equals(getTag()) ? "MainMoreFunctionPowerSaveShow" : "ResultMoreFunctionOptimizeShow", null, null);
                break;

            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come before populateItems, which sets the icons and labels.
        bindViews(view);
        populateItems();
    }

    /**
     * Only the three icons get the click listener; the labels are not wired to it.
     */
    private void bindViews(View view) {
        iconFirst = (ImageView) view.findViewById(R.id.ln);
        iconSecond = (ImageView) view.findViewById(R.id.lq);
        iconThird = (ImageView) view.findViewById(R.id.lt);

        labelFirst = (TextView) view.findViewById(R.id.lo);
        labelSecond = (TextView) view.findViewById(R.id.lr);
        labelThird = (TextView) view.findViewById(R.id.lu);

        iconFirst.setOnClickListener(this);
        iconSecond.setOnClickListener(this);
        iconThird.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped icon's id to the item drawn for that slot.
        switch (v.getId()) {
            case R.id.ln:
                handleItemClick(firstItem);
                break;

            case R.id.lq:
                handleItemClick(secondItem);
                break;

            case R.id.lt:
                handleItemClick(thirdItem);
                break;

            default:
                break;
        }

    }

    /**
     * Does nothing for a null item. Otherwise it launches the function for the item's type, with
     * source 3 on "main" and 8 elsewhere, then logs the matching click event. Types 2 and 4 are
     * launched without passing the activity. Unknown types do nothing.
     */
    private void handleItemClick(FunctionItem item) {
        if (item == null) {
            return;
        }

        switch (item.functionType) {
            case 0:
                //进入清理垃圾页面
                if ("main".equals(getTag())) {
                    ActivityLauncher.startJunkClean(getActivity(), 3);
                } else {
                    ActivityLauncher.startJunkClean(getActivity(), 8);
                }
                EventReporter.logEvent("main".equals(getTag()) ? "MainMoreFunctionCleanJunkClick" : "ResultMoreFunctionCleanJunkClick", null, null);
                break;

            case 1:
                //进入CPU降温页面
                ActivityLauncher.startCpuCoolFunction(getActivity(), "main".equals(getTag()) ? 3 : 8);
                EventReporter.logEvent("main".equals(getTag()) ? "MainMoreFunctionCPUCoolerClick" : "ResultMoreFunctionCPUCoolClick", null, null);
                break;

            case 2:
                //进入安全检测页面
                ActivityLauncher.showSecurityLoading("main".equals(getTag()) ? 3 : 8);
                EventReporter.logEvent("main".equals(getTag()) ? "MainMoreFunctionSecurityClick" : "ResultMoreFunctionSecurityClick", null, null);
                break;

            case 3:
                //进入到通知栏清理页面
                ActivityLauncher.startNotiAggregate(getActivity(), "main".equals(getTag()) ? 3 : 8);
                EventReporter.logEvent("main".equals(getTag()) ? "MainMoreFunctionNotiCleanClick" : "ResultMoreFunctionNotiCleanClick", null, null);
                break;

            case 4:
                //进入手机加速页面
                ActivityLauncher.showPhoneBoostLoading("main".equals(getTag()) ? 3 : 8);
                EventReporter.logEvent("main".equals(getTag()) ? "MainMoreFunctionPhoneBoostClick" : "ResultMoreFunctionPhoneBoostClick", null, null);
                break;

            case 5:
                //进入一键优化页面
                ActivityLauncher.startPowerOptimization(getActivity(), "main".equals(getTag()) ? 3 : 8);
                EventReporter.logEvent("main".equals(getTag()) ? "MainMoreFunctionPowerSaveClick" : "ResultMoreFunctionOptimizeClick", null, null);
                break;

            default:
                break;
        }
    }

    // type: 0 清理垃圾, 1 CPU降温, 2 安全检测, 3 通知栏清理, 4 手机加速, 5 一键优化
    private class FunctionItem {

        /**
         * The default of 6 is always overwritten by the constructor.
         */
        private int totalSlots = 6;
        private int functionType;
        private int iconRes;
        private int titleRes;

        /**
         * Passing 6 as total selects the first icon of each pair; any other value selects the
         * second. The title does not depend on total. For example, FunctionItem(3, 7) gets
         * R.mipmap.cb and R.string.gc. An unknown type leaves both resource ids at 0.
         */
        public FunctionItem(int type, int total) {
            totalSlots = total;
            functionType = type;

            switch (type) {
                case 0:
                    iconRes = (totalSlots == 6 ? R.mipmap.bp : R.mipmap.br);
                    titleRes = R.string.gb;
                    break;

                case 1:
                    iconRes = (totalSlots == 6 ? R.mipmap.bs : R.mipmap.bt);
                    titleRes = R.string.ga;
                    break;

                case 2:
                    iconRes = (totalSlots == 6 ? R.mipmap.cn : R.mipmap.co);
                    titleRes = R.string.lr;
                    break;

                case 3:
                    iconRes = (totalSlots == 6 ? R.mipmap.ca : R.mipmap.cb);
                    titleRes = R.string.gc;
                    break;

                case 4:
                    iconRes = (totalSlots == 6 ? R.mipmap.d7 : R.mipmap.d8);
                    titleRes = R.string.lq;
                    break;

                case 5:
                    iconRes = (totalSlots == 6 ? R.mipmap.ck : R.mipmap.cl);
                    titleRes = R.string.gd;
                    break;

                default:
                    break;
            }
        }
    }
}
