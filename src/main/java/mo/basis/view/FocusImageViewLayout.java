/*
 * Tile that stacks a content image, a focus highlight image, a data area and two scrolling text
 * lines, all inflated from foucus_iamge_layout. Callers position the data area and the highlight
 * with the margin setters, swap images by resource id, and show or hide the highlight as focus
 * changes; the getters expose the children for any other styling.
 */
package mo.basis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mo.basis.activity.R;

public class FocusImageViewLayout extends RelativeLayout {
	
	private ImageView contentImage;
	private ImageView focusImage;
	private MarqueeTextView marqueeTextView;
	private MarqueeTextView bottomTextView;
	private RelativeLayout dataLayout;

	public FocusImageViewLayout(Context context) {
		super(context);
		initView(context);
	}
	
	public FocusImageViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public FocusImageViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.foucus_iamge_layout, this);
		
		contentImage = (ImageView) view.findViewById(R.id.content_image);
		focusImage = (ImageView) view.findViewById(R.id.focus_image);
		marqueeTextView = (MarqueeTextView) view.findViewById(R.id.marquee_view);
		dataLayout = (RelativeLayout) view.findViewById(R.id.data_layout);
		bottomTextView = (MarqueeTextView) view.findViewById(R.id.bottom_text);
	}
	
	public void setDataMargins(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {	
		// A fresh MATCH_PARENT params object replaces the one from the layout file, so any
		// alignment rules on data_layout are dropped and only these margins position it inside the
		// tile.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		
		dataLayout.setLayoutParams(params);
	}
	
	public void setFocusMargins(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {	
		// This is the same replacement as setDataMargins, so the highlight fills the tile minus
		// these pixel margins; for example, 10 on every side leaves it 20 px narrower and 20 px
		// shorter than the tile.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		
		focusImage.setLayoutParams(params);
	}
	
	public MarqueeTextView getBottomTextView() {
		return bottomTextView;
	}
	
	public ImageView getContentImageView() {
		return contentImage;
	}
	
	public ImageView getFocusImageView() {
		return focusImage;
	}
	
	public MarqueeTextView getMarqueeTextView() {
		return marqueeTextView;
	}
	
	public void setContentImageViewRes(int resid) {
		contentImage.setImageResource(resid);
	}
	
	public void setFocusImageViewRes(int resid) {
		focusImage.setImageResource(resid);
	}
	
	public void setFocusImageViewVisible(boolean visible) {
		if (visible) {
			focusImage.setVisibility(View.VISIBLE);
		} else {
			// GONE takes the highlight out of layout passes as well as out of drawing.
			focusImage.setVisibility(View.GONE);
		}
	}
}
