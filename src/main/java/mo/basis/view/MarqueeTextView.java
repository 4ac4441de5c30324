/*
 * Single-line text view that scrolls its own text: it is its own Runnable, and each run moves the
 * horizontal scroll one pixel and posts itself again after delay milliseconds until stopMarquee
 * sets paused. textWidth is measured whenever the text changes or the loop starts, and it decides
 * when a pass ends and the text restarts from the right edge. Screen-off stops the loop and
 * screen-on restarts it.
 */
package mo.basis.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mo.basis.activity.R;

public class MarqueeTextView extends android.support.v7.widget.AppCompatTextView implements Runnable{
	private int textWidth;
	private int scrollOffset = 0;
	private boolean paused = false;
	private int loopCount = 0;

	private int dataIndex = 0;
	private int delay = 30;

	public MarqueeTextView(Context context) {
		super(context);
		initMarquee();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMarquee();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMarquee();
	}	

	private void measureTextWidth(){
		TextPaint paint = this.getPaint();
		String str = this.getText().toString();
		textWidth = (int)paint.measureText(str);		
	}

	public void initMarquee(){
		this.setClickable(true);
		this.setSingleLine(true); 
		this.setEllipsize(TextUtils.TruncateAt.MARQUEE);   
		this.setGravity(Gravity.CENTER);		
	}

	public void startMarquee(){

		paused = false;
		// Removing any pending post first keeps a single loop running even when start is called
		// repeatedly.
		removeCallbacks(this);

		measureTextWidth();		
		post(this);		
	}

	public void stopMarquee(){		
		scrollOffset = 0;
		this.setGravity(Gravity.CENTER);
		paused = true;
	}		
	
	@Override	
	@SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		if (screenState == View.SCREEN_STATE_ON) {
			startMarquee();
		} else {
			stopMarquee();
		}	
	}

	@Override
	public void run() {

		// Empty text measures 0, so the loop ends without posting again.
		if(textWidth >=1){

			scrollOffset++;
			scrollTo(scrollOffset,0);
			if (paused) {	
				setText(this.getText());		
			} else {
				// With textWidth 300, a pass ends after 300 ticks, about 9 s at the 30 ms default;
				// the offset then jumps to minus the view width so the text enters again from the
				// right.
				if (getScrollX() >= textWidth) {
					scrollOffset = -this.getWidth();
					scrollTo(scrollOffset,0);
					loopCount++;
				}
				postDelayed(this, delay);
			}
		}	
	}

	public void setData(String data) {
		List<String> list = new ArrayList<String>();
		list.add(data);
		setData(list);
	}

	public void setData(List<String> values) {
		// Null or empty lists are ignored; only the first value is shown and stored as the tag.
		if (values != null&& values.size() != 0) {
			dataIndex = 0;
			String text = values.get(dataIndex);
			this.setText(text);
			this.setTag(R.id.tag_focus_bean_id, text);

			startMarquee();
		}
	}

	/**
	 * 设置绘制刷新的延迟时间，单位毫秒
	 */
	public void setDelay(int delay) {
		this.delay = delay;
	}	

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		
		measureTextWidth();
	}
}
