/*
 * Drives a RecyclerView of messages, each showing a title, a formatted date, an HTML body rendered
 * in a WebView and a read or unread icon. Pages of MessageBean objects arrive through
 * processResponseItems, which either replaces or appends to the held list and then redraws
 * everything. Taps on a row or its body, and long presses on the row, go to an optional
 * OnItemClickListener with the holder's current layout position. Before loading, changeImgWidth
 * rewrites every img tag in the body so images take the full width.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.utils.DateUtil;
import com.mirito.wtkt.R;
import com.mirito.wtkt.bean.MessageBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 消息列表Adapter
 */
public class MessegeAdapter extends RecyclerView.Adapter<MessegeAdapter.MyViewHolder> {
    private Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * Starts empty and is the list that processResponseItems clears and extends; setList swaps in
     * the caller's list instead.
     */
    private List<MessageBean> list = new ArrayList<MessageBean>();

    public MessegeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the held list itself, so the caller's edits change what the adapter shows after the
     * next notify.
     */
    public List<MessageBean> getList() {
        return list;
    }

    public void setList(List<MessageBean> list) {
        this.list = list;
    }

    /**
     * With isRefresh true the current items are dropped first; e.g. holding 10 items, a refresh
     * with 5 leaves 5, while a load-more with 5 leaves 15. A null page still clears on refresh and
     * still redraws, and since isRefresh is a Boolean object, passing null throws on unboxing.
     */
    public void processResponseItems(List<MessageBean> list, Boolean isRefresh) {
        if (isRefresh) {
            this.list.clear();
            if (null != list) {
                this.list.addAll(list);
            }
            notifyDataSetChanged();
        } else {
            if (null != list) {
                this.list.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // without adding the view, which RecyclerView does itself.
        View view = LayoutInflater.from(context).inflate(R.layout.messege_item, parent, false);
        Log.i("info", "onCreateViewHolder");
        return new MyViewHolder(view);
    }

    /**
     * 显示每个item需要显示的条目
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.i("info", "onBindViewHolder=" + position);
        MessageBean messageBean = list.get(position);
        holder.tv_item_message_title.setText(messageBean.getTitle());
        // The bean's time is turned into a java.util.Date through its millisecond value before
        // DateUtil formats it.
        holder.tv_item_message_date.setText(DateUtil.getFormatedLongDate(new Date(messageBean.getTime().getTime())));
        // With null as base URL and history URL, the rewritten HTML is loaded as UTF-8 text/html.
        holder.tv_item_message_content.loadDataWithBaseURL(null, changeImgWidth(messageBean.getContent()), "text/html", "utf-8", null);
        // Only a status equal to the string 未读 gets the unread icon; any other value gets the read
        // icon, and a null status throws here.
        if (messageBean.getReadStatus().equals("未读")) {
            holder.iv_item_message_isread.setImageResource(R.drawable.message_no_read);
        } else {
            holder.iv_item_message_isread.setImageResource(R.drawable.message_read);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getLayoutPosition is read at click time, so the reported index follows
                    // layout changes since binding, while the log shows the position captured at
                    // bind.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(v, pos);
                }
                Log.i("info", "itemView被点击了===>" + position);
            }
        });

        // The WebView gets its own listener, which sends the same callback as a tap on the row.
        holder.tv_item_message_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(v, pos);
                }
                Log.i("info", "itemView被点击了===>" + position);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemLongClick(v, pos);
                }
                Log.i("info", "itemView被长按了===>" + position);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, which can happen after setList(null).
        if (list == null || list.size() == 0) {
            return 0;
        }
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_item_message_title;
        private TextView tv_item_message_date;
        private WebView tv_item_message_content;
        private ImageView iv_item_message_isread;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_item_message_title = (TextView) itemView.findViewById(R.id.tv_item_message_title);
            tv_item_message_date = (TextView) itemView.findViewById(R.id.tv_item_message_date);
            tv_item_message_content = (WebView) itemView.findViewById(R.id.tv_item_message_content);
            iv_item_message_isread = (ImageView) itemView.findViewById(R.id.iv_item_message_isread);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Jsoup parses the text into a full document, so the returned string wraps the content in
     * html, head and body tags. Each img gets its style attribute set to width:100%, replacing any
     * inline style it had; content with no img tags comes back unchanged apart from that wrapping.
     */
    public static String changeImgWidth(String str){
        Document doc= Jsoup.parse(str);
        Elements elements=doc.getElementsByTag("img");
        if(elements.size()!=0){
            for(Element element:elements){
                element.attr("style","width:100%");
            }
        }
        return doc.toString();
    }
}
