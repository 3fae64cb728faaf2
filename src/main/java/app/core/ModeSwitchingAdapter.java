/*
 * Bundles several library callbacks in one class whose mode, set in the constructor, picks what
 * apply does: mode 0 lists the transport contexts that have stored events, mode 2 passes on only
 * messages of displayable types, and modes 3, 4 and 5 all protobuf-encode an event into bytes. The
 * other interface methods ignore mode.
 */
package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.JsonReader;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.firebase.encoders.proto.ProtobufEncoder;
import io.reactivex.Maybe;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.maybe.MaybeJust;

import cloud.lorvovel.LicenseManager;
import app.cloud.projects.ProjectUploader;
import app.auth.AuthManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ModeSwitchingAdapter implements SQLiteEventStore.Function, m8.c_2.a_2, Function, Transformer, ProjectUploader.ProgressListener, LicenseManager.LicenseListCallback {
    public static final ModeSwitchingAdapter contextLoader = new ModeSwitchingAdapter(0);
    public static final ModeSwitchingAdapter messageFilter = new ModeSwitchingAdapter(2);
    public static final ModeSwitchingAdapter bytesEncoder = new ModeSwitchingAdapter(3);
    public static final ModeSwitchingAdapter eventSerializer = new ModeSwitchingAdapter(4);
    public static final ModeSwitchingAdapter passthroughMapper = new ModeSwitchingAdapter(5);
    public final int mode;

    public ModeSwitchingAdapter(int i) {
        this.mode = i;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.mode) {
            case 0: {
                SQLiteDatabase database = (SQLiteDatabase) obj;
                Encoding encoding = SQLiteEventStore.PROTOBUF_ENCODING;
                // The join keeps only contexts with at least one event, and DISTINCT collapses a
                // context that has many events into one row.
                Cursor rawQuery = database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                ArrayList arrayList;
                try {
                    arrayList = new ArrayList();
                    while (rawQuery.moveToNext()) {
                        TransportContext.Builder builder = TransportContext.builder();
                        builder.setBackendName(rawQuery.getString(1));
                        // Columns are read by position, so the SELECT must keep backend_name,
                        // priority and extras in that order.
                        builder.setPriority(PriorityMapping.valueOf(rawQuery.getInt(2)));
                        String string = rawQuery.getString(3);
                        byte[] bArr = null;
                        if (string != null) {
                            // Stored extras are Base64 text decoded with the DEFAULT flag; a NULL
                            // column leaves extras null.
                            bArr = Base64.decode(string, 0);
                        }
                        builder.setExtras(bArr);
                        arrayList.add(builder.build());
                    }
                } finally {
                    // The finally block closes the cursor even if building a context throws.
                    rawQuery.close();
                }
                return arrayList;
            }
            case 2: {
                ya.c_2 message = (ya.c_2) obj;
                // only these message types can be displayed
                switch (message.K().O()) {
                    case BANNER:
                    case IMAGE_ONLY:
                    case MODAL:
                    case CARD:
                        // MaybeJust emits the same message object; any other type yields an empty
                        // Maybe.
                        return new MaybeJust<>(message);
                    default:
                        da.b_2.x("Filtering non-displayable message");
                        return Maybe.empty();
                }
            }
            default: {
                x9.b_2 event = (x9.b_2) obj;
                Objects.requireNonNull(event);
                ProtobufEncoder encoder = w9.u_2.a;
                Objects.requireNonNull(encoder);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    // If encoding throws IOException, the bytes written up to that point are
                    // returned instead of an error.
                    encoder.encode(event, byteArrayOutputStream);
                } catch (IOException unused) {
                }
                return byteArrayOutputStream.toByteArray();
            }
        }
    }

    @Override
    public void onLicensesFetched(List list) {
        // Only reads AuthManager.INSTANCE, which initialises that class if needed; the fetched
        // list is ignored.
        AuthManager instance = AuthManager.INSTANCE;
    }

    @Override
    public Object d(JsonReader jsonReader) throws IOException {
        // Parsing is passed unchanged to m8.c_2.b.
        return m8.c_2.b(jsonReader);
    }

    /**
     * Progress updates are accepted and ignored.
     */
    @Override
    public void onUpdate(boolean z, int i, int i2) {
    }
}
