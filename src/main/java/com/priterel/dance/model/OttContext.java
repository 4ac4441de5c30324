/*
 * Keeps one process-wide context that holds a paysdk number and the OttConfigBean. getInstance
 * creates it on first use; setAppContext can replace it.
 */
package com.priterel.dance.model;

public class OttContext {
    public static OttContext appContext = null;
    public int paysdk = 0;
    public OttConfigBean ottBean;

    /**
     * Unlike getInstance, this returns null if no instance has been created or set yet.
     */
    public static OttContext getAppContext() {
        return appContext;
    }

    /**
     * Checks again inside the class lock, so two threads that both see null before the lock
     * produce a single instance through this path.
     */
    public static OttContext getInstance() {
        if (appContext == null) {
            synchronized (OttContext.class) {
                if (appContext == null) {
                    appContext = new OttContext();
                }
            }
        }
        return appContext;
    }

    /**
     * Replaces the shared instance, even with null; after a null, the next getInstance builds a
     * fresh one.
     */
    public static void setAppContext(OttContext appContext) {
        OttContext.appContext = appContext;
    }

    /**
     * Returns null until setOttBean is called.
     */
    public OttConfigBean getOttBean() {
        return ottBean;
    }

    public int getPaysdk() {
        return paysdk;
    }

    public void setOttBean(OttConfigBean ottBean) {
        this.ottBean = ottBean;
    }

    public void setPaysdk(int paysdk) {
        this.paysdk = paysdk;
    }
}
