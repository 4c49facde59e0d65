/*
 * Entry page of the CAD section: it fills the shared stub of the common CAD layout and routes
 * three tappable areas to other pages. onClick sends each tap to its own method, which opens the
 * download illustration page, the settings page or a full-size image preview. Settings open only
 * when the user manager reports a VIP type or an expired state. Otherwise an activation dialog is
 * shown.
 */
package com.teltedor.measure.view.cad;

import android.view.View;
import android.view.ViewStub;

import com.teltedor.measure.R;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.view.quotation.BaseTitleFragment;
import com.teltedor.measure.widget.UserActiveDialog;

public class CadHomeFragment extends BaseTitleFragment implements View.OnClickListener {
    public static CadHomeFragment newInstance() {
        return new CadHomeFragment();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // inflate replaces the stub with layout_cad, so the ids looked up below exist only after
        // this call.
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.cad_content_stub);
        stub.setLayoutResource(R.layout.layout_cad);
        stub.inflate();
        rootView.findViewById(R.id.ll_download_cad_illustration).setOnClickListener(this);
        rootView.findViewById(R.id.ll_cad_info).setOnClickListener(this);
        rootView.findViewById(R.id.cad_thumb_img).setOnClickListener(this);

        setTitle("我的CAD");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_download_cad_illustration:
                openCadIllustration();
                break;
            case R.id.ll_cad_info:
                openCadInfo();
                break;
            case R.id.cad_thumb_img:
                openBigImage();
                break;
            default:
                break;
        }
    }

    protected void openCadIllustration() {
        start(CadIllustrationFragment.newInstance());
    }

    protected void openCadInfo() {
        UserManager manager = new UserManager(getContext());
        // When neither check passes, no page is pushed and the activation dialog is shown instead.
        if (manager.isVipType() || manager.isExpired()) {
            start(CadSettingsFragment.newInstance());
            return;
        }
        UserActiveDialog userActiveDialogFragment = new UserActiveDialog();
        userActiveDialogFragment.show(getFragmentManager(), "UserActiveFragment");
    }

    public void openBigImage() {
        // Always previews the same bundled drawable through the big-image page.
        start(BigImgShowFragment.newInstance(R.drawable.img_cad_measure));
    }

    @Override
    protected String getPageName() {
        return "CADHomeFragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cad;
    }
}
