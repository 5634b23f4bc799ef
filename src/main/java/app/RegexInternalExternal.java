/*
 * Holds an optional list of rules decoded from serialized data, with childSerializers holding the
 * one serializer for that list, built around RuleSerializer.INSTANCE. The constructor keeps the
 * list only when bit 1 of seenFields is set and stores null otherwise. Equality and hashing depend
 * on the list alone.
 */
package app;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RegexInternalExternal {
    public static final RegexInternalExternalCompanion Companion = new RegexInternalExternalCompanion();
    public static final xb.b_2[] childSerializers = {new ac.c_2(c8.t_2.g(RuleSerializer.INSTANCE))};
    public final List rules;

    public RegexInternalExternal(int seenFields, List rules) {
        if ((seenFields & 0) != 0) {
            c8.t_2.l(seenFields, 0, RegexInternalExternalSerializer.descriptor);
            throw null;
        }
        if ((seenFields & 1) == 0) {
            this.rules = null;
        } else {
            this.rules = rules;
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RegexInternalExternal)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rules, ((RegexInternalExternal) obj).rules)) {
            return false;
        }
        return true;
    }

    /**
     * A null list hashes to 0, so two instances with null rules are equal and share that hash.
     * Otherwise the list's own hashCode is used.
     */
    public final int hashCode() {
        List rules = this.rules;
        if (rules == null) {
            return 0;
        }
        return rules.hashCode();
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("RegexInternalExternal(rules=");
        sb.append(this.rules);
        sb.append(')');
        return sb.toString();
    }
}
