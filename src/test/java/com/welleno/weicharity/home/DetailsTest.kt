/*
 * Exercises DetailsActivity, the user profile screen, against StandIn's server. It covers a star's
 * profile with donations, messages and praises, a company's profile with the goods it offers, the
 * share and QR code screens, the report flow through its notice screen, and an organization
 * editing its own profile. Each profile is opened with id and type extras and counts as loaded
 * once details_cl_parent is visible. The tests read both the screen and the server's tables to see
 * that a tap changed both alike. A gallery pick is answered by writing a small JPEG to the cache
 * and returning its file Uri as the result.
 */
package com.welleno.weicharity.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.bean.ShareInfo
import com.welleno.weicharity.ui.appreciation.activity.MyGoodsDetailActivity
import com.welleno.weicharity.ui.home.activity.DetailsActivity
import com.welleno.weicharity.ui.home.activity.QRCodeActivity
import com.welleno.weicharity.ui.home.activity.ReportActivity
import com.welleno.weicharity.ui.mine.activity.EditIntroductionActivity
import com.welleno.weicharity.ui.trends.assistant.activity.ReadMeTextActivity
import com.welleno.weicharity.views.CommentDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun data() {
        // User 2's figures come from one donation of 300 to user 3's project, plus one comment and
        // one praise of type 1 whose referId is 2. User 1 is the viewer in most tests.
        StandIn.load("""{
          "users": [
            {"id": 1, "token": "t1", "type": 0, "name": "张三", "userLevelName": "爱心天使"},
            {"id": 2, "token": "t2", "type": 0, "name": "李四", "sign": "日行一善", "content": "热心公益十年", "isStar": 1},
            {"id": 3, "type": 0, "name": "王五"}
          ],
          "projects": [{"id": 1, "userId": 3, "type": 2, "name": "助学筹款", "state": 2, "pics": []}],
          "donations": [{"id": 1, "userId": 2, "activityId": 1, "price": 300, "createTimeStr": "2024-05-01 10:00"}],
          "comments": [{"id": 1, "type": 1, "referId": 2, "userId": 3, "parentId": 0, "referUserId": 2, "content": "向你学习", "createTimeStr": "2024-05-02 10:00"}],
          "praises": [{"id": 1, "type": 1, "referId": 2, "userId": 3, "createTimeStr": "2024-05-02 11:00"}]
        }""")
    }

    private fun start(id: Int, type: Int): ActivityController<DetailsActivity> {
        val controller = Robolectric.buildActivity(DetailsActivity::class.java,
                Intent(app, DetailsActivity::class.java).putExtra("id", id).putExtra("type", type)).setup()
        // The parent layout's visibility is the sign the profile's data has been shown, so every
        // test waits on it before reading texts.
        Screens.until { controller.get().findViewById<View>(R.id.details_cl_parent).visibility == View.VISIBLE }
        return controller
    }

    private fun open(id: Int, type: Int): DetailsActivity = start(id, type).get()

    private fun text(activity: DetailsActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun comment(text: String) {
        // The cast fails unless the latest dialog is the comment dialog, so this must follow the
        // tap that opens it.
        val dialog = ShadowDialog.getLatestDialog() as CommentDialog
        dialog.findViewById<EditText>(R.id.view_comment_dialog_et_edit).setText(text)
        dialog.findViewById<View>(R.id.view_comment_dialog_rl_send).performClick()
    }

    @Test
    fun aProfileIsFollowedPraisedAndMessaged() {
        StandIn.loginAs(1)
        // a charity star's profile
        val activity = open(2, 0)
        assertEquals("李四", text(activity, R.id.details_tv_name))
        assertEquals("日行一善", text(activity, R.id.details_tv_sign))
        // 300 元 and 1 次 come from the single donation row of user 2.
        assertEquals("300 元", text(activity, R.id.details_tv_total_num1))
        assertEquals("1 次", text(activity, R.id.details_tv_total_num2))
        assertEquals("留言 1", text(activity, R.id.details_tv_message))
        assertEquals("赞 1", text(activity, R.id.details_tv_praise))
        val messages = activity.findViewById<RecyclerView>(R.id.details_rv_message)
        Screens.settle()
        assertTrue(Screens.texts(messages).containsAll(listOf("王五", "向你学习")))

        // follow
        assertEquals("+ 关注", text(activity, R.id.details_tv_follow))
        // The fans count on the page turning to 1 is the sign that the follow reply arrived.
        activity.findViewById<View>(R.id.details_rl_follow).performClick()
        Screens.until { text(activity, R.id.details_tv_fans_num) == "1" }
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast())
        assertEquals("已关注", text(activity, R.id.details_tv_follow))

        // praise, then see who praised
        activity.findViewById<View>(R.id.details_rl_dianzan).performClick()
        Screens.until { text(activity, R.id.details_tv_praise) == "赞 2" }
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast())
        // The second praise is user 1's, so the praise tab then lists both praisers.
        activity.findViewById<View>(R.id.details_rl_praise).performClick()
        val praises = activity.findViewById<RecyclerView>(R.id.details_rv_praise)
        Screens.until { Screens.texts(praises).containsAll(listOf("张三", "王五")) }

        // write a message, answer another's, delete one's own
        activity.findViewById<View>(R.id.details_rl_message).performClick()
        // The message tab's write button opens the CommentDialog that comment() fills and sends.
        activity.findViewById<View>(R.id.details_rl_write_message).performClick()
        comment("加油")
        Screens.until { text(activity, R.id.details_tv_message) == "留言 2" }
        assertEquals("留言成功", ShadowToast.getTextOfLatestToast())
        Screens.until { Screens.texts(messages).contains("加油") }
        // Tapping another user's message opens a reply dialog. The reply shows as writer 回复
        // addressee, then a colon and two no-break spaces before its text.
        Screens.tap(messages, "向你学习")
        comment("一起努力")
        Screens.until { Screens.texts(messages).contains("张三回复王五:\u00a0\u00a0一起努力") }
        // Tapping one's own message offers deletion behind a dialog confirmed with 确定.
        Screens.tap(messages, "加油")
        Screens.tap(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        // The counter ends at 1 while two rows remain, one of them the reply, so replies are not
        // counted among the messages. The deleted 加油 is gone from the table.
        Screens.until { text(activity, R.id.details_tv_message) == "留言 1" }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("向你学习", "一起努力"), StandIn.server.table("comments").map { (it as JSONObject).getString("content") })
    }

    @Test
    fun aCompanyShowsTheGoodsItThanksWith() {
        // User 6 is a company (type 1) with goods 7 and 8. Goods 9 belongs to user 2 and is not in
        // the count of 2.
        StandIn.server.table("users").add(JSONObject.parseObject("""{"id": 6, "type": 1, "name": "善企公司"}"""))
        StandIn.server.table("goods").addAll(JSONArray.parseArray("""[
            {"id": 7, "storeUserId": 6, "name": "爱心围巾", "cityStr": "北京", "price": "99", "exchangePrice": "50", "picUrls": []},
            {"id": 8, "storeUserId": 6, "name": "公益T恤", "cityStr": "北京", "price": "59", "exchangePrice": "30", "picUrls": []},
            {"id": 9, "storeUserId": 2, "name": "别家的书", "cityStr": "上海", "price": "20", "exchangePrice": "10", "picUrls": []}]"""))
        StandIn.loginAs(1)
        val controller = start(6, 0)
        val activity = controller.get()
        assertEquals("在线兑换商品2款", text(activity, R.id.details_tv_tip))
        assertEquals("善企答谢 2", text(activity, R.id.details_org_tv_info))
        activity.findViewById<View>(R.id.details_org_rl_info).performClick()
        val goods = activity.findViewById<RecyclerView>(R.id.details_rv_goods)
        // The goods come in descending id order, 8 before 7.
        Screens.until { Screens.all(goods, TextView::class.java).filter { it.id == R.id.tv_name }.map { it.text.toString() } == listOf("公益T恤", "爱心围巾") }
        Screens.tap(goods, "爱心围巾")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MyGoodsDetailActivity::class.java.name, started.component!!.className)
        // The product id is handed on as a string.
        assertEquals("7", started.getStringExtra("productId"))

        // thirteen goods, paged to page 2: each return to the profile shows each once
        for (id in 10..20) StandIn.server.table("goods").add(JSONObject.parseObject(
                """{"id": $id, "storeUserId": 6, "name": "礼品$id", "cityStr": "北京", "price": "9", "exchangePrice": "5", "picUrls": []}"""))
        repeat(2) {
            controller.pause().resume()
            // Resume loads the goods again while a dialog shows. Only after it has closed does the
            // scroll to the last row ask for the next page. Thirteen items each round shows that
            // the reload replaced the list rather than adding to it.
            Screens.until { !ShadowDialog.getLatestDialog().isShowing }
            goods.scrollToPosition(goods.adapter!!.itemCount - 1)
            Screens.until { goods.adapter!!.itemCount == 13 }
        }
    }

    @Test
    fun followingOneselfIsRefused() {
        StandIn.loginAs(2)
        val activity = open(2, 0)
        // On one's own profile the refusal is a dialog on the device, and no fans row is written.
        activity.findViewById<View>(R.id.details_rl_follow).performClick()
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("自己不能关注自己"))
        assertEquals(0, StandIn.server.table("fans").size)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone on which the whole share card is on screen, as the capture needs
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pictures, which the gallery decodes when it takes one
    fun aProfileIsSharedAsAQrCode() {
        StandIn.loginAs(1)
        val activity = open(2, 1)
        // the share info is asked for once the page shows; the share button hands on what has come
        Screens.until { ReflectionHelpers.getField<ShareInfo>(activity, "dataShare").address != null }
        activity.findViewById<View>(R.id.details_rl_share).performClick()
        Screens.settle()
        Screens.tap(shadowOf(app).latestPopupWindow.contentView, "二维码")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(QRCodeActivity::class.java.name, started.component!!.className)
        val share = started.getSerializableExtra("dataShare") as ShareInfo
        // data() loads no shares, so row 0 is the share the server made for this profile. Its
        // title is the name followed by 的爱心主页.
        val row = StandIn.server.table("shares").getJSONObject(0)
        assertEquals(row.getString("address"), share.address)
        assertEquals("李四的爱心主页", share.title)

        // the QR code screen: the code of the address, WeChat is missing, the picture is saved
        val qr = Robolectric.buildActivity(QRCodeActivity::class.java, started).setup().get()
        Screens.settle()
        assertEquals("李四", qr.findViewById<TextView>(R.id.qrcode_tv_title).text.toString())
        // The QR code is set as a bitmap drawable on the QR screen itself.
        assertTrue(qr.findViewById<ImageView>(R.id.qrcode_iv_qrcode).drawable is BitmapDrawable)
        qr.findViewById<View>(R.id.qrcode_rl_shareToWechat).performClick()
        assertEquals("该手机尚未安装微信，请先安装微信", ShadowToast.getTextOfLatestToast())
        // Saving needs the storage permissions, which are granted just before the tap.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        qr.findViewById<View>(R.id.qrcode_rl_saveQrCode).performClick()
        assertEquals("已保存至本地", ShadowToast.getTextOfLatestToast())
    }

    /** A picture on the device, as the gallery would hand it over. */
    private fun picture(): Uri {
        // A 40×30 JPEG at quality 90 in the cache directory; the gallery result carries its file
        // Uri.
        val file = File(app.cacheDir, "photo.jpg")
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    /** Taps a picture grid's add cell and picks a picture in the gallery that opens. */
    private fun pickPicture(activity: Activity, grid: RecyclerView) {
        // The permissions are granted before the tap, after which the test expects the gallery as
        // the next activity started for a result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Screens.settle()
        // findViewById returns the first match in the grid, the add cell that is tapped.
        grid.findViewById<View>(R.id.item_gv_iv_pic).performClick()
        val gallery = shadowOf(activity).nextStartedActivityForResult
        // This grid picks with ACTION_GET_CONTENT, while the profile background uses ACTION_PICK.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picture()))
        Screens.settle()
    }

    private fun report(): ReportActivity {
        // The notice text row is added before the notice screen that is built below.
        StandIn.server.table("contents").add(JSONObject().fluentPut("referId", 11).fluentPut("content", "<p>请如实举报</p>"))
        StandIn.loginAs(1)
        val activity = open(2, 1)
        // The top-right button leads to the report notice first. Confirming it starts
        // ReportActivity, built here from that intent.
        activity.findViewById<View>(R.id.top_rl_right).performClick()
        val notice = Robolectric.buildActivity(ReadMeTextActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        Screens.settle()
        assertEquals("举报须知", notice.findViewById<TextView>(R.id.top_tv_title).text.toString())
        notice.findViewById<View>(R.id.readme_text_tv_confirm).performClick()
        return Robolectric.buildActivity(ReportActivity::class.java, shadowOf(notice).nextStartedActivity).setup().get()
    }

    @Test
    fun aProfileIsReported() {
        val activity = report()
        activity.findViewById<EditText>(R.id.report_et_name).setText("张三")
        activity.findViewById<EditText>(R.id.report_et_cardNumber).setText("110101199001011234")
        activity.findViewById<EditText>(R.id.report_et_linkway).setText("13800000001")
        activity.findViewById<EditText>(R.id.report_et_content).setText("此人冒用他人身份发布求助信息骗取善款，请核实处理")
        pickPicture(activity, activity.findViewById(R.id.report_recycleView))
        activity.findViewById<View>(R.id.report_tv_submit).performClick()
        Screens.until { activity.isFinishing }
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast())
        val row = StandIn.server.table("reports").getJSONObject(0)
        // User 1 reports user 2 with report type 0, and the form's name, card number and contact
        // are stored as typed.
        assertEquals(listOf(1, 0, 2, "张三", "110101199001011234", "13800000001"),
                listOf(row.getIntValue("userId"), row.getIntValue("type"), row.getIntValue("referId"), row.getString("realName"), row.getString("cardNumber"), row.getString("linkWay")))
        // picStr holds the name of the picked picture, a .jpg.
        assertTrue(row.getString("picStr").endsWith(".jpg"))
    }

    @Test
    fun aShortIdCardNumberIsRefused() {
        val activity = report()
        activity.findViewById<EditText>(R.id.report_et_name).setText("张三")
        // Fourteen digits are refused on the device before any request, so no report row is
        // written.
        activity.findViewById<EditText>(R.id.report_et_cardNumber).setText("11010119900101")
        activity.findViewById<View>(R.id.report_tv_submit).performClick()
        assertEquals("身份证号不能少于18位", ShadowToast.getTextOfLatestToast())
        assertEquals(0, StandIn.server.table("reports").size)
    }

    private fun ownProfile(): ActivityController<DetailsActivity> {
        // User 5 is an organization (type 2) with the phone, address, volunteer count and
        // introduction that its own profile edits.
        StandIn.server.table("users").add(JSONObject.parseObject("""{"id": 5, "token": "t5", "type": 2, "name": "爱心机构",
            "servicePhone": "010-12345678", "authenAddress": "北京市东城区", "volunteerCount": 5, "content": "机构简介", "isPublic": 1}"""))
        StandIn.loginAs(5)
        // the Mine tab's 编辑 opens one's own profile so
        val controller = Robolectric.buildActivity(DetailsActivity::class.java, Intent(app, DetailsActivity::class.java)
                .putExtra("id", 5).putExtra("type", 1).putExtra("isEdit", true)).setup()
        Screens.until { controller.get().findViewById<View>(R.id.details_cl_parent).visibility == View.VISIBLE }
        return controller
    }

    /** Types into the open edit dialog and confirms. */
    private fun edit(value: String) {
        // The edit dialog takes the value in its first EditText and is confirmed with 确定.
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        Screens.all(dialog, EditText::class.java).first().setText(value)
        Screens.tap(dialog, "确定")
    }

    /**
     * Reads user 5's server row afresh on each call, so the asserts see the edits as saved.
     */
    private fun me() = StandIn.server.table("users").map { it as JSONObject }.first { it.getIntValue("id") == 5 }

    @Test
    fun oneEditsOnesOwnProfile() {
        val controller = ownProfile()
        val activity = controller.get()
        // An organization's first total is its volunteer count.
        assertEquals("机构志愿者", text(activity, R.id.details_tv_total1))
        assertEquals("5 人", text(activity, R.id.details_tv_total_num1))

        // the volunteer count, the phone and the address
        activity.findViewById<View>(R.id.details_rl_org_edit_num).performClick()
        edit("12")
        // The server row is checked first, then the text that changes once the reply has been
        // handled.
        Screens.until { me().getIntValue("volunteerCount") == 12 }
        Screens.until { text(activity, R.id.details_tv_total_num1) == "12 人" }
        activity.findViewById<View>(R.id.details_org_rl_info).performClick()
        activity.findViewById<View>(R.id.details_rl_linkway_edit).performClick()
        edit("13912345678")
        Screens.until { text(activity, R.id.details_tv_org_linkway) == "13912345678" }
        assertEquals("13912345678", me().getString("servicePhone"))
        activity.findViewById<View>(R.id.details_rl_address_edit).performClick()
        edit("上海市浦东新区")
        Screens.until { text(activity, R.id.details_tv_org_address) == "上海市浦东新区" }
        assertEquals("上海市浦东新区", me().getString("authenAddress"))

        // the background picture, from the gallery
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<View>(R.id.details_iv_background).performClick()
        // The background dialog's 我的相册 picks from the album, which starts ACTION_PICK.
        Screens.tap(ShadowDialog.getLatestDialog().window!!.decorView, "我的相册")
        val gallery = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picture()))
        Screens.until { me().getString("backgroundPicUrl")?.endsWith(".jpg") == true }

        // the introduction: 编辑> opens its editor
        val content = activity.findViewById<TextView>(R.id.details_tv_content)
        // The introduction ends in an 编辑> link carrying exactly one ClickableSpan; single() fails
        // if there is none or more than one.
        assertEquals("机构简介编辑>", content.text.toString())
        (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java).single().onClick(content)
        val editor = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(EditIntroductionActivity::class.java.name, editor.component!!.className)
        val intro = Robolectric.buildActivity(EditIntroductionActivity::class.java, editor).setup().get()
        assertEquals("机构简介", intro.findViewById<EditText>(R.id.editText).text.toString())
        intro.findViewById<EditText>(R.id.editText).setText("我们关注留守儿童的教育与成长")
        pickPicture(intro, intro.findViewById(R.id.recyclerview_edit_production))
        // Submitting saves the text and the picture's name on the server row, and the editor then
        // finishes.
        intro.findViewById<View>(R.id.tv_submit).performClick()
        Screens.until { intro.isFinishing }
        assertEquals("我们关注留守儿童的教育与成长", me().getString("content"))
        assertTrue(me().getString("contentPicUrl").endsWith(".jpg"))
        // back on the profile, which loads again
        controller.pause().resume()
        Screens.until { content.text.toString() == "我们关注留守儿童的教育与成长编辑>" }
        assertTrue(activity.findViewById<View>(R.id.details_iv_pic).isShown)
    }

    @Test
    fun aWrongPhoneIsRefused() {
        val activity = ownProfile().get()
        activity.findViewById<View>(R.id.details_org_rl_info).performClick()
        activity.findViewById<View>(R.id.details_rl_linkway_edit).performClick()
        // Five digits fail the number check on the device, so the server row keeps its old phone.
        edit("12345")
        assertEquals("请输入正确的号码", ShadowToast.getTextOfLatestToast())
        assertEquals("010-12345678", me().getString("servicePhone"))
    }
}
