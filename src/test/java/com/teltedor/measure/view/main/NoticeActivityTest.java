/*
 * Robolectric tests of the notice page, opened with a title extra and a URL extra. Online, its
 * WebView loads the given URL and the title bar shows the title. With no active network it shows
 * the error view, hides the WebView and loads nothing.
 */
package com.teltedor.measure.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltedor.measure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    /**
     * Returns the controller before any lifecycle step runs, so a test can change the network
     * state before setup starts the activity.
     */
    private static ActivityController<NoticeActivity> page(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class)
                .putExtra(NoticeActivity.KEY_TITLE, "会员码有什么用？").putExtra(NoticeActivity.KEY_URL, url);
        return Robolectric.buildActivity(NoticeActivity.class, intent);
    }

    @Test
    public void loadsTheUrlItIsGivenUnderItsTitle() {
        NoticeActivity screen = page("http://help.example/member.html").setup().get();
        WebView web = screen.findViewById(R.id.webView_notice_content);
        assertEquals("http://help.example/member.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("会员码有什么用？", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void offlineShowsTheErrorViewAndLoadsNothing() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the screen see no connection when it starts.
        shadowOf(network).setActiveNetworkInfo(null);
        NoticeActivity screen = page("http://help.example/member.html").setup().get();
        WebView web = screen.findViewById(R.id.webView_notice_content);
        // A null last URL means the WebView was never asked to load anything.
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_error).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }
}
