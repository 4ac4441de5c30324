/*
 * Compound view inflated from custom_imagetext whose image and text children are found lazily. The
 * getters and text methods run a depth-first search for the first matching child only while the
 * cached field is still null, then reuse the cached view. setViewSize places the whole view at a
 * fixed offset and size inside a RelativeLayout parent, and setMarquee drives the found text
 * view's own scrolling loop.
 */
package mo.basis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mo.basis.activity.R;
import app.basis.util.Logger;

public class ImageTextView extends RelativeLayout {
	private ImageView imageView = null;
	private MarqueeTextView textView = null;
	
	public ImageTextView(Context context) {
		super(context);
		// Neither constructor looks up the children; the search waits for the first getter or
		// setter call.
		LayoutInflater.from(context).inflate(R.layout.custom_imagetext, this);
		Logger.debug(ImageTextView.class.getName(), "构建ImageTextView()成功");
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_imagetext, this);
	}
			
	/**
	 * 查找ImageView，并且记录子控件
	 */
	private ImageView findImageView(ViewGroup parViewGroup) {
		// Children are scanned in index order and ViewGroups are descended into; a match is stored
		// in the imageView field, and the method returns that field, not the result of the
		// recursive call.
		int childCount = parViewGroup.getChildCount();
		for (int i=0;i<childCount;i++) {
			View childView = parViewGroup.getChildAt(i);
			if (childView == null) continue;
			
			if (childView instanceof ImageView) {
				imageView = (ImageView)childView;
				break;
			}
			
			if (childView == null || (!(childView instanceof ViewGroup))) continue;
			
			findImageView((ViewGroup) childView);
		}
		
		if (imageView == null) {
			Logger.debug(ImageTextView.class.getName(), "imageView=null?");
		}
		return imageView;
	}
	
	/**
	 * 查找TextView，并且记录子控件
	 */
	private MarqueeTextView findTextView(ViewGroup parViewGroup) {
		// This is the same walk as findImageView, storing the first text child in textView.
		int childCount = parViewGroup.getChildCount();
		for (int i=0;i<childCount;i++) {
			View childView = parViewGroup.getChildAt(i);
			if (childView == null) continue;
			
			if (childView instanceof TextView||(childView instanceof MarqueeTextView)) {
				textView = (MarqueeTextView)childView;
				break;
			}
			
			if (childView == null || (!(childView instanceof ViewGroup))) continue;
			
			findTextView((ViewGroup) childView);
		}
		
		if (textView == null) {
			Logger.debug(ImageTextView.class.getName(), "TextView=null?");
		}
		return textView;
	}
	
	public void setViewSize(int cx, int cy, int width, int height){	
		// The view is pinned to its parent's top-left corner and then offset by the margins; for
		// example, cx 100 and cy 40 put its corner 100 px right and 40 px down.
		RelativeLayout.LayoutParams  layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.leftMargin = cx;
		layoutParams.topMargin = cy;
		this.setLayoutParams(layoutParams);
		Logger.debug(ImageTextView.class.getName(), "setViewSize（）");
	}
	
	public ImageView getImageView() {
		if (imageView == null) {
			findImageView(this);
		}
		
		return imageView;
	}
	
	public MarqueeTextView getTextView() {
		if (textView == null) {
			findTextView(this);
		}
		
		return textView;
	}
	
	public void setMarquee(boolean start) {
		if (textView == null) {
			findTextView(this);
		}
		if (start){
			textView.startMarquee();
		}
		else {
			textView.stopMarquee();
		}
	}
	
	public void setText(String text) {		
		if (textView == null) {
			findTextView(this);
		}
		// If no text child is found, the call only logs and changes nothing.
		if (textView != null ) {
			textView.setText(text);
		}
		else {
			Logger.debug(ImageTextView.class.getName(), "textView=null");
		}
	}
	
	public void setTextVisible(boolean visible) {
		if (visible) {
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
	
}
