/*
 * Replacement for the image selector library (com.yuyh.imgsel, not served): lists the pictures in
 * the shared Pictures and DCIM folders, lets the user tick up to maxNum of them and returns their
 * paths as the string list extra "result". It needs no layout: its views are made here.
 */
package com.yuyh.library.imgsel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * Walks the public Pictures and DCIM folders for .jpg, .jpeg and .png files and shows them in a
 * three-column grid. It returns the ticked paths under RESULT only when the button is pressed. The
 * library lists pictures through MediaStore and, in single-select mode, returns as soon as one is
 * tapped. Here a single-select tap only moves the tick, and needCamera, backResId, statusBarColor
 * and allImagesText go unused. With rememberSelected, earlier choices that still exist start
 * ticked.
 */
public class ISListActivity extends Activity {

    public static final String CONFIG = "config";
    public static final String RESULT = "result";

    private static ArrayList<String> remembered = new ArrayList<>();
    private final ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> selected = new ArrayList<>();
    private ISListConfig config;
    private Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ISListConfig) getIntent().getSerializableExtra(CONFIG);
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        if (config.rememberSelected) {
            for (String path : remembered) {
                if (images.contains(path)) {
                    selected.add(path);
                }
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(config.title);
        title.setTextColor(config.titleColor);
        title.setBackgroundColor(config.titleBgColor);
        title.setPadding(24, 24, 24, 24);
        root.addView(title);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ImageAdapter());
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        confirm = new Button(this);
        confirm.setTextColor(config.btnTextColor);
        confirm.setBackgroundColor(config.titleBgColor);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remembered = new ArrayList<>(selected);
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT, selected));
                finish();
            }
        });
        root.addView(confirm);
        setContentView(root);
        showCount();
    }

    private void findImages(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file.getAbsolutePath());
            }
        }
    }

    private void showCount() {
        confirm.setText(config.btnText + "(" + selected.size() + "/" + config.maxNum + ")");
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String path = images.get(position);
            FrameLayout cell = new FrameLayout(ISListActivity.this);
            ImageView image = new ImageView(ISListActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            if (ISNav.getInstance().getImageLoader() != null) {
                ISNav.getInstance().getImageLoader().displayImage(ISListActivity.this, path, image);
            }
            final CheckBox check = new CheckBox(ISListActivity.this);
            check.setChecked(selected.contains(path));
            check.setClickable(false);
            cell.addView(check);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selected.contains(path)) {
                        selected.remove(path);
                    } else if (!config.multiSelect) {
                        selected.clear();
                        selected.add(path);
                    } else if (selected.size() < config.maxNum) {
                        selected.add(path);
                    }
                    check.setChecked(selected.contains(path));
                    notifyDataSetChanged();
                    showCount();
                }
            });
            return cell;
        }
    }
}
