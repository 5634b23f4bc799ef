/*
 * Loads one JavaScript action into the shared JsBridge.webView, chosen by mode. Mode 0 passes
 * script as a quoted string to androidCBHook, and mode 1 inserts it unquoted into smsCodeResult.
 * Any other mode loads script itself as a URL and prints any exception.
 */
package app;

import org.json.JSONObject;

public final class ScriptRunnable implements Runnable {
    public final int mode;
    public final String script;


    public ScriptRunnable(String script, int mode) {
        this.mode = mode;
        this.script = script;
    }


    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                JsBridge.webView.loadUrl("javascript:window.WebToNativeInterface.androidCBHook(" + JSONObject.quote(this.script) + ");");
                return;
            case 1:
                // Unquoted, so script must already be a valid JavaScript expression.
                JsBridge.webView.loadUrl("javascript:window.WebToNativeInterface.smsCodeResult(" + this.script + ");");
                return;
            default:
                try {
                    JsBridge.webView.loadUrl(this.script);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
