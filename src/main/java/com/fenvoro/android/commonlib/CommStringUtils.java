package com.fenvoro.android.commonlib;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class CommStringUtils {
    final static String TAG = "CommStringUtils";
    
    final static int BUFFER_SIZE = 128;
    
    /**
     * 说明:InputStream转换成String
     *     注：默认为ISO-8859-1 
     * @param in InputStream 
     * @return String 
     * @throws Exception
     * 
     */
    public static String InputStreamTOString(InputStream in) throws Exception{
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        // Reads to end of stream; the stream is not closed here, the caller still owns it.
        while((count = in.read(data,0,BUFFER_SIZE)) != -1){
            outStream.write(data, 0, count);
        }
        
        data = null;
        // ISO-8859-1 maps every byte 0x00-0xFF to exactly one char, so StringTOInputStream gives
        // back the same bytes.
        return new String(outStream.toByteArray(),"ISO-8859-1");
    }
    
    /**
     * 说明:InputStream转换成String
     * @param in InputStream 
     * @return String 
     * @throws Exception
     */
    public static String InputStreamTOString(InputStream in, String encoding) throws Exception{
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        while((count = in.read(data,0,BUFFER_SIZE)) != -1){
            outStream.write(data, 0, count);
        }
        data = null;
        return new String(outStream.toByteArray(), encoding);
    }
    
    /**
     * 说明:String转换成InputStream
     *     注：默认为ISO-8859-1 
     * @param in String 
     * @return InputStream 
     * @throws Exception
     */
    public static InputStream StringTOInputStream(String in) throws Exception{
        
        // Chars above U+00FF have no ISO-8859-1 form and are replaced by getBytes, so only strings
        // built by InputStreamTOString round-trip exactly.
        return new ByteArrayInputStream(in.getBytes("ISO-8859-1"));
    }
    
    /**
     * 说明:InputStream转换成byte
     * @param in InputStream 
     * @return byte[] 
     * @throws IOException
     */
    public static byte[] InputStreamTOByte(InputStream in) throws IOException{
        
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        while((count = in.read(data,0,BUFFER_SIZE)) != -1){
            outStream.write(data, 0, count);
        }
        data = null;
        return outStream.toByteArray();
    }
    
    /**
     * 说明:byte转换成InputStream
     * @param in byte 
     * @return InputStream 
     * @throws Exception
     */
    public static InputStream byteTOInputStream(byte[] in) throws Exception{
        
        return new ByteArrayInputStream(in);
    }
    
    /**
     * 说明:byte转换成String
     * @param in byte 
     * @return String 
     * @throws Exception
     */
    public static String byteTOString(byte[] in, String encoding) throws Exception{
        
        InputStream is = byteTOInputStream(in);
        return InputStreamTOString(is, encoding);
    }
    
    /*
     * convert the string, containing 1~n words, to byte[]
     * if the wordString's len can't be aliquoted by 2 or "wordString" equals null, then will return null 
     * each byte is [0x00 ~ 0xFF].
     *   for example:{0x1122}=={"11"}+{"22"} ==> byte[0] = 0X11,  byte[1] = 0X22
     **/
    public static byte[] convertWordStringToByte(String wordString){
        // Null input or an odd length returns null. Example: "1122" gives {0x11, 0x22}.
        int wordStringLen;
        byte[] b = null;
        if (null != wordString) {
            wordStringLen = wordString.length();
            
            if(wordStringLen % 2 == 0){
                b = new byte[wordStringLen/2];
                int i, k = 0;
                for(i = 0; i < wordStringLen; i += 2){
                    String subStr = wordString.substring(i, i+2);
                    // A pair with a non-hex char yields -1 from convertStrHex2Int, which is stored
                    // as (byte)0xFF.
                    b[k] = (byte)convertStrHex2Int(subStr);
                    k++;
                }
            }else{
                Log.d(TAG, "wf+++ ,convertWordStringToByte-0, Invalid wordStringLen = " + wordStringLen);
            }
        }
        return b;
    }
    
    /*
     * convert the string, in hex format, to int.
     *   as for:string "1A" will be converted to 26
     **/
    public static int convertStrHex2Int(String str){
        // Accepts hex digits in either case; "1A" = 1*16 + 10 = 26. Empty input gives 0, any other
        // char gives -1, and more than 8 digits overflow the int.
        int result = 0;
        int i;
        
        for(i = 0; i < str.length(); i++) {
            final char c = str.charAt(i);
            if(c >= '0' && c <= '9') {
                result = result*16 + (str.charAt(i) - '0');
            } else if(c >= 'a' && c <= 'f') {
                result = result*16 + (str.charAt(i) - 'a' + 10);
            } else if(c >= 'A' && c <= 'F') {
                result = result*16 + (str.charAt(i) - 'A' + 10);
            }else{
                result = -1;
                Log.d(TAG, "wf+++ convrtStr2Hex-2, Invalid char  = " + c);
                break;
            }
        }
        return result;
    }
    
    /**
     *  convert the string, in decimal format, to integer
     *  as for "1234" to 1234
     */
    public static int convertStrDec2Int(String str){
        // Digits only: a sign, space or other char gives -1, empty input gives 0, and values past
        // Integer.MAX_VALUE wrap.
        int result = 0;
        int i;
        
        for(i = 0; i < str.length(); i++) {
            final char c = str.charAt(i);
            if(c >= '0' && c <= '9') {
                result = result*10 + (str.charAt(i) - '0');
            } else{
                result = -1;
                Log.d(TAG, "wf+++ convertStrDec2Int-0, Invalid char  = " + c);
                break;
            }
        }
        return result;
    }
    
    /**
     *  convert the string to a byte string:
     *   if its UTF-8 bytes outnumber its chars (it contains non-ascii chars), the result is "1111" + the hex of the UTF-8 bytes;
     *   otherwise the result is "0000" + the origin string.
     *   null or empty input gives "".
     */
    public static String convertChineseStringToByteString(String orgStr){
        int i = 0;
        String dstStr = "";       
        byte[] b = null;
        
        if((null == orgStr) || ((null != orgStr) && (orgStr.length() == 0))){
            dstStr = "";
        }else{
            try {
                // UTF-8 is a charset every Java platform supports.
                b = orgStr.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            
            // Lengths differ only when some char needs more than one UTF-8 byte. Example: "é" is
            // C3 A9, giving "1111c3a9"; "ab" gives "0000ab".
            if(orgStr.length() != b.length){
                for(i = 0; i < b.length; i++){
                    // For a byte, %02x prints the unsigned value as two lowercase digits, so
                    // negative bytes do not widen.
                    dstStr += String.format("%02x", b[i]);
                }
                dstStr = "1111" + dstStr;
                Log.d(TAG, "wf+++ ,convertChinesStringToByteString-1, dstStr = " + dstStr);
            }else{    
                dstStr = "0000" + orgStr;
                Log.d(TAG, "wf+++ ,convertChinesStringToByteString-0,Not need to convert, dstStrb = " + dstStr);
            }
        }
        
        return dstStr;
        
    }
    
    /**
     *  convert the byte string back to chinese or ascii string:
     *   a "0000" header is stripped and the rest returned as is;
     *   otherwise the hex string (after stripping a "1111" header) is decoded as UTF-8 bytes.
     *   null input or input of no more than 4 chars gives "".
     */
    public static String convertByteStringToChineseString(String orgString){
        String dstString = "";       
        String tempStr;
        byte[] bb;
        
        // Input of 4 chars or fewer gives "", so a bare "0000" or "1111" also decodes to "".
        if((null == orgString) || ((null != orgString) && (orgString.length() <= 4))){
            dstString = "";
        }else{
            tempStr = orgString.substring(0, 4);
            Log.d(TAG, "wf+++ ,convertByteStringToChineseString-0+++, tempStr = " + tempStr);
            
            if(tempStr.equals("0000")){                
                dstString = orgString.substring(tempStr.length());
            }else{
                // Without a "1111" header the whole string, first 4 chars included, is read as
                // hex.
                if(tempStr.equals("1111")){
                    orgString = orgString.substring(tempStr.length());
                    Log.d(TAG, "wf+++ ,convertByteStringToChineseString-1+++, orgString = " + orgString);
                }
                
                try {
                    // convert the hex string to byte[] 
                    bb = convertWordStringToByte(orgString);
                    Log.d(TAG, "wf+++ ,convertByteStringToChineseString-2+++, bb.length = " + bb.length);
                    
                    // convert the byte[] to chinese or ascii string 
                    dstString = byteTOString(bb, "UTF-8");
                    Log.d(TAG, "wf+++ ,convertByteStringToChineseString-3+++, dstString = " + dstString);                 
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return dstString;
        
    }
    
    /**
     * if str include chinese char, return the UTF-8 string, or return the origin one. 
     *  
     * @param String (the input url string) 
     */
    public static String toUtf8(String str) {
       // A null str throws NullPointerException before the try, since only
       // UnsupportedEncodingException is caught.
       String result = str;
       try{
           result = new String(str.getBytes("UTF-8"),"UTF-8");
       }
       catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
       return result;
    }
    
    /**
     * convert the chinese string to %?? format utf-8 string, each 3-byte utf-8 char becomes a %XX%XX%XX sequence 
     *  
     * @param String (the chinese string) 
     */
    public static String strToUtf8(String originStr) throws UnsupportedEncodingException{

        char[] hexRawArr;
        StringBuilder hexFmtStr;
       

        StringBuffer strBuffer = new StringBuffer("");
        String tmpStr;
        int i, originLen = originStr.length();
     
        
        for(i=0; i< originLen; i++){
            tmpStr = originStr.substring(i, i+1);
            
            /* Java 'String' use UTF-16 encoding, 2 bytes for one chinese char;
               so we should convert the UTF-16 format string to UTF-8 format, 3 bytes for one chinese char
               we only need to change the chinese char to %xx%xx%xx format, and other chars, pure ascii, remain unchanged; */
            
            try{
                // Only chars whose UTF-8 form is exactly 3 bytes are escaped; 1- and 2-byte chars
                // are copied unchanged.
                if(3 == tmpStr.getBytes("utf-8").length){
                    // Signum 1 reads the bytes as unsigned; a 3-byte UTF-8 lead byte is E0-EF, so
                    // no leading zero is lost and hexRaw is always 6 digits. Example: E4 B8 AD
                    // gives "E4B8AD", then "%E4%B8%AD".
                    String hexRaw = String.format("%X", new BigInteger(1, tmpStr.getBytes("UTF-8")));
                    Log.d(TAG, "wf+++ ,strToUtf8-0, hexRaw = " + hexRaw + ", len = " + hexRaw.length()); 
                    
                    hexRawArr = hexRaw.toCharArray();
                    hexFmtStr = new StringBuilder();
                    
                    for(int j = 0; j < hexRawArr.length; j++){
                        // j is advanced twice per pass, so each pass consumes one hex pair.
                        hexFmtStr.append("%").append(hexRawArr[j++]).append(hexRawArr[j]);
                        Log.d(TAG, "wf+++ ,strToUtf8-1, hexFmtStr = " + hexFmtStr);
                      
                    }
                    Log.d(TAG, "wf+++ ,strToUtf8-2, hexFmtStr.toString() = " + hexFmtStr.toString() +"hexFmtStr_len = "+hexFmtStr.length());
                    
                    strBuffer.append(hexFmtStr.toString());                    

                }else{
                    strBuffer.append(tmpStr);
                }
            }catch(Exception e){
                Log.d(TAG, "wf+++ ,strToUtf8-3,found exception, e = " + e.toString());                   
                // Any failure returns null rather than a partial string.
                return null; 
            }
        }
        
        Log.d(TAG, "wf+++ ,strToUtf8-4, last utf-8: " + strBuffer.toString());                   

        return strBuffer.toString();
    }
    
    /**
     * convert the utf-8 string to normal format string
     *  
     * @param String (the input url string) 
     */
    public static String utf8ToStr(String originUtf8) throws UnsupportedEncodingException{
        Log.d(TAG, "wf+++ ,utf8ToStr-0, entry  originStr: " + originUtf8);            
        
        StringBuffer strBuffer = new StringBuffer("");
        String tmpStr;
        int i, originLen;
        
        originLen = originUtf8.length();
        
        for(i = 0; i < originLen; i++){
            tmpStr = originUtf8.substring(i, i+1);

            Log.d(TAG, "wf+++ ,utf8ToStr-1, tmpStr: " + tmpStr);

            // we have found the %, and the rest string begins with 9 chars of hex escapes: %??%??%??
            if((tmpStr.equals("%")) && (originUtf8.substring(i).length() >= 9)
                    && originUtf8.substring(i, i+9).matches("(%[0-9A-Fa-f]{2}){3}")){
                String utf8Str = originUtf8.substring(i, i+9);

                Log.d(TAG, "wf+++ ,utf8ToStr-2, last utf-8: " + utf8Str.toString());
                
                // we can align for next loop index
                i += 8;

                String chineseStr = convertUtf8ToChinese(utf8Str);

                Log.d(TAG, "wf+++ ,utf8ToStr-3, tmpStr: " + chineseStr);  
                
                strBuffer.append(chineseStr);  
                Log.d(TAG, "wf+++ ,utf8ToStr-4,  strBuffer.toString(): " + strBuffer.toString());
            }else{
                strBuffer.append(tmpStr);        
                Log.d(TAG, "wf+++ ,utf8ToStr-5, tmpStr: " + strBuffer.toString());                
            }                
        }  
        
        Log.d(TAG, "wf+++ ,utf8ToStr-6, tmpStr: " + strBuffer.toString());            
        
        return strBuffer.toString();
    }
    
    /**
     * convert the %??%??%?? to chinese string
     *  
     * @param String (the input url string) 
     */
    private static String convertUtf8ToChinese(String utf8Str){
        
        // "%E4%B8%AD".split("%") gives ["", "E4", "B8", "AD"], so baSrc holds 3 bytes.
        String[] strs = utf8Str.split("%");
        StringBuilder sb = new StringBuilder();
        String chineseStr = "";
        int temp = 0;
        byte baSrc[] = new byte[strs.length - 1];
        
        // from 1, because the 1st element of strs is the empty string before the leading %
        for (int i = 1; i < strs.length; i++) {
            Log.d(TAG, "wf+++ ,convertUtf8ToChinese-1, strs[" + i + "] = " + strs[i]);                       
            temp = Integer.parseInt(strs[i].substring(0, strs[i].length()), 16);
            baSrc[i - 1] = (byte) temp;
            Log.d(TAG, "wf+++ ,convertUtf8ToChinese-2, temp = " + temp + ", byteArr[i -1] = " + baSrc[i - 1]);                       
            try {
                // Decodes again after every byte; only the last decode, over all bytes, is
                // returned.
                chineseStr = new String(baSrc, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.d(TAG, "wf+++ ,convertUtf8ToChinese-3,has exception e = " + e);                       
            }
            Log.d(TAG, "wf+++ ,convertUtf8ToChinese-4, sb = " + sb.toString());
        }    
        
        Log.d(TAG, "wf+++ ,convertUtf8ToChinese-5, chineseStr = " + chineseStr);
        
        return chineseStr;
    }
}
