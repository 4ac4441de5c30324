/*
 * Builds one list row with a name and up to four small action images, and switches their focused
 * and unfocused looks through FocusImageHelper. bind decides which images are visible, tags each
 * with a UiItem, and copies the item's next-focus ids onto the image that should receive them. The
 * focus listener later reads the third image's tag to pick its look. Each image has a fixed number
 * passed to FocusImageHelper, the same in bind and in the listener, so changing one place means
 * changing both. setLayoutParams places the images along the row by left margin.
 */
package mo.basis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.app.bean.UiItem;

import mo.basis.activity.R;
import app.basis.util.DensityUtil;
import app.basis.util.FocusImageHelper;

public class VideoItemView extends RelativeLayout {

	private ImageView oneImage,twoImage,threeImage,playImage;
    private RelativeLayout itemLayout;
    private TextView nameView;
    /**
     * Kept for the FocusImageHelper calls made from the listener and from bind.
     */
    private Context context;
    private boolean  showPlay;

    public VideoItemView(Context context) {
		super(context);
        initViews(context);
	} 
 
	private void setFocusListeners() {
		oneImage.setOnFocusChangeListener(focusListener);
		twoImage.setOnFocusChangeListener(focusListener);
		threeImage.setOnFocusChangeListener(focusListener);
		playImage.setOnFocusChangeListener(focusListener);
	}
    OnFocusChangeListener focusListener = new FocusListener();

    /**
     * Every focus change also switches the whole row's look; then only the image that changed gets
     * its own look switched.
     */
    class FocusListener implements OnFocusChangeListener{
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                FocusImageHelper.getInstance().setLayoutFocus(itemLayout, true);
                if (oneImage == v) {
                    FocusImageHelper.getInstance().setImageFocus(context, oneImage, 7, true);
                }else if (twoImage == v){
                    FocusImageHelper.getInstance().setImageFocus(context, twoImage, 6, true);
                }else if (threeImage == v){
                    // The number depends on the action that bind set on the tagged clone:
                    // "collect" uses 3, "delete" uses 2, and any other action changes only the
                    // row.
                    UiItem uiItem = (UiItem) threeImage.getTag(R.id.tag_focus_bean_id);
                    if(uiItem.getAction().equalsIgnoreCase("collect")){
                        FocusImageHelper.getInstance().setImageFocus(context, threeImage, 3, true);
                    }else if(uiItem.getAction().equalsIgnoreCase("delete")){
                        FocusImageHelper.getInstance().setImageFocus(context, threeImage, 2, true);
                    }
                }else if (playImage == v){
                    FocusImageHelper.getInstance().setImageFocus(context, playImage, 1, true);
                }
            }else {
                FocusImageHelper.getInstance().setLayoutFocus(itemLayout, false);
                if (oneImage == v) {
                    FocusImageHelper.getInstance().setImageFocus(context, oneImage, 7, false);
                }else if (twoImage == v){
                    FocusImageHelper.getInstance().setImageFocus(context, twoImage, 6, false);
                }else if (threeImage == v){
                    UiItem uiItem = (UiItem) threeImage.getTag(R.id.tag_focus_bean_id);
                    if(uiItem.getAction().equalsIgnoreCase("collect")){
                        FocusImageHelper.getInstance().setImageFocus(context, threeImage, 3, false);
                    }else if(uiItem.getAction().equalsIgnoreCase("delete")){
                        FocusImageHelper.getInstance().setImageFocus(context, threeImage, 2, false);
                    }
                }else if (playImage == v){
                    FocusImageHelper.getInstance().setImageFocus(context, playImage, 1, false);
                }
            }
        }
    }
 
	public VideoItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initViews(context);
	}
 
	public VideoItemView(Context context, AttributeSet attrs) { 
		super(context, attrs);
        initViews(context);
	}

	/**
	 * Stores the context first, since the listener and bind both use it. The row starts in its
	 * unfocused look, and the listeners are attached only after all images have been found.
	 */
	private void initViews(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.video_view_layout, this);
		itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
		nameView = (TextView) view.findViewById(R.id.item_name);
		oneImage = (ImageView) view.findViewById(R.id.item_one);
		playImage = (ImageView) view.findViewById(R.id.item_play);
		twoImage = (ImageView) view.findViewById(R.id.item_two);
		threeImage = (ImageView) view.findViewById(R.id.item_three);
        FocusImageHelper.getInstance().setLayoutFocus(itemLayout, false);
		setFocusListeners();
	}

	/**
	 * Applies a fixed 34 by 21 size converted with DensityUtil.toPx. LayoutParams here is
	 * RelativeLayout.LayoutParams, so the image must sit in a RelativeLayout.
	 */
	private void setItemLayout(View image,int left) {
		LayoutParams lp  = (LayoutParams) image
               .getLayoutParams();
       lp.width = DensityUtil.toPx(34);
       lp.height = DensityUtil.toPx(21);
       lp.leftMargin = DensityUtil.toPx(left);
       image.setLayoutParams(lp);
	}



    /**
     * Only ids above 0 are applied, so a 0 from the item leaves the view's current next-focus id
     * in place.
     */
    private void setFocusIds(View v,UiItem item) {
        if (item.getNextFocusLeftId() > 0) {
            v.setNextFocusLeftId(item.getNextFocusLeftId());
        }
        if (item.getNextFocusRightId() > 0) {
            v.setNextFocusRightId(item.getNextFocusRightId());
        }
        if (item.getNextFocusUpId() > 0) {
            v.setNextFocusUpId(item.getNextFocusUpId());
        }
        if (item.getNextFocusDownId() > 0) {
            v.setNextFocusDownId(item.getNextFocusDownId());
        }
    }

	/**
	 * type selects the third image's role, "c" or "d"; any other value leaves its tag and look
	 * from an earlier bind.
	 */
	public void bind(UiItem item, String type,boolean showPlay) {

        this.showPlay = showPlay;
        // Play mode shows only the play image and the third image, and the play image is tagged
        // with the item itself rather than a clone.
        if(showPlay){
            oneImage.setVisibility(View.GONE);
            twoImage.setVisibility(View.GONE);
            playImage.setVisibility(VISIBLE);
            FocusImageHelper.getInstance().setImageFocus(context, playImage, 1, false);
            setFocusIds(playImage, item);
            playImage.setTag(R.id.tag_focus_bean_id, item);
        }else {
            playImage.setVisibility(View.GONE);
            // The first image appears only when the item has replay data, and then it receives the
            // item's next-focus ids.
            if(item.getReplayData()== null){
                oneImage.setVisibility(View.GONE);
            }else {
                oneImage.setVisibility(View.VISIBLE);
                oneImage.setTag(R.id.tag_focus_bean_id, item);
                FocusImageHelper.getInstance().setImageFocus(context, oneImage, 7, false);
                setFocusIds(oneImage, item);
            }

            if(item.getTplayData() == null){
                twoImage.setVisibility(View.GONE);
            }else {
                twoImage.setVisibility(View.VISIBLE);
                FocusImageHelper.getInstance().setImageFocus(context, twoImage, 6, false);
                // The clone carries the action "tplay", so its tag tells this image apart from the
                // first one.
                UiItem bean = (UiItem) item.clone();
                bean.setAction("tplay");
                twoImage.setTag(R.id.tag_focus_bean_id, bean);
            }
            // The second image takes the next-focus ids only when it is the first visible action
            // image.
            if(twoImage.getVisibility() == View.VISIBLE && oneImage.getVisibility() == View.GONE){
                setFocusIds(twoImage, item);
            }
        }
        if(type.equalsIgnoreCase("c")){
            UiItem bean = (UiItem) item.clone();
            bean.setAction("collect");
            threeImage.setTag(R.id.tag_focus_bean_id,bean);
            FocusImageHelper.getInstance().setImageFocus(context, threeImage, 3, false);
        }else if(type.equalsIgnoreCase("d")){
            UiItem bean = (UiItem) item.clone();
            bean.setAction("delete");
            threeImage.setTag(R.id.tag_focus_bean_id,bean);
            FocusImageHelper.getInstance().setImageFocus(context, threeImage, 2, false);
        }
	}
 
	/**
	 * @return the mItemLayout
	 */
	public RelativeLayout getmItemLayout() {
		return itemLayout;
	}

	/**
	 * @return the mItemName
	 */
	public TextView getmItemName() {
		return nameView;
	}

	/**
	 * @return the mItemOne
	 */
	public ImageView getmItemOne() {
		return oneImage;
	}

	/**
	 * @return the mItemThree
	 */
	public ImageView getmItemThree() {
		return threeImage;
	}

	/**
	 * @return the mItemTwo
	 */
	public ImageView getmItemTwo() {
		return twoImage;
	}

	/**
	 * Overloads View.setLayoutParams rather than overriding it. Example: left 10 puts the first
	 * image at 10, the second and play images both at 60, and the third at 114 with a narrower
	 * width of 24.
	 */
	public void setLayoutParams(int left) {
	   setItemLayout(oneImage, left);
       setItemLayout(twoImage, left + 50);
       setItemLayout(playImage,left + 50);
       LayoutParams lp  = (LayoutParams) threeImage
               .getLayoutParams();
       lp.width = DensityUtil.toPx(24);
       lp.height = DensityUtil.toPx(21);
       lp.leftMargin = DensityUtil.toPx(left + 54 + 50);
       threeImage.setLayoutParams(lp);
	}
}
