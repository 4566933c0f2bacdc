/*
 * Routes the in-game browser's page events and link clicks. Page start shows the loading
 * indicator, and page finish hides it and may inject a script. ignorePageEvents, set before an
 * internal reload, makes the next start skip showing the loader. Load errors post an
 * ErrorDialogTask to the UI thread, and URL loading maps custom schemes to exits, reward data, app
 * launches or external links.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// WebView client with custom URL scheme routing
final class InGameWebViewClient extends WebViewClient {
    final InGameBrowserActivity activity;

    InGameWebViewClient(InGameBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        if (!activity.ignorePageEvents) {
            activity.hideLoading();
            try {
                // The script is injected only when one is set, and never into a page whose URL
                // starts with the redirectPrefix.
                if (!TextUtils.isEmpty(InGameBrowserActivity.injectedScript)
                        && !url.startsWith(InGameBrowserActivity.redirectPrefix)) {
                    // The script runs through a javascript: URL in the page that just finished.
                    webView.loadUrl("javascript:" + InGameBrowserActivity.injectedScript);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (!this.activity.ignorePageEvents) {
            // With redirectMode on, starting any page under the redirectPrefix closes the
            // browser; the prefix is stripped before the rest goes to setResponse.
            if (InGameBrowserActivity.redirectMode && url.startsWith(InGameBrowserActivity.redirectPrefix)) {
                InGameBrowserActivity.setResponse(url.replace(InGameBrowserActivity.redirectPrefix, ""));
                this.activity.exit();
                return;
            }

            this.activity.showLoading();
        }

        // Cleared at the end of each start that does not exit through the redirect branch, so the
        // flag suppresses only one page start.
        this.activity.ignorePageEvents = false;
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Posted to the UI thread because dialogs must be built there; each error posts its own
        // dialog.
        this.activity.runOnUiThread(new ErrorDialogTask(this, webView));
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Keeps the default handling, which cancels the load.
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    /**
     * Returns true when the URL is consumed here and the WebView must not load it. With
     * redirectMode on, only the redirectPrefix is consumed and every other URL loads normally.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean handled = false;
        if (InGameBrowserActivity.redirectMode) {
            if (url.startsWith(InGameBrowserActivity.redirectPrefix)) {
                InGameBrowserActivity.setResponse(url.replace(InGameBrowserActivity.redirectPrefix, ""));
                this.activity.exit();
                handled = true;
            }

            return handled;
        } else if (url.startsWith("exit:checkreward:")) {
            InGameBrowserActivity.rewardData = url.replace("exit:checkreward:", "");
            this.activity.exit();
            return true;
        } else if (url.startsWith("checkreward:")) {
            InGameBrowserActivity.rewardData = url.replace("checkreward:", "");
            handled = true;
            return handled;
        } else if (url.startsWith("play:")) {
            try {
                // The package name is the text after play: up to any query, so play:com.x.y?ref=1
                // launches com.x.y. If no app matches, the exception is swallowed and the URL is
                // still consumed.
                url = url.replace("play:", "");
                url = url.split("[?]")[0];
                Intent launchIntent = this.activity.getPackageManager().getLaunchIntentForPackage(url);
                launchIntent.addCategory("android.intent.category.LAUNCHER");
                launchIntent.setSelector(null);
                this.activity.startActivity(launchIntent);
            } catch (Exception e) {
            }

            return true;
        } else if (!url.startsWith("mailto:") && !url.startsWith("instagram://")) {
            if (url.startsWith("goto:")) {
                return true;
            } else if (url.equals("exit:") || url.equals("unavailable:")) {
                this.activity.exit();
                return true;
            } else if (url.startsWith("market://")) {
                this.activity.openExternal(url);
                return true;
            } else if (url.startsWith("amzn://")) {
                this.activity.openExternal(url);
                return true;
            } else if (url.contains("www.amazon.com")) {
                this.activity.openExternal(url.replaceAll("http://", "amzn://")
                        .replaceAll("https://", "amzn://"));
                return true;
            } else if (url.startsWith("skt:")) {
                this.activity.openExternal(url.replaceAll("skt:", ""));
                return true;
            } else if (url.startsWith("link:")) {
                String link = url.replaceAll("link:", "");
                if (link.contains("www.amazon.com")) {
                    this.activity.openExternal(link.replaceAll("http://", "amzn://")
                            .replaceAll("https://", "amzn://"));
                    return true;
                } else {
                    InGameBrowserActivity.openLink(link);
                    return true;
                }
            } else {
                // Only redir URLs with type=SKTMARKET are reloaded with every &pp=1 removed; other
                // redir URLs return false and load normally.
                if (url.contains("/redir/")) {
                    if (url.contains("type=SKTMARKET")) {
                        webView.loadUrl(url.replaceAll("&pp=1", ""));
                        handled = true;
                    }
                } else if (url.contains("store.example/support/") || url.contains("store.example/bannedaccount/")) {
                    String webviewUrl = url.replace("/support/", "/webview/");
                    String targetUrl = webviewUrl.indexOf("hitId") != -1
                            ? webviewUrl.concat("&lang=" + InGameBrowserActivity.languageCodes[InGameBrowserActivity.languageIndex])
                            : webviewUrl;
                    this.activity.ignorePageEvents = true;
                    webView.loadUrl(targetUrl);
                    handled = true;
                }

                return handled;
            }
        } else {
            // Parsed as an intent URI and restricted to browsable targets, with component and
            // selector cleared. A failure is ignored and the URL is still consumed.
            label66: {
                try {
                    Intent intent = Intent.parseUri(url, 1);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    this.activity.startActivity(intent);
                } catch (Exception e) {
                    break label66;
                }

                return true;
            }

            return true;
        }
    }
}
