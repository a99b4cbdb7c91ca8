// Stand-in for the Flutter engine's activity, which no registry here serves. The engine is not
// rebuilt: this is a plain Activity, so that MainActivity can be started.
package io.flutter.embedding.android

import android.app.Activity

open class FlutterActivity : Activity()
