package numbers;

public final class NumberMath {
    // number times factor, plus addend, in float.
    public static float multiplyAdd(Number number, float factor, float addend) {
        return number.floatValue() * factor + addend;
    }
}
