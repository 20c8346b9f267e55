/*
 * Handles the dialog's NO button. It does nothing, and the AlertDialog dismisses itself.
 */
package com.veltedor.lib.bluetooth;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialogInterface, int i){
    }
}
