package telrino.com.telrino.repository;

/**
 * Interface marker.
 */
public interface Repository {
    //No methods intentionally.
}
