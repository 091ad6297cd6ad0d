/*
 * Fragment that stays registered on EventBus for its whole life and writes the formatted body of
 * each Message into one TextView.
 */
package com.example.response;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.entity.Message;
import com.example.postsir.R;
import com.example.tools.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the body of each received Message, laid out by JsonUtils.stringToJSON.
 */
public class TextResponse extends Fragment {
    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the fragment gets messages for as long as it
        // exists, even while its view is off screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_response_text,null);
        textView = view.findViewById(R.id.response_text);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverMessage(Message message) {
        // Runs on the main thread because of ThreadMode.MAIN. A body {"method":"GET"} becomes a
        // tab-indented block over three lines.
        textView.setText(JsonUtils.stringToJSON(message.getJson()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
