/*
 * Maps integer status codes to short English messages for logging. statusMessage handles the
 * common codes and falls back to extendedStatusMessage for the rest.
 */
package com.huawei.android.pushselfshow.form.ag.core.api;

public class StatusMessages
{
  private static String extendedStatusMessage(int code)
  {
    switch (code){
          case 9:	return "developer error";
          case 10:	return "timeout";
          case 12:	return "dead client";
          case 13:	return "response error";
          case 14:	return "request error";
          case 15:	return "protocol error";
         // Codes 1, 3 and 11, negative codes and codes above 15 end here; for example, 11 gives
         // "unknown status code: 11".
         default:	return "unknown status code: " + code;

    }
  }

  public static String statusMessage(int code)
  {
    switch (code){
          case 0:	return "success";
          case 2:	return "update required";
          case 4:	return "service invalid";
          case 5:	return "method unsupport";
          case 6:	return "resolution required";
          case 7:	return "network error";
          case 8:	return "internal error";
          default:	return extendedStatusMessage(code);

    }

  }
}
