/*
 * Pairs a display text with a color id as a value type. equals, hashCode and toString all use
 * exactly these two public, mutable fields.
 */
package app.ui.text;


import checks.Preconditions2;
public final class TextViewUiHolder {
    public int colorId;
    public String text;

    public TextViewUiHolder(String str, int i) {
        Preconditions2.checkParameterNotNull(str, "text");
        this.text = str;
        this.colorId = i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextViewUiHolder)) {
            return false;
        }
        TextViewUiHolder textViewUiHolder = (TextViewUiHolder) obj;
        return Preconditions2.areEqual(this.text, textViewUiHolder.text) && this.colorId == textViewUiHolder.colorId;
    }

    @Override
    public int hashCode() {
        // Computed as 31 times the text's hash plus colorId, so text must stay non-null after
        // construction. Changing either field also changes the hash of an instance already stored
        // in a hash set or map.
        return Integer.hashCode(this.colorId) + (this.text.hashCode() * 31);
    }

    @Override
    public String toString() {
        return new StringBuilder("TextViewUiHolder(text=").append(this.text).append(", colorId=").append(this.colorId).append(')').toString();
    }
}
