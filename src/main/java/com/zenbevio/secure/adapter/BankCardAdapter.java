/*
 * Feeds a ListView with bank cards grouped into a debit section and a credit section, each led by
 * a header row. setCards flattens the cards into CardListItem rows. getView turns each row into a
 * CardItemView or a HeaderItemView, depending on whether the row has a title. Header rows are not
 * clickable. The CardBindInfo given at construction decides which card shows the default status
 * label.
 */
package com.zenbevio.secure.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbevio.secure.ui.CardItemView;
import com.zenbevio.secure.ui.HeaderItemView;
import com.zenbevio.secure.ui.Strings;
import com.zenbevio.secure.util.CardNoFormatter;
import com.zenbevio.secure.util.CardValidator;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.CardBindInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BankCardAdapter extends BaseAdapter {

    /**
     * Flat row list made of a header item (title set, card null) followed by its card items (empty
     * title); setCards rebuilds it.
     */
    private List rows = new ArrayList();

    private Context context = null;

    private CardBindInfo bindInfo;

    public BankCardAdapter(Context context, CardBindInfo bindInfo) {
        this.context = context;
        this.bindInfo = bindInfo;
    }

    private String maskCardNo(BankCard card) {
        String noPercent = CardNoFormatter.format(card.cardNo);
        return String.format(Locale.getDefault(), Strings.CARD_NO_FORMAT, noPercent);
    }

    /**
     * The card matching bindInfo's bound card gets STATUS_DEFAULT; otherwise a card that
     * CardValidator.isDefault accepts gets STATUS_INVALID; any other card hides the label. The
     * GONE branch matters because a recycled view may still show a label from an earlier row.
     */
    private void bindCardRow(CardViewHolder holder, CardListItem fragment) {
        BankCard card = fragment.card;
        holder.bankNameView.setText(card.bankName);
        holder.cardNoView.setText(maskCardNo(card));
        if (bindInfo != null && CardValidator.isSameCard(bindInfo.getBoundCard(), card)) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(Strings.STATUS_DEFAULT);
        } else if (CardValidator.isDefault(card)) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(Strings.STATUS_INVALID);
        } else {
            holder.statusView.setVisibility(View.GONE);

        }
    }

    private void bindHeaderRow(HeaderViewHolder holder, CardListItem fragment) {
        holder.titleView.setText(fragment.title);
    }

    public CardListItem getRow(int position) {
        return (CardListItem) rows.get(position);
    }

    /**
     * Cards with cardType "1" go to the debit group and all others to credit. For example, types
     * 1, 2, 1 give the rows [debit header, card1, card3, credit header, card2]. An empty group
     * gets no header. A card with a null cardType throws here.
     */
    public void setCards(List data) {
        rows.clear();
        List debitCards = new ArrayList();
        List creditCards = new ArrayList();
        for (int i = 0; i < data.size(); i++) {
            BankCard card = (BankCard) data.get(i);
            if (card.cardType.equals("1")) {
                debitCards.add(new CardListItem(this, "", card));
            } else {
                creditCards.add(new CardListItem(this, "", card));
            }
        }

        if (debitCards.size() != 0) {
            rows.add(new CardListItem(this, Strings.HEADER_DEBIT, null));
            rows.addAll(debitCards);
        }

        if (creditCards.size() != 0) {
            rows.add(new CardListItem(this, Strings.HEADER_CREDIT, null));
            rows.addAll(creditCards);
        }

        // Clearing the temporary lists leaves rows intact, because addAll already copied their
        // elements.
        debitCards.clear();
        creditCards.clear();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (rows == null) {
            return 0;
        }
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // 有0，1两种
        return 2;
    }

    /**
     * Type 1 is a card row (empty title) and type 0 a header, matching the two types declared
     * above, so recycled views are handed to the right kind of row.
     */
    @Override
    public int getItemViewType(int position) {
        CardListItem item = getRow(position);
        return TextUtils.isEmpty(item.title) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        CardListItem item = getRow(position);
        // Only card rows are clickable; headers carry a null card and are disabled.
        return item.card != null ? true : false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardListItem fragment = getRow(position);

        // A convertView is reused only when its tag is the matching holder type; otherwise a fresh
        // view is built, since a header view may be offered for a card row or the reverse.
        if (TextUtils.isEmpty(fragment.title)) {
            CardViewHolder holder = null;
            if (convertView == null || convertView.getTag() == null
                    || !(convertView.getTag() instanceof CardViewHolder)) {
                convertView = new CardItemView(context);
                holder = new CardViewHolder(this, convertView);
                convertView.setTag(holder);
            } else {
                holder = (CardViewHolder) convertView.getTag();
            }
            bindCardRow(holder, fragment);
        } else {
            HeaderViewHolder holder = null;
            if (convertView == null || convertView.getTag() == null
                    || !(convertView.getTag() instanceof HeaderViewHolder)) {
                convertView = new HeaderItemView(context);
                holder = new HeaderViewHolder(this, convertView);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            bindHeaderRow(holder, fragment);
        }
        return convertView;
    }

}
