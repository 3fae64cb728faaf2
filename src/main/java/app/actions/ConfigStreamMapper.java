package app.actions;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

public final class ConfigStreamMapper implements dh.d_2 {

    public final dh.d_2 cacheSource;
    public final dh.d_2 remoteSource;
    public final String namespace;
    public final PendingTask repository;

    public ConfigStreamMapper(PendingTask repository, String namespace, dh.d_2 cacheSource, dh.d_2 remoteSource, dh.d_2 other) {
        this.repository = repository;
        this.namespace = namespace;
        this.cacheSource = cacheSource;
        this.remoteSource = remoteSource;
    }

    /**
     * Keeps messages accepted by the repository filter and then the namespace filter, and applies
     * the cache, remote and fallback steps in that order.
     */
    @Override
    public final Object apply(Object obj) {
        PendingTask repository = this.repository;
        String namespace = this.namespace;
        dh.d_2 cacheSource = this.cacheSource;
        dh.d_2 remoteSource = this.remoteSource;
        n4.o fallback = n4.o.u;
        za.e_2 response = (za.e_2) obj;
        List messages = response.N();
        // A null message list throws NullPointerException with "source is null".
        Objects.requireNonNull(messages, "source is null");
        jh.m_2 source = new jh.m_2<>(messages);
        jh.h_2 filtered = new jh.h_2<>(source, new f8.b_2(repository));
        jh.h_2 matching = new jh.h_2<>(filtered, new androidx.fragment.app.a1_2(namespace, 2));
        yg.e_2 resolved = matching.b(cacheSource).b(remoteSource).b(fallback);
        Callable callable = rh.b_2.asCallable();
        jh.x collected = new jh.x<>(resolved, callable);
        // Sorted by PayloadComparator, flattened, and only element 0 is mapped to the result.
        fh.a_2.j_2 sorter = new fh.a_2.j_2<>(PayloadComparator.INSTANCE);
        jh.p_2 sorted = new jh.p_2<>(collected, sorter);
        dh.d_2 identity = fh.a_2.a;
        int bufferSize = yg.e_2.s;
        cj.x0_2.A(bufferSize, "bufferSize");
        jh.k_2 flattened = new jh.k_2<>(sorted, identity, bufferSize);
        jh.f_2 first = new jh.f_2<>(flattened, 0L);
        return new kh.h_2<>(first, new MessageResultMapper(repository, namespace));
    }
}
