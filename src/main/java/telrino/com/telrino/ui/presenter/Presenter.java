package telrino.com.telrino.ui.presenter;

/**
 * Marker type for a presenter.
 *
 */
public interface Presenter {
}
