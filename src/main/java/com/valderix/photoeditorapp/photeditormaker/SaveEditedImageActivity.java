/*
 * Shows an image whose file path arrives in the "editedImage" intent extra. onCreate decodes the
 * file into a bitmap and shows it. If the path is empty or the decode fails, a toast appears and
 * the activity finishes. The cancel icon also closes the screen.
 */
package com.valderix.photoeditorapp.photeditormaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class SaveEditedImageActivity extends Activity {

	ImageView iv_cancel, iv_image, iv_home;
	String editedImage;
	File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_edited_image);


		iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		iv_home = (ImageView) findViewById(R.id.iv_home);
		editedImage = getIntent().getStringExtra("editedImage");
		file = new File(editedImage);

		String path = file.getPath();
		if(!path.isEmpty())
		{
			Bitmap bitmap = null;
			try
			{
				// decodeFile returns null for files it cannot read or decode, and a too-large
				// image can raise OutOfMemoryError. Both cases are caught here so that each ends
				// in the null branch below.
				bitmap = BitmapFactory.decodeFile(path);
			}
			catch (Exception | OutOfMemoryError e)
			{
			}
			if(bitmap != null)
			{
				iv_image.setImageBitmap(bitmap);
			}
			else
			{
				Toast.makeText(this, "Image format not valid", Toast.LENGTH_LONG).show();
				finish();
			}
		}
		else
		{
			Toast.makeText(this, "Image format not valid", Toast.LENGTH_LONG).show();
			finish();
		}

		// The listener is still attached after finish() has been called above, but by then the
		// screen is closing.
		iv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}
}
