/*
 * Shows the list of common questions loaded from the server, above a customer-service hotline
 * label that places a call when tapped. findViewByIDS sets up the hotline label and binds a
 * QuestionAdapter to questionList. Each onResume shows a progress dialog and calls getData, which
 * sends the list request through NetworkUtilsHYY with the tag 22 and this screen's handler. The
 * handler parses the JSON reply, replaces the contents of questionList when "success" is true, and
 * passes that list to the adapter. The adapter and the handler both hold questionList.
 */
package com.welleno.weicharity.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welleno.weicharity.R;
import com.welleno.weicharity.base.BaseActivity;
import com.welleno.weicharity.bean.CommentInfo;
import com.welleno.weicharity.constant.Constants;
import com.welleno.weicharity.network.NetworkUtilsHYY;
import com.welleno.weicharity.ui.appreciation.fragment.GoodsDetailFragment1;
import com.welleno.weicharity.ui.mine.adapter.QuestionAdapter;

import java.util.ArrayList;
import java.util.List;

//我的帮助
public class QuestionActivity extends BaseActivity {

    /**
     * The same list object is given to the adapter and refilled by the handler, so it must be
     * replaced in place rather than reassigned.
     */
    private List<CommentInfo> questionList = new ArrayList<CommentInfo>();
    private RecyclerView recyclerview_question;
    private QuestionAdapter adapter;

    private GoodsDetailFragment1 goodsDetailFragment;
    private TextView tv_phones;

    @Override
    protected void findViewByIDS() {
        tv_phones = (TextView) findViewsById(R.id.tv_phones);
        recyclerview_question = (RecyclerView) findViewById(R.id.recyclerview_question);
        // With nested scrolling off, the list's scrolling is not passed up to an enclosing
        // nested-scrolling parent.
        recyclerview_question.setNestedScrollingEnabled(false);
        tv_phones.setText("客服热线" + Constants.ServicePhone);

        tv_phones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number dialed is the same constant shown in the label, so the two cannot
                // drift apart.
                CallPhone(Constants.ServicePhone);
            }
        });


        recyclerview_question.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QuestionAdapter(this, questionList);
        recyclerview_question.setAdapter(adapter);


        TextView title = (TextView) findViewById(R.id.top_tv_title);
        title.setText("常见问题");

    }


    @Override
    protected void getIntent(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        goodsDetailFragment = new GoodsDetailFragment1();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again every time the screen comes back to the front; the handler's
        // case 22 dismisses the dialog shown here.
        showProgressDialog("加载中...");
        getData();
    }

    private void getData() {
        // The tag 22 is what the handler's case 22 matches to parse this list reply.
        NetworkUtilsHYY.Questions1(this, 22, handler);

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String result = bundle.getString("result");
            // The reply is read from the message's "result" string and parsed once, before the
            // switch, so each case can use jsonObject.
            JSONObject jsonObject = JSON.parseObject(result);
            Log.e("huang", "result==" + result);
            switch (msg.what) {

                case 22://获取常见问题列表数据

                    boolean success22 = jsonObject.getBoolean("success");
                    if (success22) {
                        List<CommentInfo> infoList = JSONArray.parseArray(jsonObject.getString("list"), CommentInfo.class);
                        // Clearing before adding makes each reload replace the old rows; without
                        // it, every onResume would append a second copy of the list.
                        questionList.clear();
                        questionList.addAll(infoList);
                        adapter.addList(questionList);
                    }
                    // This runs whether or not the request succeeded, so a failed reply still
                    // closes the loading dialog.
                    dismissProgressDialog();


                    break;

                default:
                    break;
            }

        }
    };


}
