/*
 * Immutable value holding the four strings for the notification the foreground service shows.
 * Every constructor ends in the four-argument one, which rejects null, so all fields are non-null.
 * The mask and no-argument constructors supply defaults, and the Map constructor fills gaps in a
 * channel call's arguments. equals, hashCode and toString each use all four fields.
 */
package app.foreground;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 要显示的通知内容
 */
public final class NotifyInfo {

    public final String title;

    public final String content;

    public final String action;

    public final String actionArgs;

    /**
     * checkNotNullParameter throws on a null argument, which is what lets hashCode call hashCode
     * on each field without a check.
     */
    public NotifyInfo(String title, String content, String action, String actionArgs) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(actionArgs, "actionArgs");
        this.title = title;
        this.content = content;
        this.action = action;
        this.actionArgs = actionArgs;
    }

    /**
     * Each bit of mask makes one argument take its default: 1 title, 2 content, 4 action, 8
     * actionArgs. For example, mask = 5 defaults title and action but keeps content and actionArgs.
     */
    public NotifyInfo(String title, String content, String action, String actionArgs, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : title, (mask & 2) != 0 ? "" : content, (mask & 4) != 0 ? "com.dorratro.ttchat.main" : action, (mask & 8) != 0 ? "" : actionArgs);
    }

    public NotifyInfo() {
        // Mask 15 is 1|2|4|8, so every argument takes its default and the nulls never reach the
        // checks: title, content and actionArgs become "" and action becomes
        // "com.dorratro.ttchat.main".
        this(null, null, null, null, 15, null);
    }

    // missing entries fall back to the defaults
    public NotifyInfo(Map<String, String> map) {
        // A key mapped to null counts as missing and other keys are ignored; for example {"title":
        // "Hi"} gives NotifyInfo(title=Hi, content=, action=com.dorratro.ttchat.main,
        // actionArgs=).
        this(map.get("title") != null ? map.get("title") : "",
                map.get("content") != null ? map.get("content") : "",
                map.get("action") != null ? map.get("action") : "com.dorratro.ttchat.main",
                map.get("actionArgs") != null ? map.get("actionArgs") : "");
    }

    public final String getAction() {
        return this.action;
    }

    public final String getActionArgs() {
        return this.actionArgs;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NotifyInfo)) {
            return false;
        }
        NotifyInfo notifyInfo = (NotifyInfo) other;
        if (!Intrinsics.areEqual(this.title, notifyInfo.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.content, notifyInfo.content)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.action, notifyInfo.action)) {
            return false;
        }
        return Intrinsics.areEqual(this.actionArgs, notifyInfo.actionArgs);
    }

    @Override
    public int hashCode() {
        // Combines the fields in the order title, content, action, actionArgs with multiplier 31,
        // so objects that are equal under equals get the same hash.
        return (((((this.title.hashCode() * 31) + this.content.hashCode()) * 31) + this.action.hashCode()) * 31) + this.actionArgs.hashCode();
    }

    @Override
    public String toString() {
        return "NotifyInfo(title=" + this.title + ", content=" + this.content + ", action=" + this.action + ", actionArgs=" + this.actionArgs + ')';
    }
}
