/*
 * Draws the one-week widget from an image file whose path is read from the preference key
 * "Widget1week". The home_widget base class hands onUpdate the ids to refresh and its
 * SharedPreferences. updateWidget then builds the views from home_widget_big1week, makes a tap
 * open MainActivity, decodes the file and pushes the result to the manager. onEnabled and
 * onDisabled fire on the first placement and the last removal, and each one broadcasts a URI made
 * from this provider's name and the event.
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

class HomeScreenWidget1WeekProvider : HomeWidgetProvider() {
    override fun onUpdate( context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: SharedPreferences) {
        Log.d("HomeScreenWidget1WeekProvider", "onUpdate")
        // Each id is refreshed in turn from the same preferences, so every instance ends up with
        // an identical image.
        appWidgetIds.forEach { widgetId ->
            updateWidget(
                context,appWidgetManager,widgetId,widgetData,
            )
        }
    }

    private fun updateWidget(context: Context, manager: AppWidgetManager, appWidgetId: Int, preferences: SharedPreferences) {
        val views = RemoteViews(context.packageName, R.layout.home_widget_big1week)
        views.setOnClickPendingIntent(R.id.widget_container, LaunchIntents.forActivity(context, MainActivity::class.java))
        val imageWidget1week = preferences.getString("Widget1week", null)
        // With no stored path, this id gets no update at all, which means the tap action above is
        // not sent either.
        if (imageWidget1week != null) {
            val myBitmap = BitmapFactory.decodeFile(imageWidget1week, BitmapFactory.Options())
            try {
                views.setImageViewBitmap(R.id.widget_image, myBitmap)
                views.setViewVisibility(R.id.widget_image, View.VISIBLE)
                manager.updateAppWidget(appWidgetId, views)
            } catch (e: Exception) {
                // Before recording the exception, the decoded image's size in bytes and its config
                // are logged, so failures tied to big images can be told apart.
                Services.crashReporter.log( "HomeScreenWidget1WeekProvider  allocationByteCount: ${myBitmap.allocationByteCount}   bitmap.config.toString(): ${myBitmap.config}"
                )
                Services.crashReporter.recordException(e)
                Log.d("HomeScreenWidget1WeekProvider", e.toString())
            }
        }
    }

    override fun onDisabled(context: Context) {
        Log.d("HomeScreenWidget1WeekProvider", "onDisabled")
        BackgroundIntents.broadcast(context, Uri.parse("HomeScreenWidget1WeekProvider://on_disabled")).send()
    }

    override fun onEnabled(context: Context) {
        Log.d("HomeScreenWidget1WeekProvider", "onEnabled")
        BackgroundIntents.broadcast(context, Uri.parse("HomeScreenWidget1WeekProvider://on_enabled")).send()
    }
}
