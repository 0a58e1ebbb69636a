/*
 * Checks JunkGroupAdapter's selection logic across a group box, its child boxes and the pinned
 * header. One JunkGroup holding two residual items is bound to a PinnedHeaderExpandableListView,
 * and change-listener calls are counted in `changes`. Row views come straight from getGroupView
 * and getChildView, so no layout pass is needed. Every click is followed by checks on the items'
 * selected flags and the group's checked state.
 */
package mobi.lorbevik.battery.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rendalia.junkclean.model.JunkItem;
import com.rendalia.junkclean.model.ResidualJunkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dotc.function.cpucool.view.PinnedHeaderExpandableListView;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.data.JunkGroup;

@RunWith(RobolectricTestRunner.class)
public class JunkGroupAdapterTest {
    /**
     * Incremented by the adapter's change listener, once for each of the three clicks below.
     */
    private int changes;

    @Test
    public void checkBoxesKeepGroupAndChildrenInStepAndTheHeaderMirrorsTheGroup() {
        Context context = RuntimeEnvironment.getApplication();
        List<JunkItem> items = new ArrayList<JunkItem>(Arrays.asList(
                new ResidualJunkItem(context, "com.a", "Old A", "/none/a"),
                new ResidualJunkItem(context, "com.b", "Old B", "/none/b")));
        JunkGroup group = new JunkGroup(0, "Residual files", items);
        // After this call the group starts out checked, since the first click on its box leaves it
        // and both items unchecked.
        group.notifyDataChanged();
        PinnedHeaderExpandableListView list = new PinnedHeaderExpandableListView(context, null);
        JunkGroupAdapter adapter = new JunkGroupAdapter(Arrays.asList(group), context, list);
        list.setAdapter(adapter);
        adapter.setChangeListener(() -> changes++);
        FrameLayout parent = new FrameLayout(context);

        View groupRow = adapter.getGroupView(0, false, null, parent);
        assertEquals("Residual files", ((TextView) groupRow.findViewById(R.id.kf)).getText().toString());
        groupRow.findViewById(R.id.nb).performClick();
        assertFalse(group.isChecked());
        assertFalse(items.get(0).isSelected() || items.get(1).isSelected());

        // Child 1 is "Old B", labelled Suggested. Selecting only that child is enough for the
        // group to count as checked again.
        View child = adapter.getChildView(0, 1, true, null, parent);
        assertEquals("Old B", ((TextView) child.findViewById(R.id.kf)).getText().toString());
        assertEquals("Suggested", ((TextView) child.findViewById(R.id.na)).getText().toString());
        child.findViewById(R.id.nb).performClick();
        assertTrue(items.get(1).isSelected());
        assertFalse(items.get(0).isSelected());
        assertTrue(group.isChecked());

        View header = LayoutInflater.from(context).inflate(R.layout.header_junk_list, null);
        // Fills the header from group 0: its title, and drawable is as the box background,
        // matching the checked group.
        adapter.setHeaderAlpha(header, 0, 0, 255);
        assertEquals("Residual files", ((TextView) header.findViewById(R.id.nd)).getText().toString());
        assertEquals(R.drawable.is, shadowOf(header.findViewById(R.id.nb).getBackground()).getCreatedFromResId());
        // The header state is 2 for group 0 with child position 1, and 0 for position -1.
        assertEquals(2, adapter.getHeaderState(0, 1));
        assertEquals(0, adapter.getHeaderState(0, -1));

        // Clicking the header selects both items, which is the third change counted.
        adapter.onHeaderClick(0);
        assertTrue(items.get(0).isSelected() && items.get(1).isSelected());
        assertEquals(3, changes);
    }
}
