/*
 * Binds RiskFactors to rows that each show a name and a checkbox. It keeps a multi-select state in
 * a map and a name list that the caller passes in, and both are changed in place. Map keys are the
 * selected values, each mapped to the checkbox last bound for it, and every bind sets a row's
 * check from those keys. The value "99" is exclusive: picking it clears all other picks, and
 * picking anything else drops it.
 */
package com.solrelin.health.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.selbetor.pw.R;
import com.solrelin.health.model.RiskFactors;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RiskAdapter extends BaseAdapter {

    private Context mContext;
    private List<RiskFactors> listdata;
    private Map<String, CheckBox> cbMap;
    private List<String> listName;

    public RiskAdapter(Context mContext, List<RiskFactors> mlist, Map<String, CheckBox> cbMap, List<String> listName) {
        this.mContext = mContext;
        this.listdata = mlist;
        this.cbMap = cbMap;
        this.listName = listName;
    }

    public int getCount() {
        return listdata == null ? 0 : listdata.size();

    }

    @Override
    public Object getItem(int position) {
        return listdata == null ? null : listdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_risk, null);
            holder.llItem = convertView.findViewById(R.id.ll_item);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.cb = convertView.findViewById(R.id.cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RiskFactors riskFactors = listdata.get(position);
        holder.tvName.setText(riskFactors.getValZhName());
        // With nothing selected, binding row 0 stores key "99" with this row's checkbox and adds
        // this row's name. The key is "99" whatever this row's own value is.
        if (position == 0 && cbMap.size() == 0) {
            holder.cb.setChecked(true);
            cbMap.put("99", holder.cb);
            if (listName != null) {
                listName.add(riskFactors.getValZhName());
            }
        }
        // A reused row still carries the previous row's check state, so it is reset from whether
        // this row's value is a selected key.
        if (cbMap.keySet().contains(riskFactors.getValValue())) {
            holder.cb.setChecked(true);
        } else {
            holder.cb.setChecked(false);
        }
        // The anonymous listener needs an effectively final reference, and holder is reassigned
        // above.
        final ViewHolder holder1 = holder;
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Clicking a checked row unchecks it unless its value is "99", which stays checked
                // until another value is picked.
                if (holder1.cb.isChecked()) {
                    if (!riskFactors.getValValue().equals("99")) {
                        cbMap.remove(riskFactors.getValValue());
                        holder1.cb.setChecked(false);
                        if (listName != null) {
                            listName.remove(riskFactors.getValZhName());
                        }
                    }
                } else {
                    if (riskFactors.getValValue().equals("99")) {
                        // Removing through the iterator lets each stored checkbox be unchecked
                        // without a ConcurrentModificationException.
                        Iterator<Map.Entry<String, CheckBox>> it = cbMap.entrySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next().getKey();
                            cbMap.get(key).setChecked(false);
                            it.remove();
                        }
                        if (listName != null) {
                            listName.clear();
                            listName.add(riskFactors.getValZhName());
                        }
                    } else {
                        // Picking a normal value drops the exclusive "99" entry and unchecks its
                        // box, and listName is cleared along with it.
                        if (cbMap.containsKey("99")) {
                            cbMap.get("99").setChecked(false);
                            cbMap.remove("99");
                            if (listName != null) {
                                listName.clear();
                            }
                        }
                        if (listName != null) {
                            listName.add(riskFactors.getValZhName());
                        }
                    }
                    cbMap.put(riskFactors.getValValue(), holder1.cb);
                    notifyDataSetChanged();
                }
                // Example: with only value "3" selected, unchecking it empties the map. The
                // refresh then rebinds row 0, so the seeding branch selects "99" again.
                if (cbMap.size() == 0) {
                    notifyDataSetChanged();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        holder.tvName.setText(listdata.get(position).getValZhName());
        return convertView;
    }


    class ViewHolder {
        LinearLayout llItem;
        TextView tvName;
        CheckBox cb;
    }
}
