package com.example.postsir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.destroy();
    }

    private void select(int page) {
        ((ViewPager) activity.findViewById(R.id.main_viewpage)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsRequestAndResponsePages() {
        TabLayout tabs = activity.findViewById(R.id.main_tablayout);
        assertEquals("Request", tabs.getTabAt(0).getText());
        assertEquals("Response", tabs.getTabAt(1).getText());
        Spinner type = activity.findViewById(R.id.request_type);
        assertEquals("GET", type.getItemAtPosition(0));
        assertEquals("POST", type.getItemAtPosition(1));
        assertNotNull(activity.findViewById(R.id.request_url));
        assertNotNull(activity.findViewById(R.id.request_body));
        TabLayout responseTabs = activity.findViewById(R.id.response_tablayout);
        assertEquals("Header", responseTabs.getTabAt(0).getText());
        assertEquals("Text", responseTabs.getTabAt(1).getText());
    }

    @Test
    public void aboutMenuOpensAboutActivity() {
        select(1);
        shadowOf(activity).clickMenuItem(R.id.item_about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(AboutActivity.class, intent).setup().get());
    }
}
