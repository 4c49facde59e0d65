/*
 * Exercises QuotationChargeRepository's price-list round trip for a user registered and logged in
 * through Login.as. syncQuotation reports through ChargeListCallback, and getServices reads the
 * device's list. uploadServices reports only by a toast, so the test waits on ShadowToast.
 * Removing the serviceKey entry from PreferenceStore makes the next sync rebuild the local list
 * from the server. A second test replaces the download handler with an empty object and expects
 * onError with "fail".
 */
package com.teltedor.measure.service.quotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.teltedor.measure.model.quotation.ChargeListData;
import com.teltedor.measure.model.quotation.ServiceModel;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;
import com.teltedor.measure.util.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ChargeListSyncTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void aPriceListEditedAndUploadedComesBackFromTheServer() throws Exception {
        // Returns the user id that keys the repository's stored data.
        String user = Login.as("13900000001");
        QuotationChargeRepository repository = new QuotationChargeRepository();

        ChargeListData first = sync(repository, user);
        assertEquals("1211", first.city_id);
        ArrayList<ServiceModel> services = repository.getServices(user);
        // The local list holds one ServiceModel per entry of the downloaded service_package.
        assertEquals(first.service_package.size(), services.size());

        // Picks the second price option, so the first service must offer at least two prices.
        services.get(0).price = services.get(0).price_list[1];
        repository.uploadServices(user, services, null, null);
        // With no callback passed, the toast is the only sign the upload finished; until gives up
        // silently after 10 s and the next assert then fails.
        Login.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());

        // the device forgets its copy: the next sync brings the user's own prices back
        PreferenceStore.getInstance().edit().remove(QuotationChargeRepository.serviceKey(user)).commit();
        sync(repository, user);
        // Zero delta: the synced price must be exactly the uploaded value.
        assertEquals(services.get(0).price_list[1], repository.getServices(user).get(0).price, 0f);
    }

    @Test
    public void aDownloadWithoutItsListIsReportedAsFailed() throws Exception {
        String user = Login.as("13900000002");
        // Replaces the handler for the download path on this test's server only.
        backend.server.on("/measure/open/new-quotation/chargelist/download/", call -> call.ok(new JsonObject()));
        final AtomicReference<String> error = new AtomicReference<>();
        new QuotationChargeRepository().syncQuotation(user, new QuotationChargeRepository.ChargeListCallback() {
            @Override
            public void onChargeListLoaded(ChargeListData data) {
            }

            @Override
            public void onError(String message) {
                error.set(message);
            }
        });
        assertEquals("fail", Backend.await(error));
    }

    /**
     * An error leaves loaded null, so Backend.await runs out its 10 s and assertNotNull fails.
     */
    private static ChargeListData sync(QuotationChargeRepository repository, String user) throws Exception {
        final AtomicReference<ChargeListData> loaded = new AtomicReference<>();
        repository.syncQuotation(user, new QuotationChargeRepository.ChargeListCallback() {
            @Override
            public void onChargeListLoaded(ChargeListData data) {
                loaded.set(data);
            }

            @Override
            public void onError(String error) {
            }
        });
        ChargeListData data = Backend.await(loaded);
        assertNotNull(data);
        return data;
    }
}
