/*
 * Converts java.sql.Date to and from JSON strings in the pattern "MMM d, yyyy", passing JSON null
 * through as null both ways. FACTORY builds a new adapter each time Gson asks for exactly
 * java.sql.Date. The single SimpleDateFormat is shared by read and write, so each use holds the
 * adapter's lock.
 */
package gson.sql;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public final class SqlDateTypeAdapter extends TypeAdapter<java.sql.Date> {

  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      // Compares raw types exactly, so subclasses of java.sql.Date get null and Gson tries its
      // next factory.
      return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
    }
  };

  /**
   * Built with the default locale and time zone: month names follow the locale, and the time of
   * day is dropped on write, so only the day round-trips.
   */
  public final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

  private SqlDateTypeAdapter() {
  }

  @Override 
  public Date read(JsonReader in) throws IOException {
    // Consuming the null token keeps the reader in step with the stream; nextString would fail on
    // it.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    String s = in.nextString();
    try {
      synchronized (this) {
        // SimpleDateFormat keeps parse state in the instance and is not thread-safe, hence the
        // lock on this.
        return new Date(format.parse(s).getTime());
      }
    } catch (ParseException e) {
      // Names the failing input and the reader path, keeping the ParseException as cause.
      throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Date; at path " + in.getPath(), e);
    }
  }

  @Override 
  public void write(JsonWriter out, java.sql.Date value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    String s;
    synchronized (this) {
      s = format.format(value);
    }
    out.value(s);
  }
}
