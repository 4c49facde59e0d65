/*
 * Lists tutorial courses: onCreateView builds an empty adapter and starts loadCourses, whose
 * Volley reply fills both the courses list of maps and the adapter's titles. A tap looks up the
 * same position in courses and passes its "url" value to IdGenerator.openUrl, so the two lists
 * must stay in the same order.
 */
package com.teltedor.measure.view.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Map;

/**
 * 量房教程列表：mhouselayout/courses/ 的课程，点击打开课程页面
 */
public class TutorialFragment extends Fragment {

    /**
     * Each map is one course as the server returned it; index i matches row i of the adapter.
     */
    private final ArrayList<Map<String, String>> courses = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_content);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                IdGenerator.openUrl(getActivity(), courses.get(position).get("url"));
            }
        });
        loadCourses();
        return view;
    }

    private void loadCourses() {
        ActiveCodeApi.fetchCourses(new Response.Listener<ResultMsg<ArrayList<Map<String, String>>>>() {
            @Override
            public void onResponse(ResultMsg<ArrayList<Map<String, String>>> resultMsg) {
                // The reply can arrive after the fragment is detached, and isAdded stops the
                // update then; a code other than 10000 or null data leaves the current list
                // unchanged.
                if (!isAdded() || !"10000".equals(resultMsg.getcode()) || resultMsg.getdata() == null) {
                    return;
                }
                courses.clear();
                courses.addAll(resultMsg.getdata());
                adapter.clear();
                // Rows are added from courses in the same order, which keeps row positions aligned
                // with courses for the click handler.
                for (Map<String, String> course : courses) {
                    adapter.add(course.get("title"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The toast needs an attached activity, hence the isAdded check.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "网络请求异常,稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
