/*
 * Declares the calls a speaker-mode presenter makes on its screen: show a SpeakerOption's status,
 * enable one mode or disable the speaker, set the text colour, the advanced text and the state
 * image, and register or unregister receivers.
 */
package telrino.com.telrino.ui.contract;

import telrino.com.telrino.settings.options.SpeakerOption;

/**
 * Contract of the speaker mode screen: SpeakerPresenter calls it and WearSpeakerFragment
 * implements it.
 */
public interface SpeakerView2 {
    void showStatus(SpeakerOption speakerOption);

    void enableAnswerCalls();

    void enableAskMyWear();

    void enableSpeakerOnly();

    void disableSpeaker();

    void setGrayTextColor();

    void setAccentColor();

    void showAdvancedText();

    void hideAdvancedText();

    void showNotEnabledImage();

    void showAlwaysOnImage();

    void showSpeakerOnlyImage();

    void showAdvancedImage();

    void registerReceivers();

    void unregisterReceivers();

    void clearViews();
}
