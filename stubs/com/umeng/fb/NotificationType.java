// Stand-in for the Umeng feedback SDK's NotificationType: how a new feedback reply would be shown.
package com.umeng.fb;

public enum NotificationType {
    AlertDialog
}
