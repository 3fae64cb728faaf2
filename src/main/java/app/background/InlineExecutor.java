/*
 * Executor with two shared instances that differ only in their mode value.
 */
package app.background;

import java.util.concurrent.Executor;

/**
 * Runs every task directly on the calling thread.
 */
public final class InlineExecutor implements Executor {

    public static final InlineExecutor DIRECT = new InlineExecutor(0);
    public static final InlineExecutor INLINE = new InlineExecutor(1);

    public final int mode;

    public InlineExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable command) {
        // Both branches run the command synchronously, so mode never changes the behavior, and any
        // exception from the command reaches the caller of execute.
        switch (mode) {
            case 0:
                command.run();
                break;
            default:
                command.run();
                break;
        }
    }
}
