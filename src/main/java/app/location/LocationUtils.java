/*
 * Provides static helpers for converting between hex text and bytes, taking the median of a number
 * list, and removing whitespace. bytesToIntLE parses the output of toHexString rather than the raw
 * bytes.
 */
package app.location;

import kotlin.collections.CollectionsKt;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.internal.Symbol;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class LocationUtils
{
    public static final LocationUtils DEFAULT = new LocationUtils();
    public static final LocationUtils SECOND = new LocationUtils();
    public static final Symbol CLOSED = new Symbol("CLOSED");

    /**
     * Reads bytes as a little-endian integer: it splits the hex text, reverses the pieces and
     * parses the joined result. For example, {0x01, 0x02} gives "01 02 ", which splits into 01, 02
     * and a trailing empty piece; reversed and joined this is 0201, which is 513.
     */
    public static final int bytesToIntLE(byte[] bytes)
    {
        Collection parts = StringsKt.split(toHexString(bytes), new char[] {
            ' '
        }, false, 0);
        List list;
        if (parts.size() <= 1)
        {
            list = CollectionsKt.toList(parts);
        } else
        {
            // reversed so the last byte becomes the most significant one
            list = CollectionsKt.toMutableList(parts);
            Collections.reverse(list);
        }
        String string = CollectionsKt.joinToString(list, "", "", "", -1, "...", null);
        CharsKt.checkRadix(16);
        // parseInt throws NumberFormatException for empty input and for joined values of 80000000
        // hex or more, such as a last byte of 0x80 or above among four bytes.
        return Integer.parseInt(string, 16);
    }

    public static final byte[] hexToBytes(String text)
    {
        // Each byte needs exactly two hex digits, so odd lengths are rejected before chunking.
        if (!(text.length() % 2 == 0))
        {
            throw new IllegalStateException("Must have an even length".toString());
        } else
        {
            Iterator parts = StringsKt.chunkedSequence(text, 2).iterator();
            byte returningThis[] = new byte[text.length() / 2];
            for (int i = 0; i < returningThis.length; i++)
            {
                String hex = (String)parts.next();
                CharsKt.checkRadix(16);
                // Pairs above 7F wrap when cast to byte, so "FF" becomes -1. Pairs that are not
                // hex throw NumberFormatException.
                returningThis[i] = Byte.valueOf(((byte)Integer.parseInt(hex, 16)));
            }

            return returningThis;
        }
    }

    public static final Double median(List values)
    {
        int size = values.size();
        List sorted = CollectionsKt.sorted(values);
        int middle = size / 2;
        // An empty list yields null rather than a number.
        if (values.isEmpty())
        {
            return null;
        }
        Double result;
        // Even sizes average the two middle values: [4, 1, 3, 2] sorts to [1, 2, 3, 4] and gives
        // (2 + 3) * 0.5 = 2.5. Odd sizes take the single middle element, so [5, 1, 3] gives 3.
        if (size % 2 == 0)
        {
            double upper = ((Number) sorted.get(middle)).doubleValue();
            middle--;
            result = (((Number) sorted.get(middle)).doubleValue() + upper) * 0.5;
        } else
        {
            size--;
            result = (Double) sorted.get(size / 2);
        }
        return result;
    }

    public static final String stripWhitespace(String text)
    {
        StringBuilder filteredBuilder = new StringBuilder();
        int length = text.length();
        for (int i = 0; i < length; i++)
        {
            char c = text.charAt(i);
            if (!CharsKt.isWhitespace(c))
            {
                filteredBuilder.append(c);
            }
        }
        return filteredBuilder.toString();
    }

    public static final String toHexString(byte[] bytes)
    {
        byte[] copy = Arrays.copyOf(bytes, bytes.length);
        String result = "";
        for (byte value : copy)
        {
            int i = value & 0xff;
            // Single-digit values are zero-padded, and every byte, including the last, is followed
            // by a space. For example, 0x0A gives "0A ".
            result = result + (Integer.toHexString(i).length() == 1 ? "0" + Integer.toHexString(i) + " "
                    : Integer.toHexString(i) + " ");
        }
        return result.toUpperCase(Locale.ROOT);
    }

}
