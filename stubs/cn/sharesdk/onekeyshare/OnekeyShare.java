// Stand-in for the share service: show() hands the title, text and link to Android's own share chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;

    /** Sign-in to share targets is theirs to do; nothing to turn off here. */
    public void disableSSOWhenAuthorize() {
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

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The sharing app's name; the chooser has no place for it. */
    public void setSite(String site) {
    }

    /** The sharing app's address; the chooser has no place for it. */
    public void setSiteUrl(String siteUrl) {
    }

    /** Text and link (the url, else the title's link, else the image's address) go as EXTRA_TEXT. */
    public void show(Context context) {
        String link = url != null ? url : titleUrl != null ? titleUrl : imageUrl;
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        if (link != null && link.length() > 0) {
            body.append(body.length() > 0 ? "\n" : "").append(link);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, "分享");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
