/*
 * Renders a home-screen widget that shows a pre-rendered month image whose file path is read from
 * the shared widget preferences. For each widget id, onUpdate calls updateWidget, which builds the
 * layout, sets a tap action that opens MainActivity, decodes the image and pushes the views to the
 * widget manager. Failures while setting the image go to the crash reporter and are not rethrown.
 * Enabling and disabling the widget each send a background broadcast whose URI names the event.
 */
package com.dalriren.shiftmob

import services.Services

import reporting.crashReporter

import widgetintent.BackgroundIntents
import widgetintent.LaunchIntents

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import es.antonborri.home_widget.HomeWidgetProvider

class HomeScreenWidgetCurrentMonthProvider : HomeWidgetProvider() {
    private fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        widgetData: SharedPreferences
    ) {
        RemoteViews(context.packageName, R.layout.home_screen_widget_current_month).apply {

            setOnClickPendingIntent(
                R.id.layoutCurrentMonthWidgetRoot,
                LaunchIntents.forActivity(context,MainActivity::class.java)
            )

            // Path of the pre-rendered month image stored by the Flutter side
            val path = widgetData.getString("WidgetCurrentMonth", null)
            // With no stored path, the views are built but updateAppWidget is never called, so the
            // widget keeps what it last showed.
            if (path != null) {
                val options = BitmapFactory.Options().apply {
                    // ARGB_8888 uses 4 bytes per pixel, so a 400x300 image takes 480000 bytes.
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                }
                val bitmap = BitmapFactory.decodeFile(path,options)

                try {
                    setImageViewBitmap(R.id.imgCurrentMonthWidget, bitmap)
                    setViewVisibility(R.id.imgCurrentMonthWidget, View.VISIBLE)
                    // Pushed only after the image and visibility are set, so the click action,
                    // image and visibility reach the widget in one update.
                    appWidgetManager.updateAppWidget(appWidgetId, this)
                } catch (e: Exception) {

                    // The bitmap's byte size and config are logged so a crash report shows how
                    // large the image was.
                    Services.crashReporter.log("HomeScreenWidgetCurrentMonthProvider  allocationByteCount: ${bitmap.allocationByteCount}" +
                            "   bitmap.config.toString(): ${bitmap.config}")
                    Services.crashReporter.recordException(e)
                    Log.d("HomeScreenWidgetCurrentMonthProvider", e.toString())
                }
            }

        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        Log.d("HomeScreenWidgetCurrentMonthProvider", "onUpdate")
        // Each id gets its own RemoteViews, all built from the same stored path.
        appWidgetIds.forEach { appWidgetId ->
            updateWidget(context, appWidgetManager, appWidgetId, widgetData)
        }
    }

    override fun onDisabled(context: Context) {
        Log.d("HomeScreenWidgetCurrentMonthProvider", "onDisabled")
        // The URI names the event, which tells this broadcast apart from the one sent in
        // onEnabled.
        BackgroundIntents.broadcast(context,
            Uri.parse("HomeScreenWidgetCurrentMonthProvider://on_disabled")).send()
    }

    override fun onEnabled(context: Context) {
        Log.d("HomeScreenWidgetCurrentMonthProvider", "onEnabled")
        BackgroundIntents.broadcast(context, Uri.parse("HomeScreenWidgetCurrentMonthProvider://on_enabled")).send()
    }
}
