/*
 * Loads the common-question list from the server and shows it in a ListView. getQuestionDataNet
 * posts the opt with its sign. On success, showView reads helps.page, converts each element to a
 * QuestionBean with the application's Gson and binds a new adapter. Network errors are only logged
 * and no response is cached here, so a failed load leaves the list unbound.
 */
package com.mirito.wtkt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.EncyclopediasActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.adapter.CommonQuestionListAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.QuestionBean;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常见问题
 */
public class CommonQuestionFragment extends BaseFragmentPage {
    private ListView mLvQuestions;
    private EncyclopediasActivity mActivity;
    private AppContext mAppContext;
    private View contentView;
    private ArrayList<QuestionBean> questions;
    private CommonQuestionListAdapter mCommonQuestionListAdapter;
    private String TAG = "CommonQuestionFragment";

    /**
     * Takes no arguments. The fragment loads everything itself when initData runs.
     */
    public static CommonQuestionFragment newInstance() {
        CommonQuestionFragment fragment = new CommonQuestionFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_question_list, container, false);
        return contentView;
    }

    @Override
    protected String getTitle() {
        // Uses the class's simple name as the page title.
        return this.getClass().getSimpleName();
    }

    @Override
    protected void initActivity() {
        mActivity = (EncyclopediasActivity) getActivity();
        mAppContext = (AppContext) mActivity.getApplicationContext();
    }

    @Override
    protected void initView() {
        // contentView comes from onCreateView, so this lookup must run after it.
        mLvQuestions = (ListView) contentView.findViewById(R.id.lv_fragment_list);
    }

    @Override
    protected void initData() {
        getQuestionDataNet();
    }

    @Override
    protected void setListener() {

    }

    /**
     * Builds a fresh list on each call. If helps or page is missing, the current adapter stays in
     * place.
     */
    protected void showView(JSONObject data) {
        questions = new ArrayList<>();
        try {
            JSONObject helps = data.optJSONObject("helps");
            JSONArray questionArr = helps != null ? helps.optJSONArray("page") : null;
            if (questionArr != null) {

                int length = questionArr.length();
                for (int i = 0; i < length; i++) {
                    QuestionBean question = mAppContext.mGson.fromJson(questionArr.get(i).toString(), QuestionBean.class);
                    questions.add(question);
                }

                // The adapter is created only after every element parsed. A parse exception leaves
                // the list without a new adapter.
                mCommonQuestionListAdapter = new CommonQuestionListAdapter(mActivity, questions);
                mLvQuestions.setAdapter(mCommonQuestionListAdapter);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getQuestionDataNet() {
        Map<String, Object> params = new HashMap<>();
        params.put("opt", NetAddressUtils.GET_QUESTION_OPT);
        // The sign is computed over opt alone, before it is added to the map.
        params.put("sign", NetAddressUtils.getSign(params));
        JSONObject json = new JSONObject(params);
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "======获取常见问题===========" + response);
                showView(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list keeps whatever it showed before, because nothing is loaded from a cache
                // here.
                LogUtil.e(TAG, "======获取常见问题=====失败===网络错误==" + error.getMessage());
            }
        });
        // Volley's cache is turned off, so each load goes to the network.
        jr.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(jr);
    }

    @Override
    public void onClick(View v) {

    }
}
