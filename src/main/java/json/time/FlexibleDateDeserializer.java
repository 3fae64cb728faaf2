/*
 * Parses a JSON string into a Date by trying two patterns in order: six fractional digits first,
 * then none. The first pattern that parses wins. If neither parses, JsonParseException quotes the
 * input.
 */
package json.time;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import com.google.gson.JsonParseException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

public class FlexibleDateDeserializer implements JsonDeserializer {
    public final String formats[] = {"yyyy-MM-dd'T'HH:mm:ss.SSSSSSX"
        ,"yyyy-MM-dd'T'HH:mm:ssX"};
    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) {
        for(String pattern: formats){
            // A fresh formatter for each attempt, set to UTC; both patterns end in X, so the text
            // must carry an offset such as Z.
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(json.getAsString());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
         throw new JsonParseException("Unparseable date :  \"" + json.getAsString()
            + "\"");
    }
}
