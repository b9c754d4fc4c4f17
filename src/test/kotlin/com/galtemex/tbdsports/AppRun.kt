package com.galtemex.tbdsports

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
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
 * Steps, separated by ';': click:<text or description>, type:<field label>=<value>, swipe (the first pager or list), wait:<ms>,
 * back, open (start the last activity of the app's own that the app asked to start, as Android would), return
 * (wait for the opened activity to finish and hand its result back to the one that opened it).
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
        var scenario = ActivityScenario.launch<Activity>(intent)
        val started = mutableListOf<android.content.Intent>()
        val openers = mutableListOf<Pair<ActivityScenario<Activity>, android.content.Intent>>()
        compose.mainClock.advanceTimeBy(3_000)
        compose.waitForIdle()
        show(compose, scenario, 0)
        val steps = System.getProperty("app.steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        steps.forEachIndexed { index, step ->
            println("> $step")
            val (verb, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "click" -> listOf(hasText(arg), hasContentDescription(arg), hasText(arg, substring = true))
                    .map { compose.onAllNodes(it) }.first { it.fetchSemanticsNodes().isNotEmpty() }[0].also { node -> runCatching { node.performScrollTo() } }.performClick()
                "type" -> {
                    val (label, value) = arg.split('=', limit = 2)
                    compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true))[0]
                        .performTextReplacement(value)
                }
                "swipe" -> compose.onAllNodes(hasScrollAction())[0].performTouchInput { swipeLeft() }
                "wait" -> waitReal(compose, arg.toLong())
                "back" -> scenario.onActivity { it.onBackPressed() }
                "open" -> {
                    generateSequence { org.robolectric.Shadows.shadowOf(context).nextStartedActivity }.forEach { started += it }
                    val next = started.last { it.component?.packageName == context.packageName }
                    println("opening ${next.component?.className} ${next.extras?.keySet()?.associateWith { next.extras?.get(it) }}")
                    openers += scenario to next
                    scenario = ActivityScenario.launchActivityForResult<Activity>(next)
                }
                "return" -> {
                    val result = scenario.result
                    println("result: ${if (result.resultCode == Activity.RESULT_OK) "OK" else "not OK (${result.resultCode})"}")
                    val (opener, request) = openers.removeAt(openers.size - 1)
                    scenario = opener
                    scenario.onActivity {
                        org.robolectric.Shadows.shadowOf(it).receiveResult(request, result.resultCode, result.resultData)
                    }
                }
            }
            waitReal(compose, 300)
            show(compose, scenario, index + 1)
        }
        generateSequence { org.robolectric.Shadows.shadowOf(context).nextStartedActivity }.forEach {
            println("started activity: $it ${it.extras?.keySet()?.associateWith { k -> it.extras?.get(k) }}")
        }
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
