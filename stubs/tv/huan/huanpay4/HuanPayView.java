// Stand-in for Huan pay v4's pay page (a billing service, not rebuilt): a WebView that shows the order and
// never reports it paid; BACK (its page's onKeyBack) leaves it.
package tv.huan.huanpay4;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import tv.huan.huanpay4.been.PayInfo;

public class HuanPayView extends WebView {
    public HuanPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Activity activity;

    public void a(Activity activity, PayInfo info) {
        this.activity = activity;
        loadData(info.b + " " + info.e, "text/plain; charset=utf-8", "utf-8");
    }

    /** The pay page's BACK handler (onKeyBack) leaves the pay page. */
    @Override
    public void loadUrl(String url) {
        if ("javascript:onKeyBack()".equals(url) && activity != null) {
            activity.finish();
        } else {
            super.loadUrl(url);
        }
    }
}
