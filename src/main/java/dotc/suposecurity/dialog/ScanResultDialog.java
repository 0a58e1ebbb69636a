/*
 * Shows a popup with one of three layouts picked by an integer mode: 0 is the default, 11 is clean
 * and 22 is clipboard, and only clipboard mode restyles the views and fills them with text from
 * ScanManager. onCreate inflates the layout and binds the views, and show() then runs a spring
 * that scales the content in. The OK and cancel buttons clear or ignore the clipboard through
 * ScanManager, or in clean mode start a progress bar driven by handler message 0. They then notify
 * the caller through Callback and dismiss the dialog, and a tap on the outer parent view dismisses
 * it on its own.
 */
package dotc.suposecurity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

import mobi.lorbevik.battery.R;
import dotc.suposecurity.other.ScanManager;
import dotc.suposecurity.util.MemoryUtils;
import dotc.suposecurity.util.StatsReporter;

public class ScanResultDialog extends Dialog implements View.OnClickListener{

    private final String tag = "ScanResultDialog";
    /**
     * These are the mode codes passed to the constructor. Any value other than 11 or 22 keeps the
     * layout's default views and takes the non-clean branch of each button.
     */
    private final int modeDefault = 0;
    private final int modeClean = 11;
    private final int modeClipboard = 22;

    private LinearLayout contentLayout = null;
    private RelativeLayout backgroundLayout;
    private ImageView     iconView;
    private TextView      titleView;
    private ProgressBar   progressBar;
    private TextView      memoryText;
    private String        percentText;
    private Button        okButton;
    private TextView      clipboardContent;
    private Button        cancelButton;

    /**
     * The handler is bound to the constructing thread's Looper, so the dialog must be built on a
     * thread that has one, such as the main thread. Message 0 dismisses once elapsedTime exceeds
     * 100 and otherwise copies progress into the bar; it is first sent 20 ms after OK is clicked
     * in clean mode.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    if(elapsedTime > 100){
                        // The window and showing checks keep dismiss() from acting on a dialog
                        // that is no longer on screen; onClick uses the same guard.
                        if(getWindow() != null && isShowing()){
                            dismiss();
                        }
                    }else{
                        progressBar.setProgress(progress);
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * This must be set through setCallback before either button is clicked, because onClick calls
     * it without a null check.
     */
    private Callback callback;

    private Context context;

    private int mode = modeDefault;

    SpringSystem springSystem = SpringSystem.create();

    /**
     * The context is kept for resource lookups and memory queries. Views are not bound until
     * onCreate, which Dialog runs on the first show().
     */
    public ScanResultDialog(Context context, int mode) {
        super(context, R.style.sys_alert_dialog);
        this.context = context;
        this.mode = mode;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        // super.show() runs first so that onCreate has bound contentLayout before the spring
        // starts scaling it. The event is tracked on every show, whatever the mode.
        super.show();
        StatsReporter.trackEvent("Show_Clipboardrecords_Popup");
        startSpringAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scan_result);
        updatePercentText();
        bindViews();
        setCanceledOnTouchOutside(true);
    }

    /**
     * Used memory is computed as a whole percentage with long division, multiplying by 100 before
     * dividing so the fraction is not truncated to 0. For example, a total of 4,000,000,000 bytes
     * with 1,000,000,000 free gives 100 × 3,000,000,000 / 4,000,000,000 = 75, so percentText
     * becomes " 75%".
     */
    private void updatePercentText(){
        long realMemory = MemoryUtils.getTotalMemory();
        long freeMemory = MemoryUtils.getAvailableMemory(context);
        percentText = " " + 100 * (realMemory - freeMemory) / realMemory + "%";
    }

    private void bindViews(){
        // dataManager is assigned here, before setupClipboardMode reads the clipboard text from
        // it.
        dataManager = ScanManager.getInstance(getContext());
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_bg);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        progressBar = (ProgressBar) findViewById(R.id.progress_clean);
        memoryText = (TextView) findViewById(R.id.tv_current_memory);
        clipboardContent = (TextView) findViewById(R.id.tv_clipboard_content);
        okButton = (Button) findViewById(R.id.btn_clip_ok);
        cancelButton = (Button) findViewById(R.id.btn_clip_cancel);

        findViewById(R.id.ll_parent).setOnClickListener(this);
        // Giving the content its own listener makes taps inside it arrive with an id that matches
        // no branch of onClick. They are consumed there and never reach ll_parent, so they do not
        // dismiss the dialog.
        contentLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setupClipboardMode();
    }

    /**
     * Only mode 22 changes anything here: it sets the purple background, clipboard icon and
     * privacy title, hides the memory block, shows the clipboard block, and relabels and recolours
     * the OK button. Every other mode keeps the layout as inflated.
     */
    private void setupClipboardMode(){
        if(mode != modeClean){
            if(mode == modeClipboard){
                backgroundLayout.setBackgroundResource(R.drawable.dialog_bg_purple);
                iconView.setImageResource(R.drawable.dialog_icon_clipboard);
                titleView.setText(context.getResources().getString(R.string.result_dialog_privacy_title));
                findViewById(R.id.ll_memory_content).setVisibility(View.GONE);
                findViewById(R.id.rl_clip).setVisibility(View.VISIBLE);
                okButton.setText(context.getResources().getString(R.string.result_dialog_clip_ok));
                okButton.setTextColor(context.getResources().getColor(R.color.dialog_clip_btn_txt_color));
                String content = dataManager.getClipboardText();
                clipboardContent.setText(content);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the outer parent dismisses the dialog without calling the callback.
        if(id == R.id.ll_parent){
            if(getWindow() != null && isShowing()){
                dismiss();
            }
        }else if(id == R.id.btn_clip_cancel){
            // In clean mode, cancel only notifies the caller and closes. In any other mode the
            // clipboard is first marked ignored through ScanManager.
            if(mode == modeClean){
                callback.onAction();
                if(getWindow() != null && isShowing()){
                    dismiss();
                }
            }else{
                StatsReporter.trackEvent("Click_Ignore_Clipboardrecords_Popup");
                ScanManager.getInstance(getContext()).ignoreClipboard();
                callback.onAction();
                if(getWindow() != null && isShowing()){
                    dismiss();
                }
            }
        }else if(id == R.id.btn_clip_ok){
            // In clean mode, OK leaves the dialog open and shows the progress bar, and the first
            // handler message follows 20 ms later.
            if(mode == modeClean){
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                progressBar.setMax(100);
                handler.sendEmptyMessageDelayed(0, 20);
            }else{
                // In any other mode, OK clears the clipboard through ScanManager before notifying
                // the caller and closing.
                StatsReporter.trackEvent("Click_Clear_Clipboardrecords_Popup");
                ScanManager.getInstance(getContext()).clearClipboard();
                callback.onAction();
                if(getWindow() != null && isShowing()){
                    dismiss();
                }
            }
        }
    }

    /**
     * contentLayout's scale is set to 1 − 1.2 × value while a spring with tension 90 and friction
     * 6 moves from 0.5 to 0. The view therefore starts at 0.4, grows past 1 whenever the spring
     * swings below 0, and settles at 1; a new spring is created on each call.
     */
    private void startSpringAnimation(){
        Spring spring = springSystem.createSpring();
        spring.setCurrentValue(0.5);
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(90, 6));
        spring.addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                final float mappedValue = (float) spring.getCurrentValue();
                float overshootScale = 1 - 1.2f * mappedValue;
                ScanResultDialog.this.contentLayout.setScaleX(overshootScale);
                ScanResultDialog.this.contentLayout.setScaleY(overshootScale);
            }

            @Override
            public void onSpringAtRest(Spring spring) {

            }

            @Override
            public void onSpringActivate(Spring spring) {

            }

            @Override
            public void onSpringEndStateChange(Spring spring) {

            }
        });

        spring.setEndValue(0);
    }

    /**
     * The caller is notified after a button action, just before the dialog is dismissed.
     */
    public static interface Callback{
        public void onAction();
    }

    /**
     * Handler message 0 compares this against 100 to choose between dismissing and updating the
     * bar.
     */
    private long elapsedTime;
    /**
     * This value is pushed into progressBar, whose maximum is set to 100 in clean mode.
     */
    private int progress = 0;
    private ScanManager dataManager;
}
