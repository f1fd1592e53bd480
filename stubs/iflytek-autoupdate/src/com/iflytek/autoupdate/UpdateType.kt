/*
 * Stand-in for the iFlytek auto-update SDK (com.iflytek.autoupdate) UpdateType, written from this
 * app's callers: whether the latest version is newer than the installed one.
 */
package com.iflytek.autoupdate

enum class UpdateType { NoNeed, Normal }
