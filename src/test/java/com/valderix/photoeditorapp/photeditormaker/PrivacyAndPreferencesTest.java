/*
 * Checks that the privacy screen shows the policy text and that the splash flag kept in
 * preferences starts false and stays true once written.
 */
package com.valderix.photoeditorapp.photeditormaker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndPreferencesTest {

    @Test
    public void privacyPolicyScreenShowsThePolicyText() {
        PrivacyPolicyActivity activity = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The text is read as the first child of the first view under the content frame, so this
        // lookup breaks if the layout nests the text differently.
        TextView text = (TextView) ((ViewGroup) content).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Privacy Policy"));
    }

    @Test
    public void splashStatusIsFalseOnFreshInstallAndKeptOnceWritten() {
        PreferencesConfig config = new PreferencesConfig(RuntimeEnvironment.getApplication());
        assertFalse(config.readSplashStatus());
        config.writeSplashStatus(true);
        assertTrue(config.readSplashStatus());
        // A fresh PreferencesConfig also reads true, so the flag is stored outside the instance.
        assertTrue(new PreferencesConfig(RuntimeEnvironment.getApplication()).readSplashStatus());
    }
}
