package com.renvoto.xiangguoedu.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Update download: the APK address is opened in the browser, which downloads it. */
public class UpApkUtil {
    public static void downloadByWeb(String url, Context context) {
        // Throws ActivityNotFoundException when no installed app can open the url.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
