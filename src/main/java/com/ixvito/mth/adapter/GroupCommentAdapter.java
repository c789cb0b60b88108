/*
 * Shows a list of CommentBean comments, each row with an avatar, the agent name and mobile, the
 * date and the text. getView inflates group_comment_cell only when it is given no recycled view
 * and keeps the child views in a GroupCommentView holder on the row tag. The avatar loads through
 * the ImageLoader singleton. When it arrives, the anonymous listener reads the EXIF orientation
 * from the loader's disk cache file and shows a rotated copy. The adapter's own
 * ImageLoadingListener methods are empty and are not passed to the loader here.
 */
package com.ixvito.mth.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.bean.CommentBean;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class GroupCommentAdapter extends BaseAdapter implements ImageLoadingListener {

	public  ArrayList<CommentBean> mDataSource;
	 public Context mContext;
	 
	 
     public GroupCommentAdapter(Context context, ArrayList<CommentBean> array) {
	    mDataSource = array;
	    mContext = context;
     }
     
     @Override
     public int getCount() {
    	 // A null list counts as empty.
    	 return mDataSource == null ? 0 : mDataSource.size();
     }
	
     public class GroupCommentView {
    	  ImageView avatarIV;
    	  TextView agentTV;
    	  TextView dateTV;
    	  TextView textTV;
      }
	
       @Override
   	public Object getItem(int pos) {
   		// Returns null, so code that needs the comment at a position must read mDataSource
   		// directly.
   		return null;
   	}

       @Override
   	public long getItemId(int position) {
   		return position;
   	}
       
       

 	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
 		GroupCommentView cmtView;
		if (convertView == null) {
			cmtView = new GroupCommentView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_comment_cell, null);
			cmtView.avatarIV = ((ImageView)convertView.findViewById(R.id.cmt_avatar));
			cmtView.agentTV = (TextView)convertView.findViewById(R.id.cmt_agent);
			cmtView.dateTV = (TextView)convertView.findViewById(R.id.cmt_date);
			cmtView.textTV = (TextView)convertView.findViewById(R.id.cmt_text);
			convertView.setTag(cmtView);
		} else {
			cmtView = (GroupCommentView) convertView.getTag();
		}
    
		final CommentBean bean = mDataSource.get(position);
    
		// Name and mobile share one label, joined by a full-width colon.
		cmtView.agentTV.setText(
				 bean.agentName + "：" + bean.agentMobile);
		cmtView.textTV.setText(bean.text);
		cmtView.dateTV.setText(bean.cmtDate);
		
	       // The options are rebuilt on every bind. They use the default drawable while loading,
	       // for an empty URI and on failure, and they cache in memory and on disk.
	       ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	        DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.image_default)
			.showImageForEmptyUri(R.drawable.image_default)
			.showImageOnFail(R.drawable.image_default)
			.cacheInMemory()
			.cacheOnDisc()
			 .build();
	 		
		
			imageLoader.displayImage(bean.agentAvatar, cmtView.avatarIV, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// Rotate the avatar according to the EXIF orientation of the cached file
							File cacheDir = StorageUtils.getCacheDirectory(mContext);
						    HashCodeFileNameGenerator generator = new HashCodeFileNameGenerator();
						    String filename = generator.generate(imageUri);
						    try {
						        ExifInterface exif = new ExifInterface(cacheDir + "/" + filename);
						        // A file with no orientation tag reads as ORIENTATION_NORMAL, and
						        // none of the branches below match, so the matrix stays identity.
						        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						        Log.d("EXIF", imageUri + ">>>Exif: " + orientation);
						        
						        Matrix matrix = new Matrix();
						        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						            matrix.postRotate(90);
						        }
						        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						            // Rotating by -180 degrees gives the same image as rotating by
						            // 180.
						            matrix.postRotate(-180);
						        }
						        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						            matrix.postRotate(270);
						        }
						        // After a 90 or 270 degree turn the width and height swap, e.g. a
						        // 200 by 100 bitmap becomes 100 by 200.
						        Bitmap myBitmap = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);
						        ((ImageView) view).setImageBitmap(myBitmap);
						    } catch (Exception e) {
						        // Any failure, such as a missing cache file, is only logged, and
						        // the unrotated image the loader already set stays in place.
						        Log.i("exception","exception");
						    }				

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
 				   });
		  return convertView;
	}
 	
 	@Override
 	public void onLoadingStarted(String imageUri, View view) {
 	}

 	@Override
 	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
 	}

 	@Override
 	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
 	}

 	@Override
 	public void onLoadingCancelled(String imageUri, View view) {
 	}
}
