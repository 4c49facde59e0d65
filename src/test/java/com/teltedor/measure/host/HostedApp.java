/*
 * Starts the app's launcher Activity inside the sandbox, follows any screen that finishes at once
 * after starting another, prints the final view tree and can write a PNG of it. run() resolves the
 * launcher through the package manager and drives each Activity through setup. It then idles the
 * main looper so posted work has run before the screen is read. dump and screenshot only read the
 * final decor view, and of the command-line arguments only the first, an output file path, is
 * used.
 */
package com.teltedor.measure.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs inside the Robolectric sandbox: starts the launcher Activity and shows its screen. */
public final class HostedApp implements Runnable {
  private final String[] args;

  public HostedApp(String[] args) {
    this.args = args;
  }

  @Override
  public void run() {
    Application app = RuntimeEnvironment.getApplication();
    // The query is limited to this app's package, so only its own launcher entries match; if
    // several match, the first is used.
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    main.setPackage(app.getPackageName());
    List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
    if (found.isEmpty()) {
      throw new IllegalStateException("no launcher activity in the manifest");
    }
    String name = found.get(0).activityInfo.name;
    System.out.println("Starting " + name + " (sdk " + android.os.Build.VERSION.SDK_INT + ")");
    Class<? extends Activity> cls;
    try {
      // asSubclass throws ClassCastException when the named class is not an Activity.
      cls = Class.forName(name).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
    // Makes the intent explicit, naming the resolved class, before it is handed to the Activity.
    main.setClassName(app.getPackageName(), name);
    // setup() takes the Activity through create, start, post-create, resume and making it visible.
    ActivityController<? extends Activity> controller =
        Robolectric.buildActivity(cls, main).setup();
    // Idling runs what the Activity posted to the main looper, so a hand-over made from a posted
    // task is caught by the loop below.
    shadowOf(Looper.getMainLooper()).idle();
    Activity activity = controller.get();
    // A screen that hands over at once (the first launch opens the guide) is followed.
    Intent next;
    // Each pass tears down the finished screen and sets up the one it started; the loop stops at
    // the first screen that stays open or that finishes without starting another.
    while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
      System.out.println("  -> " + next.getComponent().getClassName());
      controller.pause().stop().destroy();
      try {
        cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      }
      controller = Robolectric.buildActivity(cls, next).setup();
      shadowOf(Looper.getMainLooper()).idle();
      activity = controller.get();
    }
    // The decor view holds the whole window, so the dump and screenshot include its frame as well
    // as the content.
    View root = activity.getWindow().getDecorView();
    dump(root, 0);
    if (args.length > 0) {
      screenshot(root, args[0]);
    }
    controller.pause().stop().destroy();
  }

  private static void screenshot(View root, String file) {
    // The bitmap takes the root's laid-out size in pixels, and drawing the root onto a canvas over
    // it renders the whole tree.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (OutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality value 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (java.io.IOException e) {
      throw new RuntimeException(e);
    }
    System.out.println("Screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + file);
  }

  /**
   * Prints one line per view, indented two spaces per level, with its class, id name, size and any
   * text, then recurses into the children depth-first.
   */
  private static void dump(View v, int depth) {
    StringBuilder line = new StringBuilder();
    for (int i = 0; i < depth; i++) {
      line.append("  ");
    }
    line.append(v.getClass().getSimpleName());
    if (v.getId() != View.NO_ID) {
      // getResourceEntryName throws for an id made at run time with no resource entry; such views
      // print without a name.
      try {
        line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
      } catch (RuntimeException ignored) {
        // id without a name
      }
    }
    line.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
    if (v instanceof TextView) {
      line.append(" \"").append(((TextView) v).getText()).append('"');
    }
    System.out.println(line);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        dump(g.getChildAt(i), depth + 1);
      }
    }
  }
}
