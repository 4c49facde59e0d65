/*
 * Shows the user's fcoin balance above a container holding RechargeFragment. The balance is
 * fetched on creation and again whenever refreshBalance is called.
 */
package com.teltedor.measure.view.fuwomoney;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.fuwomoney.FcoinModel;
import com.teltedor.measure.service.design.DesignEvaluateService;
import com.teltedor.measure.service.fcoin.FcoinApi;
import com.teltedor.measure.view.quotation.BaseActivity;

/**
 * 我的福币：余额和充值
 */
public class FWMoneyActivity extends BaseActivity {

    private TextView fcoinText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fwmoney);
        fcoinText = (TextView) findViewById(R.id.fwmoney);
        // The fragment is added only on first creation; after recreation the restored fragment is
        // kept.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fwmoney_container, RechargeFragment.newInstance());
        }
        refreshBalance();
    }

    /**
     * 从服务器重新取余额；还没有福币账户（10003）显示 0
     */
    public void refreshBalance() {
        new FcoinApi(this).fetchBalance(new DesignEvaluateService.DesignCallback<String, FcoinModel.Account>() {
            @Override
            public void onSuccess(FcoinModel.Account account) {
                // A null account leaves the text as it was.
                if (account != null) {
                    fcoinText.setText("F:" + account.fcoin_remain);
                }
            }

            @Override
            public void onFailure(String code) {
                // Code 10003 shows 0; any other failure code shows "未知".
                fcoinText.setText("10003".equals(code) ? "0" : "未知");
            }
        });
    }
}
