/*
 * Reads SIM and phone details from the system TelephonyManager and SubscriptionManager: line
 * number, SIM serial, subscriber ID, device ID, a carrier name derived from the operator code, the
 * slot count and the number of active SIMs. The methods keep no shared state, and most of them
 * catch failures and return a default instead (empty string, -1, 1, or fixed MCC and MNC text).
 * getMCC and getMNC cut digits out of getIMSI's result. getSimCount loops over the slot count that
 * getSimCardCount returns.
 */
package net.pririnor.app.utils.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SIMUtils {

    /**
     * 获取本机号码
     *
     * @param context
     * @return
     */
    public static String getNativePhoneNumber(Context context) {
        // The empty default survives only if the lookup throws; if getLine1Number returns null,
        // null is returned.
        String NativePhoneNumber = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            NativePhoneNumber = telephonyManager.getLine1Number();
        } catch (Exception e) {
        }
        return NativePhoneNumber;
    }

    /**
     * 获取SIM卡的序列号
     *
     * @return
     */
    public static String getSimSerialNumber(Context context) {
        // As with the phone number, "" means the lookup threw, while a null serial is passed
        // through unchanged.
        String simSerialNumber = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            simSerialNumber = telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
        }
        return simSerialNumber;
    }

    /**
     * 获取手机服务商信息
     *
     * @param context
     * @return 运营商名称，无法识别时为空字符串
     */
    public static String getPhoneProvider(Context context) {
        String PhoneProvider = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // 获取移动运营商
            // 运营商代码（MCC+MNC）
            // 中国移动：46000，46002，46004，46007，46020
            // 中国联通：46001，46006，46009，46010
            // 中国电信：46003，46005，46011
            String Operator = telephonyManager.getSimOperator();
            // Codes are compared as whole strings against the three listed groups; any code not
            // listed, including the empty string, leaves PhoneProvider at "".
            if (Operator != null) {
                if (Operator.equals("46000") || Operator.equals("46002")
                        || Operator.equals("46007") || Operator.equals("46020")
                        || Operator.equals("46004")) {
                    PhoneProvider = "中国移动";
                } else if (Operator.equals("46001") || Operator.equals("46006")
                        || Operator.equals("46009") || Operator.equals("46010")) {
                    PhoneProvider = "中国联通";
                } else if (Operator.equals("46003") || Operator.equals("46005")
                        || Operator.equals("46011")) {
                    PhoneProvider = "中国电信";
                } else if (Operator.equals("")) {
                    PhoneProvider = "";
                }

            } else {
                PhoneProvider = "";
            }
        } catch (Exception e) {
        }
        return PhoneProvider;
    }

    /**
     * 获取SIM卡槽数量
     *
     * @param activity
     * @return 卡槽数量，获取失败时为 -1
     */
    public static int getSimCardCount(Context activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getSimCount is looked up by name on the runtime class and called by reflection; if it is
        // absent or the call fails, the stack trace is printed and -1 is returned.
        Class clazz = telephonyManager.getClass();
        try {
            Method getSimCount = clazz.getMethod("getSimCount");
            getSimCount.setAccessible(true);
            return (Integer) getSimCount.invoke(telephonyManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取已插入的SIM卡数量
     *
     * @return 出错时为 1
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static int getSimCount(Context activity) {
        try {
            int counts = 0;
            SubscriptionManager subscriptionManager = SubscriptionManager.from(activity);
            // The slot count is fetched again on every pass of the loop, and when it is -1 the
            // loop never runs, so 0 is returned. Example: two slots with a SIM only in slot 1
            // gives null for slot 0 and info for slot 1, so the result is 1.
            for (int i = 0; i < getSimCardCount(activity); i++) {
                SubscriptionInfo subscriptionInfo = subscriptionManager
                        .getActiveSubscriptionInfoForSimSlotIndex(i);
                if (subscriptionInfo != null) {
                    counts++;
                }
            }
            return counts;
        } catch (Exception e) {
            // Any exception, including one from SubscriptionManager, reports 1 rather than 0.
            return 1;
        }
    }

    /**
     * 获取手机的IMEI码
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The Settings.Secure "android_id" value is used only when getDeviceId returns null;
            // any exception prints its trace and resets the result to "".
            if (null != telephonyManager.getDeviceId()) {
                deviceId = telephonyManager.getDeviceId();
            } else {
                deviceId = Settings.Secure
                        .getString(
                                context.getApplicationContext()
                                        .getContentResolver(), "android_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * 获取手机的识别码
     *
     * @param context
     * @return
     */
    public static String getIMSI(Context context) {
        String SubscriberId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A null subscriber ID is returned as null, while "" means the lookup threw.
            SubscriberId = telephonyManager.getSubscriberId();
        } catch (Exception e) {
        }
        return SubscriberId;
    }

    /**
     * 获取移动国家码,用于区别手机用户所属国家
     *
     * @param context
     * @return
     */
    public static String getMCC(Context context) {
        // 取不到时默认“460”，代表中国大陆
        String MCC = "460";
        try {
            String imsi = getIMSI(context);
            // Example: an IMSI starting "46001" gives "460". An IMSI shorter than three characters
            // makes substring throw, which is caught, and the default is kept.
            if (!TextUtils.isEmpty(imsi)) {
                MCC = imsi.substring(0, 3);
            }
        } catch (Exception e) {
        }
        return MCC;
    }

    /**
     * 获取移动网络码,用于区别运营商
     *
     * @param context
     * @return
     */
    public static String getMNC(Context context) {
        // 取不到时默认“03”，代表中国电信
        String MNC = "03";
        try {
            String imsi = getIMSI(context);
            // Takes the characters at index 3 and 4, so the same IMSI gives "01". An IMSI shorter
            // than five characters throws, and the default is kept.
            if (!TextUtils.isEmpty(imsi)) {
                MNC = imsi.substring(3, 5);
            }
        } catch (Exception e) {
        }
        return MNC;

    }
}
