package com.drariro.api.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SessionHandler extends Handler {

    private SportChannel session;

    SessionHandler(SportChannel session, Looper looper) {
        super(looper);
        this.session = session;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Clears the busy flag before sending the next queued command so sendNext is
                // not blocked.
                SportChannel.isBusy = false;
                session.sendNext(false);

                break;

            default:

                break;
        }
    }
}
