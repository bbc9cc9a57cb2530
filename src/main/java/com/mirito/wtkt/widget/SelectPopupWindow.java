/*
 * Shows a full-width popup whose ListView lists ApplyBasicBean entries through PopSelectAdapter
 * and reports a tapped row to a PopWindowSelect callback. The constructor inflates the layout and
 * finds the list, so setData must be called afterwards to fill it. Each setData call replaces the
 * adapter and the click listener. A clicked row is mapped back into the source list by adding the
 * cutdown offset to the row position.
 */
package com.mirito.wtkt.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mirito.wtkt.R;
import com.mirito.wtkt.adapter.PopSelectAdapter;
import com.mirito.wtkt.bean.ApplyBasicBean;
import com.mirito.wtkt.iface.PopWindowSelect;

import java.util.ArrayList;

public class SelectPopupWindow extends PopupWindow {

    private ListView  lv;
    private Context   context;
    private PopSelectAdapter mSelectAdapter;

    public SelectPopupWindow(Context context) {
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_select,
                null);
        this.context = context;
        setContentView(v);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes touch and key focus away from the window beneath it.
        setFocusable(true);
        // semi-transparent black background
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        lv = (ListView) v.findViewById(R.id.lv_popwind_select);
    }

    /**
     * Row position p maps to educationsArrays.get(cutdown + p); for example, cutdown 2 and a tap
     * on row 0 deliver element 2. The callback still receives the unshifted position p, and this
     * version always closes the popup after the callback.
     */
    public void setData(final ArrayList<ApplyBasicBean> educationsArrays, final int cutdown, final PopWindowSelect popWindowSelect) {
        mSelectAdapter = new PopSelectAdapter(context,cutdown,educationsArrays);
        lv.setAdapter(mSelectAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popWindowSelect.onItemSelected(position, educationsArrays.get(cutdown+position));
                SelectPopupWindow.this.dismiss();
            }
        });
    }
    
    /**
     * Uses the same index mapping as the three-argument version, but dismisses only when cancel is
     * true, so with false the popup stays open for further picks.
     */
    public void setData(final ArrayList<ApplyBasicBean> educationsArrays, final int cutdown,final boolean cancel, final PopWindowSelect popWindowSelect) {
        mSelectAdapter = new PopSelectAdapter(context,cutdown,educationsArrays);
        lv.setAdapter(mSelectAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popWindowSelect.onItemSelected(position, educationsArrays.get(cutdown+position));
                if (cancel){
                    SelectPopupWindow.this.dismiss();
                }
            }
        });
    }

}
