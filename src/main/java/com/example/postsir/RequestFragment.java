/*
 * Builds the request form: the user picks GET or POST, types a URL and an optional body, adds
 * headers through a dialog, then sends from the options menu. Headers are held twice: in
 * mapHeader, which is what gets sent, and as one inflated row per header in headerList and
 * headerListView. Deletion picks rows and map entries by the same position, so the three must stay
 * in step. The request runs on a worker thread, reports progress and outcome through the handler,
 * and posts the response with its request as a Message on EventBus. History events received from
 * EventBus refill the form with a past request.
 */
package com.example.postsir;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.example.entity.History;
import com.example.header.HeaderFragmentDialog;
import com.example.tools.ProcessDialog;
import com.example.tools.StreamTools;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RequestFragment extends Fragment {

    private ProcessDialog processDialog;

    private Spinner spinner_type;

    private String[] type;

    private EditText urlEditText;

    private EditText bodyEditText;

    private LinearLayout headerListView;

    private LinearLayout requestListHeaderLayout;

    /**
     * Headers applied to each request. It is null until the first header is added and is set back
     * to null when a history is loaded; sendHttp and removeHeader both treat null as no headers.
     */
    private Map<String, String> mapHeader;

    /**
     * Inflated header rows, kept in the same order as mapHeader's iteration so that an index into
     * one matches the other.
     */
    private List<View> headerList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Paired with the unregister call in onDestroy; receiverHistory only gets events while
        // this registration holds.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, layout parameters from the container are not applied to the inflated
        // root.
        View view = inflater.inflate(R.layout.activity_request,null);
        init(view);
        return view;
    }

    private void init(View view) {
        headerList = new ArrayList<>();

        processDialog = new ProcessDialog(getContext());
        spinner_type = view.findViewById(R.id.request_type);
        urlEditText = view.findViewById(R.id.request_url);
        headerListView = view.findViewById(R.id.request_list);
        bodyEditText = view.findViewById(R.id.request_body);
        requestListHeaderLayout = view.findViewById(R.id.request_list_header);
        // The header section starts hidden. setHeader shows it, and it hides again when the last
        // row is deleted or a history is loaded.
        requestListHeaderLayout.setVisibility(View.GONE);

        // Spinner position 0 is GET and 1 is POST; receiverHistory selects by these same indices.
        type = new String[]{"GET", "POST"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, type);
        spinner_type.setAdapter(adapter);
        spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any method other than POST disables the body and clears it, so text typed for
                // POST is lost when switching to GET.
                if(!"POST".equals(type[i])){
                    bodyEditText.setEnabled(false);
                    bodyEditText.setText("");
                }else {
                    bodyEditText.setEnabled(true);
                }

            }

            //没有选中任何东西时
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    private void showDialog() {
        // Each map the dialog hands back through its listener goes to setHeader.
        HeaderFragmentDialog dialog = new HeaderFragmentDialog();
        dialog.show(getChildFragmentManager(), null);
        dialog.setOnHeaderListener(new HeaderFragmentDialog.OnHeaderListener() {
            @Override
            public void onHeaderListener(Map<String, String> mapHeader) {
                setHeader(mapHeader);
            }
        });
    }

    /**
     * A one-entry map counts as a single added header and is merged in; a map of any other size
     * replaces the whole set, as when a history is loaded. For example, with {A=1} stored, input
     * {B=2} adds a B row, while input {A=9} keeps A=1 and sends code 3 for the duplicate toast. An
     * empty map takes the replace branch, which leaves no rows but still shows the section.
     */
    private void setHeader(Map<String, String> mapHeader) {
        if(mapHeader==null){
            return;
        }
        if(mapHeader.size()==1){
            // The map is created only when needed, so null keeps meaning "no headers" for the
            // other methods.
            if(this.mapHeader==null){
                this.mapHeader = new LinkedHashMap<String, String>();
            }
            for(Map.Entry<String, String> entry:mapHeader.entrySet()){
                if(!this.mapHeader.containsKey(entry.getKey())){
                    this.mapHeader.put(entry.getKey(),entry.getValue());

                    View view = getHeaderView(entry.getKey(),entry.getValue());
                    headerList.add(view);
                    headerListView.addView(view);
                }else {
                    handler.sendEmptyMessage(3);
                }
            }

        }else {
            // The caller's map object itself is stored, so later removals in removeHeader also
            // change that map, such as a History's header map.
            this.mapHeader = mapHeader;
            headerListView.removeAllViews();
            for(Map.Entry<String, String> entry:mapHeader.entrySet()){
                View view = getHeaderView(entry.getKey(),entry.getValue());
                headerList.add(view);
                headerListView.addView(view);
            }
        }

        requestListHeaderLayout.setVisibility(View.VISIBLE);
    }

    private void sendMessage() {

        // The selected item is the spinner's entry from the type array.
        String method = spinner_type.getSelectedItem().toString();
        if ("GET".equals(method)) {
            // A GET passes a null body, so sendHttp opens no output stream.
            sendHttp(method,null);
        } else if ("POST".equals(method)) {

            String body = bodyEditText.getText().toString().trim();
            // The body is trimmed first, so a whitespace-only body counts as empty and the POST
            // stops with a toast.
            if ("".equals(body)) {
                Toast.makeText(getContext(),"POST请求body为必填",Toast.LENGTH_SHORT).show();
                return;
            } else {
                sendHttp(method,body);
            }
        }
    }

    private void sendHttp(final String method, final String body) {
        new Thread() {
            @Override
            public void run() {
                // The empty-URL check sends code 2 before code 4, so on that path no progress
                // dialog is shown and none has to be dismissed.
                String urlStr = urlEditText.getText().toString().trim();
                if ("".equals(urlStr)) {
                    handler.sendEmptyMessage(2);
                    return;
                }

                handler.sendEmptyMessage(4);

                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // Both timeouts are 5000 ms, so a stalled connect or read fails after about
                    // five seconds and takes the catch path.
                    urlConnection.setReadTimeout(5000);
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setRequestMethod(method);

                    // Each stored header becomes a request property; setRequestProperty replaces
                    // any earlier value with the same name.
                    if (mapHeader != null && mapHeader.size() > 0) {
                        for (Map.Entry<String, String> entry : mapHeader.entrySet()) {
                            urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }

                    if (body != null && !"".equals(body)) {
                        // The body is sent as typed, in UTF-8; Content-Length counts its bytes.
                        byte[] param = body.getBytes("UTF-8");
                        // Because this is set after the user headers, it overrides any
                        // Content-Length the user added.
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(param.length));
                        urlConnection.setDoOutput(true);
                        OutputStream os = urlConnection.getOutputStream();
                        os.write(param);
                        os.close();
                    }

                    // Starts the exchange and reads the status before the body and response
                    // headers are read.
                    urlConnection.getResponseCode();
                    InputStream inputStream = urlConnection.getInputStream();
                    Map<String, List<String>> headerFields = urlConnection.getHeaderFields();

                    // The whole response body is read into one string before the stream is closed
                    // and the connection released.
                    String json = StreamTools.readStream(inputStream);
                    inputStream.close();
                    urlConnection.disconnect();
                    com.example.entity.Message message = new com.example.entity.Message();
                    // The history records the request as sent, holding the same mapHeader object
                    // rather than a copy of it.
                    History history = new History();
                    history.setBody(body);
                    history.setHeader(mapHeader);
                    history.setMethod(method);
                    history.setUrl(urlStr);
                    message.setJson(json);
                    message.setHistory(history);
                    message.setHeaderFields(headerFields);
                    // The response is posted before the success toast. Any failure, such as a bad
                    // URL, a timeout or an error status, shows the failure toast and hides the
                    // progress dialog.
                    EventBus.getDefault().post(message);

                    // The handler queues messages in order, so the success toast is handled before
                    // the dismissal, both on the main thread.
                    handler.sendEmptyMessage(1);
                    handler.sendEmptyMessage(5);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure path also sends 5, so the progress dialog shown by code 4 is
                    // dismissed on both outcomes.
                    handler.sendEmptyMessage(6);
                    handler.sendEmptyMessage(5);
                }
            }
        }.start();
    }

    /**
     * Created on the main thread, so messages sent from the request thread run the toasts and
     * progress dialog on the UI thread. Codes: 1 sent, 2 empty URL, 3 duplicate header, 4 show
     * progress, 5 hide progress, 6 failed. Nothing runs once the fragment has left its activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getContext() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    Toast.makeText(getContext(), "发送成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getContext(), "URL不能为空", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getContext(), "已有相同头部信息,不能再填写", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    processDialog.showDialog();
                    break;
                case 5:
                    processDialog.dismissDialog();
                    break;
                case 6:
                    Toast.makeText(getContext(), "发送失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * ThreadMode.MAIN delivers this on the main thread, so the views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverHistory(History history) {
        Log.d("TAG", "receiverHistory: "+history);
        Log.d("TAG", "receiverHistory: "+history.getBody());

        // Clearing all header state first makes the history's headers replace the current ones.
        // Without it, a one-entry history map would be merged into the headers already shown.
        headerList.clear();
        headerListView.removeAllViews();
        mapHeader = null;
        requestListHeaderLayout.setVisibility(View.GONE);

        // A null body leaves whatever text the body field already holds.
        if(history.getBody()!=null){
            bodyEditText.setText(history.getBody());
        }

        if(history.getHeader()!=null){
            setHeader(history.getHeader());
        }

        String method = history.getMethod();
        String url = history.getUrl();
        urlEditText.setText(url);
        // A method other than GET or POST leaves the spinner where it is.
        if ("GET".equals(method)) {
            spinner_type.setSelection(0);
        } else if ("POST".equals(method)) {
            spinner_type.setSelection(1);
        }

    }

    //显示头部信息
    private View getHeaderView(String key, String value) {
        // Each row shows "key=value"; for example, Accept with text/plain shows
        // "Accept=text/plain".
        View view = View.inflate(getContext(), R.layout.activity_header, null);
        TextView textView = view.findViewById(R.id.header_add_header);
        textView.setText(key + "=" + value);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu, menu);
    }


    /**
     * Index of the entry chosen in the delete dialog. It is reset to 0 each time to match the item
     * the dialog preselects.
     */
    private int chose;
    //删除头部信息
    public void removeHeader() {
        if (this.mapHeader == null || this.mapHeader.size() == 0) {
            Toast.makeText(getContext(), "没有可以删除的头部信息", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Keys are listed in mapHeader's iteration order, so position chose names both the key
            // and the row at that index in headerList.
            final String[] items = new String[this.mapHeader.size()];
            int i=0;
            for(Map.Entry<String,String> entry:this.mapHeader.entrySet()){
                items[i] = entry.getKey();
                i++;
            }

            chose = 0;
            builder.setTitle("请选择要删除的条目");
            builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            chose = which;
                        }
                    })

                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the row, the map entry and the list entry at the same index,
                            // and hides the section once no rows remain.
                            if (chose != -1) {
                                headerListView.removeView(headerList.get(chose));
                                mapHeader.remove(items[chose]);
                                headerList.remove(chose);
                                if(headerList.size()==0){
                                    requestListHeaderLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item ends with the super call, which returns false by default.
        switch (item.getItemId()){
            case R.id.item_add:
                showDialog();
                break;
            case R.id.item_delete:
                removeHeader();
                break;
            case R.id.item_send:
                sendMessage();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the EventBus registration made in onCreate, so the bus no longer holds this
        // fragment.
        EventBus.getDefault().unregister(this);

    }
}
