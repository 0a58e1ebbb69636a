/*
 * A FrameLayout that inflates its button layout straight into itself in both constructors and
 * keeps the root and the progress image; setBtnTitle writes the given text into the layout's text
 * view, looking it up on each call.
 */
package dotc.function.cpucool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import dotc.function.cpucool.R;

public class ProgressButton extends FrameLayout {

    View rootView;
    View progressImage;

    public ProgressButton(Context context) {
        super(context);
        initViews();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setBtnTitle(String title) {
        if (rootView != null) {
            TextView textView = (TextView) rootView.findViewById(R.id.progress_view_tv);
            textView.setText(title);
        }
    }

    private void initViews() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Passing this as the parent attaches the inflated views to the button, so the returned
        // root is the button itself.
        rootView = mInflater.inflate(R.layout.layout_progress_btn, this);

        progressImage = rootView.findViewById(R.id.progress_view_img);
    }

}
