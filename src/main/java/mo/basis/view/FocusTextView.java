/*
 * Text label paired with a focus image, both inflated from focus_text and exposed as public
 * fields; setMargins moves the text inside the frame.
 */
package mo.basis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mo.basis.activity.R;
import app.basis.util.DensityUtil;

public class FocusTextView extends RelativeLayout {
	public ImageView focusImage;
	public TextView textView;
	
	public FocusTextView(Context context) {
		super(context);
		initView(context);
	}
	
	public FocusTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public FocusTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.focus_text, this);
		
		textView = (TextView) view.findViewById(R.id.focus_view_text);
		focusImage  = (ImageView)view.findViewById(R.id.focus_view_focus);
	}
	
	public void setMargins(int left, int top, int right, int bottom) {
		// The existing params are edited in place, so rules set in the layout file survive; the
		// cast requires them to be RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams params = (LayoutParams) textView.getLayoutParams();
		// Callers pass unconverted values, and DensityUtil.toPx converts each margin before it is
		// stored.
		params.leftMargin = DensityUtil.toPx(left);
		params.topMargin = DensityUtil.toPx(top);
		params.rightMargin = DensityUtil.toPx(right);
		params.bottomMargin = DensityUtil.toPx(bottom);
		
		textView.setLayoutParams(params);
	}
}
