/*
 * Keeps one process-wide instance that holds the Application and a LayoutInflater built from its
 * base context, so static helpers can inflate layouts or hand out a Context without one being
 * passed in. init must run first; until then getContext and inflate throw an AppError.
 */
package pritavan.uz.common;

import android.app.Application;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pritavan.uz.common.error.AppError;

public class MyLayoutInflater {

    private static final Object LOCK = new Object();

    private static MyLayoutInflater instance;

    private final Application application;

    private final LayoutInflater inflater;

    /**
     * Double-checked lock on LOCK. Only the first Application passed is kept; later calls return
     * that instance and ignore their argument.
     */
    public static MyLayoutInflater init(Application application) {
        if(instance == null) {
            synchronized (LOCK) {
                if(instance == null) {
                    instance = new MyLayoutInflater(application);
                }
            }
        }
        return instance;
    }

    private MyLayoutInflater(Application application) {
        this.application = application;

        // Views inflated through this inflater get the application's base context rather than an
        // Activity's, so they do not take on an Activity theme.
        this.inflater = LayoutInflater.from(application.getBaseContext());
    }

    public static Context getContext() {
        if (instance == null) {
            throw AppError.Companion.NullPointer("MyLayoutInflater is not init");
        }
        return instance.application.getBaseContext();
    }

    private static LayoutInflater getLayoutInflater() {
        if (instance == null) {
            throw AppError.Companion.NullPointer("MyLayoutInflater is not init");
        }

        return instance.inflater;
    }

    public static View inflate (@LayoutRes int resource, ViewGroup root){
        // With a non-null root the new view is attached to it and root itself is returned, not the
        // inflated view.
        return getLayoutInflater().inflate(resource, root);
    }

    public static View inflate (@LayoutRes int resource){
        // With no root the view comes back unattached, and the layout params declared on its XML
        // root are not applied.
        return inflate(resource, null);
    }
}
