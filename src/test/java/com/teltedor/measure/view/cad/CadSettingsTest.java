/*
 * Exercises the CAD settings flow against a test backend, signed in as a user with no membership.
 * Settings are reached by starting CadSettingsFragment on top of the activity's fragment stack.
 * Each field is changed through a CadInfoEditFragment pushed over it, and the right-hand button
 * sends the model to the server. Loading and saving finish asynchronously, so the helpers poll for
 * three things: the expected fragment on top with a view, the model being loaded, or a presenter
 * callback filling an AtomicReference.
 */
package com.teltedor.measure.view.cad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.cad.CadModel;
import com.teltedor.measure.service.cadservice.CadSettingsPresenter;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import me.yokeyword.fragmentation.SupportFragment;

@RunWith(RobolectricTestRunner.class)
public class CadSettingsTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * ROWS and VALUES pair by index, so both arrays must keep the same length and order. The save
     * test writes VALUES[i] into ROWS[i] and expects it back.
     */
    private static final int[] ROWS = {R.id.tv_cad_company_name, R.id.tv_cad_company_address,
            R.id.tv_cad_company_net_address, R.id.tv_cad_company_phone_number, R.id.tv_cad_user_name,
            R.id.tv_cad_user_phone};
    private static final String[] VALUES = {"宏达装饰有限公司", "人民路8号", "www.hongda.example", "02188886666",
            "李工", "13912345678"};

    private CADActivity activity;

    @Before
    public void openCad() throws Exception {
        // Each test signs in before the activity is built, so the screen starts for that user.
        Login.as("13700000001");
        activity = Robolectric.buildActivity(CADActivity.class).setup().get();
    }

    /** A user without a membership is stopped at the gate with the activation prompt. */
    @Test
    public void cadInfoIsGatedByMembership() throws Exception {
        // Tapping the CAD info row should only raise the activation dialog and leave the home
        // fragment on top.
        activity.findViewById(R.id.ll_cad_info).performClick();
        // Runs the queued dialog transaction now, so the tag lookup below can find it.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UserActiveFragment");
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(activity.getTopFragment() instanceof CadHomeFragment);
    }

    @Test
    public void theSixFieldsSavedComeBackFromTheServer() throws Exception {
        SupportFragment settings = openSettings();
        for (int i = 0; i < ROWS.length; i++) {
            edit(settings, ROWS[i], VALUES[i]);
        }
        settings.getView().findViewById(R.id.tv_right).performClick();
        // The save reply arrives asynchronously, so the confirming toast is polled for before it
        // is asserted.
        Login.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Going back and starting a new settings fragment forces a fresh load. The rows checked
        // below therefore show what the server returned, not the edited views.
        activity.onBackPressed();
        settings = openSettings();
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(VALUES[i], ((TextView) settings.getView().findViewById(ROWS[i])).getText().toString());
        }
    }

    @Test
    public void anEmptyFieldIsRefused() throws Exception {
        SupportFragment settings = openSettings();
        // Opens the editor for a field that is still empty and confirms it unchanged. The editor
        // refuses with the empty-data toast and stays visible.
        settings.getView().findViewById(R.id.tv_cad_company_name).performClick();
        SupportFragment editor = top(CadInfoEditFragment.class);
        editor.getView().findViewById(R.id.tv_right).performClick();
        assertEquals("数据不可以为空", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isVisible());
        editor.getView().findViewById(R.id.tv_back).performClick();

        // Only two of the six fields are filled. Save is refused with a request for the company
        // phone, and loading from the server shows no company name, so nothing was stored.
        edit(settings, R.id.tv_cad_company_name, VALUES[0]);
        edit(settings, R.id.tv_cad_company_address, VALUES[1]);
        settings.getView().findViewById(R.id.tv_right).performClick();
        assertEquals("请输入公司电话", ShadowToast.getTextOfLatestToast());
        assertNull(load().companyName);
    }

    @Test
    public void thePreviewShowsTheSavedValuesEscapedInTheTemplate() throws Exception {
        // The model is saved straight through the presenter, with &, <, > and double quotes in two
        // fields so the preview's escaping can be checked.
        CadModel saved = new CadModel();
        saved.companyName = "A&B <设计>";
        saved.companyAddress = VALUES[1];
        saved.companyPhone = VALUES[4];
        saved.companyWebSite = VALUES[2];
        saved.producerName = "\"李\"工";
        saved.producerPhone = VALUES[5];
        final AtomicReference<String> done = new AtomicReference<>();
        presenter(done).saveModel(saved);
        assertEquals("saved", Backend.await(done));

        SupportFragment settings = openSettings();
        settings.getView().findViewById(R.id.btn_cad_preview).performClick();
        SupportFragment preview = top(CadPreviewFragment.class);
        WebView webView = (WebView) preview.getView().findViewById(R.id.webview_cad_preview);
        // Polls until the WebView has load data. For example, A&B <设计> must appear as A&amp;B
        // &lt;设计&gt;, and no {{ placeholder may remain in the page.
        Login.until(() -> shadowOf(webView).getLastLoadData() != null);
        String html = shadowOf(webView).getLastLoadData().data;
        assertTrue(html.contains("<td colspan=\"3\">A&amp;B &lt;设计&gt;</td>"));
        assertTrue(html.contains("<td>&quot;李&quot;工</td>"));
        assertTrue(html.contains(VALUES[1]) && html.contains(VALUES[2]) && html.contains(VALUES[5]));
        assertFalse(html.contains("{{"));
    }

    /** The settings page behind the gate, once its model has come from the server. */
    private SupportFragment openSettings() throws Exception {
        activity.getTopFragment().start(CadSettingsFragment.newInstance());
        SupportFragment settings = top(CadSettingsFragment.class);
        // Reads the private model field by reflection; a non-null value means the server load has
        // finished. If that field is renamed, getDeclaredField throws NoSuchFieldException.
        Field model = CadSettingsFragment.class.getDeclaredField("model");
        model.setAccessible(true);
        Login.until(() -> model.get(settings) != null);
        return settings;
    }

    private void edit(SupportFragment settings, int row, String value) throws Exception {
        // Each edit is a round trip: the row opens the editor, the right-hand button confirms, and
        // the helper waits for settings to be on top again before the next row is tapped.
        settings.getView().findViewById(row).performClick();
        SupportFragment editor = top(CadInfoEditFragment.class);
        ((EditText) editor.getView().findViewById(R.id.et_content)).setText(value);
        editor.getView().findViewById(R.id.tv_right).performClick();
        top(CadSettingsFragment.class);
    }

    private SupportFragment top(Class<?> type) throws Exception {
        // Fragment starts are queued, so every poll runs pending transactions before checking the
        // top fragment. A non-null view is required so callers can look up children at once.
        Login.until(() -> {
            activity.getSupportFragmentManager().executePendingTransactions();
            return type.isInstance(activity.getTopFragment()) && activity.getTopFragment().getView() != null;
        });
        assertTrue(type.isInstance(activity.getTopFragment()));
        return activity.getTopFragment();
    }

    private CadModel load() throws Exception {
        final AtomicReference<String> done = new AtomicReference<>();
        final CadModel[] loaded = new CadModel[1];
        CadSettingsPresenter presenter = presenter(done);
        // This view replaces the one presenter(done) set, and it captures the loaded model.
        // onError writes the message into done, so a failed load fails the assertion below with
        // that message as the actual value.
        presenter.setView(new CadSettingsPresenter.CadSettingsView() {
            @Override
            public void onModelLoaded(CadModel model) {
                loaded[0] = model;
                done.set("loaded");
            }

            @Override
            public void onSaveSuccess() {
            }

            @Override
            public void onError(String error) {
                done.set(error);
            }
        });
        presenter.loadModel();
        assertEquals("loaded", Backend.await(done));
        assertNotNull(loaded[0]);
        return loaded[0];
    }

    private CadSettingsPresenter presenter(final AtomicReference<String> done) {
        // This view reports only saves: onSaveSuccess marks done as saved and onError stores the
        // message, so Backend.await returns in either case.
        CadSettingsPresenter presenter = new CadSettingsPresenter(activity);
        presenter.setView(new CadSettingsPresenter.CadSettingsView() {
            @Override
            public void onModelLoaded(CadModel model) {
            }

            @Override
            public void onSaveSuccess() {
                done.set("saved");
            }

            @Override
            public void onError(String error) {
                done.set(error);
            }
        });
        return presenter;
    }
}
