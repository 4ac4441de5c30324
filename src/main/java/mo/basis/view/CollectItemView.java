/*
 * Row view for a collected item: initView inflates collect_item_layout into this LinearLayout,
 * caches the row container, two text views and the play and delete icons, and sets the size of
 * both texts. Callers then fill the row through the setters, or reach the children through the
 * getters to attach listeners or styles.
 */
package mo.basis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mo.basis.activity.R;
import app.basis.util.DensityUtil;

public class CollectItemView extends LinearLayout {
	private LinearLayout itemLayout;
	private TextView itemClassView;
	private TextView itemNameView;
	private ImageView playImageView;
	private ImageView deleteImageView;
	
	public CollectItemView(Context context) {
		super(context);
		initView(context);
	}
	
	public CollectItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public CollectItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this as the root attaches the layout, so view is this object and the
		// lookups below search the inflated children.
		View view = inflater.inflate(R.layout.collect_item_layout, this);
		
		itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
		
		itemClassView = (TextView) view.findViewById(R.id.item_class);
		itemNameView = (TextView) view.findViewById(R.id.item_name);
		
		playImageView = (ImageView) view.findViewById(R.id.item_paly);
		deleteImageView = (ImageView) view.findViewById(R.id.item_delete);
		
		// The converted size is passed as raw pixels, so the TextView applies no further scaling.
		itemClassView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.toPx(20));
		itemNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.toPx(20));
	}
	
	public void clearBackground() {
		// Clears only the inner row container's background, not the background of this view.
		itemLayout.setBackgroundDrawable(null);
	}
	
	public TextView getItemClassView() {
		return itemClassView;
	}
	
	public LinearLayout getItemLayout() {
		return itemLayout;
	}
	
	public TextView getItemNameView() {
		return itemNameView;
	}
	
	public ImageView getItemPlayImageView() {
		return playImageView;
	}
	
	public ImageView getItemDeleteImageView() {
		return deleteImageView;
	}
	
	public void setItemClass(String class_) {
		itemClassView.setText(class_);
	}
	
	public void setItemName(String name) {
		itemNameView.setText(name);
	}
	
	public void setmItemClassLayoutParams(LinearLayout.LayoutParams classLayoutParams) {
		// The given params replace the text view's own, so any weight or margins it had from the
		// layout file are lost unless the caller sets them again.
		itemClassView.setLayoutParams(classLayoutParams);
	}

	public void setmItemLayoutBackground(int checked_background) {
		itemLayout.setBackgroundResource(R.drawable.layout_checked);
	}	
	
	public void setmItemNameLayoutParams(LinearLayout.LayoutParams nameLayoutParams) {
		itemNameView.setLayoutParams(nameLayoutParams);
	}	
	
	
}
