package telrino.com.telrino.wear.messaging;

import j.e_2;

/**
 * Both overrides are empty, so subclasses override only what they need.
 */
public class IgnoringSubscriber<T> extends e_2<T> {
    @Override
    public void c() {
    }

    @Override
    public void a(Throwable throwable) {
    }
}
