package telrino.com.telrino.store;

import static telrino.com.telrino.TestSupport.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import telrino.com.telrino.MainActivity;
import telrino.com.telrino.R;

/** Shared steps of the shop and buy tests: the app started on its Shop tab. */
final class ShopTestSupport {
    private ShopTestSupport() {
    }

    /** A store that owns nothing and a buyer who doesn't pay; a watch to send to. */
    static void reset() {
        IInAppBillingService.reset();
        Wearable.reset();
        Wearable.connectNode("watch");
    }

    /** Starts the app, selects the Shop tab and waits for the store's inventory to fill it. */
    static ActivityController<MainActivity> openShop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> list(activity).getAdapter().getItemCount() == 5 && row(activity, 0) != null);
        return controller;
    }

    static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.storeList);
    }

    static View row(MainActivity activity, int position) {
        RecyclerView.ViewHolder holder = list(activity).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
