/*
 * Shows two feature graphics, each with a button that opens an app store listing. onCreateView
 * inflates the layout, finds the views and passes each drawable through loadImage, which decodes
 * it into a Bitmap and keeps it in bitmapCache keyed by resource id. It then attaches the two
 * click listeners. Bitmaps are created only while the view is built, and onDestroy hands them to
 * recycleBitmaps, which recycles them, detaches them from both image views and discards the map.
 */
package telrino.com.telrino.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.R;

public class RecommendedAppsFragment extends Fragment implements AppComponent {

    private View rootView;
    private ImageView shakeGraphicView;
    private ImageView cryptoGraphicView;
    private View shakeMoreInfoButton;
    private View cryptoMoreInfoButton;
    /**
     * Keyed by drawable resource id, so loading the same id twice decodes it once and both callers
     * share one Bitmap instance.
     */
    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    // Frees every cached bitmap and drops the cache itself.
    public void recycleBitmaps(){
        // Any exception raised while recycling or clearing is caught and printed, so it never
        // escapes into onDestroy.
        try {
            for (Bitmap bitmap : bitmapCache.values()){
                if (bitmap != null){
                    bitmap.recycle();
                }
            }
            if (shakeGraphicView != null){
                shakeGraphicView.setImageBitmap(null);
            }
            if (cryptoGraphicView != null){
                cryptoGraphicView.setImageBitmap(null);
            }
            bitmapCache.clear();
            bitmapCache = null;
            System.gc();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    } private void setMoreInfoListeners(){
        // Each button sends ACTION_VIEW with a market: URI, which Android resolves to an installed
        // store app showing that package's listing.
        shakeMoreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.examplevendor.shakeflashlighttorce"));
                startActivity(intent);
            }
        });
        cryptoMoreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.examplevendor.cryptowear"));
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot uses the container only for layout parameters; the
        // fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.recommended_apps, container,
                false);
        shakeGraphicView = rootView.findViewById(R.id.wear_screen_shots_id);
        cryptoGraphicView = rootView.findViewById(R.id.wear_screen_shots_id_2);
        shakeMoreInfoButton = rootView.findViewById(R.id.moreInfo);
        cryptoMoreInfoButton = rootView.findViewById(R.id.moreInfo2);
        loadImage(R.drawable.shake_feature_graphic,shakeGraphicView);
        loadImage(R.drawable.crypto_feature_graphic,cryptoGraphicView);
        setMoreInfoListeners();
        return rootView;
    }

    // Decodes the resource once and reuses the cached bitmap afterwards.
    public void loadImage(int resourceId, ImageView view){
        // Worked trace for the shake graphic: on the first call get returns null, so the raw
        // resource is opened, decoded, closed and stored. On a second call with the same id the
        // map hit skips decoding. If decodeStream returns null, null is stored, and the next call
        // decodes again.
        Bitmap bitmap = bitmapCache.get(resourceId);
        if (bitmap == null){
            // openRawResource gives the file's raw bytes, and decodeStream with no options decodes
            // them at the file's own pixel size, with no density scaling.
            InputStream stream = getResources().openRawResource(resourceId);
            bitmap = BitmapFactory.decodeStream(stream);
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bitmapCache.put(resourceId, bitmap);
        }
        // A null bitmap leaves the view showing nothing.
        view.setImageBitmap(bitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, once this fragment will no longer show the graphics.
        recycleBitmaps();
    }
}
