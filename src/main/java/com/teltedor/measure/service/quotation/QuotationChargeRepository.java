/*
 * Caches quotation data for each account in PreferenceStore as Gson JSON: service lists, service
 * suits, discounts, taxes, city id and sync timestamps. It keeps that data in step with the server
 * through QuotationApi. Readers such as getServices and getDiscounts fall back to a shared default
 * list or a built-in one-entry list when the account's key is missing. syncQuotation uses a server
 * timestamp and the stored city ids to choose between fetchChargeList for one city and
 * downloadChargeList for the whole charge list. Both parse the payload on a new thread, persist it
 * and report through the shared ChargeListCallback field, while the upload methods send local
 * edits back and dismiss a loading dialog.
 */
package com.teltedor.measure.service.quotation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.quotation.ChargeListData;
import com.teltedor.measure.model.quotation.ChargeListResp;
import com.teltedor.measure.model.quotation.QuoSyncRespModel;
import com.teltedor.measure.model.quotation.ServiceModel;
import com.teltedor.measure.model.quotation.ServicesuitResp;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.util.AppUtils;
import com.teltedor.measure.util.NetworkUtil;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.widget.LoadingDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * All persisted state lives in the PreferenceStore singleton, so separate instances read and write
 * the same data. Each instance keeps its own Gson, userId and listener.
 */
public class QuotationChargeRepository {
    /*******************************************************************************************************************
     *                                                                                                                 *
     *                                                                 field                                           *
     *                                                                                                                 *
     *******************************************************************************************************************/
    public static final String CITY_ID_KEY = "quo_city_id";
    /**
     * These are key prefixes: serviceKey, suitKey, discountKey and taxKey append an underscore and
     * the account, so account "42" gives "service_42" and "tax_42".
     */
    private static final String SERVICE_KEY = "service";
    private static final String SUIT_KEY = "suit";
    /**
     * Used without an account suffix, so one default service list is shared by every account.
     */
    private static final String DEFAULT_SERVICE_KEY = "default_service";
    private static final String SERVICE_SUIT_KEY = "service_suit";
    private static final String DISCOUNT_KEY = "discount";
    private static final String TAX_KEY = "tax";
    private PreferenceStore store = PreferenceStore.getInstance();
    private Gson gson = new Gson();
    /**
     * Read once when the object is built; getUserServiceSuits keeps using this value even if the
     * logged-in user changes later.
     */
    private final String userId = new UserManager(FWApplication.getInstance()).getUserId();
    /**
     * A single slot shared by every asynchronous callback below; a later syncQuotation or
     * setListener call replaces it, so pending requests report to the newest listener.
     */
    private ChargeListCallback listener;

    /**
     * Returns the account's stored list. If none is stored, it falls back to the shared default
     * list written by downloadChargeList, and returns null when neither key exists.
     */
    public ArrayList<ServiceModel> getServices(String account) {
        String json = store.getString(serviceKey(account), null);
        if (json != null) {
            Type type = new TypeToken<List<ServiceModel>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
        return getDefaultServices();
    }

    /**
     * Only service_package is filled; every other field of the returned ChargeListData keeps its
     * default value.
     */
    public ChargeListData getChargeList(String account) {
        ChargeListData data = new ChargeListData();
        data.service_package = getServices(account);
        return data;
    }

    /**
     * Gives null until downloadChargeList has stored a full list at least once.
     */
    private ArrayList<ServiceModel> getDefaultServices() {
        String json = store.getString(DEFAULT_SERVICE_KEY, null);
        if (json != null) {
            Type type = new TypeToken<List<ServiceModel>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
        return null;
    }

    /**
     * A null argument leaves both the list and its timestamp untouched.
     */
    public void saveServices(String account, Object data) {
        if (data != null) {
            Type type = new TypeToken<List<ServiceModel>>() {
            }.getType();
            String this_json = gson.toJson(data, type);
            store.putString(serviceKey(account), this_json);
            // The time is stored in seconds as a decimal string, e.g. 12345678 ms becomes "12345".
            store.putString(account + "_sync_time_charge_list", String.valueOf(System.currentTimeMillis() / 1000));
        }
    }

    /**
     * Writes the suits under suitKey(account) and records a separate seconds timestamp for suits.
     */
    public void saveServiceSuits(String account, ArrayList<ServicesuitResp.ServiceSuit> data) {
        if (data != null && data.size() >= 0) {
            Type type = new TypeToken<ArrayList<ServicesuitResp.ServiceSuit>>() {
            }.getType();
            String this_json = gson.toJson(data, type);
            store.putString(suitKey(account), this_json);
            store.putString(account + "_sync_time_service_suit", String.valueOf(System.currentTimeMillis() / 1000));
        }
    }

    /**
     * Unlike getServices there is no fallback, so callers must handle null when no suits are
     * stored.
     */
    public ArrayList<ServicesuitResp.ServiceSuit> getServiceSuits(String account) {
        String json = store.getString(suitKey(account), null);
        if (json != null) {
            Type type = new TypeToken<ArrayList<ServicesuitResp.ServiceSuit>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
        return null;
    }

    /**
     * Overwrites the one list shared by all accounts, which getServices uses for any account
     * without its own list.
     */
    private void saveDefaultServices(Object data) {
        if (data != null) {
            Type type = new TypeToken<List<ServiceModel>>() {
            }.getType();
            String json = gson.toJson(data, type);
            store.putString(DEFAULT_SERVICE_KEY, json);
        }
    }

    /**
     * Stores the raw string under the account's suitKey, where getServiceSuits reads it.
     */
    private void saveServiceSuitJson(String account, Object data) {
        if (data != null) {
            store.putString(suitKey(account), (String) data);
        }
    }

    /**
     * Reads the same key as getServiceSuits(userId), using the id captured at construction.
     */
    public List<ServicesuitResp.ServiceSuit> getUserServiceSuits() {
        String json = store.getString(suitKey(userId), null);
        if (json != null) {
            Type type = new TypeToken<List<ServicesuitResp.ServiceSuit>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
        return null;
    }

    /**
     * This is the only saver that also skips a null account, so nothing is written under
     * "discount_null".
     */
    public void saveDiscounts(Object data, String account) {
        if (data != null && account != null) {
            Type type = new TypeToken<List<ChargeListData.Discount>>() {
            }.getType();
            String json = gson.toJson(data, type);
            store.putString(discountKey(account), json);
        }
    }

    /**
     * Written under taxKey(account), the same key getTaxes reads.
     */
    public void saveTaxes(Object data, String account) {
        if (data != null) {
            Type type = new TypeToken<List<ServiceModel>>() {
            }.getType();
            String json = gson.toJson(data, type);
            store.putString(taxKey(account), json);
        }
    }

    /**
     * When nothing is stored, a fresh one-entry default list is returned rather than null.
     */
    public ArrayList<ChargeListData.Discount> getDiscounts(String account) {
        String json = store.getString(discountKey(account), null);
        if (json != null) {
            Type type = new TypeToken<List<ChargeListData.Discount>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
        return defaultDiscounts();
    }

    /**
     * When nothing is stored, it falls back to defaultTaxes, mirroring getDiscounts.
     */
    public ArrayList<ChargeListData.Discount> getTaxes(String account) {
        String json = store.getString(taxKey(account), null);
        if (json != null) {
            Type type = new TypeToken<List<ChargeListData.Discount>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
        return defaultTaxes();
    }

    /**
     * A new list is built on each call, so callers may edit it without affecting later defaults.
     * It holds one entry with rate 0.9 and state "0".
     */
    private ArrayList<ChargeListData.Discount> defaultDiscounts() {
        ArrayList<ChargeListData.Discount> list = new ArrayList<>();
        ChargeListData.Discount discount = new ChargeListData.Discount();
        discount.name = "折扣1";
        discount.rate = 0.9f;
        discount.state = "0";
        list.add(discount);
        return list;
    }

    /**
     * Same shape as defaultDiscounts, with a single entry at rate 0.1 and state "0".
     */
    private ArrayList<ChargeListData.Discount> defaultTaxes() {
        ArrayList<ChargeListData.Discount> list = new ArrayList<>();
        ChargeListData.Discount discount = new ChargeListData.Discount();
        discount.name = "税1";
        discount.rate = 0.1f;
        discount.state = "0";
        list.add(discount);
        return list;
    }

    /**
     * Public and static, so the key can be built without an instance; it is the same key
     * saveServices writes.
     */
    public static String serviceKey(String account) {
        return SERVICE_KEY + "_" + account;
    }

    public static String suitKey(String account) {
        return SUIT_KEY + "_" + account;
    }

    /**
     * The discount and tax keys are private and only reached through the save and get methods
     * here.
     */
    private String discountKey(String account) {
        return DISCOUNT_KEY + "_" + account;
    }

    private String taxKey(String account) {
        return TAX_KEY + "_" + account;
    }

    /**
     * The listener is stored before anything else so that every asynchronous branch, including the
     * nested fetch and download calls, reports to it. When offline it reports at once and makes no
     * request.
     */
    public void syncQuotation(final String account, final ChargeListCallback listener) {

        this.listener = listener;
        final Context mContext = FWApplication.getInstance();
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            if (listener != null) {
                listener.onError("网络未连接,请检查网络");
            }
            return;
        }
        //版本18首次运行时强制拉取一次报价与服务套餐
        int THIS_VERSION_18_DATA_FLAG = PreferenceStore.getInstance().getInt("version_18_data_flag", 0);
        // On the first run with version code 18, the flag is still 0, so charge list and suits are
        // pulled with download and immediately set to true. The flag is written as soon as the
        // requests are started, not when they finish, so this branch runs once whatever their
        // outcome.
        if (AppUtils.getVersionCode(mContext) == 18 && THIS_VERSION_18_DATA_FLAG == 0) {
            fetchChargeList(account, true);
            syncServiceSuits(account, true);
            PreferenceStore.getInstance().putInt("version_18_data_flag", 1);
        } else {
            // Otherwise the server's sync timestamp decides which request follows.
            QuotationApi.getSyncTime(account, new Response.Listener<ResultMsg<QuoSyncRespModel>>() {
                @Override
                public void onResponse(ResultMsg<QuoSyncRespModel> response) {
                    if (response != null && response.getdata() != null) {
                        // Only code "10000" continues; any other code or null data ends here with
                        // no listener callback.
                        if ("10000".equals(response.getcode())) {
                            // A missing local sync time reads as "0", so the comparison below
                            // treats the account as never synced.
                            String quo_time = PreferenceStore.getInstance().getString(account + "_sync_time", "0");
                            String time_server = response.getdata().timestamp;
                            /**
                             * 服务器时间不晚于本地同步时间
                             */
                            if (!time_server.equals("0") && Long.parseLong(time_server) <= Long.parseLong(quo_time)) {
                                /**
                                 * 本地有服务列表，则按城市拉取报价
                                 */
                                ArrayList<ServiceModel> service_list = getServices(account);
                                // With a non-empty local list, fetchChargeList(false) only sends a
                                // request when the stored city differs from the configured one;
                                // otherwise it reports "fail".
                                if (service_list != null && service_list.size() != 0) {
                                    fetchChargeList(account, false);
                                }
                                /**
                                 * 数据为空，则拉取整个报价
                                 */
                                else {
                                    // The server timestamp is passed so it becomes the stored sync
                                    // time after a successful download.
                                    downloadChargeList(account, response.getdata().timestamp, "1");
                                }
                            }
                            /**
                             * 服务器有更新，判断城市，拉取报价
                             */
                            else {
                                //获取服务器城市
                                String this_city = PreferenceStore.getInstance().getString(account + CITY_ID_KEY, "1211");
                                //获取本地城市
                                String local_city = AppUtils2.getConfig(mContext, "cityId", "1211");
                                // Both city values default to "1211". When they match, or the
                                // configured city is empty, the whole list is downloaded;
                                // otherwise only the configured city's list is fetched.
                                if (this_city.equals(local_city) || TextUtils.isEmpty(local_city)) {
                                    downloadChargeList(account, response.getdata().timestamp, "0");
                                } else {
                                    fetchChargeList(account, false);
                                }
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The field is read when the error arrives, so a listener set after this call
                    // receives it.
                    if (QuotationChargeRepository.this.listener != null) {
                        QuotationChargeRepository.this.listener.onError("网络未连接");
                    }
                }
            });

        }

    }

    /**
     * Requests the charge list for the configured city and merges it into the local services. With
     * download false and an unchanged city it only reports "fail".
     */
    private void fetchChargeList(final String account, boolean download) {
        //获取本地城市
        final Context mContext = FWApplication.getInstance();
        String this_city = PreferenceStore.getInstance().getString(account + CITY_ID_KEY, "1211");
        final String local_city = AppUtils2.getConfig(mContext, "cityId", "1211");
        // Example: stored "1211" and config "1211" with download false gives onError("fail"); the
        // same values with download true still send the request.
        if (!download && (this_city.equals(local_city) || TextUtils.isEmpty(local_city))) {
            if (listener != null) {
                listener.onError("fail");
            }
        } else {
            QuotationApi.getCityChargeList(account, local_city, new Response.Listener<ResultMsg<ChargeListResp>>() {
                @Override
                public void onResponse(ResultMsg<ChargeListResp> res) {
                    // Success needs code "10000", available equal to "1" and a non-empty
                    // chargelist_data string.
                    if (res != null && "10000".equals(res.getcode())) {
                        ChargeListResp response = res.getdata();
                        if (response != null && !TextUtils.isEmpty(response.available) && "1".equals(response.available)
                                && !TextUtils.isEmpty(response.chargelist_data)) {
                            final String chargelist_data = response.chargelist_data;
                            // Parsing and saving run on a new thread, so onChargeListLoaded is
                            // called from that thread and a UI listener must switch threads
                            // itself.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String json_string;
                                    try {
                                        // The string's default-charset bytes are decoded again as
                                        // UTF-8 before Gson parses them.
                                        json_string = new String(chargelist_data.getBytes(), "utf-8");
                                        ChargeListData data = gson.fromJson(json_string, ChargeListData.class);
                                        if (data != null) {
                                            // Merging before saving keeps the user's local prices
                                            // that still fit the new ranges.
                                            mergeServicePrices(account, data);
                                            saveCityId(account, data.city_id);
                                            if (listener != null) {
                                                listener.onChargeListLoaded(data);
                                            }
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            // Runs right after the thread starts, not after parsing ends, so the
                            // timestamp request and the save run at the same time.
                            updateSyncTime();
                        } else {
                            //获取本地服务列表
                            ArrayList<ServiceModel> service_list = getServices(account);
                            // With no local services the whole list is downloaded, with the
                            // current time in milliseconds as the time string; with local services
                            // the caller only gets an empty error.
                            if (service_list == null || service_list.size() == 0) {
                                downloadChargeList(account, System.currentTimeMillis() + "", "0");
                            } else {
                                if (listener != null) {
                                    listener.onError("");
                                }
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError("");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener != null) {
                        listener.onError("fail");
                    }
                }
            });
        }
    }

    /**
     * Each new service matched by a non-null no to a stored one keeps the stored price when it
     * lies inside the new two-element price_list. Example: stored 120 with range [100, 150] keeps
     * 120, while stored 90 leaves the server price.
     */
    private void mergeServicePrices(String account, ChargeListData data) {
        ArrayList<ServiceModel> old_services = getServices(account);
        ArrayList<ServiceModel> new_services = data.service_package;
        // With no new services the loop is skipped, and saveServices below does nothing when
        // service_package is null.
        if (new_services != null && new_services.size() > 0) {
            if (old_services != null && old_services.size() > 0) {
                for (ServiceModel new_model : new_services) {
                    for (ServiceModel old_model : old_services) {
                        if (new_model.no != null && new_model.no.equals(old_model.no)) {
                            float old_price = old_model.price;
                            float[] price_arry = new_model.price_list;
                            if (price_arry != null && price_arry.length == 2) {
                                if (old_price <= price_arry[1] && old_price >= price_arry[0]) {
                                    new_model.price = old_price;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Saved whether or not any price was carried over, so the account's list is replaced by
        // the server's.
        saveServices(account, data.service_package);
    }

    /**
     * Replaces all cached data for the account without merging, so locally set prices are
     * overwritten. The shared default list is refreshed too.
     */
    private void downloadChargeList(final String account, final String time, String is_download) {

        QuotationApi.getChargeList(account, is_download, new Response.Listener<ResultMsg<ChargeListResp>>() {
            @Override
            public void onResponse(ResultMsg<ChargeListResp> res) {
                if (res != null && res.getcode().equals("10000") && res.getdata() != null
                        && !TextUtils.isEmpty(res.getdata().chargelist_data)) {
                    ChargeListResp response = res.getdata();
                    final String chargelist_data = response.chargelist_data;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String json_string;
                            try {
                                json_string = new String(chargelist_data.getBytes(), "utf-8");
                                ChargeListData data = gson.fromJson(json_string, ChargeListData.class);
                                if (data != null) {
                                    saveDefaultServices(data.service_package);
                                    saveServices(account, data.service_package);
                                    saveTaxes(data.taxes, account);
                                    saveDiscounts(data.discounts, account);
                                    saveCityId(account, data.city_id);
                                }
                                // The listener is called even when parsing gave null, so
                                // onChargeListLoaded can receive null from this path.
                                if (listener != null) {
                                    listener.onChargeListLoaded(data);
                                }
                                // Written from the background thread; updateSyncTime may write the
                                // same key at about the same time, and whichever write comes last
                                // remains.
                                PreferenceStore.getInstance().putString(account + "_sync_time", time);

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    updateSyncTime();
                } else {
                    if (listener != null) {
                        listener.onError("fail");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError's text is passed on unchanged as the error message.
                String errorStr = error.toString();
                if (listener != null) {
                    listener.onError(errorStr);
                }
            }
        });
    }

    /**
     * An empty account or city id writes nothing, so the previously stored city stays in place.
     */
    private void saveCityId(String account, String city_id) {
        if (!TextUtils.isEmpty(account)) {
            if (!TextUtils.isEmpty(city_id)) {
                store.putString(account + CITY_ID_KEY, city_id);
            }
        }
    }

    /**
     * The account comes from the "userId" config (default ""), not from the caller. The key
     * written here can therefore differ from the account + "_sync_time" key that syncQuotation
     * reads. Errors are ignored.
     */
    private void updateSyncTime() {

        final String account = AppUtils2.getConfig(FWApplication.getInstance(), "userId", "");
        QuotationApi.getSyncTime(account, new Response.Listener<ResultMsg<QuoSyncRespModel>>() {
            @Override
            public void onResponse(ResultMsg<QuoSyncRespModel> response) {
                if (response != null && response.getdata() != null) {
                    if ("10000".equals(response.getcode())) {
                        PreferenceStore.getInstance().putString(account + "_sync_time", response.getdata().timestamp);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Unless immediately is true, a request is skipped when the last save was less than 86,400,000
     * ms (24 hours) ago. Example: a save 10 hours earlier returns at once. "suit_time" is one
     * value for all accounts, and 0 means never saved.
     */
    public void syncServiceSuits(final String account, boolean immediately) {
        if (!immediately) {
            Long lastTime = PreferenceStore.getInstance().getLong("suit_time", 0L);
            if (lastTime != 0L) {
                if (System.currentTimeMillis() - lastTime < 1000 * 60 * 60 * 24) {
                    return;
                }
            }
        }

        QuotationApi.getServiceSuits(account, new Response.Listener<ResultMsg<ServicesuitResp>>() {
            @Override
            public void onResponse(ResultMsg<ServicesuitResp> res) {
                // No result code is checked here; any response with data is saved.
                if (res != null && res.getdata() != null) {
                    final ServicesuitResp suits = res.getdata();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (suits != null) {
                                // saveServiceSuitJson casts this value to String and stores it
                                // as-is, without Gson.
                                saveServiceSuitJson(account, suits.servicesuit);
                                // The throttle time is updated only after the suits are written,
                                // so a failed request leaves the next call free to retry.
                                PreferenceStore.getInstance().putLong("suit_time", System.currentTimeMillis());


                            }
                        }
                    }).start();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the listener is not told.
                Log.d("eeee", error.toString());
            }
        });
    }


    /**
     * Replaces the single listener used by every callback still pending.
     */
    public void setListener(ChargeListCallback listener) {
        this.listener = listener;
    }

    /**
     * Sends the whole service list to the server. A null or empty list shows a toast and sends
     * nothing, and the loading dialog is dismissed on every outcome.
     */
    public void uploadServices(final String account, final ArrayList<ServiceModel> data, final LoadingDialog loading, final Activity aty) {
        if (data != null && data.size() != 0) {
            final Context mContext = FWApplication.getInstance();
            if (!NetworkUtil.isNetworkAvailable(mContext)) {
                showToast("网络未连接,请检查网络");
                if (loading != null) {
                    loading.dismissLoading();
                }

                return;
            } else {
                // The array is wrapped in an object, e.g. [{...}] becomes
                // {"service_package":[{...}]}.
                String service_data = "{\"service_package\":" + gson.toJson(data) + "}";
                QuotationApi.uploadServicePackage(account, service_data, new Response.Listener<ResultMsg<String>>() {
                    @Override
                    public void onResponse(ResultMsg<String> response) {
                        if (response != null && "10000".equals(response.getcode())) {
                            showToast("同步成功");
                            //更新数据
                            PreferenceStore.getInstance().putString(account + "_sync_time_service_suit", System.currentTimeMillis() / 1000 + "");
                        } else if (response != null && "11111".equals(response.getcode())) {
                            FWApplication.getInstance().forceLogout(aty);
                        } else {
                            showToast("同步失败,稍后再试");
                        }
                        if (loading != null) {
                            loading.dismissLoading();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast("同步失败,稍后再试");
                        if (loading != null) {
                            loading.dismissLoading();
                        }
                    }
                });
            }
        } else {
            showToast("报价设置暂无数据");
            if (loading != null) {
                loading.dismissLoading();
            }

        }
    }

    /**
     * The loading dialog is dismissed on every path, as in uploadServices.
     */
    public void uploadChargeList(final String account, final ArrayList<ServicesuitResp.ServiceSuit> data, final LoadingDialog loading, final Activity aty) {
        // Sends the suits as a bare JSON array, without the wrapper object that uploadServices
        // adds.
        if (data != null && data.size() != 0) {
            final Context mContext = FWApplication.getInstance();
            if (!NetworkUtil.isNetworkAvailable(mContext)) {
                showToast("网络未连接,请检查网络");
                if (loading != null) {
                    loading.dismissLoading();
                }
                return;
            } else {
                String con = gson.toJson(data);
                QuotationApi.uploadServiceSuits(account, con, new Response.Listener<ResultMsg<String>>() {
                    @Override
                    public void onResponse(ResultMsg<String> response) {
                        // The result codes are handled as in uploadServices: "10000" records a
                        // seconds timestamp, and "11111" forces logout.
                        if (response != null && "10000".equals(response.getcode())) {
                            showToast("同步成功");
                            //更新数据
                            PreferenceStore.getInstance().putString(account + "_sync_time_charge_list", System.currentTimeMillis() / 1000 + "");
                        } else if (response != null && "11111".equals(response.getcode())) {
                            FWApplication.getInstance().forceLogout(aty);
                        } else {
                            showToast("同步失败,稍后再试");
                        }
                        if (loading != null) {
                            loading.dismissLoading();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast("同步失败,稍后再试");
                        if (loading != null) {
                            loading.dismissLoading();
                        }
                    }
                });
            }
        } else {
            showToast("请设置空间报价");
            if (loading != null) {
                loading.dismissLoading();
            }
        }
    }

    /*******************************************************************************************************************
     *                                                                                                                 *
     *                                                     Listener                                                    *
     *                                                                                                                 *
     *******************************************************************************************************************/
    public interface ChargeListCallback {
        /**
         * May be called from a background thread, and with null data when downloadChargeList
         * parses nothing.
         */
        void onChargeListLoaded(ChargeListData data);

        /**
         * Receives a user-facing message, "fail", an empty string or a VolleyError's text,
         * depending on the path.
         */
        void onError(String error);
    }

    /*******************************************************************************************************************
     *                                                                                                                 *
     *                                                                 utils                                           *
     *                                                                                                                 *
     *******************************************************************************************************************/
    private void showToast(String msg) {
        // Uses the application context, so a toast can be shown without an Activity.
        Toast.makeText(FWApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

}
