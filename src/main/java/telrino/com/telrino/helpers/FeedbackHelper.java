/*
 * Builds a mailto email Intent with a fixed subject and a caller-supplied body, and a plain-text
 * header of device and app details that can be placed in that body.
 */
package telrino.com.telrino.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import telrino.com.telrino.R;
import telrino.com.telrino.storage.AppInfo;

public class FeedbackHelper {

    public Intent createFeedbackIntent(final Context context, final String body) {
        // ACTION_SENDTO with a mailto: URI targets email apps; the recipient is the address held
        // in the contact_title_detail string resource.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+context.getString(R.string.contact_title_detail)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT,body);
        return emailIntent;
    }

    public String getFeedbackHeader(Context context) {
        StringBuilder deviceDetails = new StringBuilder();
        deviceDetails.append(context.getString(R.string.feedback_header_1)).append("\n");
        deviceDetails.append(context.getString(R.string.device_type)).append(" ").append(context.getString(R.string.android)).append("\n");
        // SDK_INT is the numeric API level, for example 28, not the release name.
        deviceDetails.append(context.getString(R.string.the_android_version)).append(" ").append(Build.VERSION.SDK_INT).append("\n");
        deviceDetails.append(context.getString(R.string.the_app_version)).append(" ").append(AppInfo.getInstance().getVersionName(context)).append("\n");
        deviceDetails.append(context.getString(R.string.device_model)).append(" ").append(Build.MODEL).append("\n");
        deviceDetails.append(context.getString(R.string.manufacturer)).append(" ").append(Build.MANUFACTURER).append("\n");
        // The header ends with a blank line, so any text appended after it starts its own
        // paragraph.
        deviceDetails.append(context.getString(R.string.feedback_header_2)).append("\n\n");
        return deviceDetails.toString();
    }

}
