package com.meldelin.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldelin.R;

import java.util.List;

/**
 * Rows of DreamFragment's type filter popup; the chosen type (at first "全部", row 0) is marked.
 */
public class TypeSelectAdapter extends BaseAdapter {
    private List<String> types;
    private Context context;
    private int selectPosition = 0;

    public TypeSelectAdapter(List<String> types, Context context) {
        this.types = types;
        this.context = context;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.newui_type_select_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.newui_type_select_name);
        name.setText(types.get(position));
        boolean selected = position == selectPosition;
        name.setTextColor(context.getResources().getColor(selected ? R.color.newui_type_selected : R.color.newui_type_normal));
        name.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? android.R.drawable.checkbox_on_background : 0, 0);
        return convertView;
    }
}
