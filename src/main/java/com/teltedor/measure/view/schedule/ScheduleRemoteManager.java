/*
 * Wraps the CalendarApi calls that upload, download and delete a user's schedules, and reports
 * each outcome through a two-method Callback. Each method first checks connectivity and, when
 * offline, fails at once without making a request; otherwise it reads the user id from
 * UserManager. A response counts as success only when its result code matches the expected value.
 * A null result, any other code and a Volley error all go to onFailure, and when the callback is
 * null the outcome is dropped.
 */
package com.teltedor.measure.view.schedule;

import android.content.Context;

import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.ScheduleModel;
import com.teltedor.measure.service.calendar.CalendarApi;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.util.NetworkUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *  日程服务器API
 */
public class ScheduleRemoteManager {

    protected static final String LOG_TAG = "";
    private static final String REMOTE_TAG = "";
    private static ScheduleRemoteManager instance;
    private Context context;

    public static ScheduleRemoteManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ScheduleRemoteManager.class) {
                if (instance == null) {
                    instance = new ScheduleRemoteManager(context);
                }
            }
        }
        return instance;
    }

    private ScheduleRemoteManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void uploadSchedules(List<ScheduleModel> schedules, final Callback<String, String> callback) {
        // No request is made offline; the failure is reported synchronously before returning.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onFailure("");
            }
            return;
        }
        String userId = new UserManager(context).getUserId();
        CalendarApi.uploadSchedules(userId, schedules,
                new Response.Listener<ResultMsg<String>>() {

                    @Override
                    public void onResponse(ResultMsg<String> result) {
                        // Three outcomes are possible: a null result fails, a matching code
                        // succeeds, and any other code fails.
                        if (result == null) {
                            if (callback != null) {
                                callback.onFailure("");
                            }
                        } else if ("".equals(result.getcode())) {
                            if (callback != null) {
                                callback.onSuccess("");
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            callback.onFailure("");
                        }
                    }
                });
    }

    public void fetchSchedules(String lastModTime, final Callback<List<ScheduleModel>, String> callback) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onFailure("");
            }
            return;
        }

        UserManager userManager = new UserManager(context);
        String userId = userManager.getUserId();
        CalendarApi.downloadSchedules(userId, lastModTime,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The listener is untyped, so the response is cast to ResultMsg<String>.
                        ResultMsg<String> result = (ResultMsg<String>) response;
                        if (result == null) {
                            if (callback != null) {
                                callback.onFailure("");
                            }
                        } else if ("".equals(result.getcode())) {
                            // The payload is parsed into ScheduleModel objects only on success.
                            List<ScheduleModel> schedules = ScheduleModel.parseScheduleModels(result.getdata());
                            if (callback != null) {
                                callback.onSuccess(schedules);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            callback.onFailure("");
                        }
                    }
                });
    }

    public void removeSchedules(List<ScheduleModel> schedules, final Callback callback) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onFailure("");
            }
            return;
        }

        UserManager userManager = new UserManager(context);
        String userId = userManager.getUserId();
        // Only the schedule numbers are sent, not the full models.
        CalendarApi.deleteSchedules(
                userId, extractNos(schedules),
                new Response.Listener<ResultMsg<String>>() {
                    @Override
                    public void onResponse(ResultMsg<String> result) {
                        if (result == null) {
                            if (callback != null) {
                                callback.onFailure("");
                            }
                        } else if ("".equals(result.getcode())) {
                            if (callback != null) {
                                callback.onSuccess("");
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            callback.onFailure("");
                        }
                    }
                });
    }

    private List<String> extractNos(List<ScheduleModel> schedules) {
        List<String> nos = new ArrayList<>();
        // Null or empty input yields an empty list.
        if (schedules != null && schedules.size() > 0) {
            for (ScheduleModel model : schedules) {
                nos.add(model.no);
            }
        } else {
            return nos;
        }
        return nos;
    }

    /**
     * Receives the outcome of one request: S on success, E on failure.
     */
    public interface Callback<S, E> {

        void onSuccess(S result);

        void onFailure(E error);
    }
}
