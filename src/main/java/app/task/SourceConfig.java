/*
 * Holds a source name and a TransportFactory provider. It also has a mutable Transport field that
 * the constructor leaves unset, and a logger from TaskLog.getInstance() shared by all instances.
 */
package app.task;

import logging.TaskLog;

import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.Transport;

import app.auth.AccountState;

import com.google.firebase.inject.Provider;

public final class SourceConfig {

    public static final TaskLog logger = TaskLog.getInstance();
    public Transport<AccountState> listener;
    public final String sourceName;
    public final Provider<TransportFactory> settingsProvider;

    public SourceConfig(Provider<TransportFactory> settingsProvider, String sourceName) {
        this.sourceName = sourceName;
        this.settingsProvider = settingsProvider;
    }
}
