/*
 * Stand-in for Getui's GTNotificationMessage (package com.igexin.sdk.message), which no registry
 * here serves: a notification's title and content. Nothing here shows Getui notifications, so
 * none is ever made.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String title;
    private final String content;

    public GTNotificationMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
