/*
 * Event with no fields; its arrival is the whole signal.
 */
package cn.lanvavik.adatafintech.event

class RefreshSquareEvent
