/*
 * Lists BankItem entries for picking a bank, greying out items whose status is not "0" and marking
 * the currently selected one. setItems installs the list and refreshes it. setSelected only stores
 * the choice, so the marker moves the next time rows are rebound. bindItem sets each row's look
 * from isEnabled and the stored selection.
 */
package com.zenbevio.secure.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbevio.secure.ui.BankItemView;
import com.zenbevio.secure.model.BankItem;

import java.util.List;

public class BankItemAdapter extends BaseAdapter {
    public List items;

    public BankItem selected;

    private Context context;

    public BankItemAdapter(Context context) {
        this.context = context;
    }

    public BankItem getBankItem(int position) {
        return (BankItem) items.get(position);
    }

    public void setSelected(BankItem bank) {
        this.selected = bank;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getBankItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        BankItem item = getBankItem(position);
        // Only status "0" is selectable; any other value disables the row, and a null status
        // throws.
        if (item.status.equals("0")) {
            return true;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankViewHolder holder = null;
        // Reuse assumes every recycled view carries a BankViewHolder tag, which holds because this
        // adapter has a single view type.
        if (convertView == null) {
            convertView = new BankItemView(context);
            holder = new BankViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (BankViewHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    private void bindItem(BankViewHolder holder, int position) {
        BankItem item = getBankItem(position);
        if (isEnabled(position)) {
            holder.disabledView.setVisibility(View.GONE);
            holder.container.setEnabled(true);
        } else {
            holder.disabledView.setVisibility(View.VISIBLE);
            holder.container.setEnabled(false);
        }
        // The match uses bankCode and cardType together, so the same bank can appear once per card
        // type and only the matching pair shows the selection marker.
        if (selected != null && selected.bankCode.equals(item.bankCode)
                && selected.cardType.equals(item.cardType)) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }
        holder.nameView.setText(item.name);
    }
}
