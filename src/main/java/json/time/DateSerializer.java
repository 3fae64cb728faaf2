/*
 * Writes a Date as a JSON string with date, time, six fractional-second digits and a zone offset,
 * using the JVM default time zone.
 */
package json.time;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class DateSerializer implements JsonSerializer {
    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        Date date = (Date) src;
        // S counts milliseconds and pads them to six digits, so 123 ms prints as ".000123".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSX");
        String text = format.format(date);
        return new JsonPrimitive(text);
    }
}
