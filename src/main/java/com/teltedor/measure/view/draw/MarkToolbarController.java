/*
 * Drives a mark toolbar with two items that start a length mark or a text mark. Two panels, line
 * and text, collect the value through commit and delete buttons. User actions become EventBus
 * posts: types 33, 35, 37, 38 and 40, plus EVENT_CANCEL_TEXT. registerListeners subscribes to
 * seven event types that open prefilled panels, reset the toolbar, update the length field, toggle
 * the preview image, or show and hide panels. The toolbar is the parent view of lengthMarkItem,
 * and AnimUtil animations swap it with the panels. setPreviewView must run before events 36, 41 or
 * 42 arrive, and the owner must pair registerListeners with unregisterListeners.
 */
package com.teltedor.measure.view.draw;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.KeyboardUtils;
import com.teltedor.measure.codec.AnimUtil;

public class MarkToolbarController implements View.OnClickListener, EventBus.EventListener {
    private LinearLayout lengthMarkItem;
    private LinearLayout textMarkItem;
    private LinearLayout textPanel;
    private LinearLayout linePanel;

    private ImageView textDeleteButton;
    private ImageView textCommitButton;
    private ImageView lineDeleteButton;
    private ImageView lineCommitButton;
    private EditText lineInput;
    private EditText textInput;

    /**
     * Stays null until setPreviewView is called; onEvent dereferences it for event types 36, 41
     * and 42.
     */
    private ImageView previewView;

    private Context context;

    /**
     * Bound to the constructing thread's Looper; used to apply event-driven text changes on that
     * thread.
     */
    private Handler handler = new Handler();

    public MarkToolbarController(LinearLayout lengthMarkItem, LinearLayout textMarkItem,
                                 LinearLayout textPanel, LinearLayout linePanel) {
        this.textPanel = textPanel;
        this.linePanel = linePanel;
        this.lengthMarkItem = lengthMarkItem;
        this.textMarkItem = textMarkItem;
        // Context for toasts, taken from the text panel.
        this.context = this.textPanel.getContext();
        bindViews();
    }

    private void bindViews() {
        textDeleteButton = (ImageView) textPanel.findViewById(R.id.img_pic_text_delete);
        textCommitButton = (ImageView) textPanel.findViewById(R.id.img_pic_text_commit);
        lineDeleteButton = (ImageView) linePanel.findViewById(R.id.img_pic_line_delete);
        lineCommitButton = (ImageView) linePanel.findViewById(R.id.img_pic_line_commit);
        textInput = (EditText) textPanel.findViewById(R.id.et_pic_text_input);
        lineInput = (EditText) linePanel.findViewById(R.id.et_pic_line_input);

        textDeleteButton.setOnClickListener(this);
        textCommitButton.setOnClickListener(this);
        lineCommitButton.setOnClickListener(this);
        lineDeleteButton.setOnClickListener(this);

        lengthMarkItem.setOnClickListener(this);
        textMarkItem.setOnClickListener(this);

        // Both panels start hidden; event types 34 and 39 open them later.
        textPanel.setVisibility(View.GONE);
        linePanel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_mark_length:
                startLengthMark();
                break;
            case R.id.ll_mark_text:
                startTextMark();
                break;
            case R.id.img_pic_line_delete:
                cancelLine();
                break;
            case R.id.img_pic_line_commit:
                commitLine();
                break;
            case R.id.img_pic_text_commit:
                commitText();
                break;
            case R.id.img_pic_text_delete:
                cancelText();
                break;
            default:
                break;
        }
    }

    private void cancelText() {
        // The input's context must be an Activity, or this cast throws ClassCastException.
        KeyboardUtils.hideKeyboard((Activity) textInput.getContext());
        ((View) lengthMarkItem.getParent()).setVisibility(View.VISIBLE);
        // Closing pairs createShowAnim on the panel with createHideAnim on the toolbar. Opening in
        // onEvent uses createHideAnim on the panel instead.
        Animator showAnim = AnimUtil.createShowAnim(textPanel);
        Animator anim2 = AnimUtil.createHideAnim((View) lengthMarkItem.getParent());
        AnimUtil.playTogether(showAnim, anim2);
        setLengthMarkSelected(false);
        setTextMarkSelected(false);
        EventBus.post(EventBus.EVENT_CANCEL_TEXT);
    }

    private void commitText() {
        final String text = textInput.getText().toString();
        // Empty input keeps the panel open and posts nothing.
        if (TextUtils.isEmpty(text)) {
            showToast("");
            return;
        } else {
            KeyboardUtils.hideKeyboard((Activity) textInput.getContext());
            setViewVisible(linePanel, false);
            ((View) lengthMarkItem.getParent()).setVisibility(View.VISIBLE);
            Animator showAnim = AnimUtil.createShowAnim(textPanel);
            Animator anim2 = AnimUtil.createHideAnim((View) lengthMarkItem.getParent());
            AnimUtil.playTogether(showAnim, anim2);
            setLengthMarkSelected(false);
            setTextMarkSelected(false);
            // The committed text travels as an EventBus.TextInput payload under event type 40.
            EventBus.post(40, new EventBus.TextInput(text));
        }
    }

    private void cancelLine() {
        KeyboardUtils.hideKeyboard((Activity) lineInput.getContext());
        setViewVisible(linePanel, false);
        ((View) lengthMarkItem.getParent()).setVisibility(View.VISIBLE);
        Animator showAnim = AnimUtil.createShowAnim(linePanel);
        Animator anim2 = AnimUtil.createHideAnim((View) lengthMarkItem.getParent());
        AnimUtil.playTogether(showAnim, anim2);
        setLengthMarkSelected(false);
        setTextMarkSelected(false);
        // Event type 37 is posted with no payload.
        EventBus.post(37);
    }

    private void commitLine() {
        String input = lineInput.getText().toString();
        if (TextUtils.isEmpty(input)) {
            showToast("");
            return;
        } else {
            try {
                // parseLong accepts only an optional sign followed by digits within long range.
                // Input such as "12.5" throws, is caught below, and clears the field.
                long length = Long.parseLong(input);
                // Zero or negative lengths show a warning, and the panel stays open with the text
                // unchanged.
                if (length <= 0) {
                    showToast("\u8f93\u5165\u503c\u4e0d\u53ef\u4ee5\u5c0f\u4e8e0");
                } else {
                    ((View) lengthMarkItem.getParent()).setVisibility(View.VISIBLE);
                    KeyboardUtils.hideKeyboard((Activity) lineInput.getContext());
                    Animator showAnim = AnimUtil.createShowAnim(linePanel);
                    Animator anim2 = AnimUtil.createHideAnim((View) lengthMarkItem.getParent());
                    AnimUtil.playTogether(showAnim, anim2);
                    setLengthMarkSelected(false);
                    setTextMarkSelected(false);
                    EventBus.LengthInput data = new EventBus.LengthInput();
                    data.value = length;
                    EventBus.post(35, data);
                }
            } catch (Exception ex) {
                showToast("");
                lineInput.setText("");
            }
        }
    }

    private void showToast(String msg) {
        // Null or empty messages are ignored and produce no toast.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Highlights the length item, clears the text item, posts event 33, and animates the toolbar
     * with createShowAnim.
     */
    private void startLengthMark() {
        setLengthMarkSelected(true);
        setTextMarkSelected(false);
        EventBus.post(33);
        AnimUtil.start(AnimUtil.createShowAnim((View) lengthMarkItem.getParent()));
    }

    private void startTextMark() {
        setLengthMarkSelected(false);
        setTextMarkSelected(true);
        EventBus.post(38);
        AnimUtil.start(AnimUtil.createShowAnim((View) lengthMarkItem.getParent()));
    }

    /**
     * The layout contract is that child 0 is an ImageView and child 1 is a TextView; the casts
     * throw on any other layout.
     */
    public void setLengthMarkSelected(boolean selected) {
        if (selected) {
            ((ImageView) lengthMarkItem.getChildAt(0)).setImageResource(R.drawable.btn_mark_length_pre);
            ((TextView) lengthMarkItem.getChildAt(1)).setTextColor(Color.parseColor(""));
        } else {
            ((ImageView) lengthMarkItem.getChildAt(0)).setImageResource(R.drawable.btn_mark_length);
            ((TextView) lengthMarkItem.getChildAt(1)).setTextColor(Color.WHITE);
        }
    }

    public void setTextMarkSelected(boolean selected) {
        if (selected) {
            ((ImageView) textMarkItem.getChildAt(0)).setImageResource(R.drawable.btn_mark_text_pre);
            ((TextView) textMarkItem.getChildAt(1)).setTextColor(Color.parseColor(""));
        } else {
            ((ImageView) textMarkItem.getChildAt(0)).setImageResource(R.drawable.btn_mark_text);
            ((TextView) textMarkItem.getChildAt(1)).setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onEvent(int eventType, EventBus.Event data) {
        if (eventType == 34) {
            // open the length input panel, prefilled with the current length
            setViewVisible(linePanel, true);
            // The panel opens through createHideAnim, the reverse of the pairing used when it
            // closes.
            AnimUtil.start(AnimUtil.createHideAnim(linePanel));
            // data must be an EventBus.LengthData. When it is null, the field keeps its previous
            // text.
            if (data != null) {
                long length = ((EventBus.LengthData) data).value;
                // A non-positive length leaves the field empty instead of prefilled.
                if (length > 0) {
                    lineInput.setText(String.valueOf(length));
                } else {
                    lineInput.setText("");
                }
            }
            ((View) lengthMarkItem.getParent()).setVisibility(View.GONE);
        } else if (eventType == 36) {
            // reset the toolbar and slide away whichever input panel is showing
            setTextMarkSelected(false);
            setLengthMarkSelected(false);
            previewView.setVisibility(View.VISIBLE);
            ((View) lengthMarkItem.getParent()).setVisibility(View.VISIBLE);
            Animator showAnim = null;
            // A panel counts as open when it is visible and its translationY is 0. The line panel
            // is checked first, so at most one panel is animated.
            if (linePanel.getVisibility() == View.VISIBLE && linePanel.getTranslationY() == 0) {
                showAnim = AnimUtil.createShowAnim(linePanel);
            } else if (textPanel.getVisibility() == View.VISIBLE && textPanel.getTranslationY() == 0) {
                showAnim = AnimUtil.createShowAnim(textPanel);
            }
            Animator anim2;
            // The toolbar's animation is chosen from its current translation: 0 selects
            // createShowAnim, anything else createHideAnim.
            if (((View) lengthMarkItem.getParent()).getTranslationY() == 0) {
                anim2 = AnimUtil.createShowAnim((View) lengthMarkItem.getParent());
            } else {
                anim2 = AnimUtil.createHideAnim((View) lengthMarkItem.getParent());
            }
            // With no open panel, only the toolbar animates.
            if (showAnim != null) {
                AnimUtil.playTogether(showAnim, anim2);
            } else {
                AnimUtil.start(anim2);
            }

        } else if (eventType == 39) {
            // open the text input panel, prefilled with the current text
            setViewVisible(textPanel, true);
            // Opening the text panel hides the line panel immediately, without animation.
            setViewVisible(linePanel, false);
            AnimUtil.start(AnimUtil.createHideAnim(textPanel));
            if (data != null) {
                // data must be an EventBus.TextData; null or empty text clears the field.
                String text = ((EventBus.TextData) data).value;
                if (!TextUtils.isEmpty(text)) {
                    textInput.setText(text);
                } else {
                    textInput.setText("");
                }
            }
            ((View) lengthMarkItem.getParent()).setVisibility(View.GONE);
        } else if (eventType == 17) {
            if (data != null) {
                String zoomString = ((EventBus.StringData) data).value;
                if (!TextUtils.isEmpty(zoomString) && lineInput != null) {
                    // Truncates toward zero, e.g. "12.7" becomes "12". A non-numeric string makes
                    // parseFloat throw NumberFormatException out of onEvent.
                    final String input = String.valueOf((int) Float.parseFloat(zoomString));
                    // setText is posted to the handler, so it runs on the handler's thread
                    // whichever thread delivered the event.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            lineInput.setText(input);
                        }
                    });
                }
            }
        } else if (eventType == 41) {
            previewView.setVisibility(View.INVISIBLE);
        } else if (eventType == 42) {
            previewView.setVisibility(View.VISIBLE);
        } else if (eventType == 43) {
            if (data != null) {
                EventBus.DragEvent event = (EventBus.DragEvent) data;
                boolean show = event.visible;
                int target = event.target;
                // Target 3 selects the text panel and target 2 the line panel; other targets are
                // ignored. Visibility changes at once, with no animation.
                if (target == 3) {
                    textPanel.setVisibility(show ? View.VISIBLE : View.GONE);
                } else if (target == 2) {
                    linePanel.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    private void setViewVisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * These seven registrations must mirror unregisterListeners exactly, so that no subscription
     * outlives the controller.
     */
    public void registerListeners() {
        EventBus.register(34, this);
        EventBus.register(36, this);
        EventBus.register(39, this);
        EventBus.register(17, this);
        EventBus.register(42, this);
        EventBus.register(41, this);
        EventBus.register(43, this);
    }

    public void unregisterListeners() {
        EventBus.unregister(34, this);
        EventBus.unregister(36, this);
        EventBus.unregister(39, this);
        EventBus.unregister(17, this);
        EventBus.unregister(42, this);
        EventBus.unregister(41, this);
        EventBus.unregister(43, this);
    }

    public void setPreviewView(ImageView previewView) {
        this.previewView = previewView;
    }
}
