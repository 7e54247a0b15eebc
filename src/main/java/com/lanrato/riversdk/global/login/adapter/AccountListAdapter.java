/*
 * Backs a list view of saved accounts, with one row per UserInfo showing its username and a delete
 * icon. Recycled rows keep their child views in a ViewHolder stored as the view tag, and the
 * layout and view ids are looked up by name through ResourceUtils. A tap on delete removes the
 * entry from the caller's own list, refreshes the rows and reports to the AccountCallback, which
 * also hears when the last account is gone.
 */
package com.lanrato.riversdk.global.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserInfo> accountList;
    private AccountCallback callback;

    public AccountListAdapter(Context context, ArrayList<UserInfo> accountList, AccountCallback callback) {
        this.context = context;
        // Only the reference is stored, so deletions also change the list the caller passed in.
        this.accountList = accountList;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return accountList.size();
    }

    @Override
    public Object getItem(int position) {
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift after a deletion.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // New rows are inflated and their two child views looked up once; recycled rows take the
        // holder back from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "g1_sdk_login_item_account_list"), null);
            viewHolder = new ViewHolder();

            viewHolder.accountText = convertView.findViewById(ResourceUtils.getResourceId(context, "tvAccount"));
            viewHolder.deleteIcon = convertView.findViewById(ResourceUtils.getResourceId(context, "ivDelete"));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final String userName = accountList.get(position).getUsername();
        viewHolder.accountText.setText(userName);
        // A new listener is set on each bind, so the position it captured matches the row's
        // current data.
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                // Uses the position from the last bind, and notifyDataSetChanged rebinds the rows
                // so the rest are renumbered: deleting row 0 of three makes the old row 1 the new
                // row 0.
                UserInfo userInfo = accountList.remove(position);
                AccountListAdapter.this.notifyDataSetChanged();
                if (callback != null) {
                    callback.delete(userInfo);
                }

                // Runs after delete, so for the last account the callback gets delete first and
                // then empty.
                if (accountList.isEmpty() && callback != null) {
                    callback.empty();
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView accountText;
        ImageView deleteIcon;
    }


    public interface AccountCallback {
        void delete(UserInfo userInfo);

        void empty();
    }
}
