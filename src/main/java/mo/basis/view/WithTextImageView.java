/*
 * Composes a text label, a small praise or flower icon, a content image and a focus image, all
 * inflated from one layout. The type strings "p" and "f" choose the icon's size in setImageLayout
 * and its drawables in setmImageRes. Any other type leaves the icon as it is. The margin setters
 * reposition the praise layout and the focus image.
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

import mo.basis.activity.R;
import app.basis.util.DensityUtil;

public class WithTextImageView extends RelativeLayout {
    TextView textView;
    ImageView dotImage, contentImage, focusImage;
    LinearLayout praiseLayout;

    public WithTextImageView(Context context) {
        super(context);
        initViews(context);
    }

    public WithTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WithTextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_with_text, this);
        dotImage = (ImageView) view.findViewById(R.id.dot_image);
        textView = (TextView) view.findViewById(R.id.text);
        contentImage = (ImageView) view.findViewById(R.id.content_image);
        focusImage = (ImageView) view.findViewById(R.id.focus_image);
        praiseLayout = (LinearLayout) view.findViewById(R.id.praise_layout);
    }


    public void setPraiseMargin(int left, int top) {
        // Values go through DensityUtil.toPx, unlike those in setFocusImageLayout.
        LayoutParams lp = (LayoutParams) praiseLayout.getLayoutParams();
        lp.leftMargin = DensityUtil.toPx(left);
        lp.topMargin = DensityUtil.toPx(top);
        praiseLayout.setLayoutParams(lp);
    }

    public void setFocusImageLayout(int left, int top, int width, int height) {
        // Fresh params replace the ones from the layout file, so any alignment rules set there are
        // dropped; left, top, width and height are used as raw pixels.
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(width, height);
        mLayoutParams.setMargins(left, top, 0, 0);
        focusImage.setLayoutParams(mLayoutParams);
    }

    public ImageView getContentImageView() {
        return contentImage;
    }

    public ImageView getFocusImageView() {
        return focusImage;
    }

    public ImageView getDotImage() {
        return dotImage;
    }

    public TextView getmTextView() {
        return textView;
    }

    public void setImageLayout(String type) {
        // The icon sits in a LinearLayout, hence this params type.
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) dotImage
                .getLayoutParams());
        // "p" makes the icon 24 by 24 and "f" makes it 17 by 24; other types re-apply the current
        // size.
        if (type
                .equalsIgnoreCase("p")) {
            lp.width = DensityUtil.toPx(24);
            lp.height = DensityUtil.toPx(24);
        } else if (type
                .equalsIgnoreCase("f")) {
            lp.width = DensityUtil.toPx(17);
            lp.height = DensityUtil.toPx(24);
        }

        dotImage.setLayoutParams(lp);
    }

    public void setmImageRes(final String type) {
        // Each call replaces the previous listener, which swaps between the focused and plain
        // drawable of the chosen type.
        dotImage.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (type
                            .equalsIgnoreCase("p")) {
                        dotImage.setImageResource(R.drawable.praise_f);
                    } else if (type
                            .equalsIgnoreCase("f")) {
                        dotImage.setImageResource(R.drawable.flower_f);
                    }
                } else {
                    if (type
                            .equalsIgnoreCase("p")) {
                        dotImage.setImageResource(R.drawable.praise);
                    } else if (type
                            .equalsIgnoreCase("f")) {
                        dotImage.setImageResource(R.drawable.flower);
                    }
                }

            }
        });
        // The starting drawable differs from both drawables the listener sets, and it stays until
        // the first focus change replaces it.
        if (type
                .equalsIgnoreCase("p")) {
            dotImage.setImageResource(R.drawable.action_praise_bg);
        } else if (type
                .equalsIgnoreCase("f")) {
            dotImage.setImageResource(R.drawable.action_flower_bg);
        }


    }

    public void setmText(String str) {
        // null keeps the current text.
        if (str != null) {
            textView.setText(str);
        }
    }
}
