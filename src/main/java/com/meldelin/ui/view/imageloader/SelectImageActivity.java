/*
 * Fills images with the paths of the device's MediaStore images, newest modified first, and shows
 * them in a grid whose adapter wraps that same list. Each tap toggles a path in selected, bounded
 * by MAX_COUNT, then updates the done label and redraws the grid so the check icons follow.
 */
package com.meldelin.ui.view.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.R;
import com.meldelin.presenter.baseadapter.BaseAdapterHelper;
import com.meldelin.presenter.baseadapter.QuickAdapter;
import com.meldelin.util.T;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images (MediaStore) in a grid; the user checks up to MAX_COUNT of them and
 * "done" returns their file paths as the "path" string list of the result.
 */
public class SelectImageActivity extends Activity {
    /**
     * Cap on selected paths; a tap beyond it leaves the selection unchanged and shows a toast.
     */
    private static final int MAX_COUNT = 2;

    private List<String> images = new ArrayList<>();
    /**
     * An ArrayList because putStringArrayListExtra takes one; it keeps paths in the order they
     * were tapped.
     */
    private ArrayList<String> selected = new ArrayList<>();
    private TextView done;
    private ImageAdapter adapter;
    private int itemSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_image);
        // For example, a 1080 px wide screen gives 360 px cells, the size thumbnail decodes
        // toward.
        itemSize = getResources().getDisplayMetrics().widthPixels / 3;
        done = (TextView) findViewById(R.id.select_image_done);
        GridView grid = (GridView) findViewById(R.id.select_image_grid);
        loadImages();
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // Tapping a chosen image unchecks it; only new picks count against MAX_COUNT.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < MAX_COUNT) {
                    selected.add(path);
                } else {
                    T.showShort(SelectImageActivity.this, "只能上传两张图片哦");
                }
                updateDone();
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.select_image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Returns paths in tap order; done works with nothing picked too, giving an empty
                // list.
                data.putStringArrayListExtra("path", selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        updateDone();
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves images empty, so the grid shows nothing.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column 0 is DATA, the only column in the projection: the file path.
            images.add(cursor.getString(0));
        }
        cursor.close();
    }

    private void updateDone() {
        done.setText(getString(R.string.done) + "(" + selected.size() + "/" + MAX_COUNT + ")");
    }

    /**
     * Decodes the file at a fraction of its size (a power of two) so that it still covers a cell.
     */
    private Bitmap thumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, allocating no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving still covers a cell both ways. For
        // example, a 4000x3000 image with 360 px cells: 2000x1500, 1000x750 and 500x375 pass,
        // 250x187 fails, so inSampleSize is 8 and the decode is 500x375.
        while (options.outWidth / (options.inSampleSize * 2) >= itemSize
                && options.outHeight / (options.inSampleSize * 2) >= itemSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The second pass decodes at the chosen sample size; it returns null if the file is not a
        // decodable image.
        return BitmapFactory.decodeFile(path, options);
    }

    class ImageAdapter extends QuickAdapter<String> {

        ImageAdapter() {
            super(SelectImageActivity.this, R.layout.select_image_item, images);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, String path) {
            helper.getView().setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            helper.setImageBitmap(R.id.select_image_pic, thumbnail(path));
            ImageView check = helper.getView(R.id.select_image_check);
            // The check icon is derived from selected on each bind, so a recycled cell never keeps
            // another path's state.
            check.setImageResource(selected.contains(path)
                    ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        }
    }
}
