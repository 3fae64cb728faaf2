/*
 * Wraps a Firebase component's own factory so that each creation runs inside an Android trace
 * section named after the component. The finally block ends the section even when the factory
 * throws, so beginSection and endSection stay paired on the thread.
 */
package tracing;

import android.os.Trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class TraceComponent implements ComponentFactory {
    public final Component component;
    public final String traceName;

    public TraceComponent(String traceName,
                   Component component) {
        this.traceName = traceName;
        this.component = component;
    }

    @Override
    public final Object create(ComponentContainer container) {
        final String traceName = this.traceName;
        final Component component = this.component;
        try {
            Trace.beginSection(traceName);
            return component.getFactory().create(container);
        } finally {
            Trace.endSection();
        }
    }
}
