/*
 * Shows a paged list of questions for one question type, given by the "questionTypeId" extra.
 * findViewByIDS reads that type, shows a progress dialog and requests page 1, then sets up the
 * list with QuestionAdapter1 and an endless-scroll listener. When the last reply said another page
 * exists, the listener advances pageNo and requests again. The handler appends each page to
 * questionList, stores hasNextPage, and shows or hides the empty view. When a later page fails, it
 * moves pageNo back. The scroll listener and the handler share pageNo, hasNextPage and
 * questionList.
 */
package com.welleno.weicharity.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welleno.weicharity.R;
import com.welleno.weicharity.base.BaseActivity;
import com.welleno.weicharity.bean.CommentInfo1;
import com.welleno.weicharity.network.NetworkUtilsHYY;
import com.welleno.weicharity.ui.mine.adapter.QuestionAdapter1;
import com.welleno.weicharity.views.EmptyView;
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener;

import java.util.ArrayList;
import java.util.List;

//我的帮助
public class QuestionActivity1 extends BaseActivity {

    private List<CommentInfo1> questionList = new ArrayList<CommentInfo1>();
    private RecyclerView recyclerview_question;
    private QuestionAdapter1 adapter;

    /**
     * Stays false until a successful reply sets it, so scrolling cannot trigger a load before page
     * 1 has arrived.
     */
    private boolean hasNextPage;
    /**
     * Page numbers start at 1. The listener raises pageNo before the request, and the handler
     * lowers it on failure. For example, if page 3 fails, pageNo returns to 2, and the next scroll
     * to the end requests page 3 again.
     */
    private int pageNo = 1;
    /**
     * Each request asks the server for 10 rows.
     */
    private int pageSize = 10;
    private int lastVisibleItemPosition;
    private String questionTypeId;

    private EmptyView emptyView;

    @Override
    protected void findViewByIDS() {

        // The type must be read before getData, because the request sends it.
        questionTypeId = getIntent().getStringExtra("questionTypeId");

        showProgressDialog("加载中...");
        getData();


        recyclerview_question = (RecyclerView) findViewById(R.id.recyclerview_question1);
        recyclerview_question.setNestedScrollingEnabled(false);
        adapter = new QuestionAdapter1(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerview_question.setLayoutManager(linearLayoutManager);
        recyclerview_question.setAdapter(adapter);


        TextView title = (TextView) findViewById(R.id.top_tv_title);
        title.setText("常见问题");

        EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The page count reported by the listener is ignored; pageNo alone decides which
                // page is fetched.
                if (hasNextPage) {
                    pageNo++;
                    getData();
                }
            }

        };
        recyclerview_question.addOnScrollListener(mEndlessRecyclerOnScrollListener);


    }


    @Override
    protected void getIntent(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question1);


        // The handler calls setNotify or setEmptyViewGone on this view after each successful page.
        emptyView = new EmptyView(this);

    }


    @Override
    protected void onResume() {
        // Unlike the plain question list, nothing is fetched here. Data is requested from
        // findViewByIDS and from the scroll listener.
        super.onResume();

    }

    private void getData() {
        // The request carries the type, the page number, the page size and the tag 22 that the
        // handler's case matches.
        NetworkUtilsHYY.Questions2(this, questionTypeId, pageNo, pageSize, 22, handler);

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String result = bundle.getString("result");
            JSONObject jsonObject = JSON.parseObject(result);
            Log.e("huang", "result==" + result);
            switch (msg.what) {

                case 22://获取常见问题列表数据

                    boolean success22 = jsonObject.getBoolean("success");
                    if (success22) {
                        // This is overwritten by every successful page, so the most recent reply
                        // decides whether scrolling loads more.
                        hasNextPage = jsonObject.getBoolean("hasNextPage");
                        List<CommentInfo1> infoList = JSONArray.parseArray(jsonObject.getString("list"), CommentInfo1.class);
                        // Pages are appended without clearing, so after pages 1 and 2 of 10 rows
                        // each, the list holds 20 entries.
                        questionList.addAll(infoList);
                        adapter.addList(questionList);

                        // The check uses the accumulated list, so "暂无数据" appears only when no page
                        // so far has returned any rows.
                        if (questionList.size() == 0) {
                            emptyView.setNotify("暂无数据", 1);
                        } else {
                            emptyView.setEmptyViewGone();
                        }
                    } else if (pageNo > 1) {
                        pageNo--;
                    }
                    dismissProgressDialog();


                    break;

                default:
                    break;
            }

        }
    };


}
