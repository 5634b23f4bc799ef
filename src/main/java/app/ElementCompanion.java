/*
 * Returns the shared ElementSerializer instance used for every Element.
 */
package app;

public final class ElementCompanion {
    public final xb.b_2 serializer() {
        return ElementSerializer.INSTANCE;
    }
}
