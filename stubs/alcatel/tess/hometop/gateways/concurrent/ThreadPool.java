// Stand-in for the Alcatel hometop gateway platform class of the same name: a pool of worker threads.
package alcatel.tess.hometop.gateways.concurrent;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
  private final ThreadPoolExecutor executor;

  public ThreadPool(int max) {
    executor = new ThreadPoolExecutor(0, max, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
      r -> {
        Thread t = new Thread(r, "pool");
        t.setDaemon(true);
        return t;
      }, new ThreadPoolExecutor.CallerRunsPolicy());
  }

  /** Runs the job on a worker (on the caller's thread when all the workers are busy). */
  public void start(Runnable job) throws InterruptedException {
    executor.execute(job);
  }

  public int getCurrentWorkers() {
    return executor.getPoolSize();
  }

  public int getJobsCount() {
    return executor.getActiveCount();
  }
}
