/*
 * Hosts the CAD screens by setting the activity layout and loading the CAD home fragment as root
 * into its content container.
 */
package com.teltedor.measure.view.cad;

import android.os.Bundle;

import com.teltedor.measure.R;
import com.teltedor.measure.view.quotation.BaseActivity;

public class CADActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cad);
        loadRootFragment(R.id.cad_content, CadHomeFragment.newInstance());
    }
}
