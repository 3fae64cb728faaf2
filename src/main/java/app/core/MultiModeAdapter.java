/*
 * Serves the transport event store and a JSON reader with one class. apply either maps cursor rows
 * to TransportContext objects (mode 0) or returns its input cast to byte[] (any other mode, which
 * includes all three shared instances). d builds an l8.o from a JSON object, and then returns 403
 * for any task.
 */
package app.core;

import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.util.PriorityMapping;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public final class MultiModeAdapter implements SQLiteEventStore.Function, m8.c_2.a_2, Transformer, Continuation {
    public static final MultiModeAdapter rowMapper = new MultiModeAdapter(1);
    public static final MultiModeAdapter byteArrayMapper = new MultiModeAdapter(2);
    public static final MultiModeAdapter passthrough = new MultiModeAdapter(3);
    public final int mode;

    public MultiModeAdapter(int i) {
        this.mode = i;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.mode) {
            case 0: {
                Cursor cursor = (Cursor) obj;
                Encoding encoding = SQLiteEventStore.PROTOBUF_ENCODING;
                ArrayList arrayList = new ArrayList();
                // Reading starts from the cursor's current position; column 0 is skipped, and
                // columns 1 to 3 must hold the backend name, the priority and the Base64 extras.
                while (cursor.moveToNext()) {
                    TransportContext.Builder builder = TransportContext.builder();
                    builder.setBackendName(cursor.getString(1));
                    builder.setPriority(PriorityMapping.valueOf(cursor.getInt(2)));
                    String string = cursor.getString(3);
                    byte[] bArr = null;
                    if (string != null) {
                        bArr = Base64.decode(string, 0);
                    }
                    builder.setExtras(bArr);
                    arrayList.add(builder.build());
                }
                return arrayList;
            }
            default:
                // An input that is not a byte[] throws ClassCastException here.
                return (byte[]) obj;
        }
    }

    @Override
    public Object d(JsonReader jsonReader) throws IOException {
        u8.a_2 transform = m8.c_2.a;
        jsonReader.beginObject();
        Long baseAddress = null;
        Long size = null;
        String name = null;
        String uuid = null;
        while (jsonReader.hasNext()) {
            // A repeated key overwrites the earlier value, and keys other than the four below are
            // skipped.
            switch (jsonReader.nextName()) {
                case "name": {
                    name = jsonReader.nextString();
                    Objects.requireNonNull(name, "Null name");
                    break;
                }
                case "size":
                    size = jsonReader.nextLong();
                    break;
                case "uuid": {
                    // The uuid is Base64 with the NO_WRAP flag and is turned into a String with
                    // l8.b0_2.a; it is optional.
                    byte[] decode = Base64.decode(jsonReader.nextString(), 2);
                    uuid = new String(decode, l8.b0_2.a);
                    break;
                }
                case "baseAddress":
                    baseAddress = jsonReader.nextLong();
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        // Missing names are appended in a fixed order: if only size and name are absent, the
        // message reads "Missing required properties: size name".
        String missing = baseAddress == null ? " baseAddress" : "";
        if (size == null) {
            missing = missing + " size";
        }
        if (name == null) {
            missing = missing + " name";
        }
        if (missing.isEmpty()) {
            // baseAddress, size and name are non-null here, but uuid may still be null.
            return new l8.o(baseAddress, size, name, uuid, null);
        }
        throw new IllegalStateException("Missing required properties:" + missing);
    }

    @Override
    public Object then(Task task) {
        Object unused = w9.l_2.b;
        return 403;
    }
}
