/*
 * Shows the JPEG files of the public external folder that Directory.DCIM names as square
 * thumbnails, newest first by modification time, and opens a tapped file's path in
 * SaveEditedImageActivity under the extra "editedImage". onCreate fills the images list once, and
 * the adapter and the click listener both index it by position, so the grid order and the list
 * order are the same.
 */
package com.valderix.photoeditorapp.photeditormaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.constant.Directory;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.BitmapFactoryUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * My Albums: the JPEG files in the folder the editor saves to by default, newest first. A tap
 * opens one in {@link SaveEditedImageActivity}.
 */
public class MyImagesActivity extends Activity {

    /**
     * Longest side of a decoded thumbnail, in pixels.
     */
    private static final int THUMBNAIL_SIZE = 256;

    /**
     * Filled only in onCreate, so adapter positions stay valid for clicks.
     */
    private final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_images);

        File folder = Environment.getExternalStoragePublicDirectory(Directory.DCIM.dir);
        File[] files = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Lowercasing makes the match ignore case, so IMG.JPG and photo.Jpeg pass; folders
                // are left out even if their name ends that way.
                String name = file.getName().toLowerCase();
                return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg"));
            }
        });
        // listFiles returns null when the folder is missing or unreadable; the grid is then empty.
        if (files != null) {
            images.addAll(Arrays.asList(files));
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b to a puts larger, newer timestamps first; Long.compare avoids the
                // overflow that subtracting longs could cause.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        GridView grid = (GridView) findViewById(R.id.images_grid);
        grid.setAdapter(new ImagesAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), SaveEditedImageActivity.class);
                intent.putExtra("editedImage", images.get(position).getAbsolutePath());
                startActivity(intent);
            }
        });
    }

    private class ImagesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public File getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its size and scale type, so only a new cell gets them.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(MyImagesActivity.this);
                // Each cell is a third of the screen width square; CENTER_CROP fills it without
                // distortion by cutting the longer side.
                int size = getResources().getDisplayMetrics().widthPixels / 3;
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String path = getItem(position).getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode reads only the image's size, no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The ratio is the thumbnail size over the longest side: for a 4000x3000 photo, 256 /
            // 4000 = 0.064.
            int sampleSize = BitmapFactoryUtils.calculateSampleSize(
                    THUMBNAIL_SIZE / (float) Math.max(options.outWidth, options.outHeight), Float.MAX_VALUE);
            // A fresh Options clears inJustDecodeBounds, so this decode returns pixels at the
            // chosen sample size.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
            return imageView;
        }
    }
}
