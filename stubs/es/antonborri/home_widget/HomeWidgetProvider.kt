// Stand-in for the home-widget plug-in's base class, which no registry here serves. The host calls
// onUpdate(context, manager, ids); it hands the widget preferences, where the app's Dart side stores
// the widgets' data, to the four-argument onUpdate that each widget implements.
package es.antonborri.home_widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.SharedPreferences

abstract class HomeWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        onUpdate(context, appWidgetManager, appWidgetIds, context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE))
    }

    abstract fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: SharedPreferences)

    companion object {
        /** The preferences file that the app's Dart side writes the widgets' data to. */
        const val PREFERENCES = "HomeWidgetPreferences"
    }
}
