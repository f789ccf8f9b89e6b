/*
 * Stand-in for the photo picker library (view.photopicker, outside code not in this tree): lists
 * the pictures in the device's Pictures and DCIM folders and the app's own Pictures folder; the
 * user ticks up to the allowed number and confirms. Answers "select_result" and
 * "select_result_Original" (always false: the pictures are for compressing).
 */
package com.briretia.weichat.view.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_result";
    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_RESULT_ORIGINAL = "select_result_Original";

    private final ArrayList<String> pictures = new ArrayList<>();
    private ListView listView;
    private int maxTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean multi = getIntent().getIntExtra(EXTRA_SELECT_MODE, SelectModel.MULTI.ordinal()) == SelectModel.MULTI.ordinal();
        maxTotal = multi ? getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9) : 1;
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(getExternalFilesDir("Pictures"));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> finishWithSelection());
        layout.addView(done);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, pictures));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listView.getCheckedItemCount() > maxTotal) {
                listView.setItemChecked(position, false);
            }
        });
        layout.addView(listView);
        setContentView(layout);
    }

    private void collect(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                pictures.add(file.getAbsolutePath());
            }
        }
    }

    private void finishWithSelection() {
        ArrayList<String> chosen = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < pictures.size(); i++) {
            if (checked.get(i)) {
                chosen.add(pictures.get(i));
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, chosen);
        data.putExtra(EXTRA_RESULT_ORIGINAL, false);
        setResult(chosen.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }
}
