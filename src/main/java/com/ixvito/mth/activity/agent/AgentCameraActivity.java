/*
 * Lets the user collect up to ten photos from the gallery or camera, save a shrunken PNG of each
 * in the album directory, show thumbnails in rows of five, and upload them one at a time with a
 * CRM value. onClick handles leaving, adding and uploading, and onActivityResult feeds picked
 * bitmaps into didAddBitmap or applies deletions made in the viewer activity. photoPaths, photoNum
 * and the child order of the three row layouts are shared state that must stay in step, since a
 * photo's position in photoPaths matches its thumbnail position across the rows. Uploading is a
 * chain: doUpload starts an UploadTask for currentUpLoadIndex, whose onPostExecute calls
 * onUploadResult, which advances the index and calls doUpload again until every photo is sent or
 * one fails.
 */
package com.ixvito.mth.activity.agent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvito.mth.R;
import com.ixvito.mth.util.MTHUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AgentCameraActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell the three kinds
	 * of result apart.
	 */
	public static final int PICK_FROM_ALBUM        = 1;
	public static final int PICK_FROM_CAMERA       = 2;
	public static final int VIEW_IMAGE             = 3;
	
	/**
	 * File names, not full paths, resolved against MTHUtil.getAlbumDir(), in the same order as the
	 * thumbnails.
	 */
	private ArrayList<String> photoPaths;
	private LinearLayout photoContainer1;
	private LinearLayout photoContainer2;
	private LinearLayout photoContainer3;
	private Button addBtn;
	private EditText crmEditText;
	private ProgressDialog mpDialog;
	/**
	 * Number of photos added; raised in didAddBitmap and lowered by viewer deletions, so it tracks
	 * photoPaths.size().
	 */
	private int photoNum;
	/**
	 * One-based position of the photo being uploaded; doUpload reads photoPaths at this value
	 * minus one.
	 */
	private int currentUpLoadIndex;
	/**
	 * Taken from the launching intent and sent as the agentCode form part.
	 */
	public String agentcode;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_camera);
		
		agentcode = getIntent().getStringExtra("agentcode");
		photoNum = 0;
		
		initView();
	}

	public void initView()	{
		ImageButton backBtn = (ImageButton) findViewById(R.id.camera_back_btn);
		backBtn.setOnClickListener(this);
		
		ImageButton uplodaBtn = (ImageButton)findViewById(R.id.camera_upload);
		uplodaBtn.setOnClickListener(this);
		
		photoContainer1 = (LinearLayout) findViewById(R.id.photo_container1);
		photoContainer2 = (LinearLayout) findViewById(R.id.photo_container2);
		photoContainer3 = (LinearLayout) findViewById(R.id.photo_container3);
		crmEditText     = (EditText)     findViewById(R.id.photo_crm);
		addBtn          = (Button)       findViewById(R.id.photo_add_btn);
		
		addBtn.setOnClickListener(this);
		
		// Built once and reused for every upload step; it cannot be cancelled, so the chain is not
		// interrupted, and only onUploadResult dismisses it.
		mpDialog = new ProgressDialog(AgentCameraActivity.this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage("上传中...");
		mpDialog.setCancelable(false);
		mpDialog.setCanceledOnTouchOutside(false);
		
		photoPaths = new ArrayList<String>();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_back_btn:
			// The confirmation is asked only when photos have been added; with none the activity
			// closes at once.
			if( photoNum > 0 ) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AgentCameraActivity.this);
				builder.setMessage("是否取消上传？");
				builder.setCancelable(true);
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						AgentCameraActivity.this.finish();
					}
				});
				
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				
				AlertDialog dialog = builder.create();
				dialog.show();
			} else	
				finish();
			break;
		case R.id.camera_upload: {
			String crm = crmEditText.getText().toString();
			// Both checks show a toast and break out without starting any upload.
			if( crm.length() == 0 ) {
				Toast.makeText(this, "请填写CRM盘编", Toast.LENGTH_SHORT).show();
				break;
			}
			if( photoNum <= 0 ) {
				Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
				break;                           
			}
			
			// Uploading always starts from the first photo, so with three photos the dialog first
			// shows 1 of 3.
			currentUpLoadIndex = 1;
			mpDialog.setMessage("上传第 " + currentUpLoadIndex + "/" + photoNum + " 张");
			mpDialog.show();
			doUpload();
			
		}
			break;
		case R.id.photo_add_btn:{
			// The limit of ten matches the row handling in didAddBitmap, which has no place for an
			// eleventh thumbnail.
			if( photoNum >= 10 )
				Toast.makeText(this, "最多选择10张照片", Toast.LENGTH_SHORT).show();
			else		
			{
				final String[] sourceStrings = {"图库", "拍照"};
				AlertDialog chooseSource = new AlertDialog.Builder(this).setTitle("选择照片").setItems(sourceStrings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the chosen item: 0 opens the gallery, 1 opens the
						// camera.
						if(which==0){
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
				            intent.setType("image/*");  
				            startActivityForResult(intent, PICK_FROM_ALBUM);	
						} else if(which==1) {
							// No output URI is given, so the camera returns a small bitmap in the
							// "data" extra, which onActivityResult reads.
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
				            startActivityForResult(intent, PICK_FROM_CAMERA);	
						}	
					}
				}).setCancelable(true).show();
				
			}
			
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the photo at currentUpLoadIndex; the CRM text is read again on each step and the token
	 * comes from shared preferences, defaulting to empty.
	 */
	public void doUpload(){
		String crm = crmEditText.getText().toString();
		String url = "https://upload.example/service/addPicToMobile.do?appType=MTHAOS";
		
		SharedPreferences settings = this.getSharedPreferences("KEY_PREFERENCE_NAME",Context.MODE_PRIVATE);
		String uid = this.agentcode;
		String token = settings.getString("KEY_PRE_UTOKEN", "");
		
		// currentUpLoadIndex is one-based, hence the minus one.
		File file = new File(MTHUtil.getAlbumDir(), photoPaths.get(currentUpLoadIndex-1));
		file.exists();
		String absoultePath = file.getAbsolutePath();
		
		Log.i("TAT", "absoultepath"+ absoultePath);
		UploadTask uploadTask = new UploadTask();
		// The argument order must match params[0] to params[5] as read in
		// UploadTask.doInBackground.
		uploadTask.execute(url, uid, token, crm, "2", absoultePath);
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK)
		{ 
			if(requestCode == PICK_FROM_ALBUM)
			{ 
				if( data == null ){
					Toast.makeText(this, "图片读取错误，请重新选择", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Uri selectedImage = data.getData();
				try {
					// Gallery images are first decoded at a reduced sample size near 500 by 500;
					// didAddBitmap then applies the exact bound.
					Bitmap bm = readBitmapFromInputstream(selectedImage, 500, 500);
					if( bm == null) {
						Toast.makeText(this, "图片读取错误，请重新选择", Toast.LENGTH_SHORT).show();
						return;
					}
					
					didAddBitmap(bm);
				}catch(Exception e)
				{
					Toast.makeText(this, "图片读取错误，请重新选择", Toast.LENGTH_SHORT).show();
				}
			}
			else if( requestCode == PICK_FROM_CAMERA )
			{
				// The camera result carries its bitmap in the extras rather than as a URI.
				Bitmap theBitmap = (Bitmap) data.getExtras().get("data");  
	            didAddBitmap(theBitmap);
			}
			else if( requestCode == VIEW_IMAGE )
			{
				// The viewer returns the names of the images the user removed.
				ArrayList<String> deletedImgs = data.getExtras().getStringArrayList("deletedImgNames");
				// Each view's index is taken from photoPaths before that name is removed, so later
				// deletions see the already shifted positions. Indices 0 to 4 are in row 1 and the
				// rest are in row 2: a photo leaving row 1 is replaced by the first of row 2.
				if( deletedImgs.size() > 0 )
				{
					// The count drops by the number of removed names before the views are
					// adjusted.
					photoNum -= deletedImgs.size();
					for(int i=0; i<deletedImgs.size(); i++)
					{
						String theimg = deletedImgs.get(i);
						int theindex = photoPaths.indexOf(theimg);
						photoPaths.remove(theimg);
						// the first row holds photos 0..4, the second row the rest
						if( theindex < 5 )
							photoContainer1.removeViewAt(theindex);
						else
							photoContainer2.removeViewAt(theindex-5);
						if( theindex < 5 && photoPaths.size() >= 5 )
						{
							View moved = photoContainer2.getChildAt(0);
							photoContainer2.removeViewAt(0);
							photoContainer1.addView(moved, 4);
						}
						
						// The saved PNG is removed from the album directory as well.
						File imgpath = new File(MTHUtil.getAlbumDir(), theimg);
						imgpath.delete();
					}
					
					// The label shows the next free slot, so three remaining photos give "4/10";
					// the normal background returns because fewer than ten remain.
					addBtn.setText((photoNum+1) + "/10");
					addBtn.setBackgroundResource(R.drawable.add);
					
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * A null response means the request failed in doInBackground. Otherwise the body is a JSON
	 * array whose first object holds statusCode and msg, and only statusCode 1 counts as success.
	 * With three photos, the third success raises the index to 4, which exceeds photoNum, so the
	 * dialog closes and the activity finishes. Any failure ends the chain and leaves later photos
	 * unsent; pressing upload again restarts from the first.
	 */
	public void onUploadResult(String uploadResponse){
		if( uploadResponse == null ) {
			mpDialog.dismiss();
			Toast.makeText(AgentCameraActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}
		else{
			try {
				JSONArray array = new JSONArray(uploadResponse);
				JSONObject jsonObj = array.getJSONObject(0);
				int statuscode = MTHUtil.paresInt(jsonObj.getString("statusCode"));
				
				if( statuscode != 1 ) {
					mpDialog.dismiss();
					Toast.makeText(this, "上传失败，" + jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				else {
					currentUpLoadIndex ++;
					if( currentUpLoadIndex <= photoNum )
					{
						mpDialog.setMessage("上传第 " + currentUpLoadIndex + "/" + photoNum + " 张");
						doUpload();
					}
					else
					{
						mpDialog.dismiss();
						Toast.makeText(this, "所有图片上传成功！", Toast.LENGTH_LONG).show();
						finish();
					}
					
				}
			} catch (JSONException e) {
				mpDialog.dismiss();
				Toast.makeText(AgentCameraActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Performs the multipart POST off the main thread and returns the response body, or null when
	 * a ClientProtocolException or IOException occurs; onPostExecute hands the result back on the
	 * UI thread, where the dialog and toasts can be used.
	 */
	private class UploadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String resultString = null;
			
			try {
				String url = params[0];
				HttpPost httpPost = new HttpPost(url);
				// Four text parts and one file part named "file" make up the form.
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				entity.addPart("agentCode", new StringBody(params[1]));
				entity.addPart("token", new StringBody(params[2]));
				entity.addPart("crmId", new StringBody(params[3]));
				entity.addPart("appType", new StringBody(params[4]));
				
				File file = new File(params[5]);
				FileBody pic = new FileBody(file);
				entity.addPart("file", pic);
				
				httpPost.setEntity(entity);
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse response;
			
				response = httpclient.execute(httpPost);

				resultString = EntityUtils.toString(response.getEntity());
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return resultString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			AgentCameraActivity.this.onUploadResult(result);
		}
		
	}
	
	/**
	 * Saves a copy no larger than 500 pixels on its constrained side, builds a thumbnail bounded
	 * by 50dp, and places it in the rows. The file name comes from the current time in whole
	 * seconds.
	 */
	public void didAddBitmap(Bitmap theBitmap)
	{
		int width = theBitmap.getWidth();
		int height = theBitmap.getHeight();
		
		Date date = new Date();
		String fileName = "upload_" + date.getTime()/1000 + ".png";
		
		File file = new File(MTHUtil.getAlbumDir(), fileName);
		// A failure to create the file is only logged; the later write opens its own stream on the
		// path.
		if( !file.exists() ) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String absoultePath = file.getAbsolutePath();
		
	
		Bitmap storeBitmap = null; 
		// The aspect ratio is kept and the width check comes first: 1000 by 800 becomes 500 by
		// 400, while 400 by 1000 takes the height branch and becomes 200 by 500.
		if( width > 500 || height > 500 )
		{
			int newwidth=width;
			int newheight=height;
			if( width > 500 )
			{
				newwidth=500;
				newheight = (int)(height/(float)width*500);
			}	
			else if( height> 500)
			{
				newheight = 500;
				newwidth = (int)(width/(float)height*500);
			}
			
			storeBitmap = Bitmap.createScaledBitmap(theBitmap, newwidth, newheight, false);
		}
		else{
			storeBitmap = Bitmap.createBitmap(theBitmap);
		}
		
		// The stored file is written from the 500-bound copy, not from the thumbnail.
		AgentCameraActivity.writBitmpToLocal(storeBitmap, absoultePath);
		
		photoPaths.add(fileName);
		
		Bitmap showBitmap = null;
		// The thumbnail bound is 50dp converted to pixels, scaled from the stored copy by the same
		// width-first rule.
		int showRect = MTHUtil.dip2px(this, 50);
		if( width > showRect || height > showRect )
		{
			int newwidth=width;
			int newheight=height;
			if( width > showRect )
			{
				newwidth= showRect;
				newheight = (int)(height/(float)width * showRect);
			}	
			else if( height> showRect)
			{
				newheight = showRect;
				newwidth = (int)(width/(float)height * showRect);
			}
			
			showBitmap = Bitmap.createScaledBitmap(storeBitmap, newwidth, newheight, false);
		}
		else{
			showBitmap = Bitmap.createBitmap(storeBitmap);
		}
		
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(showBitmap);
		// Thumbnails take the add button's layout parameters, so they share its size and margins.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams )addBtn.getLayoutParams();
		imageView.setLayoutParams(params);
		// The tag is the photo's file name; its position in photoPaths at the time of the touch is
		// passed to the viewer as the start index.
		imageView.setTag(fileName);
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The position is looked up on each touch because deletions shift later photos.
				int tag = photoPaths.indexOf(v.getTag());
				
				int action = event.getAction();
				if( action == MotionEvent.ACTION_DOWN )
				{
					Intent i = new Intent
							(AgentCameraActivity.this, UploadPictureViewerActivity.class);
					i.putExtra("mImgNames", photoPaths);
					i.putExtra("initIndex", tag);
					startActivityForResult(i, VIEW_IMAGE);
				}
				
				// Returning false leaves the touch unconsumed.
				return false;
			}
		});
		
		// Photos 1 to 4 go before the add button in row one; photo 5 fills index 4 and the button
		// moves to row two; photos 6 to 9 go at photoNum minus 6, so photo 7 lands at index 1
		// before the button; photo 10 fills row two, and the button moves to row three with a red
		// background.
		photoNum ++;
		addBtn.setText((photoNum+1) + "/10");
		if( photoNum < 5 )
			photoContainer1.addView(imageView, photoNum-1);
		else if( photoNum == 5 )
		{
			photoContainer1.addView(imageView, photoNum-1);
			addBtn.setLayoutParams(params);
			((ViewGroup) addBtn.getParent()).removeView(addBtn);
			photoContainer2.addView(addBtn);		
		}
		else if( photoNum < 10 )
			photoContainer2.addView(imageView, photoNum-6);
		else if( photoNum == 10 )
		{
			photoContainer2.addView(imageView, photoNum-6);
			((ViewGroup) addBtn.getParent()).removeView(addBtn);
			photoContainer3.addView(addBtn);			
			addBtn.setBackgroundResource(R.drawable.add_red);
		}
		
		// Both large bitmaps are released once saved and scaled; the thumbnail bitmap remains in
		// use by the view.
		if( !storeBitmap.isRecycled() )
			storeBitmap.recycle();
		
		if( !theBitmap.isRecycled() )
			theBitmap.recycle();
	}
	
	/**
	 * Compresses the whole bitmap to PNG in memory, then writes the bytes to the path; PNG is
	 * lossless, so the quality of 100 has no effect. Errors are only logged and leave the file
	 * partial or empty.
	 */
	public static void writBitmpToLocal(Bitmap bm, String mCameraPath) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bitmapdata = baos.toByteArray();

		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(mCameraPath));
			out.write(bitmapdata);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			
			if(out != null)	{
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Deletes files with the listed names from the app's cache directory.
	 */
	public void clearCacheDir()
	{
		for(int i=0; i<photoPaths.size(); i++)
		{
			String theimg = photoPaths.get(i);
			File imgpath = new File(this.getCacheDir(), theimg);
			imgpath.delete();
		}
	}
	
	/**
	 * Decodes in two passes, bounds first and then pixels, opening the stream twice because the
	 * first pass consumes it. The smaller of the two rounded ratios is used, so neither side drops
	 * far below the request: 2000 by 1500 against 500 by 500 gives ratios 3 and 4 and a sample
	 * size of 3. A FileNotFoundException yields null; other exceptions reach the caller.
	 */
	public Bitmap readBitmapFromInputstream(Uri uri, int rqsW, int rqsH)
	{
		
		Bitmap theBitmap = null;
		ContentResolver cr = this.getContentResolver();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeStream(cr.openInputStream(uri), null, options); 
			
			int height = options.outHeight;
	        int width = options.outWidth;
	        int inSampleSize = 1;

	        if (height > rqsH || width > rqsW) {
	            int heightRatio = Math.round((float) height/ (float) rqsH);
	            int widthRatio = Math.round((float) width / (float) rqsW);
	            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	        }   
	        
	        options.inSampleSize = inSampleSize;

	        // Decode bitmap with inSampleSize set
	        options.inJustDecodeBounds = false;
	        theBitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null, options);
            
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		return theBitmap;
	}
}
