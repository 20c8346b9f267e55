/*
 * Reads the running app's package name, display label and version name through the Android package
 * manager, using the Context given at construction. The label and the version each look up the
 * package's PackageInfo again on every call, and they return null if that lookup or the label
 * loading throws.
 */
package com.norrerix.etublecore.bi.info;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Apps相关信息
 */
public final class AppInfoProvider implements IAppInfo {

    private Context context;

    public AppInfoProvider(Context context) {
        this.context = context;
    }

    /* (non-Javadoc)
     * @see com.norrerix.etublecore.bi.info.IAppInfo#getPackgeName()
     */
    @Override
    public final String getPackgeName() {
        return context.getPackageName();
    }

    /* (non-Javadoc)
     * @see com.norrerix.etublecore.bi.info.IAppInfo#getAppName()
     */
    @Override
    public final String getAppName() {
        String rtn = null;
        try {
            // Flags of 0 ask for the basic PackageInfo only, which is enough to reach
            // applicationInfo and versionName.
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            rtn = pi.applicationInfo.loadLabel(context.getPackageManager())
                    .toString();
        } catch (Exception e) {
        }
        return rtn;
    }

    /* (non-Javadoc)
     * @see com.norrerix.etublecore.bi.info.IAppInfo#getAppVer()
     */
    @Override
    public final String getAppVer() {
        String rtn = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            rtn = pi.versionName;
        } catch (Exception e) {
        }
        // Null when the lookup failed, or when the package declares no version name.
        return rtn;
    }
}
