package app.glview;

public final class RunnerHolder {

  /**
   * Static, so it is shared by every holder; until it is set, post drops runnables.
   */
  public static Scheduler scheduler;

  public static final RunnerHolder INSTANCE = new RunnerHolder();

  public final void setScheduler(Scheduler scheduler) {
    RunnerHolder.scheduler = scheduler;
  }

  /** Posts a Runnable to the scheduler without delay, if one is set. */
  public final void post(Runnable runnable) {
    if (scheduler != null) {
      scheduler.postDelayed(runnable, 0);
    }
  }
}
