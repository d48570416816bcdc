package com.dravivan.basePro.util;

import android.app.Activity;
import android.content.Intent;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.lanmenix.util.LogUtil;

/**
 * Starts screens of other modules by class name, so this module does not depend on them.
 */
public class ComponentUtil {

    private static final String TAG = ComponentUtil.class.getSimpleName();

    private static final String PUBLISH_ACTIVITY = "com.dravivan.mainPro.ui.pub.PublishActivity";

    /**
     * PUB_TYPE of the publish screen for forwarding an organisation's link into the share circle.
     */
    public static final int PUB_TYPE_FORWARD = PublishBaseFragment.PubType.TYPE_ORG;

    /**
     * Opens the publish screen to forward a link; the extras use the keys of
     * OrgContentDetailActivitiy (TITLE, LOGO, LINK_URL, SRC_FROM_ID, SRC_FROM_NAME). A missing
     * publish screen is only logged.
     */
    public static void startForwardComponent(Activity activity, String title, String logo,
                                             String link, String srcId, String srcName) {
        try {
            Intent intent = new Intent(activity, Class.forName(PUBLISH_ACTIVITY));
            intent.putExtra("PUB_TYPE", PUB_TYPE_FORWARD);
            intent.putExtra("TITLE", title);
            intent.putExtra("LOGO", logo);
            intent.putExtra("LINK_URL", link);
            intent.putExtra("SRC_FROM_ID", srcId);
            intent.putExtra("SRC_FROM_NAME", srcName);
            activity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            LogUtil.printError(TAG, e.toString());
        }
    }
}
