package logging;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's shared logger. Every entry is formatted once and handed to each registered sink;
 * with no sink registered nothing is written. The base {@link LogSink} writes to the system log,
 * and file sinks extend it.
 *
 * All the static logger fields name the same dispatcher.
 */
public class Logger2 {

    /** Receives the errors that callers report directly, for example parse failures. */
    public interface ErrorListener {
        void onError(Throwable throwable);
    }

    /**
     * One output of the shared logger. The base implementation writes to the system log with the
     * calling class as tag.
     */
    public static class LogSink implements ErrorListener {

        public void log(int priority, String tag, String msg, Throwable throwable) {
            Log.println(priority, tag, msg);
        }

        /** Builds the tag of an entry from the frame of the code that logged it. */
        public String formatElement(StackTraceElement element) {
            String tag = element.getClassName();
            int dot = tag.lastIndexOf('.');
            if (dot >= 0) {
                tag = tag.substring(dot + 1);
            }
            int inner = tag.indexOf('$');
            if (inner > 0) {
                tag = tag.substring(0, inner);
            }
            return tag;
        }

        @Override
        public void onError(Throwable throwable) {
            StackTraceElement element = callerElement();
            log(Log.ERROR, formatElement(element), Log.getStackTraceString(throwable), throwable);
        }
    }

    /** The logging methods the callers use, each naming a priority. */
    public static class Tree {

        public void log(String message, Object... args) {
            dispatch(Log.DEBUG, null, message, args);
        }

        public void log(Throwable throwable) {
            dispatch(Log.ERROR, throwable, null);
        }

        public void log(int priority, String message, Object... args) {
            dispatch(priority, null, message, args);
        }

        public void d(String message, Object... args) {
            dispatch(Log.DEBUG, null, message, args);
        }

        public void debug(String message, Object... args) {
            dispatch(Log.DEBUG, null, message, args);
        }

        public void logDebug(String message, Object... args) {
            dispatch(Log.DEBUG, null, message, args);
        }

        public void info(String message, Object... args) {
            dispatch(Log.INFO, null, message, args);
        }

        public void logInfo(String message, Object... args) {
            dispatch(Log.INFO, null, message, args);
        }

        public void logFormat(String message, Object... args) {
            dispatch(Log.INFO, null, message, args);
        }

        public void warn(String message, Object... args) {
            dispatch(Log.WARN, null, message, args);
        }

        public void error(String message, Object... args) {
            dispatch(Log.ERROR, null, message, args);
        }

        public void error(Throwable throwable) {
            dispatch(Log.ERROR, throwable, null);
        }

        public void error(Throwable throwable, String message, Object... args) {
            dispatch(Log.ERROR, throwable, message, args);
        }

        public void logError(Throwable throwable) {
            dispatch(Log.ERROR, throwable, null);
        }

        public void logException(Throwable throwable) {
            dispatch(Log.ERROR, throwable, null);
        }

        public void logThrowable(Throwable throwable) {
            dispatch(Log.ERROR, throwable, null);
        }

        public void exception(Throwable throwable) {
            dispatch(Log.ERROR, throwable, null);
        }

        /**
         * Formats the entry once and passes it to every sink. The message is formatted with the
         * arguments only when there are some; a throwable's stack trace is appended to it.
         */
        protected void dispatch(int priority, Throwable throwable, String message, Object... args) {
            LogSink[] current = sinks;
            if (current.length == 0) {
                return;
            }
            String text = message;
            if (text != null && args != null && args.length > 0) {
                try {
                    text = String.format(text, args);
                } catch (IllegalFormatException e) {
                    text = text + " " + Arrays.toString(args);
                }
            }
            if (throwable != null) {
                String trace = Log.getStackTraceString(throwable);
                text = text == null || text.isEmpty() ? trace : text + "\n" + trace;
            }
            if (text == null) {
                text = "";
            }
            StackTraceElement element = callerElement();
            for (LogSink sink : current) {
                sink.log(priority, sink.formatElement(element), text, throwable);
            }
        }
    }

    /** The type of the shared logger instance. */
    public static class Dispatcher extends Tree {
    }

    private static final Dispatcher SHARED = new Dispatcher();

    public static final Dispatcher INSTANCE = SHARED;
    public static final Dispatcher instance = SHARED;
    public static final Dispatcher Companion = SHARED;
    public static final Dispatcher logger = SHARED;
    public static final Dispatcher log = SHARED;
    public static final Dispatcher tree = SHARED;
    public static final Dispatcher TREE = SHARED;
    public static final Dispatcher LOG = SHARED;
    public static final Dispatcher shared = SHARED;
    public static final Dispatcher dispatcher = SHARED;

    /** The registered sinks. The array is replaced, never changed, when a sink is added or removed. */
    public static volatile LogSink[] sinks = new LogSink[0];

    /** The registered sinks as error listeners, kept in step with {@link #sinks}. */
    public static final List<ErrorListener> listeners = new CopyOnWriteArrayList<>();

    protected Logger2() {
    }

    public static synchronized void addSink(LogSink sink) {
        List<LogSink> list = new ArrayList<>(Arrays.asList(sinks));
        list.add(sink);
        sinks = list.toArray(new LogSink[0]);
        listeners.add(sink);
    }

    public static synchronized void removeSink(LogSink sink) {
        List<LogSink> list = new ArrayList<>(Arrays.asList(sinks));
        list.removeAll(Collections.singleton(sink));
        sinks = list.toArray(new LogSink[0]);
        listeners.removeAll(Collections.singleton(sink));
    }

    public static void addLogger(LogSink sink) {
        addSink(sink);
    }

    public static void unregister(LogSink sink) {
        removeSink(sink);
    }

    public static void log(String message) {
        SHARED.log(message);
    }

    public static void logError(String message) {
        SHARED.error(message);
    }

    public static void logException(Throwable throwable) {
        SHARED.logException(throwable);
    }

    /** The first frame outside the logger classes, that is the code that logged the entry. */
    static StackTraceElement callerElement() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        for (StackTraceElement element : trace) {
            String name = element.getClassName();
            if (!name.startsWith(Logger2.class.getName()) && !name.equals(Logger.class.getName())) {
                return element;
            }
        }
        return trace[trace.length - 1];
    }
}
