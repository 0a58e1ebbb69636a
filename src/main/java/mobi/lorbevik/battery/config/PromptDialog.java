/*
 * Shows a modal prompt with a title, a description and two buttons, and passes button taps to an
 * ActionListener. The constructor records a type and a theme, and onCreate uses them once the
 * views are built. Type 0, 1 or 2 picks one of three text sets, and theme 1 swaps in a light
 * background and colours. The window is 90 % of the screen width, and before Android M it is shown
 * as a system-alert window. The caller's context is held until dismissal and then cleared.
 */
package mobi.lorbevik.battery.config;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;

public class PromptDialog extends Dialog {
    TextView titleView;
    TextView descriptionView;
    TextView leftButton;
    TextView rightButton;
    /**
     * Picks the text set: 0, 1 or 2. Any other value leaves whatever text the layout defines.
     */
    int type;
    private Context context;
    View panelView;
    /**
     * Only 1 changes the look; any other value keeps the layout's own colours and backgrounds.
     */
    private int theme=0;


    public PromptDialog(Context context, int type,int theme) {
        super(context, R.style.b5);
        this.type = type;
        this.theme=theme;
        this.context = context;
        // Only a button tap, a back press or an explicit dismiss closes the dialog; taps outside
        // it are ignored.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must exist before the text setters and theme code run, or they would dereference
        // null fields.
        initViews();
        switch (type) {
            case 0:
                setTypeZeroTexts();
                break;
            case 1:
                setTypeOneTexts();
                break;
            case 2:
                setTypeTwoTexts();
                break;
        }
        if(theme==1){
            panelView.setBackground(getContext().getResources().getDrawable(R.drawable.bp));
            titleView.setTextColor(Color.parseColor("#333333"));
            descriptionView.setTextColor(Color.parseColor("#c7c7c7"));
            rightButton.setBackgroundColor(Color.parseColor("#d9d9d9"));
            // The drawable set here replaces the plain colour background set on the line above.
            rightButton.setBackground( getContext().getResources().getDrawable(R.drawable.bt));
            rightButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private void setTypeZeroTexts() {
        titleView.setText(MyApp.getAppContext().getString(R.string.ev));
        descriptionView.setText(MyApp.getAppContext().getString(R.string.er));
        leftButton.setText(MyApp.getAppContext().getString(R.string.jh));
        rightButton.setText(MyApp.getAppContext().getString(R.string.et));
    }

    private void setTypeOneTexts() {
        titleView.setText(MyApp.getAppContext().getString(R.string.es));
        descriptionView.setText(MyApp.getAppContext().getString(R.string.f2));
        leftButton.setText(MyApp.getAppContext().getString(R.string.gi));
        rightButton.setText(MyApp.getAppContext().getString(R.string.et));
    }

    private void setTypeTwoTexts() {
        titleView.setText(MyApp.getAppContext().getString(R.string.o6));
        descriptionView.setText(MyApp.getAppContext().getString(R.string.gy));
        leftButton.setText(MyApp.getAppContext().getString(R.string.f4));
        rightButton.setText(MyApp.getAppContext().getString(R.string.et));
    }

    public void initViews() {
        // The local variable hides the field: the field gets the m6 child, and the whole inflated
        // layout becomes the content view.
        View panelView = LayoutInflater.from(context).inflate(R.layout.dialog_prompt, null);
        this.panelView= panelView.findViewById(R.id.m6);
        setContentView(panelView);
        titleView = (TextView) panelView.findViewById(R.id.o7);
        descriptionView = (TextView) panelView.findViewById(R.id.o8);
        leftButton = (TextView) panelView.findViewById(R.id.o_);
        rightButton = (TextView) panelView.findViewById(R.id.o9);

        ButtonClickHandler clickHandler = new ButtonClickHandler();
        leftButton.setOnClickListener(clickHandler);
        rightButton.setOnClickListener(clickHandler);

        WindowManager.LayoutParams windowParams = null;
        Window dialogWindow = getWindow();

        if (dialogWindow != null) {
            windowParams = dialogWindow.getAttributes();
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        if (windowParams != null) {
            // On a 1080-pixel-wide screen this gives (int) (1080 * 0.9) = 972 pixels.
            windowParams.width = (int) (metrics.widthPixels * 0.9);
        }

        if (dialogWindow != null) {
            dialogWindow.setAttributes(windowParams);
        }

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After dismissal the dialog no longer holds the caller's context, so initViews
                // cannot run again on the same instance.
                context = null;
            }
        });
    }

    public interface ActionListener {
        void onLeftClick(PromptDialog dialog);
        void onRightClick(PromptDialog dialog);
    }
    /**
     * Optional. With no listener set, taps do nothing, and the dialog never dismisses itself on a
     * tap.
     */
    private ActionListener listener;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // On every version before M the window type is set to TYPE_SYSTEM_ALERT before showing.
        // On Android M and later the dialog stays an ordinary window of its activity, since
        // without overlay permission the window manager refuses a system-alert window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.show();
        } else {
            Window window = getWindow();
            if (window != null) {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            super.show();
        }
    }
    private class ButtonClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The dispatch goes by view id: o_ is the left button and o9 the right, matching the
            // views wired in initViews.
            int id = view.getId();
            if (id == R.id.o_) {
                if (PromptDialog.this.listener != null)
                    PromptDialog.this.listener.onLeftClick(PromptDialog.this);
            }

            if (id == R.id.o9) {
                if (PromptDialog.this.listener != null)
                    PromptDialog.this.listener.onRightClick(PromptDialog.this);
            }
        }
    }


}
