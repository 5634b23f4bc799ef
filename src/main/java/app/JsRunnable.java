/*
 * Runnable for actions tied to a WebViewState and a URL, chosen by index. One branch opens the URL
 * in an outside app, one reports a failure result through WebViewState.sendResult, and the others
 * only check that values exist.
 */
package app;

import android.content.Intent;
import android.net.Uri;

import com.web2native.MainActivity;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsRunnable implements Runnable {
    public final int index;
    public final WebViewState state;
    public final String url;

    public JsRunnable(WebViewState state, String url, int index) {
        this.index = index;
        this.state = state;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0:
                // getClass() only forces a NullPointerException if eventHandler is null; nothing
                // else happens for indexes 0 and 1.
                this.state.eventHandler.getClass();
                return;
            case 1:
                this.state.eventHandler.getClass();
                return;
            case 2:
                try {
                    // Any failure starting the VIEW intent, such as no app handling the URL, is
                    // printed and swallowed rather than thrown.
                    WebViewState.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.url)));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 3: {
                // These checks run only when the whitelist is enabled, and they throw if the
                // current page URL or the domain list is null. The failure result below is sent
                // either way.
                if (this.state.whitelist.enabled) {
                    String currentUrl = MainActivity.webView.getUrl();
                    List domains = this.state.whitelist.domains;
                    Intrinsics.checkNotNullParameter(currentUrl, "url");
                    Intrinsics.checkNotNullParameter(domains, "domainsList");
                }
                // The result carries isSuccess false and the message under value. A JSONException
                // here is printed, not passed on.
                JSONObject json = new JSONObject();
                try {
                    json.put("isSuccess", false);
                    json.put("value", "Domain is not in whitelisted");
                    WebViewState.sendResult(json);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
            default: {
                String currentUrl = MainActivity.webView.getUrl();
                List domains = this.state.whitelist.domains;
                Intrinsics.checkNotNullParameter(currentUrl, "url");
                Intrinsics.checkNotNullParameter(domains, "domainsList");
                return;
            }
        }
    }
}
