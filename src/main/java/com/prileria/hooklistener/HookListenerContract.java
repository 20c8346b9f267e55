/*
 * Declares three callback interfaces, each with one doInListener method taking the view; the focus
 * variant also gets the new focus state.
 */
package com.prileria.hooklistener;

import android.view.View;

public class HookListenerContract
{
    public interface OnClickListener
    {
        void doInListener(View view);
    }

    public interface OnLongClickListener
    {
        void doInListener(View view);
    }

    public interface OnFocusChangeListener
    {
        void doInListener(View view, boolean hasFocus);
    }
}
