/*
 * Robolectric tests that run every entry of widgets through a ShadowAppWidgetManager host, with no
 * launcher. Each test writes PNG paths into the widget preferences with storePath, creates
 * widgets, and reads back the views the host inflated from the providers' RemoteViews. Order
 * matters: createWidget runs the provider's update at once. So an image stored before creation is
 * shown. One stored after creation shows only after another update broadcast, which is how the
 * last test works.
 */
package com.dalriren.shiftmob

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WidgetJobsTest {
    /**
     * Robolectric gives each test a fresh application, so preferences, cache files and recorded
     * broadcasts do not carry over between tests.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The shadow places widgets by id and keeps each one's inflated view, which getViewFor
     * returns.
     */
    private val host: ShadowAppWidgetManager = shadowOf(AppWidgetManager.getInstance(context))

    /** Writes a PNG of the given size and stores its path under the widget's key. */
    private fun storeImage(widget: Widget, width: Int, height: Int) {
        // The file is named by key, so each widget type has its own file in the cache dir.
        val file = File(context.cacheDir, "${widget.key}.png")
        // A blank, transparent ARGB image is written; only its width and height are checked.
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file)
        storePath(context, widget.key, file.path)
    }

    /**
     * requireViewById throws if the view the host shows lacks the id, so a layout without that
     * image view fails the test.
     */
    private fun imageView(id: Int, widget: Widget): ImageView = host.getViewFor(id).requireViewById(widget.image)

    @Test
    fun eachWidgetShowsTheImageStoredUnderItsKey() {
        // Sizes differ per widget (40x30, 41x31 and so on up to 47x37), so a widget that loads
        // another key's image fails the size check.
        widgets.forEachIndexed { i, widget -> storeImage(widget, 40 + i, 30 + i) }
        widgets.forEachIndexed { i, widget ->
            val image = imageView(host.createWidget(widget.provider, widget.layout), widget)
            // The widget key is the assertion message, so a failure names the widget.
            assertEquals(widget.key, View.VISIBLE, image.visibility)
            val bitmap = (image.drawable as BitmapDrawable).bitmap
            assertEquals(widget.key, listOf(40 + i, 30 + i), listOf(bitmap.width, bitmap.height))
        }
        // setPackage limits the query to this app's own receivers.
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.packageName)
        val receivers = context.packageManager.queryBroadcastReceivers(update, PackageManager.GET_META_DATA)
        // Compared as sets, so order does not matter, but every provider must be registered for
        // the update broadcast and no other receiver may be.
        assertEquals(widgets.map { it.provider.name }.toSet(), receivers.map { it.activityInfo.name }.toSet())
        // Each receiver also needs the meta-data entry that points the system at its widget
        // description.
        receivers.forEach { assertTrue(it.activityInfo.metaData.containsKey(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)) }
    }

    @Test
    fun withNoStoredPathTheWidgetKeepsItsInitialLayout() {
        // Nothing was stored, so the first update must leave the image view GONE.
        widgets.forEach { widget ->
            assertEquals(widget.key, View.GONE, imageView(host.createWidget(widget.provider, widget.layout), widget).visibility)
        }
    }

    @Test
    fun tappingTheWidgetStartsMainActivity() {
        widgets.forEach { widget ->
            storeImage(widget, 4, 4)
            // The click fires whatever PendingIntent the provider set on the root view, and
            // Robolectric records the activity it starts.
            host.getViewFor(host.createWidget(widget.provider, widget.layout)).requireViewById<View>(widget.root).performClick()
            // nextStartedActivity takes the oldest recorded start off the queue, so each iteration
            // reads the start caused by its own tap.
            assertEquals(widget.key, MainActivity::class.java.name, shadowOf(context).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun addingAndRemovingAWidgetTypeTellsTheApp() {
        widgets.forEach { widget ->
            val provider = widget.provider.getDeclaredConstructor().newInstance()
            // AppWidgetProvider.onReceive routes ENABLED to onEnabled and DISABLED to onDisabled.
            provider.onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
            provider.onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        }
        val expected = widgets.flatMap { listOf("${it.provider.simpleName}://on_enabled", "${it.provider.simpleName}://on_disabled") }
        // The whole list is compared, so the providers must broadcast exactly these data strings,
        // in this order, and nothing else.
        assertEquals(expected, shadowOf(context).broadcastIntents.map { it.dataString })
    }

    @Test
    fun aFailedUpdateIsReportedAndTheOtherIdsStillUpdate() {
        widgets.forEach { widget ->
            ShadowLog.clear()
            // The widget is created before any image is stored, so its image appears only through
            // the update below.
            val id = host.createWidget(widget.provider, widget.layout)
            storeImage(widget, 5, 3)
            // 9999 is not an id the host created, and it comes first, so the update must report
            // the failure for it and still update id.
            val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(9999, id))
            host.getAppWidgetProviderFor(id).onReceive(context, update)

            // The CrashReporter stub writes both message and exception entries under this tag.
            val reports = ShadowLog.getLogsForTag("CrashReporter")
            assertEquals(widget.key, 2, reports.size)
            // 60 bytes is 5 × 3 pixels at 4 bytes each in ARGB_8888. The text, with its double
            // spaces, must match exactly.
            assertEquals("${widget.provider.simpleName}  allocationByteCount: 60   bitmap.config.toString(): ARGB_8888", reports[0].msg)
            assertTrue(widget.key, reports[1].throwable != null)
            assertEquals(widget.key, View.VISIBLE, imageView(id, widget).visibility)
        }
    }
}
