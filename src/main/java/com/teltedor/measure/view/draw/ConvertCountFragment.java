/*
 * Shows a bottom-anchored dialog that asks whether to convert walls and reports a running count to
 * a CountListener. onCreate reads the expected total from the "count" argument. The host calls
 * onItemConverted once per handled item, and the dialog dismisses itself when the count reaches
 * that total. The convert and not-convert buttons pass the current count to the listener, while
 * the close icon first raises the count to the total and then reports not-convert. The back key,
 * an outside touch and cancel are all blocked, so only code can dismiss the dialog.
 */
package com.teltedor.measure.view.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.measure.R;

/**
 * 转化墙数
 */
public class ConvertCountFragment extends DialogFragment implements View.OnClickListener {

    private TextView convertButton;
    private TextView notConvertButton;
    private ImageView closeButton;

    private View dialogView;
    private CountListener listener;
    private String label = null;
    private boolean finished = false;
    /**
     * Starts at 0 and only rises through onItemConverted, or jumps to the total in close; every
     * listener callback receives it as it stands.
     */
    private int convertedCount = 0;
    /**
     * Stays at -1 when the fragment has no arguments; the count starts at 0 and rises, so it never
     * equals -1 and the dialog never dismisses itself.
     */
    private int totalCount = -1;

    /**
     * The "count" key must match the one onCreate reads; creating the fragment any other way
     * leaves totalCount at -1.
     */
    public static ConvertCountFragment newInstance(int count) {
        Bundle args = new Bundle();
        args.putInt("count", count);
        ConvertCountFragment fragment = new ConvertCountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Ids are matched against the three views bindViews wires up; any other view falls through
        // and nothing happens.
        switch (view.getId()) {
            case R.id.tv_convert:
                onConvert();
                break;
            case R.id.tv_not_convert:
                onNotConvert();
                break;
            case R.id.img_btn_close:
                close();
                break;
        }
    }

    private void close() {
        // Reports the count as if every item were done: with a total of 5 and 2 items converted,
        // the listener receives 5.
        convertedCount = totalCount;
        onNotConvert();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            totalCount = args.getInt("count");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Inflated with a null parent because the AlertDialog hosts the view; bindViews must run
        // after this assignment, since it reads dialogView.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_convert_wall, null);
        bindViews();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        Dialog dialog = builder.create();
        // Together with the back-key listener below, this leaves the dialog open until dismiss is
        // called from code.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Anchors the window to the bottom of the screen; onStart later forces the width to the
        // full display width.
        lp.gravity = Gravity.BOTTOM;
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // swallow the back key so the dialog cannot be dismissed with it
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        return dialog;
    }

    /**
     * The three buttons all route their clicks to onClick in this class.
     */
    private void bindViews() {
        convertButton = (TextView) dialogView.findViewById(R.id.tv_convert);
        notConvertButton = (TextView) dialogView.findViewById(R.id.tv_not_convert);
        closeButton = (ImageView) dialogView.findViewById(R.id.img_btn_close);
        convertButton.setOnClickListener(this);
        notConvertButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onConvert() {
        // With no listener set, a click is silently dropped.
        if (listener != null) {
            listener.onConvert(convertedCount);
        }
    }

    private void onNotConvert() {
        if (listener != null) {
            listener.onNotConvert(convertedCount);
        }
    }

    /**
     * Counts one handled item and dismisses once all of them are done.
     */
    public void onItemConverted() {
        convertedCount += 1;
        // Exact equality: with a total of 3, the third call dismisses. A count pushed past the
        // total never matches again.
        if (convertedCount == totalCount) {
            dismiss();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateDialog, so getDialog returns the dialog built there.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Removes the darkening behind the dialog, so the screen underneath stays fully visible.
        wlp.dimAmount = 0.0f;
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        wlp.width = width;
        window.setAttributes(wlp);
    }

    /**
     * Both callbacks receive convertedCount as it is at the time of the click.
     */
    public interface CountListener {
        public void onConvert(int count);

        public void onNotConvert(int count);
    }
}
