/*
 * Sends string messages to connected Wear OS nodes and checks whether any node is reachable. Both
 * paths start from observeNodeIds, which runs the blocking node lookup on RxJava's computation
 * scheduler and delivers the resulting id set there. sendToAllNodes then sends to each id in turn,
 * blocking on every send on that same thread. Callbacks therefore arrive off the main thread, and
 * a null SendCallback is accepted on every path.
 */
package telrino.com.telrino.wear.messaging;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import telrino.com.telrino.util.DebugLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Sends a string message to every node id that fetchNodeIds collects; each send reports to the
 * callback it was started with.
 */
public class SendMessageHelper implements MessageClient.OnMessageReceivedListener {
    /**
     * Log tag used for every Log call in this class.
     */
    private String tag = "SendMessageHelper";

    /**
     * Only logs the event. Nothing in this class registers it as a listener with a MessageClient.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        DebugLog.logVerbose(this.tag, "onMessageReceived!");
    }

    /**
     * Returns immediately; the node lookup, the sends and all callbacks happen later on a
     * computation thread.
     */
    public void broadcastMessageWithCallback(Context context, String path, String message, SendCallback sendCallback) {
        sendToAllNodes(context, path, message, sendCallback);
    }

    /**
     * Fire-and-forget form: with a null callback, notifyFailure and notifySuccess drop every
     * result.
     */
    public void broadcastMessage(Context context, String path, String message) {
        broadcastMessageWithCallback(context, path, message, null);
    }

    public void checkConnection(final Context context, final NodeCheckCallback nodeCheckCallback) {
        // With no callback there is nothing to report to, so no lookup is started.
        if (nodeCheckCallback != null) {
            observeNodeIds(context).subscribe(new IgnoringSubscriber<Collection<String>>() {
                @Override
                public void onError(Throwable throwable) {
                    nodeCheckCallback.onDisconnected();
                }

                @Override
                public void onNext(Collection<String> nodeIds) {
                    // fetchNodeIds returns an empty set when the node query fails, so a failed
                    // query also reports disconnected.
                    if (nodeIds == null || nodeIds.isEmpty()) {
                        nodeCheckCallback.onDisconnected();
                    } else {
                        nodeCheckCallback.onConnected();
                    }
                }
            });
        }
    }

    /**
     * Tasks.await blocks and throws IllegalStateException on the main thread, so this must run on
     * a background thread; observeNodeIds runs it on the computation scheduler.
     */
    private Collection<String> fetchNodeIds(Context context) {
        // A HashSet drops duplicate ids, so no node receives the same message twice.
        HashSet<String> nodeIds = new HashSet<>();
        Task<List<Node>> task = Wearable.getNodeClient(context.getApplicationContext()).getConnectedNodes();
        try {
            for (Node node : Tasks.await(task)) {
                nodeIds.add(node.getId());
            }
        } catch (ExecutionException e) {
            // The exception is logged and not rethrown, so callers receive the ids gathered so
            // far, normally an empty set.
            Log.e(tag, "Task failed: " + e);
        } catch (InterruptedException e) {
            Log.e(tag, "Interrupt occurred: " + e);
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for code further up to see.
            Thread.currentThread().interrupt();
        }
        return nodeIds;
    }

    private Observable<Collection<String>> observeNodeIds(final Context context) {
        // Each subscription runs the lookup once and emits one collection without calling
        // onCompleted. onError fires only if fetchNodeIds throws an exception it does not catch
        // itself.
        return Observable.create(new Observable.OnSubscribe<Collection<String>>() {
            @Override
            public void call(Subscriber<? super Collection<String>> subscriber) {
                try {
                    subscriber.onNext(SendMessageHelper.this.fetchNodeIds(context));
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.computation()).observeOn(Schedulers.computation());
    }

    private void sendToAllNodes(final Context context, final String path, final String message, final SendCallback sendCallback) {
        observeNodeIds(context).subscribe(new IgnoringSubscriber<Collection<String>>() {
            @Override
            public void onError(Throwable throwable) {
                // The super call does nothing, and the failure is then reported once.
                super.onError(throwable);
                notifyFailure(sendCallback);
            }

            @Override
            public void onNext(Collection<String> nodeIds) {
                // The callback fires once per node: with three nodes it runs three times, and with
                // none it fails once.
                if (nodeIds.isEmpty()) {
                    // The loop below runs zero times for an empty set, so this is the only report
                    // in that case. nodeIds is never null here because fetchNodeIds always returns
                    // a set.
                    notifyFailure(sendCallback);
                }
                for (String nodeId : nodeIds) {
                    // Sends run one after another on the same computation thread, each waiting for
                    // the previous one to finish.
                    SendMessageHelper.this.sendMessageToNode(nodeId, context, path, message, sendCallback);
                }
            }
        });
    }

    private void sendMessageToNode(String nodeId, Context context, String path, String message, SendCallback sendCallback) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        Task<Integer> task = Wearable.getMessageClient(context).sendMessage(nodeId, path, message.getBytes());
        try {
            // Waits for the send task and logs the request id it returns; success is reported only
            // after the task completes.
            Log.v(this.tag, "Message sent: " + Tasks.await(task));
            notifySuccess(sendCallback);
        } catch (ExecutionException e) {
            Log.e(tag, "Task failed: " + e);
            notifyFailure(sendCallback);
        } catch (InterruptedException e) {
            Log.e(tag, "Interrupt occurred: " + e);
            // Sets the interrupt flag again before reporting the failure, so the interrupt is not
            // lost.
            Thread.currentThread().interrupt();
            notifyFailure(sendCallback);
        }
    }

    private void notifyFailure(SendCallback sendCallback) {
        // A null callback is allowed, and in that case the result is dropped.
        if (sendCallback != null) {
            sendCallback.onFailure();
        }
    }

    private void notifySuccess(SendCallback sendCallback) {
        if (sendCallback != null) {
            sendCallback.onSuccess();
        }
    }
}
