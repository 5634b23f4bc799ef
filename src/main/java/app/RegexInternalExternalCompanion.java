package app;

public final class RegexInternalExternalCompanion {
    /**
     * Returns the single shared serializer instance on every call.
     */
    public final xb.b_2 serializer() {
        return RegexInternalExternalSerializer.INSTANCE;
    }
}
