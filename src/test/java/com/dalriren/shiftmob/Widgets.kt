/*
 * Lists the eight widget types the tests loop over, each tied to its provider class, layout,
 * preference key, and its root and image view ids. The seven day and week widgets share the view
 * ids widget_container and widget_image, while the current-month one has its own. storePath writes
 * an image path the way the providers expect to find it.
 */
package com.dalriren.shiftmob

import android.appwidget.AppWidgetProvider
import android.content.Context
import es.antonborri.home_widget.HomeWidgetProvider

/** One of the app's widgets: its provider, layout, preference key, and the root and image views. */
class Widget(val provider: Class<out AppWidgetProvider>, val layout: Int, val key: String, val root: Int, val image: Int)

/**
 * The order matters: the enable and disable test compares broadcasts in this order, and
 * WidgetsExample taps widgets[0].
 */
val widgets = listOf(
    Widget(HomeScreenWidget1DayProvider::class.java, R.layout.home_widget_big1day, "Widget1day", R.id.widget_container, R.id.widget_image),
    Widget(HomeScreenWidget3DaysProvider::class.java, R.layout.home_widget_big3days, "Widget3days", R.id.widget_container, R.id.widget_image),
    Widget(HomeScreenWidget5DaysProvider::class.java, R.layout.home_widget_big5days, "Widget5days", R.id.widget_container, R.id.widget_image),
    Widget(HomeScreenWidget1WeekProvider::class.java, R.layout.home_widget_big1week, "Widget1week", R.id.widget_container, R.id.widget_image),
    Widget(HomeScreenWidget2WeeksProvider::class.java, R.layout.home_widget_big2weeks, "Widget2weeks", R.id.widget_container, R.id.widget_image),
    Widget(HomeScreenWidget3WeeksProvider::class.java, R.layout.home_widget_big3weeks, "Widget3weeks", R.id.widget_container, R.id.widget_image),
    Widget(HomeScreenWidget4WeeksProvider::class.java, R.layout.home_widget_big4weeks, "Widget4weeks", R.id.widget_container, R.id.widget_image),
    Widget(HomeScreenWidgetCurrentMonthProvider::class.java, R.layout.home_screen_widget_current_month, "WidgetCurrentMonth",
        R.id.layoutCurrentMonthWidgetRoot, R.id.imgCurrentMonthWidget),
)

/** Stores an image path under [key], as the app's Dart side does. */
fun storePath(context: Context, key: String, path: String) {
    /**
     * The file name is HomeWidgetProvider.PREFERENCES, the same file the provider passes to
     * onUpdate as widgetData. commit() writes before returning, so the next update sees the path.
     */
    context.getSharedPreferences(HomeWidgetProvider.PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, path).commit()
}
