/*
 * Backs a list view of saved accounts: each row shows the account name and a delete button.
 * Deleting removes the account from AccountHistoryDb and from the in-memory list, refreshes the
 * view, then tells the optional listener. Rows are recycled through a ViewHolder kept in the view
 * tag. A null list behaves as empty.
 */
package com.q1.sdk.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.database.account.AccountHistoryDb;
import com.q1.sdk.internal.database.bean.AccountHistory;

import java.util.List;

public class AccountHistoryAdapter extends BaseAdapter {
    /**
     * This is the caller's list itself, not a copy, and deletes change it in place.
     */
    private List<AccountHistory> accounts;

    public AccountHistoryAdapter(List<AccountHistory> accounts) {
        this.accounts = accounts;
    }

    public interface OnAccountDeleteListener {
        void onAccountDelete(AccountHistory account);
    }

    private OnAccountDeleteListener listener;

    /**
     * Only a null list is guarded; an out-of-range position throws from List.get.
     */
    public AccountHistory getAccount(int position) {
        if (accounts == null) {
            return null;
        }

        return accounts.get(position);
    }

    public void setListener(OnAccountDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so after a delete the rows below shift to new ids.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the tag avoids repeated findViewById calls.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(SdkManager.getInstance().getActivity()).inflate(ResourceIds.getLayoutId("q1_item_account"), parent, false);
            holder.label = (TextView) view.findViewById(ResourceIds.getId("q1_account_label"));
            holder.deleteButton = view.findViewById(ResourceIds.getId("q1_account_delete"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final AccountHistory account = getAccount(position);
        if (account != null) {
            holder.label.setText(account.getAccount());
            // The click listener is rebound on every bind, so a recycled row deletes the account
            // now shown in it, not an earlier one.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order of steps: database first, then the list by index, then a refresh so
                    // rows rebind with new positions, and finally the listener gets the removed
                    // account.
                    AccountHistoryDb.getInstance().deleteAccount(account.getAccount());
                    accounts.remove(position);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onAccountDelete(account);
                    }
                }
            });
        }

        return view;
    }

    static class ViewHolder {
        TextView label;
        View deleteButton;
    }
}
