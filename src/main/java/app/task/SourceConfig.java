package app.task;

import logging.TaskLog;

import encoding.CoderFactory;
import encoding.TransportHolder;

import app.auth.AccountState;

import providers.LazyProvider;

/**
 * Holds the log source name chosen at startup with the coder factory provider; listener is left
 * null by the constructor.
 */
public final class SourceConfig {

    public static final TaskLog logger = TaskLog.getInstance();
    public TransportHolder<AccountState> listener;
    public final String sourceName;
    public final LazyProvider<CoderFactory> settingsProvider;

    public SourceConfig(LazyProvider<CoderFactory> settingsProvider, String sourceName) {
        this.sourceName = sourceName;
        this.settingsProvider = settingsProvider;
    }
}
