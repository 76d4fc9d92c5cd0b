/*
 * Binds each filter type string to a row and marks the row whose position equals selectPosition
 * with a colour and a checkbox drawable.
 */
package com.meldelin.presenter;

import android.content.Context;
import android.widget.TextView;

import com.meldelin.R;
import com.meldelin.presenter.baseadapter.BaseAdapterHelper;
import com.meldelin.presenter.baseadapter.QuickAdapter;

import java.util.List;

/**
 * Rows of DreamFragment's type filter popup; the chosen type (at first "全部", row 0) is marked.
 */
public class TypeSelectAdapter extends QuickAdapter<String> {
    /**
     * Row index drawn as chosen; 0 until setSelectPosition is called.
     */
    private int selectPosition = 0;

    public TypeSelectAdapter(List<String> types, Context context) {
        super(context, R.layout.type_select_item, types);
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        // Redraws the rows so the old mark clears and the new one shows.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseAdapterHelper helper, String type) {
        TextView name = helper.getView(R.id.type_select_name);
        name.setText(type);
        // Uses the helper's current position, which is reset on recycling, so a reused row is not
        // left marked from its previous item.
        boolean selected = helper.getPosition() == selectPosition;
        name.setTextColor(context.getResources().getColor(selected ? R.color.type_selected : R.color.type_normal));
        name.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? android.R.drawable.checkbox_on_background : 0, 0);
    }
}
