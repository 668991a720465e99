/*
 * Runs a Task and returns its result; annotated to be called only from a worker thread.
 */
package app.worker;

import androidx.annotation.WorkerThread;

@WorkerThread
public interface WorkRunner {

    <T> T runTask(Task<T> task);

    interface Task<T> {

        T execute();
    }
}
