/*
 * Sends app feedback by email. sendFeedback fills a send intent with the recipient, a subject
 * built from the app name and package, and text holding the SDK level, version name and device
 * model. createEmailOnlyChooserIntent then limits the chooser to apps that answer a mailto query,
 * giving each a copy of that intent. If no mail app is found, the chooser offers the raw intent.
 * If nothing can open the chooser, a toast is shown.
 */
package com.garsator.patternlock.fingerprintpassword.utlis;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.widget.Toast;

import app.aslytics.Util;

import com.garsator.patternlock.fingerprintpassword.R;

import java.util.List;
import java.util.Stack;

public class AppUtils {


    // Builds a chooser limited to apps that can handle mailto links
    public static Intent createEmailOnlyChooserIntent(Context context, Intent source,
                                               CharSequence chooserTitle) {
        Stack<Intent> intents = new Stack<>();
        // Used only to ask which apps handle mailto; this address never reaches the sent intent.
        Intent mailtoIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "info@mail.example", null));
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(mailtoIntent, 0);

        for(ResolveInfo ri : activities) {
            // Each copy keeps every extra of the source but is pinned to one package.
            Intent target = new Intent(source);
            target.setPackage(ri.activityInfo.packageName);
            intents.add(target);
        }

        if(!intents.isEmpty()) {
            // Stack.remove(0) takes the first app found as the main target and the rest become
            // initial intents; for example, three mail apps give one main target and two extras.
            Intent chooserIntent = Intent.createChooser(intents.remove(0), chooserTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
            return chooserIntent;
        } else {
            // Without a mailto handler, any app that accepts the send intent is offered.
            return Intent.createChooser(source, chooserTitle);
        }
    }

    public static void sendFeedback(Context context, String mail) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("*/*");
        // The formatted text gets the SDK number, the version name, and the manufacturer in upper
        // case followed by the model.
        String text = context.getString(R.string.feedback_text,
                String.valueOf(Build.VERSION.SDK_INT), Util.getVersionName(context),
                Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL);
        String subject =
                context.getString(R.string.feedback_subject, context.getString(R.string.app_name),
                        context.getPackageName());
        // EXTRA_EMAIL expects an array of addresses, here with just one.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });

        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The chooser needs its own new-task flag, as the context may not be an activity.
            context.startActivity(createEmailOnlyChooserIntent(context, emailIntent, "Send via email")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // Reached when no activity can take the chooser intent.
            Toast.makeText(context, context.getString(R.string.feedback_not_app), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
