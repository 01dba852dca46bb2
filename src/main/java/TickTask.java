import java.util.TimerTask;

final class TickTask extends TimerTask {

    TickTask(final RunnerScreen a_runnerScreen) {
        super();
        this.owner = a_runnerScreen;
    }

    /**
     * Runs on the Timer's own thread.
     */
    public final void run() {
        // Advance the loading progress while not paused, in state 2, and below 10 steps.
        if (!this.owner.paused && this.owner.state == 2 && this.owner.loadProgress < 10) {
            // Stops at 10; ticks while paused or outside state 2 are lost.
            this.owner.loadProgress++;
        }
    }

    /**
     * The owner of this task. Used to refer back to the object that owns this
     * timer task.
     */
    private final RunnerScreen owner;
}
