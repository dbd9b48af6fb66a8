/*
 * Converts temperatures with F = 1.8·C + 32; for example, 100 °C gives 212 °F.
 */
package com.fenvoro.android.commonlib;

public class TempetureConvertUtil
{
    /**
     *摄氏度转华氏度
     */
    public static float C2F(float C)
    {
        return 1.8f * C + 32;
    }

    /**
     * 华氏度转摄氏度
     */
    public static float F2C(float F)
    {
        return (F - 32) / 1.8f;
    }
}
