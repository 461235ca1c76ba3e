/*
 * Reads the stored speaker mode, reflects it in a SpeakerView2 and writes it back through a
 * mode-setting use case. applySpeakerMode runs the full path: image choice, then selection update,
 * then the write, whose callback sets colors, advanced text and status. loadSpeakerMode skips the
 * first two steps and only writes. The advanced flag overrides the mode in the image and selection
 * steps. refreshSpeaker registers the view's receivers and pause unregisters them, while stop
 * unsubscribes every use case and clears the views.
 */
package telrino.com.telrino.ui.presenter;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.presenter.EmptySubscriber;
import telrino.com.telrino.presenter.pref.SpeakerOptionPresenter;
import telrino.com.telrino.presenter.pref.SpeakerPrefPresenter;
import telrino.com.telrino.presenter.pref.SpeakerStatePresenter;
import telrino.com.telrino.settings.options.SpeakerOption;
import telrino.com.telrino.ui.contract.SpeakerView2;

public class SpeakerPresenter implements Presenter, AppComponent {

  private SpeakerView2 view;
  private SpeakerStatePresenter readModeUseCase;
  private SpeakerPrefPresenter commandUseCase;
  private SpeakerOptionPresenter setModeUseCase;
  // Set while the view's speaker selection is being updated.
  private boolean busy;

  public SpeakerPresenter(SpeakerView2 view) {
    this.view = view;
    readModeUseCase = new SpeakerStatePresenter();
    commandUseCase = new SpeakerPrefPresenter();
    setModeUseCase = new SpeakerOptionPresenter();
  }

  /**
   * Example: mode LOUD_SPEAKER_ON with advanced false calls enableSpeakerOnly; any mode not
   * listed, LOUD_SPEAKER_OFF included, reaches disableSpeaker; advanced true calls
   * enableAnswerCalls whatever the mode.
   */
  private void updateSpeaker(final String mode, boolean advanced) {
    // isBusy reports true only for the span of these view calls; markBusy is public, but only this
    // method clears the flag.
    markBusy();

    if (advanced) {
      view.enableAnswerCalls();
    } else {
      if (mode.equals("LOUD_SPEAKER_ASK_FIRST") || mode.equals("LOUD_SPEAKER_ADV_ASK_FIRST")) {
        view.enableAskMyWear();
      } else if (mode.equals("LOUD_SPEAKER_ON")) {
        view.enableSpeakerOnly();
      } else {
        view.disableSpeaker();
      }
    }

    markIdle();
  }

  /**
   * The advanced flag and mode are set on the use case before subscribing; all view changes wait
   * for onNext, so the status shown is the option the use case reports.
   */
  private void setSpeakerMode(final String mode, boolean advanced) {
    setModeUseCase.setAdvanced(advanced);
    setModeUseCase.setPref(mode);
    setModeUseCase.subscribe(new EmptySubscriber<SpeakerOption>() {
      @Override
      public void onNext(SpeakerOption option) {
        if (mode.equals("LOUD_SPEAKER_OFF")) {
          view.setGrayTextColor();
        } else {
          view.setAccentColor();
        }

        if (mode.equals("LOUD_SPEAKER_ADV_ASK_FIRST")) {
          view.showAdvancedText();
        } else {
          view.hideAdvancedText();
        }

        view.showStatus(option);
      }
    });
  }

  /**
   * A mode matching none of the four branches leaves the image unchanged.
   */
  private void chooseSpeakerAction(String mode, boolean advanced) {
    if (advanced) {
      view.showAlwaysOnImage();
      return;
    }

    if (mode.equals("LOUD_SPEAKER_ADV_ASK_FIRST")) {
      view.showAdvancedImage();
    } else if (mode.equals("LOUD_SPEAKER_ASK_FIRST")) {
      view.showSpeakerOnlyImage();
    } else if (mode.equals("LOUD_SPEAKER_ON")) {
      view.showAlwaysOnImage();
    } else if (mode.equals("LOUD_SPEAKER_OFF")) {
      view.showNotEnabledImage();
    }
  }

  private void handleSpeakerMode(final String mode, boolean advanced) {
    chooseSpeakerAction(mode, advanced);
    updateSpeaker(mode, advanced);
    setSpeakerMode(mode, advanced);
  }

  public void stop() {
    readModeUseCase.unsubscribe();
    commandUseCase.unsubscribe();
    setModeUseCase.unsubscribe();
    view.clearViews();
  }

  /**
   * registerReceivers is called right after subscribing, not from the mode callback.
   */
  public void refreshSpeaker(boolean advanced) {
    applySpeakerMode(advanced);
    view.registerReceivers();
  }

  public void markBusy() {
    busy = true;
  }

  public void loadSpeakerMode(final boolean advanced) {
    readModeUseCase.subscribe(new EmptySubscriber<String>() {
      @Override
      public void onNext(String mode) {
        setSpeakerMode(mode, advanced);
      }
    });
  }

  public void applySpeakerMode(final boolean advanced) {
    readModeUseCase.subscribe(new EmptySubscriber<String>() {
      @Override
      public void onNext(String mode) {
        handleSpeakerMode(mode, advanced);
      }
    });
  }

  public boolean isBusy() {
    return busy;
  }

  /**
   * Counterpart of the registerReceivers call made in refreshSpeaker.
   */
  public void pause() {
    view.unregisterReceivers();
  }

  private void markIdle() {
    busy = false;
  }
}
