package com.galtemex.tbdsports

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a launcher does, under Robolectric (the stand-in for a device here): the
 * Application, then the manifest's launcher activity. Not a test; the README's run command runs it:
 *
 *   mvn -B -q test -Dtest=AppRun [-Dapp.intent=live:<streamId>] [-Dapp.steps="click:Live sports;wait:3000;back"]
 *
 * Steps, separated by ';': click:<text>, type:<field label>=<value>, wait:<ms>, back.
 * After the start and after each step it prints the texts on screen and saves target/screen-N.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        System.getProperty("app.intent")?.takeIf { it.startsWith("live:") }?.let {
            intent.action = "com.galtemex.tbdsports.OPEN_LIVE_MATCH"
            intent.putExtra("live_match_stream_id", it.removePrefix("live:"))
        }
        println("app: ${context.javaClass.name}, launching ${intent.component?.className}")
        val scenario = ActivityScenario.launch<Activity>(intent)
        compose.mainClock.advanceTimeBy(3_000)
        compose.waitForIdle()
        show(compose, scenario, 0)
        val steps = System.getProperty("app.steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        steps.forEachIndexed { index, step ->
            println("> $step")
            val (verb, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "click" -> compose.onAllNodes(hasText(arg, substring = true))[0].performClick()
                "type" -> {
                    val (label, value) = arg.split('=', limit = 2)
                    compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true))[0]
                        .performTextReplacement(value)
                }
                "wait" -> waitReal(compose, arg.toLong())
                "back" -> scenario.onActivity { it.onBackPressed() }
            }
            waitReal(compose, 300)
            show(compose, scenario, index + 1)
        }
        val started = org.robolectric.Shadows.shadowOf(context).peekNextStartedActivity()
        started?.let { println("last started activity: $it ${it.extras?.keySet()?.associateWith { k -> it.extras?.get(k) }}") }
    }
}

/** Lets background work (network, Room) finish while the UI clock moves on. */
fun waitReal(compose: ComposeTestRule, millis: Long) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        Thread.sleep(50)
        compose.mainClock.advanceTimeBy(50)
        compose.waitForIdle()
    }
}

/** The texts of every Compose root on screen, in tree order. */
fun screenTexts(compose: ComposeTestRule): List<String> {
    val texts = mutableListOf<String>()
    fun walk(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) texts += "[${it.text}]" }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "($it)" }
        node.children.forEach(::walk)
    }
    compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach(::walk)
    return texts
}

private fun show(compose: ComposeTestRule, scenario: ActivityScenario<Activity>, n: Int) {
    println("screen $n: " + screenTexts(compose).joinToString(" | "))
    runCatching {
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen-$n.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("saved target/screen-$n.png")
    }.onFailure { println("no screenshot: $it") }
}
