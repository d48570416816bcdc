package com.dravivan.basePro.util;

import android.content.Context;

import com.dravivan.basePro.DravivanApplication;
import com.dravivan.basePro.R;

/**
 * Resource look-ups that need no Context at hand, and the reading of the app's own QR codes.
 */
public class ResourceUtil {

    public static String getString(int resId) {
        return DravivanApplication.getInstance().getString(resId);
    }

    /**
     * A QR code made for adding a friend is str_qrcode_add followed by the user id. Returns that
     * id, or 0 for any other text.
     */
    public static int getFriendId(Context context, String value) {
        String rest = getSuffix(value, context.getString(R.string.str_qrcode_add));
        if (rest != null) {
            try {
                return Integer.parseInt(rest);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * A QR code made for an organisation is str_qrcode_org_sub followed by the organisation id.
     * Returns that id, or null for any other text.
     */
    public static String getOrgId(Context context, String value) {
        return getSuffix(value, context.getString(R.string.str_qrcode_org_sub));
    }

    private static String getSuffix(String value, String prefix) {
        if (value != null && value.startsWith(prefix) && value.length() > prefix.length()) {
            return value.substring(prefix.length());
        }
        return null;
    }
}
