/*
 * Stand-in for AutoLayout's AutoLayoutActivity (com.zhy:autolayout, not served by any registry).
 * The library scales pixel sizes in layouts to the screen; this project's layouts are in dp, so the
 * activity is a plain AppCompatActivity.
 */
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
