/*
 * Binds each Reviews item to one list row through the BaseAdapterHelper passed to convert. The row
 * shows the username, a rating from the grade, the review time as month and day, and the comment
 * text.
 */
package com.meldelin.presenter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.meldelin.R;
import com.meldelin.bean.Reviews;
import com.meldelin.presenter.baseadapter.BaseAdapterHelper;
import com.meldelin.presenter.baseadapter.QuickAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StudentCommentAdapter extends QuickAdapter<Reviews> {

    public StudentCommentAdapter(Context context, int layoutResId) {
        // Passes null as the initial list to the three-argument constructor.
        this(context, layoutResId, null);
    }

    public StudentCommentAdapter(Context context, int layoutResId, List<Reviews> data) {
        super(context, layoutResId, data);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, Reviews item) {
        helper.setText(R.id.student_comment_list_item_name, item.getUsername());
        helper.setRating(R.id.student_comment_list_item_rating, item.getGrade());
        // The L suffix makes the product a long even if getAtime returns an int. For example, an
        // atime of 86400 becomes 86400000 ms.
        Date date = new Date(item.getAtime() * 1000L); // *1000 is to convert seconds to milliseconds
        // A new formatter is built for every row. It prints a two-digit month and day, each
        // followed by its Chinese marker, in the device's default time zone.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日",
                Locale.CHINA); // the format of your date
        helper.setText(R.id.student_comment_list_item_date, sdf.format(date));
        helper.setText(R.id.student_comment_list_item_content, item.getComment());
    }

}
