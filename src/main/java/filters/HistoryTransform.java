package filters;

import java.util.List;

import io.reactivex.functions.Predicate;

/**
 * Lets a batch of NMEA sentences through once it holds the two sentences of one fix.
 */
public final class HistoryTransform implements Predicate<List<?>> {
    public static final HistoryTransform INSTANCE = new HistoryTransform();

    @Override
    public final boolean test(List<?> batch) {
        return batch.size() == 2;
    }
}
