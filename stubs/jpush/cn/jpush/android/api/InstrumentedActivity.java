/*
 * Stand-in for the push service SDK's InstrumentedActivity (the SDK can't be had here).
 * The SDK's version reports activity statistics; this one is a plain Activity.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
