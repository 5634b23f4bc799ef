/*
 * Handles WebView download requests for the main activity. It first copies the request details
 * into the shared activity.downloadInfo object. It then compares c3.e_2.a for
 * WRITE_EXTERNAL_STORAGE with PERMISSION_GRANTED, a test that is skipped on Android 10 and later.
 * When that passes, blob URLs are fetched by a script run in the page and other URLs go to
 * activity.startDownload(). When it fails, the permission is requested with code 101.
 */
package app;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.DownloadListener;

import com.web2native.MainActivity;

import org.json.JSONObject;

public final class DownloadHandler implements DownloadListener {
    public final MainActivity activity;
    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        try {
            // Any exception from these puts is swallowed, so the download path below still runs
            // with whatever fields were stored.
            this.activity.downloadInfo.put("url", url);
            JSONObject info = activity.downloadInfo;
            info.put("userAgent", userAgent);
            info.put("contentDisposition", contentDisposition);
            info.put("mimeType", mimeType);
            info.put("contentLength", contentLength);
        } catch (Exception ignored) {
        }
        // Build.VERSION_CODES.Q is API level 29; on those devices the permission result is not
        // consulted.
        if (c3.e_2.a(MainActivity.appContext, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (url.startsWith("blob")) {
                // Blob URLs are read by the page itself and handed back as base64 data
                String script;
                if (url.startsWith("blob")) {
                    // The mime type is kept in a static field so it is on hand when the page calls
                    // back with the data.
                    JsBridge.blobMimeType = mimeType;
                    // JSONObject.quote turns the URL and the content type into quoted JavaScript
                    // string literals. Only a 200 response is read; the blob is turned into a data
                    // URL and passed to WebToNativeInterface.getBase64FromBlobData.
                    script = "javascript: var xhr = new XMLHttpRequest();xhr.open('GET', " + JSONObject.quote(url)
                            + ", true);xhr.setRequestHeader('Content-type'," + JSONObject.quote(mimeType + ";charset=UTF-8")
                            + ");xhr.responseType = 'blob';xhr.onload = function(e) {    if (this.status == 200) {        var blobPdf = this.response;        var reader = new FileReader();        reader.readAsDataURL(blobPdf);        reader.onloadend = function() {            base64data = reader.result;            WebToNativeInterface.getBase64FromBlobData(base64data);        }    }};xhr.send();";
                } else {
                    script = "javascript: console.log('It is not a Blob URL');";
                }
                // Loading a javascript: URL runs the script inside the current page.
                MainActivity.webView.loadUrl(script);
            } else {
                this.activity.startDownload();
            }
        } else {
            Log.i("MainActivity", "permission has NOT been granted. Requesting permission.");
            if ((!y.i_2.i() && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.WRITE_EXTERNAL_STORAGE")) ? false : c3.b_2.c(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // Request code 101 lets the permission result callback tell this request apart.
                c3.e_2.c(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
            } else {
                c3.e_2.c(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
            }
        }
    }
}
