package telrino.com.telrino;

/**
 * Marker interface for application components.
 */
public interface AppComponent {
}
