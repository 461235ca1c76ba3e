package telrino.com.telrino.storage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The app's version from the package manager, and its store page.
 */
public class AppInfo {
    private static AppInfo instance;

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    private PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /** The version name, or an empty text when the package manager does not know the app. */
    public String getVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logError("AppInfo", e.toString());
            return "";
        }
    }

    /** The version code, or 0 when the package manager does not know the app. */
    public int getVersionCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logError("AppInfo", e.toString());
            return 0;
        }
    }

    public void rateApp(Context context) {
        openWearSpeakerOnPlay(context);
    }

    /** Opens the app's store page; FLAG_ACTIVITY_NEW_TASK lets a service or the app start it. */
    public void openWearSpeakerOnPlay(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
