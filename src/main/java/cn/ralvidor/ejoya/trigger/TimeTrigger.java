package cn.ralvidor.ejoya.trigger;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ticks its observers on the main thread once every interval, and drops each one as soon as it
 * can stop.
 */
public class TimeTrigger implements Runnable {

    public interface Observer {
        void onTimeTick(long milli);

        boolean canStop();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Observer> mObservers = new CopyOnWriteArrayList<>();
    private final long mIntervalMillis;

    public TimeTrigger(long intervalMillis) {
        mIntervalMillis = intervalMillis;
    }

    /**
     * The first tick comes one interval later.
     */
    public void addObserver(Observer observer) {
        mObservers.add(observer);
        if (mObservers.size() == 1) {
            mHandler.postDelayed(this, mIntervalMillis);
        }
    }

    @Override
    public void run() {
        long now = SystemClock.elapsedRealtime();
        for (Observer observer : mObservers) {
            if (observer.canStop()) {
                mObservers.remove(observer);
            } else {
                observer.onTimeTick(now);
            }
        }
        if (!mObservers.isEmpty()) {
            mHandler.postDelayed(this, mIntervalMillis);
        }
    }
}
