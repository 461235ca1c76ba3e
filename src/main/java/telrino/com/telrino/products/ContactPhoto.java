/*
 * Pairs an ImageView with a Bitmap so both travel as one value; only the constructor sets them.
 */
package telrino.com.telrino.products;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ContactPhoto {

  private ImageView imageView;
  private Bitmap bitmap;

  public ContactPhoto(ImageView imageView, Bitmap bitmap) {
    this.imageView = imageView;
    this.bitmap = bitmap;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public ImageView getImageView() {
    return imageView;
  }
}
