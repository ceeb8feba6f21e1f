// Stand-in for the Adobe AIR runtime's Java API (not served by any registry): only the members
// that the extension's start and its caller use.
package com.adobe.fre;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * One extension context: its functions, the activity the AIR application runs in, and the status
 * events sent back to ActionScript (here written to the log under the tag "FREContext").
 */
public abstract class FREContext {

    private Activity activity;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /**
     * Null until setActivity is called; in AIR the runtime itself supplies the activity.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * The host's side: the runtime gives the context the activity it runs in.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        Log.i("FREContext", code + " " + level);
    }
}
