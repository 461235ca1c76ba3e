package telrino.com.telrino;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import telrino.com.telrino.helpers.AdMobHelper;
import telrino.com.telrino.helpers.PermissionHelper;
import telrino.com.telrino.listener.ErrorCallback;
import telrino.com.telrino.listener.MessageCallback;
import telrino.com.telrino.listener.SimpleCallback;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.tabs.SlidingTabLayout;
import telrino.com.telrino.tabs.WearSpeakerPagerAdapter;
import telrino.com.telrino.wear.messaging.SendMessageHelper;

/**
 * The phone app's launcher: four tabs over a ViewPager, the host the tab fragments call back.
 */
public class MainActivity extends AppCompatActivity implements AppComponent, MessageCallback,
        SimpleCallback, ErrorCallback, PermissionHelper.PermissionCallback {

    private AdMobHelper adMobHelper;
    private WearSpeakerPagerAdapter pagerAdapter;
    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adMobHelper = new AdMobHelper();
        adMobHelper.init(this);

        ViewPager viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new WearSpeakerPagerAdapter(getSupportFragmentManager(), this, viewPager,
                adMobHelper);
        SlidingTabLayout tabs = findViewById(R.id.sliding_tabs);
        tabs.setDistributeEvenly(true);
        tabs.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.accent));
        tabs.setViewPager(viewPager);

        permissionHelper = new PermissionHelper(this, this);
        permissionHelper.checkContactsPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied request is not asked again; a granted one goes on to the next check.
        for (int result : grantResults) {
            if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        permissionHelper.checkContactsPermission();
    }

    @Override
    public void onPermissionsReady() {
        AppLogger.logDebug("MainActivity", "onPermissionsReady()");
    }

    @Override
    public void onMessage(String path, String message) {
        new SendMessageHelper().broadcastMessage(this, path, message);
    }

    @Override
    public void onDone() {
        AppLogger.logDebug("MainActivity", "onDone()");
    }

    @Override
    public void onFinished() {
        AppLogger.logDebug("MainActivity", "onFinished()");
    }

    @Override
    public void onFailure(String message) {
        AppLogger.logDebug("MainActivity", "onFailure() " + message);
    }

    @Override
    protected void onDestroy() {
        pagerAdapter.cleanUp2();
        super.onDestroy();
    }
}
