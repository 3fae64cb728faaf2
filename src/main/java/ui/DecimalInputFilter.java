/*
 * Restricts an Android text field to signed decimal input by rejecting any edit whose resulting
 * text fails a regular expression.
 */
package ui;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {
    
    public Pattern pattern;
    
    /**
     * Allows an optional minus, digits, then '.' or ',' followed by at most maxDigitsAfterDecimal
     * digits; with 2, "-12.34" and "1,5" pass but "-12.345" does not.
     */
    public DecimalInputFilter(int maxDigitsAfterDecimal) {
        pattern = Pattern.compile("([-]?([0-9])*)(((\\.||,)[0-9]{0,"
                + maxDigitsAfterDecimal + "})?)||(\\.)?"); // e.g. -255.353
    }
    @Override
    public CharSequence filter(CharSequence source,
                               int start,
                               int end,
                               Spanned dest,
                               int dstart,
                               int dend) {
        // Rebuilds the text as it would read after the edit: what precedes dstart, the inserted
        // source range, then what follows dend; typing "4" at the end of "12.3" checks "12.34".
        CharSequence first = dest.subSequence(0,
                dstart);
        CharSequence second = source.subSequence(start,
                end);
        CharSequence end_seq;
        if (dend < dest.length())
        {
            end_seq = dest.subSequence(dend,
                    dest.length());
        }
        else
        {
            end_seq = "";
        }
        CharSequence output = TextUtils.concat(first,
                second,
                end_seq);

        // Return null if the output string is accepted by regex pattern
        // Else return blank string
        Matcher matcher = pattern.matcher(output);
        if (!matcher.matches())
        {
            return "";
        }
        else
        {
            return null; // accept original
        }
    }
}
