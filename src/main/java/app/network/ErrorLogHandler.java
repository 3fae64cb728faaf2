package app.network;

import bi.f_2;

import java.util.List;

import diagnostics.LogBuffer;

import ri.x;

public final class ErrorLogHandler extends bi.a_2 implements x
{
    /**
     * The key goes unchanged to the superclass; this handler holds no state of its own.
     */
    public ErrorLogHandler(x.a_2 key) {
        super(key);
    }

    // Swallows the exception; nothing is reported.
    @Override
    public void P(f_2 context, Throwable exception) {
        List<String> entries = LogBuffer.entries;
    }
}
