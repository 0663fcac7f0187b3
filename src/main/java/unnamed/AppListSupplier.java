/*
 * Builds one of two package-name arrays for the integrity report, picked by the list index given
 * at construction. Index 0 walks every installed package and keeps those that request
 * REQUEST_INSTALL_PACKAGES and whose app-op is currently allowed. Any other index lists the
 * packages of the active device admins. The context is read from the checker on each call.
 */
package unnamed;

import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App lists of the integrity report, as arrays of package names: 0 the apps allowed to install
 * unknown apps, 1 the active device admins.
 */
public final class AppListSupplier implements ValueProvider {
    private final DeviceIntegrityChecker checker;
    private final int list;

    public AppListSupplier(DeviceIntegrityChecker checker, int list) {
        this.checker = checker;
        this.list = list;
    }

    @Override
    public Object get() throws Exception {
        Context context = checker.context;
        List<String> packages = new ArrayList<>();
        if (list == 0) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
                // A package that requests no permissions has a null array; an empty array keeps
                // the contains check simple.
                String[] requested = info.requestedPermissions != null ? info.requestedPermissions : new String[0];
                // Declaring the permission is not enough: the app-op must also be MODE_ALLOWED for
                // that uid, so apps the user never allowed are left out.
                if (Arrays.asList(requested).contains("android.permission.REQUEST_INSTALL_PACKAGES")
                        && appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_REQUEST_INSTALL_PACKAGES,
                        info.applicationInfo.uid, info.packageName) == AppOpsManager.MODE_ALLOWED) {
                    packages.add(info.packageName);
                }
            }
        } else {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            List<ComponentName> admins = dpm.getActiveAdmins();
            // getActiveAdmins can return null when no admin is active; that case yields an empty
            // result.
            for (ComponentName admin : admins != null ? admins : new ArrayList<ComponentName>()) {
                packages.add(admin.getPackageName());
            }
        }
        // Duplicates are kept, so a package with two admin components appears twice.
        return packages.toArray(new String[0]);
    }
}
