package app.core;

import android.database.Cursor;
import android.util.JsonReader;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Objects;

/**
 * Mode 0 always throws. Every other mode, including all three shared instances, reads a long from
 * the cursor.
 */
public final class BinaryImageAdapter implements b0_2.b_2, m8.c_2.a_2, qa.c_2 {
    public static final BinaryImageAdapter dbOpenErrorMapper = new BinaryImageAdapter(1);
    public static final BinaryImageAdapter rowIdReader = new BinaryImageAdapter(2);
    public static final BinaryImageAdapter nameReader = new BinaryImageAdapter(3);
    public final int mode;

    public BinaryImageAdapter(int i) {
        this.mode = i;
    }

    @Override
    public Object apply(Object obj) {
        int i = this.mode;
        if (i == 0) {
            Throwable th = (Throwable) obj;
            d4.b_2 encoding = b0_2.x;
            throw new o4.a_2("Timed out while trying to open db.", th);
        } else {
            Cursor cursor = (Cursor) obj;
            d4.b_2 encoding = b0_2.x;
            // Only the first row's column 0 is read, and an empty cursor yields null. The cursor
            // is not closed here, so the caller must close it.
            if (!cursor.moveToNext()) {
                return null;
            }
            return Long.valueOf(cursor.getLong(0));
        }
    }

    @Override
    public Object d(JsonReader jsonReader) throws IOException {
        u8.a_2 transform = m8.c_2.a;
        jsonReader.beginObject();
        String arch = null;
        String libraryName = null;
        String buildId = null;
        while (jsonReader.hasNext()) {
            switch (androidx.recyclerview.widget.p_2.a(jsonReader)) {
                case "libraryName": {
                    libraryName = jsonReader.nextString();
                    Objects.requireNonNull(libraryName, "Null libraryName");
                    break;
                }
                case "arch": {
                    arch = jsonReader.nextString();
                    Objects.requireNonNull(arch, "Null arch");
                    break;
                }
                case "buildId": {
                    buildId = jsonReader.nextString();
                    Objects.requireNonNull(buildId, "Null buildId");
                    break;
                }
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        String missing = arch == null ? " arch" : "";
        if (libraryName == null) {
            missing = gg.f_2.a(missing, " libraryName");
        }
        if (buildId == null) {
            missing = gg.f_2.a(missing, " buildId");
        }
        if (missing.isEmpty()) {
            return new l8.d_2(arch, libraryName, buildId, null);
        }
        throw new IllegalStateException(gg.f_2.a("Missing required properties:", missing));
    }

    @Override
    public String translateName(Field field) {
        return field.getName();
    }
}
