/*
 * Uid listener that CoreFramework.initialize hands to GUID.getUid; each change only logs the new
 * uid at debug level.
 */
package com.norrerix.etublecore;

import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.util.GUID;

final class UidChangedLogger implements GUID.UidChangedListener {
    final CoreFramework framework;

    UidChangedLogger(CoreFramework framework) {
        this.framework = framework;
    }

    @Override
    public final void onChanged(final String newUid) {
        LogUtil.d("Uid changed to: " + newUid);
    }
}
