package app.core;

import java.lang.reflect.Field;

/**
 * Gson naming strategy that keeps each Java field name as its JSON key; the three shared instances
 * behave alike.
 */
public final class BinaryImageAdapter implements com.google.gson.FieldNamingStrategy {
    public static final BinaryImageAdapter dbOpenErrorMapper = new BinaryImageAdapter(1);
    public static final BinaryImageAdapter rowIdReader = new BinaryImageAdapter(2);
    public static final BinaryImageAdapter nameReader = new BinaryImageAdapter(3);
    public final int mode;

    public BinaryImageAdapter(int i) {
        this.mode = i;
    }

    @Override
    public String translateName(Field field) {
        return field.getName();
    }
}
