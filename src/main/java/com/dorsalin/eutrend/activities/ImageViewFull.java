/*
 * Shows one image full screen in a PhotoView, loading it with Picasso from the address passed in
 * the "image" extra. The close button finishes the screen with RESULT_OK.
 */
package com.dorsalin.eutrend.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.application.AppClass;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

public class ImageViewFull extends Activity {
    private static final String TAG = "ImageViewFull";
    private ImageView btClose;
    private PhotoView photoView;
    private String url;

    @Override
    public void onResume() {
        super.onResume();
        // The shared visibility flag is raised after the superclass resume and dropped on pause,
        // so it is true only while this screen is in front.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            url = b.getString("image");
            Log.e(TAG, "onCreate: " + url);
        }

        photoView = findViewById(R.id.photo);
        btClose = findViewById(R.id.btClose);
        // The bundled graph drawable shows first. A non-empty address replaces it with the loaded
        // image, and a failed load shows the not-found image instead.
        photoView.setImageResource(R.drawable.graph);
        if (url != null && !url.equals(""))
            Picasso.get().load(url).error(R.drawable.image_not_found_rect).into(photoView);

        btClose.setOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });
    }

}
