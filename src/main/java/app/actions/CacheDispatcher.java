/*
 * Pairs an experiments Client with an Executor for background work; the executor field is not
 * final and can be replaced later.
 */
package app.actions;

import app.experiments.Client;
import com.google.firebase.annotations.concurrent.Background;

import java.util.concurrent.Executor;

public class CacheDispatcher {
    public final Client client;
    public Executor executor;

    public CacheDispatcher(final Client client, @Background final Executor executor) {
        this.client = client;
        this.executor = executor;
    }
}
