/*
 * Hosts the Request, Response and History pages in a ViewPager driven by FragmentAdapter, with a
 * TabLayout linked to the pager and labelled from tabName.
 */
package com.example.postsir;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private String[] tabName = {"Request","Response","History"};
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        list = new ArrayList<>();
        tabLayout = findViewById(R.id.main_tablayout);
        viewPager = findViewById(R.id.main_viewpage);

        // The order must match tabName.
        list.add(new RequestFragment());
        list.add(new ResponseFragment());
        list.add(new HistoryFragment());

        // Every page registers on EventBus in onCreate, so all of them are kept from the start.
        viewPager.setOffscreenPageLimit(list.size() - 1);

        tabLayout.setupWithViewPager(viewPager);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // Tabs exist only after setAdapter, and the adapter supplies no page titles, so the texts
        // are set here. tabName may not be longer than list, or getTabAt returns null.
        for (int i = 0; i < tabName.length; i++) {
            tabLayout.getTabAt(i).setText(tabName[i]);
        }
    }
}
