/*
 * Base for plain activities: onCreate pushes each instance onto the shared ActivityManager, and
 * subclasses must supply initViews and bindEvents.
 */
package android.frame.base;

import android.app.Activity;
import android.frame.http.ActivityManager;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager mam=ActivityManager.getInstance();
        mam.pushOneActivity(this);
    }
    
    protected abstract void initViews();
    
    protected abstract void bindEvents();
}
