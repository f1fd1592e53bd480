/*
 * Wraps a server error code and message in an exception; NetCode lists the numeric codes the
 * server returns for known failures.
 */
package cn.lanvavik.adatafintech.data.exception

class ApiException(val code: Int, val msg:String) : Exception() {
    // 服务端返回的错误码
    object NetCode {
        val INVITE_USER_EXIST = 40132

        val REGISTER_EXIST = 40051
        val FORGET_PHONE = 40064
        val ERROR_SMSCODE = 40000

        val ERROR_INVESTOR_SCOPE = 40144

        /**
         * Four separate token codes exist, 40041 to 40044, so a check for a token failure has to
         * compare against each one.
         */
        val LOGIN_ACCOUNT = 40004
        val LOGIN_PWD = 40040
        val LOGIN_TOKEN_MISSING = 40041
        val LOGIN_TOKEN_MISSING2 = 40042
        val LOGIN_TOKEN_MISSING3 = 40043
        val LOGIN_TOKEN_MISSING4 = 40044

        val MANY_AUTH_COMPANY = 40155
        val MANY_AUTH_INVESTOR = 40146
        val MANY_AUTH_ADMIN = 40173

        val SMS_LIMIT = 40092
        val SMS_PHONE = 40093
    }
}
