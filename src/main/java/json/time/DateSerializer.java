package json.time;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

import qa.o;
import qa.s_2;
import qa.t_2;
import qa.u_2;

public class DateSerializer implements u_2 {
    @Override
    public o a(Object src, Type typeOfSrc, t_2 context) {
        Date date = (Date) src;
        // Uses the deserializer's first pattern, so this text parses back through it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSX");
        String text = format.format(date);
        return new s_2(text);
    }
}
