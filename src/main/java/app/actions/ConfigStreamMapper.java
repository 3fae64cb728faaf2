/*
 * Maps one response object to a Maybe of at most one result, built as a chain of RxJava operators
 * that runs only when the returned Maybe is subscribed. The response's message list is streamed
 * and filtered twice, once against the repository and once against the namespace. Each surviving
 * message then passes through cacheSource, remoteSource and the fallback in turn. The results are
 * collected, sorted, and the first is handed to MessageResultMapper.
 */
package app.actions;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.flowable.FlowableElementAtMaybe;
import io.reactivex.internal.operators.flowable.FlowableFilter;
import io.reactivex.internal.operators.flowable.FlowableFlattenIterable;
import io.reactivex.internal.operators.flowable.FlowableFromIterable;
import io.reactivex.internal.operators.flowable.FlowableMap;
import io.reactivex.internal.operators.flowable.FlowableToList;
import io.reactivex.internal.operators.maybe.MaybeFlatten;
import io.reactivex.internal.util.ArrayListSupplier;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

public final class ConfigStreamMapper implements Function {

    public final Function cacheSource;
    public final Function remoteSource;
    public final String namespace;
    public final PendingTask repository;

    public ConfigStreamMapper(PendingTask repository, String namespace, Function cacheSource, Function remoteSource, Function other) {
        this.repository = repository;
        this.namespace = namespace;
        this.cacheSource = cacheSource;
        this.remoteSource = remoteSource;
    }

    @Override
    public final Object apply(Object obj) {
        PendingTask repository = this.repository;
        String namespace = this.namespace;
        Function cacheSource = this.cacheSource;
        Function remoteSource = this.remoteSource;
        n4.o fallback = n4.o.u;
        za.e_2 response = (za.e_2) obj;
        List messages = response.N();
        // A null list fails here, at apply time rather than at subscription, with a
        // NullPointerException carrying "source is null".
        Objects.requireNonNull(messages, "source is null");
        FlowableFromIterable source = new FlowableFromIterable<>(messages);
        FlowableFilter filtered = new FlowableFilter<>(source, new f8.b_2(repository));
        FlowableFilter matching = new FlowableFilter<>(filtered, new androidx.fragment.app.a1_2(namespace, 2));
        // Each flatMapMaybe step turns an item into a Maybe, so an item for which any step returns
        // an empty Maybe never reaches the next step.
        Flowable resolved = matching.flatMapMaybe(cacheSource).flatMapMaybe(remoteSource).flatMapMaybe(fallback);
        Callable callable = ArrayListSupplier.asCallable();
        // Gathers every resolved item into one ArrayList, so sorting waits until the whole
        // upstream completes.
        FlowableToList collected = new FlowableToList<>(resolved, callable);
        // The order PayloadComparator imposes decides which item becomes the single result.
        Function sorter = Functions.listSorter(PayloadComparator.INSTANCE);
        FlowableMap sorted = new FlowableMap<>(collected, sorter);
        Function identity = Functions.identity();
        int bufferSize = Flowable.bufferSize();
        ObjectHelper.verifyPositive(bufferSize, "bufferSize");
        // Flattens the sorted list back into single items so that element 0 can be taken: the
        // smallest item under the comparator, or an empty Maybe when nothing survived.
        FlowableFlattenIterable flattened = new FlowableFlattenIterable<>(sorted, identity, bufferSize);
        FlowableElementAtMaybe first = new FlowableElementAtMaybe<>(flattened, 0L);
        // The chosen item is turned into a further Maybe by MessageResultMapper, which gets the
        // same repository and namespace used by the filters.
        return new MaybeFlatten<>(first, new MessageResultMapper(repository, namespace));
    }
}
