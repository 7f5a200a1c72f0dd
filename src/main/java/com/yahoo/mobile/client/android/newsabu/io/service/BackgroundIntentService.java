/*
 * Runs the work for each started intent through onHandleIntent on a background executor. Intents
 * with the single_in_pool extra go to a one-thread executor; all others go to a fixed pool sized
 * by getMaxNumOfThreads. Each task is a FutureTask whose done() posts a cleanup pass to the
 * main-thread handler. That pass prunes finished futures from operationsQueue and schedules
 * stopSelf 30 seconds later only when none remain. Tasks with a key_timestamp extra are kept in
 * futureMap, so a later ACTION_REMOVE_PROCESSOR intent carrying the same timestamp can cancel
 * them.
 */
package com.yahoo.mobile.client.android.newsabu.io.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Handles each received intent on a background thread pool and stops itself 30 seconds after the
 * pooled work has completed.
 */
public abstract class BackgroundIntentService extends Service {

  /**
   * Action that cancels a task instead of starting one; the task is looked up by the intent's
   * key_timestamp extra.
   */
  public static final String ACTION_REMOVE_PROCESSOR =
          "com.yahoo.mobile.client.android.newsabu.action.ACTION_REMOVE_PROCESSOR";
  /**
   * Boolean extra; when true, the intent runs on the single-thread executor, one at a time in
   * arrival order, and does not count toward the self-stop.
   */
  public static final String KEY_SINGLE_IN_POOL = "single_in_pool";

  private static final String TAG = "BackgroundIntentService";
  private static final long STOP_SELF_DELAY = TimeUnit.SECONDS.toMillis(30);

  private ExecutorService threadPool;
  private ExecutorService singleThreadPool;
  private Handler handler;
  private boolean redeliver = false;
  /**
   * Maps a key_timestamp value to its task's future. A later intent with the same timestamp
   * replaces the earlier entry, and entries leave the map only in remove.
   */
  private Map<String, Future<?>> futureMap = new HashMap<>();
  /**
   * Holds only futures submitted to threadPool. Tasks sent to singleThreadPool are not tracked
   * here, so they do not delay the self-stop.
   */
  private List<Future<?>> operationsQueue;

  private final Runnable stopSelfRunnable = new Runnable() {
    @Override
    public void run() {
      Log.d(TAG, "Stopping BackgroundIntentService.");
      stopSelf();
    }
  };

  /**
   * Runs on the handler's thread, the same main thread as onStartCommand, so operationsQueue is
   * only changed there. Stepping i back after a removal keeps the element that shifted into slot i
   * from being skipped. For example, [done, done, running] loses both done entries, one entry
   * stays, and no stop is posted.
   */
  private final Runnable onCompleteRunnable = new Runnable() {
    @Override
    public void run() {
      for (int i = 0; i < operationsQueue.size(); i++) {
        if (operationsQueue.get(i).isDone() || operationsQueue.get(i).isCancelled()) {
          operationsQueue.remove(i);
          i--;
        }
      }
      if (operationsQueue.isEmpty()) {
        handler.postDelayed(stopSelfRunnable, STOP_SELF_DELAY);
      }
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    // getMaxNumOfThreads is read once here, so an override must return its final size by the time
    // onCreate runs.
    threadPool = Executors.newFixedThreadPool(getMaxNumOfThreads());
    singleThreadPool = Executors.newSingleThreadExecutor();
    // A Handler made without a looper binds to the calling thread's looper, which is the main
    // thread during onCreate.
    this.handler = new Handler();
    operationsQueue = new ArrayList<>();
  }

  @Override
  public void onDestroy() {
    // shutdown lets already queued tasks finish but refuses new ones.
    threadPool.shutdown();
    singleThreadPool.shutdown();
    super.onDestroy();
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, final int startId) {
    // A null intent, or one without an action, starts nothing and only returns the start mode.
    if (intent != null && intent.getAction() != null) {
      Log.d(TAG, String.format("Starting BackgroundIntentService with action: %s.",
              intent.getAction()));
      Log.d(TAG, String.format("Running %d threads.", getMaxNumOfThreads()));

      if (intent.getAction().equals(ACTION_REMOVE_PROCESSOR)) {
        remove(intent.getStringExtra("key_timestamp"),
                intent.getBooleanExtra("key_interrupt_if_running", false));
      } else {
        // New work cancels any pending self-stop before its task is queued.
        handler.removeCallbacks(stopSelfRunnable);

        Future future;
        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
          @Override
          public void run() {
            onHandleIntent(intent);
          }
        }, null) {
          @Override
          protected void done() {
            // Called once the future is marked done, so the cleanup pass sees it as finished.
            // Removing before posting collapses several completions into one pending cleanup pass.
            handler.removeCallbacks(onCompleteRunnable);
            handler.post(onCompleteRunnable);
          }
        };
        future = task;
        if (intent.getBooleanExtra(KEY_SINGLE_IN_POOL, false)) {
          singleThreadPool.execute(task);
        } else {
          threadPool.execute(task);
          operationsQueue.add(future);
        }

        // Without a non-empty timestamp the task cannot be cancelled later through remove.
        String tag = intent.getStringExtra("key_timestamp");
        if (tag != null && !tag.isEmpty()) {
          futureMap.put(intent.getStringExtra("key_timestamp"), future);
        }
      }

    }
    // START_REDELIVER_INTENT has the system restart the service with this intent if it is killed;
    // START_NOT_STICKY does not restart it.
    return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
  }

  /**
   * Cancels the future registered under tag if it has not finished, then drops it from futureMap
   * and operationsQueue. Cancelling a FutureTask still calls its done(), so a cleanup pass is
   * posted afterwards.
   */
  public void remove(String tag, boolean interruptIfRunning) {
    Future future = futureMap.get(tag);
    if (future != null) {
      if (!future.isDone() && !future.isCancelled()) {
        future.cancel(interruptIfRunning);
      }
      futureMap.remove(tag);
    }
    operationsQueue.remove(future);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Should task be redelivered if was destroyed before finishing.
   */
  public void setRedelivery(boolean redeliver) {
    this.redeliver = redeliver;
  }

  public abstract void onHandleIntent(Intent intent);

  /**
   * The default of 1 makes the main pool run one task at a time; subclasses override this to widen
   * it.
   */
  public int getMaxNumOfThreads() {
    return 1;
  }
}
