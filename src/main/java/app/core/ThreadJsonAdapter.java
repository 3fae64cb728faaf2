package app.core;

import android.util.JsonReader;

import app.crs.CrsLoader;
import app.gcp2.GcpCollectionMetadata;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.locks.Lock;

/**
 * The class has no state, so the four shared instances behave identically; their names differ
 * only.
 */
public final class ThreadJsonAdapter implements b0_2.b_2, m8.c_2.a_2, dh.e_2, CrsLoader.ErrorHandler, GcpCollectionMetadata.PrepareCallback {
    public static final ThreadJsonAdapter threadAdapter = new ThreadJsonAdapter();
    public static final ThreadJsonAdapter inverter = new ThreadJsonAdapter();
    public static final ThreadJsonAdapter lockReleaser = new ThreadJsonAdapter();
    public static final ThreadJsonAdapter alwaysRetry = new ThreadJsonAdapter();

    @Override
    public Object apply(Object obj) {
        Throwable th = (Throwable) obj;
        d4.b_2 encoding = b0_2.x;
        throw new o4.a_2("Timed out while trying to acquire the lock.", th);
    }

    @Override
    public Object d(JsonReader jsonReader) throws IOException {
        u8.a_2 transform = m8.c_2.a;
        jsonReader.beginObject();
        String name = null;
        Integer importance = null;
        l8.c0_2 frames = null;
        while (jsonReader.hasNext()) {
            switch (androidx.recyclerview.widget.p_2.a(jsonReader)) {
                case "frames":
                    frames = m8.c_2.d(jsonReader, w7.g.t);
                    break;
                case "name": {
                    name = jsonReader.nextString();
                    Objects.requireNonNull(name, "Null name");
                    break;
                }
                case "importance":
                    importance = jsonReader.nextInt();
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        String missing = name == null ? " name" : "";
        if (importance == null) {
            missing = gg.f_2.a(missing, " importance");
        }
        if (frames == null) {
            missing = gg.f_2.a(missing, " frames");
        }
        if (missing.isEmpty()) {
            return new l8.r_2(name, importance, frames, null);
        }
        throw new IllegalStateException(gg.f_2.a("Missing required properties:", missing));
    }

    @Override
    public boolean test(Object obj) {
        return !((Boolean) obj).booleanValue();
    }

    @Override
    public void prepare() {
        Lock lock = GcpCollectionMetadata.readLock;
    }

    @Override
    public boolean onError(Exception x0) {
        return true;
    }
}
