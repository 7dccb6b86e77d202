/*
 * Backs a list whose first row stands for the patient's personal data and whose other rows each
 * show one clinical record from a CaseHistoryResponse. setResponse must run before the list is
 * drawn, because every count, item and view lookup reads the stored response. It reverses
 * clinicalList in place, so the highest-numbered record sits right under the header and the first
 * record ends the list. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.brameria.doctoronlinepatient.personal.history.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.personal.history.bean.CaseHistoryResponse;

import java.util.Collections;

public class SubCliHistoryAdapter extends BaseAdapter {

    private Context context;
    private CaseHistoryResponse response;

    public SubCliHistoryAdapter(Context context) {
        this.context = context;
    }

    public CaseHistoryResponse getResponse() {
        return response;
    }

    /**
     * Reverses the caller's own list, not a copy, so setting the same response twice restores its
     * first order; a null response throws here.
     */
    public void setResponse(CaseHistoryResponse response) {
        this.response = response;

        Collections.reverse(this.response.clinicalList);
    }

    @Override
    public int getCount() {
        // One header row plus one row per record: 3 records give 4 rows, and an empty list still
        // gives the header alone.
        return response.clinicalList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 returns the basic JSONObject and every other position a Clinical, so callers
        // must check the type.
        return position == 0 ? response.basic : response.clinicalList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.clinical_history_item, null);
            holder = new ViewHolder();
            holder.tv_clinicalName = (TextView) convertView.findViewById(R.id.tv_clinical_name);
            holder.tv_instime = (TextView) convertView.findViewById(R.id.tv_instime);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        if (position == 0) {
            holder.tv_clinicalName.setText("个人资料");
            // Shows the instime of index 0, which was the last record before the reversal; without
            // records it is empty.
            holder.tv_instime.setText(response.clinicalList.isEmpty() ? "" : response.clinicalList.get(0).contentMap.getString("instime"));
            holder.tv_state.setText("");
        } else {
            if (response.clinicalList != null && response.clinicalList.size() > position - 1) {
                // With 3 records, position 3 equals the size and reads as the first record, while
                // positions 1 and 2 read as records 3 and 2 through size - position + 1.
                if (position == response.clinicalList.size()) {
                    holder.tv_clinicalName.setText("首次病历");
                } else {
                    holder.tv_clinicalName.setText("第" + (response.clinicalList.size() - position + 1) + "次病历");
                }

                holder.tv_instime.setText("最近更新：" + response.clinicalList.get(position - 1).contentMap.getString("instime"));

                holder.tv_state.setVisibility(View.VISIBLE);
                // A record counts as replied only when its reply map exists and holds at least one
                // entry.
                if (response.clinicalList.get(position - 1).replyMap != null && response.clinicalList.get(position - 1).replyMap.size() > 0)
                    holder.tv_state.setText("已答复");
                else
                    holder.tv_state.setText("未答复");
            }
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tv_clinicalName;
        TextView tv_instime;
        TextView tv_state;
    }

}
