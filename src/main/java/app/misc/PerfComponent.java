/*
 * Provides one shared component factory that hands creation to the performance registrar. It also
 * offers small static helpers for offset arithmetic and for building text in a caller's
 * StringBuilder.
 */
package app.misc;

import android.widget.EditText;

import com.google.firebase.perf.FirebasePerfRegistrar;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import items.LabeledItem;

public final class PerfComponent implements ComponentFactory {
  public static final PerfComponent INSTANCE = new PerfComponent();

  @Override
  public Object create(ComponentContainer componentContainer) {
    return FirebasePerfRegistrar.a(componentContainer);
  }

  /**
   * Subtracts the scaled value from base: value 2, scale 3 and base 10 give 10 - 6 = 4.
   */
  public static float computeOffset(Number value, float scale, float base) {
    return base - (value.floatValue() * scale);
  }

  public static int scaleAndOffset(int value, int numerator, int denominator, int offset) {
    // Multiplies before dividing, so integer truncation happens once. Value 5, numerator 3,
    // denominator 2 and offset 1 give 15 / 2 = 7, plus 1 = 8. A zero denominator throws
    // ArithmeticException.
    return ((value * numerator) / denominator) + offset;
  }

  public static String concatIndex(String prefix, int index) {
    return prefix + index;
  }

  public static String appendAndGet(LabeledItem item, StringBuilder sb) {
    // The builder is changed in place, so the caller's builder also keeps the appended label.
    sb.append(item.getLabel());
    return sb.toString();
  }

  public static void appendAndSetText(StringBuilder sb, double value, String suffix, EditText editText) {
    sb.append(value);
    sb.append(suffix);
    editText.setText(sb.toString());
  }
}
