/*
 * Plain holder for phone and SIM details: network and phone type, SIM state, country ISO code, SIM
 * serial, IMSI, operator name and IMEI. Each setter stores its argument unchecked, and the
 * matching getter returns it. No field is filled from the device here.
 */
package com.galnorel.global;

public class TelephoneInfo
{
    private int networkType;

    private int phoneType;

    private int simState;

    private String simCountryIso;

    private String simSerialNumber;

    private String imsi;

    private String operatorName;

    private String imei;

    /**
     * Ints start at 0 and strings at the empty string, so getters return non-null values until a
     * setter is passed null.
     */
    public TelephoneInfo()
    {
        networkType = 0;
        phoneType = 0;
        simState = 0;
        simCountryIso = "";
        operatorName = "";
        simSerialNumber = "";
        imei = "";
        imsi = "";
    }

    public void setNetWorkType(int networkType)
    {
        this.networkType = networkType;
    }

    public int getNetworkType()
    {
        return networkType;
    }

    public void setPhoneType(int phoneType)
    {
        this.phoneType = phoneType;
    }

    public int getPhoneType()
    {
        return phoneType;
    }

    /**
     * Accessor names differ from the fields they touch: CountryIso maps to simCountryIso,
     * SerialsNumber to simSerialNumber, and setNetWorkType to networkType.
     */
    public void setCountryIso(String simCountryIso)
    {
        this.simCountryIso = simCountryIso;
    }

    public String getCountryIso()
    {
        return simCountryIso;
    }

    public void setOperatorName(String operatorName)
    {
        this.operatorName = operatorName;
    }

    public String getOperatorName()
    {
        return operatorName;
    }

    public void setSerialsNumber(String simSerialNumber)
    {
        this.simSerialNumber = simSerialNumber;
    }

    public String getSerialsNumber()
    {
        return simSerialNumber;
    }

    public void setImei(String imei)
    {
        this.imei = imei;
    }

    public String getImei()
    {
        return imei;
    }

    public void setSimState(int simState)
    {
        this.simState = simState;
    }

    public int getSimState()
    {
        return simState;
    }

    public void setImsi(String imsi)
    {
        this.imsi = imsi;
    }

    public String getImsi()
    {
        return imsi;
    }
}
