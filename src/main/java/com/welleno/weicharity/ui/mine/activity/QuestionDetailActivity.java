/*
 * Shows one common question: its title in a text view and its answer as HTML in a WebView.
 * findViewByIDS reads the question id from the "id" extra. Each onResume shows a progress dialog
 * and requests that question's detail through NetworkUtilsHYY with the tag 22. On success, the
 * handler reads the "question" object, loads its content into the WebView after passing it through
 * getHtmlData, and sets the title.
 */
package com.welleno.weicharity.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welleno.weicharity.R;
import com.welleno.weicharity.base.BaseActivity;
import com.welleno.weicharity.bean.CommentInfo1;
import com.welleno.weicharity.network.NetworkUtilsHYY;
import com.welleno.weicharity.ui.appreciation.fragment.GoodsDetailFragment1;

//常见问题详情
public class QuestionDetailActivity extends BaseActivity {

    private WebView tv_contentsss;
    private String id;
    private TextView tv_title;


    @Override
    protected void findViewByIDS() {
        new GoodsDetailFragment1();

        TextView title = (TextView) findViewById(R.id.top_tv_title);
        title.setText("解答详情");


        // The id is stored here and used by getData on each onResume.
        id = getIntent().getStringExtra("id");
        tv_title = (TextView) findViewsById(R.id.tv_title);
        tv_contentsss = (WebView) findViewsById(R.id.tv_contentsss);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgressDialog("加载中...");
        getData();
    }

    @Override
    protected void getIntent(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);


    }


    private void getData() {
        // The tag 22 is matched by the handler's case 22 for this detail reply.
        NetworkUtilsHYY.QuestionsDetail(this, id, 22, handler);

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String result = bundle.getString("result");
            JSONObject jsonObject = JSON.parseObject(result);
            Log.e("huang", "result==" + result);
            switch (msg.what) {

                case 22: //-------======详情

                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // The reply's "question" field is mapped onto CommentInfo1 to get its
                        // title and content.
                        CommentInfo1 info1 = jsonObject.getObject("question", CommentInfo1.class);
                        String content = info1.getContent();
                        // loadDataWithBaseURL takes the HTML as plain text, so characters such as
                        // '#' or '%' in the answer need no URL encoding, as loadData would
                        // require.
                        tv_contentsss.loadDataWithBaseURL(null, getHtmlData(content), "text/html", "utf-8", null);
                        tv_title.setText(info1.getTitle());
                    }
                    // The dialog is closed on failure too, leaving the page blank instead of stuck
                    // on loading.
                    dismissProgressDialog();


                    break;

                default:
                    break;
            }

        }
    };


}
