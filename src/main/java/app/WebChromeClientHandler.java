/*
 * A chrome client whose behaviour depends on mode. In mode 0, target must be an
 * ExternalUrlsForLogin. Closing a window, or a console message matching "Scripts may close only",
 * calls that target, then detaches and clears the shared MainActivity.popupView. Any other mode
 * keeps the default close handling and logs each console message with its line and source.
 */
package app;

import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.web2native.ExternalUrlsForLogin;
import com.web2native.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WebChromeClientHandler extends WebChromeClient {
    public final int mode;
    public final Object target;
    public WebChromeClientHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onCloseWindow(WebView window) {
        switch (this.mode) {
            case 0:
                // In mode 0 a null window fails this check before any handling.
                Intrinsics.checkNotNullParameter(window, "window");
                super.onCloseWindow(window);
                ((ExternalUrlsForLogin)this.target).onBackPressed();
                if (MainActivity.popupContainer != null) {
                    // The popup is removed from its container before the field is cleared below,
                    // while the reference is still available.
                    MainActivity.popupContainer.removeView(MainActivity.popupView);
                }
                if (MainActivity.popupView != null) {
                    MainActivity.popupView.setVisibility(View.GONE);
                    // Leaves popupView null for any later reader of the shared field.
                    MainActivity.popupView = null;
                }
                Log.d("close", "Close the current window");
                return;
            default:
                super.onCloseWindow(window);
                return;
        }
    }
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(consoleMessage, "consoleMessage");
                String message = consoleMessage.message();
                Intrinsics.checkNotNullExpressionValue(message, "message(...)");
                // The page tried to close a window that scripts may not close
                if (nb.i_2.v(message, "Scripts may close only")) {
                    ((ExternalUrlsForLogin)this.target).closeLoginWindow();
                    if (MainActivity.popupContainer != null) {
                        MainActivity.popupContainer.removeView(MainActivity.popupView);
                    }
                    if (MainActivity.popupView != null) {
                        MainActivity.popupView.setVisibility(View.GONE);
                        MainActivity.popupView = null;
                    }
                }
                // Mode 0 still returns the default result, whether or not the message matched.
                return super.onConsoleMessage(consoleMessage);
            default:
                Log.d("WebViewConsole", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
        }
    }
}
