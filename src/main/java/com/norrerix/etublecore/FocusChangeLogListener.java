/*
 * Focus-change hook that CoreFramework.initialize installs through ListenerManager; every focus
 * gain or loss only logs the view and the new focus flag at verbose level.
 */
package com.norrerix.etublecore;

import android.view.View;

import com.prileria.hooklistener.HookListenerContract;

import org.solsavia.components.logger.LogUtil;

final class FocusChangeLogListener implements HookListenerContract.OnFocusChangeListener {
    final CoreFramework framework;

    FocusChangeLogListener(CoreFramework framework) {
        this.framework = framework;
    }

    @Override
    public final void doInListener(View v, boolean hasFocus) {
        LogUtil.v("v: " + v + ", hasFocus: " + hasFocus);
    }
}
