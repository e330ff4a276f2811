/*
 * Checks the rules of the app's shared classes without any screen. It covers RegValidateUtil's
 * phone pattern, the saved login that a fresh MyApplication.onCreate restores into Constants, and
 * the region lists the application loads from its assets for the pickers, including the filter
 * variants that add an "any" entry.
 */
package com.welleno.weicharity.base

import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.bean.UserInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.utils.RegValidateUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The rules written for the app's shared classes that decide what its screens do. */
@RunWith(RobolectricTestRunner::class)
class SharedRulesTest {
    @Test
    fun phoneNumbersAreElevenDigitsFromOne() {
        // Exactly eleven digits starting with 1 pass. Ten or twelve digits, a leading 2 or a
        // letter all fail.
        assertTrue(RegValidateUtil.validatePhone("13800000001"))
        assertFalse(RegValidateUtil.validatePhone("1380000000"))
        assertFalse(RegValidateUtil.validatePhone("138000000012"))
        assertFalse(RegValidateUtil.validatePhone("23800000001"))
        assertFalse(RegValidateUtil.validatePhone("1380000000a"))
    }

    @Test
    fun theSavedLoginSurvivesARestartAndLogoutClearsIt() {
        val app = MyApplication.getInstance()
        val user = UserInfo()
        user.id = 7
        user.token = "t7"
        user.name = "李明"
        app.saveUserInfo(user)
        // Nulling the statics and calling onCreate again acts as a restart: only the saved user
        // can bring userId and token back.
        Constants.userId = null
        Constants.token = null
        app.onCreate()
        assertEquals(7, Constants.userId)
        assertEquals("t7", Constants.token)
        assertEquals("李明", app.readLoginUser().name)
        // Saving null is the logout, and readLoginUser returns null afterwards.
        app.saveUserInfo(null)
        assertNull(app.readLoginUser())
    }

    @Test
    fun regionListsHaveAnAnyEntryForFilters() {
        val end = System.currentTimeMillis() + 5000
        // The lists are filled apart from the test thread and isLoaded is set when they are done,
        // so the test polls it for up to five seconds.
        while (!MyApplication.isLoaded && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(MyApplication.isLoaded)
        // each start reads the three provinces of the assets afresh
        assertEquals(3, MyApplication.options1Items.size)
        val beijing = MyApplication.options1Items.indexOfFirst { it.pickerViewText == "北京市" }
        assertEquals("东城区", MyApplication.options3Items[beijing][0][0])
        // The filter lists put 不限 first, so each province's index is one higher. If 北京市 is at 0 in
        // options1Items, its cities are at 1 in options2Items1, after their own 不限 entry.
        assertEquals("不限", MyApplication.options1Items1[0].pickerViewText)
        assertEquals("不限", MyApplication.options2Items1[beijing + 1][0])
        assertEquals(MyApplication.options2Items[beijing], MyApplication.options2Items1[beijing + 1].drop(1))
        ShadowLooper.idleMainLooper()
    }
}
