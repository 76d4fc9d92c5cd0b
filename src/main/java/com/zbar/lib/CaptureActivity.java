/*
 * Connects the camera decoder's polling loop to MyPresenter's attend call and to the dialogs that
 * report its progress and outcome. Decoded text stops the loop and is parsed into coachId, and the
 * presenter is given this activity as the IUserScanView whose getters and show, hide and handle
 * methods follow. The scanning flag and the posted decodeTask are the shared state: startScan
 * posts only when scanning is false, so a resume or a closed failure dialog does not add a second
 * loop.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.meldelin.R;
import com.meldelin.bean.AttendClass;
import com.meldelin.presenter.MyPresenter;
import com.meldelin.ui.IUserScanView;
import com.meldelin.ui.activity.ScanSuccessActivity;
import com.meldelin.ui.dialog.DialogLoading;
import com.meldelin.ui.dialog.DialogScanFailed;
import com.meldelin.util.SPUtils;
import com.zbar.lib.decode.CameraDecoder;

/**
 * Scan screen: while it is in front it asks the camera's decoder for a code every 300 ms. The
 * coach's code holds the coach id (a number, or a link ending in "=id" or "/id"); it attends a
 * lesson of that coach, then shows the coach on ScanSuccessActivity, or the failure dialog.
 */
public class CaptureActivity extends Activity implements IUserScanView {
    /**
     * Delay in milliseconds between decode attempts while nothing has been read.
     */
    private static final long DECODE_INTERVAL = 300;

    private Handler mHandler;
    private DialogLoading dialogLoading;
    /**
     * Set from the last scanned text and handed out by getCoachId.
     */
    private int coachId;
    /**
     * True from startScan until a text is read or stopScan runs.
     */
    private boolean scanning;

    private Runnable decodeTask = new Runnable() {
        @Override
        public void run() {
            // Returns null until the decoder has a result, and the task then posts itself again.
            String text = CameraDecoder.decode();
            if (text == null) {
                mHandler.postDelayed(this, DECODE_INTERVAL);
                return;
            }
            // The loop ends before parsing, so after any failure scanning resumes only through
            // startScan, which the failure dialog calls on dismiss.
            scanning = false;
            try {
                String idText = text.trim();
                // Keeps what follows the last '=' or '/': "c/7" gives "7" and "p?id=42" gives
                // "42"; with neither, both lastIndexOf calls give -1 and the whole text remains.
                idText = idText.substring(Math.max(idText.lastIndexOf('='), idText.lastIndexOf('/')) + 1);
                coachId = Integer.parseInt(idText);
            } catch (NumberFormatException e) {
                // Non-numeric text, or a number past int range, shows the failure dialog with code
                // -1.
                handleScanFailed(-1);
                return;
            }
            // A new presenter for each scan, with this activity passed to both the constructor and
            // userScan.
            new MyPresenter(CaptureActivity.this).userScan(CaptureActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        // Created in onCreate on the main thread, so decodeTask runs on the UI thread.
        mHandler = new Handler();
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScan();
    }

    @Override
    protected void onPause() {
        // Stops before super so that no decode runs while the activity is paused.
        stopScan();
        super.onPause();
    }

    private void startScan() {
        if (!scanning) {
            scanning = true;
            mHandler.post(decodeTask);
        }
    }

    private void stopScan() {
        scanning = false;
        // Removes a pending decode; because the handler runs on the main thread, a task cannot be
        // mid-run here.
        mHandler.removeCallbacks(decodeTask);
    }

    @Override
    public int getCoachId() {
        return coachId;
    }

    @Override
    public int getUid() {
        // SPUtils' file name is static, so setting it here makes the read hit sp_user whatever was
        // set before; without a stored uid the result is 0.
        SPUtils.setFileName("sp_user");
        return (Integer) SPUtils.get(this, "uid", 0);
    }

    @Override
    public void showLoading() {
        // Created once and reused; it cannot be cancelled, so the user cannot close it while the
        // request runs.
        if (dialogLoading == null) {
            dialogLoading = new DialogLoading(this, R.style.MyDialog);
            dialogLoading.setCancelable(false);
        }
        if (!dialogLoading.isShowing()) {
            dialogLoading.show();
            // The message is set only when the dialog was not already showing.
            dialogLoading.setMessage(getString(R.string.scan_loading));
        }
    }

    @Override
    public void hideLoading() {
        if (dialogLoading != null && dialogLoading.isShowing()) {
            dialogLoading.dismiss();
        }
    }

    @Override
    public void handleScanSuccess(Object result) {
        // The result must be an AttendClass, or this cast throws ClassCastException.
        AttendClass attendClass = (AttendClass) result;
        Intent intent = new Intent(this, ScanSuccessActivity.class);
        intent.putExtra("url", attendClass.getHeadImage());
        intent.putExtra("name", attendClass.getName());
        startActivity(intent);
        // Finishing removes the scanner from the back stack, so going back from the success screen
        // skips it.
        finish();
    }

    /**
     * Scanning starts again once the user closes the dialog.
     */
    @Override
    public void handleScanFailed(int errorCode) {
        // Each failure builds a new dialog with its own dismiss listener.
        DialogScanFailed dialog = new DialogScanFailed(this, R.style.MyDialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startScan();
            }
        });
        dialog.show();
    }
}
