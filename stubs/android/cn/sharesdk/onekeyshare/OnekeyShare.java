// Stand-in for the ShareSDK OnekeyShare share panel, written for this app.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

/**
 * Collects what is to be shared; show() puts the title and text in a Toast instead of opening
 * the platform picker. Values set after show() are kept but not shown.
 */
public class OnekeyShare {
	private int notificationIcon;
	private String notificationTitle;
	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private String venueName;
	private String imagePath;
	private boolean silent;
	private boolean dialogMode;
	private boolean disableSSO;

	public void setNotification(int icon, String title) {
		this.notificationIcon = icon;
		this.notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setDialogMode() {
		this.dialogMode = true;
	}

	public void disableSSOWhenAuthorize() {
		this.disableSSO = true;
	}

	/** Shows "title\ntext"; with neither set yet, an empty text. */
	public void show(Context context) {
		String shown = "";
		if (title != null || text != null) {
			shown = (title == null ? "" : title) + "\n" + (text == null ? "" : text);
		}
		Toast.makeText(context, shown, Toast.LENGTH_LONG).show();
	}
}
