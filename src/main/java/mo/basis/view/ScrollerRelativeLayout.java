/*
 * A RelativeLayout that owns a Scroller and, on each computeScroll pass, moves its content to the
 * scroller's current offset.
 */
package mo.basis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import app.basis.util.Logger;

public class ScrollerRelativeLayout extends RelativeLayout {

    private Scroller scroller;

    public ScrollerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.debug(ScrollerRelativeLayout.class.getName(),"进入了ScrollerRelativeLayout");
        scroller = new Scroller(context);
        Logger.debug(ScrollerRelativeLayout.class.getName(),"构建ScrollerRelativeLayout完毕");
    }

    @Override
    public void computeScroll() {
        // While the scroll is still running, it requests another frame so the next pass moves the
        // content again; once the scroll is finished, the position is left as it is.
        if (scroller.computeScrollOffset()) {
            this.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

}
