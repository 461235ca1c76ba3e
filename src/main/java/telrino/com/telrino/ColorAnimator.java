package telrino.com.telrino;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import java.util.Random;

import telrino.com.telrino.repository.DataStore;

/**
 * Colours a prompt's background from the stored colour: a fixed colour as it is, a new random
 * colour every interval for RANDOM_COLOR_ON, and none for RANDOM_COLOR_OFF.
 */
public class ColorAnimator {
    private final Context context;
    private final View layout;
    private final long interval;
    private final Handler handler = new Handler();
    private final Random random = new Random();
    private final Runnable nextColor = new Runnable() {
        @Override
        public void run() {
            layout.setBackgroundColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            handler.postDelayed(this, interval);
        }
    };

    public ColorAnimator(Context context, View layout, long interval) {
        this.context = context;
        this.layout = layout;
        this.interval = interval;
    }

    /**
     * Reads the stored colour again, so a new colour from the phone replaces the running one.
     */
    public void start() {
        stop();
        String color = DataStore.getInstance(context).getColor();
        if ("RANDOM_COLOR_ON".equals(color)) {
            nextColor.run();
        } else if ("RANDOM_COLOR_OFF".equals(color)) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            try {
                layout.setBackgroundColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                layout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public void stop() {
        handler.removeCallbacks(nextColor);
    }
}
