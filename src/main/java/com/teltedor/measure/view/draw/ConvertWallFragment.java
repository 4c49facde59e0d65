/*
 * Reuses the convert-wall layout as a yes/no prompt about turning a wall into a T-beam. It
 * replaces the message text, hides the close icon, and forwards each of the two button clicks to a
 * ConvertListener with no arguments. Like the count dialog, it sits at the bottom of the screen at
 * full width with no dimming, and the back key, an outside touch and cancel are all blocked.
 * Nothing here calls dismiss, so a click only notifies the listener.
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
 * 墙转T型梁
 */
public class ConvertWallFragment extends DialogFragment implements View.OnClickListener {

    private TextView convertButton;
    private TextView notConvertButton;
    private ImageView closeButton;
    private TextView messageView;

    private View dialogView;
    private ConvertListener listener;

    /**
     * The arguments bundle is empty, and nothing in this class reads it back.
     */
    public static ConvertWallFragment newInstance() {
        Bundle args = new Bundle();
        ConvertWallFragment fragment = new ConvertWallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setListener(ConvertListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The close icon is hidden and has no click listener, so only these two ids can arrive
        // here.
        switch (view.getId()) {
            case R.id.tv_convert:
                onConvert();
                break;
            case R.id.tv_not_convert:
                onNotConvert();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // This is the same layout ConvertCountFragment inflates; bindViews below changes the
        // message and hides the close icon to fit a yes/no question.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_convert_wall, null);
        bindViews();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        Dialog dialog = builder.create();
        // Combined with the back-key listener, the dialog cannot be closed by the user except
        // through the buttons and the listener's response.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Places the window at the bottom of the screen; onStart later sets the width to the full
        // display width.
        lp.gravity = Gravity.BOTTOM;
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // swallow the back key so the dialog cannot be dismissed with it
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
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

    private void bindViews() {
        convertButton = (TextView) dialogView.findViewById(R.id.tv_convert);
        notConvertButton = (TextView) dialogView.findViewById(R.id.tv_not_convert);
        messageView = (TextView) dialogView.findViewById(R.id.tv_message);
        // Overwrites whatever message the shared layout defines with this fragment's own question.
        messageView.setText("是否转化为T型房梁?");
        closeButton = (ImageView) dialogView.findViewById(R.id.img_btn_close);
        convertButton.setOnClickListener(this);
        notConvertButton.setOnClickListener(this);
        // GONE rather than INVISIBLE, so the icon also takes up no space in the layout.
        closeButton.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void onConvert() {
        // With no listener set, the click has no effect and the dialog stays open.
        if (listener != null) {
            listener.onConvert();
        }

    }

    private void onNotConvert() {
        if (listener != null) {
            listener.onNotConvert();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Zero dim keeps the screen behind the dialog fully visible.
        wlp.dimAmount = 0.0f;
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        wlp.width = width;
        window.setAttributes(wlp);
    }

    /**
     * Neither callback carries data; the listener only learns which button was pressed.
     */
    public interface ConvertListener {
        public void onConvert();

        public void onNotConvert();
    }
}
