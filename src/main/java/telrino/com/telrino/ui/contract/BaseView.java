package telrino.com.telrino.ui.contract;

/**
 * Base contract for views: loading indicator on and off plus a user-facing message.
 */
public interface BaseView {
    void hideLoading();

    void showLoading();

    void showMessage(String message);
}
