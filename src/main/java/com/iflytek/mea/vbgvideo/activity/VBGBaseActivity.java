package com.iflytek.mea.vbgvideo.activity;

import android.app.Activity;

/**
 * The base of the app's activities. They use only the plain Activity API through it.
 */
public class VBGBaseActivity extends Activity {
}
