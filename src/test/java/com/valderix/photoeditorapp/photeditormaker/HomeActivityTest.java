/*
 * Checks the home screen in Robolectric: what creating it sets up, and where each of its three
 * cards leads.
 */
package com.valderix.photoeditorapp.photeditormaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startShowsTitleInAssetFontWithSplashAnimationAndThreeCards() {
        // Only create runs at first, so the SDK getters, the title font and the animation are
        // checked before the activity starts and becomes visible.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        HomeActivity home = controller.get();
        // Creating the home screen already fills the SDK's app-wide getters, and the resource
        // getter returns the application's resources.
        assertNotNull(FramesSdk.getAppRsContext());
        assertEquals(home.getApplication().getResources(), FramesSdk.getAppResource());
        TextView title = home.findViewById(R.id.app_name);
        assertEquals("Photo Editor Maker", title.getText().toString());
        // A typeface other than the default shows that a custom font was applied to the title.
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());
        assertEquals(1500, title.getAnimation().getDuration());
        controller.start().resume().visible();
        for (int id : new int[]{R.id.Choose_Camera, R.id.Choose_Albums, R.id.Choose_Frames}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void framesCardOnlyToastsAndTheOtherCardsOpenTheirScreens() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.Choose_Frames).performClick();
        assertEquals("We will update soon", ShadowToast.getTextOfLatestToast());
        // The Frames card starts no activity; it only shows the toast.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.Choose_Camera).performClick();
        assertStarted(home, MainActivity.class);
        home.findViewById(R.id.Choose_Albums).performClick();
        assertStarted(home, MyImagesActivity.class);
    }

    /**
     * Reading the next started activity uses up that entry, so the calls have to follow the order
     * of the clicks; only the class name of the component is compared.
     */
    private static void assertStarted(Activity activity, Class<?> expected) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }
}
