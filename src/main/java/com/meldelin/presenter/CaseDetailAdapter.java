package com.meldelin.presenter;

import android.view.View;

import java.util.List;

/**
 * Pager over the success-case pages CaseDetailActivity builds; the list is read live, so views
 * added to it show after notifyDataSetChanged.
 */
public class CaseDetailAdapter extends CoachImageAdapter {

    public CaseDetailAdapter(List<View> views) {
        super(views);
    }
}
