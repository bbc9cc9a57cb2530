/*
 * Shows a paged list of system messages with pull-to-refresh and load-more, and keeps each row's
 * read state in step with the detail screen. initData fetches page 1 behind a progress dialog and
 * registers a broadcast receiver. The refresh listener resets to page 1, load-more reuses the
 * current page counter, and loadData posts a signed request whose success callback advances that
 * counter and hands the parsed list to the adapter. The shared page and refresh fields tell the
 * response callbacks which kind of load is in flight. Tapping a row opens the detail screen, and
 * the broadcast it sends back clears that row's read status.
 */
package com.mirito.wtkt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.amberwhitesky.smartrefresh.SmartRefreshLayout;
import com.amberwhitesky.smartrefresh.api.RefreshLayout;
import com.amberwhitesky.smartrefresh.listener.OnRefreshLoadMoreListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mirito.utils.LogUtil;
import com.mirito.utils.RecycleViewDivider;
import com.mirito.wtkt.adapter.MessegeAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.MessageBean;
import com.mirito.wtkt.bean.MessageBox;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity{
    private MessegeAdapter messegeAdapter ;

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * 数据集合
     */
    private List<MessageBox> mItemList;
    private ArrayList<MessageBean> mMessageList = new ArrayList<>();

    private int mTotalNum;

    /**
     * Intent extra key shared with MessageDetailActivity, used both to pass the tapped message and
     * to carry the message in the unread-change broadcast.
     */
    public static final String ExtraItemMessage = "ExtraItemMessage";
    private static final String TAG = "MessageCenterActivity";

    private AppContext mAppContext;

    private UserInfo mUserInfo;
    /**
     * 接收广播Intent
     */
    private BroadcastReceiver mReceiver;
    private int mWillLoadingPage;
    /**
     * Next page number to request: it starts at 1, is reset to 1 on refresh, and goes up by one
     * after each successful response, so once page 1 has loaded, a load-more asks for page 2.
     */
    private int page = 1;
    /**
     * True when the latest request came from a pull-to-refresh and false for load-more; the
     * callbacks read it to decide whether to end the refresh or the load-more animation.
     */
    private boolean refresh = true;


    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_message_center);
    }

    @Override
    protected void initView() {
        initTitleBar(true,getString(R.string.message_center),null);

        messegeAdapter = new MessegeAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(messegeAdapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 20, Color.parseColor("#E8E8E8")));
        messegeAdapter.setOnItemClickListener(new MessegeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(MessageCenterActivity.this, MessageDetailActivity.class);
                // The extra carries the adapter's current item at the clicked position, cast to
                // Serializable; MessageDetailActivity reads it back with getSerializableExtra
                // under the same key.
                intent.putExtra(ExtraItemMessage, (Serializable) messegeAdapter.getList().get(position));
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }


        });


        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                refresh = true;
                loadData(page);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more does not change page itself, because the success callback already
                // moved it past the last page loaded.
                refresh = false;
                loadData(page);
            }
        });
    }

    @Override
    protected void initData() {


        mAppContext = (AppContext) getApplicationContext();
        mUserInfo = mAppContext.getUserInfo();

        mItemList = new ArrayList<MessageBox>();

        // The dialog is closed in both the success and the error callback of loadData.
        showProgressDialog(getString(R.string.send_net_data),false);
        loadData(page);


        // 注册广播
        addNotifications();
    }

    /**
     * 注册本界面Activity广播
     */
    private void addNotifications() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppContext.UNREAD_MESSAGE_CHANGE);
        mReceiver = new CustomReceiver();
        // Paired with unregisterReceiver in onDestroy, so the receiver only lives as long as the
        // activity.
        registerReceiver(mReceiver, filter);
    }

    /**
     * 销毁界面时 取消广播接收
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }



    @Override
    protected void setListener() {

    }

    private class CustomReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();

            if (action.equals(AppContext.UNREAD_MESSAGE_CHANGE)) {

                MessageBean messageBean = (MessageBean) intent.getSerializableExtra(ExtraItemMessage);

                // Matches the broadcast message to an adapter row by id; only the first match is
                // changed before the list is redrawn. An empty read status no longer equals the
                // unread value that MessageDetailActivity checks, so reopening that row sends no
                // second read request.
                for (MessageBean MessageBean : messegeAdapter.getList()) {
                    if (messageBean.getId() == MessageBean.getId()) {
                        MessageBean.setReadStatus("");
                        messegeAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

        }

    }



    /**
     * Builds the request body from the opt code, user id and page number, then posts it and
     * handles the result in the two callbacks below.
     */
    private void loadData(int currPage) {
        Map<String,Object> map = new HashMap<>();
        map.put("opt",NetAddressUtils.GET_SYSTEM_MESSAGE);
        map.put("user_id",mUserInfo.getUserId());
        map.put("curr_page",currPage);
        // The sign is computed from the entries already in the map, so it has to be added last.
        map.put("sign",NetAddressUtils.getSign(map));
        JSONObject jsonObject =new JSONObject(map);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,"https://203.0.113.10:19780/edu/app/services",jsonObject,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG,"======获取消息信息============"+response);
                closeProgressDialog();
                // Success means the ERROR field equals SUCCESSCODE; any other code only stops the
                // refresh or load-more indicator and leaves the list as it was.
                if(response.optInt(NetAddressUtils.ERROR)==NetAddressUtils.SUCCESSCODE){
                    try {
                        // The counter goes up before parsing, so it still advances if parsing then
                        // throws.
                        page++;
                        JSONObject jsonObject = response.optJSONObject("page");
                        // The message array is read as the string value of "page" inside the
                        // "page" object and parsed by Gson into a list of MessageBean.
                        List<MessageBean> messageBeens = new Gson().fromJson(jsonObject.optString("page"),new TypeToken<List<MessageBean>>(){}.getType());

                        // The adapter gets the refresh flag together with the new items, telling
                        // it whether this page came from a pull-to-refresh or a load-more.
                        messegeAdapter.processResponseItems(messageBeens,refresh);
                        if (refresh) {
                            refreshLayout.finishRefresh();
                            // After a refresh, the no-more-data state is reset so load-more can
                            // run again.
                            refreshLayout.setNoMoreData(false);
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                closeProgressDialog();
                if (refresh) {
                    refreshLayout.finishRefresh();
                    // A failed refresh also resets the no-more-data state, the same as a
                    // successful one.
                    refreshLayout.setNoMoreData(false);
                } else {
                    refreshLayout.finishLoadMore();
                }
                LogUtil.e(TAG,"======获取首页信息=======失败===网络错误=="+error.getMessage());
            }
        });
        request.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(request);
    }

    private void parseJson(JSONObject jsonObject) throws JSONException {
        JSONObject pageJson = jsonObject.optJSONObject("page");
        JSONArray dataArray = pageJson.optJSONArray("page");

        int num = dataArray.length();
        mMessageList = new ArrayList<MessageBean>();
        for (int i = 0; i < num; i++) {
            MessageBean MessageBean = mAppContext.mGson.fromJson(dataArray.get(i).toString(), MessageBean.class);
            mMessageList.add(MessageBean);
        }
    }
}
