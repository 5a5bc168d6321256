/*
 * Unit conversions and rounding used for display values.
 */
package com.obdetra.sport.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数值换算
 */
public class NumberUtil {

    /**
     * 四舍五入保留两位小数，如 3.456 为 3.46
     */
    public static double save2Decimal(double value) {
        // BigDecimal.valueOf works from the double's shortest decimal string, so 2.675 rounds
        // HALF_UP to 2.68 instead of suffering binary drift.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 米转英尺（取整），如 100 米为 328 英尺
     */
    public static int metreToFoot(int metre) {
        // 100 × 3.2808 = 328.08, which rounds to 328.
        return (int) Math.round(metre * 3.2808);
    }

    /**
     * 公里转英里，保留两位小数
     */
    public static double kmToMile(double km) {
        // 10 km × 0.6214 = 6.214, which is shown as 6.21.
        return save2Decimal(km * 0.6214);
    }

    /**
     * value 占 total 的百分数（取整），如 total 8000、value 6000 为 75
     */
    public static int getPercentNumber(int total, int value) {
        // Integer arithmetic truncates: 6000 × 100 / 8000 = 75, and 1999 × 100 / 8000 = 24.
        return value * 100 / total;
    }

    /**
     * 米转整公里；null 仍为 null
     */
    public static Integer meterToKilometre(Integer meter) {
        if (meter == null) {
            return null;
        }
        // Integer division drops the remainder, so 1999 m gives 0 km and 2500 m gives 2 km.
        return meter / 1000;
    }
}
