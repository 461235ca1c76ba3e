/*
 * Base for presenters that each supply one Observable through createObservable. subscribe runs
 * that Observable on the RxJava computation scheduler and delivers results to the subscriber on
 * the Android main thread. It keeps the resulting Subscription so that unsubscribe can cancel it
 * later.
 */
package telrino.com.telrino.presenter;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

import telrino.com.telrino.AppSingleton;
import telrino.com.telrino.threading.BackgroundExecutor;
import telrino.com.telrino.threading.PostExecutionThread;
import telrino.com.telrino.settings.executor.JobExecutor;

public abstract class BasePresenter
{
    /**
     * Starts as an empty subscription so unsubscribe can be called before any subscribe without a
     * null check.
     */
    private Subscription subscription = Subscriptions.empty();

    public BasePresenter(BackgroundExecutor executor,
                         PostExecutionThread postThread)
    {
    }

    public BasePresenter()
    {
        this(JobExecutor.getInstance(), AppSingleton.getInstance());
    }

    public abstract Observable createObservable();

    /**
     * createObservable is called anew on each subscribe, so any setters a subclass requires must
     * run before this call. Each call replaces the stored subscription, so only the latest one is
     * tracked.
     */
    public void subscribe(Subscriber subscriber)
    {
        subscription = createObservable()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The isUnsubscribed check makes repeated unsubscribe calls harmless.
     */
    public void unsubscribe()
    {
        if (!subscription.isUnsubscribed())
        {
            subscription.unsubscribe();
        }
    }
}
