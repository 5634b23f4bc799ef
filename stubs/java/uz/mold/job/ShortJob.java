// Stand-in for uz.mold.job.ShortJob: a job that JobApi runs off the main thread.
package uz.mold.job;

public interface ShortJob<T> {
    T execute() throws Exception;
}
