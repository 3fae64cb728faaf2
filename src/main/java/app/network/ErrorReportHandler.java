package app.network;

import bi.f_2;

import java.util.List;

import diagnostics.LogBuffer;

import ri.x;

public final class ErrorReportHandler extends bi.a_2 implements x
{
    /**
     * As in ErrorLogHandler, the key goes to the superclass and there is no other state.
     */
    public ErrorReportHandler(x.a_2 key) {
        super(key);
    }

    // Swallows the exception; nothing is reported.
    @Override
    public void P(f_2 context, Throwable exception) {
        List<String> entries = LogBuffer.entries;
    }
}
