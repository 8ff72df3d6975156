/*
 * Small working replacement for the folder picker library com.macao.directorypicker, which no
 * registry serves: lists the folders from external storage down, opens one on a tap ("..", the
 * first row below the top, goes up) and returns the folder it shows with RESULT_OK under
 * String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS).
 */
package com.macao.directorypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class directoryPicker extends Activity {
    File top = Environment.getExternalStorageDirectory();
    File current;
    Button choose;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        choose = new Button(this);
        root.addView(choose);
        ListView list = new ListView(this);
        root.addView(list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = adapter.getItem(position);
                show("..".equals(name) ? current.getParentFile() : new File(current, name));
            }
        });
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, new Intent().putExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS), current.getAbsolutePath()));
                finish();
            }
        });
        setContentView(root);
        show(top);
    }

    void show(File folder) {
        current = folder;
        choose.setText("Choose " + folder.getAbsolutePath());
        ArrayList<String> names = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    names.add(f.getName());
                }
            }
        }
        Collections.sort(names);
        if (!folder.equals(top)) {
            names.add(0, "..");
        }
        adapter.clear();
        adapter.addAll(names);
    }
}
