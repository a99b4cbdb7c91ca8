// Stand-in for the home-widget plug-in's background-intent helper, which no registry here serves.
package widgetintent

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

object BackgroundIntents {
    /** A PendingIntent that broadcasts [uri], as its data, to this app's own package. */
    fun broadcast(context: Context, uri: Uri): PendingIntent {
        val intent = Intent().setData(uri).setPackage(context.packageName)
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    }
}
