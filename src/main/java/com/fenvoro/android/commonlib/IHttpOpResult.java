/*
 * Callback that receives a status or error code along with response text.
 */
package com.fenvoro.android.commonlib;

public interface IHttpOpResult
{
    public void httpOpResultFeedBack(int statusCode, String result);
}
