/*
 * Keeps a log of sent requests in SQLite through DBUtils and shows it as a list. Each Message
 * posted on EventBus inserts one row built from its History. loadHistory then rebuilds both
 * histories and the adapter from the table, newest id first. Both lists are filled in the same
 * loop, so list row i is histories.get(i), which the click handler relies on.
 */
package com.example.postsir;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.example.entity.History;
import com.example.entity.Message;
import com.example.tools.DBUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the History of each received Message in table info and lists the saved rows, newest
 * first. Choosing a row posts its History, which RequestFragment loads into the request page.
 */
public class HistoryFragment extends Fragment {
    private DBUtils dbUtils;
    /**
     * Parallel to the adapter rows: it has the same length and order after each loadHistory.
     */
    private List<History> histories;
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbUtils = new DBUtils(getContext());
        // Unregistered in onDestroy, together with closing the database helper.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_history,null);
        init(view);
        return view;
    }

    private void init(View view) {
        histories = new ArrayList<>();
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);
        ListView listView = view.findViewById(R.id.history_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Read again, so that no header map that the request page has since changed is handed on.
                loadHistory();
                // Index i is valid in the fresh list because the reload yields the rows in the
                // same newest-first order as those shown.
                EventBus.getDefault().post(histories.get(i));
            }
        });
        loadHistory();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverMessage(Message message) {
        History history = message.getHistory();
        // The header map is stored as JSON text, for example {"X-Token":"abc"}. A null map stays
        // SQL NULL, so toMap can give null back.
        String header = history.getHeader() == null ? null : new JSONObject(history.getHeader()).toString();
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // Values go in as bind arguments, so quotes or other SQL characters in url, header or body
        // are stored as they are.
        dbUtils.getWritableDatabase().execSQL("insert into info(url,method,header,body,date) values(?,?,?,?,?)",
                new Object[]{history.getUrl(), history.getMethod(), header, history.getBody(), date});
        loadHistory();
    }

    private void loadHistory() {
        histories.clear();
        adapter.clear();
        // Column indexes 0 to 4 below follow the order of this select list.
        Cursor cursor = dbUtils.getReadableDatabase().rawQuery("select url,method,header,body,date from info order by id desc", null);
        while (cursor.moveToNext()) {
            History history = new History();
            history.setUrl(cursor.getString(0));
            history.setMethod(cursor.getString(1));
            history.setHeader(toMap(cursor.getString(2)));
            history.setBody(cursor.getString(3));
            history.setDate(cursor.getString(4));
            histories.add(history);
            // Row text is the method and url on one line and the date on the next.
            adapter.add(history.getMethod() + " " + history.getUrl() + "\n" + history.getDate());
        }
        cursor.close();
    }

    // Reads the saved header JSON back into a map, in its saved order.
    private Map<String, String> toMap(String header) {
        // A null column means no headers were saved, so null is returned instead of an empty map.
        if (header == null) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<>();
        try {
            JSONObject json = new JSONObject(header);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged. The entries read before the failure are kept, which
            // may leave the map empty.
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dbUtils.close();
    }
}
