// Stand-in for the home-widget plug-in's launch-intent helper, which no registry here serves.
package widgetintent

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

object LaunchIntents {
    /** A PendingIntent that starts [activityClass] of this app. */
    fun forActivity(context: Context, activityClass: Class<out Activity>): PendingIntent =
        PendingIntent.getActivity(context, 0, Intent(context, activityClass), PendingIntent.FLAG_IMMUTABLE)
}
