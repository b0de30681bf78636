/*
 * Feeds a list view from fee groups, where each group FeeItem holds its own line FeeItems in
 * getItems(). getView binds one group to a fee_row view and decides whether its Pay button shows.
 * A Pay click goes to the listener most recently set. The caller's list is kept by reference, not
 * copied.
 */
package com.pridevio.daksha.FeeModuleNew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pridevio.daksha.R;

import java.util.ArrayList;

/** One row a fee group: its name, fee lines, total, balance and a Pay button when payable. */
public class FeeAdapter extends BaseAdapter {

    public interface OnPayClickListener {
        void onPayClicked(int position, String payAmountstr, String amount, String status,
                          String feeDts, String feeRemarks, String feeDtsId);
    }

    private final Context context;
    private final ArrayList<FeeItem> fees;
    private OnPayClickListener onPayClickListener;

    public FeeAdapter(Context context, ArrayList<FeeItem> fees) {
        this.context = context;
        this.fees = fees;
    }

    public void setOnPayClickListener(OnPayClickListener onPayClickListener) {
        this.onPayClickListener = onPayClickListener;
    }

    @Override
    public int getCount() {
        return fees.size();
    }

    @Override
    public Object getItem(int position) {
        return fees.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so a row's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list passes one; otherwise it inflates fee_row
        // unattached, since the list view attaches the returned view itself.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.fee_row, parent, false);
        final FeeItem group = fees.get(position);
        // Puts name, term date and total fee on each line, two spaces apart, with newlines only
        // between lines. For example, items 3000 and 2000 give two lines. A group must have a
        // non-null item list, because the for-each loop throws on null.
        StringBuilder lines = new StringBuilder();
        for (FeeItem item : group.getItems()) {
            if (lines.length() > 0)
                lines.append("\n");
            lines.append(item.getName()).append("  ").append(item.getTermDate())
                    .append("  ").append(item.getTotalFee());
        }
        ((TextView) convertView.findViewById(R.id.fee_group)).setText(group.getName());
        ((TextView) convertView.findViewById(R.id.fee_lines)).setText(lines);
        ((TextView) convertView.findViewById(R.id.fee_total)).setText("Total: " + group.getTotalFee());
        ((TextView) convertView.findViewById(R.id.fee_balance)).setText("Balance: " + group.getBalance());
        Button pay = convertView.findViewById(R.id.pay);
        // All three flags must match exactly: gateway "Yes", status "2" and pay button status "1".
        // A null or any other value hides Pay. equals is called on the literals, so null fields do
        // not throw.
        boolean payable = "Yes".equals(group.getGatewayEnabled()) && "2".equals(group.getStatus())
                && "1".equals(group.getPayButtonStatus());
        // Visibility is set on every bind because a recycled row may still carry the previous
        // group's state.
        pay.setVisibility(payable ? View.VISIBLE : View.GONE);
        // A fresh listener on each bind makes a recycled button report this row's position and
        // group, both captured as finals.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after the rows were
                // drawn still receives clicks, and with none set a click does nothing.
                if (onPayClickListener != null)
                    onPayClickListener.onPayClicked(position, group.getBalance(), group.getAmounts(),
                            group.getStatus(), group.getFeeDtsIds(), group.getName(), group.getFeeDtsIds());
            }
        });
        return convertView;
    }
}
