/*
 * Builds an AlertDialog from activity_header_dialog with a key field and a value field. The
 * positive button calls the listener directly, so setOnHeaderListener must run before the dialog
 * is shown. The negative button only dismisses the dialog.
 */
package com.example.header;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.example.postsir.R;

import java.util.Collections;
import java.util.Map;

/**
 * Asks for one request header; confirming hands it to the OnHeaderListener as a one-entry map.
 */
public class HeaderFragmentDialog extends DialogFragment {

    private OnHeaderListener onHeaderListener;

    public interface OnHeaderListener {
        void onHeaderListener(Map<String, String> mapHeader);
    }

    public void setOnHeaderListener(OnHeaderListener onHeaderListener) {
        this.onHeaderListener = onHeaderListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.activity_header_dialog, null);
        final EditText keyEditText = view.findViewById(R.id.header_key);
        final EditText valueEditText = view.findViewById(R.id.header_value);
        return new AlertDialog.Builder(getContext())
                .setTitle("添加头部信息")
                .setView(view)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Key and value are both trimmed, so a key of only spaces counts as empty,
                        // while the value may stay empty.
                        String key = keyEditText.getText().toString().trim();
                        // An empty key adds no header.
                        if (!"".equals(key)) {
                            // The map from Collections.singletonMap is immutable, so a listener
                            // has to copy its entry rather than add to it.
                            onHeaderListener.onHeaderListener(Collections.singletonMap(key, valueEditText.getText().toString().trim()));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
