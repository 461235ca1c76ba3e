/*
 * RxJava subscriber base whose completion and error handlers do nothing, so subclasses only have
 * to implement onNext.
 */
package telrino.com.telrino.wear.messaging;

import rx.Subscriber;

public abstract class IgnoringSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable throwable) {
    }
}
