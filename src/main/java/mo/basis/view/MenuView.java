/*
 * Menu entry built from three stacked images inflated from menu_view_layout: a normal content
 * image, a focused content image and a focus highlight. setContentFocus swaps which content image
 * is visible, and the margin setters size the content pair and the highlight inside the view. The
 * highlight can also be restyled or hidden on its own.
 */
package mo.basis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mo.basis.activity.R;
import app.basis.util.Logger;

public class MenuView extends RelativeLayout {

	private ImageView focusMenu;
	private ImageView contentMenu;
	private ImageView fContentMenu;
	
	public MenuView(Context context) {
		super(context);
		initView(context);
	}
	
	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public MenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.menu_view_layout, this);
		
		contentMenu = (ImageView) view.findViewById(R.id.content_menu);
		focusMenu = (ImageView) view.findViewById(R.id.focus_menu);
		fContentMenu = (ImageView) view.findViewById(R.id.content_f_menu);
	}
	
	public void setContentMargins(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

		// Both content images receive the same params object, so they share margins, and a later
		// edit to one's params changes the other's too.
		contentMenu.setLayoutParams(params);			
		fContentMenu.setLayoutParams(params);	
	}
	
	public void setFocusMargins(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {	
		// New MATCH_PARENT params replace the ones from the layout file, so the highlight fills
		// the view minus these pixel margins and loses any rules set in XML.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

		focusMenu.setLayoutParams(params);	
	}
	
	public ImageView getContentMenu() {
		return contentMenu;
	}
	
	public ImageView getFContentMenu() {
		return fContentMenu;
	}
	
	public ImageView getFocusMenu() {
		return focusMenu;
	}
	
	public void setContentFocus(boolean focus) {
		// Exactly one content image is visible after each call: focused shows content_f_menu and
		// unfocused shows content_menu.
		if(focus) {
			contentMenu.setVisibility(View.GONE);
			fContentMenu.setVisibility(View.VISIBLE);
		} else {
			contentMenu.setVisibility(View.VISIBLE);
			fContentMenu.setVisibility(View.GONE);
		}		
	}

	public void setFocusImageViewRes(int resid) {
		focusMenu.setImageResource(resid);
		Logger.debug(MenuView.class.getName(), "setFocusMenu（）成功");
	}
	
	public void setFocusImageViewVisible(boolean visible) {
		if (visible) {
			focusMenu.setVisibility(View.VISIBLE);
		} else {
			focusMenu.setVisibility(View.GONE);
		}
	} 	
}
