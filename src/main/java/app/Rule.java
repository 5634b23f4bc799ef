package app;

public final class Rule {
    public static final RuleCompanion Companion = new RuleCompanion();

    public final String label;
    public final String pageType;
    public final String regex;
    public final String type;

    /**
     * Deserialization constructor. Each bit of i marks one property present: regex 1, pageType 2,
     * label 4, type 8. Clear bits leave that property null; for example, i = 5 keeps only regex
     * and label.
     */
    public Rule(
            int i,
            String regex,
            String pageType,
            String label,
            String type) {
        // No property is required, so this check never fails
        if ((i & 0) != 0) {
            c8.t_2.l(i, 0, RuleSerializer.descriptor);
            throw null;
        }
        if ((i & 1) == 0) {
            this.regex = null;
        } else {
            this.regex = regex;
        }
        if ((i & 2) == 0) {
            this.pageType = null;
        } else {
            this.pageType = pageType;
        }
        if ((i & 4) == 0) {
            this.label = null;
        } else {
            this.label = label;
        }
        if ((i & 8) == 0) {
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
        if (!p6.h_2.e(this.regex, other.regex) || !p6.h_2.e(this.pageType, other.pageType) || !p6.h_2.e(this.label, other.label) || !p6.h_2.e(this.type, other.type)) {
            return false;
        }
        return true;
    }


    @Override
    public final int hashCode() {
        // Combines the four fields with the multiplier 31, with null hashing to 0, so it stays
        // consistent with equals over the same fields.
        String regexValue = this.regex;
        int typeHash = 0;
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
        return "Rule(regex=" + this.regex + ", pageType=" + this.pageType + ", label=" + this.label + ", type=" + this.type + ")";
    }
}
