/*
 * Lets the user build a list of family members, each a title and an age, and shows one removable
 * row per member. The add button reads both inputs, builds a member and passes it to addMember.
 * addMember is the only place that adds to both the list and the row container, so the two stay in
 * step. setFamilyMembers rebuilds both from scratch through the same path.
 */
package com.teltedor.measure.widget.design;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.model.design.DesignModel;

import java.util.ArrayList;

/**
 * 功能描述：家庭成员选择，填写称谓与年龄后添加，每行可删除
 */
public class FamilyChooseView extends LinearLayout {
    /**
     * Holds one entry per row in memberContent: addMember appends to both, and a row's delete
     * button removes from both.
     */
    private ArrayList<DesignModel.FamilyMember> familyMembers = new ArrayList<>();
    private LinearLayout memberContent;
    private EditText titleInput;
    private EditText ageInput;

    public FamilyChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_family_choose, this);
        memberContent = (LinearLayout) findViewById(R.id.ll_family_members);
        titleInput = (EditText) findViewById(R.id.et_family_title);
        ageInput = (EditText) findViewById(R.id.et_family_age);
        findViewById(R.id.tv_family_add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addInputMember();
            }
        });
    }

    /**
     * Both inputs are trimmed first. If either is blank, a toast is shown and the inputs keep
     * their text. Otherwise the age text is parsed as an int (" 35 " becomes 35), the member is
     * added, and both inputs are cleared for the next entry.
     */
    private void addInputMember() {
        String title = titleInput.getText().toString().trim();
        String age = ageInput.getText().toString().trim();
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(age)) {
            Toast.makeText(getContext(), "请填写成员称谓和年龄", Toast.LENGTH_SHORT).show();
            return;
        }
        DesignModel.FamilyMember member = new DesignModel.FamilyMember();
        member.title = title;
        member.age = Integer.parseInt(age);
        addMember(member);
        titleInput.setText("");
        ageInput.setText("");
    }

    /**
     * The row is inflated with attachToRoot false, so it gets memberContent's layout params but is
     * added only once, by the addView at the end. The delete listener captures this member and
     * this row, so each row removes only its own entry.
     */
    private void addMember(final DesignModel.FamilyMember member) {
        familyMembers.add(member);
        final View row = LayoutInflater.from(getContext()).inflate(R.layout.layout_family_item, memberContent, false);
        ((TextView) row.findViewById(R.id.tv_family_name)).setText(member.title);
        ((TextView) row.findViewById(R.id.tv_family_age)).setText(member.age + "岁");
        row.findViewById(R.id.img_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                familyMembers.remove(member);
                memberContent.removeView(row);
            }
        });
        memberContent.addView(row);
    }

    public ArrayList<DesignModel.FamilyMember> getFamilyMembers() {
        return familyMembers;
    }

    /**
     * A fresh list is started and filled through addMember, so the caller's list is not stored
     * itself. A list earlier returned by getFamilyMembers is no longer changed by this view. A
     * null argument leaves no members and no rows.
     */
    public void setFamilyMembers(ArrayList<DesignModel.FamilyMember> members) {
        familyMembers = new ArrayList<>();
        memberContent.removeAllViews();
        if (members != null) {
            for (DesignModel.FamilyMember member : members) {
                addMember(member);
            }
        }
    }
}
