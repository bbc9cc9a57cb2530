/*
 * Shows a numbered list of questions as an accordion: each row shows its 1-based number and title,
 * and its HTML content sits below in an answer block visible for at most one row at a time. The
 * open row is tracked by showPosition, and tapping a title toggles that value and calls
 * notifyDataSetChanged, so getView redraws the visible rows and closes the one open before. The
 * two arrow drawables are loaded once in the constructor and placed on the title's right side to
 * mark the open and closed state.
 */
package com.mirito.wtkt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirito.wtkt.R;
import com.mirito.wtkt.bean.QuestionBean;

import java.util.ArrayList;

public class CommonQuestionListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<QuestionBean> questions;
    /**
     * -1 means no row is open; otherwise it holds the adapter position of the single open row.
     * Being protected, subclasses can read or preset it.
     */
    protected int showPosition = -1;
    private Drawable shrinkingDrawable;
    private Drawable displayDrawable;

    /**
     * 构造器
     *
     * @param context
     */
    public CommonQuestionListAdapter(Context context, ArrayList<QuestionBean> questions) {
        this.context = context;
        this.questions = questions;
        shrinkingDrawable = ContextCompat.getDrawable(context, R.drawable.ic_shrinking_question);
        displayDrawable = ContextCompat.getDrawable(context, R.drawable.ic_display_question);
    }

    @Override
    public int getCount() {
        // A null list yields a count of 0, so the list shows no rows.
        if(questions!=null)return questions.size();
        else return 0;
    }

    @Override
    public Object getItem(int arg0) {
        return questions.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        SelectViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_question, null);
            holder = new SelectViewHolder();
            holder.mLlAnswer = (LinearLayout) view.findViewById(R.id.tv_item_question_answer);
            holder.mTvAsk = (TextView) view.findViewById(R.id.tv_item_question_ask_title);
            holder.mTvAnswer = (TextView) view.findViewById(R.id.tv_item_question_answer_content);
            holder.mTvPositon = (TextView) view.findViewById(R.id.tv_item_question_ask_positon);
            view.setTag(holder);
        } else {
            holder = (SelectViewHolder) view.getTag();
        }
        final QuestionBean QuestionBean = questions.get(position);
        if (QuestionBean != null) {
            // Numbers are position + 1, so the first item is shown as 1.
            holder.mTvPositon.setText(String.valueOf(position + 1));
            holder.mTvAsk.setText(QuestionBean.getTitle());
            // Html.fromHtml turns the content's markup into styled text for the answer view.
            holder.mTvAnswer.setText(Html.fromHtml(QuestionBean.getContent()));
            // Both branches set visibility and arrow, because a reused row may still show the open
            // or closed state of the row it held before.
            if (showPosition == position) {
                holder.mLlAnswer.setVisibility(View.VISIBLE);
                holder.mTvAsk.setCompoundDrawablesWithIntrinsicBounds(null, null, displayDrawable, null);
            } else {
                holder.mLlAnswer.setVisibility(View.GONE);
                holder.mTvAsk.setCompoundDrawablesWithIntrinsicBounds(null, null, shrinkingDrawable, null);
            }

            // A new listener is attached on every bind so it captures this row's position; e.g.
            // with row 2 open, tapping row 2 sets showPosition to -1 and closes it, while tapping
            // row 5 sets it to 5 and the redraw closes row 2.
            holder.mTvAsk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (showPosition == position) {
                        showPosition = -1;
                    } else {
                        showPosition = position;
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return view;
    }

    public static class SelectViewHolder {
        public LinearLayout mLlAnswer;
        public TextView mTvAsk, mTvAnswer, mTvPositon;
    }
}
