/*
 * Long-click hook that CoreFramework.initialize installs through ListenerManager; each long click
 * only writes the view to the verbose log.
 */
package com.norrerix.etublecore;

import android.view.View;

import com.prileria.hooklistener.HookListenerContract;

import org.solsavia.components.logger.LogUtil;

final class LongClickLogListener implements HookListenerContract.OnLongClickListener {
    final CoreFramework framework;

    LongClickLogListener(CoreFramework framework) {
        this.framework = framework;
    }

    @Override
    public final void doInListener(View v) {
        LogUtil.v("v: " + v);
    }
}
