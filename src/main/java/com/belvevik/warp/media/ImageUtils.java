/*
 * Captures a layout's drawing cache as a square bitmap, writes bitmaps as JPEG files on external
 * storage and fetches a bitmap over HTTP. The three methods are independent, though a bitmap from
 * captureLayout can be passed straight to saveBitmap. The public bitmap field keeps the most
 * recent capture.
 */
package com.belvevik.warp.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.RelativeLayout;

import com.belvevik.warp.ZombieFaceWarpPhotoResizeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {

	private Context context;
	public Bitmap bitmap;
	
	public ImageUtils(Context c){
		context = c;
	}
	
	public Bitmap captureLayout(RelativeLayout layout){
		// Turning the cache off and then on again drops any earlier cached image, so
		// getDrawingCache rebuilds it from what the layout shows now.
		layout.setDrawingCacheEnabled(false);
		layout.setDrawingCacheEnabled(true);
		
		bitmap = layout.getDrawingCache();
		// Crops from the top-left corner to imageSize by imageSize; createBitmap throws if the
		// layout is smaller than that square.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, ZombieFaceWarpPhotoResizeActivity.imageSize, ZombieFaceWarpPhotoResizeActivity.imageSize);
		
		return bitmap;
	}
	
	public String saveBitmap(int count,Bitmap bmp){

        String root = Environment.getExternalStorageDirectory().toString();
        
        File folder = new File(root + File.separator + "/FaceChanger");
        // The name depends only on count, so saving twice with count 3 replaces Image_3.jpg.
        String name = "Image_" + count + ".jpg";
        File imageFile = new File(folder, name);
        
        if(!folder.exists()){
        	folder.mkdir();
        }
        if(imageFile.exists()){
        	imageFile.delete();
        }
        try(FileOutputStream out = new FileOutputStream(imageFile)){
        	bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        	
        	out.flush();
        	
        }catch(Exception e){
        	// Write errors are only printed, and the path below is still returned even if no file
        	// was written.
        	e.printStackTrace();
        }
        
		return imageFile.getAbsolutePath();
		
	}
	
	public Bitmap downloadBitmap(String uri){
		Bitmap bitmap;
		try{
			URL url = new URL(uri);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			
			try (InputStream inputStream = connection.getInputStream()) {
				bitmap = BitmapFactory.decodeStream(inputStream);
			} finally {
				connection.disconnect();
			}
			
		} catch (IOException e) {
			// I/O failures give null; decodeStream also gives null when the response is not a
			// decodable image.
			bitmap = null;
			e.printStackTrace();
		}
		
		return bitmap;
	}
}
