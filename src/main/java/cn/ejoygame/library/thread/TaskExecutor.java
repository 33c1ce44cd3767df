package cn.ejoygame.library.thread;

import android.os.Handler;
import android.os.Looper;

public class TaskExecutor {

    /**
     * Runs the task at once on the main thread, or posts it to the main looper from any other
     * thread.
     */
    public static void runTaskOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
