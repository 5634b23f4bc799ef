/*
 * Receives a string result and turns it into key input for the shared WebView. On "true" it calls
 * handleKeyEvent in the page with the key name and also dispatches a key-down for the stored code.
 */
package app;

import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.web2native.MainActivity;

public final class KeyEventCallback implements ValueCallback {
    public final int keyCode;
    public final String keyName;

    public KeyEventCallback(String keyName, int keyCode) {
        this.keyName = keyName;
        this.keyCode = keyCode;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String value = (String) obj;
        if ("true".equals(value)) {
            MainActivity.webView.evaluateJavascript("handleKeyEvent('" + this.keyName + "')", null);
            // No matching key-up is sent.
            MainActivity.webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, this.keyCode));
            return;
        }
        // A code of -1 has no key to send, so the user sees a short toast instead. For example,
        // the result "false" with code -1 shows the toast and dispatches nothing.
        int keyCode = this.keyCode;
        if (keyCode != -1) {
            MainActivity.webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        } else {
            Toast.makeText(MainActivity.appContext, "Media Player not working", Toast.LENGTH_SHORT).show();
        }
    }
}
