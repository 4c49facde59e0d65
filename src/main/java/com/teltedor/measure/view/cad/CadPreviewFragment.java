/*
 * Renders a preview of the CAD title block and shows it in a zoomable WebView. It fills an HTML
 * template from the app assets with the model fields. initData reads the model from the arguments
 * and, only when one is present, starts a background thread. That thread reads cad.html,
 * substitutes the placeholders and posts the finished page to a main-looper handler, which loads
 * it into the WebView. The posted task uses the webView field set in initViews, so the view must
 * exist by the time it runs.
 */
package com.teltedor.measure.view.cad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.cad.CadModel;
import com.teltedor.measure.view.quotation.BaseTitleFragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CadPreviewFragment extends BaseTitleFragment implements View.OnClickListener {

  /**
   * Also returned as the page name.
   */
  private static final String TAG = "CADInfoPreviewFragment";

  private CadModel model;
  private WebView webView;

  private Handler handler;

  public static CadPreviewFragment newInstance(CadModel model) {
    CadPreviewFragment fragment = new CadPreviewFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("data", model);
    fragment.setArguments(bundle);
    return fragment;
  }

  {
    // Bound to the main looper so the worker thread can hand its result to the UI thread.
    handler = new Handler(Looper.getMainLooper());
  }

  @Override
  protected void initData() {
    Bundle bundle = getArguments();
    if (bundle != null) {
      model = (CadModel) bundle.getSerializable("data");
      if (model != null) {
        loadTemplate();
      }
    }
  }

  private void loadTemplate() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // Lines are appended without their line breaks, so the template reaches the WebView as a
          // single line.
          StringBuilder builder = new StringBuilder("");
          // Any failure in this block, such as a missing asset, is caught below and only printed,
          // and the WebView then stays blank.
          InputStream inputStream = getContext().getAssets().open("cad.html");
          BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
          String line;
          while ((line = reader.readLine()) != null) {
            builder.append(line);
          }

          final String html = fillTemplate(builder);

          reader.close();

          // WebView must be used on the main thread, so loading is posted rather than done here.
          handler.post(new Runnable() {
            @Override
            public void run() {
              // A null encoding means the data is not decoded as base64; the charset in the MIME
              // type marks the text as UTF-8.
              webView.loadData(html, "text/html; charset=UTF-8",
                  null);
            }
          });

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  @Override
  protected void initViews() {
    super.initViews();
    ViewStub stub = (ViewStub) rootView.findViewById(R.id.cad_content_stub);
    stub.setLayoutResource(R.layout.layout_cad_preview);
    stub.inflate();
    setTitle("预览图框");
    webView = (WebView) rootView.findViewById(R.id.webview_cad_preview);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setDisplayZoomControls(false);
  }

  private String fillTemplate(StringBuilder html) {
    if (html == null) {
      return "";
    }

    // String.replace swaps every occurrence, so a placeholder used twice is filled twice. Values
    // are escaped, so "A&B" shows as typed instead of being read as markup.
    String formattedHtml = html.toString();

    // unset fields are shown empty instead of failing the replacement
    formattedHtml = formattedHtml.replace("{{company}}", htmlText(model.companyName));
    formattedHtml = formattedHtml.replace("{{address}}", htmlText(model.companyAddress));
    formattedHtml = formattedHtml.replace("{{phone}}", htmlText(model.companyPhone));
    formattedHtml = formattedHtml.replace("{{website}}", htmlText(model.companyWebSite));
    formattedHtml = formattedHtml.replace("{{designer}}", htmlText(model.producerName));
    formattedHtml = formattedHtml.replace("{{mobile}}", htmlText(model.producerPhone));

    // Formatted as zero-padded year-month-day in the default locale and time zone. It is not
    // escaped, since this pattern yields no markup characters.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    String formatDate = df.format(new Date());
    formattedHtml = formattedHtml.replace("{{date}}", formatDate);

    return formattedHtml;
  }

  private static String htmlText(String value) {
    // Null becomes empty. Otherwise &, <, >, and quotes are escaped, so "A<B" becomes "A&lt;B".
    return value == null ? "" : TextUtils.htmlEncode(value);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_cad;
  }

  @Override
  protected String getPageName() {
    return TAG;
  }
}
