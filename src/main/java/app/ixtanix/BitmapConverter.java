package app.ixtanix;

/**
 * Converter of the residual settings fields (ResidualSettingsBinding): the text of an EditText
 * becomes the value of its LiveData.
 */
public final class BitmapConverter {

    private BitmapConverter() {
    }

    /** The number typed in the field, or null while the text is empty or not a number. */
    public static Float toFloat(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
