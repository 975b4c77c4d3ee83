/*
 * Collects the package names of installed packages in the order the PackageManager reports them;
 * flag 0 asks for no extra package details.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;

public class InstalledAppScanner {
    public static ArrayList<String> getInstalledPackages(Context context) {
        ArrayList<String> names = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }
}
