package telrino.com.telrino.presenter;

import rx.Subscriber;

/** Empty {@link Subscriber} which can be extended to override methods
 * of interest.
 */
public class EmptySubscriber<T> extends Subscriber<T>
{
    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onCompleted() {

    }
}
