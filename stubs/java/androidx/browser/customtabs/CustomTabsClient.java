// Stand-in for androidx.browser custom tabs (an AAR not served here): only the members the project calls.
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class CustomTabsClient {
    /**
     * The package of a browser that can open web links (the first one listed, or one of
     * {@code packages} when given), or null when none is installed.
     */
    public static String getPackageName(Context context, List<String> packages) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            String name = info.activityInfo.packageName;
            if (packages == null || packages.isEmpty() || packages.contains(name)) {
                return name;
            }
        }
        return null;
    }
}
