/*
 * Shows the headers of a response in a fragment. The fragment registers with the default EventBus
 * in onCreate and unregisters in onDestroy, so it receives Message events only while it exists.
 * onCreateView inflates the layout and keeps its header container. Each Message clears that
 * container and adds one selectable text row per header entry.
 */
package com.example.response;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.entity.Message;
import com.example.postsir.R;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HeaderResponse extends Fragment {
    private LinearLayout layoutList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册eventbus
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_response_header,null);
        init(view);
        return view;

    }

    private void init(View view) {
        layoutList = view.findViewById(R.id.response_header);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which the view changes below require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverMessage(Message message) {
        // Clearing first makes each message replace the previous headers rather than add to them.
        layoutList.removeAllViews();
        for (Map.Entry<String,List<String>> entry : message.getHeaderFields().entrySet()) {
            //添加至布局
            StringBuilder header = new StringBuilder();
            Log.d("TAG", "receiverMessage: " + entry.getKey());
            // An entry with a null key is shown under the label "Status Code" instead.
            if (entry.getKey() == null) {
                header.append("Status Code");
                header.append(":");
            }
            else {
                header.append(entry.getKey());
                header.append(":");
            }
            List<String> list = entry.getValue();
            // Values are joined with no separator, so a key "A" with values ["x","y"] shows as
            // "A:xy".
            for (String s : list) {
                header.append(s);
            }
            View view = getHeaderView(header);
            layoutList.addView(view);
        }
    }

    /**
     * Builds a full-width, wrap-height TextView whose text the user can select and copy.
     */
    private View getHeaderView(StringBuilder header) {
        TextView view = new TextView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(header.toString());
        view.setTextIsSelectable(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
