/*
 * Gives repositories the application context and the shared preferences helper, fetching both from
 * their singletons on every call.
 */
package telrino.com.telrino.repository;

import android.content.Context;

import telrino.com.telrino.WearApplication;
import telrino.com.telrino.storage.PreferenceUtil;

public class BaseDataSource {
    public Context getContext() {
        return WearApplication.getInstance();
    }

    public PreferenceUtil getPreferences() {
        return PreferenceUtil.getInstance();
    }
}
