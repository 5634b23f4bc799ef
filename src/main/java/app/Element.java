/*
 * Carries display settings for one element: font size and weight, text color, a type, a file name
 * and a value, built from decoded fields. Every field is optional: the constructor keeps an
 * argument only when its bit in seenFields is set and stores null otherwise. equals compares all
 * six fields, hashCode folds them with 31, and toString prints them in the same order.
 */
package app;

import kotlin.jvm.internal.Intrinsics;

public final class Element {
    public static final ElementCompanion Companion = new ElementCompanion();
    public final Integer fontSize;
    public final Integer fontWeight;
    public final String textColor;
    public final String type;
    public final String fileName;
    public final String value;

    /**
     * Bits map one per field in parameter order: 1 fontSize, 2 fontWeight, 4 textColor, 8 type, 16
     * fileName, 32 value. Example: seenFields 5 keeps fontSize and textColor and nulls the other
     * four, even if non-null values were passed for them.
     */
    public Element(int seenFields, Integer fontSize, Integer fontWeight, String textColor, String type, String fileName, String value) {
        if ((seenFields & 0) != 0) {
            c8.t_2.l(seenFields, 0, ElementSerializer.descriptor);
            throw null;
        }
        if ((seenFields & 1) == 0) {
            this.fontSize = null;
        } else {
            this.fontSize = fontSize;
        }
        if ((seenFields & 2) == 0) {
            this.fontWeight = null;
        } else {
            this.fontWeight = fontWeight;
        }
        if ((seenFields & 4) == 0) {
            this.textColor = null;
        } else {
            this.textColor = textColor;
        }
        if ((seenFields & 8) == 0) {
            this.type = null;
        } else {
            this.type = type;
        }
        if ((seenFields & 16) == 0) {
            this.fileName = null;
        } else {
            this.fileName = fileName;
        }
        if ((seenFields & 32) == 0) {
            this.value = null;
        } else {
            this.value = value;
        }
    }

    /**
     * Fields compare with Intrinsics.areEqual, so two nulls match. The first field that differs
     * returns false at once.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Element)) {
            return false;
        }
        Element other = (Element) obj;
        if (!Intrinsics.areEqual(this.fontSize, other.fontSize)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fontWeight, other.fontWeight)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.textColor, other.textColor)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, other.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fileName, other.fileName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.value, other.value)) {
            return false;
        }
        return true;
    }

    /**
     * Starts from the fontSize hash. For each later field it multiplies by 31 and adds that
     * field's hash, a null field counting as 0. An Element with all fields null hashes to 0.
     */
    public final int hashCode() {
        Integer fontSize = this.fontSize;
        int valueHash = 0;
        int fontSizeHash;
        if (fontSize == null) {
            fontSizeHash = 0;
        } else {
            fontSizeHash = fontSize.hashCode();
        }
        int result = fontSizeHash * 31;
        Integer fontWeight = this.fontWeight;
        int fontWeightHash;
        if (fontWeight == null) {
            fontWeightHash = 0;
        } else {
            fontWeightHash = fontWeight.hashCode();
        }
        result = (result + fontWeightHash) * 31;
        String textColor = this.textColor;
        int textColorHash;
        if (textColor == null) {
            textColorHash = 0;
        } else {
            textColorHash = textColor.hashCode();
        }
        result = (result + textColorHash) * 31;
        String type = this.type;
        int typeHash;
        if (type == null) {
            typeHash = 0;
        } else {
            typeHash = type.hashCode();
        }
        result = (result + typeHash) * 31;
        String fileName = this.fileName;
        int fileNameHash;
        if (fileName == null) {
            fileNameHash = 0;
        } else {
            fileNameHash = fileName.hashCode();
        }
        result = (result + fileNameHash) * 31;
        String value = this.value;
        if (value != null) {
            valueHash = value.hashCode();
        }
        return result + valueHash;
    }

    /**
     * Null fields print as the text null, because StringBuilder.append renders a null reference
     * that way.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("Element(fontSize=");
        sb.append(this.fontSize);
        sb.append(", fontWeight=");
        sb.append(this.fontWeight);
        sb.append(", textColor=");
        sb.append(this.textColor);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(", fileName=");
        sb.append(this.fileName);
        sb.append(", value=");
        sb.append(this.value);
        sb.append(')');
        return sb.toString();
    }
}
