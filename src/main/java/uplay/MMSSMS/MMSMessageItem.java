/*
 * Shows a picture in a chat row, inflating the row's picture area only when it is first needed and
 * using a stock image when no bitmap is given. init must be given the row before inflateMmsView or
 * setImage is called, because the stub is looked up inside that row.
 */
package uplay.MMSSMS;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.android.mms.ui.ViewInterface;

import uplay.SMSCenter.R;

/**
 * The MMS part of a chat row: the picture view inflated from the row's mms_layout_view_stub on
 * demand, which the slideshow presenter fills.
 */
public class MMSMessageItem implements ViewInterface {
	private final Context context;
	private View row;
	private View mmsView;

	public MMSMessageItem(Context context) {
		this.context = context;
	}

	public void init(View row) {
		this.row = row;
	}

	public void inflateMmsView() {
		// A ViewStub can be inflated only once, so the inflated view is kept and reused on later
		// calls.
		if (mmsView == null)
			mmsView = ((ViewStub) row.findViewById(R.id.mms_layout_view_stub)).inflate();
		mmsView.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing when the picture area was never inflated.
	 */
	public void hideMmsViewIfNeeded() {
		if (mmsView != null)
			mmsView.setVisibility(View.GONE);
	}

	public void setImage(Bitmap bitmap) {
		inflateMmsView();
		ImageView image = (ImageView) mmsView.findViewById(R.id.image_view);
		image.setImageBitmap(bitmap != null ? bitmap
				: android.graphics.BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_menu_report_image));
	}
}
