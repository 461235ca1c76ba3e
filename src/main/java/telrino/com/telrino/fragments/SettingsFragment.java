/*
 * Builds the settings screen. Each row gets its own listener class, which opens an activity, a
 * share or email chooser, or a settings dialog. onAttach stores the application context and casts
 * the host activity to the two callbacks. onCreateView wires the rows and calls
 * refreshAllSettings, which fills the summary texts from PreferenceUtil and shows or hides the
 * paid rows according to whether ProductsManager reports their product as enabled. While the
 * fragment is resumed, a RefreshReceiver registered on the application context reruns that refresh
 * whenever a "REFRESH_DATA_INTENT" broadcast arrives. The dialogs receive the summary TextView
 * they update.
 */
package telrino.com.telrino.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import telrino.com.telrino.AboutActivity;
import telrino.com.telrino.AppComponent;
import telrino.com.telrino.ColorPickerActivity;
import telrino.com.telrino.R;
import telrino.com.telrino.WearApplication;
import telrino.com.telrino.dialogs.AskOptionDialog;
import telrino.com.telrino.dialogs.VibrateDurationDialog;
import telrino.com.telrino.dialogs.WearTimeoutDialog;
import telrino.com.telrino.helpers.FeedbackHelper;
import telrino.com.telrino.listener.MessageCallback;
import telrino.com.telrino.listener.SimpleCallback;
import telrino.com.telrino.presentation.view.activity.FavoritesActivity;
import telrino.com.telrino.services2.ManagerFactory;
import telrino.com.telrino.services2.ProductsManager;
import telrino.com.telrino.storage.AppInfo;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.storage.DialogData;
import telrino.com.telrino.storage.DialogDataUtil;
import telrino.com.telrino.storage.PreferenceUtil;

public class SettingsFragment extends Fragment implements AppComponent {
    private View rootView;
    private LinearLayout askSettingsLayout;
    private LinearLayout timeoutLayout;
    private LinearLayout colorsLayout;
    private LinearLayout favoritesLayout;
    private TextView askMeFirstText;
    private TextView timeoutText;
    private TextView accountSettingText;
    private TextView vibrateDurationText;
    private Context appContext;
    /**
     * Created in onCreate, and created again in registerRefreshReceiver if it is null. It is
     * registered in onResume and unregistered in onPause.
     */
    private RefreshReceiver refreshReceiver;
    /**
     * Set from the host activity in onAttach and handed to the timeout and vibrate-duration
     * dialogs.
     */
    private MessageCallback wearMessenger;
    /**
     * Set from the host activity in onAttach. Its onDone is called when the account row is tapped,
     * so the host decides how an account is picked.
     */
    private SimpleCallback accountChooser;

    public SettingsFragment() {
        AppLogger.logDebug("SettingsFragment", "SettingsFragment()");
        // A retained instance survives configuration changes, so onCreate and onDestroy are
        // skipped then. onAttach and onCreateView still run for the new activity, which refreshes
        // appContext, the callbacks and the views.
        setRetainInstance(true);
    }

    private class TellAFriendClickListener implements View.OnClickListener {
        private void tellAFriend() {
            try {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The resulting text is a newline, the message body, two newlines, the store URL,
                // a space and two newlines, for example "\nbody\n\nurl \n\n".
                String shareBody = "\n" + getString(R.string.tell_a_friend_msg_body) + "\n\n";
                shareBody += getString(R.string.app_play_store_url) + " \n\n";
                intent.putExtra(Intent.EXTRA_TEXT,
                        shareBody);
                // The chooser lets the user pick any app that accepts plain-text ACTION_SEND.
                // Failures are caught and printed, so a tap can fail without crashing.
                startActivity(Intent.createChooser(intent, "choose one"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            tellAFriend();
        }
    }

    private class ContactDeveloperClickListener implements View.OnClickListener {
        public void contactDeveloper() {
            FeedbackHelper feedbackHelper = new FeedbackHelper();
            // The header is built from the activity first and then passed into
            // createFeedbackIntent to form the email.
            String feedbackHeader = feedbackHelper
                    .getFeedbackHeader(getActivity());
            try {
                Intent emailIntent = feedbackHelper.
                        createFeedbackIntent(getActivity(), feedbackHeader);
                // Started through the activity rather than the fragment, so the result for request
                // code 1122 goes to the activity's onActivityResult and not to this fragment's.
                getActivity().startActivityForResult(
                        Intent.createChooser(emailIntent,
                                getString(R.string.contact_wear_speaker)),
                        1122);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            contactDeveloper();
        }
    }

    private class RateAppClickListener implements View.OnClickListener {
        private void rateApp() {
            // Rating is delegated entirely to the AppInfo singleton, using the fragment's current
            // context.
            AppInfo.getInstance().rateApp(getContext());
        }

        @Override
        public void onClick(View view) {
            rateApp();
        }
    }

    private class AboutClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(appContext, AboutActivity.class);
            // The fragment's startActivity goes through the host activity, so the application
            // context in the Intent needs no NEW_TASK flag.
            startActivity(i);
        }
    }

    private class TimeoutClickListener implements View.OnClickListener {
        private void showTimeoutDialog() {
            WearApplication wearApplication = (WearApplication) getActivity()
                    .getApplicationContext();
            WearTimeoutDialog newFragment = new WearTimeoutDialog();
            // The dialog gets timeoutText so it can write the chosen value straight into the
            // summary, and wearMessenger so it can pass the choice on. The tag names the dialog in
            // the activity's fragment manager.
            newFragment.setup(wearApplication, timeoutText, wearMessenger);
            newFragment.show(getActivity().getSupportFragmentManager(),
                    "TimeoutDialog");
        }

        @Override
        public void onClick(View view) {
            showTimeoutDialog();
        }
    }

    private class VibrateDurationClickListener implements View.OnClickListener {
        private void showVibrateDurationDialog() {
            WearApplication wearApplication = (WearApplication) getActivity()
                    .getApplicationContext();
            VibrateDurationDialog newFragment = new VibrateDurationDialog();
            // Same pattern as the timeout dialog, writing into vibrateDurationText.
            newFragment.setup(wearApplication, vibrateDurationText, wearMessenger);
            newFragment.show(getActivity().getSupportFragmentManager(),
                    "VibrateDurationDialog");
        }

        @Override
        public void onClick(View view) {
            showVibrateDurationDialog();
        }
    }

    private class ChooseAccountClickListener implements View.OnClickListener {
        private void openAccountChooser() {
            accountChooser.onDone();
        }

        @Override
        public void onClick(View view) {
            openAccountChooser();
        }
    }

    private class AskMeFirstClickListener implements View.OnClickListener {
        private void showAskMeFirstDialog() {
            WearApplication wearApplication = (WearApplication) getActivity()
                    .getApplicationContext();
            AskOptionDialog newFragment = new AskOptionDialog();
            // Unlike the timeout and vibrate dialogs, this one gets no messenger, only the
            // application and the summary text.
            newFragment.setup(wearApplication, askMeFirstText);
            newFragment.show(getActivity().getSupportFragmentManager(),
                    "AskMeFirstDialog");
        }

        @Override
        public void onClick(View view) {
            showAskMeFirstDialog();
        }
    }

    private class ColorPickerClickListener implements View.OnClickListener {
        private void openColorPicker() {
            Intent i = new Intent(appContext, ColorPickerActivity.class);
            startActivity(i);
        }

        @Override
        public void onClick(View view) {
            openColorPicker();
        }
    }

    private class FavoritesClickListener implements View.OnClickListener {
        private void openFavorites() {
            Intent i = new Intent(appContext, FavoritesActivity.class);
            startActivity(i);
        }

        @Override
        public void onClick(View view) {
            openFavorites();
        }
    }

    private void updateAccountSetting() {
        // Concatenating with "" turns a null token into the text "null" instead of passing null to
        // setText.
        accountSettingText.setText("" + PreferenceUtil.getInstance().getEncryptedToken());
    }

    private void updateVibrateDuration() {
        String value = PreferenceUtil.getInstance().getVibrateTime();
        List<DialogData> vibrateDurationOptions = VibrateDurationDialog.buildOptions();
        // Maps the stored value back to its label by searching the same option list the vibrate
        // dialog offers, so the summary matches the wording the dialog shows.
        DialogData dialogData = DialogDataUtil.getInstance().findByValue(vibrateDurationOptions, value);
        vibrateDurationText.setText(dialogData.getDisplayText());
    }


    /**
     * Called from onCreateView and from the receiver. Each call rereads preferences and product
     * state, so repeated calls are harmless.
     */
    private void refreshAllSettings() {
        updateAccountSetting();
        updateVibrateDuration();
        updateAskMeFirstSettings();
        updateColorsSettings();
        updateFavoritesSettings();
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver is registered only for this action, so this check is a second filter on
            // the same string.
            if (action.equals("REFRESH_DATA_INTENT")) {
                refreshAllSettings();
            }
        }
    }

    private void updateAskMeFirstSettings() {
        ProductsManager productsManager = ManagerFactory
                .getInstance()
                .getManager(ProductsManager.class);

        // When the product is disabled, both rows are hidden and their texts are left as they
        // were.
        if (productsManager.getProductById("advanced_ask_me_first_product").isEnabled()) {
            askSettingsLayout.setVisibility(LinearLayout.VISIBLE);
            timeoutLayout.setVisibility(LinearLayout.VISIBLE);
            boolean syncEnabled = PreferenceUtil.getInstance().isSyncEnabled();
            // The sync preference picks which of the two ask-option labels is shown.
            if (syncEnabled) {
                askMeFirstText.setText(getString(R.string.chosen_ask_option_advanced));
            } else {
                askMeFirstText.setText(getString(R.string.chosen_ask_option_basic));
            }

            int advTimeout = PreferenceUtil.getInstance().getAdvTimeout();
            String advTimeoutText = null;
            // 0 maps to "Auto Dim" and 1 to "Stay On". Any other value leaves advTimeoutText null,
            // and setText(null) shows an empty summary.
            if (advTimeout == 0) {
                advTimeoutText = "Auto Dim";
            } else if (advTimeout == 1) {
                advTimeoutText = "Stay On";
            }
            timeoutText.setText(advTimeoutText);
        } else {
            askSettingsLayout.setVisibility(LinearLayout.GONE);
            timeoutLayout.setVisibility(LinearLayout.GONE);
        }

    }

    private void updateColorsSettings() {
        ProductsManager productsManager = ManagerFactory
                .getInstance()
                .getManager(ProductsManager.class);
        int visibility;
        // The colors row is shown only while its product is enabled and is removed from layout
        // (GONE) otherwise.
        if (productsManager.getProductById("fun_colors_product").isEnabled()) {
            visibility = LinearLayout.VISIBLE;

        } else {
            visibility = LinearLayout.GONE;
        }
        colorsLayout.setVisibility(visibility);
    }

    private void updateFavoritesSettings() {
        ProductsManager productsManager = ManagerFactory
                .getInstance()
                .getManager(ProductsManager.class);
        int visibility;
        // Same gate as the colors row, keyed on the contacts product.
        if (productsManager.getProductById("view_contacts_product").isEnabled()) {
            visibility = LinearLayout.VISIBLE;

        } else {
            visibility = LinearLayout.GONE;
        }
        favoritesLayout.setVisibility(visibility);
    }

    private void releaseViews() {
        // Dropping these references stops the retained instance from keeping the context, the
        // views and the host callback alive after destruction.
        AppLogger.logDebug("SettingsFragment", "nullAll()");
        appContext = null;
        rootView = null;
        askSettingsLayout = null;
        timeoutLayout = null;
        colorsLayout = null;
        refreshReceiver = null;
        askMeFirstText = null;
        timeoutText = null;
        wearMessenger = null;
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            // Unregisters from the same application context it was registered on in
            // registerRefreshReceiver.
            appContext.unregisterReceiver(refreshReceiver);
        }
    }

    private void registerRefreshReceiver() {
        if (refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
        }
        // Registering on the application context means any matching broadcast in the app reaches
        // this receiver, but only between onResume and onPause.
        IntentFilter intentFilter = new IntentFilter("REFRESH_DATA_INTENT");
        appContext.registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_layout, container, false);
        LinearLayout tellAFriend = rootView.findViewById(R.id.tell_a_friend_layout);
        tellAFriend.setOnClickListener(new TellAFriendClickListener());
        LinearLayout contactDeveloper = rootView.findViewById(R.id.contact_developer_layout);
        contactDeveloper.setOnClickListener(new ContactDeveloperClickListener());
        LinearLayout about = rootView.findViewById(R.id.about_info);
        about.setOnClickListener(new AboutClickListener());
        LinearLayout rateApp = rootView.findViewById(R.id.rate_app_layout);
        rateApp.setOnClickListener(new RateAppClickListener());
        askSettingsLayout = rootView.findViewById(R.id.adv_ask_settings_layout);
        timeoutLayout = rootView.findViewById(R.id.adv_timeout_layout);
        colorsLayout = rootView.findViewById(R.id.adv_colors_settings_layout);
        LinearLayout askSettings = rootView.findViewById(R.id.adv_ask_settings_layout_clickable);
        askSettings.setOnClickListener(new AskMeFirstClickListener());
        LinearLayout timeout = rootView.findViewById(R.id.adv_timeout_layout_clickable);
        timeout.setOnClickListener(new TimeoutClickListener());
        LinearLayout colors = rootView.findViewById(R.id.adv_colors_settings_layout_clickable);
        colors.setOnClickListener(new ColorPickerClickListener());
        LinearLayout vibrateDuration = rootView.findViewById(R.id.wear_vibrate_duration_layout_clickable);
        vibrateDuration.setOnClickListener(new VibrateDurationClickListener());
        LinearLayout chooseAccount = rootView.findViewById(R.id.choose_account_layout_clickable);
        chooseAccount.setOnClickListener(new ChooseAccountClickListener());
        askMeFirstText = rootView.findViewById(R.id.chosen_ask_me_first);
        timeoutText = rootView.findViewById(R.id.adv_wear_timeout_sub_title_id);
        vibrateDurationText = rootView.findViewById(R.id.chosen_wear_vibrate_duration_setting);
        accountSettingText = rootView.findViewById(R.id.chosen_account_setting);
        favoritesLayout = rootView.findViewById(R.id.adv_favorite_settings_layout);
        LinearLayout favorites = rootView.findViewById(R.id.adv_favorite_settings_layout_clickable);
        favorites.setOnClickListener(new FavoritesClickListener());
        // Fills every summary right away, so the first display is correct without waiting for a
        // broadcast.
        refreshAllSettings();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the codes. The feedback request is started from the activity, so its 1122
        // result does not arrive here.
        AppLogger.logDebug("SettingsFragment", "onActivityResult() requestCode = " + requestCode
                + " resultCode = " + resultCode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Whatever getActivity() returns must implement both MessageCallback and SimpleCallback, or the
        // casts below throw ClassCastException while attaching.
        appContext = getActivity().getApplicationContext();
        wearMessenger = (MessageCallback) getActivity();
        accountChooser = (SimpleCallback) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logDebug("SettingsFragment", "onCreate()");
        refreshReceiver = new RefreshReceiver();
        // appContext is already set here because onAttach runs before onCreate.
        Vibrator v = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.logDebug("SettingsFragment", "onDestroy()");
        // Runs after super.onDestroy, which only happens when the retained instance is really
        // discarded and not on a configuration change.
        releaseViews();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerRefreshReceiver in onResume. Each onPause must follow an onResume so the receiver is
        // never unregistered twice.
        unregisterRefreshReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts sent while the fragment is paused are not received, so values changed in the
        // meantime appear only on the next broadcast or the next onCreateView.
        registerRefreshReceiver();
    }
}
