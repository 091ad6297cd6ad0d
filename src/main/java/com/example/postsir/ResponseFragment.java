/*
 * Hosts the response area as a ViewPager with two tab pages, a header view and a text view, each a
 * child fragment. Its options menu opens the about screen.
 */
package com.example.postsir;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.response.HeaderResponse;
import com.example.response.TextResponse;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ResponseFragment extends Fragment {

    /**
     * Tab titles by position; the order must match the fragments added to list in init.
     */
    private String[] tabName = {"Header","Text"};
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_response,null);
        init(view);
        return view;
    }
    private void init(View view) {
        list = new ArrayList<>();
        tabLayout = view.findViewById(R.id.response_tablayout);
        viewPager = view.findViewById(R.id.response_viewpage);

        list.add(new HeaderResponse());
        list.add(new TextResponse());

        for (int i = 0; i < tabName.length; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        tabLayout.setupWithViewPager(viewPager);
        // The child fragment manager makes the pages children of this fragment.
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // Titles are applied after setupWithViewPager, which builds the tabs from the adapter.
        // Here both tabName and list have two entries, so getTabAt(i) has a tab for each index.
        for (int i = 0; i < tabName.length; i++) {
             tabLayout.getTabAt(i).setText(tabName[i]);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.about,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the about item is handled here; every item still goes on to the super call.
        if(item.getItemId()==R.id.item_about){
            entryAbout();
        }
        return super.onOptionsItemSelected(item);
    }

    private void entryAbout() {
        Intent intent = new Intent(getContext(), AboutActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
