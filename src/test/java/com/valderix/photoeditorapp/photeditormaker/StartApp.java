/*
 * Drives the app in Robolectric from outside, like a user, and reports what ends up on screen. It
 * reads system properties to build a starting intent, starts the activity, and may click one view
 * by id name. It may then answer a pending camera request with a JPEG file and click a second
 * view. After each step, follow moves to any activity that was started inside the app's package.
 * The run ends by printing the latest toast and every visible text, then saving a PNG of the decor
 * view.
 */
package com.valderix.photoeditorapp.photeditormaker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as a user would (the manifest's Application, then its launcher
 * activity or -Dstart.activity with -Dstart.extra=key=value), clicks -Dstart.click (a view id
 * name), answers a camera request with -Dstart.camera (a JPEG), clicks -Dstart.then on the screen
 * reached, follows each started activity,
 * prints the texts on the screen and saves a PNG of it to -Dstart.png. Not a test: run it with
 * mvn test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty name means the manifest's launcher intent; otherwise the name is taken relative
        // to the package, so "ui.Main" becomes the package name plus ".ui.Main".
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setComponent(new ComponentName(context, context.getPackageName() + "." + name));
        String extra = System.getProperty("start.extra", "");
        if (!extra.isEmpty()) {
            // The extra is split at its first '=', so "mode=a=b" gives key "mode" and value "a=b";
            // with no '=' at all, substring(0, -1) throws StringIndexOutOfBoundsException.
            intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        // Granted before show so that permission checks made during the activity's setup already
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity activity = show(intent);
        String click = System.getProperty("start.click", "");
        if (!click.isEmpty()) {
            activity.findViewById(context.getResources().getIdentifier(click, "id", context.getPackageName())).performClick();
            // The click may have started another activity, so control passes to it before the
            // camera step looks for a pending request.
            activity = follow(activity);
        }
        String camera = System.getProperty("start.camera", "");
        // Peeking leaves the request queued, so the later getNextStartedActivityForResult still
        // finds and consumes the same one.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                : shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Only an image-capture request is answered; any other pending request, or none, skips
        // this step.
        if (!camera.isEmpty() && request != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The JPEG bytes go to the request's EXTRA_OUTPUT URI, as a camera app would write
            // them, so the photo exists before the result arrives.
            try (OutputStream os = context.getContentResolver().openOutputStream(out)) {
                os.write(Files.readAllBytes(Paths.get(camera)));
            }
            // The result carries RESULT_OK and an empty intent, so the activity must read the
            // photo from the output URI, not from the result data.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent());
            activity = follow(activity);
        }
        String then = System.getProperty("start.then", "");
        if (!then.isEmpty()) {
            activity.findViewById(context.getResources().getIdentifier(then, "id", context.getPackageName())).performClick();
            // Settling runs posted main-looper work first, so an activity started from that work
            // is queued before follow looks.
            settle();
            activity = follow(activity);
        }
        print(activity);
    }

    private static Activity show(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the component names a class that is not an
        // Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible before the looper is
        // settled.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        System.out.println("activity: " + cls.getSimpleName() + (controller.get().isFinishing() ? " (finishing)" : ""));
        return controller.get();
    }

    private static Activity follow(Activity activity) throws Exception {
        // Taking the next started intent consumes it. Intents without a component, or aimed at
        // another package (a camera or share app, say), leave the current activity in place.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !next.getComponent().getPackageName().equals(activity.getPackageName())) {
            return activity;
        }
        return show(next);
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds of idling the main looper with 100 ms sleeps (about two seconds) let
        // background threads post results back and have them run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void print(Activity activity) throws Exception {
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        texts(root);
        // Math.max keeps both sizes at least 1, because createBitmap rejects a zero width or
        // height from a view that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }

    private static void texts(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree, so texts inside hidden or
        // gone containers are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child order, so texts print in layout tree
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
