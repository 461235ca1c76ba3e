/*
 * Lays out an activity's window at an exact pixel size, prints the non-empty text of every visible
 * text view, draws the window into a bitmap and writes it as a PNG at the given path. The walk for
 * texts is depth-first and skips any view that is not visible, together with all its children.
 */
package telrino.com.telrino.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Prints the texts an activity shows and draws its window into a PNG (the starts use it). */
final class StartScreen {
    private StartScreen() {
    }

    static void show(Activity activity, int width, int height, String pngPath) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Measuring with EXACTLY forces the given size regardless of the configured screen; layout
        // has to follow measure before anything can be drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(pngPath)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn into " + pngPath);
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
