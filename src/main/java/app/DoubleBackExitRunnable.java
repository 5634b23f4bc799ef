/*
 * Runnable that passes Boolean.FALSE to a held delegate through a(...). All three index branches
 * run the same two steps, so the index does not change the outcome.
 */
package app;

import kotlin.jvm.internal.Intrinsics;

public final class DoubleBackExitRunnable implements Runnable {
    public final int index;
    public final h1.r_2 delegate;

    public DoubleBackExitRunnable(h1.r_2 delegate, int index) {
        this.index = index;
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0:
                // The delegate must be non-null, or the check throws. It must also be a y0.e2_2,
                // or the cast fails with ClassCastException.
                Intrinsics.checkNotNullParameter(this.delegate, "$doubleBackToExitPressedOnce$delegate");
                ((y0.e2_2) this.delegate).a(Boolean.FALSE);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(this.delegate, "$doubleBackToExitPressedOnce$delegate");
                ((y0.e2_2) this.delegate).a(Boolean.FALSE);
                return;
            default:
                Intrinsics.checkNotNullParameter(this.delegate, "$doubleBackToExitPressedOnce$delegate");
                ((y0.e2_2) this.delegate).a(Boolean.FALSE);
                return;
        }
    }
}
