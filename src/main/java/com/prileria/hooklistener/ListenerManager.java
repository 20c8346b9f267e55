/*
 * Builder gathers click, long-click and focus-change hook listeners, and create copies them into a
 * new ListenerManager; each builder setter returns the builder so calls chain. A listener left
 * unset stays null. create only reads the builder's fields, so one builder can produce several
 * managers.
 */
package com.prileria.hooklistener;

/**
 * Holds the hook listeners that are called beside a view's own click, long-click and focus
 * listeners.
 */
public class ListenerManager
{
    private HookListenerContract.OnClickListener onClickListener;
    private HookListenerContract.OnLongClickListener onLongClickListener;
    private HookListenerContract.OnFocusChangeListener onFocusChangeListener;

    /**
     * A private constructor makes create the only way to get an instance.
     */
    private ListenerManager(Builder builder)
    {
        // The fields are copied once here and are not reassigned anywhere in this class.
        onClickListener = builder.onClickListener;
        onLongClickListener = builder.onLongClickListener;
        onFocusChangeListener = builder.onFocusChangeListener;
    }

    public static ListenerManager create(Builder builder)
    {
        return new ListenerManager(builder);
    }

    public static class Builder
    {
        private HookListenerContract.OnClickListener onClickListener;
        private HookListenerContract.OnLongClickListener onLongClickListener;
        private HookListenerContract.OnFocusChangeListener onFocusChangeListener;

        /**
         * Calling this again replaces the earlier listener rather than adding a second one.
         */
        public Builder buildOnClickListener(HookListenerContract.OnClickListener listener)
        {
            onClickListener = listener;
            return this;
        }

        public Builder buildOnLongClickListener(HookListenerContract.OnLongClickListener listener)
        {
            onLongClickListener = listener;
            return this;
        }

        public Builder buildOnFocusChangeListener(HookListenerContract.OnFocusChangeListener listener)
        {
            onFocusChangeListener = listener;
            return this;
        }
    }
}
