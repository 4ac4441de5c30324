// Stand-in for Huan pay v4's order info (a billing service's vendor jar, not served): the fields its caller sets.
package tv.huan.huanpay4.been;

public class PayInfo {
    public String a, b, c, e, j, k, l, m, n, r, s, t;
}
