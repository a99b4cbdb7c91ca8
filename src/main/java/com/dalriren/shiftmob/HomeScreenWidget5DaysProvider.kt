/*
 * Renders the five-day widget as one image decoded from the path saved under the preference key
 * "Widget5days". onUpdate walks the given ids and passes each one, along with the preferences, to
 * updateWidget. updateWidget inflates home_widget_big5days, sets a tap that opens MainActivity,
 * decodes the file and pushes the views to AppWidgetManager. onEnabled and onDisabled are called
 * when the first instance is placed and when the last is removed. Each broadcasts a URI built from
 * this provider's name and the event.
 */
package com.dalriren.shiftmob

import services.Services

import reporting.crashReporter

import widgetintent.BackgroundIntents
import widgetintent.LaunchIntents

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import es.antonborri.home_widget.HomeWidgetProvider

class HomeScreenWidget5DaysProvider : HomeWidgetProvider() {
    override fun onUpdate( context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: SharedPreferences) {
        Log.d("HomeScreenWidget5DaysProvider", "onUpdate")
        // All ids share one preferences object, so every placed copy displays the same image.
        appWidgetIds.forEach { widgetId ->
            updateWidget(
                context,appWidgetManager,widgetId,widgetData,
            )
        }
    }

    private fun updateWidget(context: Context, manager: AppWidgetManager, appWidgetId: Int, preferences: SharedPreferences) {
        val views = RemoteViews(context.packageName, R.layout.home_widget_big5days)
        views.setOnClickPendingIntent(R.id.widget_container, LaunchIntents.forActivity(context, MainActivity::class.java))
        val imageWidget5days = preferences.getString("Widget5days", null)
        // If the key is missing, this id gets no update, so the click intent set above is never
        // sent.
        if (imageWidget5days != null) {
            val myBitmap = BitmapFactory.decodeFile(imageWidget5days, BitmapFactory.Options())
            try {
                views.setImageViewBitmap(R.id.widget_image, myBitmap)
                views.setViewVisibility(R.id.widget_image, View.VISIBLE)
                manager.updateAppWidget(appWidgetId, views)
            } catch (e: Exception) {
                // The decoded image's byte count and config are logged ahead of the exception, so
                // an oversized image can be recognised in the crash report.
                Services.crashReporter.log( "HomeScreenWidget5DaysProvider  allocationByteCount: ${myBitmap.allocationByteCount}   bitmap.config.toString(): ${myBitmap.config}"
                )
                Services.crashReporter.recordException(e)
                Log.d("HomeScreenWidget5DaysProvider", e.toString())
            }
        }
    }
    override fun onDisabled(context: Context) {
        Log.d("HomeScreenWidget5DaysProvider", "onDisabled")
        BackgroundIntents.broadcast(context, Uri.parse("HomeScreenWidget5DaysProvider://on_disabled")).send()
    }
    override fun onEnabled(context: Context) {
        Log.d("HomeScreenWidget5DaysProvider", "onEnabled")
        BackgroundIntents.broadcast(context, Uri.parse("HomeScreenWidget5DaysProvider://on_enabled")).send()
    }
}
