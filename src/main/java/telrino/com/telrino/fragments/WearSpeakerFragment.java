/*
 * Runs the wear speaker settings screen, where three switches stand for one loudspeaker mode that
 * is stored through PreferenceUtil and pushed to the host activity. Switch listeners turn a user
 * change into a state string or an advanced-ask flag and then ask SpeakerPresenter to re-apply the
 * mode. The presenter answers through the view methods here, which set switches, images, texts and
 * colors. While the presenter reports busy, the listeners do nothing, so switch changes made by
 * the code itself are not saved again. Two receivers, registered on the application context,
 * re-apply the mode on a refresh broadcast and turn the speaker off when the service broadcasts
 * its stop action.
 */
package telrino.com.telrino.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import telrino.com.telrino.R;
import telrino.com.telrino.WearApplication;
import telrino.com.telrino.listener.MessageCallback;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.storage.PreferenceUtil;
import telrino.com.telrino.services.ServiceUtils;
import telrino.com.telrino.services.WearSpeakerService;
import telrino.com.telrino.settings.options.SpeakerOption;
import telrino.com.telrino.ui.contract.SpeakerView2;
import telrino.com.telrino.ui.fragment.BaseFragment;
import telrino.com.telrino.ui.presenter.SpeakerPresenter;

/**
 * Speaker mode screen. Three switches (speaker on, ask first, answer calls) are saved as a
 * loudspeaker state string, sent to the host over "/PREFERENCE", and then shown again by
 * SpeakerPresenter through the SpeakerView2 callbacks.
 */
public class WearSpeakerFragment extends BaseFragment implements SpeakerView2 {

  /**
   * Action the refresh receiver filters on; a broadcast with it makes the presenter re-apply the
   * stored mode.
   */
  private static final String BROADCAST_ACTION = "REFRESH_DATA_INTENT";
  /**
   * The host activity, cast in onAttach; each saved state string is sent to it under
   * "/PREFERENCE".
   */
  private MessageCallback wearClient;
  /**
   * Application context used to register and unregister both receivers; clearViews sets it to
   * null, so unregisterReceivers has to run before clearViews.
   */
  private Context context;
  private TextView currentSettingChosen;
  private TextView currentSettingDesc;
  private TextView advancedTextView;
  private ImageView speakerImage;
  private Switch enableSpeakerSwitch;
  private Switch askMyWearSwitch;
  private Switch answerCallsSwitch;
  private View rootView;
  private RefreshDataReceiver refreshReceiver;
  private SpeakerPresenter presenter;
  private ServiceStopReceiver serviceStopReceiver;
  /**
   * Decoded bitmaps keyed by raw resource id, so each image is decoded once; releaseBitmaps
   * recycles them and then drops the map.
   */
  private Map<Integer, Bitmap> bitmapCache = new HashMap<>();

  public WearSpeakerFragment() {
    AppLogger.log("WearSpeakerFragment", "WearStoreFragment()");
    // A retained instance keeps presenter, receivers and the bitmap cache across activity
    // recreation instead of building them again.
    setRetainInstance(true);
  }

  private void turnSpeakerOff() {
    // setChecked fires the enable listener only when the state actually changes, and that listener
    // acts only while the presenter is not busy.
    enableSpeakerSwitch.setChecked(false);
    ServiceUtils.Companion.stopWearSpeaker(WearApplication.getInstance());
  }

  private void turnSpeakerOn() {
    enableSpeakerSwitch.setChecked(true);
    ServiceUtils.Companion.startWearSpeaker(WearApplication.getInstance());
  }

  private void setupListeners() {

    enableSpeakerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        setSpeakerEnabled(isChecked);
      }
    });

    askMyWearSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecking ask-first falls back to plain speaker on, and answer-calls is cleared so only
        // one of the two options stays checked.
        if (!presenter.isBusy()) {
          String pref;
          if (askMyWearSwitch.isChecked()) {
            // Which ask-first string is saved depends on the sync flag: with sync enabled the
            // advanced variant is saved, otherwise the plain one.
            if (PreferenceUtil.getInstance().isSyncEnabled()) {
              // advanced ask first option
              pref = "LOUD_SPEAKER_ADV_ASK_FIRST";
            }
            else {
              // vanila ask first option
              pref = "LOUD_SPEAKER_ASK_FIRST";
            }
          }
          else {
            pref = "LOUD_SPEAKER_ON";
          }

          answerCallsSwitch.setChecked(false);

          saveSpeakerPreference(pref);

          presenter.applySpeakerMode(PreferenceUtil.getInstance().isAdvancedAskEnabled());
        }
      }
    });

    answerCallsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // This option saves no state string; checking it starts the speaker and sets the
        // advanced-ask flag, and unchecking clears that flag, which the presenter then reads.
        if (!presenter.isBusy()) {
          if (answerCallsSwitch.isChecked()) {
            turnSpeakerOn();
            PreferenceUtil.getInstance().enableAdvancedAsk();
          }
          else {
            PreferenceUtil.getInstance().clearAdvancedFlag();
          }

          // Unchecking ask-first keeps the two options exclusive; while not busy, its own listener
          // also reacts to this change.
          askMyWearSwitch.setChecked(false);
          presenter.applySpeakerMode(PreferenceUtil.getInstance().isAdvancedAskEnabled());
        }
      }
    });
  }

  private void saveSpeakerPreference(String pref) {

    AppLogger.log("WearSpeakerFragment", "setSpeakerPreference " + pref);

    // The state is stored locally first, then the same string goes to the host, so the phone and
    // the stored value agree.
    PreferenceUtil.getInstance().setLoudSpeakerState(pref);

    wearClient.onMessage("/PREFERENCE", pref);
  }

  private void setTextColorRes(int rs) {
    int color = getResources().getColor(rs);
    currentSettingChosen.setTextColor(color);
  }

  private void setSpeakerEnabled(boolean enable) {
    // Maps the enable switch straight to ON or OFF, for example false gives "LOUD_SPEAKER_OFF",
    // and resets both sub-options before saving.
    if (!presenter.isBusy()) {

      String pref = enable ? "LOUD_SPEAKER_ON" : "LOUD_SPEAKER_OFF";
      askMyWearSwitch.setChecked(false);
      answerCallsSwitch.setChecked(false);
      saveSpeakerPreference(pref);
      presenter.applySpeakerMode(PreferenceUtil.getInstance().isAdvancedAskEnabled());
    }
  }

  @Override
  public void initViews() {

    // The presenter is created here and not in onCreateView, which already uses it to mark busy
    // and load the mode.
    presenter = new SpeakerPresenter(this);
  }
  /**
   * Recycles every cached bitmap, detaches the image view and drops the cache; any exception is
   * printed and not thrown.
   */
  public void releaseBitmaps() {
    try {
      for (Bitmap img : bitmapCache.values()) {
        if (img != null) {
          img.recycle();
        }
      }

      if (speakerImage != null) {
        speakerImage.setImageBitmap(null);
      }
      bitmapCache.clear();
      bitmapCache = null;
      System.gc(); // Hint to Garbage Collector
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.wear_speaker_layout, container, false);

    enableSpeakerSwitch = rootView.findViewById(R.id.enable_speaker_switch);
    speakerImage = rootView.findViewById(R.id.the_speaker_image);
    askMyWearSwitch = rootView.findViewById(R.id.ask_my_wear_switch);
    answerCallsSwitch = rootView.findViewById(R.id.answer_calls_automatically);
    currentSettingChosen = rootView.findViewById(R.id.current_setting_chosen);
    currentSettingDesc = rootView.findViewById(R.id.current_setting_desc);
    advancedTextView = rootView.findViewById(R.id.advanced_textView);

    // Marked busy before the listeners are attached and the stored mode is loaded, so switch
    // changes made during loading are not saved back.
    presenter.markBusy();

    View topLayout = rootView.findViewById(R.id.top_layout);

    setupListeners();

    presenter.loadSpeakerMode(PreferenceUtil.getInstance().isAdvancedAskEnabled());

    return rootView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    context = getActivity().getApplicationContext();
    // The host activity must implement MessageCallback, otherwise this cast throws
    // ClassCastException.
    wearClient = (MessageCallback) getActivity();
  }

  @Override
  public void showStatus(SpeakerOption speakerOption) {

    currentSettingChosen.setText(speakerOption.getTitle());
    currentSettingDesc.setText(speakerOption.getDescription());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    AppLogger.log("WearSpeakerFragment", "onCreate()");
    super.onCreate(savedInstanceState);

    // Created once here; registerReceivers builds them again if they were cleared.
    refreshReceiver = new RefreshDataReceiver();
    serviceStopReceiver = new ServiceStopReceiver();
  }

  public void showImageResource(int res) {

    // A cache miss decodes the raw resource and closes the stream; a failed close is only printed,
    // and the bitmap is cached anyway.
    Bitmap img = bitmapCache.get(res);

    if (img == null) {
      InputStream is = getResources().openRawResource(res);
      img = BitmapFactory.decodeStream(is);
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      bitmapCache.put(res, img);
    }

    speakerImage.setImageBitmap(img);
  }

  @Override
  public void showNotEnabledImage() {
    showImageResource(R.drawable.icon_settings_watch_lg_wear_not_enabledv3);
  }

  @Override
  public void enableSpeakerOnly() {
    turnSpeakerOn();
    askMyWearSwitch.setChecked(false);
    answerCallsSwitch.setChecked(false);
  }

  @Override
  public void clearViews() {
    AppLogger.log("WearSpeakerFragment", "nullAll()");
    // Called when the view is torn down; after this, every method that touches these fields needs
    // them to be set again.
    context = null;
    releaseBitmaps();
    enableSpeakerSwitch = null;
    refreshReceiver = null;
    askMyWearSwitch = null;
    presenter = null;
    currentSettingChosen = null;
    currentSettingDesc = null;
    advancedTextView = null;
    rootView = null;
    wearClient = null;
    answerCallsSwitch = null;
  }

  @Override
  public void enableAskMyWear() {
    askMyWearSwitch.setChecked(true);
    turnSpeakerOn();
    answerCallsSwitch.setChecked(false);
  }

  @Override
  public void setGrayTextColor() {
    setTextColorRes(R.color.wl_gray);
  }

  @Override
  public void hideAdvancedText() {
    advancedTextView.setVisibility(View.GONE);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    int currentOrientation = newConfig.orientation;
  }

  @Override
  public void showAdvancedText() {
    advancedTextView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    AppLogger.log("WearSpeakerFragment", "onDestroy()");
    // Lets the presenter end its work when the fragment is destroyed.
    presenter.stop();
  }

  @Override
  public void unregisterReceivers() {
    // Each receiver is unregistered only if it exists; unregistering one that was never registered
    // throws IllegalArgumentException.
    if (refreshReceiver != null) {
      context.unregisterReceiver(refreshReceiver);
    }
    if (serviceStopReceiver != null) {
      context.unregisterReceiver(serviceStopReceiver);
    }
  }

  @Override
  public void enableAnswerCalls() {
    answerCallsSwitch.setChecked(true);
    turnSpeakerOn();
    askMyWearSwitch.setChecked(false);
  }

  @Override
  public void onPause() {
    super.onPause();
    presenter.pause();
  }

  @Override
  public void setAccentColor() {
    setTextColorRes(R.color.accent);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-reads the advanced-ask flag on each resume, so changes made elsewhere show up.
    presenter.refreshSpeaker(PreferenceUtil.getInstance().isAdvancedAskEnabled());
  }

  private class RefreshDataReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Re-applies the mode from the stored advanced-ask flag on each matching broadcast.
      if (intent.getAction().equals(BROADCAST_ACTION)) {
        presenter.applySpeakerMode(PreferenceUtil.getInstance().isAdvancedAskEnabled());
      }
    }
  }

  @Override
  public void showAlwaysOnImage() {
    showImageResource(R.drawable.icon_settings_watch_lg_wear_always_on);
  }

  @Override
  public void disableSpeaker() {
    turnSpeakerOff();
    askMyWearSwitch.setChecked(false);
    answerCallsSwitch.setChecked(false);
  }

  @Override
  public void showAdvancedImage() {
    showImageResource(R.drawable.icon_settings_watch_lg_advanced);
  }

  @Override
  public void registerReceivers() {
    // Receivers are rebuilt if they were set to null, so a register after clearViews still has
    // objects to register.
    if (refreshReceiver == null) {
      refreshReceiver = new RefreshDataReceiver();
    }
    IntentFilter iff = new IntentFilter(BROADCAST_ACTION);
    context.registerReceiver(refreshReceiver, iff);
    if (serviceStopReceiver == null) {
      serviceStopReceiver = new ServiceStopReceiver();
    }
    iff = new IntentFilter(WearSpeakerService.Companion.getStopAction());
    context.registerReceiver(serviceStopReceiver, iff);
  }

  @Override
  public void showSpeakerOnlyImage() {
    showImageResource(R.drawable.icon_settings_watch_lg_speaker_only);
  }

  private class ServiceStopReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

      // The service's stop action goes through setSpeakerEnabled(false), which saves
      // "LOUD_SPEAKER_OFF" and notifies the host unless the presenter is busy.
      if (intent != null && intent.getAction() != null) {
        if (intent.getAction().equals(WearSpeakerService.Companion.getStopAction())) {
          // close loudspeaker.
          setSpeakerEnabled(false);
        }
      }
    }
  }
}
