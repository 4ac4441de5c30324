/*
 * An album entry from a page list, parsed field for field by the UiItem constructor.
 */
package core.app.bean;

import org.json.JSONObject;

/**
 * 专辑(页面返回的pageList中的一项)，字段与UiItem相同，可直接交给 BaseDoAction
 */
public class AlbumItem extends UiItem {

    public AlbumItem(JSONObject album) {
        super(album);
    }
}
