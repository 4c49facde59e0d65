/*
 * Presents a form with a requirement name and a content field plus a commit button. On commit,
 * validate checks that both fields are non-empty and shows a toast for the first empty one. When
 * both pass, the fragment leaves through the host activity's back handling. onCreate picks up the
 * requirement number from the "no" argument if one is set.
 */
package com.teltedor.measure.view.draw;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseFragment;

public class DesignRequireFragment extends BaseFragment implements View.OnClickListener {

    private Button commitButton;
    private EditText nameInput;
    private EditText contentInput;
    private String requireNo;

    /**
     * No arguments bundle is set here, so requireNo stays null unless the caller supplies a bundle
     * with "no".
     */
    public static DesignRequireFragment newInstance() {
        DesignRequireFragment fragment = new DesignRequireFragment();
        return fragment;
    }

    @Override
    protected String getFragmentName() {
        return "DesignFragment";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            requireNo = args.getString("no");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_design, container, false);
        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        commitButton = (Button) view.findViewById(R.id.design_require_commit_btn);
        nameInput = (EditText) view.findViewById(R.id.design_require_name);
        contentInput = (EditText) view.findViewById(R.id.design_require_content);
        commitButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.design_require_commit_btn:
                if (validate()) {
                    // Leaving goes through the activity's back handling, so whatever that activity
                    // does on back applies here too.
                    getActivity().onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    private boolean validate() {
        // TextUtils.isEmpty catches only a zero-length string, so whitespace-only input passes.
        // Checks run in order, and only the first failure is reported.
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            showToast("请输入需求名称");
            return false;
        }

        if (TextUtils.isEmpty(contentInput.getText().toString())) {
            showToast("请输入输球内容");
            return false;
        }

        return true;
    }
}
