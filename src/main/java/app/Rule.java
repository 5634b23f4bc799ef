/*
 * Holds one decoded rule made of four optional strings: regex, pageType, label and type.
 * RuleSerializer fills them through the bitmask constructor. Equality, hashing and toString all
 * use these same four fields, and null counts as a value of its own.
 */
package app;

import kotlin.jvm.internal.Intrinsics;

public final class Rule {
    public static final RuleCompanion Companion = new RuleCompanion();

    public final String label;
    public final String pageType;
    public final String regex;
    public final String type;

    /**
     * Deserialization constructor. Each bit of seenFields marks one property present: regex 1,
     * pageType 2, label 4, type 8. Clear bits leave that property null; for example,
     * seenFields = 5 keeps only regex and label.
     */
    public Rule(
            int seenFields,
            String regex,
            String pageType,
            String label,
            String type) {
        // No property is required, so this check never fails
        if ((seenFields & 0) != 0) {
            c8.t_2.l(seenFields, 0, RuleSerializer.descriptor);
            throw null;
        }
        if ((seenFields & 1) == 0) {
            this.regex = null;
        } else {
            this.regex = regex;
        }
        if ((seenFields & 2) == 0) {
            this.pageType = null;
        } else {
            this.pageType = pageType;
        }
        if ((seenFields & 4) == 0) {
            this.label = null;
        } else {
            this.label = label;
        }
        if ((seenFields & 8) == 0) {
            this.type = null;
        } else {
            this.type = type;
        }
    }


    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Rule)) {
            return false;
        }
        Rule other = (Rule) obj;
        // Two rules are equal only when all four fields match, where null equals only null.
        if (!Intrinsics.areEqual(this.regex, other.regex) || !Intrinsics.areEqual(this.pageType, other.pageType) || !Intrinsics.areEqual(this.label, other.label) || !Intrinsics.areEqual(this.type, other.type)) {
            return false;
        }
        return true;
    }


    @Override
    public final int hashCode() {
        String regexValue = this.regex;
        int typeHash = 0;
        // Combines the four hashes in the order regex, pageType, label, type with factor 31, and a
        // null field counts as 0. A rule with every field null hashes to 0, and a rule with only
        // type set hashes to that string's own hash.
        int hashCode = ((regexValue == null ? 0 : regexValue.hashCode()) * 31) + (this.pageType == null ? 0 : this.pageType.hashCode());
        int hashCode2 = ((hashCode * 31) + (this.label == null ? 0 : this.label.hashCode())) * 31;
        String typeValue = this.type;
        if (typeValue != null) {
            typeHash = typeValue.hashCode();
        }
        return hashCode2 + typeHash;
    }

    @Override
    public final String toString() {
        // Null fields print as "null".
        return "Rule(regex=" + this.regex + ", pageType=" + this.pageType + ", label=" + this.label + ", type=" + this.type + ")";
    }
}
