/*
 * Row with an image on the left and a line of text, inflated from text_left_with_image; the
 * setters style and fill the text from string values, and getText returns its current contents.
 */
package mo.basis.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mo.basis.activity.R;

public class LeftImageTextView extends RelativeLayout {
	ImageView leftImage;
	TextView orderNumView;

	public LeftImageTextView(Context context) {
		super(context);
		initView(context);
	}

	public LeftImageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public LeftImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.text_left_with_image, this);

		leftImage = (ImageView) view.findViewById(R.id.left_image);
		orderNumView = (TextView) view.findViewById(R.id.order_num);
	}

	public ImageView getLeftImage() {
		return leftImage;
	}

	public String getText() {
		return orderNumView.getText().toString();
	}

	public void setLeftImage(int resId) {
		leftImage.setImageResource(resId);
	}

	public void setTextColor(String textColor) {
		int defaultColor = 0xFFFFFF;
		// The default is applied first, so a null color resets the text instead of keeping the
		// previous color.
		orderNumView.setTextColor(defaultColor);
		if(textColor != null) {
			// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
			// IllegalArgumentException on anything else.
			int color = Color.parseColor(textColor);
			orderNumView.setTextColor(color);
		}
	}

	public void setTextContent(String content) {
		orderNumView.setText(content);
	}

	public void setTextSize(String textSize) {
		float defaultTextSize = 20.0F;
		// setTextSize(float) takes scaled pixels; the string is parsed with Float.parseFloat, so
		// "18" gives 18 sp and a non-number throws NumberFormatException.
		orderNumView.setTextSize(defaultTextSize);
		if(textSize != null) {
			float fSize = Float.parseFloat(textSize);
			orderNumView.setTextSize(fSize);
		}
	}

}
