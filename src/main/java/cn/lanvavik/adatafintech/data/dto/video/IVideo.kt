/*
 * A common Serializable supertype for the company and live video records.
 */
package cn.lanvavik.adatafintech.data.dto.video

import java.io.Serializable

interface IVideo : Serializable
