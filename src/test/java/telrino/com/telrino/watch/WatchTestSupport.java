package telrino.com.telrino.watch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;

import telrino.com.telrino.R;
import telrino.com.telrino.services.ListenForHandHeldMessagesService;

/** Shared steps of the watch tests: the phone's side of the message API and the list rows. */
final class WatchTestSupport {
    private WatchTestSupport() {
    }

    static void reset() {
        Wearable.reset();
        Wearable.connectNode("phone");
    }

    /** Hands the watch's listener service a message from the phone, then runs the main looper. */
    static void fromPhone(String path, String data) {
        ListenForHandHeldMessagesService service =
                Robolectric.buildService(ListenForHandHeldMessagesService.class).create().get();
        service.onMessageReceived(new Wearable.Message("phone", path, data.getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the screen's list at the position, the list laid out on a watch-sized screen. */
    static View row(Activity activity, int position) {
        WearableListView list = activity.findViewById(R.id.wearable_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 640);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.name)).getText().toString();
    }
}
