/*
 * Keeps one process-wide holder for an activity and a context, and reads and writes string entries
 * in a single private SharedPreferences file through them. Callers must call setActivity before
 * setString, getString or remove, and setContext before getContextString, because those methods
 * dereference the stored reference with no null check. Writes use commit, so each setString or
 * remove blocks until the change is written.
 */
package evtevex.airportrentcar.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

public class PreferenceUtil {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private volatile static PreferenceUtil sharedInstance;

    private PreferenceUtil() {

    }

    /**
     * Checks once without the lock for speed, then again inside it, so two threads racing on first
     * access still create only one instance.
     */
    public static PreferenceUtil getInstance() {
        if (sharedInstance == null) {
            synchronized (PreferenceUtil.class) {
                if (sharedInstance == null) {
                    sharedInstance = new PreferenceUtil();
                }
            }
        }
        return sharedInstance;
    }

    /**
     * Held weakly so this long-lived singleton does not keep a finished activity alive; get()
     * returns null once the activity has been collected.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Held strongly, unlike the activity, so getContextString keeps working however long the
     * caller's context lives.
     */
    private Context mContext;

    public void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() { return mContext; }

    public void setString(String key, String value) {
        SharedPreferences pref = mActivity.get().getSharedPreferences("BOYOU", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putString(key, value);
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        prefEdit.commit();
    }

    public String getString(String key) {
        SharedPreferences pref = mActivity.get().getSharedPreferences("BOYOU", Activity.MODE_PRIVATE);
        // Returns null when the key was never stored or has been removed.
        return pref.getString(key, null);
    }

    public String getContextString(String key) {
        SharedPreferences pref = mContext.getSharedPreferences("BOYOU", Activity.MODE_PRIVATE);
        return pref.getString(key, null);
    }

    public void remove(String key) {
        SharedPreferences pref = mActivity.get().getSharedPreferences("BOYOU", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.remove(key);
        prefEdit.commit();
    }
}
