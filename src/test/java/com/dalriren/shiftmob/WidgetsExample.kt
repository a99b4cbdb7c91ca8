/*
 * A single test that prints rather than asserts, for watching the widgets run. It may store one
 * image path under every key, then places one of each widget. For each widget it prints the layout
 * the host really shows and what its image view holds. It then taps the first widget, disables
 * every type, and lists the broadcasts the app got. ReflectionHelpers reads and resets private
 * state of ShadowAppWidgetManager.
 */
package com.dalriren.shiftmob

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.util.ReflectionHelpers

/**
 * The start: runs the eight widgets in their host, Android under Robolectric, and prints what they
 * do. `mvn -B test -Dtest=WidgetsExample -Dimage=<path of a PNG or JPEG>`; without -Dimage no
 * path is stored.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetsExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val host: ShadowAppWidgetManager = shadowOf(AppWidgetManager.getInstance(context))

        // The app's Dart side stores the image's path under each widget's key.
        System.getProperty("image")?.takeIf { it.isNotBlank() }?.let { image ->
            widgets.forEach { storePath(context, it.key, File(image).absolutePath) }
        }

        // The launcher places one of each widget. Robolectric enables only the first widget type of
        // a run; a launcher enables each type when its first widget is placed.
        val ids = widgets.map {
            // The field is set by name; ReflectionHelpers throws if the shadow has no such field.
            ReflectionHelpers.setStaticField(ShadowAppWidgetManager::class.java, "isWidgetsEnabled", false)
            host.createWidget(it.provider, it.layout)
        }

        // The private map holds each id's widget info; its layoutId follows the last RemoteViews
        // applied, which can differ from the layout passed to createWidget.
        val widgetInfos = ReflectionHelpers.getField<Map<Int, Any>>(host, "widgetInfos")
        widgets.zip(ids).forEach { (widget, id) ->
            val layout = ReflectionHelpers.getField<Int>(widgetInfos[id], "layoutId")
            val image = host.getViewFor(id).requireViewById<ImageView>(widget.image)
            // Prints e.g. "40x30 px", or "none" when the view has no bitmap drawable.
            val shown = (image.drawable as? BitmapDrawable)?.bitmap?.let { "${it.width}x${it.height} px" } ?: "none"
            // getResourceEntryName turns the layout id into its resource name, such as
            // home_widget_big1day.
            println("${widget.provider.simpleName}: layout ${context.resources.getResourceEntryName(layout)}, " +
                "image view ${if (image.visibility == View.VISIBLE) "visible" else "not visible"}, image $shown")
        }

        host.getViewFor(ids[0]).requireViewById<View>(widgets[0].root).performClick()
        // Prints "nothing" when the tap started no activity.
        println("tap on ${widgets[0].provider.simpleName} started: ${shadowOf(context).nextStartedActivity?.component?.className ?: "nothing"}")

        // The system removes the widget types again.
        ids.forEach { host.getAppWidgetProviderFor(it).onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) }
        println("background broadcasts the app got:")
        // The list holds every broadcast of the run, so anything sent while the widgets were
        // created appears too.
        shadowOf(context).broadcastIntents.forEach { println("  ${it.dataString}") }
    }
}
