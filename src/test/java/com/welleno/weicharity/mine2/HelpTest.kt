/*
 * Drives the help screens (FAQ, about, feedback) under Robolectric against the JSON fixture in
 * data, which each test loads through StandIn first. Every screen is started through start(),
 * which registers it with the shared Screens so closeScreens can tear it down after the test. The
 * FAQ test takes each next screen's intent from shadowOf(screen).nextStartedActivity and starts it
 * itself, so the chain goes types list, then question list, then answer. Checks read the Views
 * helpers' texts, the WebView's last loaded HTML, the latest toast or dialog, and rows in
 * StandIn.server's tables.
 */
package com.welleno.weicharity.mine2

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.store.HangzhouGeocoder
import com.welleno.weicharity.ui.mine.activity.AboutVVActivity
import com.welleno.weicharity.ui.mine.activity.QuestionActivity
import com.welleno.weicharity.ui.mine.activity.QuestionActivity1
import com.welleno.weicharity.ui.mine.activity.QuestionDetailActivity
import com.welleno.weicharity.ui.mine.activity.SuggestionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** FAQ, feedback and about, from Mine and Settings. */
@RunWith(RobolectricTestRunner::class)
class HelpTest {
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test-class instance per test method, so each test gets its own Screens
     * list.
     */
    private val screens = Screens()

    /**
     * Screens.close waits until OkHttp reports zero running calls on three checks in a row (quiet
     * must pass 2), then pauses, stops and destroys the started screens newest first.
     */
    @After
    fun closeScreens() = screens.close()

    /**
     * Two question types and two questions, each under a different type id: question 1 has
     * questionTypeId "2" and question 2 has "1", so picking type "2" must list only question 1.
     * User 1 is the one the feedback tests log in as, and the single contents row supplies the
     * about text.
     */
    private val data = """{
      "users":[{"id":1,"phone":"13800000001","token":"t1","name":"小明"}],
      "questionTypes":[{"id":"1","name":"账户问题"},{"id":"2","name":"兑换问题"}],
      "questions":[{"id":1,"questionTypeId":"2","title":"兑换券怎么用？","content":"<p>到店出示兑换码</p>"},
                   {"id":2,"questionTypeId":"1","title":"怎么改密码？","content":"<p>忘记密码页</p>"}],
      "contents":[{"referId":10,"content":"<p>一个互助平台</p>"}]
    }"""

    /**
     * Builds the screen from the intent's explicit component name, so intents caught with
     * nextStartedActivity can be started as they are; an intent without a component fails on the
     * !!, and a T that does not match the component fails with a ClassCastException where the
     * caller assigns the result.
     */
    private fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return screens.start(cls, intent)
    }

    /**
     * Returns the data of the WebView's last loadDataWithBaseURL, or "" before any load, so wait
     * conditions can poll it with isNotEmpty.
     */
    private fun html(web: WebView) = shadowOf(web).lastLoadDataWithBaseURL?.data ?: ""

    @Test
    fun faqOpensATypeThenAQuestionsAnswer() {
        // Each test loads its own copy of the fixture before starting any screen.
        StandIn.load(data)
        val types = start<QuestionActivity>(Intent(app, QuestionActivity::class.java))
        val root = types.window.decorView
        // The decor view is laid out on every poll because list rows only bind after measure and
        // layout; viewWithText matches whole texts of shown views only.
        StandIn.until { root.layOut(); root.viewWithText("兑换问题") != null }
        (root.viewWithText("兑换问题")!!.parent as View).performClick()

        // The tap on the type row fired an intent, and starting it gives the question list for the
        // chosen type.
        val questions = start<QuestionActivity1>(shadowOf(types).nextStartedActivity)
        val list = questions.window.decorView
        StandIn.until { list.layOut(); list.viewWithText("兑换券怎么用？") != null }
        // Question 2 belongs to type "1", so finding it here would mean the list was not filtered
        // by type.
        assertEquals(null, list.viewWithText("怎么改密码？"))
        (list.viewWithText("兑换券怎么用？")!!.parent as View).performClick()

        val answer = start<QuestionDetailActivity>(shadowOf(questions).nextStartedActivity)
        // The title stays empty until the detail reply has been bound, so this wait orders the two
        // assertions after it.
        StandIn.until { answer.findViewById<TextView>(R.id.tv_title).text.isNotEmpty() }
        assertEquals("兑换券怎么用？", answer.findViewById<TextView>(R.id.tv_title).text.toString())
        // The answer's HTML goes to the WebView with id tv_contentsss, read through html().
        assertTrue(html(answer.findViewById(R.id.tv_contentsss)).contains("到店出示兑换码"))
    }

    @Test
    fun aQuestionThatIsGoneClosesTheLoadingDialog() {
        StandIn.load(data)
        // The id is passed as a String extra, and "9" matches no question in the fixture.
        start<QuestionDetailActivity>(Intent(app, QuestionDetailActivity::class.java).putExtra("id", "9"))
        // Passes once the latest dialog shown, the loading dialog, has been dismissed after the
        // failed lookup.
        StandIn.until { !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    @Config(shadows = [HangzhouGeocoder::class])
    fun aboutShowsTheAboutContentAndTheDevicesCity() {
        StandIn.load(data)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // lookedUpOn is read through the class, so it is reset here; a thread left over from
        // another test could otherwise satisfy the wait below.
        HangzhouGeocoder.lookedUpOn = null
        // A network fix stamped with the current time, handed to the location manager's shadow as
        // its last known location.
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 30.26; longitude = 120.13; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix)
        val about = start<AboutVVActivity>(Intent(app, AboutVVActivity::class.java))
        val web = about.findViewById<WebView>(R.id.tv_cont)
        // The about content arrives asynchronously, so the test waits for the WebView to receive
        // any HTML before checking it.
        StandIn.until { html(web).isNotEmpty() }
        assertTrue(html(web).contains("一个互助平台"))
        // geocoding waits on the network, so the city is looked up off the main thread
        StandIn.until { HangzhouGeocoder.lookedUpOn != null && about.findViewById<TextView>(R.id.ts).text.toString() == "杭州" }
        // Fails if the geocoder ran on the main looper's thread.
        assertNotSame(Looper.getMainLooper().thread, HangzhouGeocoder.lookedUpOn)
    }

    @Test
    fun feedbackWithAPictureIsSaved() {
        StandIn.load(data)
        // Logs in as user 1 from the fixture before the feedback screen starts.
        StandIn.loginAs(1)
        // Granted up front, before the screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val screen = start<SuggestionActivity>(Intent(app, SuggestionActivity::class.java))
        val grid = screen.findViewById<RecyclerView>(R.id.customerInput_rv)
        // Lays out the screen so the grid binds its first cell, the add cell, before the test taps
        // it.
        screen.window.decorView.layOut()
        grid.getChildAt(0).findViewById<View>(R.id.item_gv_iv_pic).performClick()   // the add cell
        // The pick is started for a result; its intent is reused when the result is delivered
        // back.
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = File(app.cacheDir, "photo.jpg")
        // Writes a real 40×30 JPEG to the cache dir so the returned Uri points at a readable
        // image.
        FileOutputStream(photo).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Answers the picker with RESULT_OK and the file Uri as data, as a gallery would.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        // This text is 14 characters, above the 10-character minimum the screen enforces.
        screen.findViewById<EditText>(R.id.et_content).setText("兑换页面打开有点慢，希望改进")
        screen.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        screen.findViewById<View>(R.id.btn_submit).performClick()
        // The screen finishes only after the submission has been accepted, so the checks below
        // wait on it.
        StandIn.until { screen.isFinishing }

        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast())
        // single() fails if the server saved no row or more than one.
        val row = StandIn.server.table("suggestions").single() as JSONObject
        assertEquals("兑换页面打开有点慢，希望改进", row.getString("suggestion"))
        assertEquals("13800000001", row.getString("contact"))
        // One entry in picUrl, for the one picture added.
        assertEquals(1, row.getJSONArray("picUrl").size)
    }

    @Test
    fun shortFeedbackIsRefused() {
        StandIn.load(data)
        StandIn.loginAs(1)
        val screen = start<SuggestionActivity>(Intent(app, SuggestionActivity::class.java))
        // Three characters, fewer than the 10 required.
        screen.findViewById<EditText>(R.id.et_content).setText("太慢了")
        screen.findViewById<View>(R.id.btn_submit).performClick()
        // Read right after the click with no wait: the length check runs before any request.
        assertEquals("意见应不少于10个字", ShadowToast.getTextOfLatestToast())
        // Nothing reached the server, so the table stays empty.
        assertEquals(0, StandIn.server.table("suggestions").size)
    }
}
