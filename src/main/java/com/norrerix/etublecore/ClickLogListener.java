/*
 * View-click hook that CoreFramework.initialize installs through ListenerManager; each click only
 * writes the view to the verbose log.
 */
package com.norrerix.etublecore;

import android.view.View;

import com.prileria.hooklistener.HookListenerContract;

import org.solsavia.components.logger.LogUtil;

final class ClickLogListener implements HookListenerContract.OnClickListener {
    final CoreFramework framework;

    ClickLogListener(CoreFramework framework) {
        this.framework = framework;
    }

    @Override
    public final void doInListener(View v) {
        LogUtil.v("v: " + v);
    }
}
