/*
 * Item row with a singer line, a name line, a sign icon and three action icons whose images show
 * only while one of those icons has focus. Callers record action names with setActionIcon, which
 * keeps up to three, and attach each icon's target item with setActionTag. When an action icon
 * gains focus, the shared FocusListener calls setViewVisible(true), which redraws the recorded
 * actions into the icons in order and highlights the row; on focus loss the icons are blanked and
 * the row background is removed.
 */
package mo.basis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.app.bean.UiItem;

import java.util.ArrayList;

import mo.basis.activity.R;

public class DoActionView extends LinearLayout {
	
	private ImageView oneImage;
	private ImageView twoImage;
	private ImageView threeImage;
	private ImageView signImage;
	private RelativeLayout itemLayout;
	
	/**
	 * Action names in the order they were recorded, capped at three by setActionIcon; index 0
	 * feeds oneImage, 1 feeds twoImage and 2 feeds threeImage.
	 */
	private ArrayList<String> actions = new ArrayList<String>();
	private TextView singerView;
	private TextView nameView;
	
	/**
	 * One listener instance is shared by all three action icons, so focus on any of them toggles
	 * the whole row.
	 */
	OnFocusChangeListener focusListener;
	
	/**
	 * 焦点变化监听器
	 */
	class FocusListener implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View focusView, boolean hasFocus) {	
			setViewVisible(hasFocus);
		}	
	}
	
	public DoActionView(Context context) {
		super(context);
		// The listener has to exist before initView, because bindFocusListeners hands it to the
		// icons; if it were created later, the icons would be given null.
		focusListener = new FocusListener();
		initView(context);
	}
	
	public DoActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		focusListener = new FocusListener();
		initView(context);
	}
	
	public DoActionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		focusListener = new FocusListener();
		initView(context);
	}
	
	private void bindFocusListeners() {
		oneImage.setFocusable(true);
		oneImage.setOnFocusChangeListener(focusListener);
		
		twoImage.setFocusable(true);
		twoImage.setOnFocusChangeListener(focusListener);
		
		threeImage.setFocusable(true);
		threeImage.setOnFocusChangeListener(focusListener);
	}
	
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.action_view_layout, this);
		
		itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
		
		singerView = (TextView) view.findViewById(R.id.item_songer);
		nameView = (TextView) view.findViewById(R.id.item_name);
		
		signImage = (ImageView) view.findViewById(R.id.item_sign);
		oneImage = (ImageView) view.findViewById(R.id.item_one);
		twoImage = (ImageView) view.findViewById(R.id.item_two);
		threeImage = (ImageView) view.findViewById(R.id.item_three);
		
		bindFocusListeners();
	}
	
	public void setLeftMargin(View view, int margin) {
		// The cast requires the view's parent to be a LinearLayout; params from any other parent
		// type make it throw ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.leftMargin = margin;
		view.setLayoutParams(params);
	}
	
	/**
	 * 设置操作图标，最多记录3个操作动作
	 */
	public void setActionIcon(ImageView actionView, String actionName) {
		// Names match case-insensitively; an unknown name leaves the image unchanged but is still
		// recorded below.
		if (actionName.equalsIgnoreCase("p")) {
			actionView.setImageResource(R.drawable.action_play_bg);
		} else if (actionName.equalsIgnoreCase("d")) {
			actionView.setImageResource(R.drawable.action_delete_bg);
		} else if (actionName.equalsIgnoreCase("a")) {
			actionView.setImageResource(R.drawable.action_add_bg);
		} else if (actionName.equalsIgnoreCase("s")) {
			actionView.setImageResource(R.drawable.action_stick_bg);
		} else if (actionName.equalsIgnoreCase("c")) {
			actionView.setImageResource(R.drawable.action_collect_bg);
		}
		
		// Only the first three names are kept; a fourth call still draws its icon but is not
		// remembered, so the next focus redraw ignores it.
		if (actions.size() < 3) {
			actions.add(actionName);
		}
	}
	
	/**
	 * 操作动作：p播放，d删除，a添加，s置顶，c收藏
	 */
	public void setActionTag(ImageView actionView, String actionName, UiItem bean) {
		UiItem cloneBean = null;
		// The play icon carries the bean itself, while every other action carries the result of
		// bean.clone() with its action field set; for example, "d" tags the clone whose action is
		// "delete". An unknown name sets no tag.
		if (actionName.equalsIgnoreCase("p")) {
			actionView.setTag(R.id.tag_focus_bean_id, bean);
			
		} else if (actionName.equalsIgnoreCase("d")) { 
			// 删除
			cloneBean = (UiItem)bean.clone();
			cloneBean.setAction("delete");
			
			actionView.setTag(R.id.tag_focus_bean_id, cloneBean);
		} else if (actionName.equalsIgnoreCase("a")) {
			// 添加
			cloneBean = (UiItem) bean.clone();
			cloneBean.setAction("add");
			
			actionView.setTag(R.id.tag_focus_bean_id, cloneBean);
		} else if (actionName.equalsIgnoreCase("s")) {
			// 置顶
			actionView.setImageResource(R.drawable.action_stick_bg);
			cloneBean = (UiItem) bean.clone();
			cloneBean.setAction("stick");
			
			actionView.setTag(R.id.tag_focus_bean_id, cloneBean);
		} else if (actionName.equalsIgnoreCase("c")) {
			// 收藏
			cloneBean = (UiItem) bean.clone();
			cloneBean.setAction("collect");
			
			actionView.setTag(R.id.tag_focus_bean_id, cloneBean);
		}
	}
	
	public RelativeLayout getmItemLayout() {
		return itemLayout;
	}

	public TextView getmItemName() {
		return nameView;
	}
	
	public ImageView getmItemOne() {
		return oneImage;
	}
	
	public TextView getmItemSinger() {
		return singerView;
	}
	
	public ImageView getmItemThree() {
		return threeImage;
	}
	
	public ImageView getmItemTwo() {
		return twoImage;
	}
	
	public ImageView getmSignImage() {
		return signImage;
	}
	
	public void setViewVisible(boolean visible) {
		if (visible) {
			// Each slot is redrawn only if that many actions were recorded; with two recorded,
			// threeImage is left as it is.
			if (actions.size() > 0) {
				setActionIcon(oneImage, actions.get(0));
			}
			if (actions.size() > 1) {
				setActionIcon(twoImage, actions.get(1));
			}
			if (actions.size() > 2) {
				setActionIcon(threeImage, actions.get(2));
			}
			
			itemLayout.setBackgroundResource(R.drawable.action_layout_bg);
		} else {
			// On focus loss all three icons switch to action_null instead of being hidden, so they
			// keep their space in the layout.
			oneImage.setImageResource(R.drawable.action_null);
			twoImage.setImageResource(R.drawable.action_null);
			threeImage.setImageResource(R.drawable.action_null);
			
			itemLayout.setBackgroundDrawable(null);
		}
	}
}
