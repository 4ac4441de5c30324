package app.basis.util;

import android.content.Context;

public class GlideConfiguration implements c.a.a.t.a_2 {

    @Override
    public void a(Context context, c.a.a.l builder) {
    }

    @Override
    public void a(Context context, c.a.a.m registry) {
        c.a.a.s.i.n.i metrics = new c.a.a.s.i.n.i(context);
        int width = metrics.b();
        int height = metrics.a();
        double width_temp = (double)width;
        double height_temp = (double)height;
        registry.a(new c.a.a.s.i.n.g_2((int)(width_temp * 1.2)));
        registry.a(new c.a.a.s.i.m.f_2((int)(height_temp * 1.2)));
    }

}
