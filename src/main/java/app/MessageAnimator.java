/*
 * Implements Runnable so a banner update can be queued and run later; the mode fixed at
 * construction picks the action performed.
 */
package app;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.web2native.MainActivity;

import pritavan.uz.R;

public final class MessageAnimator implements Runnable {
    public final int mode;
    public final LinearLayout layout;

    public MessageAnimator(LinearLayout layout, int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    // Mode 0 shows the message; any other mode hides the layout.
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ((TextView) layout.findViewById(R.id.txtvw)).setText(MainActivity.messageText);
                layout.setVisibility(View.VISIBLE);
                layout.animate().translationY(20f).alpha(1f).setListener(null);
                return;
            default:
                // Only a VISIBLE layout is hidden; an INVISIBLE one is left as it is.
                if (layout.getVisibility() == View.VISIBLE) {
                    layout.setVisibility(View.GONE);
                }
                return;
        }
    }
}
