/*
 * Setup steps: initialize, the onInitialized callback with the IGarriRa, and a release flag.
 */
package com.norrerix.etublecore.business;

import android.content.Context;

public interface IBleInit {
    
    void initialize(Context context, boolean debug);
    
    void onInitialized(IGarriRa bleInc);
    
    boolean needRelease();
    
    IGarriRa getGarriRa();
}
