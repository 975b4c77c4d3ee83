// Stand-in for the Tencent QQ Open SDK's UiError: a failed QQ share (never made here, as no share returns).
package com.tencent.tauth;

/**
 * The SDK's UiError carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
