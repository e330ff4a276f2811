/*
 * Stand-in for the Anko library (package org.jetbrains.anko), which no registry here serves:
 * doAsync, the one async member this app calls, running the task on a background thread.
 */
package org.jetbrains.anko

import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a doAsync task runs on: holds its owner weakly. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

// Daemon threads, so that a finished run does not wait on an idle pool.
private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable).apply { isDaemon = true }
}

/**
 * Runs [task] on a background thread with this object as its context's owner; what it throws is
 * printed, not rethrown.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (thr: Throwable) {
            thr.printStackTrace()
        }
    }
}
