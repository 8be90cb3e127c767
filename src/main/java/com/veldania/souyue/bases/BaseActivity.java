package com.veldania.souyue.bases;

import android.app.Activity;

/**
 * The base of the app's plain (fragment-less) screens.
 */
public class BaseActivity extends Activity {
}
