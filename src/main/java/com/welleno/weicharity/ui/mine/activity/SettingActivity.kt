/*
 * Settings screen that shows the logged-in user's profile (avatar, nickname, signature, masked
 * phone, verification state, address) and lets the user edit those fields. Each edit is checked in
 * a dialog or picker, then sent through NetworkUtilsHYY.Modify_my_info with a field code and a
 * message code. The shared handler applies the server's JSON reply to the view, and writes the
 * change into the stored login user only when success is true. A new avatar needs a permission
 * check, an action sheet, a camera or gallery result and an upload through ZsOkHttpUtils before
 * the profile update is sent. onResume asks for fresh user details, so the verification state and
 * the bound phone follow the server.
 */
package com.welleno.weicharity.ui.mine.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bigkoo.pickerview.OptionsPickerView
import com.bumptech.glide.Glide
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.UserInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.network.base.ZsOkHttpCallBack
import com.welleno.weicharity.network.base.ZsOkHttpUtils
import com.welleno.weicharity.permission.PermissionsActivity
import com.welleno.weicharity.permission.PermissionsChecker
import com.welleno.weicharity.utils.GlideRoundTransform
import com.welleno.weicharity.utils.ImageUploadUtil
import com.welleno.weicharity.utils.ImageUtil
import com.welleno.weicharity.utils.ToastUtils
import com.welleno.weicharity.views.ActionSheet
import com.welleno.weicharity.views.CustomDialog
import com.welleno.weicharity.views.MyAlertDialog
import com.welleno.weicharity.ui.home.activity.LoginActivity

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.util.LinkedHashMap

import okhttp3.Call

import org.jetbrains.anko.toast

/**
 * 设置
 */
class SettingActivity : BaseActivity(), ActionSheet.OnSheetItemClickListener {
    private var headUrl: String? = null
    /**
     * Target file for the camera shot or the processed gallery image; doSendThread uploads it, and
     * onSaveInstanceState keeps its path across recreation.
     */
    private var imageFile: File? = null
    private var imageUri: Uri? = null
    /**
     * Labels shown in the avatar action sheet in this order: take photo, then my album.
     */
    private val items = arrayOf("拍照", "我的相册")
    /**
     * Used both as the action-sheet choice compared in onClick and as the request code checked in
     * onActivityResult, so the two uses must keep the same value; CHOOSE_PHOTO is shared the same
     * way.
     */
    private val TAKE_PHOTO = 1// 拍照
    private val CHOOSE_PHOTO = 2// 相册选择照片
    private val SAVE_IMAGE_SUCCESS = 3
    private var saveFileName = ""
    private var content: String = ""
    /**
     * All three must be granted before the avatar action sheet opens; if any one is missing, the
     * user is sent to PermissionsActivity instead.
     */
    internal val PERMISSIONS1 = arrayOf<String>("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    /**
     * Request code handed to PermissionsActivity; onActivityResult has no branch that compares
     * against it.
     */
    private val REQUEST_CODE = 998

    /**
     * Holds the signature typed in the dialog until the server confirms it, when handler case 23
     * shows it and stores it.
     */
    var person_sign = ""
    /**
     * Holds the typed nickname until handler case 20 shows it and stores it after a successful
     * reply.
     */
    var nick_name: String = ""

    /**
     * province, city and area are set from the picker before the address request, and handler case
     * 22 joins them with hyphens to show and store them.
     */
    var province = ""
    var city = ""
    var area = ""
    /**
     * picUrl holds the upload's saveName, which is sent to the server; url holds the returned url,
     * which case 21 loads into the avatar and saves locally.
     */
    var picUrl = ""
    var url = ""
    /**
     * Latest user details from case 66; the bind-phone row chooses between binding and changing by
     * its bindPhone.
     */
    var userInfo = UserInfo()

    //处理网络请求的返回结果
    internal var handler: Handler = object : Handler() {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            // Every reply arrives as a JSON string under the bundle key result, and msg.what is
            // the code passed with the request: 20 to 23 for edits, 66 for the details fetch. A
            // reply whose success is false leaves the screen and the stored user unchanged.
            val result = msg.getData().getString("result");
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {
                //修改昵称
                20 -> {
                    val b = jsonObject.getBoolean("success")
                    if (b) {
                        findViewById<TextView>(R.id.mine_setting_tv_nick_name).setText(nick_name)
                        // Reads, updates and saves the stored login user, so findViewByIDS and
                        // other screens see the new name without fetching it again.
                        val user = MyApplication.getInstance().readLoginUser()
                        user.name = nick_name
                        MyApplication.getInstance().saveUserInfo(user)
                    }
                }
                //修改头像
                21 -> {
                    val b = jsonObject.getBoolean("success")
                    if (b) {
                        // Loads url, the address returned by the upload, rather than picUrl, the
                        // saveName that was sent to the server.
                        Glide.with(mContext).load(url).transform(GlideRoundTransform(applicationContext, 10))
                                .into(findViewById<CircleImageView>(R.id.mine_setting_img_head))
                        val user = MyApplication.getInstance().readLoginUser()
                        user.picUrl = url
                        MyApplication.getInstance().saveUserInfo(user)
                    }
                }
                //修改地址
                22 -> {
                    val b = jsonObject.getBoolean("success")
                    if (b) {
                        // The display joins the parts with hyphens, while ShowPickerView2 sent the
                        // same parts to the server joined by commas.
                        findViewById<TextView>(R.id.mine_setting_tv_address).setText(province + "-" + city + "-" + area)
                        val user = MyApplication.getInstance().readLoginUser()
                        user.city = city
                        user.area = area
                        user.province = province
                        MyApplication.getInstance().saveUserInfo(user)
                    }
                }
                //修改个性签名
                23 -> {
                    val b = jsonObject.getBoolean("success")
                    if (b) {
                        findViewById<TextView>(R.id.mine_setting_tv_signature).setText(person_sign)
                        val user = MyApplication.getInstance().readLoginUser()
                        user.sign = person_sign
                        MyApplication.getInstance().saveUserInfo(user)
                    }
                }
                //获取用户详情
                66 -> {
                    val b = jsonObject.getBoolean("success")
                    if (b) {
                        // Replaces userInfo, which the bind-phone click reads later.
                        userInfo = jsonObject.getObject("user", UserInfo::class.java) as UserInfo
                        // Only the values 0 and 1 change the label; a null or any other value
                        // leaves the text that findViewByIDS set.
                        val isAuthen = userInfo.isAuthen
                        if (isAuthen != null) {
                            when (isAuthen) {
                                "0" -> {
                                    findViewById<TextView>(R.id.mine_setting_renzheng).setText("未认证")
                                    findViewById<TextView>(R.id.mine_setting_renzheng).setTextColor(resources.getColor(R.color.colorGray))
                                }
                                "1" -> {
                                    findViewById<TextView>(R.id.mine_setting_renzheng).setText("已认证")
                                    findViewById<TextView>(R.id.mine_setting_renzheng).setTextColor(resources.getColor(R.color.themeColor))
                                }
                            }
                        }
                        // Masks an 11-character number as its first three and last four characters
                        // around four asterisks, so 12345678901 becomes 123****8901; any other
                        // length keeps the earlier text.
                        if (!TextUtils.isEmpty(userInfo.bindPhone) && userInfo.bindPhone.length == 11) {
                            val bindPhone = userInfo.bindPhone
                            val s1 = bindPhone.substring(0, 3)

                            val bindPhone1 = userInfo.bindPhone
                            val s2 = bindPhone1.substring(7, 11)

                            findViewById<TextView>(R.id.mine_setting_tv_phone).setText(s1 + "****" + s2)
                        }
                        // Only bindPhone is copied into the stored user, and only when a stored
                        // user exists; the verification state from this reply is shown but not
                        // saved.
                        val user = MyApplication.getInstance().readLoginUser()
                        if (user != null) {
                            user.bindPhone = userInfo.bindPhone
                            MyApplication.getInstance().saveUserInfo(user)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs when an action-sheet item is tapped; which is compared with 1 and 2, and the activity
     * it starts returns to onActivityResult under the same code.
     */
    override fun onClick(which: Int) {
        if (which == TAKE_PHOTO) {//拍照
            // The file is created before the capture intent starts because the camera branch of
            // onActivityResult never reads the result intent; it works from this imageFile
            // instead.
            imageFile = ImageUploadUtil.createImageFile(
                    ImageUploadUtil.CAMERA_SAVEDIR2, ImageUploadUtil.createImageName())// 生成Image文件
            startActivityForResult(ImageUploadUtil.intentImageCapture(imageFile), TAKE_PHOTO)
        } else if (which == CHOOSE_PHOTO) {//相册选择照片
            startActivityForResult(ImageUtil.intentChooseImg(), CHOOSE_PHOTO)
        }

    }

    /**
     * Does nothing, so no extras from the launching intent are used.
     */
    override fun getIntent(intent: Intent?) {
    }

    /**
     * Fills every row from the stored login user alone, with no network call; the code 66 reply
     * requested in onResume later updates verification and phone from the server.
     */
    override fun findViewByIDS() {
        var loginuser = MyApplication.getInstance().readLoginUser()
        findViewById<TextView>(R.id.top_tv_title)!!.setText("设置")
        Glide.with(this).load(loginuser.picUrl).error(R.drawable.bg_pic_empty_1_1)
                .into(findViewById<CircleImageView>(R.id.mine_setting_img_head))
        findViewById<TextView>(R.id.mine_setting_tv_nick_name)!!.setText(loginuser.name)//昵称
        //个性签名
        if (TextUtils.isEmpty(loginuser.sign)) {
            findViewById<TextView>(R.id.mine_setting_tv_signature)!!.setText("编辑")
            findViewById<TextView>(R.id.mine_setting_tv_signature)!!.setTextColor(resources.getColor(R.color.colorGray))
        } else {
            findViewById<TextView>(R.id.mine_setting_tv_signature)!!.setText(loginuser.sign)
            findViewById<TextView>(R.id.mine_setting_tv_signature)!!.setTextColor(resources.getColor(R.color.colorBlack))
        }
        //伪手机
        if (!TextUtils.isEmpty(loginuser.bindPhone) && loginuser.bindPhone.length == 11) {
            val bindPhone = loginuser.bindPhone
            val s1 = bindPhone.substring(0, 3)

            val bindPhone1 = loginuser.bindPhone
            val s2 = bindPhone1.substring(7, 11)

            findViewById<TextView>(R.id.mine_setting_tv_phone)!!.setText(s1 + "****" + s2)
        } else {
            findViewById<TextView>(R.id.mine_setting_tv_phone)!!.setText(loginuser.phone)
        }

        val isAuthen = loginuser.isAuthen
        if (isAuthen != null) {
            when (isAuthen) {
                "0" -> {
                    findViewById<TextView>(R.id.mine_setting_renzheng)!!.setText("未认证")
                    findViewById<TextView>(R.id.mine_setting_renzheng)!!.setTextColor(resources.getColor(R.color.colorGray))
                }
                "1" -> {
                    findViewById<TextView>(R.id.mine_setting_renzheng)!!.setText("已认证")
                    findViewById<TextView>(R.id.mine_setting_renzheng)!!.setTextColor(resources.getColor(R.color.themeColor))
                }
            }
        }

        // The address stays blank unless province is non-null, non-empty and not the literal text
        // null; city and area are joined without checks of their own.
        var str = ""
        if (loginuser.province != null && loginuser.province.length != 0 && !loginuser.province.equals("null")) {
            str = loginuser.province + "-" + loginuser.city + "-" + loginuser.area
        }
        findViewById<TextView>(R.id.mine_setting_tv_address)!!.setText(str)
        // Accounts from a third-party login hide the bind row and its divider line; all other
        // accounts see both.
        if (MyApplication.getInstance().isThridLogin) {
            findViewById<View>(R.id.line_rl_bind).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_bind_thrid)!!.visibility = View.GONE
        } else {
            findViewById<View>(R.id.line_rl_bind).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_bind_thrid)!!.visibility = View.VISIBLE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the camera target path, because the activity may be recreated while the camera app
        // is in front, and the result would otherwise find imageFile null.
        imageFile?.let { outState.putString("imageFile", it.absolutePath) }
    }

    override fun onCreate(savedInstanceState: Bundle? ){
            super.onCreate(savedInstanceState)
            // Restores the path before initView, so a pending camera result still has its file.
            savedInstanceState?.getString("imageFile")?.let { imageFile = File(it) }
        setContentView(R.layout.activity_setting)
            initView()

    }

    //动态权限申请
    private fun startPermissionsActivity1() {
        // Spreads the array into the vararg permission list, together with the request code.
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, *PERMISSIONS1)
    }

    private fun initView() {

        // The label also serves as state: the check row's click reads the text back, so only the
        // new-version text leads to the upgrade prompt. A VersionCode equal to 1.0.0 counts as up
        // to date.
        if ("1.0.0".equals(Constants.VersionCode)) {
            findViewById<TextView>(R.id.tv_check_update).text = "当前已是最新版"
        } else {
            findViewById<TextView>(R.id.tv_check_update).text = "有新版"
        }
        findViewById<RelativeLayout>(R.id.rl_bind_thrid)!!.setOnClickListener {
            val intent = Intent(this, ThridBindActivity::class.java)
            startActivity(intent)
        }
        //检查新版本
        findViewById<RelativeLayout>(R.id.rl_check).setOnClickListener {
            // The up-to-date text matches no branch, so tapping the row then does nothing.
            when (findViewById<TextView>(R.id.tv_check_update).getText().toString()) {
                "有新版" -> {//提醒更新
                    val builder = android.app.AlertDialog.Builder(this@SettingActivity)
                    builder.setMessage("是否升级？")
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定", object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, i: Int) {
                            // Opens Constants.androidAddress with ACTION_VIEW in a new task,
                            // leaving the link to whatever app handles it.
                            val intent = Intent("android.intent.action.VIEW", Uri.parse(Constants.androidAddress));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent)
                        }
                    })
                    builder.setNegativeButton("取消", object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, i: Int) {
                            dialogInterface.dismiss()
                        }
                    })
                    builder.create().show()
                }
            }
        }
        // Opens the avatar chooser; the permission check inside it may open the permission screen
        // instead.
        findViewById<RelativeLayout>(R.id.rl_setting_head)!!.setOnClickListener {
            //获取操作权限
            showActionSheetDialog(items)
        }
        //修改昵称
        findViewById<RelativeLayout>(R.id.rl_nick_name)!!.setOnClickListener { it ->
            var loginuser = MyApplication.getInstance().readLoginUser()
            CustomDialog(mContext, object : CustomDialog.DataListener {
                override fun getData(bundle: Bundle) {
                    // The confirm check below reads nick_name, so it relies on this callback
                    // having copied the dialog text into it.
                    nick_name = bundle.getString("data")
                }
            }).builder()
                    .setTitle("修改昵称")
                    .setEditTextHint("请输入昵称",loginuser.name,loginuser.type)
                    .setButton1("取消", object : View.OnClickListener {
                        override fun onClick(v: View) {

                        }
                    })
                    .setButton2("确定", object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (nick_name.length == 0) {
                                toast("昵称不为空")
                                return
                            }
                            // Limits depend on the account type: types 0 and 3 allow up to 10
                            // characters, types 1 and 2 allow up to 30, and a null or other type
                            // only needs a non-empty name. An 11-character name passes for type 2
                            // but fails for type 0.
                            val type = loginuser.type
                            if (type != null && type == 0 || type != null && type == 3) {
                                if (nick_name.length > 10) {
                                    toast("昵称不能超过10个字")
                                    return
                                }
                            } else if (type != null && type == 1 || type != null && type == 2) {
                                if (nick_name.length > 30) {
                                    toast("昵称不能超过30个字")
                                    return
                                }
                            }
                            // Field code 2 selects the nickname; message code 20 sends the reply
                            // to the handler case that shows the name and saves it.
                            NetworkUtilsHYY.Modify_my_info(this@SettingActivity, nick_name, 2, 20, handler)
                        }
                    }).show()
        }
        //修改个性签名
        findViewById<RelativeLayout>(R.id.rl_setting_personal_sign)!!.setOnClickListener {
            val loginuser = MyApplication.getInstance().readLoginUser()
            // Without a stored user, the signature row opens the login screen instead of the
            // dialog.
            if (loginuser == null) {
                startActivity(Intent(mContext, LoginActivity::class.java))
            } else {
                CustomDialog(mContext, object : CustomDialog.DataListener {
                    override fun getData(bundle: Bundle) {
                        person_sign = bundle.getString("data")
                    }
                }).builder()
                        .setTitle("修改个性签名")
                        .setEditTextHint("请输入个性签名",loginuser.sign,loginuser.type)
                        .setButton1("取消", object : View.OnClickListener {
                            override fun onClick(v: View) {

                            }
                        })
                        .setButton2("确定", object : View.OnClickListener {
                            override fun onClick(v: View) {
                                if (person_sign.length == 0) {
                                    toast("个性签名不为空")
                                    return
                                }
                                // Unlike the nickname, the signature limit is 10 characters for
                                // every account type.
                                if (person_sign.length > 10) {
                                    toast("个性签名不能超过10个字")
                                    return
                                }
                                // Field code 3 for the signature, with message code 23 for the
                                // reply.
                                NetworkUtilsHYY.Modify_my_info(this@SettingActivity, person_sign, 3, 23, handler)
                            }
                        }).show()
            }
        }
        findViewById<RelativeLayout>(R.id.rl_bind_phone)!!.setOnClickListener {
            // Decided from userInfo as filled by case 66; until that reply arrives, userInfo is
            // the default UserInfo() object.
            if (TextUtils.isEmpty(userInfo.bindPhone)) {
                var intent = Intent(mContext, BindPhoneActivity::class.java)
                // The bind screen then keeps the account's own type.
                intent.putExtra("type", loginuser.type)
                startActivity(intent)
            } else {//伪手机换绑
                var intent = Intent(mContext, ChangePhoneActivity::class.java)
                startActivity(intent)
            }
        }
        //退出
        var tv_out = findViewById<RoundTextView>(R.id.tv_out)
        tv_out.setOnClickListener {
            logoutDialog()
        }
        //设置我的地址
        findViewById<RelativeLayout>(R.id.rl_address)!!.setOnClickListener {
            // The picker needs MyApplication's three option lists; until isLoaded is true, a toast
            // asks the user to wait.
            if (MyApplication.isLoaded) {
                ShowPickerView2(this@SettingActivity)
            } else {
                Toast.makeText(this@SettingActivity, "数据暂未解析成功，请等待", Toast.LENGTH_SHORT).show()
            }
        }
        //身份证认证
        findViewById<RelativeLayout>(R.id.rl_IDcard)!!.setOnClickListener {
            var i = Intent(this@SettingActivity, AuthenticateActivity::class.java)
            val type = loginuser.type
            // Passes the account type on to the authentication screen.
            i.putExtra("type", type)
            startActivity(i)
            when (loginuser.type) {
                0, 1, 2 -> {
                }
                3 -> {
                }
            }
        }
        //意见反馈
        findViewById<RelativeLayout>(R.id.rl_suggestion)!!.setOnClickListener {
            startActivity(Intent(this@SettingActivity, SuggestionActivity::class.java))
        }
        //关于vv
        findViewById<RelativeLayout>(R.id.rl_about_vv)!!.setOnClickListener {
            startActivity(Intent(this@SettingActivity, AboutVVActivity::class.java))
        }
        //系统设置
        findViewById<RelativeLayout>(R.id.rl_system_setting)!!.setOnClickListener {
            startActivity(Intent(this@SettingActivity, SystemSettingActivity::class.java))
        }
    }

    private fun showActionSheetDialog(items: Array<String>) {
        // If any of the three permissions is missing, only the permission screen opens and no
        // sheet is shown, so the user must tap the avatar again after granting them.
        if (PermissionsChecker(this).lacksPermissions(*PERMISSIONS1)) {
            startPermissionsActivity1()
        } else {
            // The sheet cannot be cancelled with back but closes on an outside touch; each item
            // reports back through this activity's onClick.
            var actionSheet = ActionSheet(this)
                    .builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true)
            for (i in items.indices) {
                actionSheet.addSheetItem(items[i], ActionSheet.SheetItemColor.Orange, this)
            }
            actionSheet.show()
        }

    }

    /**
     * The three indices pick a province, then a city within it, then an area within that city; for
     * example (2,0,1) reads options1Items[2], options2Items[2][0] and options3Items[2][0][1].
     */
    private fun ShowPickerView2(activity: Activity) {// 弹出条件选择器
        pvOptions = OptionsPickerView.Builder(activity, OptionsPickerView.OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            findViewById<TextView>(R.id.mine_setting_tv_address).setText(MyApplication.options1Items[options1].pickerViewText + "-" +
                    MyApplication.options2Items[options1][option2] + "-" +
                    MyApplication.options3Items[options1][option2][options3])
            // Kept in fields before the request, so handler case 22 can store them once the server
            // agrees.
            province = MyApplication.options1Items[options1].pickerViewText
            city = MyApplication.options2Items[options1][option2]
            area = MyApplication.options3Items[options1][option2][options3]
            // The server gets the parts joined by commas, with field code 7 and reply code 22.
            var address = province + "," + city + "," + area
            NetworkUtilsHYY.Modify_my_info(this@SettingActivity, address, 7, 22, handler)
        })
                .setTitleBgColor(resources.getColor(R.color.colorWhite))
                .setCancelColor(Color.parseColor("#909090"))
                .setSubmitColor(resources.getColor(R.color.themeColor))//确定按钮文字颜色
                .setDividerColor(resources.getColor(R.color.colorWhite))//设置分割线的颜色
                .setTextColorCenter(MyApplication.getContext().resources.getColor(R.color.themeColor))
                .setContentTextSize(20)
                .setOutSideCancelable(false)
                .build()

        // The lists are bound after build, and show is skipped when the activity is finishing, so
        // the picker is not attached to a closing window.
        pvOptions!!.setPicker(MyApplication.options1Items, MyApplication.options2Items,
                MyApplication.options3Items)
        if (!activity.isFinishing) {
            pvOptions!!.show()
        }
    }

    private fun logoutDialog() {
        val logoutDialog = MyAlertDialog(this)
        logoutDialog.builder()
                .setTitle("退出提示")
                .setMsg("是否要退出登录？")
                .setNegativeButton("取消", object : View.OnClickListener {
                    override fun onClick(v: View) {

                    }
                })
                .setPositiveButton("确定", object : View.OnClickListener {
                    // Clears the in-memory userId and token and the stored user, then only closes
                    // this screen; no login screen is opened here.
                    override fun onClick(v: View) {
                        //将已保存的用户数据清空
                        Constants.userId = null
                        Constants.token = null
                        MyApplication.getInstance().saveUserInfo(null)
                        finish()
                    }
                }).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAKE_PHOTO) {// 拍照
            // A result code of 0 is Activity.RESULT_CANCELED, so a cancelled camera ends here
            // without an upload.
            if (resultCode == 0) {
                return
            }
            // The camera wrote into the prepared imageFile, which this helper receives; the data
            // intent is not used in this branch.
            ImageUtil.paizhaocreateImagefile(this@SettingActivity, imageFile)
            if (imageFile == null) {
                ToastUtils.shortToast(this@SettingActivity, "图片太大无法上传")
                return
            }
        } else if (requestCode == CHOOSE_PHOTO) {// 相册中选择
            // A cancelled gallery pick also ends here without an upload.
            if (resultCode == 0) {
                return
            }
            imageUri = data?.data
            // Builds the upload file from the chosen Uri using vmWidth and vmHeight; a null result
            // stops with a toast.
            imageFile = MyApplication.getInstance().createimagefile(imageUri, vmWidth, vmHeight)
            if (imageFile == null) {
                ToastUtils.shortToast(this@SettingActivity, "imageFile为空")
                return
            }

        }
        // Any branch that leaves imageFile set goes on to the upload.
        if (imageFile != null) {
            doSendThread()
        }
    }

    fun doSendThread() {
        // The file is sent under the form key images, the only entry in the map.
        val map = LinkedHashMap<String, File>()
        map["images"] = imageFile!!
        ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage, map, object : ZsOkHttpCallBack() {
            override fun onSuccess(result: JSONObject?) {
                // Only success true continues: saveName goes into picUrl for the profile update
                // with field code 1, and url is kept for handler case 21 to show. Both are set
                // before the request, so they are in place when the reply arrives.
                val b = result!!.getBoolean("success")
                if (b) {
                    picUrl = result.getString("saveName")
                    url = result.getString("url")
                    NetworkUtilsHYY.Modify_my_info(this@SettingActivity, picUrl, 1, 21, handler)
                }
            }

            // An upload failure only shows a toast; the avatar and the stored user stay as they
            // were.
            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtils.shortToast(this@SettingActivity, "头像上传失败")
            }
        })
    }

    /**
     * Runs on each return to the screen, so changes made in the bind, change-phone or
     * authentication screens appear once the code 66 reply arrives; without a stored user, nothing
     * is fetched.
     */
    override fun onResume() {
        super.onResume()
        var user = MyApplication.getInstance().readLoginUser()
        if (user != null) {
            NetworkUtilsHYY.MyInfoDetail(this, 66, handler)
        }
    }
}
