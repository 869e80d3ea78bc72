package net.pririnor.app.utils;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 输入校验工具类
 */
public class EditCheckUtil {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Checks a Chinese resident ID number. Returns "" when it is valid, otherwise the reason.
     * 18 digits (the last may be an upper-case X) with a real birth date and a matching ISO 7064
     * mod 11-2 check digit; an old 15-digit number passes when its birth date (19yyMMdd) is real.
     */
    public static String IDCardValidate(String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            return "身份证号码不能为空";
        }
        if (idCard.length() == 15) {
            if (!idCard.matches("\\d{15}")) {
                return "身份证号码15位时应全部为数字";
            }
            return isValidBirth("19" + idCard.substring(6, 12)) ? "" : "身份证生日无效";
        }
        if (idCard.length() != 18) {
            return "身份证号码长度应该为15位或18位";
        }
        if (!idCard.matches("\\d{17}[\\dX]")) {
            return "身份证号码格式错误";
        }
        if (!isValidBirth(idCard.substring(6, 14))) {
            return "身份证生日无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if (idCard.charAt(17) != ID_CHECK_CODES.charAt(sum % 11)) {
            return "身份证无效，不是合法的身份证号码";
        }
        return "";
    }

    /**
     * yyyyMMdd must be a real date from 1900 up to today.
     */
    private static boolean isValidBirth(String yyyyMMdd) {
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar birth = Calendar.getInstance();
        birth.clear();
        birth.set(year, month - 1, 1);
        if (day > birth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        birth.set(Calendar.DAY_OF_MONTH, day);
        return !birth.after(Calendar.getInstance());
    }

    /**
     * A Chinese real name: 2-15 characters, Chinese characters only, with "·" allowed between
     * parts (e.g. 阿卜杜·热合曼).
     */
    public static boolean verifyName(String name) {
        return name != null && name.length() >= 2 && name.length() <= 15 && NAME.matcher(name).matches();
    }

    /**
     * Looks like an e-mail address (name@domain.tld).
     */
    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * A mainland mobile number: 11 digits starting with 13-19.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
