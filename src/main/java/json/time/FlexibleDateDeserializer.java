package json.time;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import p5.e_2;

import qa.m_2;
import qa.n_2;
import qa.o;

public class FlexibleDateDeserializer implements n_2 {
    public final String formats[] = {"yyyy-MM-dd'T'HH:mm:ss.SSSSSSX"
        ,"yyyy-MM-dd'T'HH:mm:ssX"};
    @Override
    public Object a(o json, Type type, m_2 jsonDeserializationContext) {
        // Patterns are tried in array order and the first that parses wins, so the
        // fractional-seconds form is checked before the plain one.
        for(String pattern: formats){
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(json.c());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
         // Reached only when no pattern matched the text.
         throw new e_2("Unparseable date :  \"" + json.c()
            + "\"");
    }
}
