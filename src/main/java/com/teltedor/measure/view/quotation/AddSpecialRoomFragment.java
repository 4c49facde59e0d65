/*
 * Shows a form for adding a room with a name plus bottom, wall and top areas. onCreateView
 * inflates the shared quotation header layout, wires its back arrow and then appends the form
 * layout to it. A watcher strips punctuation from the name as it is typed. On commit,
 * validateInputs checks the fields in order and formatArea normalises each area. The four values
 * are then set as the fragment result before the fragment pops itself.
 */
package com.teltedor.measure.view.quotation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.util.KeyboardUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds its own view instead of using getLayoutId, so the base class's rootView stays null and
 * the base initViews does nothing; back and commit clicks are both handled by this class's
 * onClick.
 */
public class    AddSpecialRoomFragment extends BaseTitleFragment implements View.OnClickListener {

    private ViewGroup rootLayout;
    private ImageView backIcon;
    private TextView titleText;
    /**
     * Right button on the title bar
     */
    private TextView rightText;

    private EditText roomNameInput;
    private EditText bottomAreaInput;
    private EditText wallAreaInput;
    private EditText topAreaInput;
    private Button commitButton;


    public AddSpecialRoomFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AddSpecialRoomFragment.
     */
    public static AddSpecialRoomFragment newInstance() {
        AddSpecialRoomFragment fragment = new AddSpecialRoomFragment();
        return fragment;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                  @Nullable Bundle savedInstanceState) {
        // Runs 200 ms later on the looper of the creating thread and switches getActivity()'s window to
        // adjust-resize, so the form resizes above the soft keyboard.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        }, 200);
        // Inflated against the container without attaching it; setupViews needs rootLayout set
        // first because both of its steps look views up in it.
        rootLayout =  (ViewGroup) inflater.inflate(R.layout.fragment_quotation, container, false);
        setupViews();
        return rootLayout;
    }

    private void setupViews() {
        bindViews();
        setupInputs();
    }

    private void bindViews() {
        backIcon = (ImageView)rootLayout.findViewById(R.id.tv_quotation_back);
        titleText = (TextView)rootLayout.findViewById(R.id.quotation_head_title);
        rightText = (TextView)rootLayout.findViewById(R.id.tv_quotation_right);

        backIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);
        titleText.setText("添加空间");
        rightText.setVisibility(View.GONE);
    }

    private void setupInputs() {
        // Inflated with no parent, so layout parameters from the form's root element are not
        // applied; addView then gives it default ones and places it after the header views.
        ViewGroup inflateLayout = (ViewGroup)
                LayoutInflater.from(getContext()).inflate(R.layout.fragment_quo_speciall_room_add, null);
        roomNameInput = (EditText) inflateLayout.findViewById(R.id.add_room_name);
        bottomAreaInput = (EditText) inflateLayout.findViewById(R.id.add_room_bottom_area);
        wallAreaInput = (EditText) inflateLayout.findViewById(R.id.add_room_wall_area);
        topAreaInput = (EditText) inflateLayout.findViewById(R.id.add_room_top_area);
        commitButton = (Button) inflateLayout.findViewById(R.id.add_quo_commit_btn);

        rootLayout.addView(inflateLayout);

        commitButton.setOnClickListener(this);
        roomNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // strips special characters from the room name
            @Override
            public void afterTextChanged(Editable s) {
                // The setText below fires this watcher again; on that pass nothing matches, newStr
                // equals the text and the recursion stops. Example: "Room#1" becomes "Room1" and
                // the cursor is moved to the end.
                String aa = roomNameInput.getText().toString();
                // The character class covers both ASCII and full-width punctuation, and is
                // compiled again on every edit.
                Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                Matcher m = p.matcher(aa);
                String newStr = m.replaceAll("");
                if (!newStr.equals(aa)) {
                    roomNameInput.setText(newStr);
                    roomNameInput.setSelection(newStr.length());
                }
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quotation_back:
                // Hides the soft keyboard before leaving so it does not stay open over the
                // previous page.
                KeyboardUtils.hideKeyboard(_mActivity);
                _mActivity.onBackPressed();
                break;
            case R.id.add_quo_commit_btn:
                if (!validateInputs()) {
                    return;
                }
                // Only the name is trimmed; the areas go through formatArea, which turns an empty
                // or unparsable entry into "0", so a blank area is sent as "0".
                String roomName = roomNameInput.getText().toString().trim();
                String bottomArea = bottomAreaInput.getText().toString();
                String topArea = topAreaInput.getText().toString();
                String wallArea = wallAreaInput.getText().toString();


                Bundle d = new Bundle();
                d.putString("room", roomName);
                d.putString("bottom", formatArea(bottomArea));
                d.putString("top", formatArea(topArea));
                d.putString("wall", formatArea(wallArea));

                // The result bundle is attached before the pop so it is in place when this
                // fragment leaves and returns to the one that started it.
                setFragmentResult(Activity.RESULT_OK, d);

                _mActivity.onBackPressed();
                break;
        }
    }

    /**
     * Parses the text, takes its absolute value, rounds it to one decimal with DecimalFormat's
     * default half-even rounding, then parses again so the result prints as a float. Example:
     * "12.34" gives "12.3" and "-5" gives "5.0"; any parse failure, including an empty string,
     * gives "0".
     */
    public String formatArea(String input) {
        try {
            float area = Float.parseFloat(input);
            // The pattern always uses a dot as the decimal separator, so the reparse does not
            // depend on the default locale.
            String val = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US)).format(Math.abs(area));
            return "" + Float.parseFloat(val);
        } catch (Exception ex) {
            return "0";
        }
    }

    /**
     * 检查输入是否合法
     */
    private boolean validateInputs() {

        // Fields are checked in the order name, top, wall, bottom, and the first failure shows its
        // toast and returns false, so one message appears per tap. An empty area passes; a
        // non-empty one fails only when formatArea returns "0", which happens only when parsing
        // throws, for example on "abc".
        String roomName = roomNameInput.getText().toString();
        // The room name is required. It is trimmed here, so a name of only spaces counts as empty.
        if (TextUtils.isEmpty(roomName.trim())) {
            showToast("请输入房间名称");
            return false;
        }
        if (!TextUtils.isEmpty(topAreaInput.getText().toString()) &&
                "0".equals(formatArea(topAreaInput.getText().toString()))) {
            showToast("顶面面积输入有误");
            return false;
        }

        if (!TextUtils.isEmpty(wallAreaInput.getText().toString()) &&
                "0".equals(formatArea(wallAreaInput.getText().toString()))) {
            showToast("墙面面积必输入有误");
            return false;
        }

        if (!TextUtils.isEmpty(bottomAreaInput.getText().toString()) &&
                "0".equals(formatArea(bottomAreaInput.getText().toString()))) {
            showToast("地面面积输入有误");
            return false;
        }

        return true;
    }

    @Override
    protected String getPageName() {
        // Page name reported to MobclickAgent by the base class's onResume and onPause.
        return "SpecialRoomAddFragment";
    }
}
