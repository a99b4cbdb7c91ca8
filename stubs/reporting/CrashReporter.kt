// Stand-in for the crash-reporting service's SDK, which no registry here serves. Nothing is sent
// anywhere: what it is given is written to the Android log under the tag "CrashReporter".
package reporting

import android.util.Log
import services.Services

object CrashReporter {
    private const val TAG = "CrashReporter"

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        Log.e(TAG, "recorded exception", throwable)
    }
}

val Services.crashReporter: CrashReporter
    get() = CrashReporter
