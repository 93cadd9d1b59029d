/*
 * Shows one picture full screen under a title. The title and the picture's address come from the
 * launching intent's extras, the address is loaded through Picasso, and tapping the back image
 * closes the screen.
 */
package com.soltarex.angloindianassociation;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Full-screen picture opened by EventsDetails, VirtualIDCard, MembrFrm_Detl and
 * HelpDeskResponseDetails. They pass the picture's address as "VAttachmentURL" and the title as
 * "VAttachmentName".
 */
public class ShowImageActivity extends AppCompatActivity {

    String VATTACHMENTNAME_KEY = "VAttachmentName", VATTACHMENTURL_KEY = "VAttachmentURL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        TextView txtTitle = (TextView) findViewById(R.id.txt_show_title);
        ImageView imgBack = (ImageView) findViewById(R.id.img_show_back);
        ImageView imgShow = (ImageView) findViewById(R.id.img_show_image);

        // If the font asset is missing or unreadable, only the stack trace is printed and the
        // title keeps its default typeface.
        try {
            txtTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String name = getIntent().getStringExtra(VATTACHMENTNAME_KEY);
        String url = getIntent().getStringExtra(VATTACHMENTURL_KEY);

        // A missing title extra leaves the title empty.
        txtTitle.setText(name != null ? name : "");

        // The callers append "" to the address, so a missing one arrives as "" or "null".
        if (url != null && !url.isEmpty() && !url.equalsIgnoreCase("null")) {
            // Picasso shows the placeholder until the download finishes, and the error picture if
            // it fails.
            Picasso.with(this)
                    .load(url)
                    .placeholder(R.drawable.default_zompic)
                    .error(R.drawable.error_zoom_img)
                    .into(imgShow);
        } else {
            // With no usable address, the error picture is shown at once and no request is made.
            imgShow.setImageResource(R.drawable.error_zoom_img);
        }
    }
}
