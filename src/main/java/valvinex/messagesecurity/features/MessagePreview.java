/*
 * Shows an incoming message as a floating strip across the top of the screen, drawn through the
 * WindowManager rather than inside an activity. initView must run first: it stores the context,
 * builds the window parameters and inflates the view whose child fields later calls fill. show
 * fills the strip from a MessageModel, attaches it and arms a five-second timer on the shared
 * handler, whose message 100 leads to dismiss. Tapping the strip cancels that timer, removes the
 * strip and opens the message's target.
 */
package valvinex.messagesecurity.features;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import valvinex.messagesecurity.R;
import valvinex.messagesecurity.features.ui.item.MessageModel;
import valvinex.messagesecurity.utils.CommonUtilsMS;
import valvinex.messagesecurity.utils.DensityUtilMS;

import androidx.core.view.ViewCompat;

public class MessagePreview implements View.OnClickListener {

    public Context context;
    public WindowManager windowManager;
    public View previewView;
    public ImageView iconView;
    public TextView titleView;
    public TextView contentView;
    public TextView timeView;
    /**
     * Set by each effective show call and null until the first one; onClick checks it before
     * acting on a tap.
     */
    public MessageModel message;

    public WindowManager.LayoutParams layoutParams;


    public void initView(Context context) {
        // The context is stored before initLayoutParams runs because that method reads it to size
        // the window.
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        initLayoutParams();
        previewView = LayoutInflater.from(this.context).inflate(R.layout.window_msg_preview, null);
        iconView = previewView.findViewById(R.id.iv_icon);
        titleView = previewView.findViewById(R.id.tv_title);
        contentView = previewView.findViewById(R.id.tv_content);
        timeView = previewView.findViewById(R.id.tv_time);
        previewView.setOnClickListener(this);
    }

    public void show(Context context, MessageModel message) {
        // Only devices at API 25 or lower get a preview. On newer ones the call does nothing,
        // leaving the fields and the timer untouched.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N_MR1){
            this.message = message;
            titleView.setText(CommonUtilsMS.getName(context, message.packageName()));
            contentView.setText(message.summaryText());
            iconView.setImageDrawable(CommonUtilsMS.getIcon(context, message.packageName()));
            timeView.setText(MessageUtils.formatTime(message.getWhen()));
            try {
                if (!ViewCompat.isAttachedToWindow(previewView)) {
                    windowManager.addView(previewView, layoutParams);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                windowManager.addView(previewView, layoutParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // auto-dismiss the preview after 5 seconds
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(100, 5000);
        }
    }

    public void dismiss() {
        if (ViewCompat.isAttachedToWindow(previewView)) {
            try {
                windowManager.removeView(previewView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.removeView(previewView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Built without a Looper argument, the handler binds to the thread that constructs this
     * object, so its messages and posted runnables run there.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (message != null) {
            // Cancelling the pending auto-dismiss first keeps the timer from calling dismiss again
            // after the strip has already been removed here.
            handler.removeCallbacksAndMessages(null);
            dismiss();
            try {
                message.contentIntent().send();
            } catch (PendingIntent.CanceledException e) {
                try {
                    e.printStackTrace();
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(message.packageName());
                    // The new-task flag lets the launch happen from a context that may not be an
                    // activity.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // The window type depends on the SDK level: above API 25 the overlay type is chosen,
        // otherwise the system-error type.
        layoutParams.type = Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        layoutParams.width =  ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = DensityUtilMS.dip2px(context, 100);

        // These flags let the strip extend into the screen's edge areas and keep it from taking
        // input focus, so key input still reaches the window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.gravity = Gravity.TOP;
        layoutParams.windowAnimations = 0;
    }
}
