/*
 * Shows the one-day widget as a single image decoded from the file path stored under the
 * preference key "Widget1day". For each id passed to onUpdate, updateWidget builds the
 * RemoteViews, sets the tap action, decodes the file and pushes the views to AppWidgetManager.
 * onEnabled and onDisabled run when the first instance of this provider is placed and when the
 * last one is removed. Each of them broadcasts a URI that names this provider and the event.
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

class HomeScreenWidget1DayProvider : HomeWidgetProvider() {
    override fun onUpdate( context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: SharedPreferences) {
        Log.d("HomeScreenWidget1DayProvider", "onUpdate")
        // Every id is given the same preferences, so all placed copies of this widget show the
        // same image.
        appWidgetIds.forEach { widgetId ->
            updateWidget(
                context,appWidgetManager,widgetId,widgetData,
            )
        }
    }

    /**
     * This method is not private, so it can also refresh a single id outside onUpdate.
     */
    fun updateWidget(context: Context, manager: AppWidgetManager, appWidgetId: Int, preferences: SharedPreferences) {
        val views = RemoteViews(context.packageName, R.layout.home_widget_big1day)
        views.setOnClickPendingIntent(R.id.widget_container, LaunchIntents.forActivity(context, MainActivity::class.java))
        val imageWidget1day = preferences.getString("Widget1day", null)
        // If the key is absent, updateAppWidget is not called for this id, so the tap intent set
        // above is not delivered either.
        if (imageWidget1day != null) {
            val myBitmap = BitmapFactory.decodeFile(imageWidget1day, BitmapFactory.Options())

            try {
                views.setImageViewBitmap(R.id.widget_image, myBitmap)
                views.setViewVisibility(R.id.widget_image, View.VISIBLE)
                manager.updateAppWidget(appWidgetId, views)
            } catch (e: Exception) {
                // The bitmap's byte count and pixel config are logged before the exception is
                // recorded, so a failure caused by a large image shows its size in the crash
                // report.
                Services.crashReporter.log( "HomeScreenWidget1DayProvider  allocationByteCount: ${myBitmap.allocationByteCount}   bitmap.config.toString(): ${myBitmap.config}"
                )
                Services.crashReporter.recordException(e)
                Log.d("HomeScreenWidget1DayProvider", e.toString())
            }

        }
    }

    override fun onDisabled(context: Context) {
        Log.d("HomeScreenWidget1DayProvider", "onDisabled")
        BackgroundIntents.broadcast(context, Uri.parse("HomeScreenWidget1DayProvider://on_disabled")).send()
    }

    override fun onEnabled(context: Context) {
        Log.d("HomeScreenWidget1DayProvider", "onEnabled")
        BackgroundIntents.broadcast(context, Uri.parse("HomeScreenWidget1DayProvider://on_enabled")).send()
    }
}
