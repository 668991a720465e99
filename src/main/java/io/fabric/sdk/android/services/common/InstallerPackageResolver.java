/*
 * Finds the name of the package that installed the running app by asking the Android package
 * manager through a value cache and provider. It returns null when there is no installer or the
 * lookup fails.
 */
package io.fabric.sdk.android.services.common;

import android.content.Context;
import io.fabric.sdk.android.LogManager;
import io.fabric.sdk.android.services.cache.ValueCache;
import io.fabric.sdk.android.services.cache.ValueProvider;

public final class InstallerPackageResolver {
    private final ValueProvider<String> installerPackageProvider = new ValueProvider() {
        @Override
        public final Object provide(Context context) throws Exception {
            String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (installerPackageName == null) {
                // A null from the package manager becomes "" here, and the getter maps it back to
                // null.
                installerPackageName = "";
            }
            return installerPackageName;
        }
    };
    private final ValueCache<String> cache;

    public InstallerPackageResolver() {
        super();
        this.cache = new ValueCache<String>();
    }

    public final String getInstallerPackageName(Context context) {
        try {
            String value = cache.get(context, installerPackageProvider);
            if ("".equals(value)) {
                value = null;
            }
            return value;
        } catch (Exception e) {
            LogManager.getLogger().e("Fabric", "Failed to determine installer package name", e);
            return null;
        }
    }
}
