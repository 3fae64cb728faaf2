package text;

import java.text.Normalizer;

/**
 * Makes search text comparable: accented letters are reduced to their base letters, so a query
 * without accents finds names written with them.
 */
public final class TextNormalizer {

    private TextNormalizer() {
    }

    public static String normalize(String text) {
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{Mn}+", "");
    }
}
