/*
 * Generic motion listener that hands each event to the delegate activity's onGenericMotion.
 */
package garlera.applications.allmakers;

import android.view.MotionEvent;
import android.view.View;

final class MotionEventForwarder implements android.view.View.OnGenericMotionListener {
    final MainGarleRaClass activity;
    MainGarleRaClass delegate;

    public MotionEventForwarder(MainGarleRaClass activity, MainGarleRaClass delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public final boolean onGenericMotion(View view, MotionEvent event) {
        boolean flag;
        // With no delegate, the listener returns false, which reports the event as unhandled so
        // the view processes it normally.
        if (delegate != null)
            flag = delegate.onGenericMotion(view, event);
        else
            flag = false;
        return flag;
    }
}
