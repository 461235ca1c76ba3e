/*
 * Picasso transformation that turns any bitmap into a round image of side min(width, height).
 * Picasso calls transform with the loaded bitmap and caches the result under key().
 */
package telrino.com.telrino.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a bitmap to its centered square and draws it as an anti-aliased circle; key() returns the
 * fixed name "circle".
 */
public class CircleTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap bitmap) {
        // Side of the largest centered square. For a 300x200 bitmap, min is 200, so the crop
        // starts at x=(300-200)/2=50 and y=0.
        int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - min) / 2, (bitmap.getHeight() - min) / 2, min, min);
        // createBitmap can hand back the source itself when the crop covers the whole bitmap, as
        // with a square input. So the source is recycled only when a separate copy exists.
        if (croppedBitmap != bitmap) {
            bitmap.recycle();
        }
        Bitmap circleBitmap = Bitmap.createBitmap(min, min, bitmap.getConfig());
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        // With CLAMP, the shader paints the cropped pixels at their own coordinates, so a circle
        // centered at (radius, radius) lines up exactly with the square.
        paint.setShader(new BitmapShader(croppedBitmap, tileMode, tileMode));
        paint.setAntiAlias(true);
        float radius = min / 2.0f;
        canvas.drawCircle(radius, radius, radius, paint);
        // The cropped copy is not needed once the circle is drawn. Only circleBitmap is returned.
        croppedBitmap.recycle();
        return circleBitmap;
    }

    @Override
    public String key() {
        return "circle";
    }
}
