/*
 * Returns the single shared RuleSerializer for decoding Rule values.
 */
package app;

public final class RuleCompanion {
    public RuleCompanion() {
    }

    public final xb.b_2 serializer() {
        return RuleSerializer.INSTANCE;
    }
}
