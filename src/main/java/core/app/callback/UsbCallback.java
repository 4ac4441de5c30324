package core.app.callback;

/**
 * U盘文件查找回调
 */
public interface UsbCallback {

    /**
     * @param result 1:请重新插入U盘 2:U盘中找不到文件
     */
    void onError(int result);

    /**
     * Receives the device root that contains the path, not the path of the file itself.
     */
    void onFound(String usbRootPath);
}
