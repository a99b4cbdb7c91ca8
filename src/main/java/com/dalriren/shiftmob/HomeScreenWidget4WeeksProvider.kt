/*
 * Draws the four-week widget from a single image whose file path is read from the preference key
 * "Widget4weeks". The decoder is asked for a 32-bit pixel config. onUpdate hands each id to
 * updateWidget. updateWidget builds the views from home_widget_big4weeks, adds a tap that opens
 * MainActivity, decodes the image and sends the views to AppWidgetManager. onEnabled and
 * onDisabled fire when the first instance is placed and when the last is removed, and each
 * broadcasts a URI that names this provider and the event.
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

class HomeScreenWidget4WeeksProvider : HomeWidgetProvider() {
    override fun onUpdate( context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: SharedPreferences) {
        Log.d("HomeScreenWidget4WeeksProvider", "onUpdate")
        // The same preferences serve every id, so each instance shows the identical image.
        appWidgetIds.forEach { widgetId ->
            updateWidget(
                context,appWidgetManager,widgetId,widgetData,
            )
        }
    }

    private fun updateWidget(context: Context,manager: AppWidgetManager, appWidgetId: Int, preferences: SharedPreferences) {
        val views = RemoteViews(context.packageName, R.layout.home_widget_big4weeks)
        views.setOnClickPendingIntent(R.id.widget_container, LaunchIntents.forActivity(context, MainActivity::class.java))
        val imageWidget4weeks = preferences.getString("Widget4weeks", null)

        // If no path is saved, this id never reaches updateAppWidget, and the tap action set above
        // is dropped along with it.
        if (imageWidget4weeks != null) {
            val options = BitmapFactory.Options()
            // At 4 bytes per pixel, a 2000 by 1000 image needs about 2000 × 1000 × 4 = 8,000,000
            // bytes, which is the value logged as allocationByteCount when the update fails.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            val myBitmap = BitmapFactory.decodeFile(imageWidget4weeks,options)
            try {
                views.setImageViewBitmap(R.id.widget_image, myBitmap)
                views.setViewVisibility(R.id.widget_image, View.VISIBLE)
                manager.updateAppWidget(appWidgetId, views)
            } catch (e: Exception) {
                // The size and config of the bitmap are written to the crash log before the
                // exception, so failures from large images carry their byte count.
                Services.crashReporter.log( "HomeScreenWidget4WeeksProvider  allocationByteCount: ${myBitmap.allocationByteCount}   bitmap.config.toString(): ${myBitmap.config}"
                )
                Services.crashReporter.recordException(e)
                Log.d("HomeScreenWidget4WeeksProvider", e.toString())
            }
        }
    }
    override fun onDisabled(context: Context) {
        Log.d("HomeScreenWidget4WeeksProvider", "onDisabled")
        BackgroundIntents.broadcast(context, Uri.parse("HomeScreenWidget4WeeksProvider://on_disabled")).send()
    }

    override fun onEnabled(context: Context) {
        Log.d("HomeScreenWidget4WeeksProvider", "onEnabled")
        BackgroundIntents.broadcast(context, Uri.parse("HomeScreenWidget4WeeksProvider://on_enabled")).send()
    }
}
