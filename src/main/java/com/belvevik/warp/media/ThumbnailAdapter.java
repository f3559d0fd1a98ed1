/*
 * Supplies a gallery-style adapter whose views are thumbnails from one of four fixed drawable
 * arrays, selected once by the mode passed to the constructor. getCount returns the length of that
 * array, and getView indexes the same array by position. This keeps every position in range for
 * modes 0 to 3. Items carry no data object or id, so a selection listener must work from the
 * position alone.
 */
package com.belvevik.warp.media;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvevik.warp.R;

public class ThumbnailAdapter extends BaseAdapter {
	/**
	 * The constructor's mode argument is compared with these values; getCount treats any mode
	 * other than 0, 1 or 2 like MODE_IMG.
	 */
	private final int MODE_EYE = 0;
	private final int MODE_HAT = 1;
	private final int MODE_FACE = 2;
	private final int MODE_IMG = 3;
	private final int MODE_OTHER = 4;
	private Context context;
	private int[] eyeIds ;
	private int[] imgIds ;
	private int[] faceIds;
	private int[] hatIds;
	private int mode;
	
	public ThumbnailAdapter(Context ctx, int mode) {
		context = ctx;
		// Holds 21 entries, with eye0 placed last, so position 20 shows eye0.
		eyeIds = new int[] {R.drawable.zombie_face_thumb_eye1, R.drawable.zombie_face_thumb_eye2 , R.drawable.zombie_face_thumb_eye3 , R.drawable.zombie_face_thumb_eye4 , R.drawable.zombie_face_thumb_eye5, R.drawable.zombie_face_thumb_eye6, R.drawable.zombie_face_thumb_eye7, R.drawable.zombie_face_thumb_eye8, R.drawable.zombie_face_thumb_eye9, R.drawable.zombie_face_thumb_eye10,R.drawable.zombie_face_thumb_eye11,R.drawable.zombie_face_thumb_eye12,R.drawable.zombie_face_thumb_eye13,R.drawable.zombie_face_thumb_eye14,R.drawable.zombie_face_thumb_eye15,R.drawable.zombie_face_thumb_eye16,R.drawable.zombie_face_thumb_eye17,R.drawable.zombie_face_thumb_eye18,R.drawable.zombie_face_thumb_eye19,R.drawable.zombie_face_thumb_eye20,R.drawable.zombie_face_thumb_eye0};
		
		imgIds = new int[] {R.drawable.zombie_face_thumb_img1 , R.drawable.zombie_face_thumb_img2, R.drawable.zombie_face_thumb_img3, R.drawable.zombie_face_thumb_img4, R.drawable.zombie_face_thumb_img5, R.drawable.zombie_face_thumb_img6, R.drawable.zombie_face_thumb_img7, R.drawable.zombie_face_thumb_img8, R.drawable.zombie_face_thumb_img9, R.drawable.zombie_face_thumb_img10, R.drawable.zombie_face_thumb_img11, R.drawable.zombie_face_thumb_img12, R.drawable.zombie_face_thumb_img13, R.drawable.zombie_face_thumb_img14, R.drawable.zombie_face_thumb_img15, R.drawable.zombie_face_thumb_img16, R.drawable.zombie_face_thumb_img17, R.drawable.zombie_face_thumb_img18, R.drawable.zombie_face_thumb_img19, R.drawable.zombie_face_thumb_img20, R.drawable.zombie_face_thumb_img21, R.drawable.zombie_face_thumb_img22, R.drawable.zombie_face_thumb_img23, R.drawable.zombie_face_thumb_img24, R.drawable.zombie_face_thumb_img25,R.drawable.zombie_face_thumb_img26, R.drawable.zombie_face_thumb_img27, R.drawable.zombie_face_thumb_img28, R.drawable.zombie_face_thumb_img29, R.drawable.zombie_face_thumb_img30, R.drawable.zombie_face_thumb_img31, R.drawable.zombie_face_thumb_img32};
		
		// Holds 20 entries, with face0 placed last, so position 19 shows face0.
		faceIds = new int[] {R.drawable.zombie_face_thumb_face1 ,R.drawable.zombie_face_thumb_face3,R.drawable.zombie_face_thumb_face4, R.drawable.zombie_face_thumb_face5, R.drawable.zombie_face_thumb_face6, R.drawable.zombie_face_thumb_face7, R.drawable.zombie_face_thumb_face8, R.drawable.zombie_face_thumb_face9, R.drawable.zombie_face_thumb_face10, R.drawable.zombie_face_thumb_face11, R.drawable.zombie_face_thumb_face12, R.drawable.zombie_face_thumb_face13, R.drawable.zombie_face_thumb_face14, R.drawable.zombie_face_thumb_face15, R.drawable.zombie_face_thumb_face16, R.drawable.zombie_face_thumb_face17, R.drawable.zombie_face_thumb_face18, R.drawable.zombie_face_thumb_face19, R.drawable.zombie_face_thumb_face20, R.drawable.zombie_face_thumb_face0};
		
		// Holds 20 entries from hat0 to hat19, so position n shows hatn.
		hatIds = new int[] {R.drawable.zombie_face_thumb_hat0 ,R.drawable.zombie_face_thumb_hat1,R.drawable.zombie_face_thumb_hat2, R.drawable.zombie_face_thumb_hat3, R.drawable.zombie_face_thumb_hat4, R.drawable.zombie_face_thumb_hat5, R.drawable.zombie_face_thumb_hat6, R.drawable.zombie_face_thumb_hat7, R.drawable.zombie_face_thumb_hat8, R.drawable.zombie_face_thumb_hat9, R.drawable.zombie_face_thumb_hat10, R.drawable.zombie_face_thumb_hat11, R.drawable.zombie_face_thumb_hat12, R.drawable.zombie_face_thumb_hat13, R.drawable.zombie_face_thumb_hat14, R.drawable.zombie_face_thumb_hat15, R.drawable.zombie_face_thumb_hat16, R.drawable.zombie_face_thumb_hat17, R.drawable.zombie_face_thumb_hat18, R.drawable.zombie_face_thumb_hat19};
		
		this.mode = mode ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		// A new ImageView is built on every call and convertView is ignored. No view is recycled,
		// and the view that is returned always matches the current mode.
		ImageView imageView = new ImageView(context);
		switch (mode) {
		case MODE_EYE:
			imageView.setImageResource(eyeIds[position]);
			break;
		case MODE_HAT:
			imageView.setImageResource(hatIds[position]);
			break;
		
		case MODE_FACE:
			imageView.setImageResource(faceIds[position]);
			break;
			
		case MODE_IMG:
			imageView.setImageResource(imgIds[position]);
			break;	
			
		// For any other mode, for example 4, getCount still reports the 32 imgIds entries, but
		// each of those views is left without an image and only gets the padding.
		default:
			break;
		}
		// The padding is given in pixels: 20 on the left and right and none above or below, which
		// spaces the thumbnails horizontally.
		imageView.setPadding(20, 0, 20, 0);
		return imageView;
	}

	@Override
	public int getCount() {
		
		// For example, mode 1 gives 20 and mode 3 gives 32.
		return (mode == MODE_EYE)? eyeIds.length : (mode == MODE_HAT ? hatIds.length : (mode == MODE_FACE ? faceIds.length : imgIds.length ));
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public boolean isEmpty() {
		// BaseAdapter reports empty when getCount is 0, and none of the arrays is empty, so this
		// always returns false.
		return super.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public Object getItem(int location) {
		
		// No item object is exposed; every position returns null.
		return null ;
	}

	@Override
	public long getItemId(int id) {
		
		// Every position reports id 0, so ids cannot tell items apart.
		return 0;
	}
	
	
}
