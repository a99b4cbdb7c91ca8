/*
 * Declares the activity that tapping any widget starts, as the tests check.
 */
package com.dalriren.shiftmob

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()
