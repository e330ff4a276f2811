/*
 * Walks the owner of project 1 through the three material forms of a fundraising project: the
 * aided person, the payee and the reason. It then submits them for audit and checks what each form
 * wrote to the StandIn server's tables. The private helpers read, type and tap by view id.
 * addPicture taps a picture grid's last cell and answers the picker with Screens.pickPicture. The
 * PerfectActivity controller is kept so the test can pause and resume it later. A second test
 * shows that a reason with no photo is refused before anything is sent.
 */
package com.welleno.weicharity.project

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.bean.trendsDetails.Reason
import com.welleno.weicharity.ui.trends.activity.PerfectActivity
import com.welleno.weicharity.ui.trends.activity.PerfectPayeeActivity
import com.welleno.weicharity.ui.trends.activity.PerfectProofActivity
import com.welleno.weicharity.ui.trends.activity.PerfectRecipientsActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.weicharity.ui.trends.activity.VerifyRelationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MaterialsTest {
    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()
    private fun type(screen: Activity, id: Int, value: String) = screen.findViewById<EditText>(id).setText(value)
    private fun tap(screen: Activity, id: Int) = screen.findViewById<View>(id).performClick()
    private fun addPicture(screen: Activity, grid: Int) {
        // The tap opens the picker. Screens.pickPicture then checks the request code and returns a
        // small PNG written to the cache directory.
        Screens.rows(screen.findViewById<RecyclerView>(grid)).last().findViewById<View>(R.id.item_gv_iv_pic).performClick()
        Screens.pickPicture(screen)
    }

    @Test
    fun theOwnerFillsTheThreeFormsAndSubmitsThemForAudit() {
        StandIn.load(ProjectData.json)
        StandIn.loginAs(1)
        // Granted before any grid is tapped, so each addPicture finds a picker request waiting.
        Screens.allowPictures()
        // Waits until MyApplication reports its start-up loading done, before any screen with a
        // picker is opened.
        StandIn.until { MyApplication.isLoaded }
        val details = Screens.start(TrendsDetailsActivity::class.java, "activityId" to 1)
        StandIn.until { text(details, R.id.trends_details_material_tv_perfect_state) == "立即完善>" }
        tap(details, R.id.trends_details_material_tv_perfect_state)
        // Built by hand instead of through Screens.next, because the controller is needed later
        // for pause().resume().
        val perfect = Robolectric.buildActivity(PerfectActivity::class.java, shadowOf(details).nextStartedActivity).setup()
        val screen = perfect.get()
        // Waits until the materials screen has loaded and shows the recipients row as not yet
        // filled.
        StandIn.until { text(screen, R.id.perfect_tv_recipients_state1) == "请填写" }

        // the aided person: name, ID, two yes/no pickers, a photo with the ID card
        tap(screen, R.id.perfect_rl_recipients)
        val person = Screens.next(screen, PerfectRecipientsActivity::class.java)
        type(person, R.id.perfect_recipients_person_et_name, "小明")
        type(person, R.id.perfect_recipients_person_et_id_num, "110101201001011234")
        // The rows picked on the two yes/no pickers, 0 and 1, come back as 1 and 0 in the stored
        // record checked below.
        tap(person, R.id.perfect_recipients_person_rl_ysb); Screens.choose(0)
        tap(person, R.id.perfect_recipients_person_rl_bx); Screens.choose(1)
        // The house state keeps its row index as its value: row 2 is stored as houseState 2 and
        // shown as 変卖中.
        tap(person, R.id.perfect_recipients_person_rl_house_state); Screens.choose(2)
        assertEquals("变卖中", text(person, R.id.perfect_recipients_person_tv_house_state))
        addPicture(person, R.id.perfect_recipients_person_recyclerView)
        tap(person, R.id.perfect_recipients_person_tv_submit)
        StandIn.until { person.isFinishing }
        // Index 0 works because the fixture has no activityInfos, so this save is the first row.
        val info = StandIn.server.table("activityInfos").getJSONObject(0)
        assertEquals(1, info.getIntValue("isSafe"))
        assertEquals(0, info.getIntValue("isBuy"))
        assertEquals(2, info.getIntValue("houseState"))
        assertEquals(1, info.getJSONArray("pics").size)

        // the payee: the relation screen (本人 needs no proof), then name, ID, phone, bank picker, branch, card
        tap(screen, R.id.perfect_rl_payee)
        val payee = Screens.next(screen, PerfectPayeeActivity::class.java)
        tap(payee, R.id.perfect_payee_rl_choose_relation)
        val relation = Screens.next(payee, VerifyRelationActivity::class.java)
        // Picks row 0 of the relation list. Confirming makes the relation screen set it as its
        // result intent.
        Screens.rows(relation.findViewById(R.id.verify_relation_recycleView))[0].performClick()
        tap(relation, R.id.verify_relation_tv_confirm)
        // Robolectric does not carry a result between activities built separately, so the relation
        // screen's result intent is handed to the payee screen by hand, together with the request
        // intent that started it.
        shadowOf(payee).receiveResult(shadowOf(payee).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(relation).resultIntent)
        assertEquals("本人", text(payee, R.id.perfect_payee_tv_relation))
        type(payee, R.id.perfect_payee_et_name, "张三")
        type(payee, R.id.perfect_payee_et_id_num, "110101198001011234")
        type(payee, R.id.perfect_payee_et_contact, "13900000001")
        // Row 6 of the bank picker. The bankName checked below is the name stored for that row.
        tap(payee, R.id.perfect_payee_rl_bank_choose); Screens.choose(6)
        type(payee, R.id.perfect_payee_et_branch, "北京分行")
        type(payee, R.id.perfect_payee_et_credit_card_num, "6225880000000000")
        tap(payee, R.id.perfect_payee_tv_submit)
        StandIn.until { payee.isFinishing }
        // Index 1, because the fixture already holds project 3's payee at index 0 and the new
        // payee is added after it.
        assertEquals("招商银行", StandIn.server.table("activityReceives").getJSONObject(1).getString("bankName"))

        // the reason: illness, the hospital's region from the city picker, its name, a diagnosis photo
        tap(screen, R.id.perfect_rl_proof)
        val proof = Screens.next(screen, PerfectProofActivity::class.java)
        type(proof, R.id.perfect_proof_et_illness, "白血病")
        // Turns all three linked wheels to row 0. The text this writes to the address line is what
        // the stored reason must carry.
        tap(proof, R.id.perfect_proof_rl_hos_address); Screens.choose(0, 0, 0)
        type(proof, R.id.perfect_proof_et_hospital, "人民医院")
        addPicture(proof, R.id.perfect_proof_recycleView)
        tap(proof, R.id.perfect_proof_tv_submit)
        StandIn.until { proof.isFinishing }
        val reason = StandIn.server.table("activityReasons").getJSONObject(0)
        // Compared with the text on screen rather than a literal, so the check holds whatever
        // region list the picker loaded.
        assertEquals(text(proof, R.id.perfect_proof_tv_hos_address), reason.getString("address"))

        // back on the materials screen: all filled; submitting for audit locks them for viewing
        perfect.pause().resume()
        StandIn.until { text(screen, R.id.perfect_tv_proof_state1) == "已填写" }
        assertEquals("已填写", text(screen, R.id.perfect_tv_payee_state1))
        tap(screen, R.id.perfect_tv_submit)
        // After submission the state lines switch to 查看 and the submit button hides. Project 1's
        // auditState moves from the fixture's 0 to 1.
        StandIn.until { text(screen, R.id.perfect_tv_recipients_state2) == "查看" }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.perfect_tv_submit).visibility)
        assertEquals(1, StandIn.server.table("projects").getJSONObject(0).getIntValue("auditState"))
    }

    @Test
    fun aReasonWithoutAPhotoIsRefused() {
        StandIn.load(ProjectData.json)
        StandIn.loginAs(1)
        // Opened directly with type 0 and an empty Reason, skipping the details screen. No picture
        // is ever picked.
        val proof = Screens.start(PerfectProofActivity::class.java, "type" to 0, "activityId" to 1, "reason" to Reason())
        type(proof, R.id.perfect_proof_et_illness, "白血病")
        // The address is written straight into the TextView instead of through the region picker,
        // so this test does not depend on region data.
        proof.findViewById<TextView>(R.id.perfect_proof_tv_hos_address).text = "北京市-北京市-东城区"
        type(proof, R.id.perfect_proof_et_hospital, "人民医院")
        tap(proof, R.id.perfect_proof_tv_submit)
        assertEquals("请选择图片上传", ShadowToast.getTextOfLatestToast())
        // The empty activityReasons table shows the photo check runs before any request.
        assertEquals(0, StandIn.server.table("activityReasons").size)
    }
}
