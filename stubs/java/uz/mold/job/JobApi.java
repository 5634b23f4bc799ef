// Stand-in for uz.mold.job.JobApi: runs a ShortJob on a background thread and calls
// done/fail/always back on the main thread.
package uz.mold.job;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class JobApi {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static <T> Promise<T> execute(ShortJob<T> job) {
        Promise<T> promise = new Promise<>();
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            T result = null;
            Throwable error = null;
            try {
                result = job.execute();
            } catch (Throwable e) {
                error = e;
            }
            T r = result;
            Throwable e = error;
            main.post(() -> promise.finish(r, e));
        });
        return promise;
    }

    public interface Done<T> {
        void onDone(T result);
    }

    public interface Fail {
        void onFail(Throwable error);
    }

    public interface Always<T> {
        void onAlways(boolean resolved, T result, Throwable error);
    }

    /** The job's outcome; callbacks registered after it finished run at once. Main thread only. */
    public static final class Promise<T> {
        private final List<Runnable> waiting = new ArrayList<>();
        private boolean finished;
        private T result;
        private Throwable error;

        public Promise<T> done(Done<T> callback) {
            return then(() -> {
                if (error == null) callback.onDone(result);
            });
        }

        public Promise<T> fail(Fail callback) {
            return then(() -> {
                if (error != null) callback.onFail(error);
            });
        }

        public Promise<T> always(Always<T> callback) {
            return then(() -> callback.onAlways(error == null, result, error));
        }

        private Promise<T> then(Runnable callback) {
            if (finished) callback.run();
            else waiting.add(callback);
            return this;
        }

        void finish(T result, Throwable error) {
            this.result = result;
            this.error = error;
            finished = true;
            for (Runnable callback : waiting) callback.run();
            waiting.clear();
        }
    }
}
