/*
 * One-method callback through which a share menu reports the target the user tapped.
 */
package unnamed;

/**
 * Told which share target was chosen: its type ("SHARE_FB", "SHARE_QQ", ...) and its data, if
 * any.
 */
public interface ShareItemListener {

    void onShareSelected(String type, Object data);
}
