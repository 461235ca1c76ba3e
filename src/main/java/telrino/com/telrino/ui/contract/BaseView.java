package telrino.com.telrino.ui.contract;

/**
 * Base contract for views: start and stop hooks plus a user-facing message.
 */
public interface BaseView {
    void onStart();

    void onStop();

    void showMessage(String message);
}
