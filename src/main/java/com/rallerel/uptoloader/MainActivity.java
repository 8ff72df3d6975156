package com.rallerel.uptoloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The main screen: one entry for each screen. Started with the extra "settings" it shows
 * SettingsFragment instead, and a text shared from another app goes on to instaapi.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * DownloadManager ids of the downloads started in this process, oldest first.
     */
    public static ArrayList<Long> downloadid = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Intent.ACTION_SEND.equals(getIntent().getAction()) && getIntent().hasExtra(Intent.EXTRA_TEXT)) {
            Intent shared = new Intent(this, instaapi.class);
            shared.putExtra("sharedurl", getIntent().getStringExtra(Intent.EXTRA_TEXT));
            startActivity(shared);
        }
        if (getIntent().getBooleanExtra("settings", false)) {
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
            }
            return;
        }
        final Class[] screens = {instaapi.class, whatsappapi.class, recyclerview.class, queue.class, MainActivity.class};
        String[] entries = {getString(R.string.mn_instaapi), getString(R.string.mn_whatsappapi),
                getString(R.string.mn_files), getString(R.string.mn_queue), getString(R.string.mn_settings)};
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent open = new Intent(MainActivity.this, screens[position]);
                open.putExtra("settings", screens[position] == MainActivity.class);
                startActivity(open);
            }
        });
        setContentView(list);
        SplashActivity.showImediateAds(this);
    }

    /**
     * SettingsFragment asks for the storage permission through this activity, so the answer is
     * handed on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
