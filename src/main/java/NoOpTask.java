import java.util.TimerTask;

final class NoOpTask extends TimerTask {
    NoOpTask(final RunnerScreen a_runnerScreen) {
        super();
        this.owner = a_runnerScreen;
    }

    public final void run() {
    }

    /**
     * The owner of this task. Used to refer back to the object that owns this
     * timer task.
     */
    private final RunnerScreen owner;
}
